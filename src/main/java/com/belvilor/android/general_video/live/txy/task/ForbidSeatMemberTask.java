/*
 * Asks the server to ban a user's mic on a given seat, after a connectivity check.
 * forbidSeatMember either shows the no-network toast and sends nothing, or builds and starts an
 * anonymous POST with no retry and a 20-second timeout. Failures show up only as toasts, while
 * success goes to the listener together with the seat type this task holds.
 */
package com.belvilor.android.general_video.live.txy.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.OnLineMicContent;
import com.belvilor.android.general_video.live.liveinterface.OnLineMicListener;

public class ForbidSeatMemberTask {

	private OnLineMicListener listener;
	private String lsid;
	private String targetUid;
	private String sitType;
	private String refer;

	public ForbidSeatMemberTask(String lsid, String targetUid, String sitType, String refer,
                                OnLineMicListener listener){
		this.lsid = lsid;
		this.sitType = sitType;
		this.targetUid = targetUid;
		this.refer = refer;
		this.listener = listener;
	}

	public void forbidSeatMember() {
		// Connectivity is checked once, before the request is built. With no network, no request
		// is made and the listener is never called.
		if (!NetworkUtil.isConnected(WaquApplication.getInstance())) {
			CommonUtil.showToast(WaquApplication.getInstance().getString(R.string.no_net_error));
		} else {
			new GsonRequestWrapper<OnLineMicContent>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

				}

				@Override
				protected String generalUrl() {
					return WaquAPI.getInstance().ACTION_BAN_MIC_URL;
				}

				@Override
				protected boolean needRetry() {
					return false;
				}

				@Override
				protected int getTimeOutMs() {
					return 20000;
				}

				@Override
				protected ArrayMap<String, String> getPostParams() {
					ArrayMap<String, String> params = new ArrayMap<>();
					// lsid is sent as an empty string when StringUtil.isNull accepts it, while
					// sitType and targetUid go in as given.
					params.put("lsid", StringUtil.isNull(lsid) ? "" : lsid);
					params.put("targetSitType", sitType);
					params.put("targetUid", targetUid);
					PostParams.generalPubParams(params);
					return params;
				}

				@Override
				protected void onAuthFailure(int errorCode) {
					CommonUtil.showToast("禁麦失败,请稍后重试");
				}

				@Override
				protected void onError(int errorCode, VolleyError error) {
					CommonUtil.showToast("禁麦失败,请稍后重试");
				}

				@Override
				protected void onSuccess(OnLineMicContent response) {
					if (null == response) {
						CommonUtil.showToast("禁麦失败,请稍后重试");
					} else if (!response.success) {
						// A server rejection shows the server's own msg, falling back to the fixed
						// failure text when that msg is empty.
						CommonUtil.showToast(StringUtil.isNull(response.msg) ? "禁麦失败,请稍后重试"
								: response.msg);
					} else {
						if (listener != null) {
							// The mic data from the IM message is passed on only when both imMsg
							// and mic exist. Otherwise the listener still learns of the success,
							// with null.
							if (response.imMsg != null && response.imMsg.mic != null) {
								listener.banMicSuccess(response.imMsg.mic, sitType);
							} else {
								listener.banMicSuccess(null, sitType);
							}
						}
					}
				}
			}.start(Request.Method.POST, OnLineMicContent.class);
		}
	}
}
