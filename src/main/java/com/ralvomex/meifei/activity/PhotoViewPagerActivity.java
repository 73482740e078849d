/*
 * Reads the image_list extra as a JSON list of image paths and builds one ImageView per path,
 * loading each at full size through ImageLoader. The pager starts on the page extra, and tapping
 * any image closes the screen.
 */
package com.ralvomex.meifei.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.adapter.AdvertismentPagerAdapter;
import com.ralvomex.meifei.common.CommonUtils;
import com.ralvomex.meifei.common.GJsonUtils;

import java.util.ArrayList;

/**
 * 查看大图: extra image_list(图片路径的 JSON 列表), 从 extra page 那一张开始, 左右滑动
 */
public class PhotoViewPagerActivity extends Activity {
	DisplayImageOptions imOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.photo_view_pager_activity);
		// The same fallback picture covers both an empty path and a failed download, and caching
		// lets revisited pages show without loading again.
		imOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.null_pic_three)
				.showImageOnFail(R.drawable.null_pic_three)
				.cacheInMemory(true).cacheOnDisc(true).build();
		ArrayList<View> pages = new ArrayList<View>();
		// Each element becomes a string and then a full address. A null element becomes an empty
		// path, which getImagePath returns unchanged, so the empty-path placeholder appears.
		for (Object path : GJsonUtils.jsonToList(getIntent().getStringExtra("image_list"))) {
			ImageView imageView = new ImageView(this);
			ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(path)), imageView,
					imOptions);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			pages.add(imageView);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new AdvertismentPagerAdapter(pages));
		// Without the page extra, the pager opens on the first image.
		pager.setCurrentItem(getIntent().getIntExtra("page", 0));
	}
}
