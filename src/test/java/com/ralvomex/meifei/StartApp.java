package com.ralvomex.meifei;

import static com.ralvomex.meifei.Backend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.ralvomex.meifei.activity.XingFuActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: opens MainActivity as the launcher would, against the backend replacement
 * on this machine, and prints what its screens show: the flash screen, the guide, then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		print("闪屏", main.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		final ViewPager guide = (ViewPager) main.findViewById(R.id.vp_first_page);
		waitFor(() -> guide.getAdapter().getCount() > 0);
		System.out.println("== 引导页: " + guide.getAdapter().getCount() + " 页, 底部 "
				+ ((android.view.ViewGroup) main.findViewById(R.id.ll_point_bottom)).getChildCount() + " 个点, 跳过按钮"
				+ (main.findViewById(R.id.iv_scap).isShown() ? "显示" : "隐藏"));
		main.findViewById(R.id.iv_scap).performClick();

		Intent next = shadowOf(main).getNextStartedActivity();
		final XingFuActivity home = Robolectric.buildActivity(XingFuActivity.class, next).setup().get();
		final ListView shows = (ListView) home.findViewById(R.id.fall_water_list);
		final ListView shares = (ListView) home.findViewById(R.id.lv_share_list);
		waitFor(() -> shows.getAdapter().getCount() > 3 && shares.getAdapter() != null);
		home.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		home.getWindow().getDecorView().layout(0, 0, 1080, 1920);
		View bar = (View) home.findViewById(R.id.tv_send_share).getParent();
		print("主页: 太太秀", bar, shows);
		((ViewPager) home.findViewById(R.id.vp_content)).setCurrentItem(1);
		home.getWindow().getDecorView().layout(0, 0, 1080, 1920);
		print("主页: 分享 (" + (shares.getAdapter().getCount() - 1) + " 条)", bar, shares);
	}

	private static void print(String title, View... views) {
		List<String> texts = new ArrayList<String>();
		for (View view : views) {
			Backend.texts(view, texts);
		}
		System.out.println("== " + title);
		for (String text : texts) {
			System.out.println("   " + text);
		}
	}
}
