/*
 * Shows the signed-in user's profile and photo grid, and lets the user edit both. Profile values
 * are read from the "user" SharedPreferences; dialogs change one field and then call
 * updateUserInfo, which sends every field. Each request opens a progress dialog, and
 * whenAsyncTaskFinished handles every reply by dispatching on servletName. To change the head
 * picture, uploadimage sends the chosen file, the returned pic_path becomes head_img, and a
 * profile update follows. Album photos are queued in middleList and uploaded one at a time by
 * uploadimage_; each upload is registered with adduserimage, whose reply starts the next upload
 * and reloads the grid. imageTag is the shared state that routes each upload reply.
 */
package com.ralvomex.meifei.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.adapter.UserImageListAdapter;
import com.ralvomex.meifei.alertview.AlertView;
import com.ralvomex.meifei.alertview.OnItemClickListener;
import com.ralvomex.meifei.common.CommonUtils;
import com.ralvomex.meifei.common.GJsonUtils;
import com.ralvomex.meifei.common.ListViewUtils;
import com.ralvomex.meifei.common.SelectOrTakePhoto;
import com.ralvomex.meifei.internet.CommonAsyncTask;
import com.ralvomex.meifei.internet.CommonPicAsyncTask;
import com.ralvomex.meifei.internet.WhenAsyncTaskFinished;
import com.ralvomex.meifei.view.BottomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoActivity extends Activity implements View.OnClickListener,
        WhenAsyncTaskFinished {
    /**
     * Each request stores the dialog it shows here, and whenAsyncTaskFinished cancels whatever
     * this holds when any reply arrives.
     */
    ProgressDialog progressDialog;
    private ImageView iv_back;
    private RoundedImageView iv_head_pic;
    private TextView tv_user_id;
    private TextView tv_name;
    private TextView tv_sex;
    private TextView tv_adge;
    private TextView tv_phone;
    private TextView tv_more_image;
    private RelativeLayout rl_name;
    private RelativeLayout rl_sex;
    private RelativeLayout rl_age;
    private RelativeLayout rl_phone;
    private RelativeLayout rl_user_introduction;
    private TextView tv_introduice;
    private SharedPreferences sp;
    private String user_name;
    private String user_phone;
    private String sex;
    int age;
    private String head_img;
    private String introduce;
    /**
     * Local file path of the chosen head picture, set in onActivityResult and read by uploadimage.
     */
    private String headPic = "";
    /**
     * Set before the photo dialog opens and read again when the photo result and the upload reply
     * arrive, so it must survive recreation (see onSaveInstanceState).
     */
    private int imageTag = 0;                           //1-头像图片 2-用户相册图片
    DisplayImageOptions imOptions;
    /**
     * Paths picked in the current album selection; cleared each time the add cell is tapped.
     */
    private ArrayList ImageItemList = new ArrayList();
    /**
     * Upload queue of album paths; uploadimage_ removes and sends the front entry, and an empty
     * queue ends the chain.
     */
    private ArrayList middleList = new ArrayList();
    private ArrayList inteImageList = new ArrayList();
    SelectOrTakePhoto selectOrTakePhoto;
    /**
     * Decoding options used only to check that a file is a readable image.
     */
    BitmapFactory.Options options;
    private GridView gv_imageList;
    private UserImageListAdapter imageListAdapter;
    /**
     * Row maps from the queryuserimage reply, each with an "image_path"; the grid adapter shares
     * this list.
     */
    private ArrayList userImageList = new ArrayList();
    /**
     * -1 when no user id is stored.
     */
    int user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.user_info_view);
        init();
    }

    private void init() {
        options = new BitmapFactory.Options();
        // A sample size of 4 decodes at a quarter of the width and height, which is enough to
        // prove the file decodes without loading it at full size.
        options.inSampleSize = 4;//1/4
        sp = getSharedPreferences("user", MODE_PRIVATE);
        imOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.null_pic_one)
                .showImageOnFail(R.drawable.null_pic_one).cacheInMemory(true).cacheOnDisc(true).build();
        user_id = sp.getInt("user_id", -1);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_head_pic = (RoundedImageView) findViewById(R.id.iv_head_pic);
        tv_user_id = (TextView) findViewById(R.id.tv_user_id);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_adge = (TextView) findViewById(R.id.tv_adge);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_age = (RelativeLayout) findViewById(R.id.rl_age);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        rl_user_introduction = (RelativeLayout) findViewById(R.id.rl_user_introduction);
        tv_introduice = (TextView) findViewById(R.id.tv_introduice);
        tv_more_image = (TextView) findViewById(R.id.tv_more_image);
        gv_imageList = (GridView) findViewById(R.id.gv_imageList);
        // Must run after the views above are found, because setData writes into them.
        setData();
        iv_back.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        iv_head_pic.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_age.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        rl_user_introduction.setOnClickListener(this);
        tv_more_image.setOnClickListener(this);
        // The adapter holds this same list, so clear/addAll on userImageList followed by
        // notifyDataSetChanged redraws the grid.
        imageListAdapter = new UserImageListAdapter(this, userImageList);
        gv_imageList.setAdapter(imageListAdapter);
        gv_imageList.setOnItemClickListener(new ImageItemClickListener());
        queryuserimage();
    }

    /**
     * Collects image_path values in grid order, with null turned into "", so a tapped grid
     * position also indexes this list in the pager.
     */
    private ArrayList getViewPagerImageList() {
        ArrayList imageList = new ArrayList();
        for (Object imageMap : userImageList) {
            imageList.add(CommonUtils.nullToEmpty(((Map) imageMap).get("image_path")));
        }
        return imageList;
    }

    /**
     * Reads from prefs rather than from the fields. A failed update therefore restores both the
     * fields and the labels to the last saved values.
     */
    private void setData() {
        user_phone = sp.getString("user_phone", "");
        user_name = sp.getString("user_name", "");
        sex = sp.getString("sex", "");
        age = sp.getInt("age", 0);
        head_img = sp.getString("head_img", "");
        introduce = sp.getString("introduce", "");
        tv_name.setText(user_name);
        // Only "1" shows 男; "2", an empty string or any other value shows 女.
        if (sex.equals("1")) {
            tv_sex.setText("男");
        } else {
            tv_sex.setText("女");
        }
        tv_adge.setText(age + "");
        tv_phone.setText(user_phone);
        // Three leading spaces indent the introduction text.
        tv_introduice.setText("   " + introduce);
        ImageLoader.getInstance().displayImage(head_img, iv_head_pic, imOptions);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                back();
                break;
            case R.id.iv_head_pic:                                              //修改头像
                // Routes the later photo result and upload reply to the head-picture path.
                imageTag = 1;
                selectOrTakePhoto = new SelectOrTakePhoto(this);
                selectOrTakePhoto.showDialog();

                break;
            case R.id.rl_name:
                showNameDialog();
                break;
            case R.id.rl_sex:
                popDialog();
                break;
            case R.id.rl_user_introduction:
                showIntroductionDialog();
                break;
            case R.id.tv_more_image:
                Intent myImagesIntent = new Intent(this, MyImagesActivity.class);
                // Last case, so the missing break has no effect.
                startActivity(myImagesIntent);
        }
    }

    //自我介绍
    private void showIntroductionDialog() {
        // Like showNameDialog, but the entered text becomes the introduction.
        final ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.alertext_form, null);
        final EditText etName = (EditText) extView.findViewById(R.id.etName);
        etName.setHint("说点什么吧!");
        AlertView nameAlertView = new AlertView("提示", "自我介绍!", "取消", null, new String[]{"完成"}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Only a position other than -1 commits. The trimmed text is sent even when empty.
                if (position != -1) {
                    introduce = etName.getText().toString().trim();
                    updateUserInfo();
                }
            }
        }).setCancelable(true);
        nameAlertView.addExtView(extView);
        nameAlertView.show();
    }

    /**
     * Bottom sheet with two choices. tv_01 stores "1" and tv_02 stores "2", matching the check in
     * setData.
     */
    private void popDialog() {
        final BottomDialog bottomDialog = new BottomDialog(this);
        final View view = View.inflate(this, R.layout.pop_sex_view, null);
        final View tv_01 = view.findViewById(R.id.tv_01);
        final View tv_02 = view.findViewById(R.id.tv_02);
        tv_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "1";
                // The field changes before the request is sent; if the server rejects it, setData
                // in the failure branch reverts it.
                updateUserInfo();
                bottomDialog.hide();
            }
        });
        tv_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "2";
                updateUserInfo();
                bottomDialog.hide();
            }
        });
        bottomDialog.addContentView(view);

        bottomDialog.show();
    }

    private int dp2px(int dps) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics());
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera or picker can outlive this activity instance, so imageTag is saved to keep
        // routing the result correctly after recreation.
        outState.putInt("imageTag", imageTag);
        if (selectOrTakePhoto != null) {
            selectOrTakePhoto.saveFile(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageTag = savedInstanceState.getInt("imageTag");
        // Always builds a SelectOrTakePhoto from the bundle, even when none was saved.
        selectOrTakePhoto = new SelectOrTakePhoto(this, savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Code 201 carries a serialized "photos" list of PhotoModel. Code 200 refers to the file
        // held by selectOrTakePhoto.
        if (requestCode == 201 && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                if (photos != null && !photos.isEmpty()) {
                    if (imageTag == 1) {
                        // Only the first picked photo is used as the head picture.
                        headPic = photos.get(0).getOriginalPath();
                        uploadimage();
                    } else if (imageTag == 2) {
                        // Entries without an original path are skipped.
                        for (int i = 0; i < photos.size(); i++) {
                            if (photos.get(i).getOriginalPath() != null) {
                                ImageItemList.add(photos.get(i).getOriginalPath());
                            }
                        }
                        // Appends this selection to the upload queue and starts the chain with its
                        // first path.
                        middleList.addAll(ImageItemList);
                        uploadimage_();
                    }
                }
            }
        } else if (requestCode == 200) {
            if (selectOrTakePhoto.getFile().getPath() != null
                    && BitmapFactory.decodeFile(
                    selectOrTakePhoto.getFile().getPath(), options) != null) {
                if (imageTag == 1) {
                    headPic = selectOrTakePhoto.getFile().getPath();
                    uploadimage();
                } else if (imageTag == 2) {
                    ImageItemList.add(selectOrTakePhoto.getFile().getPath());
                    middleList.addAll(ImageItemList);
                    uploadimage_();
                }
            } else {
                selectOrTakePhoto.getFile().delete();
            }
        }
    }

    /**
     * Sends one queued path per call. The next call comes from whenAsyncTaskFinished after
     * adduserimage succeeds or after an upload or add fails, so a failed photo does not stop the
     * rest.
     */
    private void uploadimage_() {
        if (middleList.size() > 0) {
            String imagePath = (String) middleList.get(0);
            middleList.remove(0);
            progressDialog = CommonUtils.ShowDefaultProgressDialog(
                    progressDialog, this, "图片上传中...", false);
            Map requestMap = new HashMap();
            requestMap.put("pic_type", "1");
            CommonPicAsyncTask picAsyncTask = new CommonPicAsyncTask(
                    UserInfoActivity.this, imagePath, this,
                    "http://www.photo-host.example/Animated/uploadimage.do");
            picAsyncTask.prepareDataStr(requestMap);
            picAsyncTask.execute();
        }
    }

    /**
     * Quietly does nothing when headPic does not decode as an image.
     */
    private void uploadimage() {
        if (BitmapFactory.decodeFile(headPic, options) != null) {
            progressDialog = CommonUtils.ShowDefaultProgressDialog(
                    progressDialog, this, "图片上传中...", false);
            Map requestMap = new HashMap();
            requestMap.put("pic_type", "1");
            CommonPicAsyncTask picAsyncTask = new CommonPicAsyncTask(
                    UserInfoActivity.this, headPic, this,
                    "http://www.photo-host.example/Animated/uploadimage.do");
            picAsyncTask.prepareDataStr(requestMap);
            picAsyncTask.execute();
        }
    }

    /**
     * Registers an uploaded album image with the server path and the dimensions returned by the
     * upload.
     */
    private void adduserimage(String image_path, int width, int height) {
        Map requestMap = new HashMap();
        requestMap.put("user_id", user_id);
        requestMap.put("image_path", image_path);
        requestMap.put("width", width);
        requestMap.put("height", height);
        progressDialog = CommonUtils.ShowDefaultProgressDialog(
                progressDialog, this, "请稍后...", false);
        new CommonAsyncTask(requestMap, this, this, "adduserimage.do").execute();
    }


    /**
     * Because the list is cleared just above, page is always 0 and rows is always 8; for example,
     * size 0 gives page 0 and rows 8 - 0 = 8.
     */
    private void queryuserimage() {
        userImageList.clear();
        imageListAdapter.notifyDataSetChanged();
        Map requestMap = new HashMap();
        requestMap.put("user_id", user_id);
        requestMap.put("page", userImageList.size());
        requestMap.put("rows", 8 - userImageList.size());
        progressDialog = CommonUtils.ShowDefaultProgressDialog(
                progressDialog, this, "请稍后...", false);
        new CommonAsyncTask(requestMap, this, this, "queryuserimage.do").execute();
    }

    private void showNameDialog() {
        final ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.alertext_form, null);
        final EditText etName = (EditText) extView.findViewById(R.id.etName);
        AlertView nameAlertView = new AlertView("提示", "您要修改个人资料么！", "取消", null, new String[]{"完成"}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position != -1) {
                    user_name = etName.getText().toString().trim();
                    updateUserInfo();
                }
            }
        }).setCancelable(true);
        nameAlertView.addExtView(extView);
        nameAlertView.show();
    }


    /**
     * Sends every profile field from the current field values, so a single edit resends the others
     * unchanged. birth_date is always empty, the phone is sent under both keys, and age is not
     * sent.
     */
    private void updateUserInfo() {
        Map requestMap = new HashMap();
        requestMap.put("user_phone", user_phone);
        requestMap.put("user_id", user_id);
        requestMap.put("type", "0");
        requestMap.put("user_name", user_name);
        requestMap.put("head_img", head_img);
        requestMap.put("sex", sex);
        requestMap.put("birth_date", "");
        requestMap.put("phone", user_phone);
        requestMap.put("introduce", introduce);
        progressDialog = CommonUtils.ShowDefaultProgressDialog(
                progressDialog, this, "请稍后...", false);
        new CommonAsyncTask(requestMap, this, this, "updateUserInfo.do").execute();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        finish();
    }

    @Override
    public void whenAsyncTaskFinished(Map resMap, String servletName) {
        // Cancels the dialog before any check, so failure replies also close it.
        CommonUtils.cancelProgressDialog(progressDialog);
        String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
        String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
        // "0000" is the only success code handled; any other value, including a missing one turned
        // into "", goes to the else branch.
        if (returnCode.equals("0000")) {
            if (servletName.equals("updateUserInfo.do")) {
                Toast.makeText(this, "更新数据成功", Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("user_name", user_name);
                edit.putString("sex", sex);
                edit.putString("user_phone", user_phone);
                edit.putString("head_img", head_img);
                edit.putInt("age", age);
                edit.putString("introduce", introduce);
                // commit writes synchronously, so setData on the next line reads back the values
                // just saved.
                edit.commit();
                setData();

            }
            if (servletName.equals("http://www.photo-host.example/Animated/uploadimage.do")) {
                if (imageTag == 1) {
                    // head_img reaches prefs only after the following updateUserInfo succeeds.
                    head_img = CommonUtils.nullToEmpty(resMap.get("pic_path"));
                    updateUserInfo();
                } else if (imageTag == 2) {
                    // The width and height arrive as numbers read as doubles and are truncated to
                    // int.
                    adduserimage(CommonUtils.nullToEmpty(resMap.get("pic_path")), (int) CommonUtils.null2DoubleZero(resMap.get("width"))
                            , (int) CommonUtils.null2DoubleZero(resMap.get("height")));
                }
            }
            if (servletName.equals("adduserimage.do")) {
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                // Starts the next queued upload, if any, and reloads the grid to show the image
                // just added.
                uploadimage_();
                queryuserimage();
            }
            if (servletName.equals("queryuserimage.do")) {
                // A missing or empty list leaves the grid as queryuserimage cleared it, that is,
                // empty.
                if (resMap.get("userImages") != null && ((List) resMap.get("userImages")).size() > 0) {
                    userImageList.clear();
                    userImageList.addAll(((List) resMap.get("userImages")));
                    imageListAdapter.notifyDataSetChanged();
                    ListViewUtils.setListViewHeightBasedOnChildren(gv_imageList);

                }
            }

        } else {
            // Shows the server's message and reverts the fields and labels to the saved profile.
            Toast.makeText(this, returnMsg, Toast.LENGTH_SHORT).show();
            setData();
            // A failed upload or add moves on to the next queued path. After a failed head upload
            // the queue is usually empty, so this does nothing.
            if (servletName.equals("adduserimage.do") || servletName.endsWith("uploadimage.do")) {
                uploadimage_();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the grid whenever the screen returns, for example after MyImagesActivity. On
        // first launch this runs right after the call in init.
        queryuserimage();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A tap one past the last image (position == size) starts an album selection; any other tap
     * opens the pager at that image.
     */
    private class ImageItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == userImageList.size()) {
                // Marks results as album photos and clears the previous selection, so only new
                // picks are queued.
                imageTag = 2;
                ImageItemList.clear();
                selectOrTakePhoto = new SelectOrTakePhoto(UserInfoActivity.this);
                selectOrTakePhoto.showDialog();
            } else {
                Intent photoViewPager = new Intent(UserInfoActivity.this, PhotoViewPagerActivity.class);
                // The pager receives the start index and the JSON list from getViewPagerImageList,
                // whose order matches the grid.
                photoViewPager.putExtra("page", position);
                photoViewPager.putExtra("image_list", GJsonUtils.objectToJson(getViewPagerImageList()));
                startActivity(photoViewPager);
            }
        }
    }
}
