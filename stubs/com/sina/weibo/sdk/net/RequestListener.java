/*
 * Stand-in for the Weibo SDK's request callback (the SDK is served by no registry): the members
 * the app implements.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
