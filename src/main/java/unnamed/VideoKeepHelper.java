/*
 * Keeps a video through VideoKeeper, adapting the optional FavorListener with
 * VideoFavorHelper.wrap so that a favor success calls onFavorStateChanged.
 */
package unnamed;

import android.content.Context;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.keeper.VideoKeeper;

/**
 * 缓存一个视频 (收藏并下载, VideoKeeper); listener 可为 null
 */
public class VideoKeepHelper {

	public static void keep(Context context, Video video, String refer, VideoFavorHelper.FavorListener listener) {
		VideoKeeper.keepVideoWithFavorCallBack(context, video, refer, VideoFavorHelper.wrap(listener));
	}
}
