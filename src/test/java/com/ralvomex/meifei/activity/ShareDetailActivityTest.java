package com.ralvomex.meifei.activity;

import static com.ralvomex.meifei.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvomex.meifei.Backend;
import com.ralvomex.meifei.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareDetailActivityTest {
	@Rule
	public Backend backend = new Backend();

	private ShareDetailActivity activity;
	private String shareId;

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Creates an author with a two-picture share and keeps its id, read as the only row of a
	 * one-row page. Returns the author's user id.
	 */
	private int authorsShare() throws Exception {
		int author = backend.newUser("13900000011", "secret1", "作者", "2");
		backend.share(author, "广州市天河区", "第一张", "第二张");
		shareId = (String) ((Map) ((List) backend.call("queryShare.do", "page", 0, "rows", 1).get("shareList")).get(0))
				.get("share_id");
		return author;
	}

	/**
	 * Waits until both pictures and the author's name have loaded, since they arrive from the
	 * network.
	 */
	private void open() {
		activity = Robolectric.buildActivity(ShareDetailActivity.class,
				new Intent().putExtra("share_id", shareId).putExtra("page", 1)).setup().get();
		final LinearLayout pictures = (LinearLayout) activity.findViewById(R.id.lv_info);
		waitFor(() -> pictures.getChildCount() == 2 && text(activity.findViewById(R.id.tv_name), R.id.tv_name).length() > 0);
	}

	/**
	 * Opens the "more" menu and returns the content of the latest popup window.
	 */
	private View more() {
		activity.findViewById(R.id.iv_more).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return pop.getContentView();
	}

	private void send(String comment) {
		((EditText) activity.findViewById(R.id.et_ping_lun_content)).setText(comment);
		activity.findViewById(R.id.iv_send).performClick();
	}

	@Test
	public void picturesAuthorAndCommentsThenATextAndAPictureCommentAndAReportWithoutDeleteForOthers()
			throws Exception {
		authorsShare();
		backend.logIn(RuntimeEnvironment.getApplication(), "13900000012", "secret1", "读者", "1");
		open();
		LinearLayout pictures = (LinearLayout) activity.findViewById(R.id.lv_info);
		assertEquals("第二张", text(pictures.getChildAt(1), R.id.tv_image_detail).trim());
		assertEquals("作者", text(activity.getWindow().getDecorView(), R.id.tv_name));
		assertEquals("广州市天河区", text(activity.getWindow().getDecorView(), R.id.tv_address));
		// This is the share's first opening, so the read count is 1.
		assertEquals("阅读:1", text(activity.getWindow().getDecorView(), R.id.tv_read_num));
		assertTrue(text(activity.getWindow().getDecorView(), R.id.tv_time).startsWith("发布于："));

		// A comment of only spaces is refused at once with a toast.
		send("   ");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// a comment that fails on the network is told, and its text stays to be sent again
		backend.reachable(false);
		send("真好看");
		// Waits for any toast other than the empty-content one; the failure wording is not pinned.
		waitFor(() -> !"请输入内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("真好看", ((EditText) activity.findViewById(R.id.et_ping_lun_content)).getText().toString());
		backend.reachable(true);
		final ListView comments = (ListView) activity.findViewById(R.id.lv_message_list);
		send("真好看");
		waitFor(() -> comments.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_add_image).getVisibility());

		activity.findViewById(R.id.iv_add_image).performClick();
		Backend.pick(activity, "comment.png");
		// Picking a picture posts it as a second comment.
		waitFor(() -> comments.getAdapter().getCount() == 2);
		Backend.layout(activity);
		// A null convertView makes the adapter build a fresh row for each position.
		View first = comments.getAdapter().getView(0, null, comments);
		assertEquals("真好看", text(first, R.id.tv_content));
		assertEquals("1楼", text(first, R.id.tv_lou_num));
		// A text-only comment hides the image view; the picture comment shows it.
		assertEquals(View.GONE, first.findViewById(R.id.iv_imageview).getVisibility());
		View second = comments.getAdapter().getView(1, null, comments);
		assertEquals("2楼", text(second, R.id.tv_lou_num));
		assertEquals(View.VISIBLE, second.findViewById(R.id.iv_imageview).getVisibility());

		View menu = more();
		// tv_two, delete, is hidden from a reader who is not the author. tv_one reports.
		assertEquals(View.GONE, menu.findViewById(R.id.tv_two).getVisibility());
		menu.findViewById(R.id.tv_one).performClick();
		assertEquals("已举报", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentingLoggedOutOpensLoginAndOnlyTheAuthorDeletesTheShare() throws Exception {
		int author = authorsShare();
		open();
		send("我也来");
		// Logged out, a comment opens login rather than being sent.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		backend.logIn(activity, "13900000013", "secret1", "新人", "2");
		send("我也来");
		final ListView comments = (ListView) activity.findViewById(R.id.lv_message_list);
		waitFor(() -> comments.getAdapter().getCount() == 1);

		// Setting the stored user id to the author's makes the screen treat this user as the
		// author when it is opened again.
		activity.getSharedPreferences("user", 0).edit().putInt("user_id", author).commit();
		open();
		View menu = more();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_two).getVisibility());
		menu.findViewById(R.id.tv_two).performClick();
		waitFor(activity::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting the only share leaves the list empty.
		assertEquals(0, ((List) backend.call("queryShare.do", "page", 0, "rows", 20).get("shareList")).size());
	}
}
