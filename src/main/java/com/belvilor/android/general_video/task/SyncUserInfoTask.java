/*
 * Refreshes the logged-in user's profile from the server and saves it. generalUrl requests the
 * user info with showPgc set to false. onSuccess copies the returned fields onto the session's
 * UserInfo, saves it through the DAO, and stores the room id, bind-mobile state and lottery page
 * address. After any reply that carries user info, a message goes to the main message handler,
 * whether or not the profile was updated.
 */
package com.belvilor.android.general_video.task;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.PgcUserContent;
import com.belvilor.android.general_video.live.txy.LiveUtil;

public class SyncUserInfoTask extends GsonRequestWrapper<PgcUserContent> {

	@Override
	protected void onSuccess(PgcUserContent response) {
		if (response != null && response.userInfo != null) {
			try {
				UserInfo userInfo = Session.getInstance().getUserInfo();

                // Users for which isSidUser is true are left untouched; for them only the handler
                // message below is sent.
                if (!userInfo.isSidUser()) {
					// Nickname, avatar and tlsSig are replaced only by non-empty values, so a
					// blank field in the reply keeps the local value. The fields after them are
					// copied as they are, even when zero or null.
					if (StringUtil.isNotNull(response.userInfo.nickName)) {
						userInfo.nickName = response.userInfo.nickName;
					}
					if (StringUtil.isNotNull(response.userInfo.picAddress)) {
						userInfo.picAddress = response.userInfo.picAddress;
					}
					if (StringUtil.isNotNull(response.userInfo.tlsSig)) {
						userInfo.tlsSig = response.userInfo.tlsSig;
					}
					userInfo.pgc_act = response.userInfo.pgc_act;
					userInfo.pgc_cid = response.userInfo.pgc_cid;
					userInfo.focusCount = response.userInfo.focusCount;
					userInfo.fansCount = response.userInfo.fansCount;
					userInfo.payWadiamond = response.userInfo.payWadiamond;

					userInfo.havePay = response.userInfo.havePay;
					userInfo.level = response.userInfo.level;
					userInfo.city = response.userInfo.city;
					userInfo.gender = response.userInfo.gender;
					userInfo.starLevel = response.userInfo.starLevel;
					userInfo.bindMobile = response.userInfo.bindMobile;
					userInfo.compelBindMobile = response.userInfo.compelBindMobile;
					userInfo.trendsCount = response.userInfo.trendsCount;
					PrefsUtil.saveCommonIntPrefs("sp_room_id", response.userInfo.roomId);
					LiveUtil.saveBindMobileState(response.userInfo.compelBindMobile);
					// The merged object is written back to storage, so the update survives
					// restarts.
					DaoManager.getDao(UserInfoDao.class).saveOrUpdate(userInfo);
					//抽奖活动的类表页
                    PrefsUtil.saveCommonStringPrefs("flag_lottery_html_address", StringUtil.isNotNull(response.lotteryHtmlAdress) ? response.lotteryHtmlAdress : "");

				}
			} catch (IllegalUserException e) {
				// If the session has no valid user, nothing is saved, but execution still reaches
				// the handler message.
				e.printStackTrace();
			}
			
			// The handler may be absent, and then no notification is sent.
			if (WaquApplication.getInstance().getMainMessageHandler() != null) {
				WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessage(1001);
			}
		}
	}

	@Override
	protected void onError(int errorCode, VolleyError error) {

	}

	@Override
	protected void onAuthFailure(int errorCode) {
		
	}

	@Override
	protected String generalUrl() {
		ParamBuilder pb = new ParamBuilder();
		pb.append("showPgc", "false");
		return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().USER_PGC_INFO);
	}
}
