/*
 * Stand-in for the Alipay SDK's PayTask (the SDK is served by no registry): the members the app
 * calls. No payment can be made here, so pay() always answers unpaid: resultStatus 4000 (order
 * not paid), in the "key={value};" form the app's AliPayResult reads.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={4000};memo={order not paid};result={}";
	}
}
