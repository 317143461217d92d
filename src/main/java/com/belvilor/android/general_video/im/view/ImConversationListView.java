/*
 * A ConversationListView that also stores an in-live flag and can start a task that refreshes the
 * mutual-follow apply count. The flag is only stored here.
 */
package com.belvilor.android.general_video.im.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belvilor.android.general_video.im.task.ApplyCountTask;
import com.belvilor.android.general_video.live.txy.im.view.ConversationListView;

/**
 * 私信页的会话列表：即 ConversationListView，另能标明是否在直播间里，并刷新互相关注申请数
 */
public class ImConversationListView extends ConversationListView {

	/**
	 * Written by setInLive; nothing in this class reads it.
	 */
	private boolean mInLive;

	public ImConversationListView(Context context) {
		super(context);
	}

	public ImConversationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInLive(boolean inLive) {
		mInLive = inLive;
	}

	/** 重新取互相关注申请数（存入设置并广播 action_apply_count_change） */
	public void updateApplyCount() {
		// A new task is started on every call; the arguments are passed to ApplyCountTask as they
		// are.
		new ApplyCountTask(true, null).start();
	}
}
