/*
 * Shows a login form whose phone field is prefilled from the "user" preferences and sends the
 * trimmed phone and password as a "login.do" request through CommonAsyncTask. The reply arrives in
 * whenAsyncTaskFinished. On returnCode "0000" it copies the profile fields from the response into
 * the same preferences, together with a password digest, and closes. Any other code shows a toast.
 * The register and forgot-password links only start other activities.
 */
package com.ralvomex.meifei.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.meifei.R;
import com.ralvomex.meifei.common.CommonUtils;
import com.ralvomex.meifei.internet.CommonAsyncTask;
import com.ralvomex.meifei.internet.WhenAsyncTaskFinished;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({ "rawtypes", "unused" })
public class LoginActivity extends Activity implements View.OnClickListener,
		WhenAsyncTaskFinished {
	private TextView tv_forget_password ,tv_register;
	private EditText et_password,et_login_num;
	private Button btn_sure;
	SharedPreferences sp;
	ProgressDialog progressDialog ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this comes ahead
		// of the layout inflation below.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置屏幕方向为竖直方向
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity_view);
		init();
	}

	private void init() {
		// The "user" file is the one written after a successful login, so the phone saved then
		// reappears here next time; an empty string is shown when none was saved.
		sp = getSharedPreferences("user", MODE_PRIVATE);
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		tv_register =(TextView) findViewById(R.id.tv_register);
		et_password = (EditText) findViewById(R.id.et_password);
		et_login_num = (EditText) findViewById(R.id.et_login_num);
		btn_sure =(Button) findViewById(R.id.btn_sure);
		et_login_num.setText(sp.getString("user_phone", ""));
		tv_register.setOnClickListener(this);
		tv_forget_password.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	public void login(){
		Map requestMap = new HashMap();
		requestMap.put("user_phone", et_login_num.getText().toString().trim());
		requestMap.put("password", et_password.getText().toString().trim());
		// The dialog is kept in a field so whenAsyncTaskFinished can cancel it when the request
		// returns, whatever the result.
		progressDialog = CommonUtils.ShowDefaultProgressDialog(progressDialog, LoginActivity.this, "请稍后...", false);
		// The servlet name given here comes back as servletName in the callback and selects the
		// branch that handles the reply.
		CommonAsyncTask asyncTask = new CommonAsyncTask(requestMap, this, LoginActivity.this, "login.do");
		asyncTask.execute();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			login();
			break;
		case R.id.tv_register:
			Intent registerIntent = new Intent(LoginActivity.this,RegisterActivity.class);
			startActivity(registerIntent);
			break;
		case R.id.tv_forget_password:
			Intent forgetPassWordIntent =new Intent(LoginActivity.this,ForgetPassWordActivity.class);
			startActivity(forgetPassWordIntent);
			break;
		default:
			break;
		}
	}
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		// Both values go through nullToEmpty before the equals comparisons below.
		String returnCode = CommonUtils.nullToEmpty(resMap.get("returnCode"));
		String returnMsg = CommonUtils.nullToEmpty(resMap.get("returnMsg"));
		if(servletName.equals("login.do")){
			if(returnCode.equals("0000")){
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("user_name", CommonUtils.nullToEmpty(resMap.get("user_name")));
				edit.putString("sex", CommonUtils.nullToEmpty(resMap.get("sex")));
				edit.putString("user_phone", CommonUtils.nullToEmpty(resMap.get("user_phone")));
				edit.putString("create_time", CommonUtils.nullToEmpty(resMap.get("create_time")));
				edit.putString("head_img", CommonUtils.nullToEmpty(resMap.get("head_img")));
				edit.putString("introduce", CommonUtils.nullToEmpty(resMap.get("introduce")));
				// The numeric fields are read as double and cast, which truncates: 23.7 would be
				// stored as 23.
				edit.putInt("age", (int)CommonUtils.null2DoubleZero(resMap.get("age")));
				edit.putInt("user_id", (int)CommonUtils.null2DoubleZero(resMap.get("user_id")));
				// The digest combines the phone returned in the response with the password still
				// in the field, which holds the typed text because the activity has not finished
				// yet.
				edit.putString("password", CommonUtils.getPasswordDigest(CommonUtils.nullToEmpty(resMap.get("user_phone")),
						et_password.getText().toString().trim()));
				// commit writes synchronously, so the values are stored before finish closes the
				// screen.
				edit.commit();
				finish();
			}else if(returnCode.equals("1003")){
				Toast.makeText(LoginActivity.this, "您输入的账号或者密码错误", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(LoginActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
			}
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
