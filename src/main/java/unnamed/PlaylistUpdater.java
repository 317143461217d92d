/*
 * Sends a rename request for one playlist and reports back only on success. updateName builds an
 * anonymous GsonRequestWrapper whose overrides supply the URL, the POST body and the outcome
 * handlers, then starts it with DynamicContent as the answer type. The result arrives later
 * through those handlers, not as a return value.
 */
package unnamed;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dynamic.content.DynamicContent;

/**
 * 修改自己的趣单名称 (改后待审核)
 */
public class PlaylistUpdater {

	public interface OnUpdateListener {
		void updatePlSuccess();
	}

	/**
	 * qdid and name go into the POST body as they are, and the common public params are added to
	 * the same map. The listener may be null and hears only of a successful answer.
	 */
	public void updateName(Context context, final String qdid, final String name, final OnUpdateListener listener) {
		new GsonRequestWrapper<DynamicContent>() {
			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().UPDATE_PLAYLIST_NAME;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> postBody = new ArrayMap<>();
				postBody.put("qdid", qdid);
				postBody.put("name", name);
				PostParams.generalPubParams(postBody);
				return postBody;
			}

			@Override
			protected void onSuccess(DynamicContent result) {
				if (result == null || !result.success) {
					// A server message, when it is not blank, is shown in place of the generic
					// failure text; a null result falls back to the generic text.
					CommonUtil.showToast(result == null || StringUtil.isNull(result.msg) ? "修改失败,请重试" : result.msg);
					return;
				}
				CommonUtil.showToast("修改成功,等待审核");
				if (listener != null) {
					listener.updatePlSuccess();
				}
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				CommonUtil.showToast("修改失败,请重试");
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				CommonUtil.showToast("修改失败,请重试");
			}
		}.start(1, DynamicContent.class);
	}
}
