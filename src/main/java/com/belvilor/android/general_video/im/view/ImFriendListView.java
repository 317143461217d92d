/*
 * Shows the signed-in user's mutual-follow list, fetched by one server request into an
 * ImFriendSortAdapter, with a letter side bar for jumping through it. Callers must call initView
 * before loadData, because the request callbacks and the letter lookup use the adapter that
 * initView creates. Taps on rows and the close icon go to activities normally, or to a
 * LiveMsgActionPresenter when the view sits inside a live room. While attached, a local broadcast
 * on "attend_receiver" drops a friend who has been unfollowed. Status codes passed to
 * LoadStatusView follow the same pattern throughout: 0 before a first load, 3 after any reply,
 * then 1 or 2 by connectivity when nothing is shown.
 */
package com.belvilor.android.general_video.im.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.im.activity.ChatDetailActivity;
import com.belvilor.android.general_video.im.adapter.ImFriendSortAdapter;
import com.belvilor.android.general_video.im.content.ImFriendContent;
import com.belvilor.android.general_video.im.model.ImFriend;
import com.belvilor.android.general_video.im.presenter.LiveMsgActionPresenter;
import com.belvilor.android.general_video.im.receiver.AttendReceiver;
import com.belvilor.android.general_video.im.receiver.ReceiverCallBack;
import com.belvilor.android.general_video.im.widget.sidebar.SideBar;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.LivePortraitActivity;
import com.belvilor.android.general_video.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import java.util.Iterator;
import java.util.List;

public class ImFriendListView extends RelativeLayout implements LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnPullDownListener, View.OnClickListener, AdapterView.OnItemClickListener, SideBar.OnLetterChangedListener, ReceiverCallBack {

	/**
	 * Title bar whose logo icon acts as the close button in onClick.
	 */
	private BaseTitleBar mTitleBar;
	private ScrollOverListView mListView;
	private LoadStatusView mStatusView;
	private ImFriendSortAdapter mAdapter;
	/**
	 * Passed unchanged to the adapter, the status view and every activity this view opens.
	 */
	private String mRefer;
	/**
	 * Chooses presenter callbacks over activities, and keeps the side bar hidden.
	 */
	private boolean mInLive;
	/**
	 * Only read when mInLive is true; a null value turns those taps into no-ops.
	 */
	private LiveMsgActionPresenter mListener;
	private SideBar mWaveSideBar;
	/**
	 * Created on each attach, so a re-attached view registers a fresh receiver.
	 */
	private AttendReceiver mAttendReceiver;

