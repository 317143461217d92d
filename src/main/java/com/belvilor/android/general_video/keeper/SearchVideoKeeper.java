/*
 * Follows or unfollows a search query on the server. Each entry logs an analytics event, then
 * doAction posts the query to the follow or the cancel address. The listener method for the
 * direction is called only when the response body reports success. Failed bodies, auth failures
 * and request errors all show a failure toast.
 */
package com.belvilor.android.general_video.keeper;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;

/**
 * 关注/取消关注一个搜索词的视频 (播放页顶部的搜索结果卡片). The listener is called only after the
 * server reports success.
 */
public class SearchVideoKeeper {

	/**
	 * Instance methods, unlike the static ones in PlaylistKeeper, so callers need an instance.
	 */
	public void attendSearchVideo(Context context, String query, String refer, AttendSearchVideoListener listener) {
		Analytics.getInstance().event("btncli", "type:search_attend", "refer:" + refer, "infoid:" + query);
		doAction(context, query, true, listener);
	}

	public void cancelAttendSearchVideo(Context context, String query, String refer, AttendSearchVideoListener listener) {
		Analytics.getInstance().event("btncli", "type:search_cancel_attend", "refer:" + refer, "infoid:" + query);
		doAction(context, query, false, listener);
	}

	private void doAction(final Context context, final String query, final boolean attend, final AttendSearchVideoListener listener) {
		new StringRequestWrapper() {
			@Override
			protected String generalUrl() {
				return attend ? WaquAPI.getInstance().ATTEND_SEARCH_VIDEO : WaquAPI.getInstance().CANCEL_ATTEND_SEARCH_VIDEO;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = PostParams.getPostParams();
				// The query itself is the id sent to the server, under "q".
				params.put("q", query);
				return params;
			}

			@Override
			protected void onSuccess(String content) {
				boolean success = JsonUtil.isSuccess(content);
				// A body that is not a success goes through onError, so the user sees the same
				// failure toast as on a network error.
				if (!success) {
					onError(0, null);
				} else if (attend) {
					// The listener is called without a null check, so callers must pass one.
					listener.attendSearchVideoSuccess();
				} else {
					listener.cancelSearchVideoSuccess();
				}
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				// Auth failures are reported as a plain follow failure.
				onError(errorCode, null);
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				CommonUtil.showToast(context, attend ? "关注失败，请稍后重试" : "取消关注失败，请稍后重试", Toast.LENGTH_SHORT);
			}
		}.start(1);
	}

	public interface AttendSearchVideoListener {
		void attendSearchVideoSuccess();

		void cancelSearchVideoSuccess();
	}
}
