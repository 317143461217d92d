package com.belvilor.android.general_video.live.liveinterface;

import com.belvilor.android.general_video.live.model.OnLineMic;

/**
 * 直播连麦事件监听器
 */
public interface OnLineMicListener {

    /**
     * 申请连麦成功后回调
     *
     * @param onLineMic
     * @param groupId
     */
    void onLineMicSuccess(OnLineMic onLineMic, String groupId);

    /**
     * 申请连麦失败
     *
     * @param errCode
     * @param errmsg
     */
    void onLineMicFail(String errCode, String errmsg);

    /**
     * 用户成功下麦后回调
     *
     * @param onLineMic
     * @param groupId
     */
    void offLineMicSuccess(OnLineMic onLineMic, String groupId);

    /**
     * 下麦失败
     *
     * @param errCode
     * @param errmsg
     */
    void offLineMicFail(String errCode, String errmsg);

    /***
     * 接收到群消息广播，抢麦位
     * @param onLineMic
     */
    void grapMicSuccess(OnLineMic onLineMic, String groupId);

    /**
     * 抢麦失败（麦已经被人抢了）
     */
    public void grapMicFail(String errCode, String errmsg);

    /***
     * 禁麦广播(观众端在收到该消息后，如果禁麦视频与他无关，则取消自己的连麦，包括多余的画面)
     * @param onLineMic
     */
    public void banMicSuccess(OnLineMic onLineMic, String groupId);

    /***
     * 解除禁麦广播
     * @param onLineMic
     */
    public void unBanMicSuccess(OnLineMic onLineMic, String groupId);

    /**
     * 流消息回调
     */
    public void onLineMicUpdate(OnLineMic onLineMic);

    /**
     * 打开扬声器
     *
     * @return
     */
    public boolean openMic();

    /**
     * 关闭扬声器
     *
     * @return
     */
    public boolean closeMic();

}
