/*
 * Keeps a user's watch history in step across the local HisVideoDao store, a local broadcast and
 * the server's play-history sync endpoint. Saving writes locally first and announces the change.
 * Then, for a logged-in session only, it posts one encoded record. Deleting goes the other way:
 * the server is asked first, and only a success reply removes the videos from the unsynced
 * SharedPreferences list and the DAO, clears the caller's list, notifies the listener and
 * broadcasts. A separate call reports a search-history snap to the server with no result handling.
 */
package com.belvilor.android.general_video.keeper;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.components.SimpleGsonRequestWrapper;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.live.content.ResultInfoContent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HistoryKeeper {

	private static final String ACTION_DEL_HIS = "0";

	private static final String ACTION_SAVE_HIS = "1";

	/**
	 * 保存视频
	 * @param hisVideo
	 */
	public void saveVideoHistory(HisVideo hisVideo) {
		DaoManager.getDao(HisVideoDao.class).update(hisVideo);
		sendChangeHisVideoBroadcast();
		// Sessions that are not logged in keep this history only in the local store and send
		// nothing to the server.
		if (Session.getInstance().isLogined()) {
			// The record format is wid:playlist:cid:msec:updateTime; with a missing playlist or
			// topic cid written as empty, so the field positions never shift. For example, wid a,
			// no playlist, cid c, msec 1500 and update time 1000 give a::c:1500:1000;.
			final String playHistory = hisVideo.wid + ":" + (StringUtil.isNull(hisVideo.playlist) ? "" : hisVideo.playlist)
					+ ":" + (hisVideo.getTopic() == null || StringUtil.isNull(hisVideo.getTopic().cid)? "" : hisVideo.getTopic().cid)	+ ":" + hisVideo.msec + ":" + hisVideo.getUpdateTime() + ";";
			new SimpleGsonRequestWrapper<ResultInfoContent>() {

				@Override
				protected String generalUrl() {
					return WaquAPI.getInstance().USER_SYNC_PLAY_HISTORY;
				}

				@Override
				protected ArrayMap<String, String> getPostParams() {
					ArrayMap<String, String> params = PostParams.getPostParams();
					params.put("videoArray", playHistory);
					return params;
				}
			}.start(1, ResultInfoContent.class);
		}
	}

	/**
	 * 删除历史记录
	 */
	public synchronized void delHisCardList(final List<CardContent.Card> cardList, final OnDelHisListener onDelHisListener) {
		// Null or empty input sends nothing and calls neither listener method.
		if (CommonUtil.isEmpty(cardList)) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		final List<String> ids = new ArrayList<>();
		for (CardContent.Card c : cardList) {
			sb.append(c.video.wid);
			sb.append(";");
			ids.add(c.video.wid);
		}
		// Non-empty input guarantees at least one trailing separator, which is dropped here: wids
		// a and b give a;b.
		final String wids = sb.deleteCharAt(sb.length() - 1).toString();

		new GsonRequestWrapper<ResultInfoContent>() {

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().USER_SYNC_PLAY_HISTORY;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = PostParams.getPostParams();
				params.put("deleteVideoArray", wids);
				return params;
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				if (onDelHisListener != null) {
					onDelHisListener.onDelHisFail();
				}
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				if (onDelHisListener != null) {
					onDelHisListener.onDelHisFail();
				}
			}

			@Override
			protected void onSuccess(ResultInfoContent response) {
				if (response != null && response.success) {
					//删除表示用户未登录状态保存的播放记录
					delHisCardListFromSP(cardList);
					// Uses the ids collected before the request, not cardList, which is cleared
					// just after.
					DaoManager.getDao(HisVideoDao.class).deleteIds(ids, HisVideo.class);
					cardList.clear();
					if (onDelHisListener != null) {
						onDelHisListener.onDelHisSuccess();
					}
					sendChangeHisVideoBroadcast();
				}
			}
		}.start(1, ResultInfoContent.class);
	}

	/**
	 * 发送VIDEO进度改变BROADCAST
	 */
	private void sendChangeHisVideoBroadcast() {
		Intent intent = new Intent("action_change_history_video");
		LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
	}

	/**
	 * 从SharedPreferences中删除未同步的播放记录信息
	 * @param videoList 删除的播放记录列表
	 */
	private void delHisCardListFromSP(Collection<CardContent.Card> videoList) {
		if (videoList == null || videoList.size() <= 0){
			return;
		}
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		// Guests and sid users leave the stored unsynced list untouched.
		if (userInfo != null && !userInfo.isSidUser()) {
			String data = PrefsUtil.getSyncData(userInfo, "flag_uid_unsync_his_data");
			if (StringUtil.isNotNull(data)) {
				List<HisVideo> hisVideoList = JsonUtil.fromJson(data, new TypeToken<List<HisVideo>>() {}.getType());
				if (CommonUtil.isEmpty(hisVideoList)) {
					return;
				}
				List<String> delWids = new ArrayList<>();
				for (CardContent.Card c : videoList) {
					delWids.add(c.video.wid);
				}
				// Walks backwards so that removing index i never shifts an entry still to be
				// checked.
				for (int i = hisVideoList.size() - 1; i >= 0; i--) {
					if (delWids.contains(hisVideoList.get(i).wid)) {
						hisVideoList.remove(i);
					}
				}
				// An emptied list is stored as an empty string rather than as serialized JSON.
				PrefsUtil.saveSyncData(userInfo, "flag_uid_unsync_his_data", CommonUtil.isEmpty(hisVideoList) ? "" : JsonUtil.toJson(hisVideoList));
			}
		}
	}

	/**
	 * Reports the outcome of delHisCardList. Success comes only after the server confirms and the
	 * local cleanup is done; failure comes on auth failure or a request error.
	 */
	public interface OnDelHisListener {
		public void onDelHisSuccess();

		public void onDelHisFail();
	}

	/**
	 * 让服务端记录搜索历史回插的视频
	 * @param snap
	 */
	public void recordSnapHis(final Snap snap) {
		new SimpleGsonRequestWrapper<ResultInfoContent>() {

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().RECORD_SNAP_HIS;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = PostParams.getPostParams();
				params.put("qudianId", snap.qudianId);
				// A snap without a topic still posts cid, as an empty string.
				params.put("cid", snap.getTopic() == null ? "" : snap.getTopic().cid);
				return params;
			}
		}.start(1, ResultInfoContent.class);
	}

}
