/*
 * Plays the full-screen sea gift animation with the sender's name drawn on top, and tears itself
 * down afterwards. showGift sets the name and then defers to the base class. SeeSeaView then calls
 * onAnimationReady, which marks the view as showing and starts the animation, and later
 * onAnimationComplete, which schedules stop two seconds on.
 */
package com.belvilor.android.general_video.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.manager.GiftAnimationFactory;
import com.belvilor.android.general_video.live.txy.view.SeeSeaView;

/**
 * 大礼物动画View, 以及显示送礼者的名字
 *
 */
public class SeeSeaAnimationView extends AbsBigGiftView implements SeeSeaView.HeavyAnimationViewListener {

    private TextView bigGiftSendPersonTV;
    private SeeSeaView seeSeaView;

    public SeeSeaAnimationView(Context context, long delay) {
        this(context, null, delay);
    }

    public SeeSeaAnimationView(Context context, AttributeSet attrs, long delay) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_animation_container, this);
        bigGiftSendPersonTV = (TextView) findViewById(R.id.big_gift_send_person);
        seeSeaView = new SeeSeaView(getContext(), delay);
        // Index 0 places the animation beneath the inflated children, so the sender name draws
        // over it.
        addView(seeSeaView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        seeSeaView.setListener(this);
        mCanShowWaquXiu = false;
    }

    @Override
    public void showGift(ImExtUserInfo info) {
        bigGiftSendPersonTV.setText(info.data);
        super.showGift(info);
    }

    @Override
    public void stop() {
        // Cleanup runs only while isShowing is true. The null check on seeSeaView keeps a repeated
        // stop from stopping it twice, and super.stop runs in every case.
        if (isShowing) {
            if (seeSeaView != null) {
                seeSeaView.stop();
                seeSeaView = null;
            }
            bigGiftSendPersonTV = null;
            GiftAnimationFactory.getInstance().stop();
        }
        super.stop();
    }

    @Override
    public void recycle() {

    }


    @Override
    public void onAnimationReady() {
        if (seeSeaView != null) {
            isShowing = true;
            seeSeaView.start();
        }
    }

    @Override
    public void onAnimationComplete() {
        // The view stays up for 2000 ms after the animation finishes before stop runs.
        postDelayed(this::stop, 2000);
    }
}
