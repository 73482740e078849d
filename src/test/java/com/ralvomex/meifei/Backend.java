package com.ralvomex.meifei;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
		System.setProperty("meifei.server", "http://127.0.0.1:" + server.getPort());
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

	/** a call to the backend, as a phone would make it */
	public Map call(String servlet, Object... keysAndValues) throws IOException {
		Map request = new HashMap();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			request.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"http://127.0.0.1:" + server.getPort() + "/Animated/" + servlet).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(new Gson().toJson(request).getBytes(StandardCharsets.UTF_8));
		}
		return new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), Map.class);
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
				.putString("user_phone", phone).putString("password", password).putString("user_name", name)
				.putString("sex", sex).commit();
		return userId;
	}

	/** a picture file of that size, as a camera or the gallery leaves it */
	public static File picture(File file, int width, int height) throws IOException {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** lays the activity's window out on a phone-sized screen */
	public static void layout(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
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
