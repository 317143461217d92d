/*
 * Follows or unfollows a topic. Every overload ends in the seven-argument change, which first
 * writes topic.status and saves the topic, then may log an event, post to the server and show a
 * toast. The short overloads both report and sync. syncLikeTopics posts every locally liked topic
 * in one request. doAction picks the address from WaquAPI when the request is built and broadcasts
 * a refresh when the server answers.
 */
package com.belvilor.android.general_video.components;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;

import java.util.List;

/**
 * 订阅话题: the like is kept on the topic at once (status 1) and then sent to the server.
 */
public class TopicLike {

	/**
	 * These values are written straight into topic.status, so status 0 means not followed and
	 * status 1 means followed.
	 */
	public static final int ACTION_UNLIKE = 0;
	public static final int ACTION_LIKE = 1;

	public static void doLike(Topic topic, boolean showToast, String refer) {
		doLike(topic, showToast, refer, topic.cid);
	}

	public static void doLike(Topic topic, boolean showToast, String refer, String cid) {
		change(topic, ACTION_LIKE, showToast, refer, cid);
	}

	public static void doUnlike(Topic topic, boolean showToast, String refer) {
		doUnlike(topic, showToast, refer, topic.cid);
	}

	public static void doUnlike(Topic topic, boolean showToast, String refer, String cid) {
		change(topic, ACTION_UNLIKE, showToast, refer, cid);
	}

	/** sync: 同时发给服务器 */
	public static void doLike(Topic topic, boolean showToast, String refer, boolean sync) {
		// Reporting is always on here; only the server request can be skipped.
		change(topic, ACTION_LIKE, showToast, true, refer, topic.cid, sync);
	}

	/** report: 记统计事件 */
	public static void doLike(Topic topic, boolean showToast, boolean report, String refer, boolean sync) {
		change(topic, ACTION_LIKE, showToast, report, refer, topic.cid, sync);
	}

	/** done 在本地改完后运行; cid 为空时用话题的 */
	public static void doUnlike(Topic topic, boolean showToast, boolean report, Runnable done, String refer, String cid) {
		// A null or empty cid falls back to topic.cid for the analytics event.
		change(topic, ACTION_UNLIKE, showToast, report, refer, cid == null || cid.isEmpty() ? topic.cid : cid, true);
		// done runs after the local save and after the request has been started, not after the
		// server answers.
		if (done != null) {
			done.run();
		}
	}

	private static void change(Topic topic, int action, boolean showToast, String refer, String cid) {
		change(topic, action, showToast, true, refer, cid, true);
	}

	private static void change(Topic topic, int action, boolean showToast, boolean report, String refer, String cid, boolean sync) {
		// The local state changes before any request, so the UI shows the new state at once. A
		// failed request only logs in onError, and the status is not set back.
		topic.status = action;
		TopicDao.getInstance().save(topic);
		if (report) {
			Analytics.getInstance().event(action == ACTION_LIKE ? "ltag" : "ultag", "refer:" + refer, "cid:" + cid);
		}
		if (sync) {
			// The request always carries topic.cid; the cid argument only goes into the analytics
			// event.
			doAction(action, topic.cid);
		}
		if (showToast) {
			CommonUtil.showToast(action == ACTION_LIKE ? "已关注话题" : "已取消");
		}
	}

	/** 把本地订阅的全部话题同步到服务器 */
	public static void syncLikeTopics() {
		List<Topic> topics = TopicDao.getInstance().getLikedTopics();
		if (CommonUtil.isEmpty(topics)) {
			return;
		}
		// The cids are joined with commas, for example a, b, c gives "a,b,c" and is sent as a
		// single follow request.
		StringBuilder tids = new StringBuilder();
		for (Topic topic : topics) {
			if (tids.length() > 0) {
				tids.append(',');
			}
			tids.append(topic.cid);
		}
		doAction(ACTION_LIKE, tids.toString());
	}

	/** tids: 逗号分隔的话题 id */
	public static void doAction(final int action, final String tids) {
		new StringRequestWrapper() {

			@Override
			protected String generalUrl() {
				// The address is read from WaquAPI when the request runs, so it follows a
				// WaquAPI.reset done earlier.
				return action == ACTION_LIKE ? WaquAPI.getInstance().ATTEND_TOPIC : WaquAPI.getInstance().CANCEL_ATTEND_TOPIC;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = new ArrayMap<>();
				// "tag" carries either one cid or the comma list from syncLikeTopics.
				params.put("tag", tids);
				PostParams.generalPubParams(params);
				return params;
			}

			@Override
			protected void onSuccess(String response) {
				// 订阅频道随关注的话题变: 首页的订阅页重新取
				LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_pl_attention_change"));
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				LogUtil.d("topic like sync failed: " + errorCode);
			}

			@Override
			protected void onAuthFailure(int errorCode) {
			}
		}.start(1);
	}
}
