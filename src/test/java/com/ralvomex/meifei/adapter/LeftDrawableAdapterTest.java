/*
 * Tests the left drawer of XingFuActivity by clicking its items and reading which activity each
 * click started. Without a login, the account items must lead to LoginActivity. After a login
 * through the Backend rule and a stored city, the drawer must show the name and the city, and a
 * confirmed exit must blank the stored profile.
 */
package com.ralvomex.meifei.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvomex.meifei.Backend;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.activity.AboutUsActivity;
import com.ralvomex.meifei.activity.LoginActivity;
import com.ralvomex.meifei.activity.Loywer;
import com.ralvomex.meifei.activity.XingFuActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeftDrawableAdapterTest {
	@Rule
	public Backend backend = new Backend();

	private XingFuActivity activity;

	/**
	 * ListView makes its child views only in a layout pass, so getChildAt(0) can be null without
	 * one; Backend.layout is called on every lookup, before the list is read.
	 */
	private View drawer() {
		Backend.layout(activity);
		return ((ListView) activity.findViewById(R.id.left_drawer)).getChildAt(0);
	}

	private String opens(int id) {
		drawer().findViewById(id).performClick();
		// getNextStartedActivity removes the intent from Robolectric's queue, so each call sees
		// only what this click started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loggedOutTheAccountItemsOpenLoginAndAboutUsAndLawyerOpenTheirPages() {
		activity = Robolectric.buildActivity(XingFuActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), opens(R.id.tv_user_info));
		assertEquals(LoginActivity.class.getName(), opens(R.id.tv_chang_password));
		assertEquals(LoginActivity.class.getName(), opens(R.id.tv_exit));
		assertEquals(AboutUsActivity.class.getName(), opens(R.id.tv_aboutus));
		assertEquals(Loywer.class.getName(), opens(R.id.tv_loywer));
	}

	@Test
	public void itShowsNameAndCityAndExitConfirmedClearsTheProfileAndOpensLogin() throws Exception {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
		backend.logIn(RuntimeEnvironment.getApplication(), "13900000006", "secret1", "小燕", "2");
		sp.edit().putString("city", "广州市").commit();
		activity = Robolectric.buildActivity(XingFuActivity.class).setup().get();
		assertEquals("小燕", ((TextView) drawer().findViewById(R.id.tv_name)).getText().toString());
		assertEquals("广州市", ((TextView) drawer().findViewById(R.id.tv_city)).getText().toString());

		drawer().findViewById(R.id.tv_exit).performClick();
		Backend.clickText(activity, "确定");
		// The defaults 0 and null mean these checks pass only if exit wrote -1 and empty strings,
		// not if it removed the keys.
		assertEquals(-1, sp.getInt("user_id", 0));
		assertEquals("", sp.getString("password", null));
		assertEquals("", sp.getString("user_name", null));
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
