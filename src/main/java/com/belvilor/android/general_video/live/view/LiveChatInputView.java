package com.belvilor.android.general_video.live.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.model.ChatEffect;
import com.belvilor.android.general_video.live.model.VoiceGift;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.view.AbsBaseLiveView;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

/**
 * 直播间的聊天输入框: 在直播浮层底部, 发出的文字进入大厅
 */
public class LiveChatInputView extends AbsBaseLiveView implements View.OnClickListener {

	private EditText mInputEt;
	private View mSendBtn;
	private String mChatRoomId;
	private Badge mBadge;
	private ChatEffect mChatEffect;
	private String mGuardNotice;
	private Live mLive;
	private VoiceGift mVoiceGift;

	public LiveChatInputView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.live_chat_input_view, this);
		mInputEt = (EditText) findViewById(R.id.et_live_chat);
		mSendBtn = findViewById(R.id.btn_live_chat_send);
		mSendBtn.setOnClickListener(this);
		// 点击输入栏以外的区域收起
		setOnClickListener(this);
	}

	public void setChatRoomId(String chatRoomId) {
		mChatRoomId = chatRoomId;
	}

	public void setBadge(Badge badge) {
		mBadge = badge;
	}

	public void setChatEffect(ChatEffect chatEffect) {
		mChatEffect = chatEffect;
	}

	public void setGuardNoticeState(String guardNotice) {
		mGuardNotice = guardNotice;
	}

	public void updateGuardNoticeStatus() {
		mInputEt.setHint(StringUtil.isNotNull(mGuardNotice) ? mGuardNotice : "");
	}

	public void setLiveInfo(Live live, VoiceGift voiceGift) {
		mLive = live;
		mVoiceGift = voiceGift;
	}

	/**
	 * 回复: 输入框以 @昵称 开头
	 */
	public void replyComment(ChatMsgInfo comment) {
		if (comment != null && comment.getIMUserInfo() != null && StringUtil.isNotNull(comment.getIMUserInfo().nickName)) {
			mInputEt.setText("@" + comment.getIMUserInfo().nickName + " ");
			mInputEt.setSelection(mInputEt.getText().length());
		}
	}

	/**
	 * 特殊消息 (如抢到红包的感谢) 直接发到大厅
	 */
	public void sendSpecialMsg(String msg, String clientMsgId) {
		if (StringUtil.isNotNull(msg) && !mAvLiveActivity.isForbidden(false)) {
			mAvLiveActivity.sendChatMsg(msg, null);
		}
	}

	@Override
	public void showView() {
		super.showView();
		showSoftInput();
	}

	public void showSoftInput() {
		mInputEt.requestFocus();
		showInputSoft(mInputEt);
	}

	public void hideLiveSoftInput() {
		hideInputSoft(true, mInputEt);
	}

	public void hideVoiceView() {
		mInputEt.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == mSendBtn) {
			String text = mInputEt.getText().toString().trim();
			if (StringUtil.isNull(text)) {
				CommonUtil.showToast(mAvLiveActivity, "说点什么吧", Toast.LENGTH_SHORT);
				return;
			}
			if (mAvLiveActivity.isForbidden(true)) {
				return;
			}
			mAvLiveActivity.sendChatMsg(text, new TIMValueCallBack<TIMMessage>() {
				@Override
				public void onError(int code, String desc) {
				}

				@Override
				public void onSuccess(TIMMessage timMessage) {
					mInputEt.setText("");
					hideLiveSoftInput();
				}
			});
		} else if (v == this) {
			hideLiveSoftInput();
		}
	}
}
