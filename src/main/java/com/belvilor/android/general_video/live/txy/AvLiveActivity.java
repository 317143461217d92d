package com.belvilor.android.general_video.live.txy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.live.txy.fragment.LiveHallHideFragment;
import com.belvilor.android.general_video.live.txy.invite_live.task.CloseLiveTask;
import com.belvilor.android.general_video.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.general_video.live.txy.view.LiveCreaterExistDialog;
import com.belvilor.android.general_video.live.txy.view.LiveExistDialog;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间: 取直播信息, 进入音视频房间, 加入直播间的 IM 群并显示群聊; 主播可结束直播。
 */
public class AvLiveActivity extends BaseActivity implements TIMMessageListener, View.OnClickListener {

	public static final String EXTRA_LIVE = "extra_live";
	public static final String EXTRA_IS_CREATER = "extra_is_creater";
	public static final String EXTRA_POSITION = "extra_position";

	private Live mLive;
	private boolean isCreater;
	private UserInfo mUserInfo;
	private TIMConversation mConversation;
	private boolean isJoinGroup;

	private FrameLayout mLiveContainer;
	private ListView mChatListView;
	private EditText mChatEt;
	private Button mSendBtn;
	private List<String> mChatMsgs = new ArrayList<String>();
	private ArrayAdapter<String> mChatAdapter;

	public static void invoke(Context context, boolean isCreater, Live live, String refer, int position) {
		Intent intent = new Intent(context, AvLiveActivity.class);
		intent.putExtra(EXTRA_LIVE, live);
		intent.putExtra(EXTRA_IS_CREATER, isCreater);
		intent.putExtra(EXTRA_POSITION, position);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLive = (Live) getIntent().getSerializableExtra(EXTRA_LIVE);
		isCreater = getIntent().getBooleanExtra(EXTRA_IS_CREATER, false);
		mUserInfo = Session.getInstance().getCurUserInfo();
		if (mLive == null || StringUtil.isNull(mLive.lsid)) {
			finish();
			return;
		}
		initView();
		new LiveInfoTask(this, mLive.lsid, false, true, true, new LiveInfoTask.LiveInfoListener() {
			@Override
			public void onGetLiveInfoFail() {
				finish();
			}

			@Override
			public void onGetLiveInfoSuccess(LiveUserInfoContent content) {
				if (isFinishing()) {
					return;
				}
				if (content == null || content.live == null) {
					finish();
				} else if (content.live.liveStatus != 100) {
					CommonUtil.showToast(mContext, "直播已结束", Toast.LENGTH_SHORT);
					finish();
				} else {
					mLive = content.live;
					enterRoom();
				}
			}
		}).start(LiveUserInfoContent.class);
	}

