/*
 * Hall layer of a live room. It inflates the hall view once, wires its buttons to the activity's
 * helpers, and fills the anchor header, online count and chat from the Live passed to setLive. A
 * local broadcast receiver, registered in onCreate and removed in onDestroy, keeps the header's
 * follow button, fan count and the chat's follow prompt in step with follows made elsewhere.
 * mAnchorFocus holds the follow state the header last showed, so the fan count moves only on a
 * real change. The member and ranking overlay is a child fragment held in mOnLineTopFragment, and
 * at most one is open at a time.
 */
package com.belvilor.android.general_video.live.txy.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.receiver.AttendReceiver;
import com.belvilor.android.general_video.im.receiver.ReceiverCallBack;
import com.belvilor.android.general_video.live.helper.LiveGameHelper;
import com.belvilor.android.general_video.live.model.GiftTab;
import com.belvilor.android.general_video.live.txy.LiveUtil;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.view.LiveAttendView;
import com.belvilor.android.general_video.live.txy.view.LiveControlMenuView;
import com.belvilor.android.general_video.live.txy.view.LiveHallChatView;
import com.belvilor.android.general_video.live.txy.view.LiveUserHeader;
import com.belvilor.android.general_video.live.txy.view.OnLineSeatMemberView;
import com.belvilor.android.general_video.popwindow.live.fragment.OnLineTopFragment;
import com.belvilor.android.general_video.ui.widget.ExpandableLayout;

/**
 * 直播间大厅: 主播头部、在线人数与成员、聊天列表、底部的聊天与菜单按钮、关闭按钮;
 * 成员与榜单在大厅之上的浮层 (OnLineTopFragment) 里。
 */
