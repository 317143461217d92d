/*
 * Shows one chat, single or group, as a title bar, a pull-down message list and a bottom input
 * bar. setChatInfo must run first: it picks the TIM conversation for the peer, starts an async
 * group info load and sets the title. After that, initData fetches the newest msgCount messages,
 * converts them to ChatMsgInfo and hands them to the adapter. Sending, resending, deleting,
 * pulling down and each incoming message batch all end in a reload of that window or an append to
 * the shared mList. The host pairs registerMsgListener with removeMsgListener, and closing goes
 * through the live listener or finishes the host Activity.
 */
package com.belvilor.android.general_video.live.txy.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMGroupTipsType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.im.activity.GroupChatSettingsActivity;
import com.belvilor.android.general_video.im.activity.ChatDetailActivity;
import com.belvilor.android.general_video.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.general_video.im.manager.ImUserInfoManager;
import com.belvilor.android.general_video.im.presenter.OnFailMsgClickListener;
import com.belvilor.android.general_video.im.presenter.OnItemDeleteListener;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImGroupInfo;
import com.belvilor.android.general_video.live.txy.task.JoinGroupTask;
import com.belvilor.android.general_video.live.txy.view.LiveHallChatView;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;


public class ImChatDetailView extends RelativeLayout implements android.view.View.OnClickListener, ImBottomContainerView.SendMsgListener, ScrollOverListView.OnPullDownListener, OnFailMsgClickListener, OnItemDeleteListener {

	/**
	 * Cast to Activity for GroupChatSettingsActivity.invoke, JoinGroupTask, runOnUiThread and
	 * finish, so the view is expected to sit in an Activity.
	 */
	Context mContext;
	ChatMsgListAdapter mAdapter;
	ScrollOverListView mListView;
	public ImBottomContainerView mBottomContainerView;
	/**
	 * Converted messages in the reversed order initData gives them; null after clearCache, which
	 * sends the next incoming message down the reload path instead of the append path.
	 */
	List<ChatMsgInfo> mList;
	private int mChatType;
	private String mNickName;
	/**
	 * Page size: both the first window and the step added on each pull-down.
	 */
	private static final int LOAD_DATA_COUNT = 20;
	String mStrPeerName;
	ImGroupInfo mGroupInfo;
	TIMConversation conversation;
	/**
	 * True while a pull-down reload is in flight; initData then keeps the scroll position instead
	 * of jumping to the last row.
	 */
	boolean mIsLoading = false;
	/**
	 * How many recent messages initData asks for; each pull grows it by 20 up to 200, and sending
	 * or a reload on new messages resets it to 20.
	 */
	int msgCount = LOAD_DATA_COUNT;
	private BaseTitleBar mTitleBar;
	/**
	 * Set only by setLiveMsgActionListener; used to hide this view instead of finishing the
	 * Activity when the host is AvLiveActivity.
	 */
	private LiveHallChatView.LiveMsgActionListener mListener;

	public ImChatDetailView(Context context) {
		super(context);
		init(context);
	}

