/*
 * Checks that ShareWeiXin, ShareWeiXinFriend and ShareWeiBo each start a chooser from the
 * application whose title names the platform and whose inner send intent carries the page text and
 * the picture's Uri. WeChat joins the title and the link with a newline, and Weibo joins them
 * without one.
 */
package com.ralvomex.meifei.sharesdk.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private Intent shared(String platform) {
		// Taking the intent off the queue means each call checks only the share made just before
		// it.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(platform, chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the real send intent in EXTRA_INTENT, and the text and stream extras
		// sit on that inner intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("http://pic.example/1.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
		return send;
	}

	@Test
	public void weChatFriendMomentsAndWeiboHandTheirTextUrlAndPictureToTheShare() {
		new ShareWeiXin(app, "好消息", "http://page.example/1", "http://pic.example/1.png").share();
		Intent send = shared("Wechat");
		assertEquals("好消息", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("好消息\nhttp://page.example/1", send.getStringExtra(Intent.EXTRA_TEXT));

		new ShareWeiXinFriend(app, "好消息", "http://page.example/2", "http://pic.example/1.png").share();
		assertEquals("好消息\nhttp://page.example/2", shared("WechatMoments").getStringExtra(Intent.EXTRA_TEXT));

		new ShareWeiBo(app, "好消息", "http://page.example/3", "http://pic.example/1.png").share();
		assertEquals("好消息http://page.example/3", shared("SinaWeibo").getStringExtra(Intent.EXTRA_TEXT));
	}
}
