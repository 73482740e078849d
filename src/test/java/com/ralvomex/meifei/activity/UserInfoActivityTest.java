/*
 * Edits a logged-in user's profile on the user info screen and checks each change both on screen
 * and through a fresh login call. The name, introduction, sex and head picture are changed in
 * turn. A name change made while the backend is unreachable must not reach the server, even after
 * the next successful change. The album grid starts with one seeded picture plus an add cell,
 * gains a camera photo taken across a recreation of the screen and opens the viewer for a picture.
 * After every picture is removed on the server, it shows only the add cell on resume.
 */
package com.ralvomex.meifei.activity;

import static com.ralvomex.meifei.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvomex.meifei.Backend;
import com.ralvomex.meifei.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
	@Rule
	public Backend backend = new Backend();

	private UserInfoActivity activity;

	/**
	 * Logging in again with the same phone and password returns the stored profile, so each
	 * assertion reads what the server saved.
	 */
	private Map profile() throws Exception {
		return backend.call("login.do", "user_phone", "13900000007", "password", "secret1");
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Types into the edit field of the dialog opened by the preceding row click, found through the
	 * decor view, then clicks the text meaning done.
	 */
	private void answer(String text) {
		((EditText) activity.getWindow().getDecorView().findViewById(R.id.etName)).setText(text);
		Backend.clickText(activity, "完成");
	}

	@Test
	public void nameIntroductionSexAndHeadReachTheServerAndTheScreenAndTheAlbumShowsPicturesAndTheAddCell()
			throws Exception {
		int userId = backend.logIn(RuntimeEnvironment.getApplication(), "13900000007", "secret1", "小青", "2");
		// Seeds one album picture before the screen is built, so the first load has it; with the
		// add cell that makes two grid items.
		backend.call("adduserimage.do", "user_id", userId, "image_path", "upload/album1.png", "width", 80, "height", 60);
		ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class).setup();
		activity = screen.get();
		assertEquals("小青", text(R.id.tv_name));
		// The login stored sex "2", which the screen shows as female.
		assertEquals("女", text(R.id.tv_sex));
		final GridView album = (GridView) activity.findViewById(R.id.gv_imageList);
		waitFor(() -> album.getAdapter().getCount() == 2);

		activity.findViewById(R.id.rl_name).performClick();
		answer("小蓝");
		waitFor(() -> text(R.id.tv_name).equals("小蓝"));
		assertEquals("小蓝", profile().get("user_name"));

		activity.findViewById(R.id.rl_user_introduction).performClick();
		answer("喜欢旅行");
		waitFor(() -> text(R.id.tv_introduice).trim().equals("喜欢旅行"));
		assertEquals("喜欢旅行", profile().get("introduce"));

		activity.findViewById(R.id.rl_sex).performClick();
		// tv_01 selects male, which shows on screen and is saved on the server as "1".
		activity.getWindow().getDecorView().findViewById(R.id.tv_01).performClick();
		waitFor(() -> text(R.id.tv_sex).equals("男"));
		assertEquals("1", profile().get("sex"));

		activity.findViewById(R.id.iv_head_pic).performClick();
		Backend.pick(activity, "face.png");
		// The head change counts as done once the preference value is non-empty, and the server
		// must then hold that same path.
		waitFor(() -> activity.getSharedPreferences("user", 0).getString("head_img", "").length() > 0);
		assertEquals(activity.getSharedPreferences("user", 0).getString("head_img", ""), profile().get("head_img"));

		// a change that fails on the network is told, and the next change does not send it
		backend.reachable(false);
		activity.findViewById(R.id.rl_name).performClick();
		answer("小红");
		// Waits only until the latest toast is no longer the success message, meaning the failure
		// has been reported.
		waitFor(() -> !"更新数据成功".equals(ShadowToast.getTextOfLatestToast()));
		backend.reachable(true);
		activity.findViewById(R.id.rl_sex).performClick();
		activity.getWindow().getDecorView().findViewById(R.id.tv_02).performClick();
		waitFor(() -> text(R.id.tv_sex).equals("女"));
		// The name from before the failed change is still on the server, so the later sex update
		// did not carry the unsent name.
		assertEquals("小蓝", profile().get("user_name"));

		// the screen is made anew while the camera is in front: the photo is still added to the album
		album.performItemClick(null, 1, 0);
		Backend.take(activity, screen);
		// Take leaves a new activity in the controller, so the activity and its grid are read
		// again.
		activity = screen.get();
		final GridView remade = (GridView) activity.findViewById(R.id.gv_imageList);
		waitFor(() -> remade.getAdapter().getCount() == 3);

		remade.performItemClick(null, 1, 0);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("page", -1));
		assertTrue(viewer.getStringExtra("image_list").contains("upload/album1.png"));

		// every picture removed on the pictures screen: back here the album shows only the add cell
		backend.call("deleteuserimage.do", "user_id", userId, "image_list",
				backend.call("queryuserimage.do", "user_id", userId, "page", 0, "rows", 20).get("userImages"));
		// The deletion went straight to the server, so only the pause and resume can make the
		// screen show the album's new state.
		screen.pause().resume();
		waitFor(() -> remade.getCount() == 1);
	}
}
