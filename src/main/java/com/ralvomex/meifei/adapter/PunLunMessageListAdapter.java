/*
 * Renders comment entries, each a Map with poster name, head image, sex, time, text and an
 * optional picture, numbered as floors from 1. A HoldView stored as the view tag keeps the child
 * views, so recycled rows skip findViewById. Tapping the picture opens PhotoViewPagerActivity with
 * that one picture as a JSON list.
 */
package com.ralvomex.meifei.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.activity.PhotoViewPagerActivity;
import com.ralvomex.meifei.common.CommonUtils;
import com.ralvomex.meifei.common.GJsonUtils;

import java.util.ArrayList;
import java.util.Map;

public class PunLunMessageListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The constructor replaces this empty list with its argument, and the caller's list is kept by
	 * reference.
	 */
	private ArrayList dataList = new ArrayList();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public PunLunMessageListAdapter(Context context, ArrayList list) {
		mContext = context;
		dataList = list;
		imageLoader = ImageLoader.getInstance();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		// First use inflates the item layout and stores its views in a new HoldView; later calls
		// reuse the holder from the tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.ping_lun_message_item, null);
			holdView = new HoldView();
			holdView.iv_head_pic = (RoundedImageView) convertView
					.findViewById(R.id.iv_head_pic);
			holdView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holdView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holdView.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holdView.iv_imageview = (ImageView) convertView
					.findViewById(R.id.iv_imageview);
			holdView.tv_lou_num = (TextView) convertView
					.findViewById(R.id.tv_lou_num);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		// Each field goes through nullToEmpty, so absent keys show as empty text.
		Map item = (Map) dataList.get(position);
		holdView.tv_name.setText(CommonUtils.nullToEmpty(item.get("user_name")));
		imageLoader
				.displayImage(
						CommonUtils.getImagePath(CommonUtils
								.nullToEmpty(item.get("head_img"))),
						holdView.iv_head_pic, options);
		imageLoader
				.displayImage(
						CommonUtils.getImagePath(CommonUtils
								.nullToEmpty(item.get("discussion_pic"))),
						holdView.iv_imageview, options);

		holdView.tv_time.setText("回复于："
				+ CommonUtils.nullToEmpty(item.get("create_time")));
		holdView.tv_content.setText(CommonUtils.nullToEmpty(item
				.get("discussion_content")));
		// Floors count from 1: position 0 shows 1楼 and position 4 shows 5楼.
		holdView.tv_lou_num.setText((position + 1) + "楼");
		// Both views are made visible before the checks below, so a recycled row that hid them for
		// an earlier entry shows them again.
		holdView.iv_imageview.setVisibility(View.VISIBLE);
		holdView.tv_content.setVisibility(View.VISIBLE);
		// The listener captures this list, which is built on every bind so each row opens its own
		// picture; page 0 selects its only entry.
		final ArrayList imageList = new ArrayList();
		imageList.add(CommonUtils.nullToEmpty(item.get("discussion_pic")));
		holdView.iv_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent photoViewPager = new Intent(mContext, PhotoViewPagerActivity.class);
				photoViewPager.putExtra("page", 0);
				photoViewPager.putExtra("image_list", GJsonUtils.objectToJson(imageList));
				mContext.startActivity(photoViewPager);
			}
		});
		// Sex is compared with the text 女 for a red border; any other value gives blue.
		if (CommonUtils.nullToEmpty(item.get("sex")).equals("女")) {
			holdView.iv_head_pic.setBorderColor(mContext.getResources().getColor(
					android.R.color.holo_red_light));
		} else {
			holdView.iv_head_pic.setBorderColor(mContext.getResources().getColor(
					android.R.color.holo_blue_bright));
		}
		// An entry with no picture or no text hides that view; the image load above has already
		// been started.
		if (CommonUtils.nullToEmpty(item.get("discussion_pic")).length() == 0) {
			holdView.iv_imageview.setVisibility(View.GONE);
		}
		if (CommonUtils.nullToEmpty(item.get("discussion_content")).length() == 0) {
			holdView.tv_content.setVisibility(View.GONE);
		}
		return convertView;
	}

	class HoldView {
		RoundedImageView iv_head_pic;
		TextView tv_name;
		TextView tv_time;
		TextView tv_content;
		ImageView iv_imageview;
		TextView tv_lou_num;
	}
}
