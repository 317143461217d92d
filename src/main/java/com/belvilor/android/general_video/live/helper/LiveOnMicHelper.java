/*
 * A live-room helper for mic seats that sends the seat tasks and reacts to their answers. The
 * tasks take this helper as their listener, and every answer carrying an OnLineMic is funnelled
 * through onLineMicUpdate. That method stores the state as mOnLineMic and redraws the seat view.
 * The stored state also decides which seat member a sitType names. Answers that arrive after the
 * activity is finishing are ignored, except that a seat won too late is given back.
 */
package com.belvilor.android.general_video.live.helper;

import android.content.Context;
import android.media.AudioManager;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.live.liveinterface.OnLineMicListener;
import com.belvilor.android.general_video.live.model.OnLineMic;
import com.belvilor.android.general_video.live.model.SeatMember;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.task.ForbidSeatMemberTask;
import com.belvilor.android.general_video.live.txy.task.UnForbidSeatMemberTask;
import com.belvilor.android.general_video.live.txy.task.UserOffMicTask;
import com.belvilor.android.general_video.live.txy.task.UserOnMicTask;
import com.belvilor.android.general_video.live.txy.view.OnLineSeatMemberView;
import com.belvilor.android.general_video.ui.widget.CommonGrapDialog;

/**
 * 直播间的麦位: 观众上麦、下麦, 出价抢已有人的麦位; 主播禁麦与解除禁麦。
 * 麦位状态以服务端每次应答带回的 OnLineMic 为准, 画在大厅的麦位 (OnLineSeatMemberView) 上。
 */
public class LiveOnMicHelper implements OnLineMicListener {

	private AvLiveActivity mAvLiveActivity;
	private OnLineSeatMemberView mSeatMemberView;
	private CommonGrapDialog mGrapDialog;
	/**
	 * The latest seat state from the server, null until the first answer; until then,
	 * getSeatMember returns null for every type.
	 */
	private OnLineMic mOnLineMic;
	/**
	 * Only changes through openMic and closeMic, which both always report success.
	 */
	private boolean isMicOpen;

	public LiveOnMicHelper(AvLiveActivity activity) {
		mAvLiveActivity = activity;
	}

	public void setSeatMemberView(OnLineSeatMemberView seatMemberView) {
		mSeatMemberView = seatMemberView;
		// 大厅的视图重建时, 新的麦位画上已知的麦位状态
		if (mSeatMemberView != null && mOnLineMic != null && !mAvLiveActivity.isFinishing()) {
			mSeatMemberView.onLineMicUpdate(mOnLineMic);
		}
	}

	public OnLineMic getOnLineMic() {
		return mOnLineMic;
	}

	public SeatMember getSeatMember(String sitType) {
		if (mOnLineMic == null) {
			return null;
		}
		// "gold", "silver" and "iron" pick their own seat; any other value, including "single" and
		// null, picks the single seat.
		return "gold".equals(sitType) ? mOnLineMic.gold : "silver".equals(sitType) ? mOnLineMic.silver
				: "iron".equals(sitType) ? mOnLineMic.iron : mOnLineMic.single;
	}

	/** 麦位上是自己 (下麦不花蛙钻) */
	public boolean isOnSeat() {
		SeatMember seatMember = getSeatMember("single");
		return seatMember != null && Session.getInstance().isCurrentUser(seatMember.uid);
	}

	private String getLsid() {
		return mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid;
	}

	/**
	 * 上空麦位, 付麦位的最低价
	 */
	public void doActionOnMic(String sitType) {
		// With no known state yet, the minimum price sent is 0.
		int minWadiamond = mOnLineMic == null ? 0 : mOnLineMic.minWadiamond;
		new UserOnMicTask(this, getLsid(), sitType, minWadiamond, "onMic", this).doActionOnMic();
	}

	/**
	 * 有人的麦位: 自己的下麦; 主播禁麦或解除禁麦; 其他观众出价抢麦
	 */
	public void showMemberInfoView(SeatMember seatMember, String sitType) {
		// The self check comes first, so an anchor who is on a seat leaves it instead of banning
		// themselves.
		if (Session.getInstance().isCurrentUser(seatMember.uid)) {
			new UserOffMicTask(getLsid(), sitType, mOnLineMic, this).doActionOffMic();
		} else if (mAvLiveActivity.getUserInfo() != null && mAvLiveActivity.getUserInfo().isLiveCreater) {
			// A tap toggles: a banned member is unbanned and any other member is banned.
			if (seatMember.isForbid) {
				new UnForbidSeatMemberTask(getLsid(), seatMember.uid, sitType, mAvLiveActivity.getRefer(), this).unForbidSeatMember();
			} else {
				new ForbidSeatMemberTask(getLsid(), seatMember.uid, sitType, mAvLiveActivity.getRefer(), this).forbidSeatMember();
			}
		} else {
			// One dialog per helper is reused, refilled with the tapped seat's type and member
			// each time.
			if (mGrapDialog == null) {
				mGrapDialog = new CommonGrapDialog(mAvLiveActivity);
			}
			mGrapDialog.setSeatType(sitType);
			mGrapDialog.setSeatMember(seatMember);
			mGrapDialog.setMessage(seatMember.nickName + " 在麦上, 出价更高即可抢麦");
			mGrapDialog.showDialog();
		}
	}

	/**
	 * 主播菜单的连麦: 麦上有人时禁麦或解除禁麦
	 */
	public void showSettingView() {
		SeatMember seatMember = getSeatMember("single");
		// A missing seat and a seat with no uid both count as empty.
		if (seatMember == null || StringUtil.isNull(seatMember.uid)) {
			CommonUtil.showToast(mAvLiveActivity, "麦位上还没有人", Toast.LENGTH_SHORT);
		} else {
			showMemberInfoView(seatMember, "single");
		}
	}

