/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * A callback with a value; the stand-in answers it on the main thread.
 */
package com.tencent;

public interface TIMValueCallBack<T> {

	void onError(int code, String desc);

	void onSuccess(T t);
}
