package com.belvilor.android.general_video.im.model;

import java.io.Serializable;

/**
 * 聊天特效: 直播间聊天输入框带上的用户特效 (由直播信息带来)
 */
public class ChatEffect implements Serializable {
}
