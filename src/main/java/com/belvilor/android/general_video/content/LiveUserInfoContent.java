package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.general_video.live.model.OnLineMic;
import com.belvilor.android.general_video.live.model.VoiceGift;
import com.belvilor.android.general_video.waqushow.model.WaquXiuDefaultInfo;

/**
 * 直播及主播信息: success, or msg with the reason code; live and anchor as the request gives them.
 */
public class LiveUserInfoContent extends DataContent {

	@Expose
	public boolean success;
	@Expose
	public String msg;
	@Expose
	public Live live;
	@Expose
	public Anchor anchor;
	/** 进入直播时: 房间的蛙趣秀 (主播与自己的角色, 站、躺、欢迎动作) 与其装扮页地址 */
	@Expose
	public WaquXiuDefaultInfo waquXiu;
	@Expose
	public String waquShowSkinUrl;
	/** 语音礼物: 最长录音秒数与蛙钻 */
	@Expose
	public VoiceGift voiceGift;
	/** withMic=1 时: 房间当前的麦位 */
	@Expose
	public OnLineMic mic;
	/** 上传视频前的身份认证: 选定的话题 */
	@Expose
	public String pgc_cid;
}
