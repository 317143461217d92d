/*
 * Posts the user-data sync request with the common post parameters. It turns the outcome into
 * SYNC_USER_DATA_SUCCESS or SYNC_USER_DATA_FAIL on the handler and logs each result; failure
 * messages carry the error number in obj. doAction starts unconditionally, so the sid-user and
 * no-user checks are left to the caller.
 */
package com.belvilor.android.general_video.sync.action;

import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.sync.ISyncDataAction;
import com.belvilor.android.general_video.utils.WriteLog2SDUtil;

public class SyncUserInfoAction extends AbstractSyncAction {
	public SyncUserInfoAction(Handler mHandler) {
		super(mHandler);
	}

	@Override
	protected String generalUrl() {
		return WaquAPI.getInstance().SYNC_USER_DATA_URL;
	}

	@Override
	protected ArrayMap<String, String> getPostParams() {
		return PostParams.getPostParams();
	}

	@Override
	protected void onAuthFailure(int errorNo) {
		sendErrorMsg(errorNo);
	}

	@Override
	protected void onError(int errorNo, VolleyError error) {
		sendErrorMsg(errorNo);
	}
	
	private void sendErrorMsg(int errorNo){
		// Reads userInfo.profile, so this path needs the user captured at construction to be
		// non-null.
		WriteLog2SDUtil.append("-----> sync user data fail ,status = "+errorNo + " profile = " + userInfo.profile);
		if(mHandler != null){
			mHandler.sendMessage(mHandler.obtainMessage(ISyncDataAction.SYNC_USER_DATA_FAIL, errorNo));
		}
	}

	@Override
	protected void onSuccess(String t) {
		if(mHandler != null){
			// Logs and reports success only when a handler was given.
			WriteLog2SDUtil.append("-----> sync user data onSuccess(), profile = " + userInfo.profile);
			mHandler.sendEmptyMessage(ISyncDataAction.SYNC_USER_DATA_SUCCESS);
		}
	}

	/**同步用户数据
	 */
	@Override
	public void doAction() {
		start(Request.Method.POST);
	}
}
