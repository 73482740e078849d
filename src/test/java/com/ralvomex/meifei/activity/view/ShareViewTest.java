/*
 * Tests the shares list on the main screen's second page against data the test creates through the
 * backend. Twenty-one shares by one author load twenty at a time, newest first, with a footer row.
 * The newest shows a read count and comment count of one and a relative time, and opens its
 * detail. Scrolling to the end loads the last share, and a refresh made while unreachable empties
 * the list and stops the spinner. A share without pictures, bound to a reused row, hides the old
 * caption.
 */
package com.ralvomex.meifei.activity.view;

import static com.ralvomex.meifei.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvomex.meifei.Backend;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.activity.ShareDetailActivity;
import com.ralvomex.meifei.activity.XingFuActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareViewTest {
	@Rule
	public Backend backend = new Backend();

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void sharesNewestFirstWithReadsCommentsAndTimeThenMoreAtTheEnd() throws Exception {
		int author = backend.newUser("13900000010", "secret1", "小分享", "2");
		// Captions run from 1 to 21 in creation order, so the last one made, 21, is expected
		// first.
		for (int i = 1; i <= 21; i++) {
			backend.share(author, "", "第" + i + "张");
		}
		String newest = (String) ((Map) ((List) backend.call("queryShare.do", "page", 0, "rows", 1).get("shareList")).get(0))
				.get("share_id");
		// Reading the detail once and adding one comment give the newest share its single read and
		// single comment.
		backend.call("queryShareDetail.do", "share_id", newest);
		backend.call("addShareDiscussion.do", "share_id", newest, "user_id", author, "discussion_type", "2",
				"discussion_content", "好看", "page", 0, "rows", 20);

		XingFuActivity activity = Robolectric.buildActivity(XingFuActivity.class).setup().get();
		activity.findViewById(R.id.tv_top_share_tag).performClick();
		final ListView list = (ListView) activity.findViewById(R.id.lv_share_list);
		// A page of 20 shares plus one footer row.
		waitFor(() -> list.getCount() == 20 + 1);
		Backend.layout(activity);
		View first = list.getChildAt(0);
		assertEquals("第21张", text(first, R.id.tv_content));
		assertEquals("小分享", text(first, R.id.tv_name));
		assertEquals("阅读1", text(first, R.id.tv_read_num));
		assertEquals("评论1", text(first, R.id.iv_pinglun_num));
		// The share was made moments ago, so the relative time reads zero minutes.
		assertEquals("0分钟前", text(first, R.id.tv_time));
		assertEquals("第20张", text(list.getChildAt(1), R.id.tv_content));

		first.findViewById(R.id.fl_parent).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(newest, detail.getStringExtra("share_id"));

		Backend.scrollToEnd(activity, list);
		waitFor(() -> list.getCount() == 21 + 1);
		Backend.layout(activity);
		// Position 20 holds the 21st, oldest share; subtracting the first visible position turns
		// the list position into a child index, since only visible rows are children.
		assertEquals("第1张", text(list.getChildAt(20 - list.getFirstVisiblePosition()), R.id.tv_content));

		// the list scrolls while a refresh is on its way; a refresh that fails on the network leaves the list
		// empty, stops the spinner and can be pulled again
		list.setSelection(0);
		Backend.layout(activity);
		backend.reachable(false);
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
		Backend.pull(swipe);
		// Scrolls while the refresh is pending, which must not keep the spinner from ending.
		list.scrollListBy(400);
		waitFor(() -> !swipe.isRefreshing());
		// Only the footer remains after the failed refresh.
		assertEquals(1, list.getCount());
		backend.reachable(true);
		Backend.pull(swipe);
		waitFor(() -> list.getCount() == 20 + 1);
		assertFalse(swipe.isRefreshing());

		// a share without pictures, bound to a row that showed another share's caption, shows none
		backend.share(author, "");
		Backend.pull(swipe);
		waitFor(() -> !swipe.isRefreshing());
		// A fresh row is built for position 1, where the share captioned 21 now sits because the
		// new share came first; the same row object is then rebound to position 0.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("第21张", text(row, R.id.tv_content));
		list.getAdapter().getView(0, row, list);
		// Rebinding must hide the caption field rather than leave the previous share's text in it.
		assertEquals(View.GONE, row.findViewById(R.id.tv_content).getVisibility());
	}
}