	public ImChatDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImChatDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Shared by all three constructors: inflates the layout into this view and routes title, list,
	 * input bar and adapter callbacks (failed-message taps, long-press deletes) back to this
	 * class.
	 */
	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.live_layer_chat_detail, this);
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_title_bar);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mAction.setVisibility(View.VISIBLE);
		mTitleBar.mAction.setText("设置");
		mTitleBar.mImageLogo.setOnClickListener(this);
		mBottomContainerView = (ImBottomContainerView) findViewById(R.id.bar_bottom);
		mBottomContainerView.setOnSendMsgListener(this);
		mListView = (ScrollOverListView) findViewById(R.id.home_list);
		mAdapter = new ChatMsgListAdapter(mContext, "chat_detail");
		mAdapter.setOnFailMsgClickListener(this);
		mAdapter.setOnChatMsgLongClickListener(this);
		mListView.setShowHeader();
		mListView.setAdapter(mAdapter);
		mListView.setOnPullDownListener(this);
		mTitleBar.mAction.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 群聊的设置页
				if (mChatType == ChatDetailActivity.CHAT_TYPE_GROUP) {
					// Until group info arrives mGroupInfo is null, so the nickname given to
					// setChatInfo is passed as the group name.
					GroupChatSettingsActivity.invoke((Activity) mContext, mStrPeerName, mGroupInfo == null ? mNickName : mGroupInfo.groupName);
				}
			}
		});
	}

	/**
	 * 设置聊天对象信息
	 *
	 * @param type     类型，单聊或群聊
	 * @param peerName 聊天对象
	 */
	public void setChatInfo(int type, String peerName, String nickName) {
		mChatType = type;
		mStrPeerName = peerName;
		// A nickname that StringUtil.isNull flags is stored as an empty string, so the title shows
		// no null text.
		mNickName = StringUtil.isNull(nickName) ? "" : nickName;

		// Type and peer must be set before getGroupInfo and initConversation read them; the group
		// load is async, so initTitleContent shows the nickname now and runs again when group info
		// arrives.
		getGroupInfo();
		initTitleContent();
		// initData returns early until this sets conversation, so callers must run setChatInfo
		// before initData or any send.
		initConversation();
	}

	/**
	 * 换人聊天时清掉上一个会话的消息, 没发出的字和打开的表情/图片面板
	 */
	public void clearCache() {
		// Dropping mList makes the next incoming message for this peer trigger a full reload
		// rather than an append to a stale list.
		mList = null;
		mAdapter.setList(new ArrayList<ChatMsgInfo>());
		mBottomContainerView.mInputEdit.setText("");
		initBottomView();
	}

	/**
	 * 设置标题
	 */
	void initTitleContent() {
		// Group titles use the loaded group name, falling back to the nickname when that name is
		// empty; single chats use the nickname.
		if (mGroupInfo != null && mChatType == ChatDetailActivity.CHAT_TYPE_GROUP) {
			mTitleBar.mTitleContent.setText(StringUtil.isNull(mGroupInfo.groupName) ? mNickName : mGroupInfo.groupName);
		} else {
			mTitleBar.mTitleContent.setText(mNickName);
		}
	}

	/**
	 * 初始化当前聊天会话
	 */
	private void initConversation() {
		if (mChatType == ChatDetailActivity.CHAT_TYPE_C2C) {
			// The peer string is the user id for C2C and the group id otherwise; any type other
			// than CHAT_TYPE_C2C opens a group conversation.
			conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, mStrPeerName);
		} else {
			conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, mStrPeerName);
		}
	}

	@Override
	public void onRefresh() {
		// A pull refetches the whole larger window: 20 becomes 40, 60 and so on; at 180 one more
		// pull reaches 200, and later pulls only close the refresh and load-more indicators.
		if (msgCount < 200) {
			mIsLoading = true;
			msgCount += LOAD_DATA_COUNT;
			initData();
		} else {
			mListView.refreshComplete();
			mListView.loadMoreComplete();
		}
	}

	@Override
	public void onMore() {

	}

	@Override
	public void senTextMsg(TIMMessage message) {
		// Resetting to 20 brings the list back to the newest page. initData runs once right after
		// sendMessage returns and again in each callback, so the list refreshes when the send
		// starts and when it ends.
		msgCount = LOAD_DATA_COUNT;
		conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
				// Two SDK error codes get readable text; any other code keeps the SDK description.
				// The list is reloaded either way so the message's status shows.
				if (code == 85) {
					desc = "消息太长";
				} else if (code == 6011) {
					desc = "对方账号不存在或未登陆过！";
				}
				Toast.makeText(mContext, "发送消息失败. code: " + code + " errmsg: " + desc, Toast.LENGTH_SHORT).show();
				initData();
			}

			@Override
			public void onSuccess(TIMMessage timMessage) {
				initData();
			}
		});
		initData();
	}

	@Override
	public void senImageMsg(TIMMessage message) {
		// Image sends are refused with a toast when offline and skipped when no conversation is
		// set; the text path has neither check.
		if (!NetworkUtil.isConnected(mContext)) {
			Toast.makeText(mContext, "网络不可用，请检查网络设置!", Toast.LENGTH_LONG).show();
			return;
		}
		if (conversation != null) {
			msgCount = LOAD_DATA_COUNT;
			conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
				@Override
				public void onError(int code, String desc) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initData();
						}
					});
				}

				@Override
				public void onSuccess(TIMMessage timMessage) {
					initData();
				}
			});
			initData();
		}
	}

	/**
	 * 重发失败的消息
	 */
	@Override
	public void onSendFailMsg(int position) {
		// A failed message of any kind is resent through the text path, so the network check in
		// senImageMsg is not applied.
		senTextMsg(mAdapter.getList().get(position).getMessage());
	}

	/**
	 * 删除长按的消息
	 */
	@Override
	public void onItemDelete(int position) {
		// Removes the row from the adapter's list and deletes the underlying TIM message with
		// remove(); position must be a valid index into that list.
		mAdapter.getList().remove(position).getMessage().remove();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化底部输入栏
	 */
	public void initBottomView() {
		mBottomContainerView.initBottomView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the host Activity's results to the input bar when it exists.
		if (mBottomContainerView != null) {
			mBottomContainerView.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 获取群组信息
	 */
	private void getGroupInfo() {
		// Only group chats with a peer id load group info. On success the owner id goes to the
		// adapter, a ChatDetailActivity host loads the notice for that owner and the title is
		// redrawn; a failed or null result leaves the nickname title.
		if (mChatType == ChatDetailActivity.CHAT_TYPE_GROUP && StringUtil.isNotNull(mStrPeerName)) {
			JoinGroupTask joinGroupTask = new JoinGroupTask();
			joinGroupTask.loadGroupInfo((Activity) mContext, mStrPeerName, false, new JoinGroupTask.GroupLoadListener() {
				@Override
				public void loadGroupSuccess(ImGroupInfo groupInfo) {
					if (groupInfo != null) {
						mGroupInfo = groupInfo;
						mAdapter.setOwnerId(groupInfo.ownerId);
						if (mContext instanceof ChatDetailActivity) {
							((ChatDetailActivity) mContext).loadForeNotice(groupInfo.ownerId);
						}
						initTitleContent();
					}
				}

				@Override
				public void loadGroupFail() {

				}
			});
		}
	}

	/**
	 * 初始化聊天信息
	 */
	public void initData() {
		// Nothing loads until setChatInfo has set a conversation.
		if (conversation == null) {
			LogUtil.d("conversation null");
			return;
		}
		// No anchor message (null) is given, so each call fetches the newest msgCount messages and
		// replaces the whole list.
		conversation.getMessage(msgCount, null, new TIMValueCallBack<List<TIMMessage>>() {
			@Override
			public void onError(int code, String desc) {
				mIsLoading = false;
				mListView.refreshComplete();
				mListView.loadMoreComplete();
			}

			@Override
			public void onSuccess(List<TIMMessage> timMessages) {
				mListView.refreshComplete();
				mListView.loadMoreComplete();
				// Row count before the new data, used below to hold the view on the same rows
				// after a pull.
				int beginCount = mListView.getCount();
				if (!CommonUtil.isEmpty(timMessages)) {
					if (timMessages.size() > 0) {
						// Marks the conversation read up to the first returned message.
						conversation.setReadMessage(timMessages.get(0));
					}
					mList = new ArrayList<ChatMsgInfo>();
					getMsgList(timMessages);
					if (!CommonUtil.isEmpty(mList)) {
						// The list is reversed before display; when not paging the view then jumps
						// to the last row.
						Collections.reverse(mList);
						mAdapter.setList(mList);
						mAdapter.notifyDataSetChanged();
						if (mListView.getCount() > 1) {
							if (mIsLoading) {
								// Example: 20 rows before a pull and 40 after gives index 20,
								// skipping past the 20 rows the pull added; an out-of-range index
								// falls back to 0.
								int index = mListView.getCount() - beginCount;
								if (index < 0 || index >= mListView.getCount()) {
									index = 0;
								}
								mListView.setSelection(index);
							} else {
								mListView.setSelection(mListView.getCount() - 1);
							}
						}
						mIsLoading = false;
					}
				}
			}
		});
	}

	/**
	 * 获取消息列表
	 *
	 * @param timMessages
	 */
	void getMsgList(List<TIMMessage> timMessages) {
		for (TIMMessage timMessage : timMessages) {
			// Deleted messages and those whose first element is a group tip never become rows;
			// each message must have at least one element.
			if (timMessage.status() == TIMMessageStatus.HasDeleted || timMessage.getElement(0).getType() == TIMElemType.GroupTips) {
				continue;
			}
			ChatMsgInfo msgInfo = new ChatMsgInfo();
			msgInfo.setMessage(timMessage);
			// Custom elements go to the ext slot, all others to the main slot; with several of one
			// kind the last one wins.
			for (int i = 0; i < timMessage.getElementCount(); i++) {
				if (timMessage.getElement(i).getType() == TIMElemType.Custom) {
					msgInfo.setExtElem(timMessage.getElement(i));
				} else {
					msgInfo.setElem(timMessage.getElement(i));
				}
			}
			// Appends to mList, which the caller must have created first.
			mList.add(msgInfo);
		}
	}

	/**
	 * 新消息监听
	 */
	private TIMMessageListener msgListener = new TIMMessageListener() {
		@Override
		public boolean onNewMessages(List<TIMMessage> msgs) {
			// Messages for other peers only go through filterGroupMsg. At the first message for
			// this peer, group tip elements are deleted with remove(); the batch is then appended
			// if the list is loaded and no refresh runs, else the newest 20 are reloaded. The
			// break ends the loop, so later other-peer messages in the batch are not filtered.
			for (TIMMessage msg : msgs) {
				if (!mStrPeerName.equals(msg.getConversation().getPeer())) {
					filterGroupMsg(msg);
					continue;
				}
				for (int i = 0; i < msg.getElementCount(); ++i) {
					TIMElem elem = msg.getElement(i);
					if (elem.getType() == TIMElemType.GroupTips) {
						if (((TIMGroupTipsElem) elem).getTipsType() == TIMGroupTipsType.ModifyGroupInfo) {
						}
						msg.remove();
					}
				}
				if (!CommonUtil.isEmpty(mList) && !mListView.isRefreshing()) {
					// The append collects every message in the batch for this peer, not just the
					// current one.
					List<TIMMessage> peerMsgs = new ArrayList<TIMMessage>();
					for (TIMMessage peerMsg : msgs) {
						if (mStrPeerName.equals(peerMsg.getConversation().getPeer())) {
							peerMsgs.add(peerMsg);
						}
					}
					getMsgList(peerMsgs);
					mAdapter.notifyDataSetChanged();
				} else {
					msgCount = LOAD_DATA_COUNT;
					initData();
				}
				break;
			}
			return false;
		}
	};

	/**
	 * 添加消息通知
	 */
	public void registerMsgListener() {
		// Pair with removeMsgListener, which removes this same msgListener instance.
		TIMManager.getInstance().addMessageListener(msgListener);
	}

	/**
	 * 移除消息通知
	 */
	public void removeMsgListener() {
		TIMManager.getInstance().removeMessageListener(msgListener);
	}

	/**
	 * 过滤群组信息
	 *
	 * @param msg
	 */
	void filterGroupMsg(TIMMessage msg) {
		// Acts only on system conversation messages whose first element is a group system element.
		if (msg.getConversation().getType() != TIMConversationType.System || msg.getElement(0) == null || msg.getElement(0).getType() != TIMElemType.GroupSystem) {
			return;
		}
		TIMGroupSystemElem groupSystemElem = (TIMGroupSystemElem) msg.getElement(0);
		// A forbid notice for the open group caches a new ImGroupInfo under its id and closes the
		// chat: hidden through the live listener inside AvLiveActivity, otherwise the host
		// Activity is finished.
		if (groupSystemElem.getGroupId().equals(mStrPeerName) && groupSystemElem.getUserData() != null) {
			if ("p_forbid_group".equals(new ImExtUserInfo(groupSystemElem).type)) {
				ImGroupInfo groupInfo = new ImGroupInfo(mStrPeerName);
				ImUserInfoManager.getInstance().addImGroupInfo(mStrPeerName, groupInfo);
				if (mContext instanceof AvLiveActivity) {
					if (mListener != null) {
						mListener.hideChatDetailView();
					}
				} else {
					((Activity) mContext).finish();
				}
				CommonUtil.showToast(mContext, "", 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The logo acts as back: inside AvLiveActivity the view is hidden through the listener
		// (nothing happens if none is set); any other host Activity is finished.
		if (mTitleBar.mImageLogo == v) {
			if (mContext instanceof AvLiveActivity) {
				if (mListener != null) {
					mListener.hideChatDetailView();
				}
			} else {
				((Activity) mContext).finish();
			}
		}
	}

	public void setLiveMsgActionListener(LiveHallChatView.LiveMsgActionListener listener) {
		mListener = listener;
	}

}
