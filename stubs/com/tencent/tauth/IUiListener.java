/*
 * Stand-in for the QQ open SDK's callback interface (the SDK is served by no registry): the
 * members the app implements.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
