package com.ralvomex.meifei.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;

import com.ralvomex.meifei.internet.CommonAsyncTask;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Turns loosely typed server values into strings and numbers, builds image addresses, shows
 * progress dialogs and derives the stored password digest.
 */
public class CommonUtils {

	public static String nullToEmpty(Object object) {
		return object == null ? "" : object.toString();
	}

	/**
	 * Numbers, such as the Doubles that Gson produces, convert directly. Other values are parsed
	 * as trimmed text, so " 12.5 " gives 12.5, while null, empty or non-numeric input gives 0.
	 */
	public static double null2DoubleZero(Object object) {
		if (object instanceof Number) {
			return ((Number) object).doubleValue();
		}
		try {
			return Double.parseDouble(nullToEmpty(object).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * An existing dialog is reused, so callers should keep the returned instance and pass it back
	 * next time.
	 */
	public static ProgressDialog ShowDefaultProgressDialog(ProgressDialog dialog, Context context, String message,
			boolean cancelable) {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
		}
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	public static void cancelProgressDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 服务器返回的图片路径 → ImageLoader 可以加载的地址; 完整的地址原样返回
	 */
	public static String getImagePath(String path) {
		// A path such as /pic/a.jpg becomes the server address plus /Animated/pic/a.jpg, with the
		// leading slash dropped so no double slash appears.
		if (path == null || path.length() == 0 || path.contains("://")) {
			return path;
		}
		return CommonAsyncTask.getServer() + "/Animated/" + (path.startsWith("/") ? path.substring(1) : path);
	}

	/**
	 * 图片的小图地址: a.jpg → a_small.jpg
	 */
	public static String getImageTwoPath(String url) {
		if (url == null) {
			return null;
		}
		int dot = url.lastIndexOf('.');
		// When there is no dot, or the last dot comes before the last slash (as in a host name),
		// the address is returned unchanged.
		if (dot <= url.lastIndexOf('/')) {
			return url;
		}
		return url.substring(0, dot) + "_small" + url.substring(dot);
	}

	/**
	 * 密码不以明文保存: 保存的是它以手机号加盐的 PBKDF2 摘要, 登录时保存, 修改密码时核对
	 */
	public static String getPasswordDigest(String phone, String password) {
		try {
			// 10000 iterations give a 256-bit key, so the Base64 text is 44 characters and is
			// identical for the same phone and password.
			byte[] digest = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(
					password.toCharArray(), ("meifei:" + phone).getBytes(StandardCharsets.UTF_8), 10000, 256))
					.getEncoded();
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
