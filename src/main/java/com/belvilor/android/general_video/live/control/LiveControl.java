/*
 * Abstract base for a live-streaming backend: the static factory createControl picks a concrete
 * subclass from a source-type string and keeps it in a shared static field. The base holds the
 * state every backend shares, such as user and live data, a message Handler, the camera direction
 * and the paused flag. Room, camera, stream and lifecycle behaviour comes from the four
 * implemented interfaces and is left to subclasses, along with initialisation and listener wiring.
 */
package com.belvilor.android.general_video.live.control;

import android.os.Handler;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.control.TencentControl;
import com.belvilor.android.general_video.live.txy.control.TencentSenseControl;
import com.belvilor.android.general_video.live.txy.listener.OnCameraChangeListener;
import com.belvilor.android.general_video.live.txy.listener.OnRoomActionListener;
import com.belvilor.android.general_video.live.wq.ICamera;
import com.belvilor.android.general_video.live.wq.control.WqControl;
import com.belvilor.android.general_video.live.wq.control.WqPullVideoControl;

public abstract class LiveControl implements LiveRoomAction, LiveCameraAction, LiveStreamAction, LiveControlLifecycleCallbacks {

    /**
     * These string keys select the backend in createControl and are also compared against the
     * source passed to LivePublish, so changing a value affects both.
     */
    public static final String CONTROL_TENCENT = "c_tencent";// 腾讯
    public static final String CONTROL_TENCENT_SENSE = "c_tencent_sense";//腾讯SenseTime
    public static final String CONTROL_WAQU = "c_waqu";// 蛙趣
    public static final String CONTROL_PULL_WAQU = "c_p_waqu";

    protected OnRoomActionListener onRoomActionListener;
    protected OnCameraChangeListener onCameraChangeListener;
    //当前摄像机方向
    public boolean currentCameraIsFront = true;
    //是否后台
    public boolean mIsPaused = false;
    protected UserInfo mUserInfo;
    protected String mSourceType;
    protected Live mLive;
    protected Handler mHandler;
    /**
     * Static, so it holds only the most recently created control; each createControl call replaces
     * it.
     */
    protected static LiveControl mLiveControl;
    protected AvLiveActivity mAvLiveActivity;
    /**
     * 初始化控制器
     *
     * @param context  上下文
     * @param sourceType 工作类型 {@link #CONTROL_TENCENT} {@link #CONTROL_TENCENT_SENSE} {@link #CONTROL_WAQU} {@link #CONTROL_PULL_WAQU}
     * @return
     */
    public static LiveControl createControl(AvLiveActivity context, String sourceType){
        // A null sourceType throws NullPointerException in this string switch; any unmatched
        // string, e.g. "c_other", falls through to the Tencent backend.
        switch (sourceType){
            case CONTROL_WAQU:
                mLiveControl = new WqControl(context, sourceType);
                break;
            case CONTROL_TENCENT_SENSE:
                mLiveControl = new TencentSenseControl(context, sourceType);
                break;
            case CONTROL_PULL_WAQU:
                mLiveControl = new WqPullVideoControl(context, sourceType);
                break;
            case CONTROL_TENCENT:
            default:
                mLiveControl = new TencentControl(context, sourceType);
        }

        return mLiveControl;
    }

    public abstract void initControl();

    public abstract void setOnRoomActionListener(OnRoomActionListener listener);

    public abstract void setOnCameraChangeListener(OnCameraChangeListener listener);

    public abstract void setFpsChangeListener(ICamera.FpsChangeListener fpsChangeListener);

    public abstract boolean isAvContentAvailable();

    public void setLive(UserInfo userInfo, Live live) {
        mUserInfo = userInfo;
        mLive = live;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public boolean currentCameraIsFront() {
        return currentCameraIsFront;
    }

    /**
     * Only records the flag; nothing in this class reacts to it.
     */
    public void setPaused(boolean paused){
        mIsPaused = paused;
    }

    public String getSourceType(){
        return mSourceType;
    }
}
