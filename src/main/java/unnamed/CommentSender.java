/*
 * Posts a comment on the content named by type and rid or, with a non-empty pid, a reply to that
 * comment. Each send first logs an analytics event, then starts a one-off request. The answer
 * shows a toast with the outcome and calls the listener's success or fail method; a null listener
 * is allowed.
 */
package unnamed;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dynamic.content.DynamicContent;

/**
 * 发评论: 给 type/rid 的内容, 或 pid 不为空时回复那条评论; 成功后告诉 listener
 */
public class CommentSender {

	public interface Listener {
		void sendCommentSuccess(boolean hasTicketAward);

		/** 没发出去 (已提示) */
		default void sendCommentFail() {
		}
	}

	public interface CommentListener extends Listener {
	}

	public void send(Context context, String type, String rid, String content, String refer, Listener listener) {
		send(context, type, rid, null, null, null, content, refer, listener);
	}

	/**
	 * sTitle 和 cid 只用于统计: 被评论的内容的标题和所在频道
	 */
	public void send(Context context, final String sType, final String sId, String sTitle, final String cid, final String pid,
			final String content, final String refer, final Listener listener) {
		// The event is logged before the request is sent, so it counts attempts, including ones
		// that fail.
		Analytics.getInstance().event("comm", "info:" + sId, "type:" + sType, "refer:" + refer, "cid:" + cid);
		new GsonRequestWrapper<DynamicContent>() {
			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().COMMENT_SEND;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> postBody = new ArrayMap<>();
				postBody.put("type", sType);
				postBody.put("rid", sId);
				postBody.put("content", content);
				// pid is sent only when it is non-empty, which makes the request a reply rather
				// than a top-level comment.
				if (!StringUtil.isNull(pid)) {
					postBody.put("pid", pid);
				}
				PostParams.generalPubParams(postBody);
				return postBody;
			}

			@Override
			protected void onSuccess(DynamicContent result) {
				// A missing body or success false counts as a failure; the server's msg is shown
				// when present, and a generic retry message otherwise.
				if (result == null || !result.success) {
					CommonUtil.showToast(result == null || StringUtil.isNull(result.msg) ? "评论发送失败,请重试" : result.msg);
					failed();
					return;
				}
				CommonUtil.showToast("评论成功");
				if (listener != null) {
					// 服务端的答复里没有奖励
					listener.sendCommentSuccess(false);
				}
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				CommonUtil.showToast("评论发送失败,请重试");
				failed();
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				// An auth failure is reported the same way as a network error.
				CommonUtil.showToast("评论发送失败,请重试");
				failed();
			}

			private void failed() {
				if (listener != null) {
					listener.sendCommentFail();
				}
			}
		}.start(1, DynamicContent.class);
	}
}
