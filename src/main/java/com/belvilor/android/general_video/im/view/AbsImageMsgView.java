package com.belvilor.android.general_video.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.Toast;

import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.framework.utils.CommonUtil;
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

	public void initPopupWindow() {
		setDeletePopup(this);
		setDeletePopup(mRoundImgPic);
	}

	/** 显示原图 */
	void showOrgPic(TIMImageElem elem) {
		for (TIMImage image : elem.getImageList()) {
			if (image.getType() == TIMImageType.Original) {
				image.getImage(new TIMValueCallBack<byte[]>() {
					@Override
					public void onSuccess(byte[] data) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						if (bitmap != null) {
							if (mOrgPicShowView == null) {
								mOrgPicShowView = new OrgPicShowView(mContext);
							}
							mOrgPicShowView.showDialog(bitmap, mRefer);
						}
					}

					@Override
					public void onError(int code, String desc) {
						CommonUtil.showToast(mContext, "获取原图失败", Toast.LENGTH_SHORT);
					}
				});
				return;
			}
		}
	}
}
