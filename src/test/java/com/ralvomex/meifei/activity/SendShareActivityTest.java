/*
 * Follows a share from the main screen to the server. Sending while logged out opens login. Once
 * logged in, the send button first takes a camera photo across a recreation of the main screen,
 * then picks two pictures; the paths reach the send screen as a JSON list in the intent. On the
 * send screen the test adds a third picture, captions two, cancels and then confirms a deletion,
 * and sends. A corrupted file is refused with a toast while the screen stays open; after it is
 * rewritten, the send finishes and the newest share on the server carries both captions in order.
 */
package com.ralvomex.meifei.activity;

import static com.ralvomex.meifei.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralvomex.meifei.Backend;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.common.GJsonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SendShareActivityTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Sets the caption field inside the picture row at the given index; rows are the image
	 * container's children in the order they were added.
	 */
	private void caption(LinearLayout images, int index, String text) {
		((EditText) images.getChildAt(index).findViewById(R.id.et_neirong)).setText(text);
	}

	@Test
	public void theSendButtonTakesOrPicksThenCaptionsDeleteWithConfirmAndSendUploadsEachAndTheShareTopsTheList()
			throws Exception {
		ActivityController<XingFuActivity> screen = Robolectric.buildActivity(XingFuActivity.class).setup();
		XingFuActivity home = screen.get();
		home.findViewById(R.id.tv_send_share).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Logs in through the rule only after the logged-out click has been checked, so the
		// following clicks take the picture route instead of login.
		backend.logIn(RuntimeEnvironment.getApplication(), "13900000014", "secret1", "发布者", "2");

		// the main screen is made anew while the camera is in front: the photo still goes to the send screen
		home.findViewById(R.id.tv_send_share).performClick();
		File photo = Backend.take(home, screen);
		// After take, the controller holds a new activity, so the old reference is replaced before
		// the started intent is read.
		home = screen.get();
		Intent taken = shadowOf(home).getNextStartedActivity();
		assertEquals(photo.getPath(), GJsonUtils.jsonToList(taken.getStringExtra("imageList")).get(0));

		home.findViewById(R.id.tv_send_share).performClick();
		Backend.pick(home, "first.png", "second.png");
		Intent picked = shadowOf(home).getNextStartedActivity();
		assertEquals(SendShareActivity.class.getName(), picked.getComponent().getClassName());
		final SendShareActivity activity = Robolectric.buildActivity(SendShareActivity.class, picked).setup().get();
		LinearLayout images = (LinearLayout) activity.findViewById(R.id.ll_image_container);
		assertEquals(2, images.getChildCount());

		activity.findViewById(R.id.iv_addimage).performClick();
		Backend.pick(activity, "third.png");
		assertEquals(3, images.getChildCount());
		caption(images, 0, "第一张");
		caption(images, 1, "第二张");
		images.getChildAt(2).findViewById(R.id.iv_delete).performClick();
		// Cancelling must keep all three rows; the confirmed delete below removes the third,
		// leaving the two captioned ones.
		Backend.clickText(activity, "取消");
		assertEquals(3, images.getChildCount());
		images.getChildAt(2).findViewById(R.id.iv_delete).performClick();
		Backend.clickText(activity, "确定");
		assertEquals(2, images.getChildCount());

		// a damaged picture: its upload is refused and the screen says why; sent again once it is mended,
		// each picture is uploaded and shared once
		File second = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "second.png");
		// Overwrites a picked file with plain text bytes, so its upload is refused and the screen
		// reports this instead of finishing.
		Files.write(second.toPath(), "not a picture".getBytes());
		activity.findViewById(R.id.send_share).performClick();
		waitFor(() -> "不是图片".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// The same file is passed to Backend.picture before the second send, which must then
		// finish the screen.
		Backend.picture(second, 80, 60);
		activity.findViewById(R.id.send_share).performClick();
		waitFor(activity::isFinishing);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		// Reads page 0 with 20 rows and takes the first entry as the share just sent, which relies
		// on the list coming newest first.
		Map share = (Map) ((List) backend.call("queryShare.do", "page", 0, "rows", 20).get("shareList")).get(0);
		List pictures = (List) share.get("imageList");
		assertEquals(2, pictures.size());
		assertEquals("第一张", ((Map) pictures.get(0)).get("miaoshu"));
		assertEquals("第二张", ((Map) pictures.get(1)).get("miaoshu"));
		assertTrue(((Map) pictures.get(1)).get("share_pic").toString().contains("/Animated/upload/"));
		assertEquals("发布者", share.get("user_name"));
	}
}
