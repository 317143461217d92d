/*
 * Reports a live share to the server and, on a successful reply, stores the returned share count
 * and notifies local listeners. The post body carries the live id and source type saved earlier in
 * preferences, plus the common public params. Errors and auth failures are ignored.
 */
package com.belvilor.android.general_video.task;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAddWaCoinTask extends StringRequestWrapper {
	@Override
	protected void onError(int errorCode, VolleyError error) {
	}

	@Override
	protected void onSuccess(String result) {
		LogUtil.d("----share add wacoin result = " + result);
		if (!StringUtil.isNull(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// optInt returns 0 when ownShareNum is missing, so a success reply without that
				// field stores 0. A negative count leaves the stored value untouched.
				if (jsonObject.optBoolean("success") && jsonObject.optInt("ownShareNum") >= 0) {
					PrefsUtil.saveCommonIntPrefs("flag_live_share_count", jsonObject.optInt("ownShareNum"));
					// Sent through LocalBroadcastManager, so only receivers inside this app that
					// are registered for this action get it.
					Intent intent = new Intent("action_change_share_live_count");
					LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
				}
			} catch (JSONException e) {
				LogUtil.e(e);
			}
		}
	}

	@Override
	protected void onAuthFailure(int errorCode) {

	}

	@Override
	protected String generalUrl() {
		return WaquAPI.getInstance().SHARE_LIVE;
	}

	@Override
	protected ArrayMap<String, String> getPostParams() {
		ArrayMap<String, String> pb = new ArrayMap<>();
		pb.put("lsid", PrefsUtil.getCommonStringPrefs("flag_share_live_lsid", ""));
		// -1 is sent when no source type has been stored.
		pb.put("target", String.valueOf(PrefsUtil.getCommonIntPrefs("flag_share_source_type", -1)));
		PostParams.generalPubParams(pb);
		return pb;
	}
}
