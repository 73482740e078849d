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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePassWordAcitvityTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void anOldPasswordOtherThanTheStoredOneIsRefusedOnScreenAndTheRightOneChangesItOnTheServer()
			throws Exception {
		backend.logIn(RuntimeEnvironment.getApplication(), "13900000005", "oldpass", "小红", "2");
		final ChangePassWordAcitvity activity = Robolectric.buildActivity(ChangePassWordAcitvity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_phone)).setText("13900000005");
		((EditText) activity.findViewById(R.id.et_old_password)).setText("oldpas");
		((EditText) activity.findViewById(R.id.et_new_password)).setText("newpass");
		((EditText) activity.findViewById(R.id.et_sure_new_password)).setText("newpass");
		activity.findViewById(R.id.btn_sure).performClick();
		assertEquals("您输入的原密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("1003", backend.call("login.do", "user_phone", "13900000005", "password", "newpass").get("returnCode"));

		((EditText) activity.findViewById(R.id.et_old_password)).setText("oldpass");
		activity.findViewById(R.id.btn_sure).performClick();
		waitFor(activity::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0000", backend.call("login.do", "user_phone", "13900000005", "password", "newpass").get("returnCode"));
	}
}
