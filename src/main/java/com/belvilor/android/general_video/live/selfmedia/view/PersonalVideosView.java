/*
 * Header entry point to an anchor's full list of on-demand videos, showing the count and opening
 * CompleteVideoActivity on tap. setPgcVideoCount controls visibility and remembers the count, and
 * setAnchor supplies the uid; onClick needs both.
 */
package com.belvilor.android.general_video.live.selfmedia.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.snap.ui.CompleteVideoActivity;

/**
 * 个人页点播视频入口
 */

public class PersonalVideosView extends LinearLayout implements View.OnClickListener {
    /**
     * Kept from init so the click handler can launch the activity from the context the view was
     * built with.
     */
    private Context mContext;

    private RelativeLayout mPgcVideoLayout;
    private TextView mPgcVideoCountTv;
    /**
     * Non-null only when the (Context, String) constructor is used.
     */
    private String mRefer;

    private Anchor mAnchor;
    /**
     * Cached so the value passed to CompleteVideoActivity matches the count currently on screen.
     */
    private int mVideoCount;

    public PersonalVideosView(Context context) {
        super(context);
        init(context);
    }

    public PersonalVideosView(Context context, String refer) {
        super(context);
        this.mRefer = refer;
        init(context);
    }

    public PersonalVideosView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(11)
    public PersonalVideosView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public PersonalVideosView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.include_personal_videos_header, this);
        mPgcVideoLayout = (RelativeLayout) findViewById(R.id.rlayout_all_pgc_videos);
        mPgcVideoCountTv = (TextView) findViewById(R.id.tv_pgc_video_count);
        mPgcVideoLayout.setOnClickListener(this);
    }

    public void setPgcVideoCount(int count) {
        this.mVideoCount = count;
        // A count of zero or below hides the entry row entirely, so it cannot be tapped.
        if (count > 0) {
            mPgcVideoLayout.setVisibility(VISIBLE);
            // The number is formatted by CommonUtil.getFilterCount rather than shown raw.
            mPgcVideoCountTv.setText(CommonUtil.getFilterCount(count));
        } else {
            mPgcVideoLayout.setVisibility(GONE);
        }
    }

    public void setAnchor(Anchor anchor) {
        // Ignores null so a previously set anchor is kept.
        if (anchor == null) {
            return;
        }
        mAnchor = anchor;
    }

    @Override
    public void onClick(View v) {
        if (v == mPgcVideoLayout) {
            // A tap does nothing until an anchor with a uid that StringUtil.isNotNull accepts has
            // been set.
            if (mAnchor != null && StringUtil.isNotNull(mAnchor.uid)) {
                // 跳入所有点播视频
                CompleteVideoActivity.invoke(mContext, mAnchor.uid, mVideoCount, mRefer);
            }
        }
    }
}
