/*
 * Callback that takes the list position of the message to delete.
 */
package com.belvilor.android.general_video.im.presenter;

/**
 * 长按聊天消息后选了删除
 */
public interface OnItemDeleteListener {

	void onItemDelete(int position);
}
