/*
 * Thin entry points for favoriting and unfavoriting a video. Both pass their arguments to
 * VideoFavor and adapt the caller's FavorListener through wrap.
 */
package unnamed;

import android.content.Context;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.components.VideoFavor;

/**
 * 收藏和取消收藏一个视频 (VideoFavor 发给服务端); 完成后 listener 重画收藏图标
 */
public class VideoFavorHelper {

	public interface FavorListener {
		/** 收藏状态变了 (video.saved 已更新) */
		void onFavorStateChanged();

		/** 只需按 video.saved 重画 */
		void onFavorRefresh();
	}

	public static void addFavor(Context context, Video video, String refer, boolean showToast, FavorListener listener) {
		VideoFavor.favorVideo(context, video, refer, showToast, wrap(listener));
	}

	public static void removeFavor(Context context, Video video, String refer, boolean showToast, FavorListener listener) {
		VideoFavor.cancleFavorVideo(context, video, refer, showToast, wrap(listener));
	}

	/**
	 * Both VideoFavor callbacks map to onFavorStateChanged, and wrap does not call onFavorRefresh.
	 * A null listener gives a null VideoFavor listener, so VideoFavor gets no callback object.
	 */
	static VideoFavor.VideoFavorListener wrap(final FavorListener listener) {
		return listener == null ? null : new VideoFavor.VideoFavorListener() {
			@Override
			public void favorSuccess() {
				listener.onFavorStateChanged();
			}

			@Override
			public void cancelFavorSuccess() {
				listener.onFavorStateChanged();
			}
		};
	}
}
