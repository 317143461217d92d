/*
 * Shows a loading overlay for a live stream: a spinner image turns endlessly while a cover image
 * loads behind it. Each constructor inflates the same layout through initView. setData starts the
 * spin and picks the cover URL. Because a click listener is set, the view takes taps itself, and
 * its empty handler means they reach nothing beneath it.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;

public class LiveLoadingView extends RelativeLayout implements View.OnClickListener {

    private ImageView mLoadingView;
    private ImageView mCoverView;

    public LiveLoadingView(Context context) {
        super(context);
        initView();
    }

    public LiveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.live_loading_view, this);
        mLoadingView = (ImageView) findViewById(R.id.loading_view);
        mCoverView = (ImageView) findViewById(R.id.cover_view);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    public void setData(Live live) {
        // The pivot at 0.5 relative to self spins the image around its own centre. The animation
        // makes one full turn per 1000 ms at constant speed and repeats forever, and each call
        // starts a new one.
        RotateAnimation slide = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        slide.setInterpolator(new LinearInterpolator());
        slide.setRepeatCount(RotateAnimation.INFINITE);
        slide.setDuration(1000);
        mLoadingView.startAnimation(slide);
        // thumbnailUrl wins over imageUrl, with a transparent placeholder. If live is null or
        // neither URL is set, nothing is loaded and the cover keeps whatever it showed before.
        if (live != null && StringUtil.isNotNull(live.thumbnailUrl)) {
            ImageLoaderUtil.loadImage(live.thumbnailUrl, mCoverView, R.drawable.transparent);
        } else if (live != null && StringUtil.isNotNull(live.imageUrl)) {
            ImageLoaderUtil.loadImage(live.imageUrl, mCoverView, R.drawable.transparent);
        }
    }
}
