/*
 * Uploads play history for a non-sid user as one POST request and posts the outcome to the
 * handler. doAction loads mHisVideos through getVideos(50), and getPostParams builds the request
 * body from that list, so the list must be loaded before start. On failure the list is saved as
 * JSON under a per-user key and HISTORY_SYNC_FAIL carries the error number. On success that saved
 * copy is deleted. An empty list produces HISTORY_SYNC_NO without a request.
 */
package com.belvilor.android.general_video.sync.action;

import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.sync.ISyncDataAction;
import com.belvilor.android.general_video.utils.WriteLog2SDUtil;

import java.util.List;

public class SyncHisVideoAction extends AbstractSyncAction {
	//,视频id wid;
	//,播放列表id playlist;
	//,话题id topic;
	//, 播放时间 play_time;
	//,更新时间 update_time;
	private List<HisVideo> mHisVideos;

	public SyncHisVideoAction(Handler mHandler) {
		super(mHandler);
	}

	@Override
	protected String generalUrl() {
		return WaquAPI.getInstance().USER_SYNC_PLAY_HISTORY;
	}

	@Override
	protected ArrayMap<String, String> getPostParams() {
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		try {
			// If getWids throws, the remaining puts are skipped and the map is returned without
			// videoArray or the public parameters.
			params.put("videoArray",getWids());
			params.put("isLogin", "true");
			PostParams.generalPubParams(params);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return params;
	}

	private String getWids(){
		StringBuilder sb = new StringBuilder();
		int size = mHisVideos.size();

		// Records are joined with ";"; for example wid w1, no playlist, topic cid c9, msec 3000
		// and update time 1700 give "w1::c9:3000:1700".
		for(int i = 0;i < size;i++){
			HisVideo his = mHisVideos.get(i);
			//wid:playlist:cid:msec:updateTime
			if(i != 0)
				sb.append(";");
			sb.append(his.wid).append(":");
			sb.append(StringUtil.isNull(his.playlist)?"":his.playlist).append(":");
			// A missing topic or an empty cid leaves that field empty, but its ":" separator is
			// kept so the field positions stay fixed.
			sb.append(his.getTopic() != null && !StringUtil.isNull(his.getTopic().cid) ? his.getTopic().cid : "").append(":");
			sb.append(his.msec).append(":");
			sb.append(his.getUpdateTime());
		}

		WriteLog2SDUtil.append("-----> connect history : " + sb.toString());
		return sb.toString();
	}

	@Override
	protected void onAuthFailure(int errorNo) {
		sendErrorMsg(errorNo);
		WriteLog2SDUtil.append("-----> history sync onAuthFailure(), status = " + errorNo);
	}

	@Override
	protected void onError(int errorNo, VolleyError error) {
		sendErrorMsg(errorNo);
		WriteLog2SDUtil.append("-----> history sync onError(), status = " + errorNo + ", error  = " + error);
	}

	private void sendErrorMsg(int errorNo){
		//保存数据
		PrefsUtil.saveSyncData(userInfo,"flag_uid_unsync_his_data", JsonUtil.toJson(mHisVideos));
		if(mHandler != null){
			mHandler.sendMessage(mHandler.obtainMessage(ISyncDataAction.HISTORY_SYNC_FAIL, errorNo));
		}
	}

	@Override
	protected void onSuccess(String t) {
		// With a null handler nothing is reported and the saved copy is not deleted either.
		if(mHandler != null){
			mHandler.sendEmptyMessage(ISyncDataAction.HISTORY_SYNC_SUCCESS);
			PrefsUtil.delSyncData(userInfo,"flag_uid_unsync_his_data");
		}
	}

	/**同步播放记录
	 */
	@Override
	public void doAction() {
		// A null userInfo throws here; the exception is caught and logged, and no message is
		// posted for this half.
		try {
			//sid用户不进行同步
			if (!userInfo.isSidUser()) {
				mHisVideos = DaoManager.getDao(HisVideoDao.class).getVideos(50);

				WriteLog2SDUtil.append("------> current sync profile = " + userInfo.profile + ",history size = " + (CommonUtil.isEmpty(mHisVideos) ? "0" : mHisVideos.size()));

				if (CommonUtil.isEmpty(mHisVideos)) {
					mHandler.sendEmptyMessage(ISyncDataAction.HISTORY_SYNC_NO);
				} else {
					start(Request.Method.POST);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
