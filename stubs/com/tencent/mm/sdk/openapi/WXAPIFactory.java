/*
 * Stand-in for the WeChat SDK's API factory (the SDK is served by no registry). WeChat counts as
 * installed while sInstalled is true (the default; a run sets it false for a device without
 * WeChat). A request is taken when WeChat is there, the app registered and the request is
 * complete. WeChat's answers go to the app's wxapi entry screen, which the app does not have, so
 * none is sent; but a pay request, which can't be paid here, is answered unpaid the way the app
 * waits for a WeChat payment's end: the local broadcast "action_wx_pay_fail", on the main thread.
 * A sign-in is answered the same way, for the local account sLocalAccount (default "local"): the
 * local broadcast named by the request's state, with the account's "code"; when a run sets
 * sLocalAccount to null it is refused with "action_share_fail", as WXAgent reports a failed auth.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static boolean sInstalled = true;

	public static String sLocalAccount = "local";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private boolean mRegistered;

			@Override
			public boolean registerApp(String id) {
				mRegistered = sInstalled && id != null;
				return mRegistered;
			}

			@Override
			public boolean isWXAppInstalled() {
				return sInstalled;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return sInstalled;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!sInstalled || !mRegistered) {
					return false;
				}
				if (req instanceof PayReq) {
					if (((PayReq) req).prepayId == null || ((PayReq) req).sign == null) {
						return false;
					}
					new Handler(Looper.getMainLooper()).post(() -> LocalBroadcastManager.getInstance(context)
							.sendBroadcast(new Intent("action_wx_pay_fail")));
					return true;
				}
				if (req instanceof SendAuth.Req) {
					final String account = sLocalAccount, state = ((SendAuth.Req) req).state;
					if (((SendAuth.Req) req).scope == null || state == null) {
						return false;
					}
					new Handler(Looper.getMainLooper()).post(() -> LocalBroadcastManager.getInstance(context).sendBroadcast(
							account == null ? new Intent("action_share_fail") : new Intent(state).putExtra("code", account)));
					return true;
				}
				return req instanceof SendMessageToWX.Req && ((SendMessageToWX.Req) req).message != null
						&& ((SendMessageToWX.Req) req).message.mediaObject != null;
			}
		};
	}
}
