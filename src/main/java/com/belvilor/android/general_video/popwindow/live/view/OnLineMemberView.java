/*
 * Renders one row of a live-room member list and handles taps on it. initView must run first to
 * bind the child views, and setData then fills them from an Anchor. The refer string passed to
 * setData decides what the action button does, and it must not be null. For "paudience" the button
 * follows or unfollows, and tapping the portrait or the row opens the member's profile. For
 * "mute_list", "live_kick" and "live_kick_forever" the button sends an unban request, and the row
 * is removed from the adapter when the request succeeds.
 */
package com.belvilor.android.general_video.popwindow.live.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.general_video.live.selfmedia.view.BadgeView;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.LivePortraitActivity;
import com.belvilor.android.general_video.live.txy.LiveUtil;
import com.belvilor.android.general_video.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.general_video.popwindow.live.adapter.OnLineMemberListAdapter;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

/**
 * The adapter and the row position are kept so that a successful unban can remove this row through
 * mAdapter.removeItem(mPos).
 */
public class OnLineMemberView extends RelativeLayout implements View.OnClickListener {

	private Anchor mAnchor;
	private String mRefer;

	private View mOnlineMemberView;
	private CircleImageView mPortrait;
	private ImageView mStarGradeIv;
	private TextView mMemberName;
	private TextView mMemberAttention;
	private TextView mMyLevel;
	private BadgeView mBadgeView;

	private OnLineMemberListAdapter mAdapter;
	private int mPos;
	private Live mLive;

	public OnLineMemberView(Context context) {
		super(context);
	}

	public OnLineMemberView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OnLineMemberView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	/**
	 * Every view field used later is set here, so setData, onClick and updateAttendStatus depend
	 * on this call having run. All three clickable views share this object's onClick.
	 */
	public void initView(View rootView) {
		mPortrait = (CircleImageView) rootView.findViewById(R.id.portrait);
		mStarGradeIv = (ImageView) rootView.findViewById(R.id.iv_star_grade);
		mMemberName = (TextView) rootView.findViewById(R.id.member_name);
		mMemberAttention = (TextView) rootView.findViewById(R.id.attention);
		mOnlineMemberView = rootView.findViewById(R.id.online_member_view);
		mMyLevel = (TextView) rootView.findViewById(R.id.my_level);
		mBadgeView = (BadgeView) rootView.findViewById(R.id.badge_view);

		mPortrait.setOnClickListener(this);
		mMemberAttention.setOnClickListener(this);
		mOnlineMemberView.setOnClickListener(this);
	}

	/**
	 * Stores the binding for later clicks and requests. When anchor is null, nothing is redrawn
	 * and the views keep whatever they showed before.
	 */
	public void setData(OnLineMemberListAdapter adapter, Anchor anchor, String refer, Live live, int pos) {
		mRefer = refer;
		this.mAnchor = anchor;
		this.mAdapter = adapter;
		mPos = pos;
		mLive = live;
		if(mAnchor!=null) {
			if (StringUtil.isNotNull(mAnchor.picAddress)) {
				ImageLoaderUtil.loadImage(mAnchor.picAddress, mPortrait);
			} else {
				mPortrait.setImageResource(R.drawable.ic_me_user);
			}
			if (!CommonUtil.isEmpty(mAnchor.disBigBadges)) {
				mBadgeView.setVisibility(VISIBLE);
				mBadgeView.setBadges(mAnchor.disBigBadges);
			} else {
				mBadgeView.setVisibility(GONE);
			}
			// A level of 0 hides the label. Any other value is shown with a prefix, for example
			// level 5 becomes "Lv.5".
			if (mAnchor.level == 0) {
				mMyLevel.setVisibility(GONE);
			} else {
				mMyLevel.setVisibility(VISIBLE);
				mMyLevel.setText(String.format("Lv.%1$s", mAnchor.level));
			}
			setAnchorState();
			// Names longer than 7 characters are cut to their first 7, so a 10-character name
			// shows characters 0 to 6. An empty or null name leaves the previous text in place.
			if(StringUtil.isNotNull(mAnchor.nickName)) {
				String nickName = mAnchor.nickName;
				if (mAnchor.nickName.length() > 7) {
					nickName = mAnchor.nickName.substring(0,7);
				}
				mMemberName.setText(nickName);
			}
			// Star level 0 hides the icon. Other values are mapped to a drawable by
			// LiveUtil.getStarGradeSourceId.
			if (mAnchor.starLevel == 0) {
				mStarGradeIv.setVisibility(View.GONE);
			} else {
				mStarGradeIv.setVisibility(View.VISIBLE);
				mStarGradeIv.setImageResource(LiveUtil.getStarGradeSourceId(mAnchor.starLevel));
			}
		}
	}

