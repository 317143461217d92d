/*
 * Abstract RelativeLayout that acts as both media player and media controller. It keeps one slot
 * per listener kind, and each register call overwrites that slot, so subclasses fire whichever
 * listener was registered last. It also sizes the player logo image by play mode. A subclass must
 * call initControllerView after its children exist, because showSelfLogo and setVideoSize
 * dereference the logo view that it looks up.
 */
package com.belvilor.android.general_video.player.playview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.player.MediaPlayerWrapper;
import com.belvilor.android.general_video.player.WqMediaController;
import com.belvilor.android.general_video.player.WqMediaPlayer;

/**
 * BaseWqPlayerView
 */
public abstract class BaseWqPlayerView extends RelativeLayout
        implements WqMediaPlayer, WqMediaController {

    /**
     * Player event callbacks. Each is null until registered and holds only the most recent
     * listener, so code that fires them has to allow for null.
     */
    protected WqMediaPlayer.OnBufferingUpdateListener mOnBuffUpdateListener;
    protected WqMediaPlayer.OnInfoListener mOnInfoListener;
    protected WqMediaPlayer.OnPreparedListener mOnPreparedListener;
    protected WqMediaPlayer.OnCompletionListener mOnCompletionListener;
    protected WqMediaPlayer.OnErrorListener mOnErrorListener;

    /**
     * Controller callbacks (shown, hidden, seek, pause/start click), with the same one-listener,
     * null-until-registered rule as the player callbacks.
     */
    protected WqMediaController.OnShownListener onShownListener;
    protected WqMediaController.OnHiddenListener onHiddenListener;
    protected WqMediaController.OnSeekChangeListener onSeekChangeListener;
    protected WqMediaController.OnPauseStartClickListener onPauseStartClickListener;

    /**
     * Wrapped player for subclasses to use; this class never assigns it.
     */
    protected MediaPlayerWrapper mMediaPlayerWrapper;
    /**
     * Logo image, null until initControllerView runs.
     */
    protected ImageView mPlayLogoTv;

    public BaseWqPlayerView(Context context) {
        super(context);
    }

    public BaseWqPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BaseWqPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks the logo up among children already added to this layout, so it must run after the
     * subclass has inflated its content and before the logo methods are used.
     */
    protected void initControllerView() {
        mPlayLogoTv = (ImageView) findViewById(R.id.iv_play_logo);
    }

    /**
     * The flag works inversely to the view state: true sets the logo GONE and false makes it
     * VISIBLE.
     */
    public void showSelfLogo(boolean isShow) {
        if (isShow) {
            mPlayLogoTv.setVisibility(View.GONE);
        } else {
            mPlayLogoTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only playMode is read here; wh and ow are not used. Modes other than 0 and 1 leave the logo
     * layout untouched. The sizes are edited in place on the existing layout params.
     */
    public void setVideoSize(int wh, int ow, int playMode) {
        if (playMode == 1) {
            // Mode 1 gives the smaller logo, 79 by 26 dp, with the margin5 dimension as its top
            // margin.
            mPlayLogoTv.getLayoutParams().width = ScreenUtil.dip2px(getContext(), 79);
            mPlayLogoTv.getLayoutParams().height = ScreenUtil.dip2px(getContext(), 26);
            ((RelativeLayout.LayoutParams) mPlayLogoTv.getLayoutParams()).topMargin = getResources()
                    .getDimensionPixelSize(R.dimen.margin5);
        } else if (playMode == 0) {
            // Mode 0 gives the larger logo, 117 by 38 dp, with the global_padding dimension as its
            // top margin.
            mPlayLogoTv.getLayoutParams().width = ScreenUtil.dip2px(getContext(), 117);
            mPlayLogoTv.getLayoutParams().height = ScreenUtil.dip2px(getContext(), 38);
            ((RelativeLayout.LayoutParams) mPlayLogoTv.getLayoutParams()).topMargin = getResources()
                    .getDimensionPixelSize(R.dimen.global_padding);
        }
    }

    /**
     * Lets callers ask each concrete player for its pause state.
     */
    public abstract boolean isPaused();

    public abstract String getPlayType();

    public abstract void setBackgroundSize(int wh, int ow);

    /**
     * No-op defaults; only subclasses that show previous/next videos need to override this and
     * setPreNextVideo.
     */
    public void hidePreNextVideo(){
    }

    public void setPreNextVideo(Video preVideo, Video nextVideo) {
    }

    /**
     * Each register method replaces the previous listener of its kind, and passing null clears it.
     */
    @Override
    public void registerOnInfoListener(OnInfoListener onInfoListener) {
        mOnInfoListener = onInfoListener;
    }

    @Override
    public void registerOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
        mOnBuffUpdateListener = onBufferingUpdateListener;
    }

    @Override
    public void registerOnPreparedListener(OnPreparedListener onPreparedListener) {
        mOnPreparedListener = onPreparedListener;
    }

    @Override
    public void registerOnCompletionListener(OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
    }

    @Override
    public void registerOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    @Override
    public void registerOnShownListener(OnShownListener onShownListener) {
        this.onShownListener = onShownListener;
    }

    @Override
    public void registerOnHiddenListener(OnHiddenListener onHiddenListener) {
        this.onHiddenListener = onHiddenListener;
    }

    @Override
    public void registerOnSeekChangeListener(OnSeekChangeListener onSeekChangeListener) {
        this.onSeekChangeListener = onSeekChangeListener;
    }

    @Override
    public void registerOnPauseStartClickListener(OnPauseStartClickListener onPauseStartClickListener) {
        this.onPauseStartClickListener = onPauseStartClickListener;
    }
}
