/*
 * Plays a gesture-drawn gift. showGift sets the sender text from drawComment and rescales
 * pointList in place against the screen width. It then picks one of two logo drawables by drawType
 * and hands the points and logo to LiveRandomShowView to animate. stop halts both the parent and
 * the random show view. recycle does nothing.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.model.DrawPoint;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.view.AbsLiveFragmentChildView;

import java.util.List;

/**
 * @className: LiveShowGestureGiftView
 * @packageName: com.belvilor.android.general_video.live.txy.view
 */
public class LiveShowGestureGiftView extends AbsLiveFragmentChildView {

    private TextView mGestureGifNameTv;

    private LiveRandomShowView randomShowView;

    private View mLogoView;

    public LiveShowGestureGiftView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_show_gesture_gift_view, this);
        mGestureGifNameTv = (TextView) findViewById(R.id.sender_name);
        randomShowView = (LiveRandomShowView) findViewById(R.id.live_random_show_view);
        mLogoView = findViewById(R.id.gift_logo);
    }

    public LiveShowGestureGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_show_gesture_gift_view, this);
        mGestureGifNameTv = (TextView) findViewById(R.id.sender_name);
        randomShowView = (LiveRandomShowView) findViewById(R.id.live_random_show_view);
        mLogoView = findViewById(R.id.gift_logo);
    }

    @TargetApi(11)
    public LiveShowGestureGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_live_show_gesture_gift_view, this);
        mGestureGifNameTv = (TextView) findViewById(R.id.sender_name);
        randomShowView = (LiveRandomShowView) findViewById(R.id.live_random_show_view);
        mLogoView = findViewById(R.id.gift_logo);
    }

    /**
     * Mutates the points in place, so passing the same ImExtUserInfo to showGift twice scales its
     * points twice. Both axes are multiplied by the screen width, and y is also shifted down by
     * 100 dp. With width 1080 and density 3, (0.5, 0.2) becomes x 540 and y 216 + 300 = 516. A
     * null or empty list is skipped.
     */
    private void calculatePoint(List<DrawPoint> pointList) {
        if (!CommonUtil.isEmpty(pointList)) {
            for (DrawPoint drawPoint : pointList) {
                drawPoint.x = drawPoint.x * ScreenUtil.getScreenWidth(getContext());
                //屏幕全屏绘制计算
                drawPoint.y = drawPoint.y * ScreenUtil.getScreenWidth(getContext()) + ScreenUtil.dip2px(getContext(), 100f);
            }
        }
    }

    @Override
    public void showGift(ImExtUserInfo userInfo) {
        super.showGift(userInfo);

        mGestureGifNameTv.setText(userInfo.drawComment);

        calculatePoint(userInfo.pointList);
        // drawType 1 picks the anthomaniac drawable and any other value the love drawable. The
        // same resource id serves as the logo background and is passed to the random show view.
        int logod = 1 == userInfo.drawType ? R.drawable.ic_live_anthomaniac_s : R.drawable.ic_live_love_s;
        mLogoView.setBackgroundResource(logod);
        // Points and logo must be set before start, since start runs the animation over what
        // setPointList supplied.
        randomShowView.setPointList(userInfo.pointList, logod);
        randomShowView.start();
    }

    @Override
    public void stop() {
        super.stop();
        randomShowView.stop();
    }

    @Override
    public void recycle() {

    }
}
