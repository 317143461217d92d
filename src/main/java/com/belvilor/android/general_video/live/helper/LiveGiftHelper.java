/*
 * Gift sending for one live activity. It holds the gift board, the custom amount input and the
 * stamp helper, and it posts a donation. sendGift checks login first and then, for diamond gifts,
 * the balance. It posts the gift, and on a success it sets the balance from the server, lowers the
 * backpack count, updates the board and passes the server's IM message to the activity for
 * broadcast. Every failure shows a toast.
 */
package com.belvilor.android.general_video.live.helper;

import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.live.model.LiveGift;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.view.LiveGiftBoardView;
import com.belvilor.android.general_video.live.view.LiveGiftInputNumView;
import com.belvilor.android.general_video.ui.LoginControllerActivity;

/**
 * 直播间送礼: 礼物面板、自定义数量、图章, 以及送出礼物 (扣蛙钻或背包里的礼物)
 */
public class LiveGiftHelper {

	private AvLiveActivity mAvLiveActivity;
	private LiveGiftBoardView mGiftBoardView;
	private LiveGiftInputNumView mInputNumView;
	private StampViewHelper mStampViewHelper;

	public LiveGiftHelper(AvLiveActivity activity) {
		mAvLiveActivity = activity;
		// The stamp helper is created with the helper; the board and the number input are created
		// only when first needed.
		mStampViewHelper = new StampViewHelper(activity);
	}

	public LiveGiftBoardView getGiftBoardView() {
		// One board per helper, so its tab and backpack state survive being closed and reopened.
		if (mGiftBoardView == null) {
			mGiftBoardView = new LiveGiftBoardView(mAvLiveActivity);
		}
		return mGiftBoardView;
	}

	/**
	 * 打开礼物面板, 停在 tabId 的一页
	 */
	public void showGiftBoardView(String tabId) {
		getGiftBoardView().showBoard(tabId);
	}

	/**
	 * 自定义数量后回到礼物面板; num 为 0 时数量不变
	 */
	public void showGiftBoardViewWithNum(LiveGift liveGift, int num) {
		getGiftBoardView().showBoardWithNum(liveGift, num);
	}

	public void showGiftInputNumView(LiveGift liveGift) {
		// Created on first use and reused after that, so each call only changes which gift it
		// edits.
		if (mInputNumView == null) {
			mInputNumView = new LiveGiftInputNumView(mAvLiveActivity);
		}
		mInputNumView.showGiftInputNumView(liveGift);
	}

	public StampViewHelper getStampViewHelper() {
		return mStampViewHelper;
	}

	/**
	 * 背包里有了新礼物 (抢到礼物红包): 下次打开面板时重新加载
	 */
	public void updateBackpackTip() {
		getGiftBoardView().setPackChanged();
	}

	/**
	 * 送礼: 未登录先登录; 蛙钻不够时去充值; 送出后扣掉的余额来自服务器, 礼物消息在直播间播放
	 */
	public void sendGift(final LiveGift gift, final int num, final boolean isPack) {
		// A guest is sent to login with the gift reason and the live room, and nothing is posted.
		if (!Session.getInstance().isLogined()) {
			LoginControllerActivity.invoke(mAvLiveActivity, 0, mAvLiveActivity.getRefer(), mAvLiveActivity.getLive(),
					mAvLiveActivity.getString(R.string.login_tip_send_gift), "send_gift");
			return;
		}
		final UserInfo user = Session.getInstance().getCurUserInfo();
		// The long cast keeps price × count from overflowing int. A 10-diamond gift × 66 needs
		// 660, so a balance of 500 opens recharge instead. Backpack gifts skip this check.
		if (!isPack && user.payWadiamond < (long) gift.wadiamond * num) {
			getGiftBoardView().rechargeWaDiamond();
			return;
		}
		new GsonRequestWrapper<ResultInfoContent>() {
			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().LIVE_DONATE_GIFT;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				// Room id, gift, count and whether it comes from the backpack, plus the common
				// public parameters.
				ArrayMap<String, String> map = new ArrayMap<>();
				map.put("lsid", mAvLiveActivity.getLive().lsid);
				map.put("giftId", gift.giftId);
				map.put("num", String.valueOf(num));
				map.put("isPack", String.valueOf(isPack));
				PostParams.generalPubParams(map);
				return map;
			}

			@Override
			protected boolean needRetry() {
				// Tells the wrapper not to retry, so one tap posts one donation.
				return false;
			}

			@Override
			protected void onSuccess(ResultInfoContent data) {
				// A refusal shows the server's own message; a missing body shows the generic retry
				// toast.
				if (data == null || !data.success) {
					CommonUtil.showToast(mAvLiveActivity, data == null ? "送礼物失败!请重试" : data.msg, Toast.LENGTH_SHORT);
					return;
				}
				// The balance comes from the server's availableAmount, not a local subtraction, so
				// it matches what was actually charged.
				user.payWadiamond = data.availableAmount;
				if (isPack) {
					// Backpack stock goes down by the amount sent: 5 held − 3 sent leaves 2.
					gift.num -= num;
				}
				getGiftBoardView().onGiftSent(gift);
				// The message to broadcast in the room comes from the server response.
				mAvLiveActivity.sendGiftMsg(data.imMsg);
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				CommonUtil.showToast(mAvLiveActivity, "送礼物失败!请重试", Toast.LENGTH_SHORT);
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				CommonUtil.showToast(mAvLiveActivity, "送礼物失败!请重试", Toast.LENGTH_SHORT);
			}
		}.start(Request.Method.POST, ResultInfoContent.class);
	}
}