	/**
	 * 视频在底层 (替身不渲染画面), 其上依次是大厅、聊天列表与输入框、直播浮层
	 */
	private void initView() {
		FrameLayout root = new FrameLayout(this);
		root.setId(View.generateViewId());
		setContentView(root);

		LinearLayout chatLayout = new LinearLayout(this);
		chatLayout.setOrientation(LinearLayout.VERTICAL);
		mChatListView = new ListView(this);
		mChatAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mChatMsgs);
		mChatListView.setAdapter(mChatAdapter);
		chatLayout.addView(mChatListView, new LinearLayout.LayoutParams(-1, 0, 1));
		LinearLayout inputLayout = new LinearLayout(this);
		mChatEt = new EditText(this);
		mSendBtn = new Button(this);
		mSendBtn.setText("发送");
		mSendBtn.setOnClickListener(this);
		inputLayout.addView(mChatEt, new LinearLayout.LayoutParams(0, -2, 1));
		inputLayout.addView(mSendBtn);
		chatLayout.addView(inputLayout);
		root.addView(chatLayout, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));

		mLiveContainer = new FrameLayout(this);
		root.addView(mLiveContainer, new FrameLayout.LayoutParams(-1, -1));

		getSupportFragmentManager().beginTransaction()
				.add(root.getId(), LiveHallHideFragment.getInstance(mLive)).commit();
	}

	/**
	 * 进入音视频房间 (roomId 为数字时), 再加入直播间的聊天群; 未登录 IM 时只观看, 不能发言
	 */
	private void enterRoom() {
		if (StringUtil.isNotNull(mLive.roomId) && mLive.roomId.matches("\\d+")) {
			WaquApplication.getInstance().getQavsdkControl().enterRoom(Integer.parseInt(mLive.roomId));
		}
		if (!ImLoginManager.getInstance().hasLogin() || StringUtil.isNull(mLive.chatroomId)) {
			return;
		}
		final String groupId = mLive.chatroomId;
		TIMGroupManager.getInstance().applyJoinGroup(groupId, "", new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				CommonUtil.showToast(mContext, "加入聊天室失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess() {
				if (isFinishing()) {
					return;
				}
				mConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
				TIMManager.getInstance().addMessageListener(AvLiveActivity.this);
				isJoinGroup = true;
			}
		});
	}

	/**
	 * 直播间的群消息显示在聊天列表, 且不再交给其他监听者
	 */
	@Override
	public boolean onNewMessages(List<TIMMessage> msgs) {
		boolean handled = false;
		for (TIMMessage msg : msgs) {
			TIMConversation con = msg.getConversation();
			if (con == null || con.getType() != TIMConversationType.Group || mLive == null
					|| !con.getPeer().equals(mLive.chatroomId)) {
				continue;
			}
			handled = true;
			for (int i = 0; i < msg.getElementCount(); i++) {
				TIMElem elem = msg.getElement(i);
				if (elem instanceof TIMTextElem) {
					mChatMsgs.add(msg.getSender() + ": " + ((TIMTextElem) elem).getText());
				}
			}
		}
		if (handled) {
			notifyChatDataChanged();
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		if (v == mSendBtn) {
			sendChatMsg(mChatEt.getText().toString().trim());
		}
	}

	private void sendChatMsg(final String text) {
		if (StringUtil.isNull(text) || isForbidden(true)) {
			return;
		}
		TIMMessage msg = new TIMMessage();
		TIMTextElem elem = new TIMTextElem();
		elem.setText(text);
		msg.addElement(elem);
		mConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
				CommonUtil.showToast(mContext, "发送失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(TIMMessage timMessage) {
				mChatEt.setText("");
				mChatMsgs.add((mUserInfo == null ? "" : mUserInfo.nickName) + ": " + text);
				notifyChatDataChanged();
			}
		});
	}

	/**
	 * 没有加入直播间聊天群 (未登录 IM) 时不能发言
	 */
	public boolean isForbidden(boolean showTip) {
		if (!isJoinGroup && showTip) {
			CommonUtil.showToast(mContext, "登录后才能发言", Toast.LENGTH_SHORT);
		}
		return !isJoinGroup;
	}

	public void notifyChatDataChanged() {
		mChatAdapter.notifyDataSetChanged();
	}

	public void addView(View view) {
		mLiveContainer.addView(view);
	}

	public void removeView(View view) {
		mLiveContainer.removeView(view);
	}

	public Live getLive() {
		return mLive;
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public String getSourceRefer() {
		return mSourceRefer;
	}

	@Override
	public String getRefer() {
		return isCreater ? "plive_anchor" : "plive";
	}

	/**
	 * 主播关闭: 确认后结束直播再退出
	 */
	public void hostCloseAlertDialog() {
		final LiveCreaterExistDialog dialog = new LiveCreaterExistDialog(this);
		dialog.showDialog(-1, "确定结束直播吗?", "结束", "取消", new LiveCreaterExistDialog.LiveDialogListener() {
			@Override
			public void posListener() {
				dialog.dismiss();
				new CloseLiveTask(mContext, mLive, "", true, new CloseLiveTask.CloseLiveListener() {
					@Override
					public void onCloseLivePre() {
					}

					@Override
					public void onCloseLiveSuccess(LiveUserInfoContent content) {
						finish();
					}

					@Override
					public void onCloseLiveFail() {
						CommonUtil.showToast(mContext, "结束直播失败", Toast.LENGTH_SHORT);
					}
				}).start(LiveUserInfoContent.class);
			}

			@Override
			public void cancleListener() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 观众关闭: 确认后退出直播间
	 */
	public void memberCloseAlertDialog() {
		final LiveExistDialog dialog = new LiveExistDialog(this);
		dialog.showDialog(-1, "确定退出直播间吗?", "退出", "取消", new LiveExistDialog.LiveDialogListener() {
			@Override
			public void posListener() {
				dialog.dismiss();
				finish();
			}

			@Override
			public void cancleListener() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 摄像头由音视频 SDK 采集; 替身不采集画面, 无焦点可调
	 */
	public void autoCaremaFoucs() {
	}

	/**
	 * IM 被挤下线时关闭直播间
	 */
	public void forceLiveFinish() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TIMManager.getInstance().removeMessageListener(this);
		if (isJoinGroup) {
			TIMGroupManager.getInstance().quitGroup(mLive.chatroomId, new TIMCallBack() {
				@Override
				public void onError(int code, String desc) {
				}

				@Override
				public void onSuccess() {
				}
			});
		}
		WaquApplication.getInstance().getQavsdkControl().exitRoom();
	}
}
