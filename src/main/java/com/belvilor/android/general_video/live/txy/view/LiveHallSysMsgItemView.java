/*
 * Hall tip row that adds nothing to LiveHallTipItemView beyond its two-argument constructor.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;

/**
 * 大厅的提示消息 (进入直播间、系统消息等): LiveHallTipItemView 的一行
 */
public class LiveHallSysMsgItemView extends LiveHallTipItemView {

	public LiveHallSysMsgItemView(Context context, String refer) {
		super(context, refer);
	}
}
