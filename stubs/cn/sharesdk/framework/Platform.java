// Stand-in for ShareSDK's Platform (no registry serves it, and the sharing services are not rebuilt
// here): share() hands the text or title, the url and the picture url to Android's own share
// (ACTION_SEND, through the chooser titled with the platform's name) and tells the listener.
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;
	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		String text = params.text != null ? params.text : params.title;
		send.putExtra(Intent.EXTRA_SUBJECT, params.title);
		send.putExtra(Intent.EXTRA_TEXT, params.url == null ? text : text + "\n" + params.url);
		if (params.imageUrl != null && params.imageUrl.length() > 0) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.parse(params.imageUrl));
		}
		Intent chooser = Intent.createChooser(send, name);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(chooser);
			if (listener != null) {
				listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
			}
		} catch (ActivityNotFoundException e) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, e);
			}
		}
	}

	public static class ShareParams {
		String text;
		String title;
		String url;
		String imageUrl;
		int shareType;

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
