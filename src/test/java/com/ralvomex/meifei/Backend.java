package com.ralvomex.meifei;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
