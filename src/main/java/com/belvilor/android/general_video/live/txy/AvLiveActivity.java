/*
 * Runs one live room, for the anchor or for a viewer. onCreate builds a two-page hall pager and
 * asks the server for the live. Only a live with status 100 goes on to start a LiveControl chosen
 * from the live's stream fields and to join the room's IM group; other replies lead out of the
 * room. Group messages for this room are read in onNewMessages and dispatched by their custom type
 * to the hall, the gift queues and the helpers; gifts and mode changes made here are shown locally
 * first and then sent to the group. Panels stack in mLiveContainer, the back key closes the top
 * one before asking to leave, and onDestroy gives up the mic seat, quits the group and exits the
 * room.
 */
package com.belvilor.android.general_video.live.txy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.WalletContent;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.im.manager.ImLoginManager;
import com.belvilor.android.general_video.live.control.LiveControl;
import com.belvilor.android.general_video.live.txy.control.TencentControl;
import com.belvilor.android.general_video.im.helper.LiveConversationHelper;
import com.belvilor.android.general_video.live.helper.LiveBeautyHelper;
import com.belvilor.android.general_video.live.helper.LiveChatInputHelper;
import com.belvilor.android.general_video.live.helper.LiveFaceHelper;
import com.belvilor.android.general_video.live.helper.LiveOnMicHelper;
import com.belvilor.android.general_video.live.helper.LiveShowLoveHelper;
import com.belvilor.android.general_video.live.helper.LiveVoiceXiuHelper;
import com.belvilor.android.general_video.live.helper.LiveGameHelper;
import com.belvilor.android.general_video.live.helper.LiveWaCoinPkHelper;
import com.belvilor.android.general_video.live.model.LiveFace;
import com.belvilor.android.general_video.live.model.OnLineMic;
import com.belvilor.android.general_video.live.model.Risk;
import com.belvilor.android.general_video.live.txy.view.LiveRiskView;
import com.belvilor.android.general_video.live.txy.view.LiveSetShowLoveView;
import com.belvilor.android.general_video.live.model.LiveWaCoinPk;
import com.belvilor.android.general_video.live.model.TopComment;
import com.belvilor.android.general_video.live.helper.LiveGiftBagHelper;
import com.belvilor.android.general_video.live.helper.LiveGiftHelper;
import com.belvilor.android.general_video.live.helper.LivePayWayHelper;
import com.belvilor.android.general_video.live.manager.GiftAnimationFactory;
import com.belvilor.android.general_video.live.manager.RoomGiftsManager;
import com.belvilor.android.general_video.live.txy.fragment.LiveHallHideFragment;
import com.belvilor.android.general_video.live.txy.fragment.LiveHallShowFragment;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.task.UserOffMicTask;
import com.belvilor.android.general_video.live.txy.invite_live.task.CloseLiveTask;
import com.belvilor.android.general_video.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.general_video.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.general_video.live.txy.view.LiveCreaterExistDialog;
import com.belvilor.android.general_video.live.txy.view.LiveExceptionDialog;
import com.belvilor.android.general_video.live.txy.view.LiveEnterEfView;
import com.belvilor.android.general_video.live.txy.view.LiveExitView;
import com.belvilor.android.general_video.live.txy.view.LiveNewEnterEfView;
import com.belvilor.android.general_video.live.txy.view.LiveShowGestureGiftView;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.waqushow.util.LiveWaquShowHelper;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 直播间: 取直播信息 (进入直播间), 进入音视频房间, 加入直播间的 IM 群; 视频层之上是大厅
 * (左滑清屏的 LiveHallHideFragment 与 LiveHallShowFragment), 礼物层与直播浮层。
 * 主播结束直播后到结束页。
 */
public class AvLiveActivity extends BaseActivity implements TIMMessageListener {

	/**
	 * Intent keys written by invoke; onCreate reads the live and the creator flag back under the
	 * first two.
	 */
	public static final String EXTRA_LIVE = "extra_live";
	public static final String EXTRA_IS_CREATER = "extra_is_creater";
	public static final String EXTRA_POSITION = "extra_position";

	/**
	 * Starts as the intent copy and is replaced by the server's copy once live info succeeds, so
	 * the roomId, stream URLs and chatroomId used later come from the server.
	 */
	private Live mLive;
	private boolean isCreater;
	private UserInfo mUserInfo;
	private TIMConversation mConversation;
	/**
	 * True only after the IM group join succeeds; it gates sending through isForbidden, the group
	 * quit in onDestroy and the re-entry after signing in.
	 */
	private boolean isJoinGroup;

	/** 软键盘高度, 聊天输入框据此上移 */
	public int mKeyboardHeight;

	private FrameLayout mVideoLayer;
	private FrameLayout mGiftContainer;
	private FrameLayout mLiveContainer;
	private ViewPager mHallPager;
	private LiveHallHideFragment mLiveHallHideFragment;
	private LiveHallShowFragment mLiveHallFragment;
	private LiveChatInputHelper mLiveInputHelper;
	private LiveOnMicHelper mLiveOnMicHelper;
	private LiveBeautyHelper mLiveBeautyHelper;
	private LiveFaceHelper mLiveFaceHelper;
	private LiveShowLoveHelper mLiveShowLoveHelper;
	private LiveWaCoinPkHelper mLiveWaCoinPkHelper;
	private LiveGameHelper mLiveGameHelper;
	private LiveRiskView mLiveRiskView;
	private LiveExceptionDialog mLiveExceptionDialog;
	private LiveControl mLiveControl;
	private LiveGiftHelper mLiveGiftHelper;
	private LiveGiftBagHelper mLiveGiftBagHelper;
	private LivePayWayHelper mLivePayWayHelper;
	private LiveNewEnterEfView mLiveNewEnterEfView;
	private LiveEnterEfView mLiveEnterEfView;
	private LiveWaquShowHelper mWaquShowHelper;
	private LiveConversationHelper mLiveConversationHelper;
	private LiveVoiceXiuHelper mLiveVoiceXiuHelper;

