/*
 * Drives one Spine character in the show: it builds its own skeleton and animation state from
 * shared skeleton data, dresses it by copying attachments from installed dress skeletons, places
 * it by a status string, and plays the animation named in an action's config. Callers use
 * loadActionSkeleton (skin, place, play) or loadGiftSkeleton (place, play), then call update to
 * advance and pose the skeleton. Performance statuses register this object as the animation
 * listener, so a finished track runs onShowCompleted, which disposes the WaquShow and asks
 * RoomGiftsManager for the next show or falls back to the default pose. A failure while applying
 * an animation nulls the skeleton and state, after which update and both load methods do nothing.
 */
package com.belvilor.android.general_video.waqushow.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.live.manager.RoomGiftsManager;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.esotericsoftware.spine.Animation;
import com.belvilor.android.general_video.waqushow.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;

public class Character implements AnimationState.AnimationStateListener {

    private WaquShowAsset mWaquShowAsset;
    private AvLiveActivity mAvLiveActivity;
    private Skeleton mWaquShowSkeleton;

    private AnimationStateData animationStateData;

    private AnimationState animationState;

    private WaquShow mWaquShow;
    /**
     * Set when a performance starts playing and cleared by onShowCompleted.
     */
    private boolean isDisplaying;

    public Character(AvLiveActivity context, WaquShow waquShow, WaquShowAsset assets, SkeletonData data, boolean flipX) {
        mAvLiveActivity = context;
        mWaquShow = waquShow;
        mWaquShowAsset = assets;
        mWaquShowSkeleton = new Skeleton(data);
        mWaquShowSkeleton.setFlipX(flipX);
        animationStateData = new AnimationStateData(data);
        animationState = new AnimationState(animationStateData);
        // A time scale of 1.8 makes every animation run faster: one second of delta advances the
        // track 1.8 seconds.
        animationState.setTimeScale(1.8f * 1f);
    }

    public boolean isDisplaying() {
        return isDisplaying;
    }

    /**
     * Sets the animation on track 0 unless it is already playing and reset is false.
     *
     * @return true if the animation was (re)applied or is missing from the skeleton data
     */
    boolean applyAnimation(String name, boolean loop, boolean reset) {
        boolean result = false;
        if (name != null && animationStateData != null && animationStateData.getSkeletonData() != null) {
            try {
                Animation animation = animationStateData.getSkeletonData().findAnimation(name);

                AnimationState.TrackEntry current = animationState.getCurrent(0);
                Animation oldAnimation = current == null ? null : current.getAnimation();

                // The track is left alone when the same animation is current and reset is false; a
                // name missing from the skeleton data still reports true without touching the
                // track.
                if (reset || oldAnimation != animation) {
                    if (animation == null) {
                        result = true;
                    } else {
                        animationState.setAnimation(0, name, loop);
                        result = true;
                    }
                }
            } catch (Exception e) {
                // Dropping skeleton, state and state data stops update and both load methods, and
                // finishing the show lets the room's show queue move on.
                LogUtil.e(e);
                animationState = null;
                animationStateData = null;
                mWaquShowSkeleton = null;
                onShowCompleted();
            }
        }
        return result;
    }

    private void play(String actionId, String status) {
        if (StringUtil.isNull(actionId)) {
            return;
        }
        // The animation name comes from the action's config.json; a missing or unreadable config
        // means nothing plays.
        String name = WaquShowAsset.parseAnimationName(actionId);
        if (!StringUtil.isNull(name)) {
            switch (status) {
                // The lying pose loops; standing, editable and talking play once without touching
                // the listener, so only performances reach onShowCompleted through this call.
                case "lie":
                    applyAnimation(name, true, true);
                    break;
                case "standing":
                case "editable":
                case "talking":
                    applyAnimation(name, false, true);
                    break;
                case "perform":
                default:
                    // Covers "perform" and every unlisted status: the character counts as
                    // displaying until the animation completes.
                    isDisplaying = true;
                    // The listener is removed and re-added so that complete() for this performance
                    // runs onShowCompleted.
                    animationState.removeListener(this);
                    animationState.addListener(this);
                    applyAnimation(name, false, true);
                    break;
            }
        }
    }

    public Skeleton getSkeleton() {
        return mWaquShowSkeleton;
    }

    public void update(float delta) {
        if (animationState != null && mWaquShowSkeleton != null) {
            // State must be advanced before it is applied, so the skeleton is posed at the new
            // time.
            animationState.update(delta);
            animationState.apply(mWaquShowSkeleton);
        }
    }

    @Override
    public void event(int trackIndex, Event event) {

    }

    @Override
    public void complete(int trackIndex, int loopCount) {
        // Performances are set non-looping, so this runs once when the animation finishes and ends
        // the show.
        onShowCompleted();
    }

    private void onShowCompleted() {
        isDisplaying = false;
        // Nothing is disposed or queued once the activity is finishing.
        if (mWaquShow != null && mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
            mWaquShow.dispose();
            boolean res = RoomGiftsManager.getInstance().playWaquShow();
            // When playWaquShow returns false and the helper is not in the editable status, the
            // show is reset to the viewer's own name and then hidden or rebuilt from the helper's
            // default info and current status.
            if (!res && !"editable".equals(mAvLiveActivity.getWaquShowHelper().getStatus())) {
                mWaquShow.setMyName("我");
                if (mAvLiveActivity.getWaquShowHelper().isNeedHide()) {
                    mWaquShow.setHide(true);
                } else {
                    mWaquShow.buildDefaultAction(null, mAvLiveActivity.getWaquShowHelper().getWaquXiuDefaultInfo(), mAvLiveActivity.getWaquShowHelper().getStatus());
                }
            }
        }
    }

