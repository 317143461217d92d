package com.belvilor.android.general_video.push.receive;

import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.utils.NotificationHelper;

import java.util.Calendar;

/**
 * 拉取推送 (from WaquPushReceiver, action com.belvilor.android.general_video.WaquPullReceiver, sent
 * every hour by the alarm Settings.registPullPush sets): at the pull hour of the service config
 * (sp_p_h_o_d) the newest pushed day is fetched (PUSH_MSG) and its first video is notified; the
 * tap plays it (ac_play).
 */
public class WaquPullReceiver extends AbsReceiver {

	@Override
	public void receive(Context context, Intent intent) {
		if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == PrefsUtil.getCommonIntPrefs("sp_p_h_o_d", -1)) {
			new PullPushTask().start(CardContent.class);
		}
	}

	private static class PullPushTask extends GsonRequestWrapper<CardContent> {
		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("tag", "");
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().PUSH_MSG);
		}

		@Override
		protected void onSuccess(CardContent response) {
			// the hourly pull finds the same newest day until the next is pushed: a day is notified once
			if (response == null || CommonUtil.isEmpty(response.cards)
					|| String.valueOf(response.cards.get(0).title).equals(PrefsUtil.getCommonStringPrefs("flag_pull_last_day", null))) {
				return;
			}
			PrefsUtil.saveCommonStringPrefs("flag_pull_last_day", String.valueOf(response.cards.get(0).title));
			for (CardContent.Card card : response.cards) {
				if (card.video != null) {
					Intent extras = new Intent();
					extras.putExtra("notification_action_key", "ac_play");
					extras.putExtra("notification_refer", "ppull");
					extras.putExtra("notification_extra_wid", card.video.wid);
					extras.putExtra("notification_extra", card.video);
					NotificationHelper.notify(card.video.title, response.cards.get(0).title, extras);
					return;
				}
			}
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
		}

		@Override
		protected void onAuthFailure(int errorCode) {
		}
	}
}