	/**
	 * 上麦时没戴耳机, 提醒会有回声
	 */
	public void checkWiredHead() {
		AudioManager audioManager = (AudioManager) mAvLiveActivity.getSystemService(Context.AUDIO_SERVICE);
		// No toast is shown when the audio service is missing, the same as when a headset is
		// plugged in.
		if (audioManager != null && !audioManager.isWiredHeadsetOn()) {
			CommonUtil.showToast(mAvLiveActivity, "戴上耳机连麦效果更好", Toast.LENGTH_SHORT);
		}
	}

	public boolean isMicOpen() {
		return isMicOpen;
	}

	@Override
	public boolean openMic() {
		isMicOpen = true;
		return true;
	}

	@Override
	public boolean closeMic() {
		isMicOpen = false;
		return true;
	}

	@Override
	public void onLineMicUpdate(OnLineMic onLineMic) {
		// A null state or a finishing activity leaves the stored state and the view untouched.
		if (onLineMic == null || mAvLiveActivity.isFinishing()) {
			return;
		}
		mOnLineMic = onLineMic;
		// 被人出价抢走了麦位: 告诉他, 像下麦一样关掉他的麦 (服务端已不算他在麦上)
		if (onLineMic.oldUser != null && Session.getInstance().isCurrentUser(onLineMic.oldUser.uid)) {
			CommonUtil.showToast(mAvLiveActivity, onLineMic.oldUserMsg, Toast.LENGTH_SHORT);
			// The seat type comes from the old user's record, and no OnLineMic is passed to the
			// task.
			new UserOffMicTask(getLsid(), onLineMic.oldUser.sitType, null, this).doActionOffMic();
		}
		// The view may not be attached yet; setSeatMemberView draws the stored state once it is
		// attached.
		if (mSeatMemberView != null) {
			mSeatMemberView.onLineMicUpdate(onLineMic);
		}
	}

	@Override
	public void onLineMicSuccess(OnLineMic onLineMic, String sitType) {
		// Checked before any update, so a finishing activity never draws the won seat.
		if (giveBackIfLeft(sitType)) {
			return;
		}
		onLineMicUpdate(onLineMic);
		// 上麦花了蛙钻: 余额以钱包为准
		mAvLiveActivity.updateMyProperty();
		CommonUtil.showToast(mAvLiveActivity, "上麦成功", Toast.LENGTH_SHORT);
	}

	@Override
	public void onLineMicFail(String msg, String sitType) {
		// An empty server message falls back to the generic retry text.
		CommonUtil.showToast(mAvLiveActivity, StringUtil.isNull(msg) ? "上麦失败,请稍后重试" : msg, Toast.LENGTH_SHORT);
	}

	@Override
	public void offLineMicSuccess(OnLineMic onLineMic, String sitType) {
		onLineMicUpdate(onLineMic);
	}

	@Override
	public void offLineMicFail(String msg, String sitType) {
		// The server's message is not shown; the text is always the same.
		CommonUtil.showToast(mAvLiveActivity, "下麦失败,请稍后重试", Toast.LENGTH_SHORT);
	}

	/** 上麦的答复到时已离开直播间 (离开时还不在麦上, 没有下麦): 把麦还回去, 又进了这个直播间时留着 */
	private boolean giveBackIfLeft(String sitType) {
		// Example: the user left room A while the request was in flight; if the app is no longer
		// in A, the seat is released; if the user has entered A again, the seat is kept. In both
		// cases the answer is not drawn.
		if (mAvLiveActivity.isFinishing()) {
			if (!WaquApplication.getInstance().isInLiveRoom(getLsid())) {
				new UserOffMicTask(getLsid(), sitType, null, this).doActionOffMic();
			}
			return true;
		}
		return false;
	}

	@Override
	public void grapMicSuccess(OnLineMic onLineMic, String sitType) {
		if (giveBackIfLeft(sitType)) {
			return;
		}
		onLineMicUpdate(onLineMic);
		mAvLiveActivity.updateMyProperty();
	}

	@Override
	public void grapMicFail(String msg, String sitType) {
		// 服务端的原因 (已被人占用、蛙钻不足、直播已结束); 余额以钱包为准
		if (StringUtil.isNotNull(msg)) {
			CommonUtil.showToast(mAvLiveActivity, msg, Toast.LENGTH_SHORT);
		}
		// The wallet is refreshed even when there is no message, so the shown balance matches the
		// server after a failed bid.
		mAvLiveActivity.updateMyProperty();
	}

	@Override
	public void banMicSuccess(OnLineMic onLineMic, String sitType) {
		onLineMicUpdate(onLineMic);
		// 解除禁麦也答到这里
		SeatMember seatMember = getSeatMember(sitType);
		// The toast is chosen from the fresh state, so one callback covers both ban and unban; a
		// missing seat reads as banned.
		CommonUtil.showToast(mAvLiveActivity, seatMember != null && !seatMember.isForbid ? "已解除禁麦" : "已禁麦", Toast.LENGTH_SHORT);
	}

	@Override
	public void unBanMicSuccess(OnLineMic onLineMic, String sitType) {
		onLineMicUpdate(onLineMic);
		// Always reports unbanned, without looking at the new state.
		CommonUtil.showToast(mAvLiveActivity, "已解除禁麦", Toast.LENGTH_SHORT);
	}
}
