/*
 * Posts a private message to another user and reports the outcome both as a toast and through the
 * optional listener. send builds an anonymous GsonRequestWrapper that supplies the URL, a POST
 * body of recipient, type and content plus the common params, and the handlers. Network errors and
 * auth failures end the same way, with a failure toast and false.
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
 * 发私信给 uid; 不论成败都告诉 listener (成功为 true)
 */
public class PrivateMsgSender {

	public interface SendListener {
		void sendCommentSuccess(boolean success);
	}

	public void send(Context context, final String uid, final String msgType, final String content, final SendListener listener) {
		new GsonRequestWrapper<DynamicContent>() {
			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().SEND_PRIVATE_MSG;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> postBody = new ArrayMap<>();
				postBody.put("touid", uid);
				postBody.put("msgType", msgType);
				postBody.put("content", content);
				PostParams.generalPubParams(postBody);
				return postBody;
			}

			@Override
			protected void onSuccess(DynamicContent result) {
				// A null result counts as failure. The server's message replaces the generic
				// failure text when it is not blank.
				boolean success = result != null && result.success;
				CommonUtil.showToast(success ? "私信已发送" : (result == null || StringUtil.isNull(result.msg) ? "私信发送失败" : result.msg));
				if (listener != null) {
					listener.sendCommentSuccess(success);
				}
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				CommonUtil.showToast("私信发送失败");
				if (listener != null) {
					listener.sendCommentSuccess(false);
				}
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				// Routing through onError gives auth failures the same toast and false callback;
				// the null error is not read there.
				onError(errorCode, null);
			}
		}.start(1, DynamicContent.class);
	}
}
