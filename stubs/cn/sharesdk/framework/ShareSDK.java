// Stand-in for ShareSDK (no registry serves it, and the sharing services are not rebuilt here):
// the platforms it hands out share through Android's own share (ACTION_SEND).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static Context context;

	public static void initSDK(Context context) {
		ShareSDK.context = context;
	}

	public static Platform getPlatform(String name) {
		return new Platform(context, name);
	}
}
