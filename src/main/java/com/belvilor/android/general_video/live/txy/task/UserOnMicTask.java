/*
 * Moves the current user onto a mic seat in the live room. It first changes the local AV room
 * authority through the SDK, then posts the seat request to the server; on any failure it changes
 * authority again and closes the mic. Callers build the task with the seat, diamond amount and mic
 * type, then call doActionOnMic; calling onLineMic directly skips the authority step. The outcome
 * reaches the listener through onLineMicFail or onLineMicSuccess, which pick the plain or grab
 * callback by the mic type string, so any other type string reports nothing.
 */
package com.belvilor.android.general_video.live.txy.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.OnLineMicContent;
import com.belvilor.android.general_video.live.helper.LiveOnMicHelper;
import com.belvilor.android.general_video.live.liveinterface.OnLineMicListener;
import com.belvilor.android.general_video.live.model.OnLineMic;
import com.belvilor.android.general_video.live.txy.control.QavsdkControl;

public class UserOnMicTask {

    private LiveOnMicHelper mLiveOnLineHelper;
    private OnLineMicListener mListener;
    private String mMicType;       // onMic 上麦  grapMic 抢麦
    private String lsid;
    private String sitType;
    /**
     * Sent as the wadiamond post parameter in decimal, for example 20 becomes "20".
     */
    private int diamondCount;

    /**
     * The lisd argument is stored as lsid. The helper and the listener may each be null, since
     * every use of them is guarded.
     */
    public UserOnMicTask(LiveOnMicHelper liveOnLineHelper, String lisd, String sitType, int diamondCount, String micType, OnLineMicListener listener) {
        this.mLiveOnLineHelper = liveOnLineHelper;
        this.mMicType = micType;
        this.mListener = listener;
        this.lsid = lisd;
        this.sitType = sitType;
        this.diamondCount = diamondCount;
    }

    public void doActionOnMic() {
        QavsdkControl mQavsdkControl = WaquApplication.getInstance().getQavsdkControl();
        if (mQavsdkControl == null) {
            onLineMicFail("", sitType);
            return;
        }

        // A null room reports failure at once instead of calling changeAuthority.
        AVContext avContext = mQavsdkControl.getAVContext();
        AVRoomMulti room = avContext.getRoom();
        if (room == null) {
            onLineMicFail("", sitType);
        } else {
            // The server request is sent only after the SDK reports result 0 for this authority
            // change. Any other result takes the failure path, which also changes authority back
            // and closes the mic.
            room.changeAuthority(-1, null, 0,
                    new AVRoomMulti.ChangeAuthorityCallback() {

                        @Override
                        protected void onChangeAuthority(int result) {
                            if (result == 0) {
                                onLineMic();
                            } else {
                                onLineMicFail("", sitType);
                            }
                        }
                    });
        }
    }

    /**
     * Runs on every failure. When the control or the room is missing it does nothing, so the mic
     * is not closed in that case.
     */
    private void doActionOffMic() {
        QavsdkControl mQavsdkControl = WaquApplication.getInstance().getQavsdkControl();
        if (mQavsdkControl != null) {
            AVContext avContext = mQavsdkControl.getAVContext();
            AVRoomMulti room = avContext.getRoom();
            if (room != null) {
                // closeMic runs whatever result the SDK returns.
                room.changeAuthority(170, null, 0,
                        new AVRoomMulti.ChangeAuthorityCallback() {

                            @Override
                            protected void onChangeAuthority(int result) {
                                if (mLiveOnLineHelper != null) {
                                    mLiveOnLineHelper.closeMic();
                                }
                            }
                        });
            }
        }
    }

    public void onLineMic() {
        // Calls checkWiredHead on the helper before the request goes out, whatever the outcome.
        if (mLiveOnLineHelper != null)
            mLiveOnLineHelper.checkWiredHead();

        new GsonRequestWrapper<OnLineMicContent>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().ACTION_ON_MIC_URL;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = new ArrayMap<String, String>();
                // A null lsid is sent as an empty string, while sitType is passed as it is.
                params.put("lsid", StringUtil.isNull(lsid) ? "" : lsid);
                params.put("sitType", sitType);
                params.put("wadiamond", String.valueOf(diamondCount));
                // Adds the shared public parameters to the same map before it is returned.
                PostParams.generalPubParams(params);
                return params;
            }

            @Override
            protected boolean needRetry() {
                // No retry and a 20 000 ms timeout, so a slow server fails once after 20 seconds.
                return false;
            }

            @Override
            protected int getTimeOutMs() {
                return 20 * 1000;
            }

            // Auth failures and network errors both report failure with an empty message.
            @Override
            protected void onAuthFailure(int statusCode) {
                onLineMicFail("", sitType);
            }

            @Override
            protected void onError(int statusCode, VolleyError error) {
                onLineMicFail("", sitType);
            }

            @Override
            protected void onSuccess(OnLineMicContent result) {
                if (result == null) {
                    onLineMicFail("", sitType);
                } else {
                    if (!result.success) {
                        // A server-side refusal forwards the server's msg to the listener.
                        onLineMicFail(result.msg, sitType);
                    } else {
                        // Success handling, including opening the mic, runs only when a listener
                        // is set. A missing mic payload is passed on as null.
                        if (mListener != null) {
                            if (result.imMsg != null && result.imMsg.mic != null) {
                                onLineMicSuccess(result.imMsg.mic, sitType);
                            } else {
                                onLineMicSuccess(null, sitType);
                            }
                        }
                    }
                }
            }
        }.start(1, OnLineMicContent.class);
    }

    /**
     * Every failure path calls this with the task's seat type. It starts the off-mic authority
     * change and then notifies the listener without waiting for that change to finish.
     */
    private void onLineMicFail(String msg, String seatType) {
        //上麦失败  关麦
        doActionOffMic();

        if (mListener != null) {
            if ("onMic".equals(mMicType)) {
                mListener.onLineMicFail(msg, seatType);
            } else if ("grapMic".equals(mMicType)) {
                mListener.grapMicFail(msg, seatType);
            }
        }
    }

    /**
     * Opens the mic through the helper first, then calls the success method that matches mMicType.
     */
    private void onLineMicSuccess(OnLineMic mic, String seatType) {

        if (mLiveOnLineHelper != null) {
            mLiveOnLineHelper.openMic();
        }
        if (mListener != null) {
            if ("onMic".equals(mMicType)) {
                mListener.onLineMicSuccess(mic, seatType);
            } else if ("grapMic".equals(mMicType)) {
                mListener.grapMicSuccess(mic, seatType);
            }
        }
    }
}
