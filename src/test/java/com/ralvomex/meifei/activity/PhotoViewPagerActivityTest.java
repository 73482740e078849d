/*
 * Opens the photo viewer with a start page and a JSON list of three image paths. It checks that
 * the pager has one page per path and starts on the given index, then drags left and checks that
 * it moved on by one page.
 */
package com.ralvomex.meifei.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ralvomex.meifei.Backend;
import com.ralvomex.meifei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewPagerActivityTest {

	@Test
	public void itOpensAtTheGivenPageOfTheGivenListAndSwipes() {
		Intent intent = new Intent().putExtra("page", 1)
				.putExtra("image_list", "[\"content/a.png\",\"content/b.png\",\"content/c.png\"]");
		PhotoViewPagerActivity activity = Robolectric.buildActivity(PhotoViewPagerActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		// The activity is laid out before the drag so that the pager has a size to turn pixel
		// movement into paging.
		Backend.layout(activity);
		pager.beginFakeDrag();
		// A negative distance drags the content left, toward the next page, so page 1 becomes page
		// 2.
		pager.fakeDragBy(-800);
		pager.endFakeDrag();
		assertEquals(2, pager.getCurrentItem());
	}
}
