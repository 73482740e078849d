/*
 * Offers a bottom sheet that starts either the camera or the photo picker for a result. The given
 * Activity must handle both request codes in onActivityResult. For the camera, the output file is
 * chosen beforehand and kept so getFile can report it. saveFile and the Bundle constructor carry
 * that file across a recreated Activity.
 */
package com.ralvomex.meifei.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.photoselector.ui.PhotoSelectorActivity;
import com.ralvomex.meifei.alertview.AlertView;
import com.ralvomex.meifei.alertview.AlertView.Style;
import com.ralvomex.meifei.alertview.OnItemClickListener;

import java.io.File;

/**
 * 拍照(请求码 200, 照片存到 getFile())或从相册选择(请求码 201)
 */
public class SelectOrTakePhoto {
	private static final int TAKE_PHOTO = 200;
	private static final int GET_PHOTO_SELECTOR = 201;
	private Activity activity;
	private File takePicFile;

	public SelectOrTakePhoto(Activity activity) {
		this.activity = activity;
	}

	/** 相机打开期间 Activity 被重建时用: 从 saveFile 存下的 savedInstanceState 取回照片文件 */
	public SelectOrTakePhoto(Activity activity, Bundle savedInstanceState) {
		this(activity);
		// The Bundle must not be null, and a missing key leaves no photo file.
		String path = savedInstanceState.getString("take_pic_file");
		takePicFile = path == null ? null : new File(path);
	}

	/** 相机打开期间 Activity 可能被重建: 照片文件存进 outState */
	public void saveFile(Bundle outState) {
		if (takePicFile != null) {
			outState.putString("take_pic_file", takePicFile.getPath());
		}
	}

	public void showDialog() {
		new AlertView("选择照片", null, "取消", null, new String[] { "拍照", "从本地获取图片" }, activity,
				Style.ActionSheet, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						// Positions follow the others array: 0 is the camera and 1 is the picker.
						// Cancel gives -1 and does nothing.
						if (position == 0) {
							takePhoto();
						} else if (position == 1) {
							com.photoselector.util.CommonUtils.launchActivityForResult(activity,
									PhotoSelectorActivity.class, GET_PHOTO_SELECTOR);
						}
					}
				}).setCancelable(true).show();
	}

	private void takePhoto() {
		Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file is chosen before the camera starts because the camera writes straight into it,
		// and the millisecond count gives each shot its own name.
		takePicFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePicFile));
		activity.startActivityForResult(cameraintent, TAKE_PHOTO);
	}

	public File getFile() {
		return takePicFile;
	}
}
