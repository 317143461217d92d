package com.belvilor.android.general_video.im.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.util.List;

/**
 * 单聊详情: the newest messages of the C2C conversation with one user, oldest at the top, and an
 * input box with a send button.
 */
public class ImChatDetailView extends LinearLayout implements View.OnClickListener {

	private static final int LOAD_DATA_COUNT = 20;

	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	private EditText mInputEt;
	private Button mSendBtn;
	private UserInfo mToUserInfo;
	private TIMConversation mConversation;

	public ImChatDetailView(Context context) {
		super(context);
		init();
	}

	public ImChatDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mListView = new ListView(getContext());
		mAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1);
		mListView.setAdapter(mAdapter);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bottom = new LinearLayout(getContext());
		mInputEt = new EditText(getContext());
		bottom.addView(mInputEt, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mSendBtn = new Button(getContext());
		mSendBtn.setText(R.string.label_send);
		mSendBtn.setOnClickListener(this);
		bottom.addView(mSendBtn);
		addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置聊天对象: inLive is false outside a live room; the peer is toUserInfo.uid.
	 */
	public void setChatInfo(boolean inLive, UserInfo toUserInfo, String refer) {
		mToUserInfo = toUserInfo;
		mConversation = toUserInfo == null || StringUtil.isNull(toUserInfo.uid) ? null
				: TIMManager.getInstance().getConversation(TIMConversationType.C2C, toUserInfo.uid);
	}

	/**
	 * 加载最新消息; scrollToBottom shows the newest one.
	 */
	public void initData(final boolean scrollToBottom) {
		if (mConversation == null) {
			return;
		}
		mConversation.getMessage(LOAD_DATA_COUNT, null, new TIMValueCallBack<List<TIMMessage>>() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess(List<TIMMessage> timMessages) {
				mAdapter.clear();
				// newest first from the SDK: added backwards so the oldest is at the top
				for (int i = timMessages.size() - 1; i >= 0; i--) {
					mAdapter.add(getShowText(timMessages.get(i)));
				}
				if (!timMessages.isEmpty()) {
					mConversation.setReadMessage(timMessages.get(0));
				}
				if (scrollToBottom && mAdapter.getCount() > 0) {
					mListView.setSelection(mAdapter.getCount() - 1);
				}
			}
		});
	}

	private String getShowText(TIMMessage message) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < message.getElementCount(); i++) {
			TIMElem elem = message.getElement(i);
			if (elem instanceof TIMTextElem) {
				text.append(((TIMTextElem) elem).getText());
			}
		}
		return (message.isSelf() ? "" : mToUserInfo.nickName + ": ") + text;
	}

	/**
	 * 切换聊天对象时清空上一个会话的消息
	 */
	public void clearCache() {
		mAdapter.clear();
		mInputEt.setText("");
		mConversation = null;
	}

	/**
	 * This view picks no pictures, so no result is awaited.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {
		if (v == mSendBtn) {
			sendTextMsg();
		}
	}

	private void sendTextMsg() {
		String text = mInputEt.getText().toString();
		if (mConversation == null || StringUtil.isNull(text.trim())) {
			return;
		}
		TIMMessage message = new TIMMessage();
		TIMTextElem elem = new TIMTextElem();
		elem.setText(text);
		message.addElement(elem);
		mInputEt.setText("");
		mConversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
				Toast.makeText(getContext(), "发送消息失败. code: " + code + " errmsg: " + desc, Toast.LENGTH_SHORT).show();
				initData(true);
			}

			@Override
			public void onSuccess(TIMMessage timMessage) {
				initData(true);
			}
		});
		initData(true);
	}

	/**
	 * 新消息: a message from the peer reloads the list.
	 */
	private final TIMMessageListener mMsgListener = new TIMMessageListener() {
		@Override
		public boolean onNewMessages(List<TIMMessage> msgs) {
			for (TIMMessage msg : msgs) {
				if (mConversation != null && mConversation.getPeer().equals(msg.getConversation().getPeer())) {
					initData(true);
					break;
				}
			}
			return false;
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		TIMManager.getInstance().addMessageListener(mMsgListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		TIMManager.getInstance().removeMessageListener(mMsgListener);
		super.onDetachedFromWindow();
	}
}