	/**
	 * Decides the button's visibility and look from mRefer. The current user never gets a button
	 * on their own row.
	 */
	private void setAnchorState() {
		if(Session.getInstance().isCurrentUser(mAnchor.uid)) {
			mMemberAttention.setVisibility(GONE);
		} else {
			// The three ban lists all show the same unban button. Which request it sends is
			// decided later in onClick.
			if(mRefer.equals("mute_list") || mRefer.equals("live_kick") ||
					mRefer.equals("live_kick_forever")) {
				mMemberAttention.setVisibility(VISIBLE);
				mMemberAttention.setText("解禁");
				mMemberAttention.setTextColor(getResources().getColor(R.color.text_color_third_main));
				mMemberAttention.setBackgroundResource(R.drawable.bg_attention_btn_sel);
			} else {
				// Under "paudience" the button shows the follow state. A guest's button is hidden
				// whatever the refer is. For any other refer, visibility is left as the layout or
				// an earlier binding set it.
				if(mRefer.equals("paudience")) {
					mMemberAttention.setVisibility(VISIBLE);
					updateAttendStatus();
				}
				if(mAnchor.isGuest) {
					mMemberAttention.setVisibility(GONE);
				}
			}
		}
	}

	/**
	 * Portrait and row taps only act under "paudience". A logged-out user is sent to login, but
	 * only when a Live is bound.
	 */
	@Override
	public void onClick(View v) {
		if(v == mPortrait || v == mOnlineMemberView) {
			if(mRefer.equals("paudience")) {
				if(!Session.getInstance().isLogined()) {
					if(this.mLive != null) {
						// The context is cast to BaseActivity, so this view must sit inside such
						// an activity.
						LoginControllerActivity.invoke((BaseActivity) this.getContext(), 0, mRefer,
								mLive, WaquApplication.getInstance().getString(R.string.login_tip_commmon), "");
					}
				} else {
					if(mAnchor != null) {
						turnToUserPage();
					}
				}
			}
		} else if(v == mMemberAttention) {
			// "live_kick" and "live_kick_forever" both go to unKickMember. That request tells the
			// two apart later through its "type" parameter.
			if(mAnchor != null) {
				if(mRefer.equals("mute_list")) {
					unForbidUser();
				} else if(mRefer.equals("live_kick")) {
					unKickMember();
				} else if(mRefer.equals("live_kick_forever")) {
					unKickMember();
				} else if(mRefer.equals("paudience")) {
					new AttendMediaTask().doAction(getContext(), mAnchor, mRefer, new AttendMediaTask.AttendMediaListener() {
						@Override
						public void onAttendMediaSuccess() {
							// After the follow task succeeds, the button is redrawn from
							// mAnchor.isFocus.
							updateAttendStatus();
						}
					});
				}
			}
		}
	}


	/**
	 * Chooses the text, colour and background purely from mAnchor.isFocus. mAnchor and the button
	 * must already be bound.
	 */
	public void updateAttendStatus() {
		if (mAnchor.isFocus) {
			mMemberAttention.setText(R.string.app_btn_attended);
			mMemberAttention.setTextColor(getResources().getColor(R.color.text_color_third_main));
			mMemberAttention.setBackgroundResource(R.drawable.bg_attention_btn_sel);
		} else {
			mMemberAttention.setText(R.string.app_btn_attend);
			mMemberAttention.setTextColor(getResources().getColor(R.color.text_color_white));
			mMemberAttention.setBackgroundResource(R.drawable.bg_attention_btn);
		}
	}

