package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.im.utils.EmojiUtil;
import com.belvilor.android.general_video.ui.card.AbstractCard;
import com.tencent.TIMTextElem;

/**
 * 大厅普通消息：发送者昵称和消息文字
 */
public class LiveHallCommonMsgItemView extends AbstractCard<ChatMsgInfo> {

	private TextView mMsgTv;

	public LiveHallCommonMsgItemView(Context context, String refer) {
		super(context, refer);
		LayoutInflater.from(getContext()).inflate(R.layout.live_hall_tip_item_view, this);
		mMsgTv = (TextView) findViewById(R.id.tv_hall_tip);
	}

	@Override
	public void setCardContent(ChatMsgInfo chatMsgInfo, int position, ViewGroup parent) {
		ImExtUserInfo userInfo = chatMsgInfo.getIMUserInfo();
		String name = userInfo != null && StringUtil.isNotNull(userInfo.nickName) ? userInfo.nickName : chatMsgInfo.getSenderId();
		String text = "";
		if (chatMsgInfo.getElem() instanceof TIMTextElem) {
			text = ((TIMTextElem) chatMsgInfo.getElem()).getText();
		} else if (userInfo != null && StringUtil.isNotNull(userInfo.data)) {
			text = userInfo.data;
		}
		mMsgTv.setText(EmojiUtil.getInstace().getSpannableString(mContext, (name == null ? "" : name + ": ") + text));
	}
}
