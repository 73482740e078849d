/*
 * Runs a sign-up screen. It checks the form, then sends register.do, login.do, an upload of the
 * head picture if one was chosen, and updateUserInfo.do, closing the screen after the last one.
 * Each call starts from whenAsyncTaskFinished when the previous call answers with returnCode
 * "0000". A one-second Timer and a Handler share second and isSetTime to drive a 60-second
 * cooldown on the code button, with both writers locking the same TimerTask object. The head
 * picture path comes back through onActivityResult from a SelectOrTakePhoto dialog.
 */
package com.ralvomex.meifei.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.RoundedImageView;
import com.photoselector.model.PhotoModel;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.common.CommonUtils;
import com.ralvomex.meifei.common.SelectOrTakePhoto;
import com.ralvomex.meifei.internet.CommonAsyncTask;
import com.ralvomex.meifei.internet.CommonPicAsyncTask;
import com.ralvomex.meifei.internet.WhenAsyncTaskFinished;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener and the callback for every request it starts, so replies
 * are told apart only by servletName.
 */
public class RegisterActivity extends Activity implements OnClickListener, WhenAsyncTaskFinished {
    private TextView tv_getcode, tv_back, tv_xieyi;
    private EditText et_phone, et_code, et_password, et_sure_password, et_name;
    private CheckBox cb_xieyi;
    private Button btn_regist;
    private RoundedImageView iv_head_pic;
    private ImageView iv_circle_01, iv_circle_02;
    private RelativeLayout rl_man, rl_woman;
    private Timer mTimer = new Timer();
    /**
     * Seconds left in the cooldown, where -1 means idle. It is volatile because the Timer thread
     * writes it and the UI thread reads it.
     */
    private volatile int second = -1;
    /**
     * True while counting down; only the timer clears it, on the tick after second reaches 0.
     */
    private volatile boolean isSetTime = false;
    /**
     * Local path of the chosen head picture; empty means login skips the upload.
     */
    private String headPic = "";
    /**
     * Server path taken from pic_path after the upload; stays empty when no picture was uploaded.
     */
    private String head_img = "";
    /**
     * Empty until a gender row is tapped, then "1" from rl_man or "2" from rl_woman; regist
     * refuses an empty value.
     */
    private String sex = "";
    private int user_id;
    SelectOrTakePhoto selectOrTakePhoto;
    BitmapFactory.Options options;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.register_activity_view);
        init();
    }

    private void init() {
        options = new BitmapFactory.Options();
        // Decodes at a quarter of each side, e.g. a 4000x3000 photo becomes 1000x750, for the
        // preview and the decode checks.
        options.inSampleSize = 4;
        tv_getcode = (TextView) findViewById(R.id.tv_getcode);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_password = (EditText) findViewById(R.id.et_password);
        et_sure_password = (EditText) findViewById(R.id.et_sure_password);
        et_name = (EditText) findViewById(R.id.et_name);
        cb_xieyi = (CheckBox) findViewById(R.id.cb_xieyi);
        btn_regist = (Button) findViewById(R.id.btn_regist);
        iv_head_pic = (RoundedImageView) findViewById(R.id.iv_head_pic);
        rl_man = (RelativeLayout) findViewById(R.id.rl_man);
        rl_woman = (RelativeLayout) findViewById(R.id.rl_woman);
        iv_circle_01 = (ImageView) findViewById(R.id.iv_circle_01);
        iv_circle_02 = (ImageView) findViewById(R.id.iv_circle_02);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
        tv_getcode.setOnClickListener(this);
        btn_regist.setOnClickListener(this);
        iv_head_pic.setOnClickListener(this);
        rl_man.setOnClickListener(this);
        rl_woman.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        tv_xieyi.setOnClickListener(this);
        // This is scheduled only after tv_getcode is bound, because the first tick fires at once
        // and the handler writes to that view. The timer then repeats every 1000 ms until
        // onDestroy cancels it.
        mTimer.schedule(timerTask, 0, 1000);
    }

    private void getValidationCode() {
        if (et_phone.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (second > 0) {
            Toast.makeText(this, "请稍后", Toast.LENGTH_SHORT).show();
        } else {
            Map requestMap = new HashMap();
            requestMap.put("user_phone", et_phone.getText().toString().trim());
            requestMap.put("purpose_type", "1");
            // Locks the same object as the synchronized run(), so a tick cannot fall between
            // setting the count and the flag.
            synchronized (timerTask) {
                second = 60;
                isSetTime = true;
            }
            // getValidationCode.do matches no branch in whenAsyncTaskFinished, so only a
            // non-"0000" answer shows anything there, as a toast.
            CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, RegisterActivity.this, RegisterActivity.this,
                    "getValidationCode.do");
            commonAsyncTask.execute();
        }
    }

    /**
     * Reached only from regist after every field check passes; a "0000" answer leads to login().
     */
    private void registerRequest() {
        Map requestMap = new HashMap();
        requestMap.put("user_phone", et_phone.getText().toString().trim());
        requestMap.put("password", et_password.getText().toString().trim());
        requestMap.put("validation_code", et_code.getText().toString().trim());
        progressDialog = CommonUtils
                .ShowDefaultProgressDialog(progressDialog, RegisterActivity.this, "请稍后...", false);
        CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, RegisterActivity.this, RegisterActivity.this,
                "register.do");
        commonAsyncTask.execute();
    }

    private void uploadimage() {
        // Decoding doubles as the check that headPic is a readable image; when it is not, no
        // request is sent.
        if (BitmapFactory.decodeFile(headPic, options) != null) {
            progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, RegisterActivity.this, "图片上传中...", false);
            Map requestMap = new HashMap();
            requestMap.put("pic_type", "1");
            // The full URL is also the servlet name, so whenAsyncTaskFinished compares against the
            // same string to go on to updateUserInfo.
            CommonPicAsyncTask commonPicAsyncTask = new CommonPicAsyncTask(RegisterActivity.this, headPic,
                    RegisterActivity.this, "https://www.app-server.example/Animated/uploadimage.do");
            commonPicAsyncTask.prepareDataStr(requestMap);
            commonPicAsyncTask.execute();
        }
    }

    /**
     * Last request of the chain: it sends the user_id from login, the name, sex and head_img
     * (empty without an upload).
     */
    private void updateUserInfo() {
        Map requestMap = new HashMap();
        requestMap.put("user_phone", et_phone.getText().toString().trim());
        requestMap.put("user_id", user_id);
        requestMap.put("type", "0");
        requestMap.put("user_name", et_name.getText().toString().trim());
        requestMap.put("head_img", head_img);
        requestMap.put("sex", sex);
        requestMap.put("birth_date", "");
        requestMap.put("phone", et_phone.getText().toString().trim());
        progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, RegisterActivity.this, "请稍后...", false);
        CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, RegisterActivity.this, RegisterActivity.this,
                "updateUserInfo.do");
        commonAsyncTask.execute();
    }

    /**
     * Logs in with the phone and password just registered so that user_id is known for the profile
     * update.
     */
    public void login() {
        Map requestMap = new HashMap();
        requestMap.put("user_phone", et_phone.getText().toString().trim());
        requestMap.put("password", et_password.getText().toString().trim());
        progressDialog = CommonUtils
                .ShowDefaultProgressDialog(progressDialog, RegisterActivity.this, "请稍后...", false);
        CommonAsyncTask commonAsyncTask = new CommonAsyncTask(requestMap, RegisterActivity.this, RegisterActivity.this,
                "login.do");
        commonAsyncTask.execute();
    }

    // Ticks every second: counts the code cooldown down and refreshes the button text
    TimerTask timerTask = new TimerTask() {
        // After getValidationCode sets 60, the ticks show 59, 58 … 0. The next tick clears
        // isSetTime and sets -1, and from then on each tick only reposts the default label.
        @Override
        public synchronized void run() {
            if (second == 0) {
                isSetTime = false;
                second--;
            }
            if (isSetTime) {
                second--;
            }
            // run executes on the Timer's thread, so the label change is handed to the handler.
            handler.sendEmptyMessage(0);
        }
    };
    /**
     * The handler is created with the activity on the main thread, so handleMessage may change
     * tv_getcode.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (second < 0) {
                tv_getcode.setText("获得验证码");
            } else {
                tv_getcode.setText(second + "秒");
            }
            super.handleMessage(msg);
        };
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                back();
                break;
            case R.id.iv_head_pic:
                // A new selector per tap; its file is what the requestCode 200 branch reads and
                // what onSaveInstanceState keeps.
                selectOrTakePhoto = new SelectOrTakePhoto(RegisterActivity.this);
                selectOrTakePhoto.showDialog();
                break;
            case R.id.tv_getcode:
                getValidationCode();
                break;
            case R.id.rl_man:
                // Tapping the already selected row changes nothing; otherwise the filled circle
                // moves here.
                if (sex.equals("") || sex.equals("2")) {
                    sex = "1";
                    iv_circle_01.setBackgroundResource(R.drawable.solid_circle);
                    iv_circle_02.setBackgroundResource(R.drawable.blink_citcle);
                }
                break;
            case R.id.rl_woman:
                if (sex.equals("") || sex.equals("1")) {
                    sex = "2";
                    iv_circle_02.setBackgroundResource(R.drawable.solid_circle);
                    iv_circle_01.setBackgroundResource(R.drawable.blink_citcle);
                }
                break;
            case R.id.tv_xieyi:
                Intent xieYiIntent = new Intent(this, XieYiActivity.class);
                startActivity(xieYiIntent);
                break;
            case R.id.btn_regist:
                regist();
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the selector's file in the bundle so a result arriving after recreation can still
        // reach it.
        super.onSaveInstanceState(outState);
        if (selectOrTakePhoto != null) {
            selectOrTakePhoto.saveFile(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Rebuilds the selector from the bundle so onActivityResult can call getFile on it.
        selectOrTakePhoto = new SelectOrTakePhoto(this, savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result carrying a photos list: the first photo's original path becomes the head picture.
        if (requestCode == 201 && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                if (photos != null && !photos.isEmpty()) {
                    headPic = photos.get(0).getOriginalPath();
                    setHead();
                }
            }
        } else if (requestCode == 200) {
            // This branch does not check resultCode. A file with no path, or one that does not
            // decode, is deleted; otherwise it becomes headPic.
            if (selectOrTakePhoto.getFile().getPath() == null
                    || BitmapFactory.decodeFile(selectOrTakePhoto.getFile().getPath(), options) == null) {
                selectOrTakePhoto.getFile().delete();
            } else {
                headPic = selectOrTakePhoto.getFile().getPath();
                setHead();
            }
        }
    }

    private void setHead() {
        iv_head_pic.setImageBitmap(BitmapFactory.decodeFile(headPic, options));
    }

    /**
     * Checks run in order and only the first failure is shown. For example, password "abc" passes
     * the empty check and stops at the six-character minimum. Lengths are taken after trim, so the
     * name needs 1 to 9 characters besides surrounding spaces.
     */
    private void regist() {
        if (et_phone.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (et_code.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if (et_password.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (et_password.getText().toString().trim().length() < 6) {
            Toast.makeText(this, "输入的密码不得少于6位", Toast.LENGTH_SHORT).show();
        } else if (et_sure_password.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
        } else if (!et_sure_password.getText().toString().trim()
                .equals(et_password.getText().toString().trim())) {
            Toast.makeText(this, "您两次输入的密码不一致", Toast.LENGTH_SHORT).show();
        } else if (et_name.getText().toString().trim().length() == 0
                || et_name.getText().toString().trim().length() > 9) {
            if (et_name.getText().toString().trim().length() > 9) {
                Toast.makeText(this, "请输入1-9个字符", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请输入名字", Toast.LENGTH_SHORT).show();
            }
        } else if (!cb_xieyi.isChecked()) {
            Toast.makeText(this, "请勾选协议", Toast.LENGTH_SHORT).show();
        } else if (sex.length() == 0) {
            Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
        } else {
            registerRequest();
        }
    }

    @Override
    public void whenAsyncTaskFinished(Map resMap, String servletName) {
        // Dismissed first for every reply, since each request step opens the dialog again.
        CommonUtils.cancelProgressDialog(progressDialog);
        String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
        String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
        // Only "0000" moves the chain on; any other code shows returnMsg and leaves the form open.
        if (returnCode.equals("0000")) {
            if (servletName.equals("register.do")) {
                login();
            }
            if (servletName.equals("login.do")) {
                user_id = (int) CommonUtils.null2DoubleZero(resMap.get("user_id"));
                // With a picture the upload goes first and its pic_path feeds updateUserInfo;
                // without one, updateUserInfo goes directly with empty head_img.
                if (headPic.length() > 0) {
                    uploadimage();
                } else {
                    updateUserInfo();
                }
            }
            if (servletName.equals("https://www.app-server.example/Animated/uploadimage.do")) {
                head_img = CommonUtils.nullToEmpty(resMap.get("pic_path"));
                updateUserInfo();
            }
            if (servletName.equals("updateUserInfo.do")) {
                finish();
            }
        } else {
            Toast.makeText(this, returnMsg, Toast.LENGTH_SHORT).show();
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

    @Override
    protected void onDestroy() {
        // Stops the ticks before teardown so no more label updates are posted.
        mTimer.cancel();
        super.onDestroy();
    }
}
