package com.ralvomex.meifei.activity;

import static com.ralvomex.meifei.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.ralvomex.meifei.Backend;
import com.ralvomex.meifei.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPassWordActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void aWrongCodeIsRefusedAndTheRightOneSetsThePasswordThatThenLogsIn() throws Exception {
		backend.newUser("13900000004", "oldpass", "小芳", "2");
		ActivityController<ForgetPassWordActivity> screen = Robolectric.buildActivity(ForgetPassWordActivity.class).setup();
		final ForgetPassWordActivity activity = screen.get();
		((EditText) activity.findViewById(R.id.et_phone)).setText("13900000004");
		final String registerCode = backend.codeSentTo("13900000004");
		activity.findViewById(R.id.tv_get_code).performClick();
		waitFor(() -> !registerCode.equals(backend.codeSentTo("13900000004")));
		String code = backend.codeSentTo("13900000004");
		((EditText) activity.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
		((EditText) activity.findViewById(R.id.et_password)).setText("newpass");
		((EditText) activity.findViewById(R.id.et_sure_password)).setText("newpass");
		activity.findViewById(R.id.btn_sure).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.et_code)).setText(code);
		activity.findViewById(R.id.btn_sure).performClick();
		waitFor(activity::isFinishing);
		assertEquals("找回成功", ShadowToast.getTextOfLatestToast());
		screen.pause().stop().destroy();
		Backend.assertNoLongerTicks((TextView) activity.findViewById(R.id.tv_get_code));
		assertEquals("0000", backend.call("login.do", "user_phone", "13900000004", "password", "newpass").get("returnCode"));
	}
}
