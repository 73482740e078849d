/*
 * Resets a forgotten password by phone. tv_get_code requests a code from "getValidationCode.do"
 * and starts a 60-second countdown; sure validates the form before resetPassword sends the phone,
 * new password and code to "resetPassword.do". A Timer started in init ticks every second on its
 * own thread, updating second and isSetTime, and posts to the UI-thread handler, which writes
 * either the countdown or the request prompt into tv_get_code. The countdown fields are shared
 * between those two threads, and onDestroy cancels the Timer.
 */
package com.ralvomex.meifei.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPassWordActivity extends Activity implements OnClickListener,WhenAsyncTaskFinished{

	private Button btn_sure;
	private TextView tv_get_code;
	private EditText et_phone,et_code,et_password,et_sure_password;
	
	ProgressDialog progressDialog;
	
	private Timer mTimer=new Timer();
	/**
	 * Holds the remaining countdown seconds; -1 means idle, and the handler then shows the request
	 * prompt.
	 */
	private volatile int second=-1;
	private volatile boolean isSetTime=false;
	
	/**
	 * run is synchronized on the task itself, the same monitor getValidationCode locks while
	 * setting second and isSetTime, so a tick never sees one field updated without the other.
	 * Trace: after second=60 the next tick shows 59, counting down to 0, which shows as "0秒". The
	 * tick after that resets second to -1, clears isSetTime and restores the prompt.
	 */
	TimerTask timerTask=new TimerTask() {
		@Override
		public synchronized void run() {
			if (second==0) {
				isSetTime=false;
				//重置
				second--;
			}
			if (isSetTime) {
				second--;
			}
			// Posts on every tick, even when idle, because the Timer thread cannot touch views
			// directly.
			handler.sendEmptyMessage(0);
		}
	};
	
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if (second<0) {
				tv_get_code.setText("获得验证码");
			}else {
				tv_get_code.setText(second+"秒");
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.forget_password_activity_view);
		
		init();
	}
	
	private void init() {
		
		et_phone=(EditText) findViewById(R.id.et_phone);
		tv_get_code=(TextView) findViewById(R.id.tv_get_code);
		et_code=(EditText) findViewById(R.id.et_code);
		et_password=(EditText) findViewById(R.id.et_password);
		et_sure_password=(EditText) findViewById(R.id.et_sure_password);
		
		btn_sure=(Button) findViewById(R.id.btn_sure);
		
		
		findViewById(R.id.tv_back).setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		tv_get_code.setOnClickListener(this);
		
		// Starts immediately with a one-second period and runs for the whole activity lifetime,
		// not only while counting.
		mTimer.schedule(timerTask, 0, 1000);//间隔为1秒
		
	}
	
	@Override
	public void onBackPressed() {
		back();
	}
	
	private void back(){
		finish();
	}
	
	private void getValidationCode(){
		if (et_phone.getText().toString().trim().length()==0) {
			Toast.makeText(ForgetPassWordActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
		}else if (second>0) {
			Toast.makeText(ForgetPassWordActivity.this, "请稍后", Toast.LENGTH_SHORT).show();
		}else {
			Map requestMap=new HashMap();
			requestMap.put("user_phone", et_phone.getText().toString().trim());
			requestMap.put("purpose_type", "2");//2为找回密码
			synchronized (timerTask) {
				second=60;
				isSetTime=true;
			}
			// The countdown starts before the request is sent. whenAsyncTaskFinished only handles
			// "resetPassword.do", so this reply shows nothing.
			new CommonAsyncTask(requestMap, this, this, "getValidationCode.do").execute();
		}
	}
	
	/**
	 * Sends the trimmed plain password and code; it is called only from sure, after its checks
	 * pass.
	 */
	private void resetPassword(){
		Map requestMap=new HashMap();
		requestMap.put("user_phone", et_phone.getText().toString().trim());
		requestMap.put("user_pass", et_password.getText().toString().trim());
		requestMap.put("validation_code", et_code.getText().toString().trim());
		
		progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		
		new CommonAsyncTask(requestMap, this, this, "resetPassword.do").execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			back();
			break;
		case R.id.btn_sure:
			sure();
			break;
		case R.id.tv_get_code:
			getValidationCode();
			break;

		default:
			break;
		}
	}
	
	private void sure(){
		if (et_phone.getText().toString().trim().length()==0) {
			Toast.makeText(ForgetPassWordActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
		}else if (et_code.getText().toString().trim().length()==0) {
			Toast.makeText(ForgetPassWordActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
		}else if (et_password.getText().toString().trim().length()==0) {
			Toast.makeText(ForgetPassWordActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
		}else if (et_password.getText().toString().trim().length()<6) {
			Toast.makeText(ForgetPassWordActivity.this, "输入的密码不得少于6位", Toast.LENGTH_SHORT).show();
		}else if (et_sure_password.getText().toString().trim().length()==0) {
			Toast.makeText(ForgetPassWordActivity.this, "请再次输入密码", Toast.LENGTH_SHORT).show();
		}else if (!et_password.getText().toString().trim().equals(et_sure_password.getText().toString().trim())) {
			Toast.makeText(ForgetPassWordActivity.this, "您两次输入的密码不一样", Toast.LENGTH_SHORT).show();
		}else {
			resetPassword();
		}
		
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Dismisses the dialog before checking the servlet, since "getValidationCode.do" replies
		// also arrive here.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode=CommonUtils.nullToEmpty(resMap.get("returnCode"));
		if (servletName.equals("resetPassword.do")) {
			if (returnCode.equals("0000")) {
				Toast.makeText(ForgetPassWordActivity.this, "找回成功", Toast.LENGTH_SHORT).show();
				finish();
			}else if (returnCode.equals("1001")) {
				Toast.makeText(ForgetPassWordActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(ForgetPassWordActivity.this, CommonUtils.nullToEmpty(resMap.get("returnMsg")), Toast.LENGTH_SHORT).show();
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
	@Override
	protected void onDestroy() {
		// Stops the ticks so the task no longer posts to the handler after the activity is gone.
		mTimer.cancel();
		super.onDestroy();
	}
	
}
