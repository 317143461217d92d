/*
 * Draws an outgoing picture message as a right-side chat row. Beside the picture it shows the send
 * state: a progress bar while sending and a status icon on failure. The picture comes from the
 * element's local path when there is one, otherwise from its remote thumbnail. Tapping the status
 * icon reports the row position to the adapter's failure listener. Tapping the picture opens the
 * original through the inherited showOrgPic.
 */
package com.belvilor.android.general_video.im.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMMessageStatus;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.im.widget.roundimage.RoundedImageView;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

public class ImSendImageView extends AbsImageMsgView {

	/**
	 * Made visible only for SendFail. A click on it is forwarded to the adapter as a failed-send
	 * tap.
	 */
	private ImageView mMsgStatusIv;
	/**
	 * Made visible only while the message status is Sending.
	 */
	private ProgressBar mStatusPb;

	public ImSendImageView(Context context, String mRefer, ChatMsgListAdapter mAdapter) {
		super(context, mRefer, mAdapter);
		init();
	}

	public ImSendImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(11)
	public ImSendImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Both the status icon and the picture register this view as their listener, and onClick tells
	 * them apart by reference.
	 */
	public void init() {
		LayoutInflater.from(mContext).inflate(R.layout.live_im_chat_item_pic_right, this);
		mSendTimeTv = (TextView) findViewById(R.id.tv_sendtime);
		mUserIv = (CircleImageView) findViewById(R.id.iv_user_avatar);
		mRoundImgPic = (RoundedImageView) findViewById(R.id.rimg_chat_pic);
		mMsgStatusIv = (ImageView) findViewById(R.id.iv_msg_status);
		mStatusPb = (ProgressBar) findViewById(R.id.pb_status);

		initPopupWindow();
		setAvatarOnClickListener();
		mMsgStatusIv.setOnClickListener(this);
		mRoundImgPic.setOnClickListener(this);
	}

	@Override
	public void setCardContent(ChatMsgInfo chatMsgInfo, int position, ViewGroup parent) {
		// A null message is ignored, leaving the previous binding in place.
		if (chatMsgInfo != null) {
			this.mPosition = position;
			this.mChatMsgInfo = chatMsgInfo;
			setMsgValue();
		}
	}

	private void setMsgValue() {
		if (mChatMsgInfo != null) {
			TIMElem elem = mChatMsgInfo.getElem();
			// A non-image element returns before the status indicators, send time or avatar are
			// updated.
			if (elem == null || elem.getType() != TIMElemType.Image) {
				return;
			}
			setSendTime();
			displayPicMsg(elem);
			ImExtUserInfo imExtUserInfo = mChatMsgInfo.getIMUserInfo();
			if (imExtUserInfo != null) {
				// Unlike the received views, no placeholder drawable is passed for the sender
				// avatar here.
				ImageLoaderUtil.loadImage(imExtUserInfo.getFromUser().picAddress, mUserIv);
			} else {
				ImageLoaderUtil.loadImage("", mUserIv);
			}
		}
	}

	private void displayPicMsg(TIMElem elem) {
		
		// Only Sending, SendFail and SendSucc are matched. For example, Sending gives progress bar
		// VISIBLE and icon GONE. Any other status leaves both indicators as the previous bind set
		// them.
		if (mChatMsgInfo.getStatus() == TIMMessageStatus.Sending) {
			mStatusPb.setVisibility(View.VISIBLE);
			mMsgStatusIv.setVisibility(View.GONE);
		} else if (mChatMsgInfo.getStatus() == TIMMessageStatus.SendFail) {
			mStatusPb.setVisibility(View.GONE);
			mMsgStatusIv.setVisibility(View.VISIBLE);
		} else if (mChatMsgInfo.getStatus() == TIMMessageStatus.SendSucc) {
			mStatusPb.setVisibility(View.GONE);
			mMsgStatusIv.setVisibility(View.GONE);
		}
		TIMImageElem mElem = (TIMImageElem) elem;
		// No local file: show the remote thumbnail
		if(!StringUtil.isNotNull(mElem.getPath())){
			// The loading drawable goes in first, so it stays visible when the list holds no Thumb
			// entry.
			mRoundImgPic.setImageResource(R.drawable.bg_video_loading);
			for (TIMImage image : mElem.getImageList()) {
				LogUtil.d("image type: " + image.getType() + " image size: "
						+ image.getSize() + " image height: " + image.getHeight()
						+ " image width: " + image.getWidth());
				if (image.getType() == TIMImageType.Thumb) {
					ImageLoaderUtil.loadImage(image.getUrl(), mRoundImgPic);
					// Returning at the first Thumb ends the method, so later entries are neither
					// logged nor loaded.
					return;
				}
			}
		}else{
			// When a local path is present it takes priority, and the image list is not read at
			// all.
			ImageLoaderUtil.loadImage(mElem.getPath(), mRoundImgPic);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mMsgStatusIv) {
			// The listener may be unset, in which case the tap does nothing. mPosition is the
			// value stored by the last setCardContent.
			if (mAdapter.mFailMsgClickListener != null) {
				mAdapter.mFailMsgClickListener.onSendFailMsg(mPosition);
			}
		} else if (v == mRoundImgPic) {
			if (mChatMsgInfo != null && mChatMsgInfo.getElem() != null) {
				showOrgPic((TIMImageElem) mChatMsgInfo.getElem());
			}
		}
	}

}
