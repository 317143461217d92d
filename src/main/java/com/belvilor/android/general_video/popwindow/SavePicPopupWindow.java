/*
 * Builds the long-press menu with a save item and a cancel item, laid out like the other bottom
 * popups. The items get no click handling here: callers set listeners on the public fields and
 * call dismiss themselves. isShown lets a caller check whether the menu is already up before
 * showing it again.
 */
package com.belvilor.android.general_video.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 长按图片弹出的菜单: 保存图片, 取消; 点击由调用方设置
 */
public class SavePicPopupWindow {

    /**
     * Public so the caller can attach click listeners; neither field has one otherwise.
     */
    public TextView mSavePic;
    public TextView mCancle;
    private Activity mActivity;
    private PopupWindow mPopupWindow;

    public SavePicPopupWindow(Activity activity) {
        mActivity = activity;
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(0xFFFFFFFF);
        mSavePic = addItem(menu, "保存图片");
        mCancle = addItem(menu, "取消");
        // Focusable and full width; together with the empty background below, a touch outside or
        // Back closes it.
        mPopupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
    }

    private TextView addItem(LinearLayout menu, String text) {
        TextView item = new TextView(mActivity);
        item.setText(text);
        item.setTextColor(0xFF333333);
        item.setGravity(Gravity.CENTER);
        // At density 3.0 the padding is 42 px above and below each item.
        int pad = (int) (14 * mActivity.getResources().getDisplayMetrics().density);
        item.setPadding(0, pad, 0, pad);
        menu.addView(item);
        return item;
    }

    public void show() {
        // Shown along the bottom of the Activity's window with no offset.
        mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public boolean isShown() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
