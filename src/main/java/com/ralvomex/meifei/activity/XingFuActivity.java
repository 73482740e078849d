/*
 * Shows a two-page main screen with a side drawer and lets a signed-in user start a photo share.
 * initView builds the pager from two prebuilt views and wires the click handlers. It also starts a
 * location client whose listener keeps writing the current address into the "user" preferences.
 * The send button opens LoginActivity when no user is signed in, otherwise an action sheet that
 * launches the camera or a photo selector. onActivityResult gathers the returned image paths in
 * bitMapList and hands them as JSON to SendShareActivity, while the camera file path survives
 * recreation through the saved instance state.
 */
package com.ralvomex.meifei.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.activity.view.ShareView;
import com.ralvomex.meifei.activity.view.TaiTaiShowView;
import com.ralvomex.meifei.adapter.LeftDrawableAdapter;
import com.ralvomex.meifei.alertview.AlertView;
import com.ralvomex.meifei.alertview.AlertView.Style;
import com.ralvomex.meifei.alertview.OnItemClickListener;
import com.ralvomex.meifei.common.GJsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XingFuActivity extends Activity implements OnClickListener {
	private DrawerLayout drawer_layout;
	private ListView left_drawer;
	private TextView tv_send_share, tv_tai_tai_xiu, tv_top_share_tag;
	private TextView bar_left, bar_right;
	private ViewPager vp_content;
	private ArrayList<View> viewList;
	private ImageView iv_user_info;
	/**
	 * Mirrors the drawer state reported by OnDrawerListener so the avatar click can toggle the
	 * drawer.
	 */
	private boolean isOpen = false;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int TAKE_PHOTO = 200;
	private static final int GET_PHOTO_SELECTOR = 201;
	LeftDrawableAdapter leftDrawableAdapter;
	/**
	 * Target file for the camera output; set in takePhoto and read in onActivityResult, so its
	 * path is saved and restored across recreation.
	 */
	private File takePicFile;
	/**
	 * Image paths for the next share; filled in onActivityResult and emptied after each hand-off
	 * to SendShareActivity.
	 */
	private ArrayList<String> bitMapList = new ArrayList<String>();
	private LocationClient mLocationClient = null;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * inSampleSize 4 decodes at a quarter of each side, e.g. a 4000x3000 photo as 1000x750; the
	 * decoded bitmap is only tested for null.
	 */
	BitmapFactory.Options options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.xingfu_activity_view);
		initView();
	}

	private void initView() {
		options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		// The same "user" preferences supply "user_id" for the login check and receive the address
		// fields written by MyLocationListener through this editor.
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		editor = sp.edit();
		// 声明LocationClient类
		mLocationClient = new LocationClient(getApplicationContext());
		// 注册监听函数
		mLocationClient.registerLocationListener(new MyLocationListener());
		// Options are applied before start() so requests use the high-accuracy, one-second
		// settings from initLocation.
		initLocation();
		mLocationClient.start();
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		iv_user_info = (ImageView) findViewById(R.id.iv_user_info);
		drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
		left_drawer = (ListView) findViewById(R.id.left_drawer);
		bar_left = (TextView) findViewById(R.id.bar_left);
		bar_right = (TextView) findViewById(R.id.bar_right);
		tv_tai_tai_xiu = (TextView) findViewById(R.id.tv_tai_tai_xiu);
		tv_top_share_tag = (TextView) findViewById(R.id.tv_top_share_tag);
		tv_send_share = (TextView) findViewById(R.id.tv_send_share);
		iv_user_info.setOnClickListener(this);
		tv_tai_tai_xiu.setOnClickListener(this);
		tv_top_share_tag.setOnClickListener(this);
		tv_send_share.setOnClickListener(this);
		ShareView shareView = new ShareView(XingFuActivity.this);
		TaiTaiShowView taiTaiShowView = new TaiTaiShowView(XingFuActivity.this);

		// Order matters: index 0 is the show page and index 1 the share page, matching the tab
		// clicks and onPageSelected.
		viewList = new ArrayList<View>();
		viewList.add(taiTaiShowView.getView());
		viewList.add(shareView.getView());

		leftDrawableAdapter = new LeftDrawableAdapter(XingFuActivity.this);
		left_drawer.setAdapter(leftDrawableAdapter);

		vp_content.setAdapter(new ViewPagerAdapter());
		vp_content.setOnPageChangeListener(new PageChangeListener());
		// The bar visibility below is set directly to the page-0 layout used by onPageSelected.
		vp_content.setCurrentItem(0);
		bar_left.setVisibility(View.VISIBLE);
		bar_right.setVisibility(View.INVISIBLE);
		drawer_layout.setDrawerListener(new OnDrawerListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_info:
			// isOpen decides the direction, so a tap closes an open drawer and opens a closed one.
			if (isOpen) {
				drawer_layout.closeDrawer(left_drawer);
			} else {
				drawer_layout.openDrawer(left_drawer);
			}
			break;
		case R.id.tv_tai_tai_xiu:
			vp_content.setCurrentItem(0);
			break;
		case R.id.tv_top_share_tag:
			vp_content.setCurrentItem(1);
			break;
		case R.id.tv_send_share:
			// -1 is the fallback when no "user_id" is stored and is treated as not signed in.
			int userId = sp.getInt("user_id", -1);
			if (userId == -1) {
				Intent loginIntent = new Intent(XingFuActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);
			} else {
				showAlertView();
			}
			break;
		default:
			break;
		}
	}

	private void showAlertView() {
		// The action sheet's item positions 0 and 1 map to camera and gallery in
		// AlertViewOnItemClickListener.
		new AlertView("选择照片", null, "取消", null, new String[] { "拍照",
				"从本地获取图片" }, XingFuActivity.this, Style.ActionSheet,
				new AlertViewOnItemClickListener()).setCancelable(true).show();
	}

	private void startSendShareActivity() {
		Intent sendShareIntent = new Intent(XingFuActivity.this,
				SendShareActivity.class);
		// The list is serialized into the extra before clear() runs, so the next share starts from
		// an empty list.
		sendShareIntent.putExtra("imageList",
				GJsonUtils.objectToJson(bitMapList));
		startActivity(sendShareIntent);
		bitMapList.clear();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (takePicFile != null) {
			outState.putString("takePicFile", takePicFile.getPath());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Rebuilds the camera target so onActivityResult can still find the photo after the
		// activity was recreated.
		if (savedInstanceState.getString("takePicFile") != null) {
			takePicFile = new File(savedInstanceState.getString("takePicFile"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GET_PHOTO_SELECTOR && resultCode == RESULT_OK) {
			if (data != null && data.getExtras() != null) {
				@SuppressWarnings("unchecked")
				List<PhotoModel> photos = (List<PhotoModel>) data.getExtras()
						.getSerializable("photos");
				if (photos != null && !photos.isEmpty()) {
					for (PhotoModel itemPhotoModel : photos) {
						// A path is appended only while the list holds nine or fewer, so at most
						// ten paths are kept.
						if (bitMapList.size() <= 9) {
							bitMapList.add(itemPhotoModel.getOriginalPath());
						}
					}
					// Reached only when the selector returned at least one photo.
					startSendShareActivity();
				}
			}
		} else if (requestCode == TAKE_PHOTO) {
			Bitmap bitmap = null;
			if (takePicFile.getPath() != null) {
				bitmap = BitmapFactory.decodeFile(takePicFile.getPath(),
						options);
			}
			
			// A decodable file is queued and sent; otherwise the file at the reserved path is
			// deleted.
			if (bitmap != null) {
				bitMapList.add(takePicFile.getPath());
				startSendShareActivity();
			} else {
				takePicFile.delete();
			}
		}
	}

	/**
	 * Only open and closed events matter; they keep isOpen in step with the drawer.
	 */
	private class OnDrawerListener implements DrawerListener {

		@Override
		public void onDrawerClosed(View arg0) {
			isOpen = false;
		}

		@Override
		public void onDrawerOpened(View arg0) {
			isOpen = true;
		}

		@Override
		public void onDrawerSlide(View arg0, float arg1) {

		}

		@Override
		public void onDrawerStateChanged(int arg0) {

		}

	}

	/**
	 * Pages are the prebuilt views from viewList, returned as their own keys, so isViewFromObject
	 * is an identity check and the count stays at 2.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}

	private class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Page 0 hides the send button and shows the left bar; page 1 shows the send button and
		 * the right bar.
		 */
		@Override
		public void onPageSelected(int arg0) {
			if (arg0 == 0) {
				tv_send_share.setVisibility(View.INVISIBLE);
				bar_left.setVisibility(View.VISIBLE);
				bar_right.setVisibility(View.INVISIBLE);
			} else {
				tv_send_share.setVisibility(View.VISIBLE);
				bar_right.setVisibility(View.VISIBLE);
				bar_left.setVisibility(View.INVISIBLE);
			}
		}

	}

	private class AlertViewOnItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(Object o, int position) {
			// Position 0 is the first action-sheet item and position 1 the second; other positions
			// do nothing.
			if (position == 0) {
				takePhoto();
			} else if (position == 1) {
				openPhotoselector();
			}
		}
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		// 1000 ms makes the client request a fix every second, and each result rewrites the stored
		// address.
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔（毫秒）
		option.setIsNeedAddress(true);// 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);// gps有效时输出GPS结果
		option.setIsNeedLocationDescribe(true);// 需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
		option.setIsNeedLocationPoiList(true);// 需要POI结果，可以在BDLocation.getPoiList里得到
		option.setIgnoreKillProcess(false);// 设置stop的时候是否杀死定位进程
		option.SetIgnoreCacheException(false);// 设置是否收集CRASH信息
		option.setEnableSimulateGps(false);// 设置是否需要过滤gps仿真结果
		mLocationClient.setLocOption(option);
	}

	/**
	 * The file name comes from the current time in milliseconds, under the external storage root,
	 * and the camera writes the full image there through EXTRA_OUTPUT.
	 */
	private void takePhoto() {
		// 拍照
		Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 照片存放的地址
		takePicFile = new File(Environment.getExternalStorageDirectory(),
				System.currentTimeMillis() + ".jpg");
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(takePicFile));
		startActivityForResult(cameraintent, TAKE_PHOTO);
	}

	private void openPhotoselector() {
		// 开启相册
		CommonUtils.launchActivityForResult(XingFuActivity.this,
				PhotoSelectorActivity.class, GET_PHOTO_SELECTOR);
	}

	/**
	 * Each fix overwrites the address fields and locationDescribe in the "user" preferences and
	 * commits them synchronously.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			editor.putString("address", location
					.getAddress().address);
			editor.putString("country", location
					.getAddress().country);
			editor.putString("province", location
					.getAddress().province);
			editor.putString("city", location
					.getAddress().city);
			editor.putString("cityCode", location
					.getAddress().cityCode);
			editor.putString("district", location
					.getAddress().district);
			editor.putString("street", location
					.getAddress().street);
			editor.putString("streetNumber", location
					.getAddress().streetNumber);
			editor.putString("locationDescribe", location
					.getLocationDescribe());
			editor.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-binds the drawer list on every resume, including returns from LoginActivity or
		// SendShareActivity.
		leftDrawableAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the location updates started in initView before the activity is torn down.
		mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back sends the user to the home screen instead of finishing, so this activity stays in
		// its task.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
}
