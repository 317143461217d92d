/*
 * Shows a bottom menu with three items: take a photo, pick from the album, or cancel. Every tap
 * closes the menu first. A photo tap goes to the listener the caller registered, since the caller
 * decides where the photo is stored. An album tap starts the system image picker from the host
 * Activity, and the result comes back to that Activity's onActivityResult with request code 129.
 * The context is cast to Activity in show and for the album item, so it has to be an Activity.
 */
package com.belvilor.android.general_video.popwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 选择图片: 拍照 (交给调用方, 它知道照片存在哪里) 或从相册选取 (结果以请求码 129 回到宿主 Activity)
 */
public class ChooseCoverPopupWindow implements View.OnClickListener {

    private Context mContext;
    private PopupWindow mPopupWindow;
    private TextView mCameraTv;
    private TextView mAlbumTv;
    /**
     * Optional; when none is set, a photo tap only closes the menu.
     */
    private OnSelectFromCameraListener mOnSelectFromCameraListener;

    public interface OnSelectFromCameraListener {
        void onSelectFromCamera();
    }

    /**
     * The menu is built in code, with no layout file, so its items are known by reference and
     * onClick can tell them apart with ==.
     */
    public ChooseCoverPopupWindow(Context context) {
        mContext = context;
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(0xFFFFFFFF);
        mCameraTv = addItem(menu, "拍照");
        mAlbumTv = addItem(menu, "从相册选择");
        // The cancel item is not kept: onClick has no branch for it, so tapping it only dismisses.
        addItem(menu, "取消");
        // Full width and as tall as its three items; the last argument makes the popup focusable,
        // so it takes Back and key input while shown.
        mPopupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // An empty background drawable lets the focusable popup close on a touch outside it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
    }

    private TextView addItem(LinearLayout menu, String text) {
        TextView item = new TextView(mContext);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        // Fourteen density-independent pixels of vertical padding; at density 2.0 this gives
        // (int)(14 × 2.0) = 28 px above and below the text.
        int pad = (int) (14 * mContext.getResources().getDisplayMetrics().density);
        item.setPadding(0, pad, 0, pad);
        // Every item shares this object as its click listener.
        item.setOnClickListener(this);
        menu.addView(item);
        return item;
    }

    public void setOnSelectFromCameraListener(OnSelectFromCameraListener listener) {
        mOnSelectFromCameraListener = listener;
    }

    public void show() {
        // Anchored to the decor view at the bottom with no offset, so the menu sits along the
        // screen's bottom edge.
        mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before dispatch, so the listener or the picker opens with the menu already
        // gone.
        mPopupWindow.dismiss();
        if (v == mCameraTv) {
            if (mOnSelectFromCameraListener != null) {
                mOnSelectFromCameraListener.onSelectFromCamera();
            }
        } else if (v == mAlbumTv) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            ((Activity) mContext).startActivityForResult(intent, 129);
        }
    }
}
