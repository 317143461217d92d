/*
 * Plays the full-screen gift animations in the live room, one view per gift type, on behalf of one
 * AvLiveActivity. setContext must be called first: it stores the activity weakly and creates the
 * main-thread Handler, and playAnimation does nothing while no live, unfinished activity is held.
 * playAnimation selects the animation length, lazily builds the matching view in createAnimation,
 * starts it in showAndAnimation and records the start time that isDisplaying() uses to space gifts
 * apart. destroy releases every view and the activity, so a later playAnimation needs setContext
 * again.
 */
package com.belvilor.android.general_video.live.manager;

import android.os.Handler;
import android.os.Looper;

import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.view.LiveCarView;
import com.belvilor.android.general_video.live.view.LiveFireworkView;
import com.belvilor.android.general_video.live.view.LiveHammerView;
import com.belvilor.android.general_video.live.view.LiveKissView;
import com.belvilor.android.general_video.live.view.LiveMeteorShowerView;
import com.belvilor.android.general_video.live.view.LivePlaneView;
import com.belvilor.android.general_video.live.view.LiveRingView;
import com.belvilor.android.general_video.live.view.LiveVillaView;
import com.belvilor.android.general_video.live.view.LiveVolcanoView;
import com.belvilor.android.general_video.live.view.LiveYachtView;
import com.belvilor.android.general_video.live.view.SeeSeaAnimationView;

import java.lang.ref.WeakReference;

/**
 * Keeps one shared set of gift views so repeated gifts of the same type can reuse an already built
 * view.
 */
public class GiftAnimationFactory {

    private GiftAnimationFactory() {
    }

    /**
     * The holder class is loaded only when getInstance first reads it, which creates the single
     * instance lazily.
     */
    private static class FactoryHolder {
        private final static GiftAnimationFactory instance = new GiftAnimationFactory();
    }

    private static GiftAnimationFactory mInstance;

    /**
     * The first call copies the holder's instance into mInstance, and later calls return that
     * cached reference.
     */
    public static GiftAnimationFactory getInstance() {
        if (mInstance == null) {
            mInstance = FactoryHolder.instance;
        }
        return mInstance;
    }

    /**
     * Held weakly so the factory, which outlives any one screen, does not keep a closed activity
     * in memory.
     */
    private WeakReference<AvLiveActivity> mActivityWeakReference;

