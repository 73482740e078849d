/*
 * Checks that ShareListAdapter.getBetweenTime turns a time stamp in yy-MM-dd HH:mm:ss form into
 * how long ago it was, in days, hours or minutes, and gives an empty string for text it cannot
 * read.
 */
package com.ralvomex.meifei.adapter;

import static org.junit.Assert.assertEquals;

import com.ralvomex.meifei.activity.XingFuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ShareListAdapterTest {

	private static String ago(long millis) {
		return new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - millis));
	}

	@Test
	public void theTimeOfAShareIsToldInDaysHoursOrMinutesAgo() {
		ShareListAdapter adapter = new ShareListAdapter(new ArrayList(),
				Robolectric.buildActivity(XingFuActivity.class).get());
		// Each offset keeps clear of a unit boundary or lies past it, so the time that passes
		// before getBetweenTime runs cannot change the text: 59 min 30 s still reads 59分钟前.
		long minute = 60 * 1000;
		assertEquals("3天前", adapter.getBetweenTime(ago(3 * 24 * 60 * minute + minute)));
		assertEquals("1天前", adapter.getBetweenTime(ago(24 * 60 * minute)));
		assertEquals("23小时前", adapter.getBetweenTime(ago(24 * 60 * minute - minute)));
		assertEquals("1小时前", adapter.getBetweenTime(ago(60 * minute + 30 * 1000)));
		assertEquals("59分钟前", adapter.getBetweenTime(ago(59 * minute + 30 * 1000)));
		assertEquals("", adapter.getBetweenTime("昨天"));
	}
}
