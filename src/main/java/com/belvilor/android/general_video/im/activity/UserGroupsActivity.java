/*
 * Lists the user's groups, fetched through ImUserInfoManager with this activity as the callback,
 * and filters them by a typed keyword. The intent extras select the mode. In browse mode a tap
 * opens the group chat. In share mode a tap builds share info from the passed video, playlist or
 * topic, confirms it in a dialog, and sends it to the group as a custom message, followed by any
 * typed text as a second message. Pull-down, load-more, error retry, typing with an empty cache
 * and an "action_exit_group" broadcast all lead back to the same full fetch, whose result arrives
 * in loadGroupsSuccess or loadGroupsFail.
 */
package com.belvilor.android.general_video.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.adapter.GroupInfoAdapter;
import com.belvilor.android.general_video.im.manager.ImUserInfoManager;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImGroupInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImShareInfo;
import com.belvilor.android.general_video.live.dialog.CustomShareDialog;
import com.belvilor.android.general_video.live.txy.task.JoinGroupTask;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 关注的群列表、我加入的群（视频分享功能）
 */
public class UserGroupsActivity extends BaseActivity implements TextWatcher,
		AdapterView.OnItemClickListener, ImUserInfoManager.GroupsLoadListener, JoinGroupTask.OnDoActionListener,
		LoadStatusView.LoadErrorListener, ScrollOverListView.OnPullDownListener {

	private ScrollOverListView mListView;

	private GroupInfoAdapter mAdapter;

	private LoadStatusView mStatusView;

	/**
	 * Unfiltered result of the last successful load. searchGroup builds a new filtered list from
	 * it and leaves the cache itself unchanged.
	 */
	private List<ImGroupInfo> mGroupListCache;

	/**
	 * Null until the user first types; then it holds the whole current search text.
	 */
	private String mGroupNameKeyWord;

	/**
	 * Cleared after a successful share or a cancelled dialog, so later taps follow browse
	 * behaviour even though the share extras are still set.
	 */
	boolean isShareMode;
	/**
	 * Checked in the order video, playlist, topic; only the first non-null one is shared.
	 */
	private Video mShareVideo;
	private PlayList mSharePl;
	private Topic mShareTopic;

	private ExitGroupReceiver mReceiver;

	TextView mSearchTip;

	public static void invoke(Activity activity, Video video) {
		Intent intent = new Intent(activity, UserGroupsActivity.class);
		intent.putExtra("extra_video", video);
		activity.startActivity(intent);
	}

	public static void invoke(Activity activity, PlayList pl) {
		Intent intent = new Intent(activity, UserGroupsActivity.class);
		intent.putExtra("extra_playlist", pl);
		activity.startActivity(intent);
	}

	public static void invoke(Activity activity, Topic topic) {
		Intent intent = new Intent(activity, UserGroupsActivity.class);
		intent.putExtra("extra_topic", topic);
		activity.startActivity(intent);
	}

	/**
	 * Passes no extras, so the screen opens in browse mode.
	 */
	public static void invoke(Context context) {
		Intent intent = new Intent(context, UserGroupsActivity.class);
		context.startActivity(intent);
	}

	@Override
	public String getRefer() {
		return "puser_group";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_user_groups);
		getExtra();
		initView();

		mReceiver = new ExitGroupReceiver();
		IntentFilter filter = new IntentFilter("action_exit_group");
		// Unregistered in onDestroy; each broadcast makes the list refresh.
		registerReceiver(mReceiver, filter);

	}

	private void getExtra() {
		Intent intent = getIntent();
		if (null != getIntent()) {
			mShareVideo = (Video) intent.getSerializableExtra("extra_video");
			mSharePl = (PlayList) intent.getSerializableExtra("extra_playlist");
			mShareTopic = (Topic) intent.getSerializableExtra("extra_topic");
		}
		// True when any one of the three extras was supplied.
		isShareMode = mShareVideo != null || mSharePl != null  || mShareTopic != null;
	}

	private void initView() {
		mGroupListCache = new ArrayList<ImGroupInfo>();
		if (!isShareMode) {
			mTitleBar.titleView.setText("关注的群");
		} else {
			mTitleBar.titleView.setText("我加入的群");
		}
		mTitleBar.actionView.setVisibility(View.GONE);

		mSearchTip = (TextView) findViewById(R.id.tv_search_tip);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);

		mListView = (ScrollOverListView) findViewById(R.id.lv_user_group);
		mAdapter = new GroupInfoAdapter(this, getRefer());
		mListView.setAdapter(mAdapter);
		mListView.setShowHeader();
		EditText etSearch = (EditText) findViewById(R.id.v_search_group);
		// Returns false so the EditText still handles the touch after the tip is hidden.
		etSearch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mSearchTip.setVisibility(View.GONE);
				return false;
			}
		});
		etSearch.addTextChangedListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnPullDownListener(this);
		mStatusView.setLoadErrorListener(this);
		// Initial status shown before the first fetch; the load callbacks replace it.
		mStatusView.setStatus(0, getRefer());
		ImUserInfoManager.getInstance().getForbidGroupListFromServer(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions include the header rows added by setShowHeader, so with one header a tap at
		// position 1 maps to list index 0.
		final ImGroupInfo info = mAdapter.getList().get(
				position - mListView.getHeaderViewsCount());
		if (!isShareMode) {
			// Groups marked forbid show the forbid dialog instead of the chat, in both modes.
			if (info.forbid) {
				new JoinGroupTask().showForbidDialog(mContext, info.ownerId, info.groupId, info.forbidMsg);
			} else {
				ChatDetailActivity.invoke(this, 1,
						info.groupId, info.groupName, getRefer());
			}
		} else {
			// Only sharing checks the network first; browsing opens the chat regardless.
			if (!NetworkUtil.isConnected(this)) {
				CommonUtil.showToast(this,"网络不可用，请检查网络设置!",Toast.LENGTH_SHORT);
				return;
			}
			if (info.forbid) {
				new JoinGroupTask().showForbidDialog(mContext, info.ownerId, info.groupId, info.forbidMsg);
			} else {
				final ImShareInfo imShareInfo = getImShareInfo(info);
				if (imShareInfo != null) {
					CustomShareDialog customShareDialog = new CustomShareDialog(UserGroupsActivity.this);
					customShareDialog.setShareTitle("分享到" + info.groupName);
					customShareDialog.setSharePic(imShareInfo.pic);
					customShareDialog.setShareContent(imShareInfo.desc);
					customShareDialog.setPositiveBtnClickListener(new CustomShareDialog.OnDialogClickListener() {
						@Override
						public void onClick(DialogInterface dialog, String msg) {
							share(info,imShareInfo,msg);
						}
					});
					customShareDialog.setNegativeBtnClickListener(new CustomShareDialog.OnDialogClickListener() {
						@Override
						public void onClick(DialogInterface dialog, String msg) {
							// Cancelling leaves share mode, so the next tap opens chats.
							isShareMode = false;
						}
					});
					// Skips showing the dialog if the activity is already finishing.
					if (!isFinishing()) {
						customShareDialog.create().show();
					}
				} else {
					CommonUtil.showToast(this,"暂不支持你要分享的类型",Toast.LENGTH_SHORT);
				}

			}
		}
	}

	/**
	 * Gets the group conversation by id and sends one message holding a custom element built from
	 * the share info's JSON. The user's note is sent only after that send succeeds, as a separate
	 * text message.
	 */
	final void share(ImGroupInfo info, ImShareInfo imShareInfo,final String msg) {
		final TIMConversation conversation = TIMManager.getInstance().getConversation(
				TIMConversationType.Group, info.groupId);
		if (null == conversation) {
			CommonUtil.showToast(this,"分享失败!",Toast.LENGTH_SHORT);
			return;
		}
		TIMMessage message = new TIMMessage();
		TIMElem shareTimElem = ImExtUserInfo.getShareCustomExtElem(JsonUtil.toJson(imShareInfo));
		message.addElement(shareTimElem);
		conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int i, String s) {
				CommonUtil.showToast(mContext,"分享失败!",Toast.LENGTH_SHORT);
				LogUtil.e("---------------i = " + i + ", s = " + s);
			}

			@Override
			public void onSuccess(TIMMessage message) {
				LogUtil.e("---------------share success-----------------");
				CommonUtil.showToast(mContext,"分享成功,好东西齐分享!",Toast.LENGTH_SHORT);
				// On error the flag stays set, so the user can tap a group again to retry the
				// share.
				isShareMode = false;
				if (StringUtil.isNotNull(msg)) {
					sendMessage(conversation,msg);
				}
			}
		});
	}

	/**
	 * Sends plain text only when it fits in 1024 UTF-8 bytes; longer text is not sent. For
	 * example, 400 common Chinese characters take 1200 bytes, so nothing goes out.
	 */
	final void sendMessage(TIMConversation conversation, String text) {
		try {
			int length = text.getBytes("utf8").length;
			if (length <= 1024) {

				TIMMessage imMessage = new TIMMessage();
				TIMTextElem textElem = new TIMTextElem();
				textElem.setText(text);
				int addResult = imMessage.addElement(textElem);
				// A non-zero result from addElement means the element was not added, so sending
				// stops.
				if (addResult != 0) {
					LogUtil.e("---------add element error:" + addResult);
					return;
				}
				// A custom extension element built with null arguments is attached after the text
				// element.
				TIMElem extElem = ImExtUserInfo.getCustomExtElem(null, null);
				imMessage.addElement(extElem);
				conversation.sendMessage(imMessage, new TIMValueCallBack<TIMMessage>() {
					@Override
					public void onError(int code, String desc) {
						//错误码code和错误描述desc，可用于定位请求失败原因
						if (code == 85) {
							desc = "消息太长";
						} else if (code == 6011) {
							desc = "对方账号不存在或未登陆！";
						}
						LogUtil.e("send message failed. code: " + code + " errmsg: " + desc);
					}

					@Override
					public void onSuccess(TIMMessage tIMMessage) {
						LogUtil.e("Send text Msg ok");
					}
				});
			}
		}catch (Exception e){
			LogUtil.e(e);
		}

	}

	/**
	 * Fills title, desc, content, pic and type from the first share object present, and returns
	 * null when none is set. For a topic, the picture URL comes from formatting TOPIC_IMG_URL with
	 * the topic's cid.
	 */
	private ImShareInfo getImShareInfo(ImGroupInfo imGroupInfo) {
		ImShareInfo imShareInfo = new ImShareInfo();
		imShareInfo.title = "分享到" + imGroupInfo.groupName;
		if (mShareVideo != null) {
			imShareInfo.desc = mShareVideo.title;
			imShareInfo.content = mShareVideo.wid;
			imShareInfo.pic = mShareVideo.imgUrl;
			imShareInfo.type = "video";
		} else if (mSharePl != null) {
			imShareInfo.desc = mSharePl.name;
			imShareInfo.content = mSharePl.id;
			imShareInfo.pic = mSharePl.image;
			imShareInfo.type = "playlist";
		} else if (mShareTopic != null) {
			imShareInfo.desc = "这里有好多" + mShareTopic.name + "视频，赶紧来看吧!";
			imShareInfo.content = mShareTopic.cid;
			imShareInfo.pic = String.format(WaquAPI.getInstance().TOPIC_IMG_URL, mShareTopic.cid);
			imShareInfo.type = "topic";
		} else {
			return null;
		}
		return imShareInfo;
	}

	@Override
	public void loadGroupsSuccess(List<ImGroupInfo> list) {
		// Both the refresh and load-more indicators are stopped, since either gesture may have
		// started this load.
		mStatusView.setStatus(3, getRefer());
		mListView.refreshComplete();
		mListView.loadMoreComplete();
		// The cache is replaced wholesale and the current keyword is applied again, so a refresh
		// keeps the active filter.
		mGroupListCache.clear();
		mGroupListCache.addAll(list);

		searchGroup();
	}

	@Override
	public void loadGroupsFail() {
		mListView.refreshComplete();
		mListView.loadMoreComplete();
		// The status chosen depends on whether the device is connected.
		mStatusView.setStatus(
				NetworkUtil.isConnected(mContext) ? 4
						: 2, getRefer());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		mGroupNameKeyWord = s.toString();
		// With nothing cached, typing triggers a fetch; the success callback then filters with the
		// keyword stored just above.
		if (CommonUtil.isEmpty(mGroupListCache)) {
			ImUserInfoManager.getInstance().getForbidGroupListFromServer(this);
		} else {
			searchGroup();
		}
		// The tip shows only while the keyword is empty.
		mSearchTip.setVisibility(StringUtil.isNull(mGroupNameKeyWord)
				? View.VISIBLE
				: View.GONE);
	}

	/**
	 * 根据关键字 搜索群
	 */
	private void searchGroup() {
		List<ImGroupInfo> imGroups = new ArrayList<ImGroupInfo>();
		if (StringUtil.isNull(mGroupNameKeyWord)) {
			imGroups.addAll(mGroupListCache);
		} else {
			for (ImGroupInfo imGroupInfo : mGroupListCache) {
				// Case-sensitive substring match on the group name.
				if (imGroupInfo.groupName.contains(mGroupNameKeyWord)) {
					imGroups.add(imGroupInfo);
				}
			}
		}
		// The adapter receives a fresh list each time, so the cache is never handed to it.
		mAdapter.setList(imGroups);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onError() {
		// Error retry, empty retry, refresh and load-more all refetch the full list; onMore
		// requests no further page.
		ImUserInfoManager.getInstance().getForbidGroupListFromServer(this);
	}

	@Override
	public void onEmptyError() {
		ImUserInfoManager.getInstance().getForbidGroupListFromServer(this);
	}

	@Override
	public void onRefresh() {
		ImUserInfoManager.getInstance().getForbidGroupListFromServer(this);
	}

	@Override
	public void onMore() {
		ImUserInfoManager.getInstance().getForbidGroupListFromServer(this);
	}

	/**
	 * 邀请禁言回调：申述成功
	 */
	@Override
	public void doActionSuccess() {
		CommonUtil.showToast(mContext,"申述成功",Toast.LENGTH_SHORT);
	}

	/**
	 * 邀请禁言回调：申述失败
	 */
	@Override
	public void doActionFail() {
		CommonUtil.showToast(mContext,"申述失败",Toast.LENGTH_SHORT);
	}

	class ExitGroupReceiver extends BroadcastReceiver {
		private ExitGroupReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Switches the list into its refresh state after a group is exited elsewhere.
			mListView.update2RefreshStatus();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded because the receiver is created only in onCreate.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}
}
