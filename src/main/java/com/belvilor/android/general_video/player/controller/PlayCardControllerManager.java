/*
 * Picks the header controller from where playback started. The kept, playlist and search flags are
 * checked in that order. Any other source still gets the playlist controller when the video's
 * playlist passes StringUtil.isNotNull, and everything else gets the empty controller. Because the
 * flags come first, an explicit source wins over the video's playlist field.
 */
package com.belvilor.android.general_video.player.controller;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.ui.PlayActivity;

public class PlayCardControllerManager {

    public static BasePlayCardController getHeaderController(PlayActivity context, Video video, String playFrom) {
        BasePlayCardController controller;
        if (BasePlayCardController.FLAG_FROM_KEPT_VIDEO.equals(playFrom)) {
            controller = new KeptCardController(context, playFrom);
        } else if (BasePlayCardController.FLAG_FROM_PLAYLIST_VIDEO.equals(playFrom)) {
            controller = new PlayListCardController(context, playFrom);
        } else if (BasePlayCardController.FLAG_FROM_SEARCH_VIDEO.equals(playFrom)) {
            controller = new SearchVideoCardController(context, playFrom);
        } else if (null != video && StringUtil.isNotNull(video.playlist)) {
            controller = new PlayListCardController(context, playFrom);
        }  else {
            controller = new EmptyCardController(context, playFrom);
        }
        return controller;
    }
}
