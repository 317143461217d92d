/*
 * Posts a video id to the watch-later sync endpoint and reports the result to the user with
 * toasts. The constructor logs a click analytics event, so an event is recorded for every task
 * that is built, even one that is never started. Both start and the static syncLaterSee send the
 * request with flag 1. Server failures, parse failures and network errors each end in one of three
 * messages: the server's own msg, a not-connected notice, or a generic retry notice.
 */
package com.belvilor.android.general_video.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class AddLaterSeeTask extends StringRequestWrapper {

    private Context mContext;
    private String mWid;

    public AddLaterSeeTask(Context context, String wid, String refer) {
        mContext = context;
        mWid = wid;
        Analytics.getInstance().event("btncli", "refer:" + refer, "type:watch_later_"+wid);
    }

    @Override
    public void start() {
        super.start(1);
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String, String> postParams = PostParams.getPostParams();
        // When the id is null the wid parameter is left out, and only the common post params are
        // sent.
        if (StringUtil.isNotNull(mWid)) {
            postParams.put("wid", mWid);
        }
        return postParams;
    }

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().SYNC_PLAY_LATER;
    }


    @Override
    protected void onAuthFailure(int flag) {
        // Auth failure shows a toast only when the device is offline and is otherwise silent.
        if (!NetworkUtil.isConnected(mContext)) {
            CommonUtil.showToast(mContext,"网络未连接",Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onError(int flag, VolleyError error) {
        if (!NetworkUtil.isConnected(mContext)) {
            CommonUtil.showToast(mContext, "网络未连接", Toast.LENGTH_SHORT);
        }else {
            CommonUtil.showToast(mContext, "添加失败，请稍后重试", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onSuccess(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            // optBoolean returns false when the key is missing, so a reply without "success" is
            // treated as a failure.
            boolean successed = jsonObject.optBoolean("success");

            if (!successed) {
                String msg = jsonObject.optString("msg");
                // A non-empty server message takes precedence over the local connectivity check.
                if (StringUtil.isNotNull(msg)) {
                    CommonUtil.showToast(mContext,msg,Toast.LENGTH_SHORT);
                }else {
                    if (!NetworkUtil.isConnected(mContext)) {
                        CommonUtil.showToast(mContext, "网络未连接", Toast.LENGTH_SHORT);
                    }else {
                        CommonUtil.showToast(mContext,"添加失败，请稍后重试",Toast.LENGTH_SHORT);
                    }
                }
            }else {
                CommonUtil.showToast("已添加到稍后看");
            }
        } catch (JSONException e) {
            // Malformed JSON gets the same offline-or-retry toast as a network error.
            if (!NetworkUtil.isConnected(mContext)) {
                CommonUtil.showToast(mContext,"网络未连接",Toast.LENGTH_SHORT);
            }else {
                CommonUtil.showToast(mContext,"添加失败，请稍后重试",Toast.LENGTH_SHORT);
            }
            e.printStackTrace();
        }

    }

    /**
     * 同步Wid
     * @param context
     */
    public static void syncLaterSee(Context context, String wid, String refer) {
        // Same effect as constructing the task and calling start(), including the analytics event
        // fired by the constructor.
        new AddLaterSeeTask(context, wid, refer).start(1);
    }
}
