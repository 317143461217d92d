package com.belvilor.android.general_video.dynamic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

/**
 * 动态消息提示条
 */
public class DynamicMsgTipView extends LinearLayout {

    private CircleImageView mUserPicIv;
    private TextView mTipCountTv;

    public DynamicMsgTipView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layer_dynamic_tip, this);
        mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
        mTipCountTv = (TextView) findViewById(R.id.tv_tip_count);
    }

    public DynamicMsgTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layer_dynamic_tip, this);
        mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
        mTipCountTv = (TextView) findViewById(R.id.tv_tip_count);
    }

    /**
     * 设置用户头像
     * @param picUrl
     */
    public void setUserPic(String picUrl) {
        // A URL that StringUtil.isNotNull rejects leaves the current picture unchanged.
        if (mUserPicIv != null && StringUtil.isNotNull(picUrl)) {
            ImageLoaderUtil.loadImage(picUrl, mUserPicIv, R.drawable.ic_me_user);
        }
    }

    /**
     * 设置消息数量
     * @param count
     */
    public void setTipCount(int count) {
        // Zero or a negative count hides the bar. A positive count only changes the text and does
        // not make the bar visible; animShowView does that.
        if (count <= 0) {
            setVisibility(View.GONE);
        } else {
            // The count is capped for display: 5 shows "5条", 12 shows "9+条".
            mTipCountTv.setText(count > 9 ? "9+条" : count + "条");
        }
    }

    /**
     * 显示动画
     */
    public void animShowView() {
        // Cancels any slide still running so a show does not overlap a pending hide. A cancelled
        // hide ends at once and sets GONE, so VISIBLE is set after it.
        clearAnimation();
        setVisibility(View.VISIBLE);
        Animation mInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        startAnimation(mInAnim);
    }

    /**
     * 隐藏动画
     */
    public void animHideView() {
        clearAnimation();
        Animation mOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        startAnimation(mOutAnim);
        mOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only when the slide-out ends, so the bar stays visible while it
                // slides away.
                setVisibility(View.GONE);
            }
        });
    }

}
