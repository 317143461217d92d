/*
 * Callbacks the friend and apply lists use to close themselves or open a chat with a user.
 */
package com.belvilor.android.general_video.im.presenter;

import com.belvilor.android.framework.store.model.UserInfo;

/**
 * 直播间里的私信面板：好友列表、关注申请列表向它回报的动作（不在直播间时为空，列表页自己关闭）
 */
public interface LiveMsgActionPresenter {

	void closeFriendView();

	void closeApplyView();

	void openChatDetail(UserInfo toUser);
}
