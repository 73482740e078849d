/*
 * Shows a user's images, one per cell, followed by a final cell with an add-photo icon. Each
 * dataList element is a Map whose image_path goes through getImagePath and then getImageTwoPath
 * before ImageLoader displays it. Views are inflated fresh on each call, so no recycled view
 * carries an old image.
 */
package com.ralvomex.meifei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.common.CommonUtils;

import java.util.ArrayList;
import java.util.Map;

public class UserImageListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList dataList;

	private DisplayImageOptions options;

	public UserImageListAdapter(Context context, ArrayList dataList) {
		super();
		this.mContext = context;
		this.dataList = dataList;
		// 初始化这个类
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.null_pic_three)
				.showImageForEmptyUri(R.drawable.null_pic_three)
				.showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// One extra slot for the add-photo cell: 4 images give 5 cells, and position 4 is the add
		// cell.
		return dataList.size() + 1;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so every call builds a new view and no state from a recycled
		// cell needs resetting.
		View view = View.inflate(mContext, R.layout.image_list_item, null);
		ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);

		// Only the last position gets the add icon and its content description; any lower position
		// gets an image from dataList.
		if (position == dataList.size()) { // 添加照片

			iv_image.setImageResource(R.drawable.add_image_two);
			iv_image.setContentDescription("添加照片");
		}
		if (position < dataList.size()) {

			Map item = (Map) dataList.get(position);

			ImageLoader
					.getInstance()
					.displayImage(
							CommonUtils
									.getImageTwoPath(CommonUtils
											.getImagePath(CommonUtils
													.nullToEmpty(item
															.get("image_path")))),
							iv_image, options);
		}

		return view;
	}
}
