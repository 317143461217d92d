/*
 * Uploads the cids of liked topics for a non-sid user as one POST request. It reports
 * TOPIC_SYNC_SUCCESS, TOPIC_SYNC_NO or TOPIC_SYNC_FAIL to the handler. doAction loads mTopicList
 * from TopicDao before starting, and getPostParams builds the body from that list. On failure the
 * list is stored as JSON under a per-user key before the fail message is sent; on success that
 * stored copy is removed.
 */
package com.belvilor.android.general_video.sync.action;

import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.sync.ISyncDataAction;
import com.belvilor.android.general_video.utils.WriteLog2SDUtil;

import java.util.List;

public class UploadTopicAction extends AbstractSyncAction {
	private List<Topic> mTopicList;

	public UploadTopicAction(Handler mHandler) {
		super(mHandler);
	}

	@Override
	protected String generalUrl() {
		return WaquAPI.getInstance().TOPIC_UPLOAD;
	}

	@Override
	protected ArrayMap<String, String> getPostParams() {
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		try {
			// If generalSyncList throws, the public parameters are not added and the map goes out
			// with whatever was put before the exception.
			params.put("list", generalSyncList());
			PostParams.generalPubParams(params);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return params;
	}

	private String generalSyncList() {
		StringBuilder sb = new StringBuilder();
		int size = mTopicList.size();
		// Joins cids with commas and no trailing separator, for example a, b, c gives "a,b,c".
		for (int i = 0; i < size; i++) {
			Topic topic = mTopicList.get(i);
			if (i != 0)
				sb.append(",");
			sb.append(topic.cid);
		}

		return sb.toString();
	}

	@Override
	protected void onAuthFailure(int errorNo) {
		sendErrorMsg(errorNo);
		WriteLog2SDUtil.append("-----> topic sync onAuthFailure(), status = " + errorNo);
	}

	@Override
	protected void onError(int errorNo, VolleyError error) {
		sendErrorMsg(errorNo);
		WriteLog2SDUtil.append("-----> topic sync onError(), status = " + errorNo + ", error  = " + error);
	}

	private void sendErrorMsg(int errorNo) {
		// Saved before the fail message is posted, so the JSON copy exists by the time the handler
		// sees the failure.
		PrefsUtil.saveSyncData(userInfo,"flag_uid_unsync_topic_data", JsonUtil.toJson(mTopicList));
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(ISyncDataAction.TOPIC_SYNC_FAIL, errorNo));
		}
	}

	@Override
	protected void onSuccess(String arg0) {
		// With a null handler the stored copy from an earlier failure is kept.
		if (mHandler != null) {
			WriteLog2SDUtil.append("-----> topic sync onSuccess(), response = " + arg0);
			mHandler.sendEmptyMessage(ISyncDataAction.TOPIC_SYNC_SUCCESS);
			PrefsUtil.delSyncData(userInfo,"flag_uid_unsync_topic_data");
		}
	}

	@Override
	public void doAction() {
		try {
			if(!userInfo.isSidUser()){
				mTopicList = DaoManager.getDao(TopicDao.class).getLikedTopics();
				WriteLog2SDUtil.append("------> current sync profile = " + userInfo.profile + ",topic size = " + (CommonUtil.isEmpty(mTopicList) ? "0" : mTopicList.size()));
				// No request is sent when there are no liked topics; the handler gets
				// TOPIC_SYNC_NO, which SyncDataAction treats as success.
				if (CommonUtil.isEmpty(mTopicList)) {
					if (mHandler != null) {
						//没有需要同步的
						mHandler.sendEmptyMessage(ISyncDataAction.TOPIC_SYNC_NO);
					}
				} else {
					start(Request.Method.POST);
				}
			}
		} catch (Exception e) {
			// A null userInfo or a DAO exception ends here with no message posted, so a caller
			// waiting for both halves gets no topic result.
			LogUtil.e(e);
		}
	}
}
