package com.belvilor.android.general_video.push.receive;

import android.content.Context;
import android.content.Intent;

import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.push.PushBindTask;
import com.belvilor.android.general_video.utils.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * 个推事件 (from WqIntentService): action 10002 hands over this device's client id, which is kept
 * and bound to the user (PushBindTask; a new id is bound again). Action 10001 carries a pushed
 * message, its payload a JSON object: "action" (ac_play, ac_upload, ac_pgc_msg, ac_chat_content,
 * ac_comment_me, ac_push_snap, ac_push_fans), "title", "content" and what the action needs ("wid",
 * "pid", "uid", "nickName", "picAddress", "snap"). It is shown as a notification whose tap opens
 * the home with these as its notification extras; the home opens the message's screen.
 */
public class GetuiReceiver extends AbsReceiver {

	@Override
	public void receive(Context context, Intent intent) {
		if (intent.getIntExtra("action", 0) == 10002) {
			String clientId = intent.getStringExtra("clientid");
			if (!clientId.equals(PrefsUtil.getCommonStringPrefs("push_bind_cid_value", null))) {
				PrefsUtil.saveCommonStringPrefs("push_bind_cid_value", clientId);
				PrefsUtil.deleteCommonKey("push_identifier_binded");
			}
			new PushBindTask().start();
		} else if (intent.getIntExtra("action", 0) == 10001 && intent.getByteArrayExtra("payload") != null) {
			try {
				notifyMessage(new JSONObject(new String(intent.getByteArrayExtra("payload"), StandardCharsets.UTF_8)));
			} catch (JSONException e) {
				LogUtil.e(e);
			}
		}
	}

	private void notifyMessage(JSONObject msg) {
		Intent extras = new Intent();
		extras.putExtra("notification_action_key", msg.optString("action"));
		extras.putExtra("notification_refer", "ppush");
		extras.putExtra("notification_extra_wid", msg.optString("wid", null));
		extras.putExtra("notification_extra_pid", msg.optString("pid", null));
		extras.putExtra("notification_extra_uid", msg.optString("uid", null));
		extras.putExtra("notification_nickname", msg.optString("nickName", null));
		extras.putExtra("notification_picaddress", msg.optString("picAddress", null));
		if (msg.optJSONObject("snap") != null) {
			extras.putExtra("notification_snap", JsonUtil.fromJson(msg.optJSONObject("snap").toString(), Snap.class));
		}
		NotificationHelper.notify(msg.optString("title"), msg.optString("content"), extras);
	}
}
