/*
 * Gives static access to one shared NetworkService and one DatabaseManager, both created when the
 * class loads. NetworkService.get wraps a StringRequestWrapper and folds its three outcomes into a
 * single RequestListener call. getSync bypasses Volley and reads the body over an
 * HttpURLConnection on the calling thread.
 */
package com.belvilor.android.framework;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.store.db.DatabaseManager;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * 公共服务入口
 */
public class ServiceManager {

	private static final NetworkService NETWORK_SERVICE = new NetworkService();

	private static final DatabaseManager DATABASE_MANAGER = new DatabaseManager();

	public static NetworkService getNetworkService() {
		return NETWORK_SERVICE;
	}

	public static DatabaseManager getDatabaseManager() {
		return DATABASE_MANAGER;
	}

	/**
	 * 网络请求: get answers on the main thread, getSync blocks (not for the main thread).
	 */
	public static class NetworkService {

		public void get(final String url, final RequestListener listener) {
			new StringRequestWrapper() {
				@Override
				protected String generalUrl() {
					return url;
				}

				@Override
				protected void onSuccess(String response) {
					// Any answer Volley delivers is reported as 200; both failure paths pass their
					// status (0 with no answer) and null content.
					listener.onComplete(200, response);
				}

				@Override
				protected void onError(int errorCode, VolleyError error) {
					listener.onComplete(errorCode, null);
				}

				@Override
				protected void onAuthFailure(int errorCode) {
					listener.onComplete(errorCode, null);
				}
			}.start();
		}

		/**
		 * @return the body of a 2xx answer, else null
		 */
		public String getSync(String url) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				// 10 s each for connecting and for waiting on data.
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				// Integer division keeps only the class: 204/100 is 2 and is read, 304/100 is 3
				// and gives null.
				if (conn.getResponseCode() / 100 != 2) {
					return null;
				}
				InputStream in = conn.getInputStream();
				try {
					return IOUtils.toString(in, "UTF-8");
				} finally {
					// The stream is closed here, before the outer finally disconnects.
					in.close();
				}
			} catch (IOException e) {
				// A network or read error also gives null, so callers cannot tell it apart from a
				// non-2xx answer.
				LogUtil.e(e);
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
