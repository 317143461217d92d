/*
 * Supplies the video to play after a given one.
 */
package unnamed;

import com.belvilor.android.framework.store.model.Video;

/**
 * 给出某个视频之后要播的视频
 */
public interface NextVideoProvider {

	Video getNextVideo(Video video);
}
