/*
 * A share message row. setMsgValue fills in the send time, the avatar and the share card from the
 * message's extended user info. A click on the avatar is handled by AbsImTextView, and a click on
 * the card opens the share through a static helper in the txy package. shareInfo holds the parsed
 * share that setMsgValue last produced and is what the click opens.
 */
package com.belvilor.android.general_video.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.general_video.im.widget.roundimage.RoundedImageView;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImShareInfo;

/**
 * 分享聊天消息行: 分享的标题、描述、图片, 点击打开分享的视频或专辑
 */
public abstract class AbsSareMsgView extends AbsImTextView {

	public LinearLayout mShareContentlayout;
	public TextView mShareTitleTv;
	public TextView mShareContentTv;
	public RoundedImageView mShareIv;
	/**
	 * Replaced on every setMsgValue and null when the message carries no share data, because rows
	 * are reused for other messages.
	 */
	public ImShareInfo shareInfo;

	public AbsSareMsgView(Context context, String refer, ChatMsgListAdapter adapter) {
		super(context, refer, adapter);
	}

	public AbsSareMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsSareMsgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMsgValue() {
		// Without a message bound, the row keeps whatever it showed before.
		if (mChatMsgInfo == null) {
			return;
		}
		setSendTime();
		ImExtUserInfo info = mChatMsgInfo.getIMUserInfo();
		// With no extended info, an empty address is passed, so the ic_me_user placeholder is
		// shown.
		ImageLoaderUtil.loadImage(info == null ? "" : info.pic, mUserIv, R.drawable.ic_me_user);
		if (info != null && StringUtil.isNotNull(info.data)) {
			// The helper fills the three views from the data string and returns the parsed share,
			// which a later click uses.
			shareInfo = com.belvilor.android.general_video.live.txy.im.view.AbsSareMsgView.showShareContent(info.data,
					mShareTitleTv, mShareContentTv, mShareIv);
		} else {
			// The fields are cleared so a reused row does not show the previous message's share,
			// and the app icon stands in for the picture.
			shareInfo = null;
			mShareTitleTv.setText("");
			mShareContentTv.setText("");
			ImageLoaderUtil.loadImage(R.drawable.app_icon, mShareIv);
		}
	}

	@Override
	public void onClick(View v) {
		// The superclass runs first so avatar taps keep working; a tap on the card then also opens
		// the share.
		super.onClick(v);
		if (v == mShareContentlayout) {
			// shareInfo can be null here when the message had no share data.
			com.belvilor.android.general_video.live.txy.im.view.AbsSareMsgView.openShare(mContext, shareInfo, mRefer);
		}
	}
}
