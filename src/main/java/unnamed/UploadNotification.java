package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.belvilor.android.general_video.R;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.general_video.utils.NotificationHelper;

/**
 * 上传结果通知 (its package was lost; written from ResuambleUpload's calls). build(...) builds the
 * notice of one finished or failed upload: a tap opens the home with the "ac_upload" action for
 * the video's user, the filter as its refer. recycleLargeIcon() frees the thumbnail once the
 * notice is posted.
 */
public class UploadNotification {

	private static Bitmap sLargeIcon;

	public static Notification build(Context context, UploadingVideo video, boolean isSuccess, String filter) {
		Intent intent = NotificationHelper.getHomeIntent(context);
		intent.putExtra("notification_action_key", "ac_upload");
		intent.putExtra("notification_refer", filter);
		intent.putExtra("notification_extra_uid", video.uid);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(video.title)
				.setContentText(isSuccess ? context.getString(R.string.upload_checking) : context.getString(R.string.upload_fail))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		sLargeIcon = video.videoImgPath == null ? null : BitmapFactory.decodeFile(video.videoImgPath);
		if (sLargeIcon != null) {
			builder.setLargeIcon(sLargeIcon);
		}
		return builder.build();
	}

	public static void recycleLargeIcon() {
		if (sLargeIcon != null) {
			sLargeIcon.recycle();
			sLargeIcon = null;
		}
	}
}
