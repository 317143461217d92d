/*
 * Base class for overlay panels in the live room activity. Each panel is a RelativeLayout that
 * adds itself to and removes itself from the hosting activity, and both steps are skipped once the
 * activity is finishing. It also holds shared helpers for entry animations, a recharge prompt that
 * leads to the pay screen, and delayed soft keyboard show and hide. Subclasses override canBack
 * and canRemoved, which both default to true, and set the flag that needHideWaquShow returns.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.pay.ui.PayActivity;
import com.belvilor.android.general_video.utils.ShortcutsUtil;

public abstract class AbsBaseLiveView extends RelativeLayout {

    /**
     * Set from getContext in every constructor, so the view must be created with the live activity
     * as its context or the cast fails.
     */
    protected AvLiveActivity mAvLiveActivity;
    protected String mRefer = "";
    private LiveExistDialog mPayDialog;
    private boolean hideWaquShow;

    public AbsBaseLiveView(Context context) {
        super(context);
        initView();
    }

    public AbsBaseLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AbsBaseLiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    private void initView() {
        mAvLiveActivity = (AvLiveActivity) getContext();
    }

    public void showView() {
        if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
            setVisibility(View.VISIBLE);
            // Visibility is set before the activity attaches the view.
            mAvLiveActivity.addView(this);
        }
    }

    public void hideView() {
        if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
            setVisibility(View.GONE);
            mAvLiveActivity.removeView(this);
        }
    }

    /**
     * 是否隐藏瓦趣秀装扮状态
     */
    public void hideWaquShow(boolean hide){
        hideWaquShow = hide;
    }

    public boolean needHideWaquShow(){
        return hideWaquShow;
    }

    /**
     * 显示时监听back
     */
    public boolean canBack() {
        return true;
    }
    /**
     * 是否可被移除
     */
    public boolean canRemoved() {
        return true;
    }

    /**
     * 显示动画
     *
     * @param view
     * @param anim
     */
    public void showViewAnim(View view, Animation anim) {
        if (view != null && anim != null) {
            view.clearAnimation();
            view.startAnimation(anim);
        }
    }

    public Animation getAnimation(int animId) {
        return AnimationUtils.loadAnimation(mAvLiveActivity, animId);
    }

    /**
     * 充值
     */
    public void rechargeWaDiamond() {
        // One dialog is kept per view. If it is already on screen it is dismissed, then shown
        // again with the same text.
        if (mPayDialog == null) {
            mPayDialog = new LiveExistDialog(mAvLiveActivity);
        } else {
            if (mPayDialog.isShowing()) {
                mPayDialog.dismiss();
            }
        }

        // Logs an analytics event each time the prompt is shown, tagged with the activity's source
        // refer.
        Analytics.getInstance().event("chipps", "refer:recharge_dia_mic", "source:" + mAvLiveActivity.getSourceRefer());
        mPayDialog.showDialog(-1, "蛙钻不足，是否去充值?", "去充值", "暂不充值", new LiveExistDialog.LiveDialogListener() {

            @Override
            public void posListener() {
                if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                    mPayDialog.dismiss();
                }
                // Opens the pay screen with the activity's refer plus "_top" as its refer, then
                // logs the recharge click.
                PayActivity.invoke(mAvLiveActivity, "wadiamond", mAvLiveActivity.getRefer() + "_top", 138);

                Analytics.getInstance().event("btncli", "refer:recharge_dia_mic", "type:recharge", "source:" + mAvLiveActivity.getSourceRefer());
            }

            @Override
            public void cancleListener() {
                if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                    mPayDialog.dismiss();
                }
            }
        });
    }

    protected void showInputSoft(View editView) {
        // Posted on this view 100 ms later rather than run at once.
        postDelayed(() -> ShortcutsUtil.showSoftInput(mAvLiveActivity, editView), 100);
    }

    protected void hideInputSoft(boolean hideView, View editView) {
        // Hides the keyboard first and then, when hideView is true, removes the panel in the same
        // delayed run.
        postDelayed(() -> {
            ShortcutsUtil.hideSoftInput(mAvLiveActivity, editView);
            if (hideView) {
                hideView();
            }
        }, 100);
    }
}
