package com.ralvomex.meifei.activity;

import static com.ralvomex.meifei.Backend.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.ralvomex.meifei.Backend;
import com.ralvomex.meifei.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePassWordAcitvityTest {
	@Rule
	public Backend backend = new Backend();

	private ChangePassWordAcitvity change(String oldPassword, String newPassword) {
		ChangePassWordAcitvity activity = Robolectric.buildActivity(ChangePassWordAcitvity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_phone)).setText("13900000005");
		((EditText) activity.findViewById(R.id.et_old_password)).setText(oldPassword);
		((EditText) activity.findViewById(R.id.et_new_password)).setText(newPassword);
		((EditText) activity.findViewById(R.id.et_sure_new_password)).setText(newPassword);
		activity.findViewById(R.id.btn_sure).performClick();
		return activity;
	}

	@Test
	public void anOldPasswordOtherThanTheOneLoggedInWithIsRefusedOnScreenAndTheRightOneChangesItOnTheServer()
			throws Exception {
		backend.newUser("13900000005", "oldpass", "小红", "2");
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_num)).setText("13900000005");
		((EditText) login.findViewById(R.id.et_password)).setText("oldpass");
		login.findViewById(R.id.btn_sure).performClick();
		waitFor(login::isFinishing);

		change("oldpas", "newpass");
		assertEquals("您输入的原密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("1003", backend.call("login.do", "user_phone", "13900000005", "password", "newpass").get("returnCode"));

		final ChangePassWordAcitvity activity = change("oldpass", "newpass");
		waitFor(activity::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0000", backend.call("login.do", "user_phone", "13900000005", "password", "newpass").get("returnCode"));

		// the new password is the one to give next time
		final ChangePassWordAcitvity again = change("newpass", "newpass2");
		waitFor(again::isFinishing);
		assertEquals("0000", backend.call("login.do", "user_phone", "13900000005", "password", "newpass2").get("returnCode"));
	}
}
