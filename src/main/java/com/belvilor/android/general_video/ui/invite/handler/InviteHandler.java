/*
 * Decides which invite screen to open, and starts a background invite-code refresh first. The
 * checks run in order: a user who is not logged in goes to login, then the first logged-in visit
 * shows the rules, then unread invite info opens its list, and otherwise the summary opens.
 */
package com.belvilor.android.general_video.ui.invite.handler;

import android.content.Context;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.auth.AuthHandler;
import com.belvilor.android.general_video.ui.LoginActivity;
import com.belvilor.android.general_video.ui.invite.InviteRuleActivity;
import com.belvilor.android.general_video.ui.invite.InviteSummaryActivity;
import com.belvilor.android.general_video.ui.invite.InviteUnreadInfoActivity;
import com.belvilor.android.general_video.ui.invite.content.InvitesContent;

public class InviteHandler {

	public static void openInvite(Context context) {
		// The refresh starts before any check, so codes are refreshed even when the user is sent
		// to login.
		InviteCodeHandler.refreshCode();
		if (!AuthHandler.isLogin()) {
			LoginActivity.invoke(context);
		}else if(!PrefsUtil.getBooleanPrefs("flag_invite_rule_read", false)){
			// The flag is saved before the screen opens, so the rules appear only on the first
			// logged-in visit.
			PrefsUtil.saveBooleanPrefs("flag_invite_rule_read", true);
			InviteRuleActivity.invoke(context);
		}else if(hasUnread()){
			InviteUnreadInfoActivity.invoke(context);
		}else{
			InviteSummaryActivity.invoke(context);
		}
	}
	
	public static boolean hasUnread(){
		String str = PrefsUtil.getStringPrefs("flag_unread_info_data", "");
		InvitesContent content = JsonUtil.fromJson(str, InvitesContent.class);
		// Unread means the JSON cached under "flag_unread_info_data" parses and has a non-empty
		// datas list.
		if(content != null && !CommonUtil.isEmpty(content.datas)){
			return true;
		}else{
			return false;
		}
	}
}
