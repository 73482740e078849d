/*
 * Builds a post from local image paths passed in as a JSON extra. Each path becomes a row with an
 * editable description, and rows can be added through a photo selector or deleted after a
 * confirmation. Sending copies the rows into a queue and uploads the images one at a time. Each
 * upload reply appends an image_list entry and starts the next upload, until addShare.do sends the
 * whole list with the optional location. ImageItemList holds every row, and the views are rebuilt
 * from it after each change.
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
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.photoselector.model.PhotoModel;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.alertview.AlertView;
import com.ralvomex.meifei.alertview.OnItemClickListener;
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

public class SendShareActivity extends Activity implements OnClickListener, WhenAsyncTaskFinished {
    private LinearLayout ll_image_container;
    private ImageView iv_location, iv_addimage;
    private TextView send_share, tv_location_text;
    private RelativeLayout rl_if_add_location;
    /**
     * One Map per row with "image" (local path) and "miaoshu" (its typed description); list order
     * is display and upload order.
     */
    private ArrayList ImageItemList = new ArrayList();
    /**
     * Upload queue filled by share(); its head is removed as each upload starts.
     */
    private ArrayList middleList = new ArrayList();
    /**
     * Entries built from upload replies in upload order, sent as image_list.
     */
    private ArrayList inteImageList = new ArrayList();
    /**
     * Toggled by the location row; decides whether address goes into share_address.
     */
    private boolean isAddLocation = false;
    private String address = "";
    private SharedPreferences sp;
    BitmapFactory.Options options;
    private ProgressDialog progressDialog;
    SelectOrTakePhoto selectOrTakePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.send_share_activity_view);
        initView();
    }

    private void initView() {
        options = new BitmapFactory.Options();
        // Halves each side, e.g. 4000x3000 decodes to 2000x1500.
        options.inSampleSize = 2;
        sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Four saved location parts joined with no separator; if all are missing the result is
        // empty and the toggle is refused.
        address = sp.getString("province", "") + sp.getString("city", "") + sp.getString("district", "")
                + sp.getString("locationDescribe", "");
        // Requires an imageList extra holding a JSON list of path strings; each path starts with
        // an empty description.
        ArrayList<String> imageList = (ArrayList<String>) GJsonUtils
                .jsonToList(getIntent().getExtras().getString("imageList"));
        for (String s : imageList) {
            Map<String, String> inteMap = new HashMap<String, String>();
            inteMap.put("miaoshu", "");
            inteMap.put("image", s);
            ImageItemList.add(inteMap);
        }
        ll_image_container = (LinearLayout) findViewById(R.id.ll_image_container);
        iv_addimage = (ImageView) findViewById(R.id.iv_addimage);
        send_share = (TextView) findViewById(R.id.send_share);
        rl_if_add_location = (RelativeLayout) findViewById(R.id.rl_if_add_location);
        iv_location = (ImageView) findViewById(R.id.iv_location);
        tv_location_text = (TextView) findViewById(R.id.tv_location_text);
        iv_addimage.setOnClickListener(this);
        send_share.setOnClickListener(this);
        rl_if_add_location.setOnClickListener(this);
        refreshImageList();
    }

    public void onBack(View v) {
        finish();
    }

    private void refreshImageList() {
        // Rows are rebuilt from scratch, so each row's index matches its position in ImageItemList
        // again after an add or delete.
        ll_image_container.removeAllViews();
        for (int i = 0; i < ImageItemList.size(); i++) {
            View child = View.inflate(SendShareActivity.this, R.layout.share_image_view_item, null);
            ScaleScreenImageView iv_iv = ((ScaleScreenImageView) child.findViewById(R.id.iv_iv));
            EditText et_neirong = (EditText) child.findViewById(R.id.et_neirong);
            ImageView iv_delete = (ImageView) child.findViewById(R.id.iv_delete);
            // The text is set before the watcher is attached, so filling in a description does not
            // write back into the map.
            et_neirong.setText((String) ((Map) ImageItemList.get(i)).get("miaoshu"));
            // Captured per row for the delete and text handlers; it stays valid until the next
            // rebuild.
            final int index = i;
            Bitmap bitMap = BitmapFactory.decodeFile(
                    (String) ((Map) ImageItemList.get(i)).get("image"),
                    options);
            iv_iv.setImageBitmap(bitMap);
            iv_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertView("提示", "您确定要删除该图片么？？", "取消", new String[]{"确定"}, null,
                            SendShareActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public synchronized void onItemClick(Object o, int position) {
                            // Position 0 is the single entry of the button array passed above.
                            if (position == 0) {
                                if (ImageItemList.size() > 0) {
                                    // Removes by the captured index, then rebuilds so the
                                    // remaining rows get new indices.
                                    ImageItemList.remove(index);
                                    refreshImageList();
                                }
                            }
                        }
                    }).setCancelable(true).show();
                }
            });
            et_neirong.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    ((Map) ImageItemList.get(index)).put("miaoshu",
                            et_neirong.getText().toString().trim());
                }
            });
            ll_image_container.addView(child);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectOrTakePhoto != null) {
            selectOrTakePhoto.saveFile(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectOrTakePhoto = new SelectOrTakePhoto(this, savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 201 && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                List<PhotoModel> photos = (List<PhotoModel>) data
                        .getExtras()
                        .getSerializable("photos");
                if (photos != null && !photos.isEmpty()) {
                    // Each returned photo with an original path becomes a new row; the views are
                    // rebuilt once after the loop.
                    for (int i = 0; i < photos.size(); i++) {
                        if (photos.get(i).getOriginalPath() != null) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("miaoshu", "");
                            map.put("image", photos.get(i).getOriginalPath());
                            ImageItemList.add(map);
                        }
                    }
                    refreshImageList();
                }
            }
        } else if (requestCode == 200) {
            // No resultCode check here either: a file with no path, or one that does not decode,
            // is deleted; otherwise it becomes a row.
            if (selectOrTakePhoto.getFile().getPath() == null
                    || BitmapFactory.decodeFile(
                    selectOrTakePhoto.getFile().getPath(),
                    options) == null) {
                selectOrTakePhoto.getFile().delete();
            } else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("miaoshu", "");
                map.put("image", selectOrTakePhoto.getFile().getPath());
                ImageItemList.add(map);
                refreshImageList();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_addimage:
                selectOrTakePhoto = new SelectOrTakePhoto(SendShareActivity.this);
                selectOrTakePhoto.showDialog();
                break;
            case R.id.rl_if_add_location:
                if (!isAddLocation) {
                    if (address.trim().length() == 0) {
                        Toast.makeText(this, "您的定位异常", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        isAddLocation = true;
                        iv_location.setImageResource(R.drawable.solid_circle);
                        tv_location_text.setText(address);
                    }
                } else {
                    isAddLocation = false;
                    iv_location.setImageResource(R.drawable.blink_citcle);
                    tv_location_text.setText("设置当前位置");
                }
                break;
            case R.id.send_share:
                share();
                break;
            default:
                break;
        }
    }

    /**
     * Starts from a fresh copy of every row and an empty result list, so each tap restarts from
     * the first image. With no rows, uploadimage sends nothing and no share request follows.
     */
    private void share() {
        middleList.clear();
        inteImageList.clear();
        middleList.addAll(ImageItemList);
        uploadimage();
    }

    private void uploadimage() {
        // Takes the head of the queue and removes it before sending, so middleList.size() counts
        // only images not yet started.
        if (middleList.size() > 0) {
            String imagePath = (String) ((Map) middleList.get(0)).get("image");
            middleList.remove(0);
            progressDialog = CommonUtils
                    .ShowDefaultProgressDialog(progressDialog, SendShareActivity.this,
                            "图片上传中...", false);
            Map requestMap = new HashMap();
            requestMap.put("pic_type", "1");
            CommonPicAsyncTask commonPicAsyncTask = new CommonPicAsyncTask(SendShareActivity.this,
                    imagePath, SendShareActivity.this, "https://www.app-server.example/Animated/uploadimage.do");
            commonPicAsyncTask.prepareDataStr(requestMap);
            commonPicAsyncTask.execute();
        }
    }

    private void addShare() {
        Map requestMap = new HashMap();
        requestMap.put("share_content", "");
        // user_id saved in preferences, -1 when absent.
        requestMap.put("user_id", sp.getInt("user_id", -1));
        requestMap.put("image_list", inteImageList);
        if (isAddLocation) {
            requestMap.put("share_address", address);
        } else {
            requestMap.put("share_address", "");
        }
        requestMap.put("share_type", "1");
        progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, SendShareActivity.this, "", false);
        CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, SendShareActivity.this, SendShareActivity.this,
                "addShare.do");
        commonAsyncTask.execute();
    }

    @Override
    public void whenAsyncTaskFinished(Map resMap, String servletName) {
        CommonUtils.cancelProgressDialog(progressDialog);
        String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
        String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
        if (returnCode.equals("0000")) {
            if (servletName.equals("https://www.app-server.example/Animated/uploadimage.do")) {
                // Builds one image_list entry from the reply and the matching row's description.
                // With 3 rows, the replies read rows 3-2-1=0, 3-1-1=1 and 3-0-1=2.
                Map<String,Object> map = new HashMap<>();
                map.put("share_pic",CommonUtils.nullToEmpty(resMap.get("pic_path")));
                map.put("width",CommonUtils.null2DoubleZero(resMap.get("width")));
                map.put("height",CommonUtils.null2DoubleZero(resMap.get("height")));
                // the image just uploaded sits right before the ones still queued
                map.put("miaoshu",((Map)ImageItemList.get(ImageItemList.size()-middleList.size()-1)).get("miaoshu"));
                map.put("paishe_time","");
                inteImageList.add(map);
                // More queued images continue the sequence; the reply to the last upload triggers
                // addShare.
                if (middleList.size() > 0) {
                    uploadimage();
                } else {
                    addShare();
                }
            }
            if (servletName.equals("addShare.do")) {
                Toast.makeText(SendShareActivity.this, "成功", Toast.LENGTH_SHORT).show();
                // Closes the screen once the share request has succeeded.
                finish();
            }
        } else {
            // A non-"0000" reply shows returnMsg, and no further upload or share request is
            // started.
            Toast.makeText(SendShareActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
        }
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
