/*
 * Base card for one chat message row bound to a ChatMsgInfo. Its two methods read the public view
 * fields, mPosition and mChatMsgInfo, so these must be set before either is called. setSendTime
 * shows a time header by comparing this message with the one before it in mAdapter's list.
 * setmOwnerFlagbg picks the owner or normal bubble style by matching the sender against the
 * adapter's owner id.
 */
package com.belvilor.android.general_video.live.txy.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.ui.card.AbstractCard;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;


/**
 * 聊天消息View
 */
public abstract class AbsChatMsgView extends AbstractCard<ChatMsgInfo>{

	public ImageView mMsgCornerIv;
	public LinearLayout mMsgContentBgIv;
	public TextView mSendTimeTv;
	/**
	 * Index of this message in the adapter list, and row 0 always gets a time header.
	 */
	public int mPosition;
	public ChatMsgInfo mChatMsgInfo;
	public TextView mOwnerFlagTv;

	public AbsChatMsgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public AbsChatMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AbsChatMsgView(Context context, String layoutName) {
		super(context, layoutName);
	}
	
	/**
	 * 设置发送时间
	 */
	public void setSendTime(){
		if(mSendTimeTv  != null){
			// The first row has no earlier message to compare with, so its header is always shown.
			// getTime() is scaled by 1000 before it is formatted.
			if(mPosition == 0){
				mSendTimeTv.setVisibility(View.VISIBLE);
				mSendTimeTv.setText(DateUtil.formatDate(mChatMsgInfo.getTime() * 1000L,"MM月dd日 HH:mm"));
			}else{
				try{
					// Position - 1 is the previous message. If the adapter is null or the position
					// is out of range, the header keeps whatever visibility it already had.
					if(mAdapter !=null && mPosition < mAdapter.getCount()){
						ChatMsgInfo chatMsgInfo = (ChatMsgInfo) mAdapter.getList().get(mPosition - 1);
						if(chatMsgInfo!=null){
							// DateUtil.longInterval is given both times and 300, and a true result
							// shows this message's time.
							boolean istime = DateUtil.longInterval(mChatMsgInfo.getTime(), chatMsgInfo.getTime(), 300L);
							if(istime){
								mSendTimeTv.setText(DateUtil.formatDate(mChatMsgInfo.getTime() * 1000L,"MM月dd日 HH:mm"));
								mSendTimeTv.setVisibility(View.VISIBLE);
							}else{
								mSendTimeTv.setVisibility(View.GONE);
							}
						}
					}
				}catch(Exception e){
					// Any failure, such as a bad cast or index, hides the header rather than
					// showing a wrong time.
					LogUtil.e(e);
					mSendTimeTv.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public void setmOwnerFlagbg() {
		if (mOwnerFlagTv == null || mMsgCornerIv == null || mMsgContentBgIv==null) {
			return;
		}
		// mAdapter must be a ChatMsgListAdapter, because its getOwnerId supplies the owner id used
		// below.
		LogUtil.d("--------owner ID = "+((ChatMsgListAdapter)mAdapter).getOwnerId()+", sendId ="+mChatMsgInfo.getSenderId());
		// An owner match needs a non-empty owner id equal to the sender id, and then the row gets
		// the flag, the owner corner and the yellow bubble. Anything else gets the white bubble
		// with the flag hidden.
		if (StringUtil.isNotNull((((ChatMsgListAdapter)mAdapter).getOwnerId()))&& (((ChatMsgListAdapter)mAdapter).getOwnerId().equals(mChatMsgInfo.getSenderId()))) {
			mOwnerFlagTv.setVisibility(View.VISIBLE);
			ImageLoaderUtil.loadImage(R.drawable.live_user_owner_corner_left,mMsgCornerIv);
			mMsgContentBgIv.setBackgroundResource(R.drawable.bg_msg_yellow_left);
		} else {
			mOwnerFlagTv.setVisibility(View.GONE);
			mMsgCornerIv.setImageResource(R.drawable.live_user_corner_left);
			mMsgContentBgIv.setBackgroundResource(R.drawable.bg_msg_white_left);
		}
	}
}
