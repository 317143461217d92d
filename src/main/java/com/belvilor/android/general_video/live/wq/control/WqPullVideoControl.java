/*
 * Viewer-side live control that plays the stream's FLV URL in a WqPullLiveView and reacts to
 * ijkplayer callbacks. onCreate configures the view, starts loading through prepareStart and
 * attaches prepared, completion, error and info listeners. Errors reload the stream until the
 * retry budget runs out. The pull is then marked failed and, when the network is up, a
 * retry-or-exit dialog is shown; setNetType restarts a failed pull when the network comes back.
 * Info events time the wait to the first frame and long buffering stalls and report both to
 * Analytics, while camera, beauty and push methods do nothing.
 */
package com.belvilor.android.general_video.live.wq.control;

import android.content.Context;
import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.control.LiveControl;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.listener.OnCameraChangeListener;
import com.belvilor.android.general_video.live.txy.listener.OnRoomActionListener;
import com.belvilor.android.general_video.live.txy.view.LiveExistDialog;
import com.belvilor.android.general_video.live.wq.ICamera;
import com.belvilor.android.general_video.live.wq.view.WqPullLiveView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class WqPullVideoControl extends LiveControl {

    private WqPullLiveView mWqPullLiveView;
    /**
     * Retry budget: each error decrements it, so from 3 the first two errors reload (3→2, 2→1) and
     * the third (1→0) gives up. Only setNetType refills it; a successful prepare does not.
     */
    private int mErrorTryCount = 3;
    /**
     * Set only when retries are exhausted, cleared by prepare or completion, and checked by
     * setNetType to decide on a restart.
     */
    private boolean mPullErrored = false;

    /**
     * Reset by every prepareStart, so after a retry the first-frame time is measured from the last
     * reload.
     */
    private long mStartLoadTime;//用于廷时统计
    /**
     * 0 means no stall is currently being timed.
     */
    private long mBufferingTime;//用于buffer统计

    public WqPullVideoControl(AvLiveActivity avLiveActivity, String sourceType) {
        mAvLiveActivity = avLiveActivity;
        mSourceType = sourceType;
        initControl();
    }

    @Override
    public void initControl() {
    }

    @Override
    public boolean isAvContentAvailable() {
        return true;
    }

    @Override
    public void setOnRoomActionListener(OnRoomActionListener roomActionListener) {
        onRoomActionListener = roomActionListener;
    }

    @Override
    public void setOnCameraChangeListener(OnCameraChangeListener cameraChangeListener) {

    }

    @Override
    public void setFpsChangeListener(ICamera.FpsChangeListener fpsChangeListener) {

    }

    @Override
    public void setBeauty(int action,float beautyLevel) {
    }

    @Override
    public void showSticker(String stickerPath) {
    }

    @Override
    public void setMirror(boolean mirror) {
    }

    @Override
    public void onSwitchCamera() {

    }

    @Override
    public void autoFocusCamera() {

    }

    @Override
    public String setFlashMode() {
        return null;
    }

    /**
     * Called from onCreate, error retries, setNetType and the dialog's retry button; without a
     * pull stream only the timestamp is updated and nothing loads.
     */
    public void prepareStart(){
        mStartLoadTime = System.currentTimeMillis();
        if (mLive.pullStream != null) {
            mWqPullLiveView.setVideoPath(mLive.pullStream.flv);
        }
    }

    @Override
    public void onCreate(Context context, View root) {
        mWqPullLiveView = (WqPullLiveView) root.findViewById(R.id.v_pull_live_view);
        mWqPullLiveView.enablePlayLive(true);
        mWqPullLiveView.setBufferSize(3);
        // Loading starts before the listeners below are attached.
        prepareStart();

        mWqPullLiveView.setAspectRatio(1);

        if (onRoomActionListener != null) {
            onRoomActionListener.onRoomViewCreated();
        }

        mWqPullLiveView.setOnPreparedListener(new IMediaPlayer
                .OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                mPullErrored = false;
                LogUtil.d("-------------pull onPrepared ");
                // Posts message 4 and reports endpoint codes 3 and 5 once playback is ready.
                mHandler.sendEmptyMessage(4);
                if (onRoomActionListener != null) {
                    onRoomActionListener.onEndpointsUpdateInfo(3, null);
                    onRoomActionListener.onEndpointsUpdateInfo(5, null);
                }
            }
        });

        mWqPullLiveView.setOnCompletionListener(new
                                                        IMediaPlayer
                                                                .OnCompletionListener() {
                                                            @Override
                                                            public void onCompletion(IMediaPlayer iMediaPlayer) {
                                                                // A finished stream is shown to the viewer as a live
                                                                // exception rather than retried.
                                                                mPullErrored = false;
                                                                LogUtil
                                                                        .d("---------------pull onCompletion ");
                                                                if (mAvLiveActivity!=null) {
                                                                    mAvLiveActivity.showLiveExceptionDialog();
                                                                }
                                                            }
                                                        });

        mWqPullLiveView.setOnErrorListener(new
                                                   IMediaPlayer.OnErrorListener() {
                                                       @Override
                                                       public boolean onError(IMediaPlayer iMediaPlayer,
                                                                              int i, int i1) {
                                                           LogUtil.d
                                                                   ("---------------pull onError " +
                                                                           ""
                                                                           + i + " i1: " + i1);
                                                           mErrorTryCount--;
                                                           if (mErrorTryCount > 0) {
                                                               prepareStart();
                                                           } else {
                                                               mPullErrored = true;
                                                               // When offline no dialog appears; recovery then
                                                               // waits for setNetType to report a network.
                                                               if (NetworkUtil.isConnected(mAvLiveActivity)) {
                                                                   if(mAvLiveActivity !=null) {
                                                                      showPullErrorDialog();
                                                                   }
                                                               }
                                                           }
                                                           // Returning true reports the error as handled by
                                                           // this listener.
                                                           return true;
                                                       }
                                                   });

        mWqPullLiveView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                switch (i){
                    case IjkMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        LogUtil.d("------onInfo buffering start--- ");
                        mBufferingTime = System.currentTimeMillis();
                        break;
                    case IjkMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        LogUtil.d("------onInfo buffering end--- ");
                        // Only stalls over one second are reported, e.g. 1500 ms gives rdt:1500
                        // while 800 ms is dropped; the start time is cleared either way.
                        long bufftime = System.currentTimeMillis() - mBufferingTime;
                        mBufferingTime = 0;
                        if(bufftime > 1000) {
                            Analytics.getInstance().event("live_buft", "lsid:" + mLive.lsid, "rdt:" + bufftime);
                        }
                        break;
                    case IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        // Measured from the last prepareStart to the first rendered frame, and
                        // sent on every rendering start.
                        long rdtTime = System.currentTimeMillis() - mStartLoadTime;
                        Analytics.getInstance().event("live_rdt", "lsid:" + mLive.lsid, "rdt:" + rdtTime);
                        break;
                    default:
                        LogUtil.d("------onInfo what: " + i);
                        break;
                }

                // Returning false leaves the info event unconsumed.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        mWqPullLiveView.stopPlayback();
        // Ends the ijkplayer native profiling after playback has stopped.
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public void enterRoom(int roomId, boolean liveCreater) {
        // Reports room creation with code 0 at once; a viewer joins no room here.
        if (onRoomActionListener != null) {
            onRoomActionListener.onRoomCreate(0);
        }
    }

    @Override
    public void exitRoom() {

    }

    @Override
    public void setNetType(int netType) {
        // Restarts only a pull that already gave up, and only for a nonzero net type, refilling
        // the retry budget and stopping the old playback first.
        if(mPullErrored && netType!=0){
            mErrorTryCount = 3;
            mWqPullLiveView.stopPlayback();
            prepareStart();
        }
    }

    @Override
    public boolean hostRequestView(String selfIdentifier) {
        return true;
    }

    @Override
    public void checkStreamReport() {

    }

    @Override
    public void recordVideo(boolean stopPlay) {

    }

    @Override
    public void pushStreamAction(boolean push) {

    }


    /**
     * Builds a new dialog on each call, so the isShowing check is made on that fresh instance;
     * nothing appears once the activity is finishing.
     */
    private void showPullErrorDialog(){
        final LiveExistDialog loadErrorDialog = new LiveExistDialog(mAvLiveActivity);
        if(!mAvLiveActivity.isFinishing()&&!loadErrorDialog.isShowing()) {
            // The retry button reloads without refilling mErrorTryCount, so from 0 the next error
            // drops it to -1 and shows this dialog again with no automatic retries.
            loadErrorDialog.showDialog(R.drawable.ic_notice, "加载直播异常，请重试", "重试", "退出", new LiveExistDialog.LiveDialogListener() {
                @Override
                public void posListener() {
                    if (mAvLiveActivity !=null&&!mAvLiveActivity.isFinishing()) {
                        loadErrorDialog.dismiss();
                        prepareStart();
                    }
                }

                @Override
                public void cancleListener() {
                    if (mAvLiveActivity !=null&&!mAvLiveActivity.isFinishing()) {
                        loadErrorDialog.dismiss();
                        // Exit closes the whole live activity.
                        mAvLiveActivity.finish();
                    }
                }
            });
        }
    }
}
