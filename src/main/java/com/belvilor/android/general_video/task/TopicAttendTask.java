/*
 * Follows or unfollows a topic with a one-off request. doAction logs an analytics event, shows a
 * progress dialog when given an Activity, and posts the tag to the follow or cancel endpoint
 * chosen by isFocus. Every outcome ends in dismissDialog, which closes the dialog and shows a
 * toast. Only on success does it also tell the listener the new follow state.
 */
package com.belvilor.android.general_video.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dialog.MProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicAttendTask {

    /**
     * isFocus is the current state: true means the topic is already followed and this call
     * unfollows it; false means this call follows it.
     */
    public void doAction(final Context context, final String tag, final String refer, final boolean isFocus, final AttendMediaListener listener) {
        Analytics.getInstance().event(isFocus ? "ultag" : "ltag", "refer:" + refer);
        // A dialog is made only for an Activity context, so pd is null for other contexts such as
        // an application context.
        final ProgressDialog pd = (context instanceof Activity) ? MProgressDialog.dialog(context, isFocus ? "正在取消关注话题..." : "正在关注话题...") : null;
        new StringRequestWrapper() {

            @Override
            protected void onSuccess(String response) {
                try {
                    LogUtil.d("response" + response);
                    // A response that is not valid JSON throws JSONException here and is reported
                    // as a failure with the default message.
                    JSONObject obj = new JSONObject(response);
                    if (obj.optBoolean("success")) {
                        dismissDialog(true, "");
                    } else {
                        // The server's msg is passed on; if it is empty, dismissDialog falls back
                        // to the default failure text.
                        dismissDialog(false, obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtil.e(e);
                    dismissDialog(false, "");
                }
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                dismissDialog(false, "");
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                dismissDialog(false, "");
            }

            private void dismissDialog(boolean success, String err) {
                // The cast is reached only when pd is non-null, which means context is an
                // Activity. Skipping dismiss on a finishing activity avoids touching a window that
                // is going away.
                if (pd != null && !((Activity) context).isFinishing()) {
                    pd.dismiss();
                }
                if (success) {
                    if (isFocus) {
                        CommonUtil.showToast("已取消");
                    } else {
                        CommonUtil.showToast("已关注话题");
                    }
                    if (listener != null) {
                        // The listener receives the new state: after an unfollow (isFocus true) it
                        // gets false.
                        listener.onAttendMediaSuccess(!isFocus);
                    }
                } else {
                    if (StringUtil.isNull(err)) {
                        if (isFocus) {
                            err = "取消关注话题失败,请重试";
                        } else {
                            err = "关注话题失败,请重试";
                        }
                    }
                    CommonUtil.showToast(err);
                }
            }

            @Override
            protected String generalUrl() {
                // The endpoint follows isFocus: cancel when the topic is currently followed,
                // attend otherwise.
                return isFocus ? WaquAPI.getInstance().CANCEL_ATTEND_TOPIC : WaquAPI.getInstance().ATTEND_TOPIC;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("tag", tag);
                PostParams.generalPubParams(params);
                return params;
            }
        }.start(1);
    }

    /**
     * Callback for a successful follow change; its argument is the follow state after the change.
     */
    public interface AttendMediaListener {
        /**
         * 关注话题成功,取消关注
         */
        void onAttendMediaSuccess(boolean isFocus);
    }
}
