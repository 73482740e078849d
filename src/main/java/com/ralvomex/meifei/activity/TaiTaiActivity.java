/*
 * Shows one profile entry chosen by the show_user_id extra, and lets the user vote for it. Both
 * server calls go through CommonAsyncTask with this activity as the callback, and
 * whenAsyncTaskFinished tells them apart by servlet name. The shared progressDialog field is shown
 * before each request and cancelled in that callback. The detail response fills the text views,
 * the header picture and the image grid. Tapping a grid cell opens PhotoViewPagerActivity with the
 * tapped position and the list of picture paths.
 */
package com.ralvomex.meifei.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.adapter.ImageListAdapter;
import com.ralvomex.meifei.common.CommonUtils;
import com.ralvomex.meifei.common.GJsonUtils;
import com.ralvomex.meifei.common.ListViewUtils;
import com.ralvomex.meifei.internet.CommonAsyncTask;
import com.ralvomex.meifei.internet.WhenAsyncTaskFinished;
import com.ralvomex.meifei.view.BottomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives results for both requests through WhenAsyncTaskFinished and handles the back, vote and
 * share taps through OnClickListener.
 */
public class TaiTaiActivity extends Activity implements WhenAsyncTaskFinished, OnClickListener {

	/**
	 * Holds the raw maps from showImage. The adapter is given this same list, so appending to it
	 * and notifying the adapter updates the grid.
	 */
	private ArrayList ImageList = new ArrayList();
	/**
	 * Holds the show_pic strings, in the same order as ImageList, so a grid position indexes the
	 * matching picture here.
	 */
	private ArrayList picList = new ArrayList();
	/**
	 * First entry of showList. It stays null until a detail query succeeds, which is why the vote
	 * handler checks it.
	 */
	private Map taiTaiInfo;

	private ImageListAdapter imageListAdapter;

	private GridView gv_imageList;

	private TextView tv_tai_tai_num;
	private TextView tv_name;
	private TextView get_vote_num;
	private TextView tv_age;
	private TextView tv_address;

	private TextView tv_content;

	private ImageView iv_tai_tai_pic;

	private ImageView iv_back;

	private Button btn_vote;
	private ImageView iv_share;

	private String show_user_id;

	private String ImagePath = "";

	/**
	 * The vote path reads the preference again instead of this field, so a login finished after
	 * init is still seen.
	 */
	private int user_id;

	ProgressDialog progressDialog;
	DisplayImageOptions imOptions;

