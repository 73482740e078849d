/*
 * Shows one shared post with its images, author details and comment thread, and lets the viewer
 * add a text or picture comment, tap a report item, or delete the post when it is their own. On
 * start it reads the share id from the intent and sends a detail request and a discussion request
 * through CommonAsyncTask. Every response, including picture uploads through CommonPicAsyncTask,
 * comes back to whenAsyncTaskFinished, which branches on the servlet name. A picture comment takes
 * two steps in order: upload the file, then post a discussion of type 1 with the returned path.
 * The comment list, image path list and canDelete are filled by responses and read later by click
 * handlers.
 */
package com.ralvomex.meifei.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.adapter.PunLunMessageListAdapter;
import com.ralvomex.meifei.common.CommonUtils;
import com.ralvomex.meifei.common.GJsonUtils;
import com.ralvomex.meifei.common.SelectOrTakePhoto;
import com.ralvomex.meifei.internet.CommonAsyncTask;
import com.ralvomex.meifei.internet.CommonPicAsyncTask;
import com.ralvomex.meifei.internet.WhenAsyncTaskFinished;
import com.ralvomex.meifei.view.ScaleScreenImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDetailActivity extends Activity implements WhenAsyncTaskFinished,OnClickListener{
	private LinearLayout lv_info;
	private TextView tv_pinlun_num,tv_read_num,tv_name,tv_time,tv_address;
	private RoundedImageView iv_head_pic;
	private ListView lv_message_list;
	private EditText et_ping_lun_content;
	private ImageView iv_add_image,iv_back,iv_more;
	private TextView iv_send;
	private InputMethodManager iim;
	SelectOrTakePhoto selectOrTakePhoto;
	Options options;
	private ScrollView scrollView;
	private String share_id;
	/**
	 * Raw maps from the detail response's "imageList"; each one holds a "share_pic" path and a
	 * "miaoshu" text read by setImageList.
	 */
	private ArrayList shareImageList = new ArrayList();
	/**
	 * Backing list of the comment adapter; its size is also sent as the "page" value in discussion
	 * requests.
	 */
	private ArrayList punLunMessageList = new ArrayList();
	private SharedPreferences sp;
	PunLunMessageListAdapter punLunMessageListAdapter;
	ProgressDialog progressDialog; 
	/**
	 * Page value passed in by the caller through the intent extra "page" and sent back with the
	 * delete request.
	 */
	private int minPage;
	private Map userInfo;
	/**
	 * Logged-in user id from the "user" preferences, or -1 when no user is stored.
	 */
	private int user_id;
	/**
	 * Set only by setUserInfo when the post's author id equals user_id; showSelectDialog reads it
	 * to show or hide the delete item.
	 */
	private boolean  canDelete = false;
	/**
	 * Image paths collected by setImageList, sent as JSON to the photo pager.
	 */
	private ArrayList imageList = new ArrayList();
	DisplayImageOptions imOptions;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.share_detail_activity_view);
		init();
	}

	private void init() {
		options=new BitmapFactory.Options();
		// A sample size of 4 decodes at a quarter of the width and height, so a 4000x3000 photo
		// becomes 1000x750. These options are only used to test whether a file decodes.
		options.inSampleSize=4;
		// getExtras() is dereferenced directly, so the intent must carry extras with "share_id",
		// "page" and "attention_user_id".
		share_id = this.getIntent().getExtras().getString("share_id");
		minPage = this.getIntent().getExtras().getInt("page");
		imOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.null_pic_three)
		.showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true)
		.cacheOnDisc(true).build();
		iim = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    sp = this.getSharedPreferences("user", MODE_PRIVATE);
	    user_id = sp.getInt("user_id", -1);
	    attention_user_id = this.getIntent().getExtras().getInt("attention_user_id");
		lv_info = (LinearLayout) findViewById(R.id.lv_info);
		tv_pinlun_num = (TextView) findViewById(R.id.tv_pinlun_num);
		tv_read_num = (TextView) findViewById(R.id.tv_read_num);
		iv_head_pic = (RoundedImageView) findViewById(R.id.iv_head_pic);
		tv_name = (TextView) findViewById(R.id.tv_name);
		lv_message_list = (ListView) findViewById(R.id.lv_message_list);
		et_ping_lun_content = (EditText) findViewById(R.id.et_ping_lun_content);
		iv_add_image = (ImageView) findViewById(R.id.iv_add_image);
		iv_send = (TextView) findViewById(R.id.iv_send);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_address = (TextView) findViewById(R.id.tv_address);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		iv_more.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_add_image.setOnClickListener(this);
		iv_send.setOnClickListener(this);
		// Keeps the send button and the add-image button mutually exclusive, based on whether the
		// input holds non-blank text.
		et_ping_lun_content.addTextChangedListener(new PingLunTextChangedListener());
		punLunMessageListAdapter = new PunLunMessageListAdapter(this, punLunMessageList);
		lv_message_list.setAdapter(punLunMessageListAdapter);
		// A null divider gives the list a divider height of 0, which
		// setListViewHeightBasedOnChildren relies on when it adds divider space.
		lv_message_list.setDivider(null);
		// Both requests go out at once, and each response is handled separately in
		// whenAsyncTaskFinished.
		queryShareDetail();
		queryShareDiscussion();
	}


	
	private void showSelectDialog(){
		View view =View.inflate(this, R.layout.common_select_pop, null);
		TextView tv_one = (TextView) view.findViewById(R.id.tv_one);
		TextView tv_two = (TextView) view.findViewById(R.id.tv_two);
		//如果是当前用户
		if(canDelete){
			tv_two.setVisibility(View.VISIBLE);
		}else{
			tv_two.setVisibility(View.GONE);
		}
		tv_two.setText("删除分享");
		tv_one.setText("举报");
		// The popup is 100 dp wide and focusable. Anchored under iv_more, it is shifted 45 dp left
		// and 3 dp down.
		final PopupWindow pop = new PopupWindow(view, dp2px(100), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		tv_one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The report item only shows a toast and closes the popup; no request is sent.
				Toast.makeText(ShareDetailActivity.this, "已举报", Toast.LENGTH_SHORT).show();
				pop.dismiss();
			}
		});
		tv_two.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteShare();
				pop.dismiss();
			}
		});
		pop.setOutsideTouchable(true);
		// PopupWindow needs a background drawable for outside touches to dismiss it, so this empty
		// drawable goes with setOutsideTouchable.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAsDropDown(iv_more, -dp2px(45), dp2px(3));
	
	}
	/**
	 * Converts dp to pixels using the screen density and truncates toward zero; on a density of
	 * 2.0, 100 dp gives 200 px, and 45 dp on 1.5 gives 67.
	 */
	private int dp2px(int dps) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics());
	}
	/**
	 * On success the response branch shows a toast and finishes the activity.
	 */
	private void deleteShare(){
		Map requestMap=new HashMap();
		requestMap.put("share_id", share_id);
		requestMap.put("user_id", user_id);
		requestMap.put("page", minPage);
		requestMap.put("rows", "20");
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "deleteShare.do");
		commonAsyncTask.execute();
	}
	private void queryShareDiscussion(){
		Map requestMap=new HashMap();
		requestMap.put("share_id", share_id);
		// Sends how many comments are already loaded, so the first call sends 0 and later calls
		// send the current count.
		requestMap.put("page", punLunMessageList.size());
		requestMap.put("rows", "20");
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "queryShareDiscussion.do");
		commonAsyncTask.execute();
	}
	private void newQueryShareDiscussion(){
		Map requestMap=new HashMap();
		requestMap.put("share_id", share_id);
		requestMap.put("page", punLunMessageList.size());
		requestMap.put("rows", 20);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
		this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "queryShareDiscussion.do");
		commonAsyncTask.execute();
	}
	private void queryShareDetail(){
		Map requestMap=new HashMap();
		requestMap.put("share_id", share_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "queryShareDetail.do");
		commonAsyncTask.execute();
	}
	private void newQueryShareDetail(){
		Map requestMap=new HashMap();
		requestMap .put("user_id", user_id);
		requestMap.put("share_id", share_id);
		requestMap.put("attention_user_id", attention_user_id);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "queryShareDetail.do");
		commonAsyncTask.execute();
	}
	
	/**
	 * discussion_type "1" is used for a picture comment (pic path, empty content) and "2" for a
	 * text comment (empty pic, trimmed text). The reply's discussion list is appended to the local
	 * one.
	 */
	private void AddShareDiscussion(String discussion_type,String discussion_pic,String discussion_content){
		Map requestMap=new HashMap();
		requestMap.put("page", punLunMessageList.size());
		requestMap.put("rows", 20);
		requestMap.put("share_id", share_id);
		// Reads the id again from preferences rather than from the user_id field set in init.
		requestMap.put("user_id", sp.getInt("user_id", -1));
		requestMap.put("discussion_pic", discussion_pic);
		requestMap.put("discussion_type", discussion_type);
		requestMap.put("discussion_content",discussion_content);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "请稍后...", false);
		CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, this, this, "addShareDiscussion.do");
		commonAsyncTask.execute();
	}
	private void uploadimage(String img){
		// Decoding with the sampled options just checks that the file is a readable image; a null
		// bitmap means nothing is uploaded and no dialog is shown.
		Bitmap bitmap=BitmapFactory.decodeFile(img, options);
        if(bitmap != null ){
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				this, "图片上传中...", false);
		Map requestMap=new HashMap();
		requestMap.put("pic_type", "1");
		// The full URL is also the servlet name that whenAsyncTaskFinished matches, so the two
		// strings must stay identical.
		CommonPicAsyncTask picAsyncTask = new CommonPicAsyncTask(this,img,this,"http://www.app-server.example/Animated/uploadimage.do");
		picAsyncTask.prepareDataStr(requestMap);
		picAsyncTask.execute();
        }
	}
	
	/**
	 * Inflates one row per image into lv_info, showing the description indented by spaces and
	 * loading the picture through ImageLoader.
	 */
	private void setImageList(){
		imageList.clear();
		for(int i=0;i<shareImageList.size();i++){
			View view = LayoutInflater.from(this).inflate(R.layout.share_imagelist_item, null);
			ScaleScreenImageView iv_image_item = (ScaleScreenImageView) view.findViewById(R.id.iv_image_item);
			TextView tv_image_detail = (TextView) view.findViewById(R.id.tv_image_detail);
			tv_image_detail.setText("      "+CommonUtils.nullToEmpty(((Map)shareImageList.get(i)).get("miaoshu")));
			ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(((Map)shareImageList.get(i)).get("share_pic"))), iv_image_item,imOptions);
			imageList.add(CommonUtils.nullToEmpty(((Map)shareImageList.get(i)).get("share_pic")));
			// Captures the current index so a tap on image i opens the pager at position i.
			// imageList is a field, so by tap time it holds the paths of every row added.
			final int page=i;
			if(imageList.size()>0){
				iv_image_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShareDetailActivity.this,PhotoViewPagerActivity.class);
						intent.putExtra("page",page);
						intent.putExtra("image_list",GJsonUtils.objectToJson(imageList));
						startActivity(intent);
					}
				});
			}
		// Rows are appended without clearing lv_info, so each call adds a further set of views.
		lv_info.addView(view);
		}
	}
	private void setUserInfo(){
		// Counts come back as numbers that may be null; null2DoubleZero turns null into 0 before
		// the int cast, so a missing "count" shows 0.
		tv_pinlun_num.setText("评论:"+(int)CommonUtils.null2DoubleZero(userInfo.get("count")));
		tv_read_num.setText("阅读:"+(int)CommonUtils.null2DoubleZero(userInfo.get("read_num")));
		ImageLoader.getInstance().displayImage(CommonUtils.getImagePath(CommonUtils.nullToEmpty(userInfo.get("head_img"))), iv_head_pic,imOptions);
		tv_name.setText(CommonUtils.nullToEmpty(userInfo.get("user_name")));
		tv_time.setText("发布于："+CommonUtils.nullToEmpty(userInfo.get("create_time")));
		// An empty address hides the address view. Its text is still set, which is harmless while
		// it is hidden.
		if(CommonUtils.nullToEmpty(userInfo.get("share_address")).length()==0){
			tv_address.setVisibility(View.GONE);
		}
		tv_address.setText(CommonUtils.nullToEmpty(userInfo.get("share_address")));
		// The author id is compared as a double with the int user_id. A logged-out viewer has -1,
		// which fails the match unless the author id is -1.
		if(CommonUtils.null2DoubleZero(userInfo.get("user_id"))==user_id){
			canDelete=true;
		}
		// The avatar border is red when "sex" equals the female character and blue otherwise,
		// including when the field is missing.
		if(CommonUtils.nullToEmpty(userInfo.get("sex")).equals("女")){
			iv_head_pic.setBorderColor(getResources().getColor(android.R.color.holo_red_light));
		}else{
			iv_head_pic.setBorderColor(getResources().getColor(android.R.color.holo_blue_bright));
		}
	}
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// The dialog is cancelled before the result code is checked, so it closes on failures too.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		// Only "0000" counts as success; any other code, including a missing one, shows returnMsg
		// as a toast.
		if(returnCode.equals("0000")){
			if(servletName.equals("queryShareDetail.do")){
				if(resMap.get("imageList")!=null){
					// Appends rather than replaces, so a repeated detail response would duplicate
					// images.
					shareImageList.addAll((List)resMap.get("imageList"));
					setImageList();
				}			
				if(resMap.get("shareList")!=null && ((List)resMap.get("shareList")).size()>0){
					userInfo = (Map)((List)resMap.get("shareList")).get(0);
					setUserInfo();
				}
			}
			if(servletName.equals("queryShareDiscussion.do")){
				if(resMap.get("shareDiscussionList")!=null){
					punLunMessageList.addAll((List)resMap.get("shareDiscussionList"));
					punLunMessageListAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren();
				}
			}
			if(servletName.equals("addShareDiscussion.do")){
				// After a comment is posted, the keyboard is hidden, the send button is swapped
				// back to add-image, and the input is cleared.
				showOrHidden(true);
				et_ping_lun_content.setText("");
				List list = (List)resMap.get("shareDiscussionList");
				if(list!=null && list.size()>0){
						punLunMessageList.addAll(list);
						punLunMessageListAdapter.notifyDataSetChanged();
						setListViewHeightBasedOnChildren();
						// Posting the scroll lets it run after the new list height is laid out;
						// scrolling at once would stop above the new comment.
						handler.post(new Runnable() {
							@Override
							public void run() {
								scrollView.fullScroll(ScrollView.FOCUS_DOWN); 
							}
						});
				}
			}
			if(servletName.equals("http://www.app-server.example/Animated/uploadimage.do")){
					//直接添加留言评论,并包含图片
					AddShareDiscussion("1",CommonUtils.nullToEmpty(resMap.get("pic_path")),"");
			}
			if(servletName.equals("deleteShare.do")){
				Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			
		}else{
			Toast.makeText(this, returnMsg, Toast.LENGTH_SHORT).show();
		}
		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the photo helper's file into the bundle so a recreated activity can still find it
		// when the result for request 200 arrives.
		if (selectOrTakePhoto != null) {
			selectOrTakePhoto.saveFile(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Rebuilds the helper from the saved bundle, so getFile() in onActivityResult does not
		// depend on state that was lost.
		selectOrTakePhoto = new SelectOrTakePhoto(this, savedInstanceState);
	}

	 @Override  
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        // Only the first selected photo is uploaded; an empty or missing list does nothing.
	        if (requestCode == 201 && resultCode == Activity.RESULT_OK) { // 挑选
	            	if (data != null && data.getExtras() != null) {
	            		List<PhotoModel> list = (List<PhotoModel>) data.getExtras().getSerializable("photos");
	            		if (list != null && !list.isEmpty()) {
	            			PhotoModel model = list.get(0);
	            			uploadimage(model.getOriginalPath());
	            		} 
	            	}
	        }else if(requestCode == 200){
	        		  // Request 200 uses the file held by selectOrTakePhoto. It is uploaded only
	        		  // if it decodes as an image; otherwise the file is deleted.
	        		  if(selectOrTakePhoto.getFile().getPath()!=null
	        				  && BitmapFactory.decodeFile(selectOrTakePhoto.getFile().getPath(),options) != null){
					        	uploadimage(selectOrTakePhoto.getFile().getPath());
					  }else{
					        	selectOrTakePhoto.getFile().delete();
					  }
	        }	
	    }
	/**
	 * Passing true hides the keyboard and shows the add-image button; passing false shows the send
	 * button instead.
	 */
	public void showOrHidden(boolean status){
		if(status){
			iim.hideSoftInputFromWindow(et_ping_lun_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			iv_send.setVisibility(View.GONE);
			iv_add_image.setVisibility(View.VISIBLE);
		}else{
			iv_send.setVisibility(View.VISIBLE);
			iv_add_image.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The list sits inside a ScrollView, so its height is set to the sum of its rows. For example,
	 * three rows measuring 120 px each give 360 + 0 × 2 = 360 px with the zero divider height.
	 */
	private void setListViewHeightBasedOnChildren() {
		ListAdapter listAdapter = lv_message_list.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, lv_message_list);
			// measure(0, 0) passes unspecified specs, so each row reports its natural height
			// without a width constraint.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = lv_message_list.getLayoutParams();
		params.height = totalHeight
				+ (lv_message_list.getDividerHeight() * (listAdapter.getCount() - 1));
		lv_message_list.setLayoutParams(params);
	}

	private class PingLunTextChangedListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Trimming means input that is only spaces counts as empty and keeps the add-image
			// button visible.
			String ms_content = CommonUtils.nullToEmpty(et_ping_lun_content.getText().toString().trim());
			if(ms_content.length()==0){
				iv_send.setVisibility(View.GONE);
				iv_add_image.setVisibility(View.VISIBLE);
			}else{
				iv_send.setVisibility(View.VISIBLE);
				iv_add_image.setVisibility(View.GONE);
			}
		}
	
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			back();
			break;
		case R.id.iv_more:
			showSelectDialog();
			break;
		case R.id.iv_add_image:
			// A user_id of -1 means nobody is logged in, so the login screen opens instead of the
			// photo dialog.
			if(sp.getInt("user_id", -1)==-1){
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}else{
				// A new helper is created on each tap, and onActivityResult and
				// onSaveInstanceState use that latest instance.
				selectOrTakePhoto = new SelectOrTakePhoto(this);
				selectOrTakePhoto.showDialog();
			}
			break;
		case R.id.iv_send:
			if(sp.getInt("user_id", -1)==-1){
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}else{
				// The same trimmed-empty test as the text watcher; blank input shows a toast and
				// sends nothing.
				if(et_ping_lun_content.getText().toString().trim().length()==0){
					Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
				}else{
					AddShareDiscussion("2", "", et_ping_lun_content.getText().toString().trim());
				}
				
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		back();
	}
	private void back(){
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
	/**
	 * Created while the activity is built on the main thread, so posted runnables run on the UI
	 * thread.
	 */
	Handler handler=new Handler();
	private int attention_user_id = 0;
}
