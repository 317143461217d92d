/*
 * Draws a received picture message as one chat row. It inflates the left-side picture layout and
 * binds its views to fields inherited from AbsImageMsgView. setCardContent stores the row position
 * and message, then fills in the send time, the thumbnail and the sender avatar. Only image
 * elements are drawn. Any other element type returns early and leaves the views as they were.
 * Tapping the picture hands the message's image element to the inherited showOrgPic.
 */
package com.belvilor.android.general_video.im.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.im.widget.roundimage.RoundedImageView;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

public class ImReceiveImageView extends AbsImageMsgView {

	/**
	 * Every constructor runs init after super, because init reads mContext, which this class never
	 * assigns itself.
	 */
	public ImReceiveImageView(Context context,String mRefer, ChatMsgListAdapter mAdapter) {
		super(context,mRefer,mAdapter);
		init();
	}

	public ImReceiveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(11)
	public ImReceiveImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * The layout must be inflated before the findViewById calls, since all four views come from
	 * it. mRoundImgPic must be found before its listener is set.
	 */
	public void init(){
		LayoutInflater.from(mContext).inflate(R.layout.live_im_chat_item_pic_left, this);
		mSendTimeTv= (TextView) findViewById(R.id.tv_sendtime);
		mUserIv = (CircleImageView) findViewById(R.id.iv_user_avatar);
		mRoundImgPic = (RoundedImageView) findViewById(R.id.rimg_chat_pic);
		
		initPopupWindow();
		setAvatarOnClickListener();
		mRoundImgPic.setOnClickListener(this);
	}

	@Override
	public void setCardContent(ChatMsgInfo chatMsgInfo, int position,ViewGroup parent) {
		// A null message is ignored, so the row keeps showing whatever it was last bound to.
		if(chatMsgInfo != null){
			this.mPosition = position;
			this.mChatMsgInfo = chatMsgInfo;
			// setMsgValue reads mChatMsgInfo, so both fields must be assigned before it runs.
			setMsgValue();
		}
		
	}
	
	private void setMsgValue(){
		if (mChatMsgInfo != null) {
			TIMElem elem = mChatMsgInfo.getElem();
			// The type check guards the TIMImageElem cast in displayPicMsg. It returns before the
			// send time or the avatar is touched.
			if (elem == null || elem.getType() != TIMElemType.Image) {
				return;
			}
			setSendTime();
			displayPicMsg(elem);
			ImExtUserInfo imExtUserInfo = mChatMsgInfo.getIMUserInfo();
			if(imExtUserInfo !=null){
				// The sender's picAddress is loaded with ic_me_user as the placeholder. When there
				// is no extension info, ic_me_user itself is shown.
				ImageLoaderUtil.loadImage(imExtUserInfo.getFromUser().picAddress, mUserIv, R.drawable.ic_me_user);
			}else{
				ImageLoaderUtil.loadImage(R.drawable.ic_me_user, mUserIv);
			}
		}
	}

	private void displayPicMsg(TIMElem elem) {
		TIMImageElem mElem = (TIMImageElem) elem;
		// Only the first Thumb entry is loaded. If the list has none, the picture view is left
		// empty.
		mRoundImgPic.setImageDrawable(null);
		for (TIMImage image : mElem.getImageList()) {
			// Metadata is logged for each entry up to and including the first Thumb. Entries after
			// the break are never logged.
			LogUtil.d("image type: " + image.getType() + " image size: "
					+ image.getSize() + " image height: " + image.getHeight()
					+ " image width: " + image.getWidth());
			if (image.getType() == TIMImageType.Thumb) {
				ImageLoaderUtil.loadImage(image.getUrl(), mRoundImgPic);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick runs for every click. This branch adds only the picture tap.
		if (v == mRoundImgPic) {
			if (mChatMsgInfo != null && mChatMsgInfo.getElem() != null ) {
				showOrgPic((TIMImageElem) mChatMsgInfo.getElem());
			}
		} 
	}

}
