/*
 * Stand-in for the Weibo SDK's access token (the SDK is served by no registry): read from a
 * sign-in answer; valid while it has a token that has not expired.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

	private String mToken;
	private long mExpiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (values != null) {
			token.mToken = values.getString("access_token");
			try {
				token.mExpiresTime = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000;
			} catch (NumberFormatException e) {
				token.mExpiresTime = 0;
			}
		}
		return token;
	}

	public boolean isSessionValid() {
		return mToken != null && mToken.length() > 0 && System.currentTimeMillis() < mExpiresTime;
	}
}
