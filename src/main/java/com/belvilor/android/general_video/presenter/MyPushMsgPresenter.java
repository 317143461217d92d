/*
 * Loads pushed messages as cards in one request per call, and the tag parameter chooses which
 * day's group the server returns. Topics in the answer are saved through Keeper before anything
 * else, so they are kept even when no listener is set. Cards reach the listener together with an
 * end flag. An empty answer, an auth failure or a network error all end in onEmpty.
 */
package com.belvilor.android.general_video.presenter;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.keeper.Keeper;

/**
 * 推送消息: 按推送的日子分组, 每组以一张 "show_title" 卡开头; currentTag 是已取到的最后一组的标题,
 * 为空时从最新一组取起
 */
public class MyPushMsgPresenter extends BasePresenter<CardContent.Card> {

	/**
	 * Public so the page can set it between loads; it is sent as the tag parameter.
	 */
	public String currentTag;

	@Override
	protected void getData() {
		new GetPushMsgTask().start(CardContent.class);
	}

	private class GetPushMsgTask extends GsonRequestWrapper<CardContent> {
		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			// A null tag is sent as an empty string.
			pb.append("tag", currentTag == null ? "" : currentTag);
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().PUSH_MSG);
		}

		@Override
		protected void onSuccess(CardContent response) {
			// Topics are saved before the listener check, so they are stored even when no one
			// listens.
			if (response != null && !CommonUtil.isEmpty(response.topics)) {
				Keeper.saveTopic(response.topics, true);
			}
			if (mListener == null) {
				return;
			}
			if (response != null && !CommonUtil.isEmpty(response.cards)) {
				// The second argument is true only when the server marks this page as the last
				// with last_pos -1.
				mListener.onProvideVideos(response.cards, response.last_pos == -1);
			} else {
				mListener.onEmpty();
			}
		}

		/**
		 * An auth failure is reported the same way as an empty page.
		 */
		@Override
		protected void onAuthFailure(int errorCode) {
			if (mListener != null) {
				mListener.onEmpty();
			}
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			if (mListener != null) {
				mListener.onEmpty();
			}
		}
	}
}
