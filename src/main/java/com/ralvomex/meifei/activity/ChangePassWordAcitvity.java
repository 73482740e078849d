/*
 * Changes the signed-in user's password. sure runs local checks in a fixed order, and only when
 * all of them pass does updatePassword send the phone, old and new passwords to
 * "updatePassword.do" behind a progress dialog. The "user" preferences hold the phone and a
 * password digest. The old password is checked against that digest before the request, and on a
 * successful response the digest is replaced so that later local checks use the new password.
 */
package com.ralvomex.meifei.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvomex.meifei.R;
import com.ralvomex.meifei.common.CommonUtils;
import com.ralvomex.meifei.internet.CommonAsyncTask;
import com.ralvomex.meifei.internet.WhenAsyncTaskFinished;

import java.util.HashMap;
import java.util.Map;

public class ChangePassWordAcitvity extends Activity implements OnClickListener,WhenAsyncTaskFinished{

	private Button btn_sure;
	private EditText et_phone,et_old_password,et_new_password,et_sure_new_password;
	
	ProgressDialog progressDialog;
	/**
	 * Holds the "user" preferences: "user_phone" and "password" are read here, and "password" is
	 * rewritten after a successful change.
	 */
	SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.chang_password_activity_view);
		
		init();
	}
	
	private void init() {
		sp=getSharedPreferences("user", MODE_PRIVATE);
		
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_old_password=(EditText) findViewById(R.id.et_old_password);
		et_new_password=(EditText) findViewById(R.id.et_new_password);
		et_sure_new_password=(EditText) findViewById(R.id.et_sure_new_password);
		
		btn_sure=(Button) findViewById(R.id.btn_sure);
		
		
		findViewById(R.id.tv_back).setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}
	
	/**
	 * Checks stop at the first failure, which shows its own toast. For example, a correct old
	 * password with a 5-character new password stops at the 6-character minimum and sends nothing.
	 */
	private void sure(){
		if (et_phone.getText().toString().trim().length()==0) {
			Toast.makeText(ChangePassWordAcitvity.this, "请输入账号", Toast.LENGTH_SHORT).show();
		}else if (et_old_password.getText().toString().trim().length()==0) {
			Toast.makeText(ChangePassWordAcitvity.this, "请输入密码", Toast.LENGTH_SHORT).show();
		}else if (!CommonUtils.getPasswordDigest(sp.getString("user_phone", ""), et_old_password.getText().toString().trim())
				.equals(sp.getString("password", ""))) {
			Toast.makeText(ChangePassWordAcitvity.this, "您输入的原密码错误", Toast.LENGTH_SHORT).show();
		}else if (et_new_password.getText().toString().trim().length()==0) {
			Toast.makeText(ChangePassWordAcitvity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
		}else if (et_new_password.getText().toString().trim().length()<6) {
			Toast.makeText(ChangePassWordAcitvity.this, "密码最少为6位", Toast.LENGTH_SHORT).show();
		}else if (et_sure_new_password.getText().toString().trim().length()==0) {
			Toast.makeText(ChangePassWordAcitvity.this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
		}else if (!et_new_password.getText().toString().trim().equals(et_sure_new_password.getText().toString().trim())) {
			Toast.makeText(ChangePassWordAcitvity.this, "您两次输入的密码不一致", Toast.LENGTH_SHORT).show();
		}else {
			updatePassword();
		}
		
	}
	
	private void updatePassword(){
		Map requestMap=new HashMap();
		requestMap.put("user_phone", et_phone.getText().toString().trim());
		requestMap.put("oldPassword", et_old_password.getText().toString().trim());
		// The old and new passwords go out as the trimmed typed text, not as digests.
		requestMap.put("password", et_new_password.getText().toString().trim());
		
		// Kept in progressDialog so that whenAsyncTaskFinished can dismiss it.
		progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, this, "请稍后...", false);
		
		new CommonAsyncTask(requestMap, this, this, "updatePassword.do").execute();
	}
	
	@Override
	public void onBackPressed() {
		back();
	}
	private void back(){
		finish();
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

		default:
			break;
		}
	}

	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		// Dismissed before the servlet check so the dialog never stays up, whatever the response.
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode=CommonUtils.nullToEmpty(resMap.get("returnCode"));
		if (servletName.equals("updatePassword.do")) {
			if (returnCode.equals("0000")) {
				// commit writes synchronously before finish. The digest uses the stored phone, the
				// same input the local old-password check in sure uses.
				sp.edit().putString("password", CommonUtils.getPasswordDigest(sp.getString("user_phone", ""),
						et_new_password.getText().toString().trim())).commit();
				Toast.makeText(ChangePassWordAcitvity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
				finish();
			}else if (returnCode.equals("1003")) {
				// Here the local check passed but the server rejected the old password; the same
				// message as the local failure is shown.
				Toast.makeText(ChangePassWordAcitvity.this, "您输入的原密码错误", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(ChangePassWordAcitvity.this, CommonUtils.nullToEmpty(resMap.get("returnMsg")), Toast.LENGTH_SHORT).show();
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
