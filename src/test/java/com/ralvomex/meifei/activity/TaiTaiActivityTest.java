/*
 * Exercises the contestant detail screen opened with show_user_id 1002. The first test checks the
 * fields and the three pictures loaded from the backend. It checks that tapping a picture opens
 * the viewer at that index, that share shows its panel, and that voting while logged out opens
 * login. Once logged in, one vote raises the count on screen and on the server from 37 to 38, and
 * a second vote the same day is refused without a change. The second test votes while the backend
 * is unreachable, checks that nothing is counted, then votes again once it is reachable.
 */
package com.ralvomex.meifei.activity;

import static com.ralvomex.meifei.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvomex.meifei.Backend;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.common.CommonUtils;
import com.ralvomex.meifei.common.GJsonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TaiTaiActivityTest {
	@Rule
	public Backend backend = new Backend();

	private TaiTaiActivity activity;

	/**
	 * Reads a TextView on the current activity, so it is usable only after activity is assigned.
	 */
	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Queries the detail of contestant 1002, takes the first show entry's raw vote value through
	 * CommonUtils.null2DoubleZero and casts the double to int for comparison.
	 */
	private int votesOnServer() throws Exception {
		Map show = (Map) ((List) backend.call("queryShowDetail.do", "show_user_id", "1002").get("showList")).get(0);
		return (int) CommonUtils.null2DoubleZero(show.get("show_votes"));
	}

	@Test
	public void detailsAndPicturesThenVotingLoggedOutOpensLoginAVoteAddsOneAndASecondThatDayIsRefused()
			throws Exception {
		activity = Robolectric.buildActivity(TaiTaiActivity.class,
				new Intent().putExtra("show_user_id", "1002")).setup().get();
		final GridView pictures = (GridView) activity.findViewById(R.id.gv_imageList);
		waitFor(() -> pictures.getAdapter().getCount() == 3);
		assertEquals("NO.2", text(R.id.tv_tai_tai_num));
		assertEquals("李静", text(R.id.tv_name));
		assertEquals("37", text(R.id.get_vote_num));
		assertEquals("35", text(R.id.tv_age));
		assertEquals("广东省深圳市", text(R.id.tv_address));

		// Position 2 is the third picture, so the viewer must open at page 2 and the image list's
		// entry 2 must be that picture's path.
		pictures.performItemClick(null, 2, 0);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(2, viewer.getIntExtra("page", -1));
		assertEquals("content/show2_3.png", GJsonUtils.jsonToList(viewer.getStringExtra("image_list")).get(2));

		activity.findViewById(R.id.iv_share).performClick();
		assertNotNull(activity.getWindow().getDecorView().findViewById(R.id.rl_wei_xin_peng_you));

		activity.findViewById(R.id.btn_vote).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		backend.logIn(activity, "13900000009", "secret1", "小投", "2");

		activity.findViewById(R.id.btn_vote).performClick();
		waitFor(() -> text(R.id.get_vote_num).equals("38"));
		assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
		assertEquals(38, votesOnServer());

		activity.findViewById(R.id.btn_vote).performClick();
		// The same user on the same day is refused with a toast, and the server count must stay at
		// 38.
		waitFor(() -> "您今天已经投过票了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(38, votesOnServer());
	}

	@Test
	public void aVoteThatFailsIsNotCountedAndAVoteAfterTheDetailsFailedToLoadIsCounted() throws Exception {
		backend.logIn(RuntimeEnvironment.getApplication(), "13900000015", "secret1", "小投", "2");
		// The login comes before the screen is built, so the vote below goes to the network
		// instead of login; the backend is unreachable for both the detail load and that vote.
		backend.reachable(false);
		activity = Robolectric.buildActivity(TaiTaiActivity.class,
				new Intent().putExtra("show_user_id", "1002")).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		activity.findViewById(R.id.btn_vote).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The failed vote must show no toast at all, neither success nor refusal.
		assertNull(ShadowToast.getTextOfLatestToast());
		backend.reachable(true);
		// 37 is the count before any vote, so the failed attempt added nothing.
		assertEquals(37, votesOnServer());

		// The details never loaded on this screen, yet this vote must still be counted.
		activity.findViewById(R.id.btn_vote).performClick();
		waitFor(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(38, votesOnServer());
	}
}
