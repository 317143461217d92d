package com.belvilor.android.general_video.snap;

import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.components.SimpleGsonRequestWrapper;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.content.ResultInfoContent;

public class SnapTask {

	/**
	 * Toggles praise: an upvoted snap is un-praised, otherwise it is praised. A null snap does
	 * nothing.
	 */
	public void praiseSnap(final Snap snap, final String refer) {
		if (snap != null) {
            // Read once so the analytics event, the endpoint and the toast all agree, even if
            // snap.isUpvoted changes before the response.
            final boolean isUpvoted = snap.isUpvoted;

            Analytics.getInstance().event(isUpvoted ? "uvp" : "vp",
                    "info:" + snap.qudianId,
                    "type:qudian");

			new SimpleGsonRequestWrapper<ResultInfoContent>() {

				@Override
				protected String generalUrl() {
					return isUpvoted ? WaquAPI.getInstance().CANCEL_PRAISE_SNAP : WaquAPI.getInstance().PRAISE_SNAP;
				}

				@Override
				protected ArrayMap<String, String> getPostParams() {
					ArrayMap<String, String> mParams = PostParams.getPostParams();
					mParams.put("qudianId", snap.qudianId);
					return mParams;
				}

				// A null response shows nothing, and a failed one shows the server message.
				// snap.isUpvoted is not changed here.
				@Override
				protected void onSuccess(ResultInfoContent responseObj) {
					if (responseObj != null) {
						if (responseObj.success) {
							if (isUpvoted) {
								CommonUtil.showToast("取消点赞成功");
							} else {
								CommonUtil.showToast("点赞成功");
							}
						} else {
							CommonUtil.showToast(responseObj.msg);
						}
					}
				}
			}.start(1, ResultInfoContent.class);
		}
	}
}
