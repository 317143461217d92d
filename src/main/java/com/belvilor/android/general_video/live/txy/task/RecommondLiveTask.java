/*
 * Fetches recommended live streams for an anchor and lsid, then hands the parsed LiveContent, or a
 * failure notice, to the listener.
 */
package com.belvilor.android.general_video.live.txy.task;

import android.content.Context;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.LiveContent;

/**
 * 获取用户推荐的直播
 */
public class RecommondLiveTask extends GsonRequestWrapper<LiveContent>{

	private String mAnchor;
	private String lsid;
	private Context mContext;
	private GetRecommondLivesListener mListener;

	public RecommondLiveTask(Context context, String anchorId, String lsid, GetRecommondLivesListener listener) {
		this.mContext = context;
		this.mAnchor = anchorId;
		this.lsid = lsid;
		this.mListener = listener;
	}

	@Override
	protected String generalUrl() {
		// Both values go through ParamBuilder, and parseGetUrl combines them with the recommend
		// endpoint to form the URL.
		ParamBuilder param = new ParamBuilder();
		param.append("anchorid", mAnchor);
		param.append("lsid", lsid);
		return WaquAPI.getInstance().parseGetUrl(param.getParamList(), WaquAPI.getInstance().GET_LIVE_RECOMMOND_LIVES);
	}

	/**
	 * Auth failure is ignored, so in that case the listener hears of neither success nor failure.
	 */
	@Override
	protected void onAuthFailure(int errorCode) {
	}

	@Override
	protected void onError(int errorCode, VolleyError error) {
		if (mListener != null) {
			mListener.onGetRecommondLivesFail();
		}
	}

	@Override
	protected void onSuccess(LiveContent response) {
		// The response is forwarded even when it is null, so the listener must cope with a null
		// LiveContent.
		if (mListener != null) {
			mListener.onGetRecommondLivesSuccess(response);
		}
	}

	public interface GetRecommondLivesListener {
		public void onGetRecommondLivesSuccess(LiveContent liveContents);
		public void onGetRecommondLivesFail();
	}
}
