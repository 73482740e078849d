/*
 * Builds the single row of a side drawer from the "user" shared preferences and sends taps on its
 * entries to other screens. getView reads the stored name, city, sex and head image each time it
 * runs. It makes this adapter the click listener for every tappable view, so onClick tells them
 * apart by id. A non-empty stored password is the logged-in test: profile, password change and
 * logout proceed only when it holds, and otherwise open login. Logging out blanks those
 * preferences and calls notifyDataSetChanged so the row is rebound from the cleared values.
 */
package com.ralvomex.meifei.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.activity.AboutUsActivity;
import com.ralvomex.meifei.activity.ChangePassWordAcitvity;
import com.ralvomex.meifei.activity.LoginActivity;
import com.ralvomex.meifei.activity.Loywer;
import com.ralvomex.meifei.activity.UserInfoActivity;
import com.ralvomex.meifei.alertview.AlertView;
import com.ralvomex.meifei.alertview.OnItemClickListener;
import com.ralvomex.meifei.common.CommonUtils;

public class LeftDrawableAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context mContext;
	/**
	 * Preferences file "user", opened once in the constructor; getView and onClick both read it,
	 * and the logout handler writes to it.
	 */
	private SharedPreferences sp;
	/**
	 * Used for the head image: a missing or failing URI shows null_pic_three, and loaded images
	 * are cached in memory and on disk.
	 */
	DisplayImageOptions imOptions;

	public LeftDrawableAdapter(Context context) {
		mContext = context;
		sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		imOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.null_pic_three) // 设置图片Uri为空时显示的图片
				.showImageOnFail(R.drawable.null_pic_three) // 设置图片加载/解码过程错误显示图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build();
	}

	@Override
	public int getCount() {
		// The whole drawer is one row, so the list only asks for position 0.
		return 1;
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
		// A recycled view already holds the inflated layout, but its views are looked up again and
		// every field is rebound, so a stale name or border never carries over.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.left_draw_view, null);
		}
		TextView tv_user_info = (TextView) convertView.findViewById(R.id.tv_user_info);
		TextView tv_chang_password = (TextView) convertView.findViewById(R.id.tv_chang_password);
		RoundedImageView iv_head_pic = (RoundedImageView) convertView.findViewById(R.id.iv_head_pic);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_city = (TextView) convertView.findViewById(R.id.tv_city);
		TextView tv_exit = (TextView) convertView.findViewById(R.id.tv_exit);
		TextView tv_aboutus = (TextView) convertView.findViewById(R.id.tv_aboutus);
		TextView tv_loywer = (TextView) convertView.findViewById(R.id.tv_loywer);
		// An absent head_img key gives an empty string, which still passes through
		// CommonUtils.getImagePath before loading.
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImagePath(sp.getString("head_img", "")),
				iv_head_pic, imOptions);
		tv_name.setText(sp.getString("user_name", "名字"));
		tv_city.setText(sp.getString("city", ""));
		// Sex is stored as a string: "2" gives a red border, and any other value, including an
		// absent key, gives a blue one.
		if (sp.getString("sex", "").equals("2")) {
			iv_head_pic.setBorderColor(mContext.getResources().getColor(
					android.R.color.holo_red_light));
		} else {
			iv_head_pic.setBorderColor(mContext.getResources().getColor(
					android.R.color.holo_blue_bright));
		}
		// Every click lands in onClick below, which tells the views apart by id.
		tv_loywer.setOnClickListener(this);
		tv_user_info.setOnClickListener(this);
		tv_chang_password.setOnClickListener(this);
		iv_head_pic.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
		tv_aboutus.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_pic:
			// A non-empty stored password is the only logged-in check here; an empty or absent
			// value sends the tap to login instead.
			if (sp.getString("password", "").length() > 0) {
				Intent userInfoIntent = new Intent(mContext,
						UserInfoActivity.class);
				mContext.startActivity(userInfoIntent);
			} else {
				Intent loginIntent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(loginIntent);
			}
			break;
		case R.id.tv_user_info:
			if (sp.getString("password", "").length() > 0) {
				Intent userInfoIntent = new Intent(mContext,
						UserInfoActivity.class);
				mContext.startActivity(userInfoIntent);
			} else {
				Intent loginIntent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(loginIntent);
			}
			break;

		case R.id.tv_chang_password:
			if (sp.getString("password", "").length() > 0) {
				Intent changePassWordIntent = new Intent(mContext,
						ChangePassWordAcitvity.class);
				mContext.startActivity(changePassWordIntent);
			} else {
				Intent loginIntent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(loginIntent);
			}
			break;
		// About-us and the Loywer screen open whether or not a user is stored.
		case R.id.tv_aboutus:
			Intent aboutUsIntent = new Intent(mContext, AboutUsActivity.class);
			mContext.startActivity(aboutUsIntent);
			break;
		case R.id.tv_loywer:
			Intent loywerIntent = new Intent(mContext, Loywer.class);
			mContext.startActivity(loywerIntent);
			break;
		case R.id.tv_exit:
			// Only a stored user gets the confirm dialog; otherwise the tap opens login directly.
			if (sp.getString("password", "").length() > 0) {
				new AlertView("提示", "您确定要退出登录么？？？？", "取消", new String[] { "确定" },
						null, mContext, AlertView.Style.Alert,
						new OnItemClickListener() {

							@Override
							public void onItemClick(Object o, int position) {
								// Position 0 is handled as the confirming choice; any other
								// position leaves the stored user intact.
								if (position == 0) {
									// Clears every profile field the drawer reads, sets age to 0
									// and user_id to -1, and empties password so the logged-in
									// check fails from now on; commit writes synchronously before
									// login starts.
									SharedPreferences.Editor edit = sp.edit();
									edit.putString("user_name", "");
									edit.putString("sex", "");
									edit.putString("user_phone", "");
									edit.putString("create_time", "");
									edit.putString("head_img", "");
									edit.putInt("age", 0);
									edit.putInt("user_id", -1);
									edit.putString("password", "");
									edit.commit();
									Intent loginIntent = new Intent(mContext,
											LoginActivity.class);
									mContext.startActivity(loginIntent);
									// Runs getView again so the drawer shows the cleared name and
									// city and the blue border.
									notifyDataSetChanged();
								}

							}

						}).setCancelable(true).show();
			} else {
				Intent loginIntent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(loginIntent);
			}
			break;
		}
	}
}
