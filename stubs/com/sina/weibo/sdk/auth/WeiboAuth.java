/*
 * Stand-in for the Weibo SDK's sign-in settings (the SDK is served by no registry): the app's key,
 * redirect address and scope, which the stand-in's sign-in has no use for.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
