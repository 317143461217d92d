/*
 * Shows a user's entry effect as two images, a background and a master image, both loaded from an
 * EnterEffect. setEnterEffect loads them and sizes them from the screen width, so the layout
 * follows the device's width.
 */
package com.belvilor.android.general_video.live.selfmedia.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.model.EnterEffect;

public class PersonalEnterEffectView extends LinearLayout {

    private ImageView mEnterBgImg;
    private ImageView mEnterMaterImg;

    public PersonalEnterEffectView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_personal_enter_effect_view, this);
        // Width is set to match the parent and height to wrap content, with children stacked
        // vertically.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        mEnterBgImg = (ImageView) findViewById(R.id.img_enter_bg);
        mEnterMaterImg = (ImageView) findViewById(R.id.img_enter_master);
    }

    public PersonalEnterEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_personal_enter_effect_view, this);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        mEnterBgImg = (ImageView) findViewById(R.id.img_enter_bg);
        mEnterMaterImg = (ImageView) findViewById(R.id.img_enter_master);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PersonalEnterEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_personal_enter_effect_view, this);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        mEnterBgImg = (ImageView) findViewById(R.id.img_enter_bg);
        mEnterMaterImg = (ImageView) findViewById(R.id.img_enter_master);
    }

    /**
     * A null effect is ignored, so the images and their sizes stay as they were.
     */
    public void setEnterEffect(EnterEffect enterEffect){
        if (enterEffect != null){
            // Both loads pass R.drawable.transparent as the third argument to loadImage.
            ImageLoaderUtil.loadImage(enterEffect.totalBg, mEnterBgImg, R.drawable.transparent);
            ImageLoaderUtil.loadImage(enterEffect.master, mEnterMaterImg, R.drawable.transparent);

            // The height is screen width × 38 / 360 in integer arithmetic, so a 1080 px wide
            // screen gives 114 px.
            mEnterBgImg.getLayoutParams().height =  ScreenUtil.getScreenWidth(getContext())*38/360;
            // The available width is the screen width minus two global_padding_15. The left margin
            // is 16.8% of that width plus one padding. With a 1080 px screen and 45 px padding,
            // 990 × 0.168 = 166.32, plus 45 gives 211.32, which the int cast truncates to 211. The
            // layout params must be a RelativeLayout's for the cast to work.
            int materLeftMargin = ScreenUtil.getScreenWidth(getContext()) - (getResources().getDimensionPixelSize(R.dimen.global_padding_15)*2);
            ((RelativeLayout.LayoutParams)mEnterMaterImg.getLayoutParams()).leftMargin = (int) ((materLeftMargin * 0.168) + getResources().getDimensionPixelSize(R.dimen.global_padding_15));
        }
    }
}
