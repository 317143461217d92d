package com.belvilor.android.general_video.components;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;

/**
 * A request whose answer callers may ignore: success, error and auth failure do nothing unless
 * overridden.
 */
public abstract class SimpleGsonRequestWrapper<T> extends GsonRequestWrapper<T> {

	@Override
	protected void onSuccess(T response) {
	}

	@Override
	protected void onError(int errorCode, VolleyError error) {
	}

	@Override
	protected void onAuthFailure(int errorCode) {
	}
}
