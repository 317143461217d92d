/*
 * Chat list row for custom system messages: it inflates the group tips layout and shows the
 * message's send time plus the data text from its extended user info. The adapter calls
 * setCardContent per row, which stores the message and position and then fills both text fields; a
 * null message leaves the row's previous content.
 */
package com.belvilor.android.general_video.live.txy.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.framework.utils.StringUtil;


public class ImCustomSysView extends AbsChatMsgView{
	private TextView mChatContentTv;

	public ImCustomSysView(Context context, String from) {
		super(context, from);
		init();
	}
	
	/**
	 * Runs the context constructor first, then keeps the adapter in the inherited mAdapter.
	 */
	public ImCustomSysView(Context context, String from, AbsCardAdapter adapter) {
		this(context, from);
		mAdapter = adapter;
	}

	public ImCustomSysView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImCustomSysView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	@Override
	public void setCardContent(ChatMsgInfo msg, int position, ViewGroup parent) {
		if (msg != null) {
			mChatMsgInfo = msg;
			mPosition = position;
			setMsgValue();
		}
	}
	
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.live_im_chat_item_group_tips, this);
		mSendTimeTv = (TextView)findViewById(R.id.tv_sendtime);
		mChatContentTv = (TextView)findViewById(R.id.tv_msg_content);
	}
	
	private void setMsgValue(){
		setSendTime();

		ImExtUserInfo ext = mChatMsgInfo.getIMUserInfo();
		// When ext is null or its data is empty, the content TextView is cleared.
		if(ext != null && !StringUtil.isNull(ext.data)){
			mChatContentTv.setText(ext.data);
		} else {
			mChatContentTv.setText("");
		}
	}

}
