/*
 * Subclasses supply generalUrl and the three callbacks. start records the target class, runs
 * onPreExecute, builds the inner request, sets retry and no-cache, and adds it to the
 * Application's queue. The inner request builds any multipart body in its constructor, so a
 * failure there means nothing is queued. Volley parses the body on its own thread through
 * parseResponse, which subclasses override for raw strings or JSONObject.
 */
package com.belvilor.android.framework.lib;

import android.support.v4.util.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.belvilor.android.framework.Application;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Map;

/**
 * Volley请求封装: the url comes from generalUrl(), POST params from getPostParams(), and the answer
 * (json, read into the class given to start) comes back on the main thread in onSuccess.
 * HTTP 401/403 go to onAuthFailure, every other failure (no answer: status 0) to onError.
 */
public abstract class GsonRequestWrapper<T> {

	private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	private static final int DEFAULT_TIMEOUT_MS = 10 * 1000;

	private Class<T> mClazz;

	protected abstract String generalUrl();

	protected abstract void onSuccess(T response);

	protected abstract void onError(int errorCode, VolleyError error);

	protected abstract void onAuthFailure(int errorCode);

	protected void onPreExecute() {
	}

	/**
	 * POST参数, null for none.
	 */
	protected ArrayMap<String, String> getPostParams() {
		return null;
	}

	protected Request.Priority setPriority() {
		return Request.Priority.NORMAL;
	}

	protected boolean needRetry() {
		return true;
	}

	protected int getTimeOutMs() {
		return DEFAULT_TIMEOUT_MS;
	}

	public void start(Class<T> clazz) {
		start(Request.Method.GET, clazz);
	}

	public void start(int method, Class<T> clazz) {
		// Must be set before the request is queued, because parseResponse reads it on Volley's
		// worker thread.
		mClazz = clazz;
		onPreExecute();
		WrapperRequest request;
		try {
			request = new WrapperRequest(method, generalUrl());
		} catch (IOException e) {
			// a multipart file that cannot be read: nothing is sent, the caller hears of it in onError
			onError(0, new VolleyError(e));
			return;
		}
		// Volley's DefaultRetryPolicy grows the timeout by the multiplier on each retry, so with
		// one retry the attempts wait 10 s and then 20 s.
		request.setRetryPolicy(new DefaultRetryPolicy(getTimeOutMs(), needRetry() ? 1 : 0, 1f));
		// Answers are never served from Volley's cache; each start reaches the network.
		request.setShouldCache(false);
		Application.getInstance().getRequestQueue().add(request);
	}

	protected T parseResponse(String body) throws Exception {
		return GSON.fromJson(body, mClazz);
	}

	/**
	 * Multipart body, null for a plain request (see MultipartStringRequestWrapper).
	 */
	byte[] getMultipartBody(String boundary) throws IOException {
		return null;
	}

	private class WrapperRequest extends Request<T> {

		/**
		 * Field initializers run after the super call but before the rest of the constructor, so
		 * the boundary is set when getMultipartBody reads it.
		 */
		private final String mBoundary = "----wq" + System.currentTimeMillis();

		private final byte[] mMultipartBody;

		WrapperRequest(int method, String url) throws IOException {
			super(method, url, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// No network response (timeout, no connection, parse failure) gives status 0.
					int status = error.networkResponse == null ? 0 : error.networkResponse.statusCode;
					// Volley raises AuthFailureError for 401 and 403.
					if (error instanceof AuthFailureError) {
						onAuthFailure(status);
					} else {
						onError(status, error);
					}
				}
			});
			// Built once per start; an IOException here reaches the catch in start, which reports
			// onError(0).
			mMultipartBody = getMultipartBody(mBoundary);
		}

		@Override
		protected Response<T> parseNetworkResponse(NetworkResponse response) {
			try {
				// Charset comes from the Content-Type header, defaulting to UTF-8.
				String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				return Response.success(parseResponse(body), HttpHeaderParser.parseCacheHeaders(response));
			} catch (Exception e) {
				// Any parse exception becomes a ParseError, which reaches onError with status 0.
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(T response) {
			// Volley delivers this on the main thread.
			onSuccess(response);
		}

		@Override
		protected Map<String, String> getParams() {
			// Volley form-encodes these only for methods that carry a body, such as POST.
			return GsonRequestWrapper.this.getPostParams();
		}

		@Override
		public String getBodyContentType() {
			// The header's boundary is the same one the body was written with.
			return mMultipartBody == null ? super.getBodyContentType() : "multipart/form-data; boundary=" + mBoundary;
		}

		@Override
		public byte[] getBody() throws AuthFailureError {
			return mMultipartBody == null ? super.getBody() : mMultipartBody;
		}

		@Override
		public Priority getPriority() {
			return setPriority();
		}
	}
}
