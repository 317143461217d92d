package com.belvilor.android.general_video.live.view;

import android.content.Context;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.general_video.live.txy.view.LiveHallTipItemView;

/**
 * 大厅里的语音消息 (仅主播可见): 以提示行显示
 */
public class LiveVoiceItemView extends LiveHallTipItemView {

	private Live mLive;

	public LiveVoiceItemView(Context context, String refer, Live live) {
		super(context, refer);
		mLive = live;
	}
}
