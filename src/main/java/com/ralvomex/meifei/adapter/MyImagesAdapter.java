/*
 * Shows images from a list of maps and marks each one that also appears in a deletion list
 * supplied by the caller. Both lists are held by reference. The caller changes the selection in
 * deleteImageList and then calls notifyDataSetChanged to update the marks.
 */
package com.ralvomex.meifei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.common.CommonUtils;

import java.util.ArrayList;
import java.util.Map;

public class MyImagesAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Each element is a Map with an image_path entry.
	 */
	private ArrayList dataList;
	private ArrayList deleteImageList;
	private DisplayImageOptions options;

	public MyImagesAdapter(Context context, ArrayList list, ArrayList deleteImageList) {
		mContext = context;
		dataList = list;
		this.deleteImageList = deleteImageList;

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.null_pic_three) // 设置图片Uri为空时显示的图片
				.showImageOnFail(R.drawable.null_pic_three) // 设置图片加载/解码过程错误显示图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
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
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.image_list_item, null);
		}
		ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
		ImageView iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
		Map item = (Map) dataList.get(position);
		// contains compares with equals, so a row is marked when an equal map is in
		// deleteImageList; visibility is set on every bind so recycled views drop old marks.
		if (deleteImageList.contains(dataList.get(position))) {
			iv_tag.setVisibility(View.VISIBLE);
		} else {
			iv_tag.setVisibility(View.GONE);
		}
		// A null image_path becomes an empty string, which then passes through getImagePath and
		// getImageTwoPath in that order.
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImageTwoPath(CommonUtils.getImagePath(CommonUtils
						.nullToEmpty(item.get("image_path")))), iv_image,
				options);

		return convertView;
	}
}
