/*
 * Static helpers that gate live actions and small shared lookups. loginAndBindPhone and canBuy
 * return true when they sent the user elsewhere (login, identity verification or payment), so the
 * caller stops; canBuy runs the login and phone check first. saveBindMobileState writes one flag
 * per position key, and loginAndBindPhone reads the flag named by bindPosition. The rest find a
 * star icon by resource name, check the top activity, and route the private-message entry through
 * follow first when asked.
 */
package com.belvilor.android.general_video.live.txy;

import android.app.Activity;
import android.content.Context;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.im.activity.ApplyAttendActivity;
import com.belvilor.android.general_video.im.utils.ImAccountUtil;
import com.belvilor.android.general_video.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.general_video.pay.ui.PayActivity;
import com.belvilor.android.general_video.pgc.activity.PgcUserIdentiActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;

/**
 * 直播公用方法: 登录及绑定手机的检查, 主播星级图标, 页面是否在最上层
 */
public class LiveUtil {

	/**
	 * 需要绑定手机的位置: 服务端要求绑定时存为非空, 否则为空
	 */
	public static final String BIND_LIVE_INSIDE = "live_inside";
	/**
	 * Both keys double as the preference names that saveBindMobileState writes.
	 */
	public static final String BIND_PLAY_VIDEO = "play_video";

	/**
	 * 未登录时去登录, 已登录但在要求绑定手机的位置 (bindPosition) 又未绑定时去身份认证;
	 * 返回 true 表示这一步被拦下, 调用方不再继续
	 */
	public static boolean loginAndBindPhone(Activity activity, int requestCode, String refer, Live live, String loginTip, String loginSource, String bindPosition) {
		// Login is checked first, because the current user info is read only once a session
		// exists.
		if (!Session.getInstance().isLogined()) {
			LoginControllerActivity.invoke(activity, requestCode, refer, live, loginTip, loginSource);
			return true;
		}
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		// A redirect needs both a missing bound mobile and a set flag for this position; after
		// saveBindMobileState(false) no user is redirected here.
		if (StringUtil.isNull(userInfo.bindMobile) && StringUtil.isNotNull(PrefsUtil.getCommonStringPrefs(bindPosition, ""))) {
			PgcUserIdentiActivity.invoke(PgcUserIdentiActivity.USER_SETTING_IDENTIFICATION, activity);
			return true;
		}
		return false;
	}

	public static boolean loginAndBindPhone(Activity activity, int requestCode, String refer, String loginTip, String loginSource, String bindPosition) {
		// Same check without a Live; the Live is only passed on to the login page.
		return loginAndBindPhone(activity, requestCode, refer, null, loginTip, loginSource, bindPosition);
	}

	/**
	 * 花费 (蛙钻等, payType) 之前的同一检查: 返回 true 时不能购买; 蛙钻用完时去充值 payType
	 * (主播在自己的直播里不花蛙钻, 如禁麦)
	 */
	public static boolean canBuy(Activity activity, int requestCode, String refer, Live live, String loginTip, String loginSource, String bindPosition, String payType) {
		if (loginAndBindPhone(activity, requestCode, refer, live, loginTip, loginSource, bindPosition)) {
			return true;
		}
		// Only wadiamond spending is checked, and not inside the user's own live. A viewer with
		// payWadiamond 0 in someone else's live goes to PayActivity and gets true; in their own
		// live the same user gets false. Only a positive balance is checked, not the price.
		if ("wadiamond".equals(payType) && (live == null || !Session.getInstance().isCurrentUser(live.uid))
				&& Session.getInstance().getCurUserInfo().payWadiamond <= 0) {
			PayActivity.invoke(activity, payType, refer, requestCode);
			return true;
		}
		return false;
	}

	/**
	 * 服务端是否要求绑定手机: 记在每个需要绑定的位置上
	 */
	public static void saveBindMobileState(boolean compelBindMobile) {
		// Both positions always get the same state, set to "1" or cleared.
		PrefsUtil.saveCommonStringPrefs(BIND_LIVE_INSIDE, compelBindMobile ? "1" : "");
		PrefsUtil.saveCommonStringPrefs(BIND_PLAY_VIDEO, compelBindMobile ? "1" : "");
	}

	/**
	 * 星级 starLevel 的图标 ic_star_grade_<starLevel>; 没有该级的图标时用星形图标
	 */
	public static int getStarGradeSourceId(int starLevel) {
		WaquApplication app = WaquApplication.getInstance();
		// getIdentifier gives 0 when no drawable has that name; starLevel 3 looks up
		// ic_star_grade_3, and a level without an icon falls back to the star drawable.
		int resId = app.getResources().getIdentifier("ic_star_grade_" + starLevel, "drawable", app.getPackageName());
		return resId != 0 ? resId : R.drawable.svg_icon_star;
	}

	public static boolean isTopActivity(String className) {
		return ImAccountUtil.isTopActivity(className);
	}

	/**
	 * 私信入口: with attendFirst an unfollowed anchor is followed first; the listener then decides
	 * (friend: chat, else apply), reading anchor.isFocus.
	 */
	public static void clickImChatEnter(Context context, boolean attendFirst, Anchor anchor, String refer, AttendMediaTask.AttendMediaListener listener) {
		// 游客先登录: 关注与私信都是登录用户的
		if (!Session.getInstance().isLogined()) {
			// Request code 0 and an empty login source: this entry expects no result back.
			LoginControllerActivity.invoke(context, 0, refer, context.getString(R.string.login_tip_commmon), "");
			return;
		}
		// Only an unfollowed anchor with attendFirst goes through AttendMediaTask, which is handed
		// the listener; otherwise the listener runs at once.
		if (attendFirst && !anchor.isFocus) {
			new AttendMediaTask().doAction(context, anchor, refer, listener);
		} else {
			listener.onAttendMediaSuccess();
		}
	}

	/**
	 * 还不是好友: 打开向主播申请互相关注的页面, 费用是主播设的申请价 (anchor.wadiamond)
	 */
	public static void applyAttend(Context context, Anchor anchor, String refer) {
		// The cast to int drops any fractional part of anchor.wadiamond.
		ApplyAttendActivity.invoke(context, (int) anchor.wadiamond, anchor.uid, refer);
	}
}
