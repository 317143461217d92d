package com.belvilor.android.general_video.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.ui.MainTabActivity;

/**
 * 通知点击后的跳转: the intents open the home, which reads their extras (handleNotificationIntent).
 */
public class NotificationHelper {


	/**
	 * The home that a notice's tap opens, on top of its task; started as the launcher starts it, so that the icon
	 * finds the task a notice started.
	 */
	public static Intent getHomeIntent(Context context) {
		return new Intent(context, MainTabActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/**
	 * Opens the chat with uid. Each call gets its own request code, so an older notification keeps
	 * its own user.
	 */
	public static PendingIntent getChatPendingIntent(String uid, String nickName, String picAddress, String actionKey,
			String refer) {
		WaquApplication context = WaquApplication.getInstance();
		Intent intent = getHomeIntent(context);
		intent.putExtra("notification_action_key", actionKey);
		intent.putExtra("notification_refer", refer);
		intent.putExtra("notification_extra_uid", uid);
		intent.putExtra("notification_nickname", nickName);
		intent.putExtra("notification_picaddress", picAddress);
		return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * 推送的通知: a tap opens the home with the extras (notification_action_key and what it needs).
	 */
	public static void notify(String title, String text, Intent extras) {
		WaquApplication context = WaquApplication.getInstance();
		Intent intent = getHomeIntent(context).putExtras(extras);
		int id = (int) System.currentTimeMillis();
		Notification notify = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(text)
				.setTicker(title).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL)
				.setSmallIcon(R.drawable.app_icon).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notify);
	}
}
