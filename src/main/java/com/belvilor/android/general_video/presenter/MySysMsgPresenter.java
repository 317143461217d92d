/*
 * Loads system notices 20 at a time and keeps the last answer so the next request can continue
 * from its lastPos. Load type 1 always restarts at 0. Any other type continues from the stored
 * lastPos, or from 0 when nothing is stored. A failed request reports onEmpty and leaves the
 * stored answer as it was.
 */
package com.belvilor.android.general_video.presenter;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.UserMsgContent;

/**
 * 系统通知, 每页 20 条; 加载类型 1 从头取, 其他接着上一页的 lastPos
 */
public class MySysMsgPresenter extends BasePresenter<UserMsgContent.UserMsg> {

	/**
	 * The latest answer, which holds the paging position for the next request.
	 */
	private UserMsgContent mContent;

	@Override
	protected void getData() {
		new GetSysMsgTask().start(UserMsgContent.class);
	}

	private class GetSysMsgTask extends GsonRequestWrapper<UserMsgContent> {
		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("size", 20);
			// Example: load type 2 after an answer with lastPos 40 sends start=40; load type 1
			// sends start=0 whatever is stored.
			pb.append("start", mContent != null && mLoadType != 1 ? mContent.lastPos : 0);
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().SYS_MSG);
		}

		@Override
		protected void onSuccess(UserMsgContent response) {
			// Stored before the listener check and even when null; a null answer therefore makes
			// the next page start from 0.
			mContent = response;
			if (mListener == null) {
				return;
			}
			if (response != null && !CommonUtil.isEmpty(response.data)) {
				// lastPos -1 from the server marks the final page.
				mListener.onProvideVideos(response.data, response.lastPos == -1);
			} else {
				mListener.onEmpty();
			}
		}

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
