/*
 * Lists the images of the user whose user_id is stored in preferences in a grid, loads them from
 * the server page by page, and lets the user upload picked or camera photos or delete marked ones.
 * Every network call reports back through whenAsyncTaskFinished, which dispatches on the servlet
 * name. Uploads run as a chain over middleList: uploadimage_ sends the first queued path, its
 * success calls adduserimage with the returned path and size, and the add reply, or a failure of
 * either step, starts the next upload, so paths go one at a time until the queue is empty. Select
 * mode, toggled by the header buttons, turns grid taps into marks collected in deleteImageList.
 */
package com.ralvomex.meifei.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.photoselector.model.PhotoModel;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.adapter.MyImagesAdapter;
import com.ralvomex.meifei.common.CommonUtils;
import com.ralvomex.meifei.common.GJsonUtils;
import com.ralvomex.meifei.common.SelectOrTakePhoto;
import com.ralvomex.meifei.internet.CommonAsyncTask;
import com.ralvomex.meifei.internet.CommonPicAsyncTask;
import com.ralvomex.meifei.internet.WhenAsyncTaskFinished;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class MyImagesActivity extends Activity implements
		WhenAsyncTaskFinished, View.OnClickListener {
	private GridView gv_imageList;
	private MyImagesAdapter myImagesAdapter;
	private SharedPreferences sp;
	private int user_id;
	// Holds the image maps from the server in display order; deleteImageList refers to these
	// entries, and its size serves as the offset for the next query.
	private ArrayList userImageList = new ArrayList();
	ProgressDialog progressDialog;
	private TextView tv_add_image,tv_all,tv_select,tv_cancel,tv_delete;
	SelectOrTakePhoto selectOrTakePhoto;
	// Queue of local paths still waiting to upload; uploadimage_ removes its head each time it
	// runs.
	private ArrayList middleList = new ArrayList();
	private ArrayList ImageItemList = new ArrayList();
	BitmapFactory.Options options;
	private ImageView iv_back;
	private ArrayList deleteImageList = new ArrayList();
	// True while in select mode, where taps mark images instead of opening the viewer.
	private boolean isCanDeleteImage = false;
	private boolean isSelectAll = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置屏幕方向为竖直方向
		setContentView(R.layout.my_images_activity_view);
		init();
	}

	private void init() {
		options = new BitmapFactory.Options();
		// Decodes at a quarter of the width and height; used only to check that a camera photo can
		// be read.
		options.inSampleSize = 4;
		sp = getSharedPreferences("user", MODE_PRIVATE);
		// -1 when no login has stored a user_id yet.
		user_id = sp.getInt("user_id", -1);
		gv_imageList = (GridView) findViewById(R.id.gv_imageList);
		tv_add_image = (TextView) findViewById(R.id.tv_add_image);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_select = (TextView) findViewById(R.id.tv_select);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_add_image.setOnClickListener(this);
		tv_select.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_all.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		// The adapter is given both lists, so notifyDataSetChanged redraws from their current
		// contents.
		myImagesAdapter = new MyImagesAdapter(this, userImageList,deleteImageList);
		gv_imageList.setAdapter(myImagesAdapter);
		gv_imageList.setOnItemClickListener(new ImageListClickListener());
		// Passing true keeps the still-empty list, so the first request uses offset 0.
		queryuserimage(true);
	}

	private class ImageListClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(isCanDeleteImage){
				ImageView iv_tag = (ImageView) view.findViewById(R.id.iv_tag);
				// The tag's visibility is the toggle state: a hidden tag means the image is not
				// marked yet.
				if(!iv_tag.isShown()){
					iv_tag.setVisibility(View.VISIBLE);
					deleteImageList.add(userImageList.get(position));
				}else{
					iv_tag.setVisibility(View.GONE);
					if(deleteImageList.contains(userImageList.get(position))){
						deleteImageList.remove(userImageList.get(position));
					}
				}
			}else{
				Intent photoViewPager = new Intent(MyImagesActivity.this ,PhotoViewPagerActivity.class);
				photoViewPager.putExtra("page", position);
				// The viewer gets the tapped position plus every loaded image_path as JSON, so it
				// can page through all loaded images.
				photoViewPager.putExtra("image_list", GJsonUtils.objectToJson(getViewPagerImageList()));
				startActivity(photoViewPager);
			}
		}
		
	}
	private ArrayList getViewPagerImageList(){
		ArrayList shortImageList = new ArrayList();
		for(Object object : userImageList){
			shortImageList.add(CommonUtils.nullToEmpty(((Map) object).get("image_path")));
		}
		return shortImageList;
	}
	private void deleteuserimage(){
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		requestMap.put("page", userImageList.size());
		requestMap.put("rows", 20);
		// Sends the marked image maps as they came from the server.
		requestMap.put("image_list", deleteImageList);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				MyImagesActivity.this, "请稍后...", false);
		CommonAsyncTask asyncTask = new CommonAsyncTask(requestMap,
				this, MyImagesActivity.this, "deleteuserimage.do");
		asyncTask.execute();
	}
	private void queryuserimage(boolean isAddMore) {
		// A full reload clears the list first, which resets the offset below to 0.
		if(!isAddMore){
			userImageList.clear();
			myImagesAdapter.notifyDataSetChanged();
		}
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		// The offset is the count already loaded, e.g. after two pages of 20 it asks from 40 for
		// 20 more rows.
		requestMap.put("page", userImageList.size());
		requestMap.put("rows", 20);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				MyImagesActivity.this, "请稍后...", false);
		CommonAsyncTask asyncTask = new CommonAsyncTask(requestMap,
				this, MyImagesActivity.this, "queryuserimage.do");
		asyncTask.execute();
	}

	private void uploadimage_() {
		// An empty queue ends the upload chain.
		if (middleList.size() > 0) {
			String imagePath = (String) middleList.get(0);
			// Removing the head before sending means a failed upload is not retried; the failure
			// branch moves on to the next path.
			middleList.remove(0);
			progressDialog = CommonUtils.ShowDefaultProgressDialog(
					progressDialog, MyImagesActivity.this, "图片上传中...", false);
			Map requestMap = new HashMap();
			requestMap.put("pic_type", "1");
			CommonPicAsyncTask asyncTask = new CommonPicAsyncTask(this,
					imagePath, MyImagesActivity.this,
					"http://www.photoapp.example/Animated/uploadimage.do");
			// Only pic_type is sent as extra data alongside the file.
			asyncTask.prepareDataStr(requestMap);
			asyncTask.execute();
		}
	}

	private void adduserimage(String image_path ,int width ,int height) {
		Map requestMap = new HashMap();
		requestMap.put("user_id", user_id);
		requestMap.put("image_path", image_path);
		requestMap.put("width", width);
		requestMap.put("height", height);
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog,
				MyImagesActivity.this, "请稍后...", false);
		CommonAsyncTask asyncTask = new CommonAsyncTask(requestMap,
				this, MyImagesActivity.this, "adduserimage.do");
		asyncTask.execute();
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String return_msg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		if (returnCode.equals("0000")) {
			if (servletName.equals("queryuserimage.do")) {
				if (resMap.get("userImages") != null
						&& ((List) resMap.get("userImages")).size() > 0) {
					userImageList.addAll(((List) resMap.get("userImages")));
					myImagesAdapter.notifyDataSetChanged();
				}
			}
			// The upload task reports its full URL as the servlet name, so it is matched here
			// instead of a short name.
			if(servletName.equals("http://www.photoapp.example/Animated/uploadimage.do")){
				// A missing width or height becomes 0 through null2DoubleZero.
				adduserimage(CommonUtils.nullToEmpty(resMap.get("pic_path")) , (int)CommonUtils.null2DoubleZero(resMap.get("width")) ,(int)CommonUtils.null2DoubleZero(resMap.get("height"))) ;
			}
			if(servletName.equals("adduserimage.do")){
				Toast.makeText(MyImagesActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
				// Continues the upload chain, then reloads the list from offset 0 so the new image
				// shows.
				uploadimage_();
				queryuserimage(false);
			}
			if(servletName.equals("deleteuserimage.do")){
				Toast.makeText(MyImagesActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				// Reloads from scratch, then drops the marks, since those entries have been
				// removed.
				queryuserimage(false);
				deleteImageList.clear();
			}
		} else {
			Toast.makeText(MyImagesActivity.this, return_msg, Toast.LENGTH_SHORT).show();
			// endsWith matches the upload task's full URL, so a failed upload or add still moves
			// the chain on.
			if (servletName.equals("adduserimage.do") || servletName.endsWith("uploadimage.do")) {
				uploadimage_();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			back();
			break;
		case R.id.tv_all:
			// The first tap copies every loaded entry into deleteImageList; a second tap empties
			// it.
			if(!isSelectAll){
				isSelectAll = true ;
				deleteImageList.clear();
				deleteImageList.addAll(userImageList);
				myImagesAdapter.notifyDataSetChanged();
			}else{
				isSelectAll = false ;
				deleteImageList.clear();
				myImagesAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_select:
			if(!isCanDeleteImage){
				isCanDeleteImage = true;
				tv_cancel.setVisibility(View.VISIBLE);
				tv_all.setVisibility(View.VISIBLE);
				tv_delete.setVisibility(View.VISIBLE);
				tv_select.setVisibility(View.GONE);
				iv_back.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_cancel:
			if (isCanDeleteImage) {
				isCanDeleteImage = false;
				tv_cancel.setVisibility(View.GONE);
				tv_all.setVisibility(View.GONE);
				tv_delete.setVisibility(View.GONE);
				tv_select.setVisibility(View.VISIBLE);
				iv_back.setVisibility(View.VISIBLE);
				// Redraws only when something was marked, clearing the marks left from select
				// mode.
				if (isSelectAll || !deleteImageList.isEmpty()) {
					isSelectAll = false;
					deleteImageList.clear();
					myImagesAdapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.tv_add_image:
			// Starts a fresh pick; paths from it are collected in ImageItemList in
			// onActivityResult.
			ImageItemList.clear();
			selectOrTakePhoto = new SelectOrTakePhoto(this);
			selectOrTakePhoto.showDialog();
			break;
		case R.id.tv_delete:
			deleteuserimage();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a helper that was created has file state worth keeping.
		if (selectOrTakePhoto != null) {
			selectOrTakePhoto.saveFile(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Rebuilds the helper from the saved bundle so a camera result after the activity is
		// recreated can still reach its file.
		selectOrTakePhoto = new SelectOrTakePhoto(this, savedInstanceState);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// 201: photos picked from the gallery, 200: photo taken with the camera
		if (requestCode == 201
				&& resultCode == Activity.RESULT_OK) {
			if (data == null || data.getExtras() == null) {
				return;
			}
			final List<PhotoModel> photos = (List<PhotoModel>) data.getExtras()
					.getSerializable("photos");
			if (photos == null || photos.isEmpty()) {
				return;
			}
			for (int i = 0; i < photos.size(); i++) {
				// Entries without an original path are skipped.
				if (photos.get(i).getOriginalPath() != null) {
					ImageItemList.add(photos.get(i).getOriginalPath());
				}
			}
			// Queues the picked paths and starts the chain; uploadimage_ sends only the first, and
			// the rest follow through the callbacks.
			middleList.addAll(ImageItemList);
			uploadimage_();
		} else if (requestCode == 200) {
			// The photo is queued only if it decodes at the sampled size; otherwise the file from
			// the camera request is deleted.
			if (selectOrTakePhoto.getFile().getPath() != null
					&& BitmapFactory.decodeFile(
							selectOrTakePhoto.getFile().getPath(), options) != null) {
				ImageItemList.add(selectOrTakePhoto.getFile().getPath());
				middleList.addAll(ImageItemList);
				uploadimage_();
			} else {
				selectOrTakePhoto.getFile().delete();
			}
		}
	}
	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		MyImagesActivity.this.finish();
	}
}
