/*
 * Shows an incoming red packet from another user, lets the viewer grab it with one tap, and
 * applies the server's answer. showGift fills in the sender's name and avatar, picks the button
 * text and background by donateType, fades the view in and schedules stop after info.lastDuration
 * milliseconds. A tap on the packet sends the grab request and hides the view at once; stop,
 * whether from the tap or the timer, hides it and calls RoomGiftsManager's playRedPackageGift. The
 * request's success callback either hands the result to the gift bag helper or credits the user
 * through save2UserAccount.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.content.GrabRedPackContent;
import com.belvilor.android.general_video.live.manager.RoomGiftsManager;
import com.belvilor.android.general_video.live.model.RedPack;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

public class LiveRedPackView extends AbstractGiftView implements View.OnClickListener {
	/**
	 * Taken by casting the context, so the view must be created inside an AvLiveActivity.
	 */
	private AvLiveActivity mAvLiveActivity;
	private LinearLayout mRedPackLayout;
	private RelativeLayout mRedPackCenterLayout;
	private TextView mUserNameTv;
	private CircleImageView mUserPic;
	private TextView mGrabPkgBtn;
	private Animation mFadeInAnimate;
	/**
	 * The packet last shown; it is kept after stop, and the tap handler requires it to be
	 * non-null.
	 */
	private RedPack mCurrentRedPack;
	/**
	 * Created once in showGift and reused, so stop can remove the same pending callback.
	 */
	private Runnable mHideRedPackRunnable;

	public LiveRedPackView(Context context) {
		super(context);
		mAvLiveActivity = (AvLiveActivity) getContext();
		inflate(getContext(), R.layout.include_live_red_pack_view, this);
		mRedPackLayout = (LinearLayout) findViewById(R.id.llayout_red_pack);
		mRedPackCenterLayout = (RelativeLayout) findViewById(R.id.rlayout_red_pack_center_bg);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mUserPic = (CircleImageView) findViewById(R.id.cir_user_pic);
		mGrabPkgBtn = (TextView) findViewById(R.id.tv_grab_red_pkg);
		mFadeInAnimate = AnimationUtils.loadAnimation(mAvLiveActivity, R.anim.fade_in_center);
		mRedPackLayout.setOnClickListener(this);
		// Starts hidden; only showGift makes it visible.
		setVisibility(View.GONE);
	}

	public LiveRedPackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAvLiveActivity = (AvLiveActivity) getContext();
		inflate(getContext(), R.layout.include_live_red_pack_view, this);
		mRedPackLayout = (LinearLayout) findViewById(R.id.llayout_red_pack);
		mRedPackCenterLayout = (RelativeLayout) findViewById(R.id.rlayout_red_pack_center_bg);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mUserPic = (CircleImageView) findViewById(R.id.cir_user_pic);
		mGrabPkgBtn = (TextView) findViewById(R.id.tv_grab_red_pkg);
		mFadeInAnimate = AnimationUtils.loadAnimation(mAvLiveActivity, R.anim.fade_in_center);
		mRedPackLayout.setOnClickListener(this);
		setVisibility(View.GONE);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveRedPackView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mAvLiveActivity = (AvLiveActivity) getContext();
		inflate(getContext(), R.layout.include_live_red_pack_view, this);
		mRedPackLayout = (LinearLayout) findViewById(R.id.llayout_red_pack);
		mRedPackCenterLayout = (RelativeLayout) findViewById(R.id.rlayout_red_pack_center_bg);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mUserPic = (CircleImageView) findViewById(R.id.cir_user_pic);
		mGrabPkgBtn = (TextView) findViewById(R.id.tv_grab_red_pkg);
		mFadeInAnimate = AnimationUtils.loadAnimation(mAvLiveActivity, R.anim.fade_in_center);
		mRedPackLayout.setOnClickListener(this);
		setVisibility(View.GONE);
	}

	@Override
	public void showGift(ImExtUserInfo info) {
		isShowing = true;
		setVisibility(View.VISIBLE);
		// Clearing any running animation restarts the fade from its beginning when a new packet
		// arrives while one is shown.
		clearAnimation();
		startAnimation(mFadeInAnimate);
		mCurrentRedPack = info.redpack;
		// The sender's nickname is copied onto the packet so the chat notice after a successful
		// grab can name them.
		mCurrentRedPack.sendNickName = info.nickName;
        mUserNameTv.setText(info.nickName);
        ImageLoaderUtil.loadImage(info.pic, mUserPic);
		//根据红包类型显示按钮文字和背景
		String donateTypeName = "";
		int centerBg = -1;
		// Any donateType other than "wadiamond" or "wabi", including null, falls through to the
		// gift style.
		if ("wadiamond".equals(info.redpack.donateType)) {
			donateTypeName = "抢蛙钻";
			centerBg = R.drawable.live_ic_red_pack_dia;
		} else if ("wabi".equals(info.redpack.donateType)) {
			donateTypeName = "抢蛙币";
			centerBg = R.drawable.live_ic_red_pack_gold;
		} else {
			donateTypeName = "抢礼物";
			centerBg = R.drawable.live_ic_red_pack_gift;
		}

		mGrabPkgBtn.setText(donateTypeName);
		mRedPackCenterLayout.setBackgroundResource(centerBg);

		if (mHideRedPackRunnable == null) {
			mHideRedPackRunnable = new Runnable() {
				@Override
				public void run() {
					stop();
				}
			};
		}

		// lastDuration is taken as milliseconds, as postDelayed expects.
		postDelayed(mHideRedPackRunnable, info.lastDuration);
	}

	@Override
	public boolean isShowing() {
		return isShowing;
	}

	@Override
	public void stop() {
		// Cancelling the timer first keeps a tap-triggered stop from running again when the delay
		// ends.
		removeCallbacks(mHideRedPackRunnable);
		isShowing = false;
		setVisibility(View.GONE);
		RoomGiftsManager.getInstance().playRedPackageGift();
	}

	@Override
	public void recycle() {
	}

	@Override
	public void onClick(View view) {
		if (view == mRedPackLayout) {
			// When isForbidden(true) returns true the tap does nothing and the packet stays
			// visible.
			if (mCurrentRedPack != null && !mAvLiveActivity.isForbidden(true)) {
				grabPkg(mCurrentRedPack.redpackId, mCurrentRedPack);
				// The view hides right away; the request carries on and its result arrives later
				// in onSuccess or onError.
				stop();
			}
		}
	}

	/**
	 * 抢红包
	 * @param redPackId
	 * @param redPack
	 */
	private void grabPkg(final String redPackId, final RedPack redPack) {
		new GsonRequestWrapper<GrabRedPackContent>() {
			protected String generalUrl() {
				ParamBuilder params = new ParamBuilder();
				params.append("lsid", redPack.lsid);
				params.append("donateType", redPack.donateType);
				params.append("redpackId", redPackId);
				return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().GRAB_RED_PACK);
			}

			@Override
			protected boolean needRetry() {
				return false;
			}

			@Override
			protected int getTimeOutMs() {
				return 20 * 1000;
			}

			@Override
			protected void onAuthFailure(int status) {
				// Auth failures and request errors show the same failure toast.
				CommonUtil.showToast("抢红包失败!");
			}

			@Override
			protected void onError(int status, VolleyError volleyError) {
				CommonUtil.showToast("抢红包失败!");
			}

			@Override
			protected void onSuccess(GrabRedPackContent response) {
				// A null response or isGrabSuccess false shows response.msg, or a fixed text when
				// the response is null.
				if(response != null && response.isGrabSuccess){
					UserInfo userInfo = Session.getInstance().getCurUserInfo();
					if(userInfo != null){
						// Users for whom isSidUser is true, and users below level 2 whose result
						// carries giftPackMoney above zero, get the gift bag view; all others are
						// credited directly.
						if(userInfo.isSidUser() || (userInfo.level < 2 && response.giftPackMoney > 0)){
							//获取礼包抢红包
							mAvLiveActivity.getLiveGiftBagHelper().showGrabRedPackView(response);
						}else{
							save2UserAccount(userInfo, redPack, response);
						}
						//抢到红包人和房间通知
						if(!Session.getInstance().isCurrentUser(redPack.causeUid)){
							mAvLiveActivity.getLiveInputHelper().sendSpecialMsg(redPack.sendNickName, StringUtil.isNotNull(response.firstMsg)?response.firstMsg:response.secondMsg);
						}
					}
				}else{
					CommonUtil.showToast(response == null ? "很遗憾,红包已经被抢光!" : response.msg);
				}
			}
		}.start(GrabRedPackContent.class);
	}

	/**
	 * 存入用户账户
	 * @param response
	 */
	private void save2UserAccount(UserInfo userInfo, RedPack redPack, GrabRedPackContent response){
		// Diamonds are added to the in-memory UserInfo and coins to the stored int preference:
		// with 30 saved and num 5, the preference becomes 35. Other packet types only refresh the
		// backpack tip.
		if ("wadiamond".equals(redPack.donateType)) {
			userInfo.payWadiamond += response.num;
		} else if ("wabi".equals(redPack.donateType)) {
			PrefsUtil.saveCommonIntPrefs("sp_total_wacoin", PrefsUtil.getCommonIntPrefs("sp_total_wacoin", 0) + response.num);
		} else {
			//礼物抢红包 更新背包提示
			mAvLiveActivity.getLiveGiftHelper().updateBackpackTip();
		}

		// The toast and property update run for every donate type.
		CommonUtil.showToast(response.msg);
		mAvLiveActivity.updateMyProperty();
	}



}
