/*
 * Follows or unfollows an anchor with one POST. The direction comes from anchor.isFocus as read at
 * the start of the call. A progress dialog is shown only for an Activity context. Every outcome of
 * the request (reply, network error, auth failure) ends in one private handler that dismisses the
 * dialog. On a successful reply the same anchor object is changed in place, a process-wide local
 * broadcast carries it, and only then the callback runs; on failure only a toast is shown and the
 * anchor is left as it was.
 */
package com.belvilor.android.general_video.live.selfmedia.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dialog.MProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注/取消关注用户: follows the anchor when anchor.isFocus is false, else unfollows. On success
 * anchor.isFocus flips, an "attend_receiver" broadcast carries the anchor, then the listener runs.
 */
public class AttendMediaTask {

    public void doAction(Context context, Anchor anchor, String refer, AttendMediaListener listener) {
        // Adapts the simpler listener to the callback form through a method reference; sourceRefer
        // is passed as null, so the analytics field is logged as "source:null".
        doAction(context, anchor, refer, null, listener == null ? null : listener::onAttendMediaSuccess);
    }

    public void doAction(final Context context, final Anchor anchor, final String refer, final String sourceRefer, final AttendMeidiaCallBack callBack) {
        // The state is captured once, so the URL, dialog text, analytics event and final flip all
        // follow this value even if anchor.isFocus changes elsewhere while the request runs.
        final boolean isFocus = anchor.isFocus;
        Analytics.getInstance().event(isFocus ? "ulmedia" : "lmedia", "refer:" + refer, "source:" + sourceRefer, "info:" + anchor.uid);
        // Only an Activity context gets a dialog, so pd is null otherwise; dismissDialog casts
        // context to Activity only behind that null check.
        final ProgressDialog pd = (context instanceof Activity) ? MProgressDialog.dialog(context, isFocus ? "正在取消关注..." : "正在关注...") : null;
        new StringRequestWrapper() {

            @Override
            protected void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // optBoolean yields false and optString yields "" when a key is missing, so a
                    // reply without "success" is treated as a failure.
                    dismissDialog(obj.optBoolean("success"), obj.optString("msg"), obj.optBoolean("isFriend"));
                } catch (JSONException e) {
                    LogUtil.e(e);
                    // A reply that is not JSON takes the same failure path as a network error.
                    dismissDialog(false, "", false);
                }
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                dismissDialog(false, "", false);
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                dismissDialog(false, "", false);
            }

            /** friend: the follow made the two follow each other */
            private void dismissDialog(boolean success, String err, boolean friend) {
                if (pd != null && !((Activity) context).isFinishing()) {
                    pd.dismiss();
                }
                if (success) {
                    anchor.isFocus = !isFocus;
                    // Friendship holds only after a successful follow that the server reports as
                    // mutual: isFocus false and friend true give isFocus true and isFriend true,
                    // while any successful unfollow sets isFriend false.
                    anchor.isFriend = !isFocus && friend;
                    CommonUtil.showToast(isFocus ? "已取消关注" : "关注成功");
                    Intent intent = new Intent("attend_receiver");
                    intent.putExtra("extra_anchor", anchor);
                    // Sent through the application's LocalBroadcastManager rather than the given
                    // context, so receivers registered elsewhere in the process see the updated
                    // anchor.
                    LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
                    if (callBack != null) {
                        callBack.doAfterAttend();
                    }
                } else {
                    // The server's message wins when it is non-empty; otherwise the default text
                    // follows the direction of the attempt.
                    CommonUtil.showToast(StringUtil.isNotNull(err) ? err : (isFocus ? "取消关注失败,请重试" : "关注失败,请重试"));
                }
            }

            @Override
            protected String generalUrl() {
                return isFocus ? WaquAPI.getInstance().CANCEL_ATTEND_USER : WaquAPI.getInstance().ATTEND_USER;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("auid", anchor.uid);
                PostParams.generalPubParams(params);
                return params;
            }
        }.start(1);
    }

    public interface AttendMediaListener {
        /**
         * 关注或取消关注成功, anchor.isFocus holds the new state
         */
        void onAttendMediaSuccess();
    }

    public interface AttendMeidiaCallBack {
        void doAfterAttend();
    }
}
