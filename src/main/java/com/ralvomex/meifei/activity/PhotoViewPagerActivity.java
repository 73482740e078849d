package com.ralvomex.meifei.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.common.CommonUtils;
import com.ralvomex.meifei.common.GJsonUtils;

import java.util.List;

/**
 * 查看大图: extra image_list(图片路径的 JSON 列表), 从 extra page 那一张开始, 左右滑动
 */
public class PhotoViewPagerActivity extends Activity {
	private List imageList;
	DisplayImageOptions imOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.photo_view_pager_activity);
		imOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.null_pic_three)
				.showImageOnFail(R.drawable.null_pic_three)
				.cacheInMemory(true).cacheOnDisc(true).build();
		imageList = GJsonUtils.jsonToList(getIntent().getStringExtra("image_list"));
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PhotoPagerAdapter());
		pager.setCurrentItem(getIntent().getIntExtra("page", 0));
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(PhotoViewPagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(
					CommonUtils.getImagePath(CommonUtils.nullToEmpty(imageList.get(position))), imageView, imOptions);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
