/*
 * Stand-in for the WeChat SDK's API factory (the SDK is served by no registry). WeChat counts as
 * installed while sInstalled is true (the default; a run sets it false for a device without
 * WeChat). A request is taken when WeChat is there, the app registered and the request is
 * complete. WeChat's answers go to the app's wxapi entry screen, which the app does not have, so
 * each is sent the way the app waits for its end, as a local broadcast on the main thread: a share
 * taken is answered as the run sets sShareErrCode (0 done: "action_share_success"; -1 failed or -2
 * cancelled by the user, WeChat's codes: "action_share_fail"); a pay request, which can't be paid
 * here, is answered unpaid: "action_wx_pay_fail". A sign-in is answered for the local account
 * sLocalAccount (default "local"): the local broadcast named by the request's state, with the
 * account's "code"; when a run sets sLocalAccount to null it is refused with "action_share_fail",
 * as WXAgent reports a failed auth.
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

	/** How the user ends a share in WeChat: 0 done, -1 failed, -2 cancelled. */
	public static int sShareErrCode = 0;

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
				if (!(req instanceof SendMessageToWX.Req) || ((SendMessageToWX.Req) req).message == null
						|| ((SendMessageToWX.Req) req).message.mediaObject == null) {
					return false;
				}
				final String answer = sShareErrCode == 0 ? "action_share_success" : "action_share_fail";
				new Handler(Looper.getMainLooper()).post(() -> LocalBroadcastManager.getInstance(context)
						.sendBroadcast(new Intent(answer)));
				return true;
			}
		};
	}
}
