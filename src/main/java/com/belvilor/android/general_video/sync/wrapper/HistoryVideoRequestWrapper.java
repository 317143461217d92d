/*
 * Wraps a Gson request for a user's watch history so that, for request type 1, history watched
 * locally but not yet synced is merged into the server result or used in its place. Each of the
 * three network callbacks checks requestType. Other types pass straight through to the abstract
 * success or onError(int). Type 1 reads the current user from Session and loads the unsynced list
 * from preferences through getHisVideoList. Subclasses implement only success and onError(int) and
 * receive the merged outcome.
 */
package com.belvilor.android.general_video.sync.wrapper;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.content.HistoryContent;
import com.belvilor.android.general_video.utils.WriteLog2SDUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class HistoryVideoRequestWrapper extends GsonRequestWrapper<HistoryContent> {

	//1: 登陆后请求，需合并本地未同步的历史
	private int requestType;

	protected HistoryVideoRequestWrapper(int requestType) {
		this.requestType = requestType;
	}

	@Override
	protected void onAuthFailure(int flag) {
		// For type 1, a failed auth still ends in success when local unsynced history exists, and
		// only an empty local list falls back to onError(flag). If IllegalUserException is thrown
		// it is only logged, and neither success nor onError(int) runs.
		try {
			if (requestType != 1) {
				onError(flag);
			} else {
				UserInfo userInfo = Session.getInstance().getUserInfo();
				ArrayList<HisVideo> hisVideoList = getHisVideoList(userInfo);
				if(CommonUtil.isEmpty(hisVideoList)){
					onError(flag);
				}else{
					HistoryContent historyContent = new HistoryContent();
					historyContent.videos = hisVideoList;
					success(historyContent);
				}
			}
		} catch (IllegalUserException e) {
			LogUtil.e(e);
		}
	}

	@Override
	protected void onError(int flag, VolleyError error) {
		// Uses the same fallback as onAuthFailure, and only the flag is passed on, not the
		// VolleyError.
		try {
			if (requestType != 1) {
				onError(flag);
			} else {
				UserInfo userInfo = Session.getInstance().getUserInfo();
				ArrayList<HisVideo> hisVideoList = getHisVideoList(userInfo);
				if(CommonUtil.isEmpty(hisVideoList)){
					onError(flag);
				}else{
					HistoryContent historyContent = new HistoryContent();
					historyContent.videos = hisVideoList;
					success(historyContent);
				}
			}
		} catch (IllegalUserException e) {
			LogUtil.e(e);
		}
	}

	@Override
	protected void onSuccess(HistoryContent historyContent) {
		try {
			if (requestType != 1) {
				success(historyContent);
			} else {

				UserInfo userInfo = Session.getInstance().getUserInfo();
				ArrayList<HisVideo> hisVideoList = getHisVideoList(userInfo);
				// A null body becomes a new content object that holds only the local list.
				if(null==historyContent){
					historyContent = new HistoryContent();
					historyContent.videos = hisVideoList;
				}else if (CommonUtil.isEmpty(historyContent.videos)) {
					historyContent.videos = hisVideoList;
				} else if (!CommonUtil.isEmpty(hisVideoList)) {
					// Local entries go in front of the server list, so server [s1, s2] with local
					// [l1] becomes [l1, s1, s2]. No duplicate check is made between the two lists.
					historyContent.videos.addAll(0, hisVideoList);
				}
				success(historyContent);
			}
		} catch (IllegalUserException e) {
			LogUtil.e(e);
		}
	}

	public ArrayList<HisVideo> getHisVideoList(UserInfo userInfo){
		ArrayList<HisVideo> hisVideoList = new ArrayList<HisVideo>();
		// SID users, and users whose sync status flag is set, have nothing to merge, so an empty
		// list is returned without reading the stored JSON.
		if (userInfo.isSidUser() || PrefsUtil.isSyncSuc(userInfo, "flag_sync_data_status")) {
			return hisVideoList;
		}
		try {
			String hisVideoJson = PrefsUtil.getSyncData(userInfo, "flag_uid_unsync_his_data");
			WriteLog2SDUtil.append("-----> sp his video json " + hisVideoJson);
			// If parsing throws, the catch leaves the empty list created above in place, so the
			// caller gets an empty list rather than an exception.
			hisVideoList = JsonUtil.fromJson(hisVideoJson, new TypeToken<List<HisVideo>>(){}.getType());
			printHisVideo(hisVideoList);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return hisVideoList;
	}

	public void printHisVideo(List<HisVideo> hisVideoList) {
		// Titles are written only while logging is enabled and the list is non-empty.
		if (!Config.LOG_CLOSED && !CommonUtil.isEmpty(hisVideoList)) {
			for (HisVideo h : hisVideoList) {
				WriteLog2SDUtil.append("-----> his video title : " + h.title);
			}
		}
	}

	protected abstract void success(HistoryContent historyContent);

	protected abstract void onError(int flag);
}
