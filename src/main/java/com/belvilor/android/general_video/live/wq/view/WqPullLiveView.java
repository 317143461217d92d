/*
 * Video view for pulling a live stream through the ijkplayer native library. Every constructor
 * first builds the parent view, then asks ijkplayer to load its native libraries and starts native
 * profiling for "libijkplayer.so".
 */
package com.belvilor.android.general_video.live.wq.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class WqPullLiveView extends IjkVideoView {

    public WqPullLiveView(Context context) {
        super(context);
        // All three constructors repeat these two calls, so the native setup runs whichever
        // constructor the layout inflater or calling code uses.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    public WqPullLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    /**
     * TargetApi tells lint this three-argument constructor is only expected on Honeycomb or later.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WqPullLiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

}
