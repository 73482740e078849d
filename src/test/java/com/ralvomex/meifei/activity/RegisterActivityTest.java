/*
 * Drives the registration screen as a Robolectric activity against the Backend rule and reads each
 * outcome from the latest toast. One test clicks register on a form that starts empty and fills
 * one field at a time, so each toast names the next unmet check and their order is pinned down.
 * The other walks a full sign-up: the agreement link, the code request and its countdown, a head
 * picture, and a wrong code that is refused. It then enters the right code, after which the screen
 * finishes and a login call returns the saved name, sex and an uploaded head picture.
 */
package com.ralvomex.meifei.activity;

import static com.ralvomex.meifei.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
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

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Assigned at the start of each test; type and registerSays read from it, so they work only
	 * after it is set.
	 */
	private RegisterActivity activity;

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Clicks register and compares the newest toast, so each call asserts the first check that
	 * still fails on the form as it stands.
	 */
	private void registerSays(String toast) {
		activity.findViewById(R.id.btn_regist).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theChecksComeInTheirOrder() {
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		registerSays("请输入手机号");
		type(R.id.et_phone, "13900000002");
		registerSays("请输入验证码");
		type(R.id.et_code, "123456");
		registerSays("请输入密码");
		type(R.id.et_password, "12345");
		// Five characters fall short of the six-character minimum; the next line uses exactly six,
		// which passes.
		registerSays("输入的密码不得少于6位");
		type(R.id.et_password, "123456");
		registerSays("请输入确认密码");
		type(R.id.et_sure_password, "654321");
		registerSays("您两次输入的密码不一致");
		type(R.id.et_sure_password, "123456");
		registerSays("请输入名字");
		type(R.id.et_name, "一二三四五六七八九十");
		// Ten characters exceed the 1-9 range named in the message; the nine characters on the
		// next line pass.
		registerSays("请输入1-9个字符");
		type(R.id.et_name, "一二三四五六七八九");
		registerSays("请勾选协议");
		((CheckBox) activity.findViewById(R.id.cb_xieyi)).setChecked(true);
		registerSays("请选择性别");
	}

	@Test
	public void theCodeCountsDownThenRegisterLogsInUploadsTheHeadUpdatesTheProfileAndCloses() throws Exception {
		ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
		activity = screen.get();
		activity.findViewById(R.id.tv_xieyi).performClick();
		assertEquals(XieYiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		type(R.id.et_phone, "13900000003");
		final TextView getCode = (TextView) activity.findViewById(R.id.tv_getcode);
		getCode.performClick();
		// Either 60 or any value in the fifties is accepted, so a tick or two having passed before
		// the check does not fail it.
		waitFor(() -> getCode.getText().toString().matches("5\\d秒|60秒"));
		waitFor(() -> backend.codeSentTo("13900000003") != null);

		activity.findViewById(R.id.iv_head_pic).performClick();
		Backend.pick(activity, "head.png");
		String code = backend.codeSentTo("13900000003");
		// Chooses a six-digit code that differs from the one sent, so register must fail with the
		// wrong-code toast before the real code is typed.
		type(R.id.et_code, code.equals("000000") ? "111111" : "000000");
		type(R.id.et_password, "abcdef");
		type(R.id.et_sure_password, "abcdef");
		type(R.id.et_name, "小丽");
		((CheckBox) activity.findViewById(R.id.cb_xieyi)).setChecked(true);
		activity.findViewById(R.id.rl_man).performClick();
		activity.findViewById(R.id.btn_regist).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(R.id.et_code, code);
		activity.findViewById(R.id.btn_regist).performClick();
		waitFor(activity::isFinishing);
		screen.pause().stop().destroy();
		// Runs only after the full pause, stop and destroy sequence, so the countdown view is
		// checked once the screen is gone.
		Backend.assertNoLongerTicks(getCode);

		Map user = backend.call("login.do", "user_phone", "13900000003", "password", "abcdef");
		assertEquals("0000", user.get("returnCode"));
		assertEquals("小丽", user.get("user_name"));
		// The male option was clicked before registering, and the server reports that choice as
		// "1".
		assertEquals("1", user.get("sex"));
		assertTrue(user.get("head_img").toString().contains("/Animated/upload/"));
	}
}
