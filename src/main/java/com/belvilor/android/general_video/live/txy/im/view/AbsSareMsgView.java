/*
 * Base row for share messages. setMsgValue fills in the time header, the sender's avatar and name,
 * and a share card parsed from the JSON in the message's ImExtUserInfo.data, then applies the
 * owner bubble style. Tapping mShareContentlayout passes the parsed shareInfo to openShare, which
 * picks a screen by its type. showShareContent and openShare are static and take their views and
 * context as arguments, so other rows reuse them.
 */
package com.belvilor.android.general_video.live.txy.im.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImShareInfo;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.PlayListDetailActivity;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.StringUtil;


/**
 * 分享聊天消息View
 */
public abstract class AbsSareMsgView extends AbsChatMsgView implements View.OnClickListener {
	
	public LinearLayout mShareContentlayout;
	public TextView mShareContentTv;
	public TextView mShareTitleTv;
	public ImageView mShareIv;
	public TextView mUserNameTv;
	public ImageView mUserIv;
	public ProgressBar mStatusPb;
	
	/**
	 * The share last parsed for this row, or null when the message has no data or the parse fails;
	 * onClick reads it.
	 */
	public 	ImShareInfo 	shareInfo;

	public AbsSareMsgView(Context context, String layoutName) {
		super(context, layoutName);
	}

	public void setMsgValue() {
		if (mChatMsgInfo == null)
			return;
		// setSendTime and setmOwnerFlagbg need mChatMsgInfo, which was checked for null just
		// above.
		setSendTime();
		ImExtUserInfo msgExtInfo = mChatMsgInfo.getIMUserInfo();
		setUserInfo(msgExtInfo);
		setShareContent(msgExtInfo);
		setmOwnerFlagbg();
	}

	private void setShareContent(ImExtUserInfo msgExtInfo) {
		if (msgExtInfo != null&&StringUtil.isNotNull(msgExtInfo.data)){
			// shareInfo is replaced by this parse. Otherwise it and the shown share content are
			// cleared, so onClick never uses a value from an earlier bind.
			shareInfo = showShareContent(msgExtInfo.data, mShareTitleTv, mShareContentTv, mShareIv);
		} else {
			shareInfo = null;
			mShareTitleTv.setText("");
			mShareContentTv.setText("");
			ImageLoaderUtil.loadImage(R.drawable.app_icon, mShareIv);
		}
	}

	/**
	 * 解析分享 (data) 并填上标题、描述与图片; 私信里的分享行 (im.view.AbsSareMsgView) 也用它
	 */
	public static ImShareInfo showShareContent(String data, TextView titleTv, TextView contentTv, ImageView iv) {
		// If the parse returns null, the views are left as they were and null is returned.
		ImShareInfo shareInfo = JsonUtil.fromJson(data, com.belvilor.android.general_video.live.txy.im.model.ImShareInfo.class);
		if(shareInfo != null){
			titleTv.setText(shareInfo.title);
			contentTv.setText(shareInfo.desc);
			// An empty picture URL falls back to the app icon.
			if (StringUtil.isNull(shareInfo.pic)) {
				ImageLoaderUtil.loadImage(R.drawable.app_icon,iv);
				} else {
					ImageLoaderUtil.loadImage(shareInfo.pic, iv);
				}
		}
		return shareInfo;
	}

	private void setUserInfo(ImExtUserInfo msgExtInfo) {
		if (msgExtInfo != null) {
			// An empty avatar URL makes the loader get an empty string.
			if (StringUtil.isNotNull(msgExtInfo.pic))
				ImageLoaderUtil.loadImage(msgExtInfo.pic,mUserIv);
			else
				ImageLoaderUtil.loadImage("",mUserIv);
			// The name falls back from nickname to sender id, and then to the fixed "小蛙" when the
			// sender id is empty as well.
			if (StringUtil.isNotNull(msgExtInfo.nickName))
				mUserNameTv.setText(msgExtInfo.nickName);
			else
				mUserNameTv.setText(StringUtil.isNull(mChatMsgInfo.getSenderId()) ? "小蛙" : mChatMsgInfo.getSenderId());
		} else {
			ImageLoaderUtil.loadImage("",mUserIv);
			mUserNameTv.setText(StringUtil.isNull(mChatMsgInfo.getSenderId()) ? "小蛙" : mChatMsgInfo.getSenderId());
		}
	}

	@Override
	public void onClick(View v) {
		// Only taps on the share card act, and the other views' clicks are ignored.
		if(v == mShareContentlayout){
			openShare(mContext, shareInfo, mRefer);
		}
	}

	/**
	 * 打开分享的内容; 私信里的分享行也用它
	 */
	public static void openShare(Context context, ImShareInfo shareInfo, String refer) {
		// Nothing opens without a share that has non-empty content, and type matching is exact and
		// case-sensitive.
		if(shareInfo!=null&&!StringUtil.isNull(shareInfo.content)){
			if("video".equals(shareInfo.type)){
				// content is passed as the item for PlayActivity, with an empty second argument
				// and false.
				PlayActivity.invoke(context,shareInfo.content,"",refer ,false);
			}else if("playlist".equals(shareInfo.type)){
				PlayListDetailActivity.invoke(context,shareInfo.content,refer);
			}else if("topic".equals(shareInfo.type)){
				// A topic only shows a toast made of the title plus "频道", and any unknown type
				// does nothing.
				CommonUtil.showToast(context, shareInfo.title + "频道", Toast.LENGTH_SHORT);
			}
		}
	}
	
}
