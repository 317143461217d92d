/*
 * Wraps three POST calls for live-stream voice features, each adding its own fields to the shared
 * PostParams set. donateVoiceGift reports its outcome through DonateVoiceListener and shows a
 * toast on failure. endVoiceGift and reportChat return nothing to the caller. Each call creates
 * its own request object, so calls are independent and may overlap.
 */
package com.belvilor.android.general_video.im.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.components.SimpleGsonRequestWrapper;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.im.content.ImVoiceContent;

public class VoiceTask {
    /**
     * 打赏语音礼物
     */
    public void donateVoiceGift(final long secondTime, final String lsid, final DonateVoiceListener donateVoiceListener) {
        new GsonRequestWrapper<ImVoiceContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().LIVE_DONATE_VOICE;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams();
                params.put("lsid", lsid);
                // Seconds are sent as decimal text, so 15 becomes "15".
                params.put("voiceSeconds", secondTime + "");
                return params;
            }

            // Request errors and auth failures take the same path as a rejected response: the
            // fixed failure toast, then donateFail.
            @Override
            protected void onError(int what, VolleyError error) {
                CommonUtil.showToast("语音发送失败!蛙钻已退回");
                if (donateVoiceListener != null) {
                    donateVoiceListener.donateFail();
                }
            }

            @Override
            protected void onAuthFailure(int what) {
                CommonUtil.showToast("语音发送失败!蛙钻已退回");
                if (donateVoiceListener != null) {
                    donateVoiceListener.donateFail();
                }
            }

            @Override
            protected void onSuccess(ImVoiceContent response) {
                // Success needs both the success flag and a non-null imMsg, so a response with
                // success true but no imMsg is still treated as a failure.
                if (response != null && response.success && response.imMsg != null) {
                    if (donateVoiceListener != null) {
                        donateVoiceListener.donateSucess(response);
                    }
                } else {
                    // When a response arrived, the server's msg is shown instead of the fixed
                    // failure text.
                    CommonUtil.showToast(response == null ? "语音发送失败!蛙钻已退回" : response.msg);
                    if (donateVoiceListener != null) {
                        donateVoiceListener.donateFail();
                    }
                }

            }
        }.start(Request.Method.POST, ImVoiceContent.class);
    }

    /**
     * Ends the voice donation identified by voiceId. Result handling is left entirely to
     * SimpleGsonRequestWrapper.
     */
    public void endVoiceGift(final String voiceId, final String lsid) {
        new SimpleGsonRequestWrapper<ImVoiceContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().LIVE_END_DONATE_VOICE;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams();
                // Null arguments are sent as empty strings so that the post map never holds a null
                // value.
                params.put("voiceId", voiceId == null ? "" : voiceId);
                params.put("lsid", lsid == null ? "" : lsid);
                return params;
            }

        }.start(Request.Method.POST, ImVoiceContent.class);
    }

    /**
     * 录制聊天记录
     */
    public void reportChat(final String lsid, final String content) {
        // The reply and any failure are ignored, because all three callbacks are empty.
        new StringRequestWrapper() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().LIVE_RECORD_CHAT;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams();
                // Unlike endVoiceGift, lsid and content are put as given, with no null
                // replacement.
                params.put("lsid", lsid);
                params.put("content", content);
                return params;
            }

            @Override
            protected void onSuccess(String response) {

            }

            @Override
            protected void onError(int what, VolleyError error) {

            }

            @Override
            protected void onAuthFailure(int what) {

            }
        }.start(Request.Method.POST);
    }

    /**
     * Every callback in donateVoiceGift calls one of these methods, provided a listener was
     * supplied.
     */
    public interface DonateVoiceListener {
        void donateSucess(ImVoiceContent response);

        void donateFail();
    }

}
