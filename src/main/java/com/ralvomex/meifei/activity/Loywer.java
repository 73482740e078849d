/*
 * Shows the legal notice page by swapping in its own layout, which must still keep a back view
 * with the id iv_back.
 */
package com.ralvomex.meifei.activity;

import com.ralvomex.meifei.R;

/**
 * 法律声明
 */
public class Loywer extends AboutUsActivity {
	@Override
	protected int getLayout() {
		return R.layout.loywer_view;
	}
}
