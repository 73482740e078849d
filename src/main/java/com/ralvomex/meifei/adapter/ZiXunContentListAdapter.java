/*
 * Shows an info item's content as a list of image-and-text blocks, one per dataList Map, using its
 * info_pic and miaoshu. Tapping an image opens PhotoViewPagerActivity with the tapped position as
 * the page and ImageList serialized to JSON. Row positions are used directly as indexes into
 * ImageList, so the two lists are taken to be in the same order.
 */
package com.ralvomex.meifei.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.activity.PhotoViewPagerActivity;
import com.ralvomex.meifei.common.CommonUtils;
import com.ralvomex.meifei.common.GJsonUtils;
import com.ralvomex.meifei.view.ScaleScreenImageView;

import java.util.ArrayList;
import java.util.Map;

public class ZiXunContentListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList dataList;
	/**
	 * This is serialized as a whole on each click and indexed by row position.
	 */
	private ArrayList ImageList;

	DisplayImageOptions imOptions;

	public ZiXunContentListAdapter(Context mContext, ArrayList dataList,
			ArrayList ImageList) {
		super();
		this.mContext = mContext;
		this.dataList = dataList;
		this.ImageList = ImageList;
		// 初始化这个类
		imOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.null_pic_three)
				.showImageForEmptyUri(R.drawable.null_pic_three)
				.showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(1000))
				.build();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Every row uses one layout, so any recycled view is reused, and its children are looked
		// up again on each bind.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.zi_xun_content_list_item, null);
		}

		final Map item = (Map) dataList.get(position); // 获取内容

		ScaleScreenImageView iv_image_zixun = (ScaleScreenImageView) convertView
				.findViewById(R.id.iv_image_zixun);
		TextView tv_bottom = (TextView) convertView.findViewById(R.id.tv_bottom);

		// The four leading spaces indent the description text.
		tv_bottom.setText("    "
				+ CommonUtils.nullToEmpty(item.get("miaoshu")));

		// The placeholder is set first so that a recycled view does not keep its previous image
		// while the new one loads.
		iv_image_zixun.setImageResource(R.drawable.null_pic_three);
		ImageLoader
				.getInstance()
				.displayImage(
						CommonUtils.getImagePath(CommonUtils
								.nullToEmpty(item.get("info_pic"))),
						iv_image_zixun, imOptions);

		/*像Activity传递当前点击的图片和图片列表*/
		iv_image_zixun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap is ignored when the row has no matching image in ImageList: with 5 rows
				// and 3 images, tapping row 4 does nothing.
				if (position < ImageList.size()) {
					Intent photoViewPager = new Intent(mContext,
							PhotoViewPagerActivity.class);
					photoViewPager.putExtra("page", position);
					photoViewPager.putExtra("image_list",
							GJsonUtils.objectToJson(ImageList));
					mContext.startActivity(photoViewPager);
				}

			}
		});

		return convertView;
	}

}
