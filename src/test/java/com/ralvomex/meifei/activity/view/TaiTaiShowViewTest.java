/*
 * Tests the contestant list on the main screen's first page, built from data already in the
 * backend. Contestants sit two to a row below a banner header and an organiser header, followed by
 * a footer, and the first page holds ten rows. The first test checks the organiser and row texts
 * and that the right cell opens the detail screen. It checks the banner's page count, height and
 * click into a news item, then that scrolling to the end loads the remaining contestants, a news
 * divider and the news, and that a pull refresh returns to the first page. The second test checks
 * that a load or refresh that fails can be tried again.
 */
package com.ralvomex.meifei.activity.view;

import static com.ralvomex.meifei.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvomex.meifei.Backend;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.activity.TaiTaiActivity;
import com.ralvomex.meifei.activity.XingFuActivity;
import com.ralvomex.meifei.activity.ZiXunActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaiTaiShowViewTest {
	@Rule
	public Backend backend = new Backend();

	private XingFuActivity activity;

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void contestantsTwoToARowBannerOrganiserThenMoreAtTheEndWithTheNewsAfterAShortPageAndPullToRefresh() {
		activity = Robolectric.buildActivity(XingFuActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.fall_water_list);
		// two headers (banner, organiser), the rows, the "more" footer
		waitFor(() -> list.getCount() == 2 + 10 + 1 && text(activity.getWindow().getDecorView(), R.id.tv_company).length() > 0);
		assertEquals("主办方：美妃文化传播有限公司", text(list, R.id.tv_company));
		assertEquals("广州市天河区体育东路", text(list, R.id.tv_city));

		Backend.layout(activity);
		// Child 2 is the first contestant row after the two headers, holding contestants one and
		// two.
		View row = list.getChildAt(2);
		assertEquals("NO.1:王丽华", text(row, R.id.tv_name));
		assertEquals("0", text(row, R.id.tv_num));
		assertEquals("NO.2:李静", text(row, R.id.tv_name_1));
		assertEquals("37", text(row, R.id.tv_num_1));
		// rl_right is the row's second cell, here contestant two.
		row.findViewById(R.id.rl_right).performClick();
		assertEquals(TaiTaiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		ViewPager banner = (ViewPager) activity.findViewById(R.id.vp_advertisment_pic);
		assertEquals(2, banner.getAdapter().getCount());
		assertEquals("美丽太太大赛正式启动", text(list, R.id.advertistment_title));
		// the banner is 180dp tall, its first page's picture fills it under the title strip
		int bannerHeight = Math.round(180 * activity.getResources().getDisplayMetrics().density);
		assertEquals(bannerHeight, banner.getHeight());
		View picture = banner.getChildAt(0).findViewById(R.id.iv_page_image);
		assertEquals(bannerHeight, picture.getHeight());
		assertEquals(bannerHeight, list.findViewById(R.id.advertistment_title).getBottom());
		picture.performClick();
		Intent news = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZiXunActivity.class.getName(), news.getComponent().getClassName());
		// The first banner page opens news item 501.
		assertEquals("501", news.getStringExtra("info_id"));
		banner.setCurrentItem(1, false);
		Backend.layout(activity);
		assertEquals("海选结果公布", text(list, R.id.advertistment_title));

		Backend.scrollToEnd(activity, list);
		// 23 contestants in 12 rows, then a divider and the 6 news
		waitFor(() -> list.getCount() == 2 + 12 + 1 + 6 + 1);
		list.setSelection(2 + 11);
		Backend.layout(activity);
		View lastRow = list.getChildAt(2 + 11 - list.getFirstVisiblePosition());
		assertEquals("NO.23:宋婉", text(lastRow, R.id.tv_name));
		// The 23rd contestant sits alone, so the row's right cell is invisible but still takes its
		// space.
		assertEquals(View.INVISIBLE, lastRow.findViewById(R.id.rl_right).getVisibility());
		assertEquals("资讯", text(list.getChildAt(2 + 12 - list.getFirstVisiblePosition()), R.id.tv_divider));
		assertEquals("美丽太太大赛正式启动", text(list.getChildAt(2 + 13 - list.getFirstVisiblePosition()), R.id.tv_title));

		list.setSelection(0);
		Backend.layout(activity);
		Backend.pull(activity.findViewById(R.id.swipeRefreshLayout));
		// A refresh returns to the first page of ten rows and drops the loaded news.
		waitFor(() -> list.getCount() == 2 + 10 + 1);
	}

	@Test
	public void aLoadMoreOrRefreshThatFailsOnTheNetworkEndsAndCanBeTriedAgain() {
		activity = Robolectric.buildActivity(XingFuActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.fall_water_list);
		waitFor(() -> list.getCount() == 2 + 10 + 1);
		backend.reachable(false);
		// The load-more made while unreachable is not checked here, only that later loads still
		// work.
		Backend.scrollToEnd(activity, list);
		list.setSelection(0);
		Backend.layout(activity);
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
		Backend.pull(swipe);
		// the list scrolls while the refresh is on its way
		list.scrollListBy(400);
		waitFor(() -> !swipe.isRefreshing());
		// Only the two headers and the footer remain after the failed refresh.
		assertEquals(2 + 1, list.getCount());

		backend.reachable(true);
		Backend.scrollToEnd(activity, list);
		// Once the backend is reachable, scrolling to the end loads a full page again, so the
		// earlier failure did not leave loading stuck.
		waitFor(() -> list.getCount() == 2 + 10 + 1);
	}
}
