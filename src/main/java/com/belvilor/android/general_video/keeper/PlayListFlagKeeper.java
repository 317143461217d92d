/*
 * Toggles two server-side flags on a playlist, showing it in the update feed and pinning it, and
 * mirrors the result on the local PlayList object. The show-update calls first ask for
 * confirmation in a system dialog and send the request only from its sure button; the pinned calls
 * send it at once. Every path ends in doAction, which posts type, flag and qdid. On a success
 * reply it shows the matching tip, sets the matching PlayList field and calls the listener; on any
 * failure it only shows a toast.
 */
package com.belvilor.android.general_video.keeper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dialog.MAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayListFlagKeeper {
	/**
	 * Sent as the type parameter; doAction also uses it to pick which PlayList field to set and
	 * which messages to toast.
	 */
	public static final String FLAG_SHOW_UPDATE = "0";//是否显示在更新里
	public static final String FLAG_SET_PINNED = "1";//是否设置置顶
	
	public static void setShowUpdateFlag(final Context context, final PlayList playList, 
			final String refer, final PlaylistFlagUpdateListener listener) {
		// The cancel button has a null listener, so cancelling the dialog sends nothing.
		MAlertDialog.showSysAlertDialog(context, "", context.getString(R.string.set_show_in_update_title),
				context.getString(R.string.app_sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doAction(context, FLAG_SHOW_UPDATE, true, playList, listener);
						// Logged when the user confirms, before the request's outcome is known.
						Analytics.getInstance().event("btncli", "type:qd_on_con", "refer:" + refer);
					}
				}, context.getString(R.string.app_cancel), null);
	}

	public static void cancelShowUpdateFlag(final Context context, final PlayList playList, 
			boolean isInUpdate, final String refer, final PlaylistFlagUpdateListener listener) {
		StringBuilder sb = new StringBuilder();
		sb.append("<font color='#000000'>");
		sb.append(context.getString(R.string.cancel_show_in_update_title));
		sb.append("</font>");
		sb.append("<br />");
		sb.append("<br />");
		sb.append("<font color='#cccccc'><small>");
		// isInUpdate changes the restore hint and adds a line saying a refresh is needed.
		if (isInUpdate) {
			sb.append("(可在\"趣单\"中点击");
		} else {
			sb.append("(可点击");
		}
		// The drawable's resource id is written as the img src in decimal, and the ImageGetter
		// below parses it back with Integer.parseInt.
		sb.append("\"<img src=\"" + R.drawable.svg_icon_star + "\" />\"恢复显示)");
		sb.append("</small></font>");
		if (isInUpdate) {
			sb.append("<br />");
			sb.append("<font color='#cccccc'><small>刷新生效</small></font>");
		}
		Spanned text = Html.fromHtml(sb.toString(), new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				int id = Integer.parseInt(source);
				Drawable d = context.getResources().getDrawable(id);
				// Html draws an image at its drawable bounds, so they are set to the intrinsic
				// size; a drawable with empty bounds would not show.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;
			}

		}, null);
		MAlertDialog.showSysAlertDialog(context, "", text, context.getString(R.string.app_sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doAction(context, FLAG_SHOW_UPDATE, false, playList, listener);
						Analytics.getInstance().event("btncli", "type:qd_off_con", "refer:" + refer);
					}
				}, context.getString(R.string.app_cancel), null);
	}

	public static void setPinnedFlag(Context context, PlayList playList, 
			PlaylistFlagUpdateListener listener, boolean toShowDialog) {
		// The notice preference and the event are recorded before the request and stay set even if
		// the request fails.
		PrefsUtil.saveCommonBooleanPrefs("flag_push_notice", true);
		Analytics.getInstance().event("esetting", "type:slv", "dto:1");
		doAction(context, FLAG_SET_PINNED, true, playList, listener);
		// The dialog opens at once, without waiting for the server reply.
		if (toShowDialog) {
			MAlertDialog.showSysAlertDialog(context, context.getString(R.string.set_pinned_title),
					context.getString(R.string.pinned_tips), "知道了", null, "", null);
		}
	}
	
	public static void cancelPinnedFlag(Context context, PlayList playList, PlaylistFlagUpdateListener listener) {
		// Cancels without any confirmation dialog, unlike cancelShowUpdateFlag.
		doAction(context, FLAG_SET_PINNED, false, playList, listener);
	}

	private static void doAction(final Context context, final String type, final boolean setFlag, 
			final PlayList playList, final PlaylistFlagUpdateListener listener) {
		new StringRequestWrapper() {

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().QUDAN_FLAG;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = new ArrayMap<String, String>();
				params.put("type", type);
				// Sent as the text true or false.
				params.put("flag", String.valueOf(setFlag));
				params.put("qdid", playList.id);
				// Common public params are added into the same map after the three specific ones.
				PostParams.generalPubParams(params);
				return params;
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				showTip(false);
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				showTip(false);
			}

			// Picks a toast from type, setFlag and outcome. An unknown type shows nothing, and
			// neither does a successful pin.
			private void showTip(boolean isSuccess) {
				if (FLAG_SHOW_UPDATE.equals(type)) {
					if (setFlag) {
						CommonUtil.showToast(context, isSuccess ? R.string.set_show_in_update_success : R.string.set_show_in_update_fail,
								Toast.LENGTH_SHORT);
					} else {
						CommonUtil.showToast(context, isSuccess ? R.string.cancel_show_in_update_success : R.string.cancel_show_in_update_fail,
								Toast.LENGTH_SHORT);
					}
				} else if (FLAG_SET_PINNED.equals(type)) {
					if (setFlag) {
						if (!isSuccess) {
							CommonUtil.showToast(context, R.string.set_pinned_fail, Toast.LENGTH_SHORT);
						}
					} else {
						CommonUtil.showToast(context, isSuccess ? R.string.cancel_pinned_success : R.string.cancel_pinned_fail,
								Toast.LENGTH_SHORT);
					}
				}
			}
			
			// Changes the caller's PlayList, and is called only from onSuccess after the server
			// reports success.
			private void setPlayListFlag(boolean flag) {
				if (FLAG_SHOW_UPDATE.equals(type)) {
					playList.inSubFlow =  flag;
				} else if (FLAG_SET_PINNED.equals(type)) {
					playList.isPinned = flag;
				}
			}

			@Override
			protected void onSuccess(String content) {
				if (!StringUtil.isNull(content)) {
					try {
						JSONObject object = new JSONObject(content);
						// optBoolean gives false when success is missing, so a reply without it
						// counts as a failure.
						if (object.optBoolean("success")) {
							showTip(true);
							// The tip, the field update and the listener run in this order. For
							// example, a successful cancel of pinned toasts cancel_pinned_success,
							// sets isPinned false and calls closeFlagSuccess.
							setPlayListFlag(setFlag);
							if (listener != null) {
								if (setFlag) {
									listener.openFlagSuccess();
								} else {
									listener.closeFlagSuccess();
								}
							}
						} else {
							showTip(false);
						}
					} catch (JSONException e) {
						showTip(false);
						LogUtil.e(e);
					}
				} else {
					showTip(false);
				}
			}
		}.start(1);
	}

	/**
	 * Called only on confirmed success: openFlagSuccess when setting and closeFlagSuccess when
	 * cancelling. Failures reach the user only through toasts.
	 */
	public interface PlaylistFlagUpdateListener {
		public void openFlagSuccess();
		public void closeFlagSuccess();
	}
}