	/**
	 * Uses the "user" preferences, where a user_id of -1 means nobody is logged in.
	 */
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.tai_tai_activity_view);
		init();
	}

	private void init() {
		Intent i = getIntent();
		// Requires the show_user_id extra. The detail query and addVotes both send it.
		show_user_id = (String) i.getExtras().get("show_user_id");
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		user_id = sp.getInt("user_id", -1);
		// 初始化 ImageLoader 配置信息
		imOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.null_pic_three)
				.showImageOnFail(R.drawable.null_pic_three)
				.cacheInMemory(true).cacheOnDisc(true).build();

		gv_imageList = (GridView) findViewById(R.id.gv_imageList);

		tv_tai_tai_num = (TextView) findViewById(R.id.tv_tai_tai_num);
		tv_name = (TextView) findViewById(R.id.tv_name);
		get_vote_num = (TextView) findViewById(R.id.get_vote_num);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_address = (TextView) findViewById(R.id.tv_address);

		tv_content = (TextView) findViewById(R.id.tv_content);

		iv_tai_tai_pic = (ImageView) findViewById(R.id.iv_tai_tai_pic);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		btn_vote = (Button) findViewById(R.id.btn_vote);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_back.setOnClickListener(this);
		btn_vote.setOnClickListener(this);
		iv_share.setOnClickListener(this);

		// ImageList is still empty here, so this first height measurement is redone once images
		// arrive.
		imageListAdapter = new ImageListAdapter(this, ImageList);
		gv_imageList.setAdapter(imageListAdapter);
		ListViewUtils.setListViewHeightBasedOnChildren(gv_imageList);
		imageListAdapter.notifyDataSetChanged();

		gv_imageList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent photoViewIntent = new Intent(TaiTaiActivity.this,
						PhotoViewPagerActivity.class);
				photoViewIntent.putExtra("page", position);
				photoViewIntent.putExtra("image_list",
						GJsonUtils.objectToJson(picList));
				startActivity(photoViewIntent);
			}
		});

		// Started last, because the callback writes to the views and adapter set up above.
		queryShowDetail();
	}

	private void queryShowDetail() {
		Map requestMap = new HashMap();
		requestMap.put("show_user_id", show_user_id);
		// The returned dialog replaces the field, which is the one the callback later cancels.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "queryShowDetail.do")
				.execute();
	}

	private void addVotes() {
		Map requestMap = new HashMap();
		requestMap.put("show_user_id", show_user_id);
		requestMap.put("user_id", sp.getInt("user_id", -1));
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		new CommonAsyncTask(requestMap, this, this, "addVotes.do").execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Dismissed first, for both servlets and for every return code.
		CommonUtils.cancelProgressDialog(progressDialog);
		// Missing codes become empty strings, so the equals checks below simply fail instead of
		// throwing.
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		if (servletName.equals("addVotes.do")) {
			// "0005" only shows a toast. On "0000" the count shows one more than the loaded value:
			// show_votes 12.0 becomes (int)12 + 1 = 13, then "13".
			if (returnCode.equals("0005")) {
				Toast.makeText(this, "您今天已经投过票了", Toast.LENGTH_SHORT).show();
			} else if (returnCode.equals("0000")) {
				Toast.makeText(this, "投票成功", Toast.LENGTH_SHORT).show();
				if (taiTaiInfo != null) {
					get_vote_num
							.setText((int) CommonUtils.null2DoubleZero(taiTaiInfo
									.get("show_votes")) + 1 + "");
				}
			}
		}
		// The detail view is filled only on "0000". Any other code leaves the screen as it is.
		if (returnCode.equals("0000")
				&& servletName.equals("queryShowDetail.do")) {
			if (resMap.get("showList") != null
					&& ((List) resMap.get("showList")).size() > 0) {
				// Only the first element of showList is used.
				taiTaiInfo = (Map) ((List) resMap.get("showList")).get(0);
				setInfo(taiTaiInfo);
				if (resMap.get("showImage") != null
						&& ((ArrayList) resMap.get("showImage")).size() > 0) {
					// New images are appended, then picList is rebuilt and the grid height is
					// recomputed so all rows fit.
					ImageList.addAll((ArrayList) resMap.get("showImage"));
					imageListAdapter.notifyDataSetChanged();
					getPicList();
					ListViewUtils.setListViewHeightBasedOnChildren(gv_imageList);
				}
			}
		}
	}

	private void getPicList() {
		// Every element is cast to Map. A missing show_pic becomes an empty string, which keeps
		// the indexes aligned with ImageList.
		for (Object object : ImageList) {
			picList.add(CommonUtils.nullToEmpty(((Map) object)
					.get("show_pic")));
		}

	}

	private void setInfo(Map infos) {
		// Numbers arrive as doubles and are truncated to int. For example, show_id 7.0 gives
		// "NO.7", and a null gives "NO.0".
		tv_tai_tai_num.setText("NO."
				+ (int) CommonUtils.null2DoubleZero(infos.get("show_id")));
		tv_name.setText(CommonUtils.nullToEmpty(infos.get("show_user_name")));
		get_vote_num.setText((int) CommonUtils.null2DoubleZero(infos
				.get("show_votes")) + "");
		tv_age.setText((int) CommonUtils.null2DoubleZero(infos.get("age")) + "");
		// Province and city are joined with nothing between them.
		tv_address.setText(CommonUtils.nullToEmpty(infos.get("province_name"))
				+ ""
				+ CommonUtils.nullToEmpty(infos.get("city_name")));
		tv_content.setText(CommonUtils
				.nullToEmpty(infos.get("show_content")));
		// imOptions supplies null_pic_three when the URI is empty or the load fails.
		ImageLoader.getInstance().displayImage(
				CommonUtils.getImagePath(CommonUtils.nullToEmpty(infos
						.get("show_pic"))), iv_tai_tai_pic, imOptions);
		ImagePath=CommonUtils.getImagePath(CommonUtils.nullToEmpty(infos
				.get("show_pic")));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_back:
			back();
			break;
		case R.id.btn_vote:
			// Reads the preference at tap time. With no user it opens LoginActivity, and the vote
			// is not sent afterwards.
			if (sp.getInt("user_id", -1) == -1) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				addVotes();
			}
			break;
		case R.id.iv_share:
			showShareDialog();
			break;
		}
	}

	private void showShareDialog() {
		// A new dialog and view are built on every tap, and each of its three rows hides it.
		final BottomDialog bottomDialog = new BottomDialog(this);
		View view = View.inflate(this, R.layout.share_dialog_view, null);

		TextView tv_cancel = (TextView) view
				.findViewById(R.id.tv_cancel);

		RelativeLayout rl_wei_xin = (RelativeLayout) view
				.findViewById(R.id.rl_wei_xin);

		RelativeLayout rl_wei_xin_peng_you = (RelativeLayout) view
				.findViewById(R.id.rl_wei_xin_peng_you);
		rl_wei_xin_peng_you.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomDialog.hide();
			}
		});
		
		rl_wei_xin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bottomDialog.isShown()) {
					bottomDialog.hide();
				}
			}
		});

		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bottomDialog.isShown()) {
					bottomDialog.hide();
				}
			}
		});

		// The content must be added before show so the dialog has something to display.
		bottomDialog.addContentView(view);
		bottomDialog.show();
	}

	@Override
	public void onBackPressed() {
		// Routed through back(), the same as the iv_back tap.
		back();
	}

	private void back() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
