/*
 * Renders a system or tip chat message as a single text line, with an optional time header above
 * it. setCardContent stores the message and its list position, then setMsgValue sets the header
 * through setSendTime and picks the text by element type. Group tips are handed to
 * DisplayGroupTips. SNS tips and SNS system elements get fixed strings, and group system elements
 * show their user data bytes as text. The time header reads the previous item from the adapter's
 * list at mPosition - 1, so the adapter list must be in the same order as the positions passed in.
 */
package com.belvilor.android.general_video.live.txy.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMSNSSystemElem;
import com.tencent.TIMSNSSystemType;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.ui.card.AbstractCard;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.LogUtil;


public class ImGroupTipView extends AbstractCard<ChatMsgInfo> {
	
	/**
	 * Message and list position from the latest bind, read by setMsgValue and setSendTime.
	 */
	private ChatMsgInfo mChatMsgInfo;
	private int mPosition;
	private TextView mSendTimeTv;
	private TextView mChatContentTv;

	public ImGroupTipView(Context context, String scene) {
		super(context, scene);
		init();
	}

	public ImGroupTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImGroupTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void setCardContent(ChatMsgInfo msg, int position, ViewGroup rootView) {
		// A null message leaves the previous content in place.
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
	
	/**
	 * 设置消息的展示
	 */
	private void setMsgValue(){
		// The time header is set before the type dispatch, so it is updated for every element
		// type, including ones none of the branches below handle.
		setSendTime();
		TIMElem elem = mChatMsgInfo.getElem();
		// Enum types are checked before the instanceof tests. An element whose type is GroupTips
		// or SNSTips therefore never reaches the system-element branches.
		if(elem.getType() == TIMElemType.GroupTips){
			DisplayGroupTips(elem);
		}else if(elem.getType() == TIMElemType.SNSTips){
			mChatContentTv.setText("小蛙欢迎您");
		}else if(elem instanceof TIMSNSSystemElem){
			TIMSNSSystemElem snsSystemElem = (TIMSNSSystemElem) elem;
			// Only the add-friend subtype gets the friend-accepted text; every other SNS system
			// subtype falls back to the same welcome string as SNS tips.
			if(snsSystemElem.getSubType() == TIMSNSSystemType.TIM_SNS_SYSTEM_ADD_FRIEND){
				mChatContentTv.setText("我通过了你的好友验证请求，现在我们可以开始聊天了");
			}else{
				mChatContentTv.setText("小蛙欢迎您");
			}
			
		}else if(elem instanceof TIMGroupSystemElem){
			TIMGroupSystemElem editElem = (TIMGroupSystemElem)elem;
			try {
				// User data bytes are decoded as UTF-8 and shown as is. On any exception, null
				// data included, the text is cleared.
				String nick = new String(editElem.getUserData(), "utf-8");
				mChatContentTv.setText(nick);
			} catch (Exception e) {
				LogUtil.e(e);
				mChatContentTv.setText("");
			}
		}
	}
	
	private void DisplayGroupTips(TIMElem elem){

	}
	/**
	 * 设置发送些时间
	 */
	private void setSendTime() {
		// 如果是第一条消息则显示当前的发送时间
		if (mPosition == 0) {
			mSendTimeTv.setVisibility(VISIBLE);
			// getTime is scaled by 1000 with a long literal, treating it as seconds for a
			// millisecond formatter; 1000 becomes 1000000. The pattern shows month, day, hour and
			// minute.
			mSendTimeTv.setText(DateUtil.formatDate(mChatMsgInfo.getTime() * 1000l,"MM月dd日 HH:mm"));
		}else{
			// 其他消息则显示和前一条时间对比大于5分钟才显示
			try {
				// The index mPosition - 1 is at least 0 because position 0 took the branch above.
				// If there is no adapter or the position is not below its count, the header keeps
				// whatever visibility it had before.
				if (mAdapter != null && mPosition < mAdapter.getCount()) {
					ChatMsgInfo lastChatMsg = (ChatMsgInfo) mAdapter.getList().get(mPosition - 1);
					if (lastChatMsg != null) {
						// The unscaled times are compared against 300, the same unit getTime uses
						// before the ×1000 above. When longInterval returns true the header is
						// shown, otherwise it is hidden.
						if (DateUtil.longInterval(mChatMsgInfo.getTime(), lastChatMsg.getTime(), 300L)) {
							mSendTimeTv.setText(DateUtil.formatDate(mChatMsgInfo.getTime() * 1000l,"MM月dd日 HH:mm"));
							mSendTimeTv.setVisibility(VISIBLE);
						} else {
							mSendTimeTv.setVisibility(GONE);
						}
					}
				}
			} catch (Exception e) {
				// Catches failures such as a list item that is not a ChatMsgInfo, or an index
				// outside the list.
				LogUtil.e(e);
				// 如果异常隐藏时间控件
				mSendTimeTv.setVisibility(GONE);
			}
		}
	}
}
