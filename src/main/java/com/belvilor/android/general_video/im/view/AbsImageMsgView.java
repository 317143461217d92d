/*
 * An image message row. A long press on the row or on the picture offers delete through the
 * inherited setDeletePopup, and showOrgPic shows the original picture full screen. Drawing is done
 * by a static helper of the same-named class in the txy package, which is given a viewer that is
 * created once per row.
 */
package com.belvilor.android.general_video.im.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.TIMImageElem;
import com.belvilor.android.general_video.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.general_video.im.widget.roundimage.RoundedImageView;

/**
 * 图片聊天消息行: 长按图片弹出删除, 点图片看原图
 */
public abstract class AbsImageMsgView extends AbsImTextView {

	public RoundedImageView mRoundImgPic;
	public OrgPicShowView mOrgPicShowView;

	public AbsImageMsgView(Context context, String refer, ChatMsgListAdapter adapter) {
		super(context, refer, adapter);
	}

	public AbsImageMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsImageMsgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * mRoundImgPic must be set before this call, because setDeletePopup dereferences the view it
	 * is given.
	 */
	public void initPopupWindow() {
		setDeletePopup(this);
		setDeletePopup(mRoundImgPic);
	}

	/** 显示原图 */
	void showOrgPic(TIMImageElem elem) {
		// The viewer is created on the first use and reused on later taps, so the row keeps a
		// single dialog.
		if (mOrgPicShowView == null) {
			mOrgPicShowView = new OrgPicShowView(mContext);
		}
		com.belvilor.android.general_video.live.txy.im.view.AbsImageMsgView.showOrgPic(mContext, mOrgPicShowView, mRefer, elem);
	}
}
