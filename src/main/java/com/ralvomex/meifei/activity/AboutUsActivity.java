/*
 * Shows a portrait page without a title bar, built from the layout that getLayout returns. Tapping
 * its back view closes the page, and subclasses change only getLayout.
 */
package com.ralvomex.meifei.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ralvomex.meifei.R;

/**
 * 关于我们; 协议和法律声明也是这样一页文字加返回
 */
public class AboutUsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(getLayout());
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Any layout returned here must hold iv_back, because onCreate sets the close listener on that
	 * view.
	 */
	protected int getLayout() {
		return R.layout.about_us_view;
	}
}