    /**
     * The Handler is created only once and is bound to the main looper, so replacing the activity
     * keeps the same Handler.
     */
    public void setContext(AvLiveActivity avLiveActivity) {
        this.mActivityWeakReference = new WeakReference<>(avLiveActivity);
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    private SeeSeaAnimationView mSeeSeaAnimationView;
    private LiveHammerView mLiveHammerView;
    private LiveKissView mLiveKissView;
    private LiveMeteorShowerView mLiveMeteorShowerView;
    private LiveRingView mLiveRingView;
    private LiveCarView mLiveCarView;
    private LivePlaneView mLivePlaneView;
    private LiveFireworkView mLiveFireworkView;// 烟花
    private LiveYachtView mLiveYachtView;// 游艇
    private LiveVillaView mLiveVillaView;// 别墅
    private LiveVolcanoView mLiveVolcanoView;// 艾德火山

    /**
     * Length in milliseconds of the most recent gift animation, set on each playAnimation call
     * that has a live activity and non-null gift info.
     */
    private long animDuration;// 动画时间
    private boolean isDisplaying = false;// 正在显示礼物动画
    /**
     * Starts at the time the factory is created, so isDisplaying() can report true for up to
     * animDuration plus 2000 ms after creation.
     */
    private long lastDisplay = System.currentTimeMillis();// 上一个动画显示时间点
    private Handler mHandler;

    /***
     * 当前是否正在显示动画
     */
    public boolean isDisplaying() {
        // Callers see a busy state for the animation length plus a 2000 ms gap after the last
        // start; for example a "yanhua" gift gives 6000 + 2000, so true until 8000 ms have passed.
        return isDisplaying || System.currentTimeMillis() - lastDisplay < animDuration + 2000;
    }

    /**
     * Returns null when no activity was set, the reference was cleared by the collector, or the
     * activity is finishing, which lets callers skip all view work in those cases.
     */
    private AvLiveActivity getAvLiveActivity() {
        if (mActivityWeakReference != null) {
            AvLiveActivity activity = mActivityWeakReference.get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 开始礼物的动画
     *
     * @param imExtUserInfo
     */
    public void playAnimation(final ImExtUserInfo imExtUserInfo) {
        // Checked before the gift info so that nothing, including animDuration, changes while no
        // usable activity exists.
        if (getAvLiveActivity() == null) return;
        if (imExtUserInfo == null)
            return;
        // Fireworks always last 6000 ms; every other type takes its length from the message's
        // lastDuration field.
        if ("yanhua".equals(imExtUserInfo.donate_type)) {
            animDuration = 6000;
        } else {
            animDuration = imExtUserInfo.lastDuration;
        }
        long current = System.currentTimeMillis();
        // Clears the flag once the animation length plus 2000 ms has passed since the last start;
        // with a lastDuration of 3000 that is after 5000 ms.
        if (current - lastDisplay > animDuration + 2000) {// 过了2秒再向下执行
            isDisplaying = false;
        }
        // Only the flag is tested here, so spacing gifts by time depends on callers checking
        // isDisplaying() before they call in.
        if (!isDisplaying) {
            // Read again because the activity may have been collected or started finishing since
            // the check at the top.
            final AvLiveActivity avLiveActivity = getAvLiveActivity();
            if (avLiveActivity != null) {
                createAnimation(avLiveActivity, imExtUserInfo);
                showAndAnimation(imExtUserInfo);
                isDisplaying = false;
                // Uses the time taken before the views were built, so the spacing window is
                // measured from the start of this call.
                lastDisplay = current;
            }
        }
    }

    /**
     * 创建动画 (注意顺序)
     *
     * @param imExtUserInfo
     */
    private void createAnimation(AvLiveActivity mAvLiveActivity, ImExtUserInfo imExtUserInfo) {
        // A null donate_type makes this String switch throw NullPointerException, and an unknown
        // type matches no case and builds nothing.
        switch (imExtUserInfo.donate_type) {
            case "qiche":// 汽车
                if (mLiveCarView == null) {
                    mLiveCarView = new LiveCarView(mAvLiveActivity);
                }
                break;
            case "feiji":// 飞机
                if (mLivePlaneView == null) {
                    mLivePlaneView = new LivePlaneView(mAvLiveActivity);
                }
                break;
            case "zuanjie":// 钻戒
                if (mLiveRingView == null) {
                    mLiveRingView = new LiveRingView(mAvLiveActivity);
                }
                break;
            case "chuizi":// 锤子
                if (mLiveHammerView == null) {
                    mLiveHammerView = new LiveHammerView(mAvLiveActivity);
                }
                break;
            case "meme":// 么么哒
                // Unlike most types, the kiss view is rebuilt for every gift instead of being
                // reused.
                mLiveKissView = new LiveKissView(mAvLiveActivity);
                break;
            case "sirendaoyu":// 私人岛屿
                // Also rebuilt for every gift, because the current animDuration is passed to its
                // constructor.
                mSeeSeaAnimationView = new SeeSeaAnimationView(mAvLiveActivity, animDuration);
                break;
            case "liuxingyu":// 流星雨
                if (mLiveMeteorShowerView == null) {
                    mLiveMeteorShowerView = new LiveMeteorShowerView(mAvLiveActivity);
                }
                break;
            case "yanhua":// 烟花
                if (mLiveFireworkView == null) {
                    mLiveFireworkView = new LiveFireworkView(mAvLiveActivity);
                }
                break;
            case "youting":// 游艇
                if (mLiveYachtView == null) {
                    mLiveYachtView = new LiveYachtView(mAvLiveActivity);
                }
                break;
            case "bieshu":// 别墅
                if (mLiveVillaView == null) {
                    mLiveVillaView = new LiveVillaView(mAvLiveActivity);
                }
                break;
            case "aidehuoshan":// 艾德火山
                if (mLiveVolcanoView == null) {
                    mLiveVolcanoView = new LiveVolcanoView(mAvLiveActivity);
                }
                break;
        }
    }

    /**
     * 显示并开启动画
     *
     * @param imExtUserInfo
     */
    private void showAndAnimation(ImExtUserInfo imExtUserInfo) {
        // Must run after createAnimation; a type whose view was never built is skipped by its null
        // check, so an unknown type shows nothing.
        switch (imExtUserInfo.donate_type) {
            case "qiche":// 汽车
                if (mLiveCarView != null) {
                    mLiveCarView.showGift(imExtUserInfo);
                }
                break;
            case "feiji":// 飞机
                if (mLivePlaneView != null) {
                    mLivePlaneView.showGift(imExtUserInfo);
                }
                break;
            case "zuanjie":// 钻戒
                if (mLiveRingView != null) {
                    mLiveRingView.showGift(imExtUserInfo);
                }
                break;
            case "chuizi":// 锤子
                if (mLiveHammerView != null) {
                    mLiveHammerView.showGift(imExtUserInfo);
                }
                break;
            case "meme":// 么么哒
                if (mLiveKissView != null) {
                    mLiveKissView.showGift(imExtUserInfo);
                }
                break;
            case "sirendaoyu":// 私人岛屿
                if (mSeeSeaAnimationView != null) {
                    mSeeSeaAnimationView.showGift(imExtUserInfo);
                }
                break;
            case "liuxingyu":// 流星雨
                if (mLiveMeteorShowerView != null) {
                    mLiveMeteorShowerView.showGift(imExtUserInfo);
                }
                break;
            case "yanhua":// 烟花
                if (mLiveFireworkView != null) {
                    mLiveFireworkView.showGift(imExtUserInfo);
                }
                break;
            case "youting":// 游艇
                if (mLiveYachtView != null) {
                    mLiveYachtView.showGift(imExtUserInfo);
                }
                break;
            case "bieshu":// 别墅
                if (mLiveVillaView != null) {
                    mLiveVillaView.showGift(imExtUserInfo);
                }
                break;
            case "aidehuoshan":// 艾德火山
                if (mLiveVolcanoView != null) {
                    mLiveVolcanoView.showGift(imExtUserInfo);
                }
                break;
        }
    }

    /**
     * Locks on the class object, the same lock stop() takes, so the two do not run at the same
     * time.
     */
    public void destroy() {
        synchronized (GiftAnimationFactory.class) {
            // car
            if (mLiveCarView != null) {
                mLiveCarView.recycle();
                mLiveCarView = null;
            }
            // plane
            if (mLivePlaneView != null) {
                mLivePlaneView.recycle();
                mLivePlaneView = null;
            }
            // meteor shower
            if (mLiveMeteorShowerView != null) {
                mLiveMeteorShowerView.recycle();
                mLiveMeteorShowerView = null;
            }
            // ring
            if (mLiveRingView != null) {
                mLiveRingView.recycle();
                mLiveRingView = null;
            }
            // see sea
            mSeeSeaAnimationView = null;
            // kiss
            if (mLiveKissView != null) {
                // The kiss view is stopped rather than recycled; for the private island view
                // above, only the reference is dropped.
                mLiveKissView.stop();
                mLiveKissView = null;
            }
            // hammer
            if (mLiveHammerView != null) {
                mLiveHammerView.recycle();
                mLiveHammerView = null;
            }
            // 烟花
            if (mLiveFireworkView != null) {
                mLiveFireworkView.recycle();
                mLiveFireworkView = null;
            }
            // 游艇
            if (mLiveYachtView != null) {
                mLiveYachtView.recycle();
                mLiveYachtView = null;
            }
            // 别墅
            if (mLiveVillaView != null) {
                mLiveVillaView.recycle();
                mLiveVillaView = null;
            }
            // 火山
            if (mLiveVolcanoView != null) {
                mLiveVolcanoView.recycle();
                mLiveVolcanoView = null;
            }

            isDisplaying = false;
            // Dropping the activity means playAnimation returns at once until setContext is called
            // again.
            mActivityWeakReference = null;
            System.gc();
        }
    }

    /**
     * Only clears the displaying flag; the views and isDisplaying()'s time window are left
     * unchanged.
     */
    public void stop() {
        synchronized (GiftAnimationFactory.class) {
            isDisplaying = false;
        }
    }

}
