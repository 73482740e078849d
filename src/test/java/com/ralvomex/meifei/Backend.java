package com.ralvomex.meifei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.photoselector.ui.PhotoSelectorActivity;
import com.ralvomex.meifei.common.CommonUtils;
import com.ralvomex.meifei.internet.CommonAsyncTask;
import com.ralvomex.meifei.internet.WhenAsyncTaskFinished;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import animated.AnimatedServer;

/** Starts the backend replacement on this machine for one test and points the app's server setting at it. */
public class Backend extends ExternalResource {
	private final TemporaryFolder folder = new TemporaryFolder();
	public AnimatedServer server;

	@Override
	protected void before() throws Throwable {
		folder.create();
		server = new AnimatedServer(0, folder.getRoot());
		reachable(true);
	}

	/** points the app's server setting at the backend, or at a closed port as on a failing network */
	public void reachable(boolean reachable) {
		System.setProperty("meifei.server", "http://127.0.0.1:" + (reachable ? server.getPort() : 1));
	}

	@Override
	protected void after() {
		server.stop();
		folder.delete();
	}

	/** the last SMS code the server "sent" to this phone, read from its log */
	public String codeSentTo(String phone) throws IOException {
		String code = null;
		Matcher m = Pattern.compile("SMS to " + phone + " .*验证码 (\\d+)").matcher(
				new String(Files.readAllBytes(server.getLog().toPath()), "UTF-8"));
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	/**
	 * The device's media provider, which Robolectric lacks: a camera intent's file output is scanned through
	 * it (MediaStore.scanFile) before the camera starts; it answers the file (the call's arg) as it is.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** a call to the backend, made through the app's CommonAsyncTask */
	public Map call(String servlet, Object... keysAndValues) {
		Map request = new HashMap();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			request.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		final Map[] answer = new Map[1];
		new CommonAsyncTask(request, null, new WhenAsyncTaskFinished() {
			@Override
			public void whenAsyncTaskFinished(Map resMap, String servletName) {
				answer[0] = resMap;
			}
		}, servlet).execute();
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** registers a user on the backend with the SMS code from its log; answers the user_id */
	public int newUser(String phone, String password, String name, String sex) throws IOException {
		call("getValidationCode.do", "user_phone", phone, "purpose_type", "1");
		int userId = (int) (double) (Double) call("register.do", "user_phone", phone, "password", password,
				"validation_code", codeSentTo(phone)).get("user_id");
		call("updateUserInfo.do", "user_id", userId, "user_name", name, "sex", sex);
		return userId;
	}

	/** a logged-in user: registered on the backend, its profile in the "user" preferences as LoginActivity keeps it */
	public int logIn(Context context, String phone, String password, String name, String sex) throws IOException {
		int userId = newUser(phone, password, name, sex);
		context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putInt("user_id", userId)
				.putString("user_phone", phone).putString("password", CommonUtils.getPasswordDigest(phone, password))
				.putString("user_name", name)
				.putString("sex", sex).commit();
		return userId;
	}

	/** a share of that user with pictures captioned as given, sent as SendShareActivity sends it */
	public void share(int userId, String address, String... captions) {
		List images = new java.util.ArrayList();
		for (String caption : captions) {
			Map image = new HashMap();
			image.put("share_pic", "upload/" + caption + ".png");
			image.put("miaoshu", caption);
			images.add(image);
		}
		call("addShare.do", "user_id", userId, "share_content", "", "share_address", address, "share_type", "1",
				"image_list", images);
	}

	/** a picture file of that size, as a camera or the gallery leaves it */
	public static File picture(File file, int width, int height) throws IOException {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** the shown view with that text, clicked as a finger would */
	public static void clickText(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			fail("no view shows " + text);
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** with the "选择照片" sheet open: picks these files of the device's Pictures folder (pictures unless there) */
	public static void pick(Activity asker, String... names) throws IOException {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		for (String name : names) {
			if (!new File(pictures, name).exists()) {
				picture(new File(pictures, name), 80, 60);
			}
		}
		clickText(asker, "从本地获取图片");
		ShadowActivity.IntentForResult request = shadowOf(asker).getNextStartedActivityForResult();
		PhotoSelectorActivity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, request.intent).setup().get();
		ViewGroup screen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		ListView list = (ListView) screen.getChildAt(1);
		for (int i = 0; i < list.getCount(); i++) {
			for (String name : names) {
				list.setItemChecked(i, list.isItemChecked(i) || ((String) list.getItemAtPosition(i)).endsWith(name));
			}
		}
		clickText(picker, "完成");
		shadowOf(asker).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** with the "选择照片" sheet open: takes a photo, which the camera writes where it was asked to */
	public static File take(Activity asker) throws IOException {
		return take(asker, null);
	}

	/** the same, and the screen, if given, is made anew while the camera is in front, as when the system needs memory */
	public static File take(Activity asker, ActivityController<? extends Activity> screen) throws IOException {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		clickText(asker, "拍照");
		ShadowActivity.IntentForResult request = shadowOf(asker).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		File photo = picture(new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 120, 90);
		if (screen != null) {
			screen.recreate();
			shadowOf(screen.get()).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
		} else {
			shadowOf(asker).receiveResult(request.intent, Activity.RESULT_OK, null);
		}
		return photo;
	}

	/** lays the activity's window out on a phone-sized screen */
	public static void layout(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
	}

	/** scrolls the list to its end, where it asks for more */
	public static void scrollToEnd(Activity activity, ListView list) {
		list.setSelection(list.getCount() - 1);
		layout(activity);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** pulls the list down as a finger would, to refresh it */
	public static void pull(View swipeRefreshLayout) {
		long now = SystemClock.uptimeMillis();
		swipeRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 200, 0));
		swipeRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 500, 500, 0));
		swipeRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 500, 1200, 0));
		swipeRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 500, 1200, 0));
	}

	/** over a second of the main looper leaves the view's text as it is: nothing ticks on it any more */
	public static void assertNoLongerTicks(TextView view) throws InterruptedException {
		view.setText("");
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", view.getText().toString());
	}

	/** runs the main looper until the condition holds (answers come from real background threads) */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	/** every shown text under the view, in order */
	public static void texts(View view, List<String> into) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			into.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}
}
