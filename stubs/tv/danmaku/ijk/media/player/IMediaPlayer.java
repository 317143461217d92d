/*
 * Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk, served by no registry): the listeners and
 * info codes the app uses.
 */
package tv.danmaku.ijk.media.player;

import com.belvilor.android.stubs.StandInPlayer;

public interface IMediaPlayer {

	int MEDIA_INFO_VIDEO_RENDERING_START = StandInPlayer.INFO_RENDERING_START;
	int MEDIA_INFO_BUFFERING_START = StandInPlayer.INFO_BUFFERING_START;
	int MEDIA_INFO_BUFFERING_END = StandInPlayer.INFO_BUFFERING_END;

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}
}
