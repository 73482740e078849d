/*
 * Backs a list of shared posts, each a Map with author details, counts, a creation time and an
 * imageList of picture maps. Each row shows the first picture in a frame as wide as the screen at
 * 4:3, with that picture's miaoshu text when non-empty. It also shows the author avatar, read and
 * comment counts, and a relative age from getBetweenTime. Tapping the frame starts
 * ShareDetailActivity for a result, so the context must be an Activity.
 */
package com.ralvomex.meifei.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.activity.ShareDetailActivity;
import com.ralvomex.meifei.common.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ShareListAdapter extends BaseAdapter {
	private Context mContext;
	ArrayList dataList;
	/**
	 * Screen width in pixels, read once in the constructor and used as the picture frame width.
	 */
	private int width;
	/**
	 * Used for both the post picture and the avatar: the placeholder shows while loading, for an
	 * empty URI and on failure, and loaded bitmaps fade in over 1000 ms.
	 */
	DisplayImageOptions imOptions;
	private String[] testText;

	public ShareListAdapter(ArrayList dataList, Context context) {
		mContext = context;
		this.dataList = dataList;

		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		this.width = wm.getDefaultDisplay().getWidth();
		imOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.null_pic_three) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.null_pic_three) // 设置图片Uri为空时显示的图片
				.showImageOnFail(R.drawable.null_pic_three) // 设置图片加载/解码过程错误显示图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new FadeInBitmapDisplayer(1000)) // 淡入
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.share_list_item, null);
			holder.fl_parent = (FrameLayout) convertView
					.findViewById(R.id.fl_parent);
			holder.iv_share_pic = (ImageView) convertView
					.findViewById(R.id.iv_share_pic);
			holder.iv_image_pic = (RoundedImageView) convertView
					.findViewById(R.id.iv_image_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_read_num = (TextView) convertView.findViewById(R.id.tv_read_num);
			holder.iv_pinglun_num = (TextView) convertView.findViewById(R.id.iv_pinglun_num);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);

			// Sizing happens only when a row is first inflated, and recycled rows keep it; a width
			// of 1080 gives a 1080 by 810 frame. The cast relies on the frame sitting in a
			// RelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.fl_parent
					.getLayoutParams();
			params.width = width;
			params.height = params.width * 3 / 4;
			holder.fl_parent.setLayoutParams(params);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		final Map item = (Map) dataList.get(position);
		// The listener is replaced on every bind so it captures the current row's item; the page
		// extra carries the current list size, and request code 0 marks the result.
		holder.fl_parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareDetailIntent = new Intent(mContext,
						ShareDetailActivity.class);
				shareDetailIntent.putExtra("share_id", CommonUtils.nullToEmpty(item.get("share_id")));
				shareDetailIntent.putExtra("page", dataList.size());
				((Activity)mContext).startActivityForResult(shareDetailIntent, 0);
			}
		});

		// Each item must hold a List under imageList; only its first map's share_pic and miaoshu
		// are shown.
		if (((List) item.get("imageList")).size() > 0) {
			ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(((Map) ((List) item.get("imageList")).get(0)).get("share_pic"))), holder.iv_share_pic, imOptions);
			if (CommonUtils.nullToEmpty(((Map) ((List) item.get("imageList")).get(0)).get("miaoshu")).length() > 0) {
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.tv_content.setText(CommonUtils.nullToEmpty(((Map) ((List) item.get("imageList")).get(0)).get("miaoshu")));
			} else {
				holder.tv_content.setVisibility(View.GONE);
			}
		} else {
			// A null URI makes the loader show the empty-URI placeholder, which also replaces a
			// picture left from a recycled row.
			ImageLoader.getInstance().displayImage(null, holder.iv_share_pic, imOptions);
			holder.tv_content.setVisibility(View.GONE);
		}
		ImageLoader.getInstance()
				.displayImage(
						CommonUtils.getImagePath(CommonUtils
								.nullToEmpty(item.get("head_img"))),
						holder.iv_image_pic, imOptions);
		holder.tv_name.setText(CommonUtils.nullToEmpty(item.get("user_name")));
		// The count goes through null2DoubleZero and is truncated by the int cast, so 12.0
		// displays as 阅读12.
		holder.tv_read_num.setText("阅读" + (int)CommonUtils.null2DoubleZero(item.get("read_num")));
		holder.iv_pinglun_num.setText("评论" + (int)CommonUtils.null2DoubleZero(item.get("count")));
		holder.tv_time.setText(getBetweenTime(CommonUtils.nullToEmpty(item.get("create_time"))));
		if (CommonUtils.nullToEmpty(item.get("sex")).equals("女")) {
			holder.iv_image_pic.setBorderColor(mContext.getResources().getColor(
					android.R.color.holo_red_light));
		} else {
			holder.iv_image_pic.setBorderColor(mContext.getResources().getColor(
					android.R.color.holo_blue_bright));
		}
		return convertView;
	}

	private class Holder {
		public ImageView iv_share_pic;
		RoundedImageView iv_image_pic;
		public FrameLayout fl_parent;
		public TextView tv_name;
		public TextView tv_read_num;
		public TextView iv_pinglun_num;
		public TextView tv_content;
		public TextView tv_time;
	}

	/**
	 * Turns a yy-MM-dd HH:mm:ss time into how long ago it was, in whole days, hours or minutes,
	 * with integer division rounding down. For example, 30 hours gives 1天前, and 90 minutes
	 * (5,400,000 ms) gives 1小时前. Exactly one hour falls to the minute branch as 60分钟前, because the
	 * hour test is strict. A parse failure is swallowed and returns the empty string.
	 */
	public String getBetweenTime(String time) {
		String result = "";
		SimpleDateFormat bartDateFormat = new SimpleDateFormat(
				"yy-MM-dd HH:mm:ss");
		try {
			Date date = bartDateFormat.parse(time);
			long betweenTime = System.currentTimeMillis() - date.getTime();
			if (betweenTime >= 24 * 3600 * 1000) {
				betweenTime = betweenTime / 1000 / 60 / 60 / 24;
				result = (int) betweenTime + "天前";
			} else if (betweenTime < 24 * 3600 * 1000
					&& betweenTime > 60 * 60 * 1000) {
				betweenTime = betweenTime / 1000 / 60 / 60;
				result = (int) betweenTime + "小时前";
			} else {
				betweenTime = betweenTime / 1000 / 60;
				result = (int) betweenTime + "分钟前";
			}
		} catch (Exception e) {

		}
		return result;

	}
}
