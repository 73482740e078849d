/*
 * Opens the news detail screen for info id 502 and checks the list loaded from the backend: a
 * header with title, read count and time, two captioned pictures, and a footer. Tapping the second
 * picture opens the photo viewer at page 1. The more menu then shares through two targets, each
 * read back as a started intent that wraps another intent in EXTRA_INTENT carrying the article
 * text, a detail link and the first picture.
 */
package com.ralvomex.meifei.activity;

import static com.ralvomex.meifei.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvomex.meifei.Backend;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.common.CommonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZiXunActivityTest {
	@Rule
	public Backend backend = new Backend();

	private ZiXunActivity activity;

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the more menu and clicks the given target in the window's decor view. It then runs the
	 * main looper one second ahead so delayed work can run, and reads the intent from the
	 * application's record of started activities.
	 */
	private Intent share(int platform) {
		activity.findViewById(R.id.iv_more).performClick();
		activity.getWindow().getDecorView().findViewById(platform).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	@Test
	public void titleTextReadsTimeAndCaptionedPicturesThenWeChatFriendAndMomentsReachTheShareStandIn() {
		activity = Robolectric.buildActivity(ZiXunActivity.class, new Intent().putExtra("info_id", "502")).setup().get();
		final ListView content = (ListView) activity.findViewById(R.id.lv_content);
		// header, two pictures, footer
		waitFor(() -> content.getCount() == 4);
		Backend.layout(activity);
		assertEquals("海选结果公布", text(content, R.id.tv_title));
		assertEquals("浏览：21", text(content, R.id.read_num));
		assertEquals("更新:2026-11-11 10:00:00", text(content, R.id.tv_time));
		// Child 2 is the second picture row, after the header at 0 and the first picture at 1, so
		// its caption carries the marker for picture two.
		assertEquals("海选结果公布（图2）", text(content.getChildAt(2), R.id.tv_bottom).trim());

		content.getChildAt(2).findViewById(R.id.iv_image_zixun).performClick();
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
		// The clicked picture is the second one, so the viewer opens at page 1.
		assertEquals(1, viewer.getIntExtra("page", -1));

		Intent friend = share(R.id.rl_wei_xin);
		assertEquals("Wechat", friend.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = friend.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text(content, R.id.tv_content).trim() + "\nhttp://share-host.example/Animated/enterInfoDetail.do?info_id=502",
				send.getStringExtra(Intent.EXTRA_TEXT));
		// The attached stream is the first picture's path passed through CommonUtils.getImagePath.
		assertEquals(Uri.parse(CommonUtils.getImagePath("content/news2_1.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));

		Intent moments = share(R.id.rl_wei_xin_peng_you);
		assertEquals("WechatMoments", moments.getStringExtra(Intent.EXTRA_TITLE));
		send = moments.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text(content, R.id.tv_content).trim()
				+ "\nhttp://share-host.example/Animated/enterInfoDetail.do?info_id=502", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
