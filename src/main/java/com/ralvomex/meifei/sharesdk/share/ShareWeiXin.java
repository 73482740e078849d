/*
 * Shares a web-page card to a WeChat friend chat through ShareSDK. The constructor initializes the
 * SDK and keeps the content. share() then builds a webpage-type share, registers a result listener
 * and starts it. The text becomes the card title, pageUrl its link and imageUrl a network image.
 */
package com.ralvomex.meifei.sharesdk.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * 微信（朋友）分享
 * 
 * @class ShareWeiXin
 */
public class ShareWeiXin {
	private Context context;
	private String text;
	private String pageUrl;
	private String imageUrl;

	public ShareWeiXin(Context context, String text, String pageUrl, String imageUrl) {
		ShareSDK.initSDK(context); // 初始化环境
		this.context = context;
		this.text = text;
		this.pageUrl = pageUrl;
		this.imageUrl = imageUrl;
	}

	/**
	 * 以网页形式分享到微信好友
	 */
	public void share() {
		final Wechat.ShareParams sp = new Wechat.ShareParams();
		// SHARE_WEBPAGE makes this a link card. Unlike the Weibo share, the text is used as the
		// title and the URL is set on its own field rather than appended to the text.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(text);
		sp.setUrl(pageUrl);
		sp.setImageUrl(imageUrl);// 设置分享网络图片

		// Wechat.NAME selects the friend-chat platform as the destination for these parameters.
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.setPlatformActionListener(new resultListener());
		wechat.share(sp); // 开始分享
	}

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
