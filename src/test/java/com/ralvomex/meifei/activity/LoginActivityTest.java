package com.ralvomex.meifei.activity;

import static com.ralvomex.meifei.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.ralvomex.meifei.Backend;
import com.ralvomex.meifei.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets its own backend through the rule, so accounts and shares from one test never
 * reach another.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void aWrongPasswordIsRefusedAndTheRightOneStoresTheProfileAndCloses() throws Exception {
		int userId = backend.newUser("13900000001", "secret1", "小美", "2");
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_login_num)).setText("13900000001");
		((EditText) activity.findViewById(R.id.et_password)).setText("secret2");
		// a login that fails on the network is told
		backend.reachable(false);
		activity.findViewById(R.id.btn_sure).performClick();
		// Only that some toast appears is checked; the wording of the network failure is not
		// pinned.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		backend.reachable(true);
		activity.findViewById(R.id.btn_sure).performClick();
		// The failure toast is already showing, so only this exact text shows that the second
		// attempt got its answer.
		waitFor(() -> "您输入的账号或者密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login leaves the screen open for another try.
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.et_password)).setText("secret1");
		activity.findViewById(R.id.btn_sure).performClick();
		waitFor(activity::isFinishing);
		// The screen keeps the profile in the "user" preferences, opened private (mode 0).
		SharedPreferences sp = activity.getSharedPreferences("user", 0);
		assertEquals(userId, sp.getInt("user_id", -1));
		assertEquals("小美", sp.getString("user_name", ""));
		assertEquals("2", sp.getString("sex", ""));
		// the password is not kept as it was typed, and not shown again
		assertTrue(sp.getString("password", "").length() > 0);
		// The stored password must be neither empty nor contain the typed text.
		assertFalse(sp.getString("password", "").contains("secret1"));

		// A new login screen fills in the stored phone number but never the password.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13900000001", ((EditText) again.findViewById(R.id.et_login_num)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
	}
}
