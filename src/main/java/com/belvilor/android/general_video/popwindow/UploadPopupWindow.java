/*
 * Fills the parent popup's menu container with two items, rename title and delete. Both are
 * hidden, and the caller sets their clicks and decides which to show. It keeps its two views in
 * public fields so that the caller can reach them.
 */
package com.belvilor.android.general_video.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.general_video.R;

/**
 * 上传管理列表的菜单: 修改标题, 删除. The caller wires both items.
 */
public class UploadPopupWindow extends ActionPopupWindow {

    public TextView mTvUpdateVideoName;
    public TextView mTvDelete;

    public UploadPopupWindow(Context context, boolean isProcessed) {
        super(context);
    }

    /**
     * Rebuilds the menu from scratch: it makes new views, replaces the tracked item list and
     * empties the container, so repeated calls leave exactly two items.
     */
    protected void resetMenuContainer() {
        mTvUpdateVideoName = createMenuView(R.string.action_delete);
        // Both items come from the same string resource, so this text override is what makes the
        // first one read 修改标题.
        mTvUpdateVideoName.setText("修改标题");
        mTvDelete = createMenuView(R.string.action_delete);

        mMenuItemViews.clear();
        mMenuItemViews.add(mTvUpdateVideoName);
        mMenuItemViews.add(mTvDelete);

        // Each item is added as GONE; nothing shows until the caller makes an item visible.
        mMenuContainer.removeAllViews();
        for (View view : mMenuItemViews) {
            view.setVisibility(View.GONE);
            mMenuContainer.addView(view);
        }
    }
}
