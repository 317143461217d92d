/*
 * Builds the playlist action popup and forwards bulk-keep, delete and save taps to a
 * caller-supplied listener, handling only share itself. On each show, setMenuItem picks the items
 * from the refer passed to the constructor. Bulk keep is always shown; delete appears for the two
 * playlist refers checked there, save for any other refer, and share only once setVideo has given
 * a video. The refer must not be null, since it is compared with equals.
 */
package com.belvilor.android.general_video.popwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.share.Sharer;

public class PlaylistMenuPopupWindow extends ActionPopupWindow implements View.OnClickListener {

    /**
     * Stored only for the caller to read back through getClickPos; nothing in this class uses it.
     */
    private int mClickPos;
    private String mRefer;
    private TextView mBulkKeepTv;
    private TextView mSavePlaylistTv;
    private Video mVideo;
    private OnPlaylistMenuClickListener mListener;

    public PlaylistMenuPopupWindow(Context context, String refer) {
        super(context);
        this.mRefer = refer;
        mTvShare.setOnClickListener(this);
    }

    /**
     * Creates the two extra items and wires delete, bulk keep and save; the container itself is
     * filled by setMenuItem on show.
     */
    protected void resetMenuContainer(){
        mBulkKeepTv = createMenuView(R.string.playlist_bulk_keep, R.drawable.ic_item_keep);

        mSavePlaylistTv = createMenuView(R.string.playlist_save, R.drawable.ic_item_offiline);

        mTvDelete.setOnClickListener(this);
        mBulkKeepTv.setOnClickListener(this);
        mSavePlaylistTv.setOnClickListener(this);
    }

    @Override
    public void show() {
        setMenuItem();
        super.show();
    }

    private void setMenuItem(){
        mMenuItemViews.clear();
        mMenuItemViews.add(mBulkKeepTv);
        // Example: refer "pplaylist" gives bulk keep, delete, and share if a video is set; refer
        // "other" gives bulk keep, save, and share if a video is set.
        if(mRefer.equals("pkeepedpl") || mRefer.equals("pplaylist")){
            mMenuItemViews.add(mTvDelete);
        }else{
            mMenuItemViews.add(mSavePlaylistTv);
        }
        if(mVideo != null){
            mMenuItemViews.add(mTvShare);
        }

        mMenuContainer.removeAllViews();
        for(View view : mMenuItemViews){
            view.setVisibility(View.GONE);
            mMenuContainer.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mTvShare) {
            Topic topic = mVideo.getTopic();
            // The topic's cid goes to Sharer as the tid for analytics, or an empty string when the
            // video has no topic.
            Sharer.share((Activity) mContext, mVideo, mRefer, topic == null ? "" : topic.cid);
        }else if(v == mBulkKeepTv){
            // Each listener call is skipped when no listener was set, but the popup is still
            // dismissed below.
            if(mListener != null){
                mListener.onBulkKeepClick();
            }
        }else if(v == mTvDelete){
            if(mListener != null){
                mListener.onDeleteClick();
            }
        }else if(v == mSavePlaylistTv){
            if(mListener != null){
                mListener.onPlaylistSave();
            }
        }
        mPopupWindow.dismiss();
    }

    public void setClickPos(int clickPos) {
        this.mClickPos = clickPos;
    }

    public int getClickPos(){
        return mClickPos;

    }

    public void setVideo(Video video) {
        this.mVideo = video;
    }

    public interface OnPlaylistMenuClickListener{
        void onBulkKeepClick();
        void onDeleteClick();
        void onPlaylistSave();
    }

    /**
     * This one listener receives all three callbacks; a later call replaces the earlier one.
     */
    public void setOnBulkKeepClickListener(OnPlaylistMenuClickListener listener){
        mListener = listener;
    }

}
