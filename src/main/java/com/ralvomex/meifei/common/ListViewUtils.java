/*
 * Sets a GridView's height to the sum of its row heights, so a scrolling parent can show every
 * row.
 */
package com.ralvomex.meifei.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class ListViewUtils {

	/**
	 * 让 ScrollView 里的 GridView 显示全部的行
	 */
	public static void setListViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = Math.max(gridView.getNumColumns(), 1);
		int totalHeight = 0;
		// Only the first item of each row is measured. For example, 7 items in 3 columns measure
		// items 0, 3 and 6, and rows 100 high with spacing 10 give 330.
		for (int i = 0; i < adapter.getCount(); i += columns) {
			View item = adapter.getView(i, null, gridView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight() + gridView.getVerticalSpacing();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight;
		gridView.setLayoutParams(params);
	}
}
