/*
 * Shows a mixed list: first come rows that each show one or two show entries side by side, then,
 * if there are any info items, one divider row followed by one row per info item. dataList holds
 * one List of Maps per row, and ziXunList holds one Map per info item. Each view's ViewHolder tag
 * records its row kind in biaoji, and getView inflates a new view whenever a recycled one is of a
 * different kind. Tapping an entry opens TaiTaiActivity with its show_user_id, and tapping an info
 * row opens ZiXunActivity with its info_id. Images are loaded through ImageLoader with one shared
 * set of display options.
 */
package com.ralvomex.meifei.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.activity.TaiTaiActivity;
import com.ralvomex.meifei.activity.ZiXunActivity;
import com.ralvomex.meifei.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaiTaiShowListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Each element is a List of Maps for one row: index 0 fills the left cell, and any later index
	 * fills the right cell.
	 */
	private ArrayList dataList;

	/**
	 * Each element is a Map for one info item. A non-empty list adds a divider row and then these
	 * items after the rows of dataList.
	 */
	private ArrayList ziXunList;

	// 获取到网络图片
	DisplayImageOptions imOptions;

	public TaiTaiShowListAdapter(Context mContext, ArrayList dataList,
			ArrayList ziXunList) {
		super();
		this.mContext = mContext;
		this.dataList = dataList;
		this.ziXunList = ziXunList;

		// 获取屏幕的宽度
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// The full display width is kept so that getView can size each pair image to half the
		// screen.
		this.width = wm.getDefaultDisplay().getWidth();

		// 初始化这个类
		imOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.null_pic_three)
				.showImageForEmptyUri(R.drawable.null_pic_three)
				.showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(1000)).build();
	}

	@Override
	public int getCount() {

		// 判断资讯的列表是否有内容，有返回列表总数+分割线+资讯条数
		if (ziXunList.size() > 0) {
			// The extra 1 is the divider row. With 3 rows and 2 info items the count is 6:
			// positions 0 to 2 are rows, 3 is the divider and 4 to 5 are info items.
			return dataList.size() + ziXunList.size() + 1;
		} else {
			return dataList.size();
		}

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private int width; // 这个是屏幕的宽度

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Positions below dataList.size() are pair rows.
		if (position < dataList.size()) { // 展示均是两个图片一行

			// A recycled view is reused only if its tag says it is a pair row (biaoji 0); divider
			// and info views are replaced. This relies on every view returned here carrying a
			// ViewHolder tag.
			if (convertView == null || ((ViewHolder) convertView.getTag()).biaoji == 1
					|| ((ViewHolder) convertView.getTag()).biaoji == 2) {

				holder = new ViewHolder();

				convertView = View.inflate(mContext,
						R.layout.taitaishow_list_item, null);
				holder.iv_image_pic = (ImageView) convertView
						.findViewById(R.id.iv_image_pic);
				holder.iv_image_pic_1 = (ImageView) convertView
						.findViewById(R.id.iv_image_pic_1);

				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_name_1 = (TextView) convertView
						.findViewById(R.id.tv_name_1);
				holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				holder.tv_num_1 = (TextView) convertView
						.findViewById(R.id.tv_num_1);
				holder.rl_left = (RelativeLayout) convertView
						.findViewById(R.id.rl_left);
				holder.rl_right = (RelativeLayout) convertView
						.findViewById(R.id.rl_right);

				holder.biaoji = 0;
				convertView.setTag(holder);

				// 设置宽和高
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iv_image_pic
						.getLayoutParams();
				// Each image is half the screen wide and 4/3 as tall as it is wide; on a
				// 1080-pixel-wide screen that gives 540 by 720. Both images share this one params
				// object.
				params.width = width / 2;
				params.height = params.width * 4 / 3;

				holder.iv_image_pic.setLayoutParams(params);
				holder.iv_image_pic_1.setLayoutParams(params);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 数据加载
			final List itemList = (List) dataList.get(position);

			// 判断是否是一行左右各一个，还是左边有一个右边没有
			if (itemList.size() < 2) {
				// INVISIBLE rather than GONE keeps the empty right half's space, so a lone left
				// entry keeps its half-width place. The VISIBLE branch is needed because a
				// recycled row may have been hidden earlier.
				holder.rl_right.setVisibility(View.INVISIBLE);
			} else {
				holder.rl_right.setVisibility(View.VISIBLE);
			}

			for (int i = 0; i < itemList.size(); i++) {
				if (i == 0) { // 显示左边的控件
					ImageLoader
							.getInstance()
							.displayImage(
									CommonUtils
											.getImagePath(CommonUtils
													.nullToEmpty(((Map) itemList
															.get(i))
															.get("show_pic"))),
									holder.iv_image_pic, imOptions);
					// show_id is converted to a number and truncated by the int cast, so 12.0 is
					// shown as "NO.12:" followed by the user name.
					holder.tv_name.setText("NO."
							+ (int) CommonUtils.null2DoubleZero(((Map) itemList
									.get(i)).get("show_id"))
							+ ":"
							+ CommonUtils.nullToEmpty(((Map) itemList.get(i))
									.get("show_user_name")));
					holder.tv_num.setText(""
							+ (int) CommonUtils.null2DoubleZero(((Map) itemList
									.get(i)).get("show_votes")));

					// m and the final itemList let the listener read this row's entry when
					// clicked. The listener is set again on every bind, so a recycled row never
					// opens the previous row's user.
					final int m = i;
					// 绑定点击事件
					holder.rl_left.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// 带上参数跳转
							Intent taiTaiIntent = new Intent(mContext,
									TaiTaiActivity.class);
							taiTaiIntent
									.putExtra(
											"show_user_id",
											CommonUtils.nullToEmpty(((Map) itemList
													.get(m))
													.get("show_user_id")));
							mContext.startActivity(taiTaiIntent);

						}
					});
				} else { // 显示右边的控件

					// The right cell mirrors the left one, filled from any index after 0.
					ImageLoader
							.getInstance()
							.displayImage(
									CommonUtils
											.getImagePath(CommonUtils
													.nullToEmpty(((Map) itemList
															.get(i))
															.get("show_pic"))),
									holder.iv_image_pic_1, imOptions);
					holder.tv_name_1.setText("NO."
							+ (int) CommonUtils.null2DoubleZero(((Map) itemList
									.get(i)).get("show_id"))
							+ ":"
							+ CommonUtils.nullToEmpty(((Map) itemList.get(i))
									.get("show_user_name")));
					holder.tv_num_1.setText(""
							+ (int) CommonUtils.null2DoubleZero(((Map) itemList
									.get(i)).get("show_votes")));

					final int m = i;
					// 绑定点击事件
					holder.rl_right.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// 带上参数跳转
							Intent taiTaiIntent = new Intent(mContext,
									TaiTaiActivity.class);
							taiTaiIntent
									.putExtra(
											"show_user_id",
											CommonUtils.nullToEmpty(((Map) itemList
													.get(m))
													.get("show_user_id")));
							mContext.startActivity(taiTaiIntent);
						}
					});
				}
			}

		} else if (position == dataList.size()) { // 分割
			// The divider view is never reused: it is inflated on each call, and its tag value of
			// 1 keeps the other row kinds from reusing it.
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.zi_xun_divider, null);
			holder.biaoji = 1;
			convertView.setTag(holder);
		} else { // 资讯展示

			// 只有资讯项的视图可以复用
			if (convertView == null || ((ViewHolder) convertView.getTag()).biaoji == 0
					|| ((ViewHolder) convertView.getTag()).biaoji == 1) {

				holder = new ViewHolder();

				convertView = View
						.inflate(mContext, R.layout.zi_xun_list_item, null);
				holder.rl_zi_xun = (RelativeLayout) convertView
						.findViewById(R.id.rl_zi_xun);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_like_num = (TextView) convertView
						.findViewById(R.id.tv_like_num);
				holder.tv_message_num = (TextView) convertView
						.findViewById(R.id.tv_message_num);
				holder.rl_zixun_right = (RelativeLayout) convertView
						.findViewById(R.id.rl_zixun_right);
				holder.iv_zinxun_image = (ImageView) convertView
						.findViewById(R.id.iv_zinxun_image);

				holder.biaoji = 2;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 数据绑定

			final Map item = (Map) ziXunList.get(position - dataList.size() - 1);

			// The item index skips all pair rows and the divider: with 3 rows, position 4 reads
			// ziXunList index 0.
			holder.tv_title.setText(CommonUtils.nullToEmpty(item
					.get("info_title")));
			holder.tv_content.setText(CommonUtils.nullToEmpty(item
					.get("info_content")));

			// read_num is truncated to an int and shown in tv_message_num.
			holder.tv_message_num.setText(""
					+ (int) CommonUtils.null2DoubleZero(item.get("read_num")));

			// 图片绑定
			if (item.get("imageList") == null
					|| ((List) item.get("imageList")).size() == 0) {
				// Items without images hide the image area entirely. Otherwise it is made visible
				// again, since the view may be recycled, and only the first image's info_pic is
				// shown.
				holder.rl_zixun_right.setVisibility(View.GONE);
			} else { // 就显示左边的空间和右边的空间

				holder.rl_zixun_right.setVisibility(View.VISIBLE);
				ImageLoader
						.getInstance()
						.displayImage(
								CommonUtils
										.getImagePath(CommonUtils
												.nullToEmpty(((Map) ((List) item
														.get("imageList")).get(0))
														.get("info_pic"))),
								holder.iv_zinxun_image, imOptions);
			}

			// 绑定点击事件
			holder.rl_zi_xun.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent zixunIntent = new Intent(mContext,
							ZiXunActivity.class);
					// info_id is passed as a string, and a missing value goes through nullToEmpty.
					zixunIntent.putExtra("info_id",
							CommonUtils.nullToEmpty((item.get("info_id"))));
					mContext.startActivity(zixunIntent);
				}
			});

		}

		return convertView;
	}

	/**
	 * One holder class serves all three row kinds; only the fields of the inflated layout are
	 * filled, and the others stay null.
	 */
	private class ViewHolder {

		public ImageView iv_image_pic; // 左，右
		public ImageView iv_image_pic_1;
		public TextView tv_name;
		public TextView tv_name_1;
		public TextView tv_num;
		public TextView tv_num_1;
		public RelativeLayout rl_left;
		public RelativeLayout rl_right;
		public RelativeLayout rl_zi_xun;
		public TextView tv_title;
		public TextView tv_content;
		public TextView tv_like_num;
		public TextView tv_message_num;
		public RelativeLayout rl_zixun_right;
		public ImageView iv_zinxun_image;

		public RelativeLayout ll_zixun_left;

		/**
		 * The row kind of the view: 0 for a pair row, 1 for the divider and 2 for an info row.
		 */
		public int biaoji;

	}

}
