/*
 * Asks the server to lift a mic ban on a seat, using the unban endpoint and its own failure text.
 * unForbidSeatMember checks connectivity first and otherwise starts a POST with no retry and a
 * 20-second timeout. Failures appear only as toasts, and success reaches the listener along with
 * this task's seat type.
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

public class UnForbidSeatMemberTask {

	private OnLineMicListener listener;
	private String lsid;
	private String targetUid;
	private String sitType;
	private String refer;

	public UnForbidSeatMemberTask(String lsid, String targetUid, String sitType, String refer,
			OnLineMicListener listener) {
		this.lsid = lsid;
		this.sitType = sitType;
		this.targetUid = targetUid;
		this.refer = refer;
		this.listener = listener;
	}

	public void unForbidSeatMember() {
		// With no network only the toast appears. No request is made and the listener is not
		// called.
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
					return WaquAPI.getInstance().ACTION_UNBAN_MIC_URL;
				}

				@Override
				protected boolean needRetry() {
					return false;
				}

				@Override
				protected int getTimeOutMs() {
					// 20000 ms, that is, 20 seconds before the request times out.
					return 20000;
				}

				@Override
				protected ArrayMap<String, String> getPostParams() {
					ArrayMap<String, String> params = new ArrayMap<>();
					// lsid falls back to an empty string when StringUtil.isNull accepts it, while
					// the seat type and target uid go in unchanged.
					params.put("lsid", StringUtil.isNull(lsid) ? "" : lsid);
					params.put("targetSitType", sitType);
					params.put("targetUid", targetUid);
					PostParams.generalPubParams(params);
					return params;
				}

				@Override
				protected void onAuthFailure(int errorCode) {
					CommonUtil.showToast("解除禁麦失败,请稍后重试");
				}

				@Override
				protected void onError(int errorCode, VolleyError error) {
					CommonUtil.showToast("解除禁麦失败,请稍后重试");
				}

				@Override
				protected void onSuccess(OnLineMicContent response) {
					if (null == response) {
						CommonUtil.showToast("解除禁麦失败,请稍后重试");
					} else if (!response.success) {
						// The server's msg is preferred, and the fixed text covers an empty msg.
						CommonUtil.showToast(StringUtil.isNull(response.msg) ? "解除禁麦失败,请稍后重试"
								: response.msg);
					} else {
						if (listener != null) {
							// mic is forwarded only when imMsg and mic are both present, otherwise
							// null is passed, so the listener learns of the success either way.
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
