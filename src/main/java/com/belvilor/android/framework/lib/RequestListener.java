/*
 * Single callback for ServiceManager.get; content is null on every failure.
 */
package com.belvilor.android.framework.lib;

/**
 * 网络请求回调, statusCode为http状态码(无响应时为0)
 */
public interface RequestListener {

	void onComplete(int statusCode, String content);
}
