package com.belvilor.android.general_video.auth;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 一次请求用的 HttpClient: the caller shuts its connection manager down when done.
 */
public class SimpleHttpClient {

	public HttpClient prepare() {
		return new DefaultHttpClient();
	}
}
