/*
 * Stand-in for the Weibo SDK's error (the SDK is served by no registry).
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
