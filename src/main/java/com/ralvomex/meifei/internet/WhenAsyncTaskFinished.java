package com.ralvomex.meifei.internet;

import java.util.Map;

public interface WhenAsyncTaskFinished {
	/**
	 * 异步请求结束后在主线程回调
	 * @param resMap 服务器返回的键值对
	 * @param servletName 请求的 servlet 名称
	 */
	void whenAsyncTaskFinished(Map resMap, String servletName);
}
