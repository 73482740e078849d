/*
 * Shows one information item, identified by the "info_id" extra, as a list. The header holds
 * title, content, read count and time, the rows are the item's images and the footer is a fixed
 * layout. init adds header and footer, binds the adapter, then calls selectInformationById.do
 * through CommonAsyncTask behind a progress dialog. whenAsyncTaskFinished fills the header and
 * lists from the reply. The more button opens a bottom dialog whose two entries share the content
 * text, a link built from info_id and the first image's path.
 */
package com.ralvomex.meifei.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.adapter.ZiXunContentListAdapter;
import com.ralvomex.meifei.common.CommonUtils;
import com.ralvomex.meifei.internet.CommonAsyncTask;
import com.ralvomex.meifei.internet.WhenAsyncTaskFinished;
import com.ralvomex.meifei.sharesdk.share.ShareWeiXin;
import com.ralvomex.meifei.sharesdk.share.ShareWeiXinFriend;
import com.ralvomex.meifei.view.BottomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZiXunActivity extends Activity implements WhenAsyncTaskFinished,
		OnClickListener {
	/**
	 * Shown by selectInformationById and cancelled at the start of whenAsyncTaskFinished.
	 */
	ProgressDialog progressDialog;
	private String info_id;
	private TextView tv_title;
	private TextView tv_content;
	private TextView read_num;
	private TextView tv_time;
	private ListView lv_content;
	private ZiXunContentListAdapter ziXunContentListAdapter;
	/**
	 * Filled in place after the adapter is built; whenAsyncTaskFinished then calls
	 * notifyDataSetChanged instead of creating a new adapter.
	 */
	private ArrayList imageList = new ArrayList();
	private ArrayList imagePathList = new ArrayList();
	private ImageView iv_more;
	/**
	 * Thumbnail path for sharing; stays empty until a reply with at least one image arrives.
	 */
	private String ImagePath = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.zi_xun_activity_view);
		init();
	}

	private void init() {
		// The activity must be started with an "info_id" extra; it keys both the request and the
		// share link.
		info_id = getIntent().getExtras().getString("info_id");
		findViewById(R.id.iv_back).setOnClickListener(this);
		lv_content = (ListView) findViewById(R.id.lv_content);
		iv_more = (ImageView) findViewById(R.id.iv_more);

		// Header and footer are added before setAdapter, which older ListView versions require.
		setHeader();
		setBottom();
		ziXunContentListAdapter = new ZiXunContentListAdapter(
				ZiXunActivity.this, imageList, imagePathList);
		lv_content.setAdapter(ziXunContentListAdapter);
		// Image loading pauses during both scroll and fling, following the two true flags.
		lv_content.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		selectInformationById();
		iv_more.setOnClickListener(this);
	}

	private void selectInformationById() {
		Map map = new HashMap();
		map.put("info_id", info_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(
				progressDialog, ZiXunActivity.this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(map,
				ZiXunActivity.this, ZiXunActivity.this,
				"selectInformationById.do");
		commonAsyncTask.execute();
	}

	private void setBottom() {
		View view = View.inflate(ZiXunActivity.this, R.layout.zi_xun_bottom,
				null);
		lv_content.addFooterView(view);
	}

	private void setHeader() {
		View view = View.inflate(ZiXunActivity.this,
				R.layout.zi_xun_content_header, null);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		read_num = (TextView) view.findViewById(R.id.read_num);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		lv_content.addHeaderView(view);
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		// nullToEmpty lets the equals check below run even when a key is missing.
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		if (returnCode.equals("0000")) {
			// 成功
			if (servletName.equals("selectInformationById.do")) {
				List<Map> data = (List<Map>) resMap.get("infolist");
				// Only the first entry of infolist is shown.
				Map map = data.get(0);
				setInfo(map);
				// Images are handled only when the reply carries a non-empty imageList; otherwise
				// only the header is filled.
				if (resMap.get("imageList") != null
						&& ((List) resMap.get("imageList")).size() > 0) {
					imageList.addAll((List) resMap.get("imageList"));
					// The first image becomes the share thumbnail, e.g. its info_pic value passed
					// through getImagePath.
					Map imageMap = (Map) imageList.get(0);
					ImagePath = CommonUtils.getImagePath(CommonUtils.nullToEmpty(imageMap.get("info_pic")));
					getImageStringList();
					ziXunContentListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Appends each image's info_pic in reply order, so imagePathList lines up index for index with
	 * imageList.
	 */
	private void getImageStringList() {
		for (Object object : imageList) {
			Map map = (Map) object;
			String info_pic = CommonUtils.nullToEmpty(map.get("info_pic"));
			imagePathList.add(info_pic);
		}
	}

	private void setInfo(Map map) {
		String info_title = CommonUtils.nullToEmpty(map.get("info_title"));
		tv_title.setText(info_title);
		String info_content = CommonUtils.nullToEmpty(map.get("info_content"));
		// Five leading spaces indent the first line of the content.
		tv_content.setText("     " + info_content);
		// The count arrives as a number that is read as a double and truncated, e.g. 12.0 is shown
		// as "浏览：12".
		int read_num_int = (int) CommonUtils.null2DoubleZero(map
				.get("read_num"));
		read_num.setText("浏览：" + read_num_int);
		String create_time = CommonUtils.nullToEmpty(map.get("create_time"));
		tv_time.setText("更新:" + create_time);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			back();
			break;
		case R.id.iv_more:
			showShareDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		finish();
	}

	/**
	 * A new dialog is built on each tap; each handler captures it so it can hide the dialog after
	 * its action.
	 */
	private void showShareDialog() {
		final BottomDialog bottomDialog = new BottomDialog(ZiXunActivity.this);
		View view = View.inflate(ZiXunActivity.this, R.layout.share_dialog_view,
				null);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		RelativeLayout rl_wei_xin = (RelativeLayout) view
				.findViewById(R.id.rl_wei_xin);
		RelativeLayout rl_wei_xin_peng_you = (RelativeLayout) view
				.findViewById(R.id.rl_wei_xin_peng_you);
		rl_wei_xin_peng_you.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String sharable_url = "http://share-host.example/Animated/enterInfoDetail.do?info_id="
						+ info_id;
				ShareWeiXinFriend shareWeiXinFriend = new ShareWeiXinFriend(
						ZiXunActivity.this, tv_content.getText().toString().trim(),
						sharable_url, ImagePath);
				shareWeiXinFriend.share();
				bottomDialog.hide();
			}
		});
		rl_wei_xin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// This entry shares only while the dialog is showing.
				if (bottomDialog.isShown()) {
					String sharable_url = "http://share-host.example/Animated/enterInfoDetail.do?info_id="
							+ info_id;
					ShareWeiXin shareWeiXin = new ShareWeiXin(
							ZiXunActivity.this, tv_content.getText().toString().trim(),
							sharable_url, ImagePath);
					shareWeiXin.share();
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
		bottomDialog.addContentView(view);
		bottomDialog.show();
	}
}
