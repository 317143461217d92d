/*
 * Shows a full-width bottom menu in a focusable PopupWindow that subclasses fill with share,
 * delete, keep, favor and scan-later items. The constructor inflates the layout, builds every item
 * hidden, and adds them to the container through resetMenuContainer. On show, the menu area fades
 * in, and a delayed Handler message then slides the container up and makes every view in
 * mMenuItemViews visible. That means which items appear is set by the list's contents, not by each
 * item's own visibility. A click that reaches the menu area dismisses the popup.
 */
package com.belvilor.android.general_video.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.utils.SdkLevelUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class ActionPopupWindow {

    public Context mContext;
    protected PopupWindow mPopupWindow;
    //菜单容器
    protected ViewGroup mMenuContainer;
    //菜单区域
    protected ViewGroup mMenuArea;
    //分享
    protected TextView mTvShare;
    //删除
    protected TextView mTvDelete;
    //保存
    protected TextView mTvKeep;
    //收藏
    protected TextView mTvFavor;
    //稍后
    protected TextView mScanLaterTv;
    //菜单item
    protected List<View> mMenuItemViews;
    protected String mRefer = "";


    public ActionPopupWindow(Context context){
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.include_item_menu, null);
        // Passing true makes the window focusable, so it takes key input while shown.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The no-argument ColorDrawable is transparent; giving the window a non-null background
        // lets outside touches and the back key dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());

        mMenuContainer = (ViewGroup)view.findViewById(R.id.v_menu_container);
        mMenuArea = (ViewGroup)view.findViewById(R.id.v_menu_area);

        // Any click that reaches the menu area itself closes the popup.
        mMenuArea.setOnClickListener(new ExOnclickListener());

        mTvShare = createMenuView(R.string.action_share);
        mTvDelete = createMenuView(R.string.action_delete);
        mTvKeep = createMenuView(R.string.action_keep);
        mTvFavor = createMenuView(R.string.action_favor);
        mScanLaterTv = createMenuView(R.string.action_scan_later);
        // Created after the items are built; resetMenuContainer needs it to be non-null.
        mMenuItemViews = new ArrayList<>();

        resetMenuContainer();
    }

    /**
     * 重置菜单按钮
     */
    protected void resetMenuContainer(){
        // Rebuilds the list and container in a fixed top-to-bottom order (scan later, keep, favor,
        // delete, share), removing anything a subclass added before.
        mMenuItemViews.clear();
        mMenuItemViews.add(mScanLaterTv);
        mMenuItemViews.add(mTvKeep);
        mMenuItemViews.add(mTvFavor);
        mMenuItemViews.add(mTvDelete);
        mMenuItemViews.add(mTvShare);
        mMenuContainer.removeAllViews();
        for(View v : mMenuItemViews) {
            v.setVisibility(View.GONE);
            mMenuContainer.addView(v);
        }
    }

    private class ExOnclickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            dismiss();
        }
    }

    /**
     * Created with the no-argument constructor, so it is tied to the looper of the thread that
     * builds the popup, and that thread must have one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            View view = (View)msg.obj;
            view.setVisibility(View.VISIBLE);
            // Slides the container up from one parent height below its place to its final position
            // over 200 ms.
            Animation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_SELF,0.0f,
                    Animation.RELATIVE_TO_PARENT,1.0f,
                    Animation.RELATIVE_TO_SELF,0.0f);
            mShowAction.setDuration(200);
            view.setAnimation(mShowAction);
            mShowAction.start();

            // Every listed item becomes visible here, whatever visibility it had before.
            for(View mView : mMenuItemViews) {
                mView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 开始动画
     */
    private void startMenuAnimation(){
        //整个menu渐变
        mMenuArea.setVisibility(View.GONE);
        // The menu area fades in over 260 ms, and the container's slide starts at 160 ms, so the
        // slide ends at 360 ms, after the fade has finished.
        Animation mShowAction = new AlphaAnimation(0, 1);
        mShowAction.setDuration(260);
        mMenuArea.setVisibility(View.VISIBLE);
        mMenuArea.setAnimation(mShowAction);
        mShowAction.start();

        //延迟显示菜单按钮
        int delay = 160;

        Message msg = new Message();
        msg.obj = mMenuContainer;
        mHandler.sendMessageDelayed(msg, delay);
    }


    public void show() {
        // A popup that is already showing is left alone, so repeat calls do not restart the
        // animations. The context must be a BaseActivity for the cast to succeed.
        if(mPopupWindow != null && !mPopupWindow.isShowing()) {
            View parent =((BaseActivity)mContext).findViewById(android.R.id.content);
            // On Nougat or later the window is anchored with Gravity.BOTTOM; earlier versions use
            // NO_GRAVITY at offset 0,0.
            if(SdkLevelUtil.isNougatOrLater()) {
                mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            } else {
                mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            }
            mPopupWindow.setFocusable(true);
            startMenuAnimation();
        }
    }

    public void dismiss() {
        if(mPopupWindow != null) {
            mPopupWindow.dismiss();
            // Focus is dropped on dismiss and restored by show, so the pair can be called
            // repeatedly.
            mPopupWindow.setFocusable(false);
        }
    }

    public boolean isShowing(){
        if(mPopupWindow != null){
            return mPopupWindow.isShowing();
        }
        return false;
    }


    /**
     * 创建菜单项
     */
    protected TextView createMenuView(int text) {
        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(mContext);
        tv.setLayoutParams(pm);
        tv.setBackgroundColor(mContext.getResources().getColor(R.color.bg_card_color));
        // Gives 15 dp of padding above and below, converted to pixels.
        tv.setPadding(0, ScreenUtil.dip2px(mContext,15), 0, ScreenUtil.dip2px(mContext,15));
        tv.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
        // getDimension already returns pixels, so the size is applied in pixel units to avoid
        // scaling it a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_mid));
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setVisibility(View.GONE);
        return tv;
    }

    /**
     * 创建右侧带图标的菜单项
     */
    protected TextView createMenuView(int text, int drawable) {
        TextView tv = createMenuView(text);
        // Places the drawable on the right edge; zero leaves the other three sides empty.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
        return tv;
    }

}
