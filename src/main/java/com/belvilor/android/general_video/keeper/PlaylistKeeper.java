/*
 * Follows or unfollows a playlist on the server and updates the app after a successful answer.
 * Each public entry logs a button-click analytics event first, then doAction posts the playlist id
 * to the follow or the cancel address. A response whose body is not a success, and an auth
 * failure, both end in the same failure toast as a network error. Only a success changes
 * playList.liked, calls the listener and sends the local broadcast.
 */
package com.belvilor.android.general_video.keeper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;

/**
 * 关注/取消关注趣单. The PlayList's liked flag changes only after the server reports success; then
 * the listener is called and "action_pl_attention_change" is broadcast locally with the playlist,
 * so other screens showing it follow.
 */
public class PlaylistKeeper {

	public static void keepPlaylist(Context context, PlayList playList, String refer, PlActionListener listener, String wid) {
		// Without a source, sfrom is logged as an empty value.
		keepPlaylist(context, playList, refer, listener, wid, "");
	}

	/**
	 * @param wid the video watched when following, logged as otherinfo
	 * @param sfrom where the follow prompt came from
	 */
	public static void keepPlaylist(Context context, PlayList playList, String refer, PlActionListener listener, String wid, String sfrom) {
		// The event is logged at tap time, before the request, so it counts taps whatever the
		// server answers.
		Analytics.getInstance().event("btncli", "type:qd_attend", "refer:" + refer, "infoid:" + playList.id, "otherinfo:" + wid, "sfrom:" + sfrom);
		doAction(context, playList, true, listener);
	}

	public static void deletePlaylist(Context context, PlayList playList, String refer, PlActionListener listener, String wid) {
		// Unfollowing logs no sfrom.
		Analytics.getInstance().event("btncli", "type:qd_cancel_attend", "refer:" + refer, "infoid:" + playList.id, "otherinfo:" + wid);
		doAction(context, playList, false, listener);
	}

	private static void doAction(final Context context, final PlayList playList, final boolean keep, final PlActionListener listener) {
		new StringRequestWrapper() {
			@Override
			protected String generalUrl() {
				return keep ? WaquAPI.getInstance().ATTEND_PLAYLIST : WaquAPI.getInstance().CANCEL_ATTEND_PLAYLIST;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = PostParams.getPostParams();
				// Only the playlist id is added to the common post parameters.
				params.put("qdid", playList.id);
				return params;
			}

			@Override
			protected void onSuccess(String content) {
				// An HTTP success whose body is not a success is treated like a failed request.
				boolean success = JsonUtil.isSuccess(content);
				if (success) {
					// The shared PlayList object is changed in place, so every holder of the same
					// instance sees the new state.
					playList.liked = keep;
					CommonUtil.showToast(context, keep ? "已关注趣单" : "已取消关注", Toast.LENGTH_SHORT);
					// The listener is optional; the toast and the broadcast happen without it.
					if (listener != null) {
						if (keep) {
							listener.keepPlSuccess();
						} else {
							listener.delPlSuccess();
						}
					}
					Intent intent = new Intent("action_pl_attention_change");
					intent.putExtra("extra_playlist", playList);
					// The broadcast is local to the app and carries the updated playlist, so
					// listeners read liked from it.
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				} else {
					onError(0, null);
				}
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				// Auth failures show the same retry toast; the error code is not shown to the
				// user.
				onError(errorCode, null);
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				CommonUtil.showToast(context, keep ? "关注失败，请稍后重试" : "取消关注失败，请稍后重试", Toast.LENGTH_SHORT);
			}
		}.start(1);
	}

	public interface PlActionListener {
		void keepPlSuccess();

		void delPlSuccess();
	}
}
