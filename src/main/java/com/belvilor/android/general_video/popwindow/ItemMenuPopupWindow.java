/*
 * Builds the per-video action popup with share, keep and offline items, and routes each tap to
 * sharing, keeping or offline download. setVideo (and optionally setRefer) must run before show.
 * show reads the video's wid to query the keep and offline stores, rebuilds the visible items and
 * logs an analytics event. A kept video hides the offline item and shows the kept label; otherwise
 * the offline item's text and icon show whether a finished offline record exists. onClick
 * dispatches by view identity and dismisses the popup after every tap.
 */
package com.belvilor.android.general_video.popwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.general_video.components.Offliner;
import com.belvilor.android.general_video.share.Sharer;

public class ItemMenuPopupWindow extends ActionPopupWindow implements View.OnClickListener {

    private TextView mOffline;
    private Video mVideo;
    /**
     * Empty by default, so the analytics event and share call get an empty refer when setRefer is
     * never called.
     */
    private String mRefer = "";

    /**
     * Only share and keep are wired here; the offline item gets its listener when
     * resetMenuContainer creates it.
     */
    public ItemMenuPopupWindow(Context context) {
        super(context);
        mTvShare.setOnClickListener(this);
        mTvKeep.setOnClickListener(this);
    }

    /**
     * Creates the offline item and fills the container in share, offline, keep order;
     * setOfflineText rebuilds the container again before each show.
     */
    protected void resetMenuContainer(){
        mOffline = createMenuView(R.string.action_offline, R.drawable.ic_item_offlined);

        mOffline.setOnClickListener(this);

        mMenuItemViews.clear();
        mMenuItemViews.add(mTvShare);
        mMenuItemViews.add(mOffline);
        mMenuItemViews.add(mTvKeep);

        mMenuContainer.removeAllViews();
        for(View view : mMenuItemViews){
            view.setVisibility(View.GONE);
            mMenuContainer.addView(view);
        }
    }

    @Override
    public void show() {
        setOfflineText();
        super.show();
        Analytics.getInstance().event("limc", "wid:" + mVideo.wid, "refer:" + mRefer);
    }

    public void setOfflineText(){
        // A KeepVideo row for this wid means the video is already kept, and that decides which
        // branch runs below.
        KeepVideo kv = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", mVideo.wid);
        // Order here is share, keep, then offline only when the video is not kept, so a kept
        // video's menu has just two items.
        mMenuItemViews.clear();
        mMenuItemViews.add(mTvShare);
        mMenuItemViews.add(mTvKeep);
        if(kv == null){
            mMenuItemViews.add(mOffline);

            mTvKeep.setText(R.string.action_keep);

            OfflineVideo ov = OfflineVideoDao.getInstance().getForEq(OfflineVideo.class, "wid", mVideo.wid);
            // Only a finished OfflineVideo record (downloadStatus 3) switches the item to
            // video_offline_complete and ic_item_offiline.
            boolean offlineDone = ov != null && ov.downloadStatus == 3;
            mOffline.setText(!offlineDone ? R.string.action_offline : R.string.video_offline_complete);
            mOffline.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(!offlineDone ?
                    R.drawable.ic_item_offlined : R.drawable.ic_item_offiline), null);
        }else{
            mTvKeep.setText(R.string.video_keeped);
        }

        mMenuContainer.removeAllViews();
        for(View view : mMenuItemViews){
            view.setVisibility(View.GONE);
            mMenuContainer.addView(view);
        }
    }

    public void setVideo(Video video){
        this.mVideo = video;
    }

    public void setRefer(String refer) {
        this.mRefer = refer;
    }

    @Override
    public void onClick(View v) {
        // mContext is cast to Activity, so this popup must be built with an Activity context for
        // sharing to work.
        if(v == mTvShare){
            Sharer.share((Activity) mContext, mVideo, mRefer, "");
        }else if(v == mOffline){
            offlineVideo();
        }else if(v == mTvKeep){
            Keeper.keep(mContext, null, mVideo, mRefer, true);
        }
        // Runs for any click, including a view that matches no branch.
        mPopupWindow.dismiss();
    }

    private void offlineVideo(){
        // When FileHelper reports true for this wid, the completed toast is shown without reading
        // the offline record.
        if(FileHelper.downloadOfflineVideo(mVideo.wid)){
            CommonUtil.showToast(mContext, "已完成离线", Toast.LENGTH_SHORT);
        }else{
            // No record starts a new offline download through Offliner; statuses 0 and 1 get the
            // in-progress toast, 3 gets the completed toast, and any other status does nothing.
            OfflineVideo ov = OfflineVideoDao.getInstance().getForEq(OfflineVideo.class, "wid", mVideo.wid);
            if(ov == null){
                Offliner.offline(mContext, null, mVideo, mRefer);
            }else if(ov.downloadStatus == 1 || ov.downloadStatus == 0){
                CommonUtil.showToast(mContext, "离线中...", Toast.LENGTH_SHORT);
            }else if(ov.downloadStatus == 3){
                CommonUtil.showToast(mContext, "已完成离线", Toast.LENGTH_SHORT);
            }
        }
    }

}
