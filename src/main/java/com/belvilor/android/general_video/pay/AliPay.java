/*
 * Starts an Alipay payment and reports its outcome as a local broadcast. startPay returns at once,
 * and the SDK call and result mapping run on a new background thread. Listeners learn the result
 * only by registering for one of four action strings with the application's LocalBroadcastManager.
 */
package com.belvilor.android.general_video.pay;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.pay.content.AliPayResult;

public class AliPay {

	public void startPay(final Activity activity, final String payInfo){
		// The Activity is captured for the SDK PayTask and for the package name; the broadcast
		// itself goes through the application instance.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
		        PayTask alPay = new PayTask(activity);
		        // 调用支付接口，获取支付结果
		        String result = alPay.pay(payInfo, true);

		        // AliPayResult parses the raw result string, and only its resultStatus is used
		        // here.
		        AliPayResult aliPayResult = new AliPayResult(result);
		        Intent intent = new Intent();
		        intent.setPackage(activity.getPackageName());
		        /**
		         * 9000表示支付成功
				 * 8000表示支付等待结果
				 * 6001表示取消支付
		         */
		        // 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
		        String resultStatus = aliPayResult.getResultStatus();
		        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
		        if (TextUtils.equals(resultStatus, "9000")) {
		        	// Each status maps to exactly one action, e.g. "8000" becomes
		        	// action_alipay_waiting. Any unlisted status, including null, falls through to
		        	// action_alipay_fail.
		        	intent.setAction("action_alipay_success");
		        } else if(TextUtils.equals(resultStatus, "8000")){
		        	// "支付结果确认中"
		        	intent.setAction("action_alipay_waiting");
		        } else if(TextUtils.equals(resultStatus, "6001")){
					//用户中途取消
		        	intent.setAction("action_alipay_cancel");
		        } else {
		        	//其他值就可以判断为支付失败
		        	intent.setAction("action_alipay_fail");
		        }
		        // Sent from the background thread, so receivers get the outcome asynchronously
		        // relative to startPay's return.
		        LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
			}
		};
		
		// 必须异步调用
        Thread payThread = new Thread(payRunnable);
        // A new thread is made per call, and nothing stops two payments running at once if
        // startPay is called twice.
        payThread.start();
	}
}
