/*
 * Shows each map's show_pic picture through ImageLoader as its small version. A placeholder
 * appears when the path is missing or the load fails.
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

/**
 * 太太详情的图片列表(show_pic)
 */
public class ImageListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Each element must be a Map, because getView casts it and reads show_pic.
	 */
	private ArrayList dataList;
	private DisplayImageOptions options;

	public ImageListAdapter(Context context, ArrayList dataList) {
		this.mContext = context;
		this.dataList = dataList;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.null_pic_three)
				.showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true)
				.cacheOnDisc(true).build();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Offered row views are reused and only their image is loaded again, so a row is inflated
		// only when no view is offered.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.image_list_item, null);
		}
		ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
		// For show_pic pic/a.jpg this loads the server address plus /Animated/pic/a_small.jpg. A
		// missing show_pic stays an empty string through each step, so the empty-path placeholder
		// shows.
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImageTwoPath(CommonUtils.getImagePath(CommonUtils
						.nullToEmpty(((Map) dataList.get(position)).get("show_pic")))), iv_image, options);
		return convertView;
	}
}