public class LiveHallShowFragment extends LiveHallBaseFragment implements View.OnClickListener,
		LiveHallChatView.LiveChatViewReplayListener {

	/** 瓦趣秀装扮页地址 (直播信息带来) */
	public String mWaquShowSkinUrl;

	private LiveUserHeader mLiveUserHeader;
	private LiveAttendView mLiveAttendView;
	private LiveHallChatView mLiveHallChatView;
	private FrameLayout mPkRedPkgLayout;
	private View mCloseBtn;
	private View mChatBtn;
	private View mMenuBtn;
	private ImageView mPkStatusIv;
	private LiveControlMenuView mLiveControlMenuView;
	private OnLineTopFragment mOnLineTopFragment;
	/**
	 * The follow prompt that setLive puts into the chat. Once created it is kept, because
	 * removeNoticeAttend does not clear it, so setLive never adds a second one.
	 */
	private ChatMsgInfo mNoticeAttendMsg;
	/** 头部显示的关注状态 */
	private boolean mAnchorFocus;

	/**
	 * Creates the fragment and stores the Live in its arguments under "extra_live".
	 */
	public static LiveHallShowFragment getInstance(Live live) {
		LiveHallShowFragment fragment = new LiveHallShowFragment();
		Bundle bundle = new Bundle(1);
		bundle.putSerializable("extra_live", live);
		fragment.setArguments(bundle);
		return fragment;
	}

	/** 关注了主播 (头部或主播卡片上): 头部的关注按钮、关注数和聊天里的关注引导随之改变 */
	private final AttendReceiver mAttendReceiver = new AttendReceiver(new ReceiverCallBack() {
		@Override
		public void onReceiverCallBack(Intent intent) {
			Anchor anchor = (Anchor) intent.getSerializableExtra("extra_anchor");
			// Only a broadcast for this room's anchor is handled, matched by uid. If any of these
			// values is null, the broadcast is dropped.
			if (anchor != null && mLive != null && mLive.anchor != null && anchor.uid != null && anchor.uid.equals(mLive.anchor.uid)) {
				// the header's own 关注 flips the room's anchor before it tells: the change is told by what was shown
				if (mAnchorFocus != anchor.isFocus) {
					// Example: the header shows 10 fans and not followed, and a follow arrives, so
					// the count becomes 10 + 1 = 11. An unfollow at 0 gives max(0, -1) = 0, so the
					// count never goes negative. A repeat of the state already shown changes
					// nothing.
					mLiveUserHeader.updateFansCount(Math.max(0, mLiveUserHeader.getFocusCount() + (anchor.isFocus ? 1 : -1)));
				}
				mAnchorFocus = anchor.isFocus;
				// The room's Live is updated as well, so code that later reads mLive.anchor sees
				// the new state.
				mLive.anchor.isFocus = anchor.isFocus;
				mLiveUserHeader.setAttendLiveStatus(mLive.anchor);
				if (anchor.isFocus) {
					removeNoticeAttend();
				}
			}
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listens for the "attend_receiver" action for the fragment's whole life, not only while
		// its view exists. onDestroy undoes this.
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mAttendReceiver, new IntentFilter("attend_receiver"));
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mAttendReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is inflated and wired only once, then reused each time the view is created
		// again.
		if (mRootView == null) {
			mRootView = (ViewGroup) inflater.inflate(R.layout.live_hall_show_view, null);
			initView();
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		// A reused root may still be attached to its old container. A view can have only one
		// parent, so the root is detached before it is returned.
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	private void initView() {
		mLiveUserHeader = (LiveUserHeader) mRootView.findViewById(R.id.luh_anchor);
		mLiveAttendView = (LiveAttendView) mRootView.findViewById(R.id.lav_attend);
		mLiveHallChatView = (LiveHallChatView) mRootView.findViewById(R.id.lhcv_chat);
		mPkRedPkgLayout = (FrameLayout) mRootView.findViewById(R.id.layer_pk_red_pkg);
		mCloseBtn = mRootView.findViewById(R.id.imgbtn_close_room);
		mChatBtn = mRootView.findViewById(R.id.tv_hall_chat);
		mMenuBtn = mRootView.findViewById(R.id.tv_hall_menu);
		mCloseBtn.setOnClickListener(this);
		mChatBtn.setOnClickListener(this);
		mMenuBtn.setOnClickListener(this);
		mPkStatusIv = (ImageView) mRootView.findViewById(R.id.iv_pk_status);
		mPkStatusIv.setOnClickListener(this);
		OnLineSeatMemberView seatMemberView = (OnLineSeatMemberView) mRootView.findViewById(R.id.oslm_seat);
		// The same seat view is handed to both the mic helper and the face helper.
		mActivity.getLiveOnMicHelper().setSeatMemberView(seatMemberView);
		mActivity.getLiveFaceHelper().setSeatMemberView(seatMemberView);
		mRootView.findViewById(R.id.tv_hall_gift).setOnClickListener(this);
		// 游戏入口: 点开时填上各游戏的奖池, 钻钻乐打开它的面板
		ExpandableLayout gameEntrance = (ExpandableLayout) mRootView.findViewById(R.id.el_game_entrance);
		mActivity.getLiveGameHelper().setEntranceView(gameEntrance);
		gameEntrance.setOnOpenListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.getLiveGameHelper().fillExpandedGameEntrance();
			}
		});
		mRootView.findViewById(R.id.ll_zzl_game).setOnClickListener(this);
		// The chat view gets this fragment as its reply listener, so replies go through
		// replyComment below to the input helper.
		mLiveHallChatView.setLive(mLive, this, mActivity.getRefer());
		mLiveAttendView.setCallBack(new ShowOnlineTopFragmentListener() {
			@Override
			public void show(String type) {
				showOnlineTopFragment(type);
			}
		});
		// 菜单 (切换直播方式、镜像等) 只给主播
		mMenuBtn.setVisibility(mUserInfo != null && mUserInfo.isLiveCreater ? View.VISIBLE : View.GONE);
		// If the activity already holds a Live with an anchor, the views are filled now. Otherwise
		// a later setLive call fills them.
		if (mActivity.getLive() != null && mActivity.getLive().anchor != null) {
			setLive(mActivity.getLive());
		}
	}

	/**
	 * 直播信息到达: 头部、在线人数与成员; 未关注主播的观众在聊天里看到关注引导
	 */
	public void setLive(Live live) {
		mLive = live;
		// The follow state is stored even before the views exist, so the receiver compares against
		// the right state.
		mAnchorFocus = live != null && live.anchor != null && live.anchor.isFocus;
		// Before the view is built, only mLive and mAnchorFocus are set. initView fills the views
		// later from the activity's Live.
		if (mRootView == null || live == null) {
			return;
		}
		boolean isCreater = mUserInfo != null && mUserInfo.isLiveCreater;
		mLiveUserHeader.setLive(live, isCreater, mActivity.getSourceRefer());
		mLiveAttendView.setLive(live);
		// The prompt goes only to viewers, not the anchor, who do not follow. It is added only
		// once, because mNoticeAttendMsg stays set even after the message is removed.
		if (!isCreater && live.anchor != null && !live.anchor.isFocus && mNoticeAttendMsg == null) {
			ImExtUserInfo notice = new ImExtUserInfo();
			notice.type = ImExtUserInfo.NOTICE;
			notice.data = "关注主播" + live.anchor.nickName + ", 开播时就能收到提醒";
			mNoticeAttendMsg = new ChatMsgInfo();
			mNoticeAttendMsg.setExtUserInfo(notice);
			addChatMsg(mNoticeAttendMsg);
		} else if (live.anchor != null && live.anchor.isFocus) {
			// 关注了的 (进来时的卡片还是旧的): 不再引导
			removeNoticeAttend();
		}
	}

	public void addChatMsg(ChatMsgInfo msg) {
		// Messages passed in before the view exists are dropped.
		if (mLiveHallChatView != null) {
			mLiveHallChatView.addMsg(msg);
		}
	}

	public LiveHallChatView getLiveHallChatView() {
		return mLiveHallChatView;
	}

	/**
	 * 去掉聊天框中的引导关注
	 */
	public void removeNoticeAttend() {
		if (mNoticeAttendMsg != null && mLiveHallChatView != null) {
			mLiveHallChatView.removeMsg(mNoticeAttendMsg);
		}
	}

	public FrameLayout getPkRedPkgLayout() {
		return mPkRedPkgLayout;
	}

	public ImageView getPkStatusIv() {
		return mPkStatusIv;
	}

	/**
	 * 蛙币PK即将开始: 公屏提示观众为主播送蛙币
	 */
	public void sendPrePkWabi() {
		// Built the same way as the follow prompt but not kept in a field, so it cannot be removed
		// later.
		ImExtUserInfo notice = new ImExtUserInfo();
		notice.type = ImExtUserInfo.NOTICE;
		notice.data = "蛙币PK即将开始, 快为主播送蛙币吧";
		ChatMsgInfo msg = new ChatMsgInfo();
		msg.setExtUserInfo(notice);
		addChatMsg(msg);
	}

	public LiveAttendView getLiveAttendView() {
		return mLiveAttendView;
	}

	/**
	 * 在线成员 ("online") 或榜单 ("top_wacoin", "top_wadiamond")
	 */
	public void showOnlineTopFragment(String type) {
		// Nothing opens when the activity is missing or finishing, or before a Live has arrived,
		// because the overlay is built from mLive.
		if (mActivity == null || mActivity.isFinishing() || mLive == null) {
			return;
		}
		// Any overlay already open is removed first, so at most one sits in layer_online_top.
		hideOnlineTopFragment();
		mOnLineTopFragment = OnLineTopFragment.getInstance(mLive, type);
		// commitAllowingStateLoss lets this run even after the state has been saved, at the cost
		// of losing the change if the activity is rebuilt.
		getChildFragmentManager().beginTransaction().add(R.id.layer_online_top, mOnLineTopFragment).commitAllowingStateLoss();
	}

	public boolean isOnlineTopShown() {
		// Reports the field, which is set when the overlay is shown and cleared only by
		// hideOnlineTopFragment.
		return mOnLineTopFragment != null;
	}

	public void hideOnlineTopFragment() {
		if (mOnLineTopFragment != null) {
			getChildFragmentManager().beginTransaction().remove(mOnLineTopFragment).commitAllowingStateLoss();
			mOnLineTopFragment = null;
		}
	}

	@Override
	public void replyComment(ChatMsgInfo msg) {
		mActivity.getLiveInputHelper().replyComment(msg);
	}

	@Override
	public void onClick(View v) {
		// The anchor gets the host close dialog. Everyone else, including when user info is
		// missing, gets the member one.
		if (v == mCloseBtn) {
			if (mUserInfo != null && mUserInfo.isLiveCreater) {
				mActivity.hostCloseAlertDialog();
			} else {
				mActivity.memberCloseAlertDialog();
			}
		} else if (v == mChatBtn) {
			mActivity.getLiveInputHelper().showLiveChatInputView();
		} else if (v == mPkStatusIv) {
			mActivity.getLiveWaCoinPkHelper().setNextPkIvClick();
		} else if (v == mMenuBtn) {
			// The menu view is built on first use and reused after that.
			if (mLiveControlMenuView == null) {
				mLiveControlMenuView = new LiveControlMenuView(mActivity);
				mLiveControlMenuView.setOnMenuClickListener(new LiveControlMenuView.OnMenuClick() {
					@Override
					public void onMessageMenuClick() {
						mActivity.getLiveConversationHelper().showLiveConversationView();
					}
				});
			}
			mLiveControlMenuView.showView();
		} else if (v.getId() == R.id.ll_zzl_game) {
			// 钻钻乐 spends 蛙钻: a guest signs in first, as for a seat or a gift
			if (!LiveUtil.loginAndBindPhone(mActivity, 0, mActivity.getRefer(), mActivity.getLive(), getString(R.string.login_tip_commmon), "zzl", LiveUtil.BIND_LIVE_INSIDE)) {
				mActivity.getLiveGameHelper().showGameView(true, LiveGameHelper.GAME_ZUANZUANLE, null);
			}
		} else if (v.getId() == R.id.tv_hall_gift) {
			mActivity.getLiveGiftHelper().showGiftBoardView(GiftTab.TYPE_TAB_DEFAULT);
		}
	}

	/**
	 * 点击在线人数或蛙币数时打开成员与榜单
	 */
	public interface ShowOnlineTopFragmentListener {
		void show(String type);
	}
}
