/*
 * Fetches the private-message summary with a GET request and stores its apply count and wadiamond
 * value in common int prefs. It then announces the change by local broadcast and hands the
 * response to an optional listener. The flag passed at construction becomes the onlyApplyCount
 * query parameter. Each start call builds and sends a new request.
 */
package com.belvilor.android.general_video.im.task;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.im.content.ImPrivateMsgContent;

public class ApplyCountTask {

    private boolean mOnlyApplyCount;
    private OnApplyCountFinishListener mListener;

    public ApplyCountTask(boolean onlyApplyCount, OnApplyCountFinishListener listener) {
        mOnlyApplyCount = onlyApplyCount;
        mListener = listener;
    }

    public void start() {
        new GsonRequestWrapper<ImPrivateMsgContent>() {
            @Override
            protected String generalUrl() {
                ParamBuilder pb = new ParamBuilder();
                // The boolean is written as the literal text "true" or "false", so passing true
                // puts onlyApplyCount=true in the URL.
                pb.append("onlyApplyCount",mOnlyApplyCount?"true":"false");
                return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().PRIVATE_MSG_URL);
            }

            @Override
            protected void onSuccess(ImPrivateMsgContent response) {
                if (response != null) {
                    // Prefs are written before the broadcast so that receivers of
                    // action_apply_count_change read the new values.
                    PrefsUtil.saveCommonIntPrefs("sp_apply_count",response.applyCount);
                    PrefsUtil.saveCommonIntPrefs("sp_apply_price",response.wadiamond);
                    LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_apply_count_change"));
                    if (mListener != null) {
                        mListener.onApplyCountFinish(response);
                    }
                }
            }

            // Errors, auth failures and a null response are all ignored: prefs stay as they were,
            // no broadcast is sent and the listener is not called.
            @Override
            protected void onError(int what, VolleyError error) {

            }

            @Override
            protected void onAuthFailure(int what) {

            }
        }.start(ImPrivateMsgContent.class);
    }

    public interface OnApplyCountFinishListener {
        void onApplyCountFinish(ImPrivateMsgContent response);
    }
}
