/*
 * Shows a small overlay holding a mute icon, a bubble icon and a count badge, and adds it to the
 * activity's WindowManager as soon as the object is built. All three child views start hidden, and
 * callers reveal them through showMuteIv, showBubbleTv and setCount. refreshMuteIv re-reads the
 * stored preference to update the mute icon, and remove() detaches the overlay from the window
 * manager.
 */
package com.belvilor.android.general_video.feedback;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.SettingsActivity;

/**
 * 反馈悬浮窗
 */
public class FbFloatingWs {

    private Activity mActivity;
    private RelativeLayout mFloatLayout;
    private WindowManager mWindowManager;
    private ImageView mMuteIv;
    private ImageView mBubbleIv;
    private TextView mTipSizeTv;

    public FbFloatingWs(Activity activity){
        this.mActivity = activity;
        createView();
    }

    private void createView()
    {
        mWindowManager = mActivity.getWindowManager();
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = 2;
        wmParams.format = 1;

        wmParams.flags = 8;

        // With BOTTOM|RIGHT gravity, x and y count inward from the right and bottom edges, so the
        // overlay sits 10dp from the right and 80dp above the bottom.
        wmParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        wmParams.x = ScreenUtil.dip2px(mActivity, 10);
        wmParams.y = ScreenUtil.dip2px(mActivity, 80);

        mFloatLayout = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.include_fb_floating_ws, null);
        mTipSizeTv = (TextView) mFloatLayout.findViewById(R.id.tv_tip_size);

        mMuteIv = (ImageView) mFloatLayout.findViewById(R.id.iv_mute);
        mBubbleIv = (ImageView) mFloatLayout.findViewById(R.id.iv_bubble);

        // The mute image is set before the icon is hidden, so it is already correct when
        // showMuteIv later reveals it.
        refreshMuteIv();
        mMuteIv.setVisibility(View.GONE);
        mTipSizeTv.setVisibility(View.GONE);
        mBubbleIv.setVisibility(View.GONE);
        mWindowManager.addView(mFloatLayout, wmParams);
    }

    public void refreshMuteIv(){
        // The preference defaults to true, so with nothing stored the ic_unmute drawable is shown.
        mMuteIv.setImageResource(PrefsUtil.getBooleanPrefs("flag_pre_view_mute", true) ? R.drawable.ic_unmute :R.drawable.ic_mute);
    }

    public ImageView getMuteIv(){
        return mMuteIv;
    }

    public ImageView getBubbleTv(){
        return mBubbleIv;
    }

    public void setCount(int count){
        // A count of 0 hides the badge; any other value, such as 5, shows its decimal text "5".
        if(count == 0){
            mTipSizeTv.setVisibility(View.GONE);
        }else{
            mTipSizeTv.setVisibility(View.VISIBLE);
            mTipSizeTv.setText(String.valueOf(count));
        }
    }

    public void setVisibility(int visibility){
        mFloatLayout.setVisibility(visibility);
    }

    public void showMuteIv(){
        // Reveals the mute icon only when SettingsActivity.previewable() is true; otherwise it
        // stays gone.
        mMuteIv.setVisibility(SettingsActivity.previewable() ? View.VISIBLE : View.GONE);
    }

    public void showBubbleTv(){
        mBubbleIv.setVisibility(View.VISIBLE);
    }

    public void remove(){
        if(mFloatLayout != null){
            // Exceptions from removeView, such as one from a second call after the view is
            // detached, are logged rather than thrown.
            try {
                mWindowManager.removeView(mFloatLayout);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

}
