/*
 * Covers the main screen's page navigation and its location handling. One test switches between
 * the two pages by tabs and by a drag, checks that the send button shows only on the shares page,
 * and opens and closes the drawer from the head icon. The location tests give the location manager
 * a last known fix and replace the platform geocoder with a shadow that answers with a fixed
 * Guangzhou address. The address parts are stored in the user preferences, shown in the drawer and
 * used by the send screen's location toggle. An answer held back until after the screen is
 * destroyed must store nothing, and with no location the toggle reports failure.
 */
package com.ralvomex.meifei.activity;

import static com.ralvomex.meifei.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvomex.meifei.Backend;
import com.ralvomex.meifei.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class XingFuActivityTest {
	@Rule
	public Backend backend = new Backend();

	/** the device's geocoding service: the address of every location is this one in Guangzhou */
	@Implements(Geocoder.class)
	public static class GuangzhouGeocoder {
		/** the service answers once this is counted down */
		static CountDownLatch answer = new CountDownLatch(0);

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
				throws InterruptedException {
			// With the default zero-count latch this returns at once; after a test sets a latch of
			// one, every lookup blocks here until it is counted down, and because the field is
			// static the latch stays until replaced.
			answer.await();
			// Every call ignores the coordinates and maxResults and returns this single address.
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "广东省广州市天河区体育西路");
			address.setCountryName("中国");
			address.setAdminArea("广东省");
			address.setLocality("广州市");
			address.setSubLocality("天河区");
			address.setFeatureName("体育中心");
			return Collections.singletonList(address);
		}
	}

	/**
	 * Steps the main looper 60 times by 16 ms, 960 ms in all, and calls computeScroll each time so
	 * that the drawer's scrolling animation advances to its end.
	 */
	private static void settle(DrawerLayout drawer) {
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
	}

	@Test
	public void tabsAndASwipeSwitchThePagesTheSendButtonShowsOnSharesOnlyAndTheHeadIconOpensAndClosesTheDrawer() {
		XingFuActivity activity = Robolectric.buildActivity(XingFuActivity.class).setup().get();
		Backend.layout(activity);
		ViewPager pages = (ViewPager) activity.findViewById(R.id.vp_content);
		View send = activity.findViewById(R.id.tv_send_share);
		// The first page is showing at start, so the send button starts out hidden.
		assertEquals(View.INVISIBLE, send.getVisibility());

		activity.findViewById(R.id.tv_top_share_tag).performClick();
		assertEquals(1, pages.getCurrentItem());
		assertEquals(View.VISIBLE, send.getVisibility());
		activity.findViewById(R.id.tv_tai_tai_xiu).performClick();
		assertEquals(0, pages.getCurrentItem());
		assertEquals(View.INVISIBLE, send.getVisibility());

		// Laid out again before the drag; the -800 drag moves from page 0 to page 1, which must
		// show the send button.
		Backend.layout(activity);
		pages.beginFakeDrag();
		pages.fakeDragBy(-800);
		pages.endFakeDrag();
		assertEquals(1, pages.getCurrentItem());
		assertEquals(View.VISIBLE, send.getVisibility());

		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		View left = activity.findViewById(R.id.left_drawer);
		activity.findViewById(R.id.iv_user_info).performClick();
		// The drawer opens by animation, so its state is read only after settling.
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(left));
		activity.findViewById(R.id.iv_user_info).performClick();
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(left));
	}

	/**
	 * Gives the application's location manager a last known GPS fix in Guangzhou, stamped with the
	 * current time.
	 */
	private static void locatedInGuangzhou() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(23.13);
		location.setLongitude(113.32);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	@Test
	@Config(shadows = GuangzhouGeocoder.class)
	public void theLocationsAddressIsStoredAndShownInTheDrawerAndByTheSharesLocationToggle() {
		locatedInGuangzhou();
		ActivityController<XingFuActivity> controller = Robolectric.buildActivity(XingFuActivity.class).setup();
		final XingFuActivity activity = controller.get();
		// The city appears in the user preferences once the geocoder has answered; the province
		// and feature name come from the same address.
		waitFor(() -> "广州市".equals(activity.getSharedPreferences("user", 0).getString("city", "")));
		assertEquals("广东省", activity.getSharedPreferences("user", 0).getString("province", ""));
		assertEquals("体育中心", activity.getSharedPreferences("user", 0).getString("locationDescribe", ""));
		// The pause and resume come before the drawer is read, and its first row must then show
		// the stored city.
		controller.pause().resume();
		Backend.layout(activity);
		View drawer = ((ListView) activity.findViewById(R.id.left_drawer)).getChildAt(0);
		assertEquals("广州市", ((TextView) drawer.findViewById(R.id.tv_city)).getText().toString());

		SendShareActivity send = Robolectric.buildActivity(SendShareActivity.class,
				new Intent().putExtra("imageList", "[]")).setup().get();
		send.findViewById(R.id.rl_if_add_location).performClick();
		// The first click joins province, city, sub-locality and feature name; the second click
		// restores the prompt text.
		assertEquals("广东省广州市天河区体育中心", ((TextView) send.findViewById(R.id.tv_location_text)).getText().toString());
		send.findViewById(R.id.rl_if_add_location).performClick();
		assertEquals("设置当前位置", ((TextView) send.findViewById(R.id.tv_location_text)).getText().toString());
	}

	@Test
	@Config(shadows = GuangzhouGeocoder.class)
	public void aLocationThatArrivesAfterTheMainScreenIsGoneIsNotReported() throws Exception {
		locatedInGuangzhou();
		// A latch of one holds the geocoder's answer until after the screen is destroyed below;
		// setup returns while the lookup waits, so the lookup runs off the main thread.
		GuangzhouGeocoder.answer = new CountDownLatch(1);
		ActivityController<XingFuActivity> controller = Robolectric.buildActivity(XingFuActivity.class).setup();
		controller.pause().stop().destroy();
		GuangzhouGeocoder.answer.countDown();
		// Gives the released lookup time to finish, then runs whatever it posted to the main
		// looper, so any late report would have written the city before the assertion.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// An empty city means the answer that arrived after destroy was dropped.
		assertEquals("", controller.get().getSharedPreferences("user", 0).getString("city", ""));
	}

	@Test
	public void withoutALocationTheSharesLocationToggleSaysTheLocationFailed() {
		SendShareActivity send = Robolectric.buildActivity(SendShareActivity.class,
				new Intent().putExtra("imageList", "[]")).setup().get();
		// No last known location is set in this test, so the toggle has no address to show.
		send.findViewById(R.id.rl_if_add_location).performClick();
		assertEquals("您的定位异常", ShadowToast.getTextOfLatestToast());
		assertEquals("设置当前位置", ((TextView) send.findViewById(R.id.tv_location_text)).getText().toString());
	}
}
