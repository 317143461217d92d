/*
 * A chat message row that adds two behaviours on top of AbsChatMsgView. A long press opens a
 * one-item delete dialog, and the choice is sent to the adapter's mChatMsgLongClickListener with
 * the row's mPosition. A tap on the avatar opens the sender's personal center. Subclasses must set
 * mChatcontentTv and mUserIv before they call initPopup and setAvatarOnClickListener, because both
 * methods only hook up views that exist at that time.
 */
package com.belvilor.android.general_video.im.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.im.view.AbsChatMsgView;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

/**
 * 聊天消息行: 长按弹出删除, 点头像进入发送者的主页; 删除交给适配器的长按监听
 */
public abstract class AbsImTextView extends AbsChatMsgView implements View.OnClickListener {

	public ChatMsgListAdapter mAdapter;
	public TextView mChatcontentTv;
	public CircleImageView mUserIv;

	/**
	 * Only this constructor stores the adapter; with the AttributeSet constructors mAdapter stays
	 * null, and choosing delete does nothing.
	 */
	public AbsImTextView(Context context, String refer, ChatMsgListAdapter adapter) {
		super(context, refer);
		mAdapter = adapter;
		((AbsChatMsgView) this).mAdapter = adapter;
	}

	public AbsImTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsImTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 长按消息弹出删除 */
	public void initPopup() {
		setDeletePopup(this);
		// The text view gets its own listener, because its long press would not reach the row's
		// listener.
		if (mChatcontentTv != null) {
			setDeletePopup(mChatcontentTv);
		}
	}

	void setDeletePopup(View view) {
		// Returning true consumes the long press, so no ordinary click follows after the dialog
		// opens.
		view.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The dialog has a single item, so every choice means delete, and `which` is
				// always 0.
				new AlertDialog.Builder(mContext).setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mAdapter != null && mAdapter.mChatMsgLongClickListener != null) {
							// mPosition is read when the item is chosen, not when the row was
							// pressed, so it uses whatever position the row holds at that moment.
							mAdapter.mChatMsgLongClickListener.onItemDelete(mPosition);
						}
					}
				}).show();
				return true;
			}
		});
	}

	public void setAvatarOnClickListener() {
		if (mUserIv != null) {
			mUserIv.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mUserIv && mChatMsgInfo != null) {
			ImExtUserInfo info = mChatMsgInfo.getIMUserInfo();
			// The uid in the extended user info wins, and the message's sender id is the fallback;
			// if both are empty, the tap does nothing.
			String uid = info != null && StringUtil.isNotNull(info.uid) ? info.uid : mChatMsgInfo.getSenderId();
			if (StringUtil.isNotNull(uid)) {
				PersonalCenterActivity.invoke(mContext, uid, mRefer);
			}
		}
	}
}
