/*
 * Favorites and unfavorites a video on the server. Each call logs an analytics event, then posts
 * the wid through post, which turns every outcome into a RequestListener call. send reads the JSON
 * success flag, and only on success sets video.saved, sends two broadcasts and calls the
 * VideoFavorListener. doFavorVideoAction uploads many wids at once and passes the raw answer to
 * its caller.
 */
package com.belvilor.android.general_video.components;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 收藏视频: favorites are kept on the server for the account; the video's saved flag follows.
 */
public class VideoFavor {

	/**
	 * The event is logged before the request, so it is recorded whether or not the server accepts
	 * the favorite.
	 */
	public static void favorVideo(Context context, Video video, String refer, boolean showToast, VideoFavorListener listener) {
		Analytics.getInstance().event("favor", "wid:" + video.wid, "refer:" + refer);
		send(WaquAPI.getInstance().FAVOR_VIDEO, video, true, showToast, listener);
	}

	public static void cancleFavorVideo(Context context, Video video, String refer, boolean showToast, VideoFavorListener listener) {
		Analytics.getInstance().event("unfavor", "wid:" + video.wid, "refer:" + refer);
		send(WaquAPI.getInstance().CANCEL_FAVOR_VIDEO, video, false, showToast, listener);
	}

	/**
	 * Sends the wids of locally kept videos to the account's favorites; the listener gets the answer.
	 */
	public static void doFavorVideoAction(List<KeepVideo> videos, final RequestListener listener) {
		final StringBuilder wids = new StringBuilder();
		for (KeepVideo video : videos) {
			// The wids are joined with commas, for example wids 1 and 2 give "1,2". An empty list
			// posts an empty string.
			wids.append(wids.length() == 0 ? "" : ",").append(video.wid);
		}
		// No saved flag is changed here; the caller's listener gets the status code and body and
		// decides what to do.
		post(WaquAPI.getInstance().FAVOR_VIDEO, wids.toString(), listener);
	}

	private static void send(String url, final Video video, final boolean favor, final boolean showToast, final VideoFavorListener listener) {
		post(url, video.wid, new RequestListener() {
			@Override
			public void onComplete(int rspCode, String rspStr) {
				boolean success = false;
				try {
					// Success needs a non-null body that parses as JSON with success true. An
					// error or auth failure (null body), a parse error, or a missing field all
					// count as failure.
					success = rspStr != null && new JSONObject(rspStr).optBoolean("success");
				} catch (JSONException e) {
					LogUtil.e(e);
				}
				if (success) {
					// The flag changes only after the server confirms, so a failed request leaves
					// it as it was.
					video.saved = favor;
					// the pages showing this video take its saved flag (the play page's bar, the snap's source)
					Intent changed = new Intent("action_action_video_fav_change").putExtra("extra_video", video);
					LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(changed);
					// A second, system-wide broadcast goes out under a different action name,
					// carrying the same video.
					WaquApplication.getInstance().sendBroadcast(new Intent("action_video_fav_change").putExtra("extra_video", video));
					if (listener != null) {
						if (favor) {
							listener.favorSuccess();
						} else {
							listener.cancelFavorSuccess();
						}
					}
				}
				// The toast shows on both outcomes and names the action, for example "已收藏" or
				// "取消收藏失败,请重试".
				if (showToast) {
					CommonUtil.showToast(success ? (favor ? "已收藏" : "已取消收藏") : (favor ? "收藏失败,请重试" : "取消收藏失败,请重试"));
				}
			}
		});
	}

	/**
	 * Every outcome reaches the listener exactly once: 200 with the body on success, or the error
	 * code with a null body.
	 */
	private static void post(final String url, final String wids, final RequestListener listener) {
		new StringRequestWrapper() {
			@Override
			protected String generalUrl() {
				return url;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = new ArrayMap<>();
				params.put("wids", wids);
				PostParams.generalPubParams(params);
				return params;
			}

			@Override
			protected void onSuccess(String response) {
				// The listener is called without a null check, so it must be non-null; send always
				// passes one.
				listener.onComplete(200, response);
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				listener.onComplete(errorCode, null);
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				listener.onComplete(errorCode, null);
			}
		}.start(1);
	}

	public interface VideoFavorListener {
		void favorSuccess();

		void cancelFavorSuccess();
	}
}
