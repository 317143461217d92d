/*
 * Builds a row of player action buttons (favorite, keep, share, record/snap, TV, more) and sends
 * their clicks to the favoring, keeping, sharing and playback code. A caller binds it with
 * setVideo, which stores the Video and PlayView and then picks the visible buttons from the
 * PlayView's play mode. The share, favorite and keep paths and the favorite icon all read the
 * PlayView, so setVideo must run before those buttons are used. The favorite icon is kept in step
 * two ways: VideoFavor calls back favorSuccess or cancelFavorSuccess, and a local broadcast
 * receiver, registered only while the view is attached, copies a changed saved flag onto the
 * PlayView's current video.
 */
package com.belvilor.android.general_video.player.view;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.components.VideoFavor;
import com.belvilor.android.general_video.keeper.VideoKeeper;
import com.belvilor.android.general_video.player.playview.PlayView;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.BlutoothShareActivity;
import com.belvilor.android.general_video.utils.AppManagerUtil;

public class VideoActionBar extends LinearLayout implements View.OnClickListener, VideoFavor.VideoFavorListener{

    private ImageButton mFavBtn;
    private ImageButton mKeepBtn;
    private ImageButton mShareBtn;
    /**
     * Unlike the other buttons this one is a TextView, so it is cast and kept as one.
     */
    private TextView    mRecordSnapBtn;
    private ImageButton mTvBtn;
    private ImageButton mMoreBtn;

    /**
     * Video last given to setVideo; it gates setActionBar and is what sharing sends, while the
     * favorite state is read from the PlayView's current video instead.
     */
    private Video mCurVideo;

    private VideoFavChangeReceiver mFavChangeReceiver;

    /**
     * Supplies the play mode, current video, owning activity and player; only the TV and more
     * clicks check it for null.
     */
    private PlayView mPlayView;

    /**
     * Inflates the layout into this view, caches the buttons, makes the record button visible only
     * when isWaquApp() is true, and uses this view as every button's click listener.
     */
    public VideoActionBar(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_video_action_bar, this);

        mFavBtn = (ImageButton)findViewById(R.id.btn_favor);
        mKeepBtn = (ImageButton)findViewById(R.id.btn_keep);
        mTvBtn = (ImageButton)findViewById(R.id.btn_tv);
        mRecordSnapBtn = (TextView)findViewById(R.id.btn_record_snap);
        mShareBtn = (ImageButton)findViewById(R.id.btn_share);
        mMoreBtn = (ImageButton)findViewById(R.id.btn_more);
        mFavChangeReceiver = new VideoFavChangeReceiver();