	/**
	 * Fetches the member's details by uid, then opens LivePortraitActivity. Nothing happens when
	 * the current user's info can't be read.
	 */
	private void turnToUserPage() {
		UserInfo userInfo = null;
		try {
			userInfo = Session.getInstance().getUserInfo();
		} catch (IllegalUserException e) {
			e.printStackTrace();
		}
		if (userInfo == null) {
			return;
		}
		final UserInfo finalUserInfo = userInfo;
		UserInfoTask userInfoTask = new UserInfoTask(getContext(), mAnchor.uid,
				new UserInfoTask.LiveUserInfoListener() {
			@Override
			public void getUserInfoFail() {
				String mGuardUid = "";
				String mLiveAnchorUid = "";
				Live mLive = null;
				if(OnLineMemberView.this.getContext() != null) {
					// This local mLive shadows the field and is read from the host activity, which
					// must be an AvLiveActivity or the cast throws.
					mLive = ((AvLiveActivity)OnLineMemberView.this.getContext()).getLive();
				}
				if(mLive != null) {
					if (mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid)) {
						mGuardUid = mLive.guardianship.uid;
					}
					if (StringUtil.isNotNull(mLive.uid)) {
						mLiveAnchorUid = mLive.uid;
					}
				}
				LivePortraitActivity.invoke(OnLineMemberView.this.getContext(), mAnchor, mGuardUid, mLiveAnchorUid,
						mLive == null ? "" : mLive.lsid, finalUserInfo.isLiveCreater,
						OnLineMemberView.this.mRefer, "audience");
			}

			@Override
			public void getUserInfoSuccess(LiveUserInfoContent content) {
				if (content == null || content.anchor == null) {
					return;
				}
				try {
					UserInfo userInfo = Session.getInstance().getUserInfo();
					if (!userInfo.isSidUser()) {
						String mGuardUid = "";
						String mLiveAnchorUid = "";
						Live mLive = null;
						if(OnLineMemberView.this.getContext() != null) {
							mLive = ((AvLiveActivity) OnLineMemberView.this.getContext()).getLive();
						}
						if(mLive != null) {
							if (mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid)) {
								mGuardUid = mLive.guardianship.uid;
							}
							if (StringUtil.isNotNull(mLive.uid)) {
								mLiveAnchorUid = mLive.uid;
							}
						}
						LivePortraitActivity.invoke(OnLineMemberView.this.getContext(), content.anchor, mGuardUid, mLiveAnchorUid,
								mLive == null ? "" : mLive.lsid, userInfo.isLiveCreater,
								OnLineMemberView.this.mRefer, "audience");
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		});
		userInfoTask.start(LiveUserInfoContent.class);
	}

	/**
	 * Sends the kick-lift request only when both the live session id and the member uid are
	 * non-empty.
	 */
	private void unKickMember() {
		if (mLive != null && !StringUtil.isNull(mLive.lsid) && mAnchor != null && !StringUtil.isNull(mAnchor.uid)) {
			new UnBanUser().start(1, ResultInfoContent.class);
		}
	}

	private void unForbidUser() {
		// Acts only on a member marked isForbid. A user who tries to lift their own mute gets a
		// toast instead of a request.
		if (mAnchor.isForbid && mLive != null && !StringUtil.isNull(mAnchor.uid) && !StringUtil.isNull(mLive.lsid)) {
			UserInfo mUserInfo = null;
			try {
				mUserInfo = Session.getInstance().getUserInfo();
			} catch (IllegalUserException e) {
				LogUtil.e(e);
			}
			if(mUserInfo != null && StringUtil.isNotNull(mUserInfo.uid) && mUserInfo.uid.equals(mAnchor.uid)) {
				CommonUtil.showToast(this.getContext(), "自己没有权限解禁自己", 0);
			} else {
				new UnSilentUser().start(1, ResultInfoContent.class);
			}
		}
	}

	/**
	 * The progress dialog is created as a field, so it exists as soon as the request object is
	 * built. Every callback path passes through dismiss, which closes the dialog and shows the
	 * result message.
	 */
	private class UnSilentUser extends GsonRequestWrapper<ResultInfoContent> {
		final ProgressDialog dialog = MProgressDialog.dialog(OnLineMemberView.this.getContext(), "正在解禁...");

		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().UNSILENT_USER;
		}

		@Override
		protected ArrayMap<String, String> getPostParams() {
			// Starts from an empty map with lsid and fanUid, then lets PostParams add the shared
			// public fields.
			ArrayMap<String, String> con = new ArrayMap<>();
			con.put("lsid", mLive.lsid);
			con.put("fanUid", mAnchor.uid);
			PostParams.generalPubParams(con);
			return con;
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			dismiss("解禁失败，请重试");
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			dismiss("解禁失败，请重试");
		}

		@Override
		protected void onSuccess(ResultInfoContent content) {
			// Success removes this row. Otherwise the server's message is shown, or a generic
			// retry message when there is none.
			if (content != null && content.success) {
				dismiss("解禁成功");
				if(mAdapter != null) {
					mAdapter.removeItem(mPos);
				}
			} else if (content != null && StringUtil.isNotNull(content.msg)) {
				dismiss(content.msg);
			} else {
				dismiss("解禁失败，请稍后重试！");
			}
		}

		private void dismiss(String message) {
			if (dialog != null) {
				dialog.dismiss();
			}
			CommonUtil.showToast(OnLineMemberView.this.getContext(), message, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Mirrors UnSilentUser against the kick endpoint, with the same dialog and dismiss handling.
	 */
	private class UnBanUser extends GsonRequestWrapper<ResultInfoContent> {
		final ProgressDialog dialog = MProgressDialog.dialog(OnLineMemberView.this.getContext(), "正在解禁...");
		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().UNBAN_KICK_MEMBER;
		}

		@Override
		protected ArrayMap<String, String> getPostParams() {
			// Unlike UnSilentUser, this one starts from PostParams.getPostParams() and sends fanId
			// rather than fanUid.
			ArrayMap<String, String> con = PostParams.getPostParams();
			con.put("fanId", mAnchor.uid);
			con.put("lsid", mLive.lsid);
			// "live_kick" sends type "only". Every other refer reaching here, which in practice
			// means "live_kick_forever", sends "forever".
			con.put("type", "live_kick".equals(mRefer) ? "only" : "forever");
			return con;
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			dismiss("解禁失败，请重试");
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			dismiss("解禁失败，请重试");
		}

		@Override
		protected void onSuccess(ResultInfoContent content) {
			// On success the row at the stored position is removed, so mPos must still match the
			// adapter's data.
			if (content != null && content.success) {
				dismiss("解禁成功");
				if(mAdapter != null) {
					mAdapter.removeItem(mPos);
				}
			} else if (content != null && StringUtil.isNotNull(content.msg)) {
				dismiss(content.msg);
			} else {
				dismiss("解禁失败，请稍后重试！");
			}
		}

		private void dismiss(String message) {
			if (dialog != null) {
				dialog.dismiss();
			}
			CommonUtil.showToast(OnLineMemberView.this.getContext(), message, Toast.LENGTH_SHORT);
		}
	}
}
