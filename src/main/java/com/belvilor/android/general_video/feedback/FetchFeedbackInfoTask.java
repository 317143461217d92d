/*
 * Requests feedback information with a GET whose query holds network and device details, plus
 * "fetchPreset=1" at most once per day value and an optional session id. onPreExecute builds the
 * parameters that generalUrl turns into the URL, so it must run first. On a response containing
 * preset data, onSuccess caches the raw text and stores the current day as the sync time. It then
 * reads the count from the JSON and hands the count and the raw response to the listener.
 */
package com.belvilor.android.general_video.feedback;

import android.os.Build;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  获取反馈相关信息任务
 */
public class FetchFeedbackInfoTask extends StringRequestWrapper {
    public interface OnFetchedFeedbackInfoListener {
        public void onFetchedInfo(String fbInfo);
        public void onFetchedInfoCount(int infoCount);
    }

    /**
     * Optional; with no listener the response is still cached but no callback runs.
     */
    private OnFetchedFeedbackInfoListener listener;

    private ParamBuilder mParams;
    /**
     * The day value captured in onPreExecute, not at response time, is the one stored as the sync
     * time.
     */
    private String mCurrentDay;
    /** 要取对话的会话, 为空时不取对话 */
    private String mSessId;

    public void setSessId(String sessId) {
        mSessId = sessId;
    }

    public void setFetchedListener(OnFetchedFeedbackInfoListener fetchedListener) {
        this.listener = fetchedListener;
    }

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().parseGetUrl(mParams.getParamList(), WaquAPI.getInstance().FETCH_FEEDBACK_INFO);
    }

    @Override
    protected void onAuthFailure(int status) {
    }

    @Override
    protected void onError(int status, VolleyError error) {
    }

    @Override
    protected void onSuccess(String response) {
        if(!StringUtil.isNull(response)) {
            // A plain substring test on the raw text, not a JSON key check. Only a matching
            // response updates the cache and the sync time, so a day whose response lacks presets
            // asks for them again on the next request.
            if(response.contains("appPreset") || response.contains("videoPreset")) {
                PrefsUtil.saveCommonStringPrefs("flag_fetch_feedback_info", response);
                //更新同步时间
                PrefsUtil.saveCommonStringPrefs("fb_info_synch_time", mCurrentDay);
            }

            try {
                JSONObject jsonObject = new JSONObject(response);
                // optInt gives 0 when "count" is missing, so the count callback is skipped in that
                // case.
                int infoCount = jsonObject.optInt("count");
                if(infoCount > 0 && listener != null) {
                    listener.onFetchedInfoCount(infoCount);
                }
                if(listener != null) {
                    listener.onFetchedInfo(response);
                }
            } catch (JSONException e) {
                // Non-JSON text skips both callbacks, although the preset caching above has
                // already run.
                LogUtil.e(e);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        mParams = new ParamBuilder();
        mParams.append("net", NetworkUtil.getNetMode());
        mParams.append("sysInfo", android.os.Build.VERSION.RELEASE);
        mParams.append("mobileInfo", Build.BRAND + "_" + Build.MODEL);

        mCurrentDay = DateUtil.getYearConcatDay();
        String synchTime = PrefsUtil.getCommonStringPrefs("fb_info_synch_time", null);
        // When the stored day equals today's value, fetchPreset is left out; a missing value or a
        // different day asks for presets.
        if(StringUtil.isNull(synchTime) || !synchTime.equals(mCurrentDay)) {
            mParams.append("fetchPreset", "1");
        }
        if(!StringUtil.isNull(mSessId)) {
            mParams.append("sessId", mSessId);
        }
    }
}
