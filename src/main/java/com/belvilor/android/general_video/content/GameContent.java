/*
 * Game response: success and msg report the call, zuanzuanle carries the game state, and
 * zzlJoinStatus holds the join outcome code.
 */
package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.general_video.live.model.ZuanzuanLe;

/**
 * 赚赚乐游戏状态: zzlJoinStatus 0 when the join went through.
 */
public class GameContent extends DataContent {

	@Expose
	public boolean success;
	@Expose
	public String msg;
	@Expose
	public ZuanzuanLe zuanzuanle;
	@Expose
	public int zzlJoinStatus;
}
