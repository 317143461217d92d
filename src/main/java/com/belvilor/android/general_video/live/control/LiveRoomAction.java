package com.belvilor.android.general_video.live.control;

/**
 * Room entry and exit plus viewing requests, implemented per live back end.
 */
public interface LiveRoomAction {

    /**
     * 进入房间
     *
     * @param channelId 频道ID，相当于房间ID
     */
    void enterRoom(int channelId, boolean muteMic);

    /**
     * 退出房间
     */
    void exitRoom();

    /**
     * 请求观看他人视频
     * @param identifier
     */
    boolean hostRequestView(String identifier);

    /**
     * 设置网络类型
     * @param netType
     */
    void setNetType(int netType);
}
