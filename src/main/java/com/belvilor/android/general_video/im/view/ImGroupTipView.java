/*
 * A chat card for system and tip messages: a time header plus text picked by the message element's
 * type. setCardContent stores the message and its list position, and both setSendTime and
 * setMsgValue read them. The time header decides whether to show by comparing this message with
 * the one at the previous position in the card's adapter.
 */
package com.belvilor.android.general_video.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMSNSSystemElem;
import com.tencent.TIMSNSSystemType;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.ui.card.AbstractCard;

public class ImGroupTipView extends AbstractCard<ChatMsgInfo>{

	private TextView mChatContentTv;
	private TextView mSendTimeTv;
	private int mPosition;
	private ChatMsgInfo mChatMsgInfo;
	public ImGroupTipView(Context context, String refer) {
		super(context, refer);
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
	public void setCardContent(ChatMsgInfo t, int position, ViewGroup parent) {
		// A null message leaves the card showing its previous content.
		if(t != null) {
			mChatMsgInfo = t;
			mPosition = position;
			setMsgValue();
		}
	}
	
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.live_im_chat_item_group_tips, this);
		mSendTimeTv = (TextView) findViewById(R.id.tv_sendtime);
		mChatContentTv = (TextView) findViewById(R.id.tv_msg_content);
	}
	
	private void setMsgValue() {
		setSendTime();
		TIMElem elem = mChatMsgInfo.getElem();
		// Checks run in order: group tips, SNS tips, SNS system elements, then group system
		// elements. Any other element leaves the text from the card's earlier binding in place.
		if(elem.getType() == TIMElemType.GroupTips ) {
			//群系统通知
			DisplayGroupTips(elem);
		} else if (elem.getType() == TIMElemType.SNSTips) {
			// SNS tips always get the fixed welcome text.
			mChatContentTv.setText("小蛙欢迎您");
		} else if (elem instanceof TIMSNSSystemElem) {
			TIMSNSSystemElem tipsElem = (TIMSNSSystemElem) elem;
			// Only the add-friend subtype gets the friendship-accepted text; every other SNS
			// system subtype gets the welcome text.
			if (tipsElem.getSubType() == TIMSNSSystemType.TIM_SNS_SYSTEM_ADD_FRIEND) {
				mChatContentTv.setText("我通过了你的好友验证请求，现在我们可以开始聊天了");
			} else {
				mChatContentTv.setText("小蛙欢迎您");
			}
		} else if (elem instanceof TIMGroupSystemElem) {
			TIMGroupSystemElem tipsElem = (TIMGroupSystemElem) elem;
			try {
				// The group system payload is decoded as UTF-8. If decoding fails, the text is
				// cleared.
				String str = new String(tipsElem.getUserData(), "utf-8");
				mChatContentTv.setText(str);
			} catch (Exception e) {
				LogUtil.e(e);
				mChatContentTv.setText("");
			}
		}
		
	}

	private void DisplayGroupTips(TIMElem elem) {
	}
	
	private void setSendTime() {
		// The first message always shows its time.
		if (mPosition == 0) {
			mSendTimeTv.setVisibility(View.VISIBLE);
			// getTime is in seconds and formatDate takes milliseconds; the 1000L keeps the product
			// in long arithmetic.
			mSendTimeTv.setText(DateUtil.formatDate(mChatMsgInfo.getTime() * 1000L, "MM月dd日 HH:mm"));
		} else {
			try {
				// When there is no adapter, or the position is past its count, visibility is left
				// as an earlier binding set it.
				if(mAdapter != null && mPosition < mAdapter.getCount()) {
					ChatMsgInfo nextMsgInfo = (ChatMsgInfo) mAdapter.getList().get(mPosition - 1);
					if (nextMsgInfo != null) {
						// The stamp is shown only when DateUtil.longInterval returns true for this
						// message's time, the earlier message's time and 300; otherwise it is
						// hidden.
						if (DateUtil.longInterval(mChatMsgInfo.getTime(), nextMsgInfo.getTime(), 300)) {
							mSendTimeTv.setText(DateUtil.formatDate(mChatMsgInfo.getTime() * 1000L, "MM月dd日 HH:mm"));
							mSendTimeTv.setVisibility(View.VISIBLE);
						} else {
							mSendTimeTv.setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {
				// Any failure in the lookup hides the time header rather than showing a stale one.
				LogUtil.e(e);
				mSendTimeTv.setVisibility(View.GONE);
			}
		}
	}
}