	/**
	 * Opens the room unless a room with the same lsid is already open; refer travels under
	 * "source_refer".
	 */
	public static void invoke(Context context, boolean isCreater, Live live, String refer, int position) {
		// 这个直播间已经开着 (如从它主播的主页再点直播中): 不再开一个, 两个会分走同一个聊天群; 说的话同预告页的
		if (live.lsid != null && WaquApplication.getInstance().isInLiveRoom(live.lsid)) {
			CommonUtil.showToast(context, context.getString(isCreater ? R.string.has_create_live : R.string.has_look_live), Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent(context, AvLiveActivity.class);
		intent.putExtra(EXTRA_LIVE, live);
		intent.putExtra(EXTRA_IS_CREATER, isCreater);
		intent.putExtra(EXTRA_POSITION, position);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 系统重建的直播间 (换语言、主题) 从 intent 重新进入: 旧的大厅 fragment 不恢复
		super.onCreate(null);
		mLive = (Live) getIntent().getSerializableExtra(EXTRA_LIVE);
		isCreater = getIntent().getBooleanExtra(EXTRA_IS_CREATER, false);
		mUserInfo = Session.getInstance().getCurUserInfo();
		// Leaving here skips registering mNetReceiver, which is why onDestroy unregisters only
		// under the same check.
		if (mLive == null || StringUtil.isNull(mLive.lsid)) {
			finish();
			return;
		}
		// 大厅、头部与关闭按钮据此区分主播与观众
		if (mUserInfo != null) {
			mUserInfo.isLiveCreater = isCreater;
		}
		initView();
		registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Makes this activity the one RoomGiftsManager plays gifts for; playGift, onResume and
		// onDestroy test this with isFor.
		RoomGiftsManager.getInstance().setContext(this);
		new LiveInfoTask(this, mLive.lsid, false, true, true, new LiveInfoTask.LiveInfoListener() {
			@Override
			public void onGetLiveInfoFail() {
				finish();
			}

			@Override
			public void onGetLiveInfoSuccess(LiveUserInfoContent content) {
				// The reply may arrive after the user has already left.
				if (isFinishing()) {
					return;
				}
				// Three outcomes: no live in the reply shows the server's reason and leaves; a
				// status other than 100 leaves, sending a viewer to the close page; only status
				// 100 sets up the room.
				if (content == null || content.live == null) {
					leaveRefused(content);
				} else if (content.live.liveStatus != 100) {
					// 观众进入已结束的直播到结束页
					if (!isCreater) {
						LiveCloseActivity.invoke(mContext, content.live, false, "");
					}
					finish();
				} else {
					// The hall, input and mic helpers get the server copy before enterRoom starts
					// the stream and the group from it.
					mLive = content.live;
					mLiveHallFragment.setLive(mLive);
					getLiveInputHelper().setLive(mLive, content.voiceGift);
					getLiveOnMicHelper().onLineMicUpdate(content.mic);
					if (content.waquXiu != null) {
						mLiveHallFragment.mWaquShowSkinUrl = content.waquShowSkinUrl;
						getWaquShowHelper().setDefaultXiuInfo(content.waquXiu);
						getWaquShowHelper().showWelcomeAnimation();
					}
					enterRoom();
				}
			}
		}).start(LiveUserInfoContent.class);
	}

	private void initView() {
		setContentView(R.layout.av_live_activity);
		mVideoLayer = (FrameLayout) findViewById(R.id.layer_live_video);
		mGiftContainer = (FrameLayout) findViewById(R.id.layer_live_gift);
		mLiveContainer = (FrameLayout) findViewById(R.id.layer_live_container);
		mHallPager = (ViewPager) findViewById(R.id.vp_live_hall);
		mLiveHallHideFragment = LiveHallHideFragment.getInstance(mLive);
		mLiveHallFragment = LiveHallShowFragment.getInstance(mLive);
		// Page 0 is the cleared hall and page 1 the full hall; the two fragments are built once
		// above and returned by position.
		mHallPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? mLiveHallHideFragment : mLiveHallFragment;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		// Opens on the full hall, so swiping left reaches the cleared one.
		mHallPager.setCurrentItem(1);
	}

	/**
	 * 直播的控制: 主播用自己的推流 (有推流地址时) 或音视频 SDK; 观众有拉流地址时拉流播放, 否则进音视频房间
	 */
	private void startLiveControl() {
		// Examples: an anchor whose live has a publishUrl gets CONTROL_WAQU and one without gets
		// CONTROL_TENCENT; a viewer with a non-empty pullStream.flv gets CONTROL_PULL_WAQU, and
		// any other viewer gets CONTROL_TENCENT.
		String sourceType;
		if (isCreater) {
			sourceType = isWaquSource() ? LiveControl.CONTROL_WAQU : LiveControl.CONTROL_TENCENT;
		} else {
			sourceType = mLive.pullStream != null && StringUtil.isNotNull(mLive.pullStream.flv)
					? LiveControl.CONTROL_PULL_WAQU : LiveControl.CONTROL_TENCENT;
		}
		// setLive, setHandler and onCreate run on the new control before any room is entered.
		mLiveControl = LiveControl.createControl(this, sourceType);
		mLiveControl.setLive(mUserInfo, mLive);
		mLiveControl.setHandler(new Handler());
		mLiveControl.onCreate(this, mVideoLayer);
		enterAvRoom(isCreater);
	}

	/** 进入直播间的音视频房间 (有房间号时), 主播或观众 */
	private void enterAvRoom(boolean asCreater) {
		// The room id must be all digits: "1024" enters room 1024, while an empty or non-numeric
		// id enters no room and the control runs without one.
		if (StringUtil.isNotNull(mLive.roomId) && mLive.roomId.matches("\\d+")) {
			mLiveControl.enterRoom(Integer.parseInt(mLive.roomId), asCreater);
		}
	}

	/** 不能进入 (如已被主播踢出直播间): 提示服务端给的原因, 离开 */
	private void leaveRefused(LiveUserInfoContent content) {
		CommonUtil.showToast(mContext, content == null || StringUtil.isNull(content.msg) ? "获取直播信息失败" : content.msg, Toast.LENGTH_LONG);
		finish();
	}

	/**
	 * 进入直播 (音视频房间或拉流), 再加入直播间的聊天群
	 */
	private void enterRoom() {
		startLiveControl();
		joinChatGroup();
	}

	/** 游客在直播间里登录后: 进音视频房间 (观看用它时), 加入聊天群 */
	private void enterAsSignedIn() {
		// Only the SDK control needs the audio-video room for a viewer; a pull-stream viewer just
		// joins the chat group.
		if (mLiveControl instanceof TencentControl) {
			enterAvRoom(false);
		}
		joinChatGroup();
	}

	/**
	 * 加入直播间的聊天群; 未登录 IM 时只观看, 不能发言
	 */
	private void joinChatGroup() {
		// Without IM login or a chatroomId the group is not joined and isJoinGroup stays false, so
		// the user can watch but isForbidden reports true.
		if (!ImLoginManager.getInstance().hasLogin() || StringUtil.isNull(mLive.chatroomId)) {
			return;
		}
		// Captured so the callback quits or stores the group it actually joined, whatever mLive
		// holds by then.
		final String groupId = mLive.chatroomId;
		TIMGroupManager.getInstance().applyJoinGroup(groupId, "", new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				CommonUtil.showToast(mContext, "加入聊天室失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess() {
				if (isFinishing()) {
					// 已离开直播间: 退出刚加入的群 (又进了这个直播间时留在群里)
					if (!WaquApplication.getInstance().isInLiveRoom(mLive.lsid)) {
						quitChatGroup(groupId);
					}
					return;
				}
				// The sending conversation, the message listener and the joined flag are set
				// together, only after the server accepts the join.
				mConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
				TIMManager.getInstance().addMessageListener(AvLiveActivity.this);
				isJoinGroup = true;
				getLiveInputHelper().setChatRoomId(groupId);
			}
		});
	}

	/**
	 * 直播间的群消息进入大厅, 且不再交给其他监听者
	 */
	@Override
	public boolean onNewMessages(List<TIMMessage> msgs) {
		// Returns true only when at least one message belongs to this room's group; messages from
		// other conversations are skipped and left for other listeners.
		boolean handled = false;
		for (TIMMessage msg : msgs) {
			TIMConversation con = msg.getConversation();
			if (con == null || con.getType() != TIMConversationType.Group || mLive == null
					|| !con.getPeer().equals(mLive.chatroomId)) {
				continue;
			}
			handled = true;
			ChatMsgInfo info = toChatMsgInfo(msg);
			// Typed messages are checked in this order, and each is consumed by its handler
			// without reaching the chat: PK status, face, mic list, risk, mode change, quit.
			if (info.getIMUserInfo() != null && ImExtUserInfo.WACOIN_PK.equals(info.getIMUserInfo().type)) {
				getLiveWaCoinPkHelper().showPkStatusView(JsonUtil.fromJson(info.getIMUserInfo().data, LiveWaCoinPk.class));
				continue;
			}
			if (info.getIMUserInfo() != null && ImExtUserInfo.FACE_EMOJ.equals(info.getIMUserInfo().type)) {
				LiveFace face = JsonUtil.fromJson(info.getIMUserInfo().data, LiveFace.class);
				getLiveFaceHelper().showFaceEmojView("single", face.gif, face.times);
				continue;
			}
			if (info.getIMUserInfo() != null && ImExtUserInfo.MIC.equals(info.getIMUserInfo().type)) {
				getLiveOnMicHelper().onLineMicUpdate(JsonUtil.fromJson(info.getIMUserInfo().data, OnLineMic.class));
				continue;
			}
			if (info.getIMUserInfo() != null && ImExtUserInfo.RISK.equals(info.getIMUserInfo().type)) {
				getLiveRiskView().setRiskInfo(isCreater, mLive.lsid, JsonUtil.fromJson(info.getIMUserInfo().data, Risk.class));
				continue;
			}
			if (info.getIMUserInfo() != null && ("live_wadiamond".equals(info.getIMUserInfo().donate_type)
					|| "live_common".equals(info.getIMUserInfo().donate_type))) {
				// fromIm is true, so the mode change is applied here but not sent back to the
				// group.
				changeLiveMode(info.getIMUserInfo(), true);
				continue;
			}
			// 退出消息: 只带着在线人数
			if (info.getIMUserInfo() != null && ImExtUserInfo.QUIT.equals(info.getIMUserInfo().type)) {
				mLiveHallFragment.getLiveAttendView().updateOnlineCount(info.getIMUserInfo().onlineCount);
				continue;
			}
			// Every remaining message reaches the chat list; donations then play their gift, and
			// joins show their entry effect.
			mLiveHallFragment.addChatMsg(info);
			countVoice(info);
			if (info.getIMUserInfo() != null && ImExtUserInfo.DONATE.equals(info.getIMUserInfo().type)) {
				playGift(info.getIMUserInfo());
			} else if (info.getIMUserInfo() != null && ImExtUserInfo.JOIN.equals(info.getIMUserInfo().type)) {
				showEnterEffect(info.getIMUserInfo());
				// 进入消息带着在线人数
				if (info.getIMUserInfo().onlineCount > 0) {
					mLiveHallFragment.getLiveAttendView().updateOnlineCount(info.getIMUserInfo().onlineCount);
				}
			}
		}
		return handled;
	}

	/**
	 * 一条消息: 文字 (或其他元素) 与其携带发送者信息的自定义元素
	 */
	private ChatMsgInfo toChatMsgInfo(TIMMessage msg) {
		// Example: elements [text, custom] give elem text and ext custom; with several custom
		// elements the last one wins, and with several other elements only the first is kept.
		ChatMsgInfo info = new ChatMsgInfo();
		info.setMessage(msg);
		TIMElem ext = null;
		for (int i = 0; i < msg.getElementCount(); i++) {
			TIMElem elem = msg.getElement(i);
			if (elem instanceof TIMCustomElem) {
				ext = elem;
			} else if (info.getElem() == null) {
				info.setElem(elem);
			}
		}
		info.setExtElem(ext);
		// A message with no elements at all gets an empty ImExtUserInfo.
		if (info.getElem() == null && ext == null) {
			info.setExtUserInfo(new ImExtUserInfo());
		}
		return info;
	}

	/**
	 * 发送一条聊天: 文字带上发送者信息, 发出后显示在大厅
	 */
	public void sendChatMsg(String text, final TIMValueCallBack<TIMMessage> callBack) {
		TIMMessage msg = new TIMMessage();
		TIMTextElem elem = new TIMTextElem();
		elem.setText(text);
		msg.addElement(elem);
		// The custom element follows the text, matching how toChatMsgInfo splits a message: the
		// text as the main element, the custom one as sender info.
		msg.addElement(new ImExtUserInfo().getCustomExtElem());
		sendMessage(msg, callBack);
	}

	/**
	 * 发到直播间的聊天群, 发出后显示在大厅 (文字, 语音)
	 */
	public void sendMessage(TIMMessage msg, final TIMValueCallBack<TIMMessage> callBack) {
		// mConversation is set only after the group join succeeds, so callers check isForbidden
		// before sending.
		mConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
				CommonUtil.showToast(mContext, "发送失败", Toast.LENGTH_SHORT);
				if (callBack != null) {
					callBack.onError(code, desc);
				}
			}

			@Override
			public void onSuccess(TIMMessage timMessage) {
				// The sender's own message is added to the hall from this callback, after the
				// server accepts it, and only while the room is still open; the caller's callback
				// runs either way.
				if (!isFinishing()) {
					ChatMsgInfo info = toChatMsgInfo(timMessage);
					mLiveHallFragment.addChatMsg(info);
					countVoice(info);
				}
				if (callBack != null) {
					callBack.onSuccess(timMessage);
				}
			}
		});
	}

	/**
	 * 没有加入直播间聊天群 (未登录 IM) 时不能发言
	 */
	public boolean isForbidden(boolean showTip) {
		// The tip is shown only when asked for; the returned value is the same either way.
		if (!isJoinGroup && showTip) {
			CommonUtil.showToast(mContext, "登录后才能发言", Toast.LENGTH_SHORT);
		}
		return !isJoinGroup;
	}

	public void addView(View view) {
		// A view that already has a parent is left where it is, since ViewGroup.addView throws for
		// a child that is already attached.
		if (view.getParent() == null) {
			mLiveContainer.addView(view);
		}
	}

	public void removeView(View view) {
		mLiveContainer.removeView(view);
	}

	public FrameLayout getLiveContainer() {
		return mLiveContainer;
	}

	public FrameLayout getGiftContainer() {
		return mGiftContainer;
	}

	/**
	 * 进场的成员: 有进场特效的放特效, 有靓号的开座驾进场
	 */
	private void showEnterEffect(ImExtUserInfo info) {
		// An entry effect takes precedence over a pretty code, and a member with neither gets no
		// effect; each effect view is created once and reused.
		if (info.enterEffect != null) {
			if (mLiveNewEnterEfView == null) {
				mLiveNewEnterEfView = new LiveNewEnterEfView(this);
			}
			mLiveNewEnterEfView.showGift(info);
		} else if (StringUtil.isNotNull(info.prettyCode)) {
			if (mLiveEnterEfView == null) {
				mLiveEnterEfView = new LiveEnterEfView(this);
			}
			mLiveEnterEfView.showGift(info);
		}
	}

	/**
	 * 大厅的消息有了变化 (语音播放的状态)
	 */
	public void notifyChatDataChanged() {
		ListView list = mLiveHallFragment.getLiveHallChatView().getListView();
		// Only a BaseAdapter can be told to redraw here; any other adapter is left as it is.
		if (list.getAdapter() instanceof BaseAdapter) {
			((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * 大厅之上的礼物与进场效果
	 */
	public void addFragmentChildView(View view) {
		ViewGroup hall = (ViewGroup) mLiveHallFragment.getView();
		// Skipped until the hall fragment has built its view.
		if (view.getParent() == null && hall != null) {
			hall.addView(view);
		}
	}

	/**
	 * This getter and the similar ones below create their helper on first use and keep it for the
	 * activity's life.
	 */
	public LiveGiftHelper getLiveGiftHelper() {
		if (mLiveGiftHelper == null) {
			mLiveGiftHelper = new LiveGiftHelper(this);
		}
		return mLiveGiftHelper;
	}

	public LiveGiftBagHelper getLiveGiftBagHelper() {
		if (mLiveGiftBagHelper == null) {
			mLiveGiftBagHelper = new LiveGiftBagHelper(this);
		}
		return mLiveGiftBagHelper;
	}

	public LivePayWayHelper getLivePayWayHelper() {
		if (mLivePayWayHelper == null) {
			mLivePayWayHelper = new LivePayWayHelper(this);
		}
		return mLivePayWayHelper;
	}

	/**
	 * 自己送出的礼物 (礼物、蛙钻、大冒险的打赏): 显示在大厅并播放, 再发到直播间的群
	 */
	public void startGiftAnimate(ImExtUserInfo info) {
		if (info == null) {
			return;
		}
		// The gift is shown in the hall and played from the local copy at once; sendExtMsg then
		// sends it only if the group was joined.
		ChatMsgInfo chat = new ChatMsgInfo();
		chat.setExtUserInfo(info);
		mLiveHallFragment.addChatMsg(chat);
		playGift(info);
		sendExtMsg(info);
	}

	/** 蛙钻直播: 付费语音的消息带着直播间的蛙钻总数, 如礼物消息 */
	private void countVoice(ChatMsgInfo info) {
		// The diamond total is taken from a message only in diamond mode (receiveWacoin false) and
		// only for sound messages that carry sender info.
		if (!mLive.receiveWacoin && info.getElem() instanceof TIMSoundElem && info.getIMUserInfo() != null) {
			mLiveHallFragment.getLiveAttendView().updateWaDiamond(info.getIMUserInfo().wadiamondTotalCount);
		}
	}

	/**
	 * 礼物消息: 全屏礼物、红包、蛙币雨与蛙趣秀排队播放, 图章盖在直播间, 画的礼物在大厅上画出
	 */
	private void playGift(ImExtUserInfo info) {
		// 主播的收入: 礼物消息带着直播间的蛙币 (蛙钻直播: 蛙钻) 总数, 大厅的计数只升不降
		if (mLive.receiveWacoin) {
			mLiveHallFragment.getLiveAttendView().updateWabiCount(info.wabiCount);
		} else {
			mLiveHallFragment.getLiveAttendView().updateWaDiamond(info.wadiamondTotalCount);
		}
		// 被另一个直播间盖住时, 这里的礼物不到上面的直播间去播
		if (!RoomGiftsManager.getInstance().isFor(this)) {
			return;
		}
		// The counters above change even when the room is covered; only the animation follows this
		// order: full-screen gifts, then red packets, rain, coin and show gifts in the shared
		// queue, then stamps, then drawn gifts with a point list; any other gift only shows in the
		// chat.
		if (info.isFullScreenGift()) {
			RoomGiftsManager.getInstance().addFullScreenGift2Queue(info);
		} else if (info.redpack != null || info.isRain || info.isWaCoin() || info.isWaquXiu()) {
			RoomGiftsManager.getInstance().addGift2Queue(info);
		} else if ("stamp".equals(info.donate_type)) {
			getLiveGiftHelper().getStampViewHelper().addStamp(info);
		} else if (info.pointList != null) {
			new LiveShowGestureGiftView(this).showGift(info);
		}
	}

	/**
	 * 送出的礼物: 显示在大厅并播放, 再发到直播间的群
	 */
	public void sendGiftMsg(ImExtUserInfo info) {
		startGiftAnimate(info);
	}

	/**
	 * 一条消息 (礼物、切换直播方式) 发到直播间的群
	 */
	private void sendExtMsg(ImExtUserInfo info) {
		// Without a joined group there is no conversation, and nothing is sent.
		if (mConversation != null) {
			TIMMessage msg = new TIMMessage();
			TIMCustomElem elem = new TIMCustomElem();
			// The whole ImExtUserInfo travels as UTF-8 JSON in one custom element; send results
			// are ignored.
			elem.setData(JsonUtil.toJson(info).getBytes(StandardCharsets.UTF_8));
			msg.addElement(elem);
			mConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
				@Override
				public void onError(int code, String desc) {
				}

				@Override
				public void onSuccess(TIMMessage timMessage) {
				}
			});
		}
	}

	/**
	 * 我的蛙钻与蛙币 (钱包), 礼物面板显示余额
	 */
	public void updateMyProperty() {
		new GsonRequestWrapper<WalletContent>() {
			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().USER_WALLET);
			}

			@Override
			protected void onSuccess(WalletContent response) {
				// Skipped when the reply is empty, no user is signed in or the room is closing;
				// errors leave the shown balance unchanged.
				if (response == null || mUserInfo == null || isFinishing()) {
					return;
				}
				mUserInfo.payWadiamond = response.wadiamond;
				// The diamond balance is kept on the session user and the coin balance in shared
				// prefs as an int; the gift board is then redrawn.
				PrefsUtil.saveCommonIntPrefs("sp_total_wacoin", (int) response.wacoin);
				getLiveGiftHelper().getGiftBoardView().updateSendInfo();
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
			}

			@Override
			protected void onAuthFailure(int errorCode) {
			}
		}.start(WalletContent.class);
	}

	public LiveHallShowFragment getLiveHallFragment() {
		return mLiveHallFragment;
	}

	public LiveChatInputHelper getLiveInputHelper() {
		if (mLiveInputHelper == null) {
			mLiveInputHelper = new LiveChatInputHelper(this);
		}
		return mLiveInputHelper;
	}

	public LiveOnMicHelper getLiveOnMicHelper() {
		if (mLiveOnMicHelper == null) {
			mLiveOnMicHelper = new LiveOnMicHelper(this);
		}
		return mLiveOnMicHelper;
	}

	public LiveFaceHelper getLiveFaceHelper() {
		if (mLiveFaceHelper == null) {
			mLiveFaceHelper = new LiveFaceHelper(this);
		}
		return mLiveFaceHelper;
	}

	public LiveWaCoinPkHelper getLiveWaCoinPkHelper() {
		if (mLiveWaCoinPkHelper == null) {
			// Needs the hall fragment's view, since the PK status image comes from it.
			mLiveWaCoinPkHelper = new LiveWaCoinPkHelper(this, mLiveHallFragment.getPkStatusIv());
		}
		return mLiveWaCoinPkHelper;
	}

	public LiveGameHelper getLiveGameHelper() {
		if (mLiveGameHelper == null) {
			mLiveGameHelper = new LiveGameHelper(this);
		}
		return mLiveGameHelper;
	}

	/**
	 * 大冒险: 在大厅 PK 与红包的位置
	 */
	public LiveRiskView getLiveRiskView() {
		if (mLiveRiskView == null) {
			mLiveRiskView = new LiveRiskView(this);
			// The view is placed in the hall's PK and red packet layout once, when it is first
			// created.
			mLiveHallFragment.getPkRedPkgLayout().addView(mLiveRiskView);
		}
		return mLiveRiskView;
	}

	/**
	 * 蛙钻余额变了 (已在本地扣减或退回): 礼物面板重新显示余额
	 */
	public void updateMyWaDiamond() {
		getLiveGiftHelper().getGiftBoardView().updateSendInfo();
	}

	/**
	 * 蛙钻面板的"抽礼物": 首版没有抽礼物的面板, 打开礼物面板
	 */
	public void showDrawView() {
		getLiveGiftHelper().showGiftBoardView("default");
	}

	public LiveBeautyHelper getLiveBeautyHelper() {
		if (mLiveBeautyHelper == null) {
			mLiveBeautyHelper = new LiveBeautyHelper(this);
		}
		return mLiveBeautyHelper;
	}

	/**
	 * 表白: 观众出价与主播设置最低价是同一个 helper
	 */
	public LiveShowLoveHelper getLiveShowLoveHelper() {
		if (mLiveShowLoveHelper == null) {
			mLiveShowLoveHelper = new LiveShowLoveHelper(this);
		}
		return mLiveShowLoveHelper;
	}

	public LiveShowLoveHelper getLiveSetShowLoveHelper() {
		// Returns the same helper as getLiveShowLoveHelper.
		return getLiveShowLoveHelper();
	}

	public void showLoveView(TopComment topComment) {
		getLiveShowLoveHelper().showLoveView(topComment);
	}

	/**
	 * 切换了直播方式 (普通直播收蛙币, 蛙钻直播不收): 直播信息与大厅随之改变, 消息显示在大厅;
	 * 主播自己切换的 (不是来自 IM) 再发到直播间的群, 观众收到后同样切换
	 */
	public void changeLiveMode(ImExtUserInfo imMsg, boolean fromIm) {
		// Any donate_type other than "live_wadiamond" turns coin receiving on; for example,
		// "live_common" sets receiveWacoin to true.
		mLive.receiveWacoin = !"live_wadiamond".equals(imMsg.donate_type);
		mLiveHallFragment.getLiveAttendView().setReceiveTypeView(mLive, imMsg);
		// The chat line is added only when the message carries text data.
		if (StringUtil.isNotNull(imMsg.data)) {
			ChatMsgInfo info = new ChatMsgInfo();
			info.setExtUserInfo(imMsg);
			mLiveHallFragment.addChatMsg(info);
		}
		// A change made here is sent to the group so viewers switch too; one received from IM is
		// not sent again.
		if (!fromIm) {
			sendExtMsg(imMsg);
		}
	}

	public void setBeauty(int level) {
		if (mLiveControl != null) {
			mLiveControl.setBeauty(0, level);
		}
	}

	/**
	 * 蛙趣秀: made with the room's show on first use
	 */
	public LiveWaquShowHelper getWaquShowHelper() {
		if (mWaquShowHelper == null) {
			mWaquShowHelper = new LiveWaquShowHelper(this);
			// The room's show is requested once, when the helper is created.
			mWaquShowHelper.getWaquShow();
		}
		return mWaquShowHelper;
	}

	/**
	 * 直播间里的消息 (主播菜单的"消息")
	 */
	public LiveConversationHelper getLiveConversationHelper() {
		if (mLiveConversationHelper == null) {
			mLiveConversationHelper = new LiveConversationHelper(this);
		}
		return mLiveConversationHelper;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded only if that helper has been created.
		if (mLiveConversationHelper != null) {
			mLiveConversationHelper.onActivityResult(requestCode, resultCode, data);
		}
		// 在直播间里登录回来: 会话换成了登录的用户, 直播间用它, 并取它的钱包
		if (resultCode == RESULT_OK) {
			mUserInfo = Session.getInstance().getCurUserInfo();
			updateMyProperty();
			// 背包是登录的用户的
			getLiveGiftHelper().updateBackpackTip();
			// 关注与否也是 (登录页的答复 119): 以登录的用户进入直播间 (在线观众里有它), 关注变了时头部的关注与大厅的引导关注据此重画
			if (requestCode == 119) {
				new LiveInfoTask(this, mLive.lsid, false, false, true, new LiveInfoTask.LiveInfoListener() {
					@Override
					public void onGetLiveInfoFail() {
					}

					@Override
					public void onGetLiveInfoSuccess(LiveUserInfoContent content) {
						// Unlike onCreate, an empty reply or a failed reload here leaves the user
						// in the room.
						if (isFinishing() || content == null) {
							return;
						}
						if (content.live == null) {
							// 登录的用户不能进入 (已被主播踢出直播间): 如进入时
							leaveRefused(content);
						} else if (content.live.anchor != null && mLive.anchor != null && mLive.anchor.isFocus != content.live.anchor.isFocus) {
							// Only the follow state is taken from the reload; the rest of mLive
							// stays as it was loaded on entry.
							mLive.anchor.isFocus = content.live.anchor.isFocus;
							mLiveHallFragment.setLive(mLive);
						}
					}
				}).start(LiveUserInfoContent.class);
			}
			// 游客不在聊天群里, 也没进音视频房间 (上麦要它): 登录了 IM, 再进
			if (!isJoinGroup && !mUserInfo.isSidUser()) {
				// With IM already logged in, the room is entered at once; otherwise the IM login
				// runs first with the user's uid and tlsSig, and the room is entered in its
				// callback.
				if (ImLoginManager.getInstance().hasLogin()) {
					enterAsSignedIn();
				} else {
					ImLoginManager.getInstance().loginIm(mUserInfo.uid, mUserInfo.tlsSig, new Runnable() {
						@Override
						public void run() {
							enterAsSignedIn();
						}
					});
				}
			}
		}
		// 从礼包登录回来 (礼包给直播标了首充): 新用户看到礼包里的礼物与领取方式; 没登录就回来, 标记也就用过了
		if (mLive.showFirstRechargeDialog) {
			// The flag is cleared on any result, so the gift bag view shows at most once, and only
			// when the result is RESULT_OK.
			mLive.showFirstRechargeDialog = false;
			if (resultCode == RESULT_OK) {
				getLiveGiftBagHelper().showLiveRedPackView();
			}
		}
	}

	/**
	 * 语音秀: 主播在大厅点开的语音消息, 播放时出现说话人的蛙趣秀
	 */
	public LiveVoiceXiuHelper getLiveVoiceXiuHelper() {
		if (mLiveVoiceXiuHelper == null) {
			mLiveVoiceXiuHelper = new LiveVoiceXiuHelper(this);
		}
		return mLiveVoiceXiuHelper;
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
		// The refer depends only on the role, and it is passed on when a recommended live is
		// opened from the exception dialog.
		return isCreater ? "plive_anchor" : "plive";
	}

	/**
	 * 本直播由自己的推流 (直播信息带推流地址) 而非音视频 SDK 播出
	 */
	public boolean isWaquSource() {
		// Decides the anchor's control in startLiveControl.
		return mLive != null && StringUtil.isNotNull(mLive.publishUrl);
	}

	public boolean isFrontCamera() {
		// Reports the front camera when no control exists yet.
		return mLiveControl == null || mLiveControl.currentCameraIsFront();
	}

	/**
	 * 前置摄像头画面是否镜像给观众
	 */
	public void setMirror(boolean mirror) {
		if (mLiveControl != null) {
			mLiveControl.setMirror(mirror);
		}
	}

	/**
	 * 拉流异常: 提示并推荐其他直播
	 */
	public void showLiveExceptionDialog() {
		if (isFinishing()) {
			return;
		}
		if (mLiveExceptionDialog == null) {
			mLiveExceptionDialog = new LiveExceptionDialog(this);
		}
		// The dialog is created once and reused; waiting only dismisses it, leaving finishes the
		// room, and picking a recommended live opens that live as a viewer before this room
		// finishes.
		mLiveExceptionDialog.showDialog(mLive.uid, mLive.lsid, "等等主播", "离开", new LiveExceptionDialog.LiveDialogListener() {
			@Override
			public void posListener() {
				mLiveExceptionDialog.dismiss();
			}

			@Override
			public void cancleListener() {
				mLiveExceptionDialog.dismiss();
				finish();
			}

			@Override
			public void OnRecommLiveListener(Live live, int curPos) {
				mLiveExceptionDialog.dismiss();
				invoke(mContext, false, live, getRefer(), curPos);
				finish();
			}
		});
	}

	/**
	 * 主播关闭: 确认后结束直播, 到结束页
	 */
	public void hostCloseAlertDialog() {
		final LiveCreaterExistDialog dialog = new LiveCreaterExistDialog(this);
		dialog.showDialog(-1, "确定结束直播吗?", "结束", "取消", new LiveCreaterExistDialog.LiveDialogListener() {
			@Override
			public void posListener() {
				dialog.dismiss();
				// On success the close page gets the server's final live when there is one, else
				// the local live; on failure the anchor stays in the room with a toast.
				new CloseLiveTask(mContext, mLive, "", true, new CloseLiveTask.CloseLiveListener() {
					@Override
					public void onCloseLivePre() {
					}

					@Override
					public void onCloseLiveSuccess(LiveUserInfoContent content) {
						AvLiveCloseActivity.invoke(mContext, content != null && content.live != null ? content.live : mLive, "");
						finish();
					}

					@Override
					public void onCloseLiveFail() {
						CommonUtil.showToast(mContext, "结束直播失败", Toast.LENGTH_SHORT);
					}
				}).start(Request.Method.POST, LiveUserInfoContent.class);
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
		final LiveExitView exitView = new LiveExitView(this);
		exitView.setMessage("确定退出直播间吗?");
		// Confirming finishes the room; cancelling only hides the view.
		exitView.setData("退出", v -> finish());
		exitView.setCancelListener("取消", v -> exitView.hideView());
		exitView.showView();
	}

	@Override
	public void onBackPressed() {
		// 盖在直播间上的面板 (消息、礼物、菜单...) 先听 back: canBack 时收起 (canRemoved 时)
		View top = mLiveContainer.getChildCount() == 0 ? null : mLiveContainer.getChildAt(mLiveContainer.getChildCount() - 1);
		// 主播的表白设置 (不是 AbsBaseLiveView) 只在设置成功时收起: back 也收起它
		if (top instanceof LiveSetShowLoveView && top.getVisibility() == View.VISIBLE) {
			top.setVisibility(View.GONE);
			return;
		}
		// A panel that can take back but cannot be removed consumes the key without closing.
		if (top instanceof AbsBaseLiveView && ((AbsBaseLiveView) top).canBack()) {
			if (((AbsBaseLiveView) top).canRemoved()) {
				((AbsBaseLiveView) top).hideView();
			}
			return;
		}
		// 大厅里的在线成员、榜单面板
		if (mLiveHallFragment != null && mLiveHallFragment.isOnlineTopShown()) {
			mLiveHallFragment.hideOnlineTopFragment();
			return;
		}
		// The choice follows the session user's isLiveCreater flag, which onCreate and onResume
		// set from isCreater; with no user the viewer dialog is shown.
		if (mUserInfo != null && mUserInfo.isLiveCreater) {
			hostCloseAlertDialog();
		} else {
			memberCloseAlertDialog();
		}
	}

	public void autoCaremaFoucs() {
		if (mLiveControl != null) {
			mLiveControl.autoFocusCamera();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到被另一个房间盖住的房间: 礼物与主播身份还是这个房间的
		if (!RoomGiftsManager.getInstance().isFor(this)) {
			RoomGiftsManager.getInstance().setContext(this);
			if (mUserInfo != null) {
				mUserInfo.isLiveCreater = isCreater;
			}
		}
		// The control follows the activity's resume and pause.
		if (mLiveControl != null) {
			mLiveControl.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLiveControl != null) {
			mLiveControl.onPause();
		}
	}

	/**
	 * IM 被挤下线时关闭直播间
	 */
	public void forceLiveFinish() {
		finish();
	}

	/** 离开 (到后台或关闭) 时还在录的语音作废: 不打赏也不发送 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mLiveInputHelper != null) {
			mLiveInputHelper.hideVoiceView();
		}
	}

	/** 网络变了 (0 为无网络): 断了的拉流、推流在网络回来时重新开始 */
	private final BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mLiveControl != null) {
				mLiveControl.setNetType(NetworkUtil.getNetType() + 1);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the check in onCreate, which registers the receiver only for a live with an
		// lsid.
		if (mLive != null && StringUtil.isNotNull(mLive.lsid)) {
			unregisterReceiver(mNetReceiver);
		}
		// 在麦上离开: 让出麦位
		if (mLiveOnMicHelper != null && mLiveOnMicHelper.isOnSeat()) {
			new UserOffMicTask(mLive.lsid, "single", null, null).doActionOffMic();
		}
		TIMManager.getInstance().removeMessageListener(this);
		// Gift animations are torn down only if this room still owns the gift manager, so a room
		// underneath leaves those of the room on top alone.
		if (RoomGiftsManager.getInstance().isFor(this)) {
			GiftAnimationFactory.getInstance().destroy();
		}
		if (isJoinGroup) {
			quitChatGroup(mLive.chatroomId);
		}
		if (mLiveControl != null) {
			// The control leaves the room before it is destroyed.
			mLiveControl.exitRoom();
			mLiveControl.onDestroy();
		}
	}

	private void quitChatGroup(String groupId) {
		// Quit results are ignored; the activity is gone or closing when this runs.
		TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess() {
			}
		});
	}
}
