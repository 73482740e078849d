package com.ralvomex.meifei;

import static com.ralvomex.meifei.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvomex.meifei.activity.XingFuActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void startShowsFlashThenGuidePagesWithDotsAndSkipOpensMainScreen() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_flash).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.rl_vp).getVisibility());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_vp).getVisibility());
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_first_page);
		waitFor(() -> pager.getAdapter().getCount() == 3);
		assertEquals(3, ((LinearLayout) activity.findViewById(R.id.ll_point_bottom)).getChildCount());

		activity.findViewById(R.id.iv_scap).performClick();
		assertEquals(XingFuActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theLastGuidePageHidesTheDotsAndItsEnterButtonOpensTheMainScreen() {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_first_page);
		waitFor(() -> pager.getAdapter().getCount() == 3);
		pager.setCurrentItem(1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_point_bottom).getVisibility());
		pager.setCurrentItem(2);
		assertEquals(View.GONE, activity.findViewById(R.id.ll_point_bottom).getVisibility());

		// only the last page has its enter button
		View enter = null;
		int shown = 0;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.iv_enter);
			if (button.getVisibility() == View.VISIBLE) {
				enter = button;
				shown++;
			}
		}
		assertEquals(1, shown);
		enter.performClick();
		assertEquals(XingFuActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