        if (AppManagerUtil.isWaquApp()) {
            mRecordSnapBtn.setVisibility(VISIBLE);
        }else {
            mRecordSnapBtn.setVisibility(GONE);
        }
        mFavBtn.setOnClickListener(this);
        mKeepBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mRecordSnapBtn.setOnClickListener(this);
        mTvBtn.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);
    }

    /**
     * Does the same setup as the one-argument constructor; this is the form used when the view is
     * inflated from XML.
     */
    public VideoActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_video_action_bar, this);


        mFavBtn = (ImageButton)findViewById(R.id.btn_favor);
        mKeepBtn = (ImageButton)findViewById(R.id.btn_keep);
        mTvBtn = (ImageButton)findViewById(R.id.btn_tv);
        mRecordSnapBtn = (TextView)findViewById(R.id.btn_record_snap);
        mShareBtn = (ImageButton)findViewById(R.id.btn_share);
        mMoreBtn = (ImageButton)findViewById(R.id.btn_more);
        mFavChangeReceiver = new VideoFavChangeReceiver();

        if (AppManagerUtil.isWaquApp()) {
            mRecordSnapBtn.setVisibility(VISIBLE);
        }else{
            mRecordSnapBtn.setVisibility(GONE);
        }

        mFavBtn.setOnClickListener(this);
        mKeepBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mRecordSnapBtn.setOnClickListener(this);
        mTvBtn.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);
    }

    /**
     * Does the same setup as the other constructors, passing the default style attribute through.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public VideoActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_video_action_bar, this);

        mFavBtn = (ImageButton)findViewById(R.id.btn_favor);
        mKeepBtn = (ImageButton)findViewById(R.id.btn_keep);
        mTvBtn = (ImageButton)findViewById(R.id.btn_tv);
        mRecordSnapBtn = (TextView)findViewById(R.id.btn_record_snap);
        mShareBtn = (ImageButton)findViewById(R.id.btn_share);
        mMoreBtn = (ImageButton)findViewById(R.id.btn_more);
        mFavChangeReceiver = new VideoFavChangeReceiver();

        if (AppManagerUtil.isWaquApp()) {
            mRecordSnapBtn.setVisibility(VISIBLE);
        }else{
            mRecordSnapBtn.setVisibility(GONE);
        }

        mFavBtn.setOnClickListener(this);
        mKeepBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mRecordSnapBtn.setOnClickListener(this);
        mTvBtn.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);
    }

    /**
     * Registers for favorite-change broadcasts each time the view is attached;
     * onDetachedFromWindow unregisters it, so the pair keeps at most one registration per attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(mFavChangeReceiver != null)
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mFavChangeReceiver, new IntentFilter("action_action_video_fav_change"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A failure to unregister is logged instead of thrown, so detaching the view never crashes
        // on it.
        try{
            if(mFavChangeReceiver != null)
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mFavChangeReceiver);
        }catch (Exception e){
            LogUtil.e(e);
        }
    }

    /**
     * Re-applies the stored video and PlayView, for example after the play mode changes; it relies
     * on setVideo having been called, because setActionBar reads the PlayView once a video is
     * stored.
     */
    public void resetVideo(){
        setVideo(mCurVideo,mPlayView);
    }

    public void setVideo(Video video,PlayView playView){
        mCurVideo = video;
        mPlayView = playView;
        setActionBar();
    }

    /**
     * 设置底部按钮的状态和显示
     */
    private void setActionBar(){
        // With no video bound, the buttons keep whatever visibility they had; the more button is
        // never changed here.
        if (mCurVideo != null) {
            int playMode = mPlayView.getPlayMode();
            // Hidden first so that only the mode-1 branch can show it: mode 1 with isWaquApp()
            // false leaves it GONE, and every other mode leaves it GONE too.
            mRecordSnapBtn.setVisibility(GONE);
            if(playMode == 1){
                mFavBtn.setVisibility(GONE);
                mKeepBtn.setVisibility(GONE);
                mShareBtn.setVisibility(GONE);
                if (AppManagerUtil.isWaquApp())
                    mRecordSnapBtn.setVisibility(VISIBLE);
                mTvBtn.setVisibility(VISIBLE);
            }else{
                mFavBtn.setVisibility(VISIBLE);
                mKeepBtn.setVisibility(VISIBLE);
                mShareBtn.setVisibility(VISIBLE);
                mTvBtn.setVisibility(GONE);
                // The favorite icon is refreshed only in the branch where the favorite button is
                // shown.
                updateFavStatus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity against the cached views. Sharing passes the player's
        // refer and the current play mode along with the video.
        if(v == mShareBtn){
            BlutoothShareActivity.invoke(getContext(),mCurVideo,mPlayView.getPlayer().getRefer(),"", 1,mPlayView.getPlayMode());
        }else if(v == mTvBtn){
            if(mPlayView != null)
                mPlayView.changeDlnaDevice();
        }else if(v == mMoreBtn){
            if(mPlayView != null)
                mPlayView.showPlaySpeedView();
        }else if(v == mFavBtn){
            // Favoring toggles on the PlayView's current video, not mCurVideo. This view is passed
            // as the listener so the success callbacks refresh the icon.
            if(mPlayView.getCurrentVideo().saved){
                VideoFavor.cancleFavorVideo(getContext(), mPlayView.getCurrentVideo(), mPlayView.getActivity().getRefer(), true, this);
            }else {
                VideoFavor.favorVideo(getContext(),mPlayView.getCurrentVideo(),mPlayView.getActivity().getRefer(),true,this);
                if (mPlayView != null && mPlayView.getActivity() != null) {
                    // After a favorite (not a cancel) the snap dialog is offered while the
                    // "sp_show_snap_tip" preference is true, which is also its value when unset.
                    if (PrefsUtil.getCommonBooleanPrefs("sp_show_snap_tip", true)) {
                        mPlayView.getActivity().showCreateSnapDialog();
                    }
                }
            }
        }else if(v == mKeepBtn){
            // Keeping passes no callback, so this path does not refresh the favorite icon itself;
            // it then offers the same snap dialog under the same preference.
            VideoKeeper.keepVideoWithFavorCallBack(getContext(), mPlayView.getCurrentVideo(),mPlayView.getActivity().getRefer(),null);
            if (mPlayView != null && mPlayView.getActivity() != null) {
                if (PrefsUtil.getCommonBooleanPrefs("sp_show_snap_tip", true)) {
                    mPlayView.getActivity().showCreateSnapDialog();
                }
            }

        } else if (v == mRecordSnapBtn) {
            createSnap();
        }
    }

    /**
     * 抓屏录屏入口
     */
    public void createSnap(){
        // The context must be a BaseActivity or the cast throws. A user who is not logged in is
        // sent to the login screen; otherwise the snap record view opens only inside a
        // PlayActivity, but the analytics event is logged for any logged-in BaseActivity, with the
        // current time in milliseconds as rseq.
        BaseActivity activity = (BaseActivity)getContext();
        if (!Session.getInstance().isLogined()) {
            LoginControllerActivity.invoke(activity,0,activity.getRefer(),activity.getString(R.string.login_tip_commmon),"");
        }else {
            if (activity instanceof PlayActivity) {
                ((PlayActivity)activity).showSnapRecordView(true);
            }
            Analytics.getInstance().event("btncli","type:create_snap","refer:"+activity.getRefer(),"rseq:"+System.currentTimeMillis());

        }
    }

    private void updateFavStatus(){
        // Shows the selected icon when the PlayView's current video is saved and the normal white
        // icon otherwise.
        mFavBtn.setImageResource(mPlayView.getCurrentVideo().saved ? R.drawable.ic_favorite_sel_big : R.drawable.ic_favorite_nor_white);
    }


    @Override
    public void favorSuccess() {
        updateFavStatus();
    }

    @Override
    public void cancelFavorSuccess() {
        updateFavStatus();
    }



    private class VideoFavChangeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no video, or that arrive before a PlayView is bound, are ignored. A
            // match is decided by Video.equals, and the flag is copied onto the PlayView's own
            // Video so that later favorite clicks toggle from the new state.
            Video video = (Video)intent.getSerializableExtra("extra_video");
            if(video != null && mPlayView != null && video.equals(mPlayView.getCurrentVideo())){
                mPlayView.getCurrentVideo().saved = video.saved;
                updateFavStatus();
            }
        }
    }

}