	/**
	 * All three constructors inflate the same layout and wire the same listeners; the list has no
	 * adapter until initView runs.
	 */
	public ImFriendListView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_im_friend_list, this);
		mTitleBar = (BaseTitleBar) findViewById(R.id.title_bar);
		mTitleBar.mTitleContent.setText("互相关注");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mListView = (ScrollOverListView) findViewById(R.id.lv_relate_pl_of_pl);
		TextView letterTipTv = (TextView) findViewById(R.id.tv_letter_tip);

		mWaveSideBar = (SideBar) findViewById(R.id.side_bar);
		mWaveSideBar.setOnLetterChangedListener(this);
		mWaveSideBar.setLetterTip(letterTipTv);

		mTitleBar.mImageLogo.setOnClickListener(this);
		mStatusView.setLoadErrorListener(this);
		mListView.setOnPullDownListener(this);
		mListView.setOnItemClickListener(this);
	}

	public ImFriendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_im_friend_list, this);
		mTitleBar = (BaseTitleBar) findViewById(R.id.title_bar);
		mTitleBar.mTitleContent.setText("互相关注");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mListView = (ScrollOverListView) findViewById(R.id.lv_relate_pl_of_pl);
		TextView letterTipTv = (TextView) findViewById(R.id.tv_letter_tip);

		mWaveSideBar = (SideBar) findViewById(R.id.side_bar);
		mWaveSideBar.setOnLetterChangedListener(this);
		mWaveSideBar.setLetterTip(letterTipTv);

		mTitleBar.mImageLogo.setOnClickListener(this);
		mStatusView.setLoadErrorListener(this);
		mListView.setOnPullDownListener(this);
		mListView.setOnItemClickListener(this);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ImFriendListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.include_im_friend_list, this);
		mTitleBar = (BaseTitleBar) findViewById(R.id.title_bar);
		mTitleBar.mTitleContent.setText("互相关注");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mListView = (ScrollOverListView) findViewById(R.id.lv_relate_pl_of_pl);
		TextView letterTipTv = (TextView) findViewById(R.id.tv_letter_tip);

		mWaveSideBar = (SideBar) findViewById(R.id.side_bar);
		mWaveSideBar.setOnLetterChangedListener(this);
		mWaveSideBar.setLetterTip(letterTipTv);

		mTitleBar.mImageLogo.setOnClickListener(this);
		mStatusView.setLoadErrorListener(this);
		mListView.setOnPullDownListener(this);
		mListView.setOnItemClickListener(this);
	}
	
	public void initView(boolean inLive, String refer) {
		mInLive = inLive;
		mRefer = refer;
		mAdapter = new ImFriendSortAdapter(getContext(), mRefer);
		mListView.setAdapter(mAdapter);
		// The header added here is why item positions are offset by getHeaderViewsCount in
		// onItemClick and onTouchingLetterChanged.
		mListView.setShowHeader();
		mWaveSideBar.setVisibility(inLive ? View.GONE : View.VISIBLE);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttendReceiver = new AttendReceiver(this);
		// The action string must match the one onReceiverCallBack checks, or broadcasts arrive but
		// are ignored.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAttendReceiver, new IntentFilter("attend_receiver"));
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Guards the case where the view is detached without ever having been attached.
		if(mAttendReceiver != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAttendReceiver);
		}
	}

	/**
	 * Each call starts a new request; a successful reply replaces the adapter's whole list.
	 */
	public void loadData() {
		new LoadFriendsTask().start(ImFriendContent.class);
	}
	
	/**
	 * A retry from the error state, an empty-state retry and a pull-down refresh all reload the
	 * same way.
	 */
	@Override
	public void onError() {
		loadData();
	}

	@Override
	public void onEmptyError() {
		loadData();
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onMore() {

	}
	
	private void setLoadStatus(int loadStatus) {
		mStatusView.setStatus(loadStatus, mRefer);
	}
	
	public void setLiveMsgActionListener(LiveMsgActionPresenter listener) {
		this.mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.mImageLogo) {//关闭返回聊天界面
			// Inside a live room only the presenter can close the overlay; otherwise the host
			// context is cast to Activity and finished.
			if (mInLive) {
				if (mListener != null) {
					mListener.closeFriendView();
				}
			} else {
				((Activity)getContext()).finish();
			}
		}
	}
	
	@Override
	public void onTouchingLetterChanged(String s) {
		// Letters are lower-cased before an exact equals match, so a side-bar "B" finds an entry
		// whose first letter is stored as "b".
		int position = getPosForLetter(s.toLowerCase());
		if(position != -1) {
			// For example, with one header and the first "b" entry at index 4, the list scrolls to
			// row 5.
			mListView.setSelection(mListView.getHeaderViewsCount() + position);
		}
	}
	
	/**
	 * Returns the first adapter index whose first letter equals s, or -1 when no entry has it.
	 */
	private int getPosForLetter(String s) {
		List<ImFriend> list = mAdapter.getList();
		for (int j = 0, size = list.size(); j < size; j++) {
			String sortStr = list.get(j).getFirstLetter();
			if (s.equals(sortStr)) {
				return j;
			}
		}

		return -1;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Tapping the header gives index -1, so get throws; the catch below logs it and
			// nothing opens.
			ImFriend friend = (ImFriend) mAdapter.getList().get(position - mListView.getHeaderViewsCount());
			// The user's own entry opens a profile card in a live room, or the personal center
			// otherwise.
			if(Session.getInstance().isCurrentUser(friend.uid)) {
				if(mInLive) {
					showUserCard(friend.uid);
				} else {
					PersonalCenterActivity.invoke(getContext(), friend.uid, mRefer);
				}
			} else {
				// Other entries become a UserInfo holding only the uid, nickname and picture
				// needed to open a chat.
				UserInfo toUser = new UserInfo();
				toUser.uid = friend.uid;
				toUser.nickName = friend.nickName;
				toUser.picAddress = friend.picAddress;
				if(mInLive) {
					if(mListener != null) {
						mListener.openChatDetail(toUser);
					}
				} else {
					ChatDetailActivity.invoke(getContext(), toUser, mRefer);
				}
			}
			// Logged for every branch above, but skipped when an exception is thrown first.
			Analytics.getInstance().event("btncli", "type:chat");
		} catch (Exception e) {
			LogUtil.e(e);
		}
		
	}
	
	/**
	 * Fetches the tapped user's live profile; on success it opens the portrait screen with the
	 * current live's guardian uid, anchor uid and lsid, using empty strings for any that are
	 * absent.
	 */
	private void showUserCard(String uid) {
		//包厢点击头像
		UserInfoTask userInfoTask = new UserInfoTask(getContext(), uid, new UserInfoTask.LiveUserInfoListener() {
			
			@Override
			public void getUserInfoSuccess(LiveUserInfoContent content) {
				if (content != null && content.anchor != null) {
					try {
						UserInfo userInfo = Session.getInstance().getUserInfo();
						// Users for which isSidUser is true get no portrait screen at all.
						if (!userInfo.isSidUser()) {
							String mGuardUid = "";
							String mLiveAnchorUid = "";
							Live mLive = null;
							if (getContext() != null) {
								// This cast needs the host to be an AvLiveActivity; any other host
								// throws, and the catch below logs it.
								mLive = ((AvLiveActivity)getContext()).getLive();
							}
							if (mLive != null) {
								if (mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid)) {
									mGuardUid = mLive.guardianship.uid;
								}
								if (StringUtil.isNotNull(mLive.uid)) {
									mLiveAnchorUid = mLive.uid;
								}
							}
							LivePortraitActivity.invoke(getContext(), content.anchor, mGuardUid, mLiveAnchorUid, mLive == null ? "" : mLive.lsid, userInfo.isLiveCreater, mRefer, "chat");
						}
					} catch (Exception e) {
						LogUtil.e(e);
					}
				}
			}
			
			@Override
			public void getUserInfoFail() {
				CommonUtil.showToast(getContext(), "获取用户信息失败", 0);
			}
		});
		userInfoTask.start(LiveUserInfoContent.class);
	}
	
	@Override
	public void onReceiverCallBack(Intent intent) {
		// Only an unfollow broadcast (isFriend false) for a uid present in the list changes
		// anything.
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if ("attend_receiver".equals(action)) {
			Anchor anchor = (Anchor) intent.getSerializableExtra("extra_anchor");
			if(anchor != null && anchor.isFriend == false && mAdapter != null) {
				Iterator<ImFriend> iterator;
				if (!CommonUtil.isEmpty(mAdapter.getList())) {
					iterator = mAdapter.getList().iterator();
					while (iterator.hasNext()) {
						ImFriend imFriend = iterator.next();
						if (imFriend.uid.equals(anchor.uid)) {
							// The first matching uid is removed and the method returns, so each
							// broadcast removes at most one row.
							iterator.remove();
							if (CommonUtil.isEmpty(mAdapter.getList())) {
								// Removing the last friend switches the status view to state 1
								// without a new request.
								mStatusView.setStatus(1, mRefer);
							}
							mAdapter.notifyDataSetChanged();
							return;
						}
					}
				}
			}
		} 
	}

	/**
	 * Sends a GET to the friend-list endpoint with an empty parameter list and parses the reply as
	 * ImFriendContent.
	 */
	private class LoadFriendsTask extends GsonRequestWrapper<ImFriendContent> {

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();

			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().FRIEND_LIST_URL);
		}

		@Override
		protected void onPreExecute() {
			// The loading state 0 only replaces an empty list, so a refresh keeps rows that are
			// already shown visible.
			if(mAdapter .getCount() == 0) {
				setLoadStatus(0);
			}
			mListView.setHideFooter();
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			CommonUtil.showToast(getContext(), "请重新登录", 0);
			// An auth failure shows a re-login toast, then ends the same way as a network error.
			onError(errorCode, null);
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			// Both indicators are stopped, because either a pull-down or a load-more may have
			// started this request.
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			mStatusView.setStatus(3, mRefer);
			mListView.setHideFooter();
			if(mAdapter .getCount() == 0) {
				// The error only becomes visible when there is nothing to show: state 1 when the
				// device is online, 2 when offline.
				mStatusView.setStatus(NetworkUtil.isConnected(getContext()) ? 1 : 2, mRefer);
			}
		}

		@Override
		protected void onSuccess(ImFriendContent content) {
			mListView.refreshComplete();
			mStatusView.setStatus(3, mRefer);
			mListView.loadMoreComplete();
			// A non-empty reply replaces the list and shows the side bar, unless the view is in a
			// live room.
			if(content != null && !CommonUtil.isEmpty(content.friends)) {
				if(!mInLive) {
					mWaveSideBar.setVisibility(View.VISIBLE);
				}
				mListView.setHideFooter();
				mAdapter.setList(content.friends);
				mAdapter.notifyDataSetChanged();
			} else {
				mListView.setHideFooter();
				// An empty reply keeps existing rows; the side bar and the empty state only change
				// when the adapter has nothing.
				if(mAdapter.getCount() == 0) {
					mWaveSideBar.setVisibility(View.GONE);
					mStatusView.setStatus(NetworkUtil.isConnected(getContext()) ? 1 : 2, mRefer);
				}
			}
		}
	}
}
