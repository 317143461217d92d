/*
 * Builds the action popup for an already-kept video with share, un-keep and delete-file items, and
 * applies each action to both the keep store and the list adapter passed in. setVideo must run
 * before show, because show logs an analytics event with the video's wid. show also rebuilds the
 * items, offering delete-file only when FileHelper reports a real download for that wid.
 * Un-keeping drops the record, its file and its list row; deleting the file keeps the record and
 * row but clears the download flags. Every tap dismisses the popup.
 */
package com.belvilor.android.general_video.popwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.share.Sharer;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

public class KeepItemMenuPopupWindow extends ActionPopupWindow implements View.OnClickListener {

    private TextView mDeleteFile;
    private TextView mUnKeep;
    private KeepVideo mVideo;
    private String mRefer = "";
    /**
     * Shared with the hosting list: un-keep edits its backing list, and both actions make it
     * redraw.
     */
    private AbsListAdapter mAdapter;

    public KeepItemMenuPopupWindow(Context context, AbsListAdapter adapter) {
        super(context);
        this.mAdapter = adapter;
        // Only share is wired here; the un-keep and delete items get their listeners when
        // resetMenuContainer creates them.
        mTvShare.setOnClickListener(this);
    }

    protected void resetMenuContainer(){
        mUnKeep = createMenuView(R.string.action_un_keep, R.drawable.ic_item_keep_cancel);
        mDeleteFile  = createMenuView(R.string.action_delete_file, R.drawable.ic_item_delete);

        mUnKeep.setOnClickListener(this);
        mDeleteFile.setOnClickListener(this);

        mMenuItemViews.clear();
        mMenuItemViews.add(mTvShare);
        mMenuItemViews.add(mUnKeep);
        mMenuItemViews.add(mDeleteFile);

        mMenuContainer.removeAllViews();
        for(View view : mMenuItemViews){
            view.setVisibility(View.GONE);
            mMenuContainer.addView(view);
        }
    }

    @Override
    public void show() {
        setDeleteKeepFileText();
        super.show();
        Analytics.getInstance().event("limc", "wid:" + mVideo.wid, "refer:" + mRefer);
    }

    public void setDeleteKeepFileText(){
        mMenuItemViews.clear();
        mMenuItemViews.add(mTvShare);
        mMenuItemViews.add(mUnKeep);
        // Delete-file appears only when a downloaded file exists, so a kept video with no download
        // shows just share and un-keep.
        boolean isDown = FileHelper.downloadRealDownVideo(mVideo.wid);
        if(isDown){
            mMenuItemViews.add(mDeleteFile);
        }

        mMenuContainer.removeAllViews();
        for(View view : mMenuItemViews){
            view.setVisibility(View.GONE);
            mMenuContainer.addView(view);
        }
    }

    public void setVideo(KeepVideo video){
        this.mVideo = video;
    }

    public void setRefer(String refer) {
        this.mRefer = refer;
    }

    @Override
    public void onClick(View v) {
        if(v == mTvShare){
            // The KeepVideo is passed where Sharer expects a Video; mContext must be an Activity
            // for the cast to succeed.
            Sharer.share((Activity) mContext, mVideo, mRefer, "");
        }else if(v == mDeleteFile){
            deleteFile();
        }else if(v == mUnKeep){
            unKeep();
        }
        mPopupWindow.dismiss();
    }

    /**
     * 取消保存
     */
    private void unKeep() {
        // The database record goes first, then the file in the real downloads dir, then the row;
        // remove relies on the adapter list holding this same object or one equal to it.
        KeepVideoDao.getInstance().delete(mVideo);
        FileHelper.deleteVideoForDir(mVideo.wid, FileHelper.getRealDownloadsDir());
        mAdapter.getList().remove(mVideo);
        // Needed because the list was changed directly, otherwise the list view keeps drawing the
        // removed row.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 删除保存文件
     */
    private void deleteFile() {
        // Both the record and the row stay, kept only (no local copy, as 我的下载's own delete leaves it),
        // persisted before the file is deleted; the refresh lets the row redraw.
        mVideo.keepDownload = 0;
        mVideo.downloadStatus = 0;
        KeepVideoDao.getInstance().update(mVideo);
        FileHelper.deleteVideoForDir(mVideo.wid, FileHelper.getRealDownloadsDir());
        mAdapter.notifyDataSetChanged();
    }

}
