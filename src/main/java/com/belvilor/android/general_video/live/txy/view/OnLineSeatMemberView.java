/*
 * Draws the single on-mic seat of a live room: an avatar, a mute badge, a ripple shown while the
 * seated user speaks, and a GIF overlay for face emojis. State arrives through onLineMicUpdate,
 * which refreshes the seat from an OnLineMic snapshot; showFaceEmojView plays an emoji GIF over
 * it. A seat tap is routed to the activity's LiveOnMicHelper, either showing the seated member's
 * info or asking to go on mic, after a purchase check through LiveUtil.canBuy. The helper and the
 * current user are read from the hosting AvLiveActivity once, at construction.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.helper.LiveOnMicHelper;
import com.belvilor.android.general_video.live.model.OnLineMic;
import com.belvilor.android.general_video.live.model.SeatMember;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.LiveUtil;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

public class OnLineSeatMemberView extends LinearLayout implements View.OnClickListener {

    /**
     * Initialised right after the superclass constructor, so getContext is already set; the host
     * must be an AvLiveActivity or construction throws ClassCastException.
     */
    private AvLiveActivity mAvLiveActivity = (AvLiveActivity) getContext();

    private RelativeLayout mSingleSeatRlayout;
    private CircleImageView mSingleSeatIv;
    private ImageView mSingleForbidIv;//禁言标识
    private RippleBackground mSingleSeatOnlineAnimIv;
    private AsyncGifImageView mSingleGifView;

    /**
     * Fetched once in each constructor; a helper created later in the activity is not picked up.
     */
    private LiveOnMicHelper mOnLineHelper;

    /**
     * Snapshot of the activity's user at construction, used only to keep the live creator from
     * requesting the seat.
     */
    private UserInfo userInfo;

    @TargetApi(11)
    public OnLineSeatMemberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The three constructors run the same binding steps; a change to the layout ids must be
        // made in each.
        inflate(mAvLiveActivity, R.layout.layer_live_on_line_member, this);
        mSingleSeatRlayout = (RelativeLayout) findViewById(R.id.rlayout_single_seat);
        mSingleSeatIv = (CircleImageView) findViewById(R.id.iv_online_single_user);
        mSingleForbidIv = (ImageView) findViewById(R.id.iv_single_forbid);
        mSingleSeatOnlineAnimIv = (RippleBackground) findViewById(R.id.rip_anim_single_on_line);
        mSingleGifView = (AsyncGifImageView) findViewById(R.id.gif_single_face);

        mOnLineHelper = mAvLiveActivity.getLiveOnMicHelper();
        userInfo = mAvLiveActivity.getUserInfo();

        mSingleSeatRlayout.setOnClickListener(this);
    }

    public OnLineSeatMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(mAvLiveActivity, R.layout.layer_live_on_line_member, this);

        mSingleSeatRlayout = (RelativeLayout) findViewById(R.id.rlayout_single_seat);
        mSingleSeatIv = (CircleImageView) findViewById(R.id.iv_online_single_user);
        mSingleForbidIv = (ImageView) findViewById(R.id.iv_single_forbid);
        mSingleSeatOnlineAnimIv = (RippleBackground) findViewById(R.id.rip_anim_single_on_line);
        mSingleGifView = (AsyncGifImageView) findViewById(R.id.gif_single_face);

        mOnLineHelper = mAvLiveActivity.getLiveOnMicHelper();
        userInfo = mAvLiveActivity.getUserInfo();

        mSingleSeatRlayout.setOnClickListener(this);
    }

    public OnLineSeatMemberView(Context context) {
        super(context);
        inflate(mAvLiveActivity, R.layout.layer_live_on_line_member, this);
        mSingleSeatRlayout = (RelativeLayout) findViewById(R.id.rlayout_single_seat);
        mSingleSeatIv = (CircleImageView) findViewById(R.id.iv_online_single_user);
        mSingleForbidIv = (ImageView) findViewById(R.id.iv_single_forbid);
        mSingleSeatOnlineAnimIv = (RippleBackground) findViewById(R.id.rip_anim_single_on_line);
        mSingleGifView = (AsyncGifImageView) findViewById(R.id.gif_single_face);
        mOnLineHelper = mAvLiveActivity.getLiveOnMicHelper();
        userInfo = mAvLiveActivity.getUserInfo();
        mSingleSeatRlayout.setOnClickListener(this);
    }

    /**
     * Lets the host stop the ripple, for example when leaving the room, without sending a new seat
     * snapshot.
     */
    public void stopRippleAnimation() {
        stopOnLineAnim(mSingleSeatOnlineAnimIv);
    }

    /**
     * Visibility is toggled together with the animation so a stopped ripple leaves no frame on
     * screen.
     */
    private void startOnLineAnim(RippleBackground iv) {
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
            iv.startRippleAnimation();
        }
    }

    private void stopOnLineAnim(RippleBackground iv) {
        if (iv != null) {
            iv.stopRippleAnimation();
            iv.setVisibility(View.GONE);
        }
    }

    /**
     * The seat type argument is ignored because this view has only the single seat.
     */
    public void showFaceEmojView(String sitType, String gifUrl, int times) {
        showEmoj(mSingleGifView, gifUrl, times);
    }

    private void showEmoj(final AsyncGifImageView gifImageView, String gifUrl, int times) {
        if (gifImageView != null) {
            // Stopping first restarts the overlay when a new emoji arrives while one is still
            // playing.
            gifImageView.stop();
            gifImageView.start(gifUrl, times, null, new AsyncGifImageView.GifDisplayListener() {
                @Override
                public void onStart() {
                    gifImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStop() {
                    gifImageView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void updateSingleUser(OnLineMic onLineMic) {
        if (onLineMic != null) {
            // A missing user or empty uid means the seat is free: no badge, no ripple, and the
            // add-seat image in place of an avatar.
            if (onLineMic.single == null || StringUtil.isNull(onLineMic.single.uid)) {
                mSingleForbidIv.setVisibility(View.GONE);
                stopOnLineAnim(mSingleSeatOnlineAnimIv);
                ImageLoaderUtil.loadImage(R.drawable.ic_add_seat, mSingleSeatIv);
            } else {
                ImageLoaderUtil.loadImage(onLineMic.single.picAddress, mSingleSeatIv);
                if (onLineMic.single.isForbid) {
                    mSingleForbidIv.setVisibility(View.VISIBLE);
                    // A muted user is forced to not speaking, which writes into the passed
                    // snapshot and keeps the ripple off below.
                    onLineMic.single.isSpeak = false;
                } else {
                    mSingleForbidIv.setVisibility(View.GONE);
                }

                // The ripple follows isSpeak, after the mute override above.
                if (onLineMic.single.isSpeak) {
                    startOnLineAnim(mSingleSeatOnlineAnimIv);
                } else {
                    stopOnLineAnim(mSingleSeatOnlineAnimIv);
                }
            }
        }
    }

    private void updateOnLineUser(OnLineMic onLineMic) {
        updateSingleUser(onLineMic);
    }

    @Override
    public void onClick(View v) {
        if (mAvLiveActivity != null &&
                !mAvLiveActivity.isFinishing() && mOnLineHelper != null) {
            // The seat action runs only when LiveUtil.canBuy returns false; leaving one's own seat buys nothing.
            if (mOnLineHelper.isOnSeat() || !LiveUtil.canBuy(mAvLiveActivity, 0,
                    mAvLiveActivity.getRefer(), mAvLiveActivity.getLive(),
                    mAvLiveActivity.getString(R.string.login_tip_on_line), "seat", "live_inside", "wadiamond")) {
                SeatMember seatMember = null;
                if (v == mSingleSeatRlayout) {
                    // Nothing happens when the activity's isForbidden check returns true.
                    if (!mAvLiveActivity.isForbidden(true)) {
                        seatMember = mOnLineHelper.getSeatMember("single");
                        // A seated member opens their info panel; an empty seat sends a mic
                        // request, except for the live creator, for whom the tap does nothing.
                        if (seatMember != null && !StringUtil.isNull(seatMember.uid)) {
                            mOnLineHelper.showMemberInfoView(seatMember, "single");
                        } else if (userInfo == null || !userInfo.isLiveCreater) {
                            mOnLineHelper.doActionOnMic("single");
                        }
                    }
                }
            }
        }
    }

    public void onLineMicUpdate(OnLineMic onLineMic) {
        // A null snapshot is ignored, leaving the seat as last drawn.
        if (onLineMic != null) {
            updateOnLineUser(onLineMic);
        }
    }
}
