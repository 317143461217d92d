/*
 * Hands a video to Keeper with the local-copy flag, starts KeepDownloadService to pick up the
 * work, and reports success to the optional listener.
 */
package com.belvilor.android.general_video.keeper;

import android.content.Context;
import android.content.Intent;

import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.components.VideoFavor;

/**
 * 缓存视频: 收藏并下载到本地
 */
public class VideoKeeper {

	/** 收藏 (带本地副本) 并开始下载; 完成后告诉 listener (可为 null) */
	public static void keepVideoWithFavorCallBack(Context context, Video video, String refer, VideoFavor.VideoFavorListener listener) {
		// The last argument is true here; the null argument is passed to Keeper as it is.
		Keeper.keep(context, null, video, refer, true);
		context.startService(new Intent(context, KeepDownloadService.class));
		// favorSuccess runs right after the service start request, before any download has run.
		if (listener != null) {
			listener.favorSuccess();
		}
	}
}