    @Override
    public void start(int trackIndex) {

    }

    @Override
    public void end(int trackIndex) {

    }

    private void setupPosition(String status) {
        // The side poses place x at 102 dp left of the screen's right edge; welcome moves 60 dp
        // further right, while fullscreen and perform centre horizontally.
        int widthRight = Gdx.graphics.getWidth() - ScreenUtil.dip2px(mAvLiveActivity, 102);
        // An unlisted status leaves the skeleton where it was.
        switch (status) {
            case "lie":
                mWaquShowSkeleton.setPosition(widthRight, ScreenUtil.dip2px(mAvLiveActivity, 140));
                break;
            case "welcome":
                mWaquShowSkeleton.setPosition(widthRight + ScreenUtil.dip2px(mAvLiveActivity, 60), ScreenUtil.dip2px(mAvLiveActivity, 242));
                break;
            case "standing":
            case "editable":
                mWaquShowSkeleton.setPosition(widthRight, ScreenUtil.dip2px(mAvLiveActivity, 280));
                break;
            case "talking":
                mWaquShowSkeleton.setPosition(widthRight, ScreenUtil.dip2px(mAvLiveActivity, 120));
                break;
            case "fullscreen":
                mWaquShowSkeleton.setPosition(Gdx.graphics.getWidth() / 2, 0);
                break;
            case "perform":
                mWaquShowSkeleton.setPosition(Gdx.graphics.getWidth() / 2, ScreenUtil.dip2px(mAvLiveActivity, 242));
                break;
        }
    }

    public void loadActionSkeleton(String roleId, String actionId, int[] dressIds, String status) {
        // Returns without effect once the activity is finishing or after a failed apply has nulled
        // the skeleton or state.
        if (mWaquShowAsset == null || mAvLiveActivity == null || mAvLiveActivity.isFinishing()
                || mWaquShowSkeleton == null || animationState == null) {
            return;
        }
        setupPosition(status);
        // The role's config supplies seven default dress ids, or null, used where the given ids
        // are missing or not installed.
        int[] defDressIds = WaquShowAsset.parseRoleDressIds(roleId);
        boolean res = setupSkin(status, dressIds, defDressIds);
        if(res) {
            LogUtil.d("下载蛙趣秀 paly   =========");
            play(actionId, status);
        } else if (!"lie".equals(status) && !"standing".equals(status) && !"editable".equals(status)
                && !"talking".equals(status)) {
            // a performance that cannot be dressed never completes: the room's show queue goes on
            RoomGiftsManager.getInstance().playWaquShow();
        }
    }

    /**
     * Skips skinning entirely: it only places the skeleton and plays the action on whatever
     * attachments it already has.
     */
    public void loadGiftSkeleton(String actionId, String status) {
        if (mWaquShowSkeleton == null || animationState == null) {
            return;
        }
        setupPosition(status);
        play(actionId, status);
    }

    /**
     * Returns false when the activity is gone or when no usable seven-entry id array exists.
     * Example: dressIds null with role defaults {3,-1,8,...} uses the defaults; slot 1 is skipped
     * as -1, and any default not installed fails the whole skin. With given ids, each non -1 id
     * falls back to the default at the same index when not installed, and fails only when neither
     * is installed.
     */
    private boolean setupSkin(String status, int[] dressIds, int[] defaultDressIds) {
        boolean result = false;

        if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
            return false;
        }

        if (dressIds == null || dressIds.length != 7) {
            if (defaultDressIds != null && defaultDressIds.length == 7) {
                dressIds = defaultDressIds;
            } else {
                return false;
            }
        }
        for (int i = 0; i < dressIds.length; i++) {
            // lying pose only uses the first three dress slots
            if("lie".equals(status) && i > 2) {
                break;
            }
            if (dressIds[i] != -1) {
                int dressId;
                // A reference check: true only when the role defaults replaced the given ids
                // above, so there is no further fallback.
                if (dressIds == defaultDressIds) {
                    if (WaquShowAsset.isDressExist(String.valueOf(defaultDressIds[i]))) {
                        dressId = dressIds[i];
                    } else {
                        return false;
                    }
                } else if (WaquShowAsset.isDressExist(String.valueOf(dressIds[i]))) {
                    dressId = dressIds[i];
                } else if (defaultDressIds != null && WaquShowAsset.isDressExist(String.valueOf(defaultDressIds[i]))) {
                    dressId = defaultDressIds[i];
                } else {
                    return false;
                }

                // Reached only when a fallback default id is -1, which leaves that slot undressed.
                if (dressId == -1) {
                    continue;
                }

                // A dress whose skeleton data comes back null is skipped without failing the skin.
                SkeletonData skeletonData = mWaquShowAsset.loadDressAssets(String.valueOf(dressId));
                if (skeletonData == null) {
                    continue;
                }

                Skeleton skeleton = new Skeleton(skeletonData);
                Array<Slot> slots = skeleton.getSlots();
                for (Slot slot : slots) {
                    Attachment attachment = slot.getAttachment();
                    if (attachment == null || StringUtil.isNull(attachment.getName())) {
                        continue;
                    }
                    // Each dress attachment goes into the main skeleton's slot whose name equals
                    // the attachment's name; unmatched names are ignored.
                    Slot skSlot = mWaquShowSkeleton.findSlot(attachment.getName());
                    if (skSlot != null) {
                        skSlot.setAttachment(attachment);
                    }
                }
            }
        }
        // True even if some dresses were skipped, as long as none was missing from disk.
        result = true;
        return result;
    }


}
