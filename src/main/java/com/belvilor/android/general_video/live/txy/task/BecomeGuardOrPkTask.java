/*
 * Posts a guard or PK request to the become-guard endpoint and reduces the outcome to one success
 * or failure callback. The constructor only stores the values, and getPostParams reads them when
 * the request runs. Every failure path, including a null reply or a false success flag, ends in
 * onFail.
 */
package com.belvilor.android.general_video.live.txy.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.content.ResultInfoContent;

/**
 * 成为守护/pk
 */
public class BecomeGuardOrPkTask extends GsonRequestWrapper<ResultInfoContent> {

	private String anchor;
	private String lsid;
	private int wadiamond;
	private String declaration;
	private boolean isPk;
	private String pkAnchor;

	/**
	 * Optional: every hook checks it for null, so a task built with a null listener still runs but
	 * reports nothing.
	 */
	private BecomeGuardListener mListener;
	public interface BecomeGuardListener{
		public void onSuccess();
		public void onFail(String msg);
	}

	public BecomeGuardOrPkTask(String anchor, String lsid, int wadiamond, String declaration,
                               boolean isPk, String pkAnchor, BecomeGuardListener mListener){
		this.anchor = anchor;
		this.lsid = lsid;
		this.wadiamond = wadiamond;
		this.declaration = declaration;
		this.isPk = isPk;
		this.pkAnchor = pkAnchor;
		this.mListener = mListener;
	}


	@Override
	protected String generalUrl() {
		return WaquAPI.getInstance().BECOME_GUARD;
	}

	@Override
	protected ArrayMap<String, String> getPostParams() {
		// Optional text fields are left out when StringUtil.isNotNull rejects them. wadiamond and
		// isPk are always sent as text, so 0 and false become "0" and "false".
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		if (StringUtil.isNotNull(anchor)) {
			params.put("anchor", anchor);
		}
		if (StringUtil.isNotNull(lsid)) {
			params.put("lsid", lsid);
		}
		params.put("wadiamond", String.valueOf(wadiamond));
		if (StringUtil.isNotNull(declaration)) {
			params.put("declaration", declaration);
		}
		params.put("isPk", String.valueOf(isPk));
		if (StringUtil.isNotNull(pkAnchor)) {
			params.put("pkAnchor", pkAnchor);
		}
		// Shared parameters are merged into the same map that is returned.
		PostParams.generalPubParams(params);
		return params;
	}

	@Override
	protected void onAuthFailure(int errorCode) {
		if (mListener != null) {
			// Auth and transport failures pass an empty message, so only a server rejection gives
			// onFail any text.
			mListener.onFail("");
		}
	}

	@Override
	protected void onError(int errorCode, VolleyError error) {
		if (mListener != null) {
			mListener.onFail("");
		}
	}

	@Override
	protected void onSuccess(ResultInfoContent response) {
		if (null == response) {
			if (mListener != null) {
				mListener.onFail("");
			}
			return;
		}
		if (response.success) {
			if (mListener != null) {
				mListener.onSuccess();
			}
		} else {
			if (mListener != null) {
				mListener.onFail(response.msg);
			}
		}
	}
}
