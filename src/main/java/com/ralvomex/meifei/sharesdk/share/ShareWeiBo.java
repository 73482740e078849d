/*
 * Shares a piece of text followed by a link, plus a network image, to Sina Weibo through ShareSDK.
 * The constructor initializes ShareSDK with the given context and keeps the content. share() then
 * builds the Weibo parameters, attaches a result listener and starts the share.
 */
package com.ralvomex.meifei.sharesdk.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;

/**
 * 微博分享
 * 
 * @class ShareWeiBo
 */
public class ShareWeiBo {
	private Context context;
	private String text;
	private String pageUrl;
	private String imageUrl;

	public ShareWeiBo(Context context, String text, String pageUrl, String imageUrl) {
		ShareSDK.initSDK(context);
		this.context = context;
		this.text = text;
		this.pageUrl = pageUrl;
		this.imageUrl = imageUrl;
	}

	/**
	 * 分享到新浪微博（文本后接链接，附网络图片）
	 */
	public void share() {
		final SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		// The link is appended directly after the text with no separator, so text "Nice" and
		// pageUrl "P" give "NiceP". Any space or punctuation must already be in the text.
		sp.setText(text + pageUrl);// 设置分享文本
		sp.setImageUrl(imageUrl);// 设置分享网络图片

		// The platform is looked up by SinaWeibo.NAME, which relies on the ShareSDK initialization
		// done in the constructor.
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(new resultListener());
		// 执行图文分享
		weibo.share(sp);
	}

	/**
	 * Receives ShareSDK's success, error and cancel callbacks for the share started in share().
	 */
	private class resultListener implements PlatformActionListener {

		/** 分享成功后，回调对象方法onComplete(Platform platform,int i,HashMap<String,Object> ht)* */
		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> ht) {
		}

		/** 分享出现错误后，回调对象方法 onError(Platform platform, int i, Throwable t) */
		@Override
		public void onError(Platform platform, int i, Throwable t) {
		}

		/** 分享取消后，回调对象方法 onCancel(Platform platform, int i) */
		@Override
		public void onCancel(Platform platform, int i) {
		}

	}
}
