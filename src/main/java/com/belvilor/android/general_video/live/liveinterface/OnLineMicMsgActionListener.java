package com.belvilor.android.general_video.live.liveinterface;

import com.belvilor.android.general_video.live.model.OnLineMic;

/***
 * 群消息action回调
 */
public interface OnLineMicMsgActionListener {

    /**
     * 收到抢麦位消息
     * @param onLineMic
     */
    void grapMicByMsg(OnLineMic onLineMic);

    /**
     * 收到禁麦消息
     * @param onLineMic
     */
    void forbidMicByMsg(OnLineMic onLineMic);

    /**
     * 收到强制关闭连麦
     * @param onLineMic
     */
    void forceOffMicByMsg(OnLineMic onLineMic);

    /**
     * 更新连麦状态
     * @param onLineMic
     */
    void updateMicByMsg(OnLineMic onLineMic);

}
