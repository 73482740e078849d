package com.ralvomex.meifei.activity;

import com.ralvomex.meifei.R;

/**
 * 协议
 */
public class XieYiActivity extends AboutUsActivity {
	@Override
	protected int getLayout() {
		return R.layout.xie_yi_view;
	}
}
