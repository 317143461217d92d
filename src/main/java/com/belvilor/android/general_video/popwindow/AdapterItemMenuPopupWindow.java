/*
 * Menu for one list item. setVideo or setSnap binds an item and clears the other, show builds the
 * entries for it and reports the opening to the BaseActivity and to analytics, and onClick runs
 * the chosen action then dismisses. Deleting a video, or a snap outside studio_draft, goes to the
 * server through a StringRequestWrapper whose success calls the matching delete listener, and each
 * failure shows a toast. The dismiss listener set in the constructor reports the closing, pairing
 * it with the opening.
 */
package com.belvilor.android.general_video.popwindow;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.general_video.components.VideoFavor;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.share.Sharer;
import com.belvilor.android.general_video.task.AddLaterSeeTask;
import com.belvilor.android.general_video.task.DeleteRemoteSnapTask;
import com.belvilor.android.general_video.task.DeleteRemoteVideoTask;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

/**
 * 列表条目的操作菜单. A video gets scan later, favor and share; a snap (studio lists) only delete.
 * Delete is offered only when a delete listener is set, and the listener hears of it after the
 * server removed the item (a draft snap lives only on the phone, so it is reported at once).
 */
public class AdapterItemMenuPopupWindow extends ActionPopupWindow implements View.OnClickListener {

    /**
     * Optional; used only to redraw the list after a favor.
     */
    private AbsListAdapter mAdapter;
    /**
     * The item's position, used only in the analytics event.
     */
    private int mPosition;
    private Video mVideo;
    private Snap mSnap;
    private DeleteRemoteVideoTask.OnDeleteVideoListener<Video> mDeleteVideoListener;
    private DeleteRemoteSnapTask.OnDeleteSnapListener mDeleteSnapListener;

    public AdapterItemMenuPopupWindow(Context context, int position) {
        super(context);
        mPosition = position;
        mScanLaterTv.setOnClickListener(this);
        mTvFavor.setOnClickListener(this);
        mTvShare.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);
        // the page hears of the menu closing, however it closes, as of its opening in show()
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((BaseActivity) mContext).onPopupWindowAction(false);
            }
        });
    }

    /**
     * This constructor reports position 0 in analytics.
     */
    public AdapterItemMenuPopupWindow(Context context, AbsListAdapter adapter) {
        this(context, 0);
        mAdapter = adapter;
    }

    public void setAdapter(AbsListAdapter adapter) {
        mAdapter = adapter;
    }

    public void setVideo(Video video) {
        mVideo = video;
        mSnap = null;
    }

    public void setSnap(Snap snap) {
        mSnap = snap;
        mVideo = null;
    }

    public void setRefer(String refer) {
        mRefer = refer;
    }

    public void setDeleteVideoListener(DeleteRemoteVideoTask.OnDeleteVideoListener<Video> listener) {
        mDeleteVideoListener = listener;
    }

    public void setDeleteSnapListener(DeleteRemoteSnapTask.OnDeleteSnapListener listener) {
        mDeleteSnapListener = listener;
    }

    /**
     * Only the items that fit the bound item are listed, in the order of the base menu.
     */
    @Override
    public void show() {
        // The entries are rebuilt on each show, since the bound item and listeners may have
        // changed since the last one.
        mMenuItemViews.clear();
        if (mVideo != null) {
            mMenuItemViews.add(mScanLaterTv);
            mMenuItemViews.add(mTvFavor);
            // Delete appears only with a delete listener, because a successful delete calls it.
            if (mDeleteVideoListener != null) {
                mMenuItemViews.add(mTvDelete);
            }
            mMenuItemViews.add(mTvShare);
        } else if (mSnap != null && mDeleteSnapListener != null) {
            mMenuItemViews.add(mTvDelete);
        }
        mMenuContainer.removeAllViews();
        for (View v : mMenuItemViews) {
            v.setVisibility(View.GONE);
            mMenuContainer.addView(v);
        }
        super.show();
        ((BaseActivity) mContext).onPopupWindowAction(true);
        // The wid field is the video's wid, else the snap's qudianId, else empty.
        Analytics.getInstance().event("limc", "wid:" + (mVideo != null ? mVideo.wid : mSnap != null ? mSnap.qudianId : ""),
                "refer:" + mRefer, "pos:" + mPosition);
    }

    @Override
    public void onClick(View v) {
        // Scan later, favor and share use mVideo, and show lists them only when a video is bound.
        if (v == mScanLaterTv) {
            AddLaterSeeTask.syncLaterSee(mContext, mVideo.wid, mRefer);
        } else if (v == mTvFavor) {
            VideoFavor.favorVideo(mContext, mVideo, mRefer, true, new VideoFavor.VideoFavorListener() {
                @Override
                public void favorSuccess() {
                    // the list redraws the video's saved state
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void cancelFavorSuccess() {
                }
            });
        } else if (v == mTvShare) {
            Sharer.share((Activity) mContext, mVideo, mRefer, "");
        } else if (v == mTvDelete) {
            // A draft snap is removed only on the phone, at once; any other snap, and every video,
            // goes to the server.
            if (mSnap != null && "studio_draft".equals(mRefer)) {
                mDeleteSnapListener.deleteSnapSuccess(mSnap);
            } else {
                deleteRemote();
            }
        }
        // The menu closes as soon as the action starts; a server result comes later through the
        // listeners or a toast.
        dismiss();
    }

    private void deleteRemote() {
        // The bound item and listeners are copied into finals so a later setVideo, setSnap or
        // listener change cannot alter this request or its callback.
        final Video video = mVideo;
        final Snap snap = mSnap;
        final DeleteRemoteVideoTask.OnDeleteVideoListener<Video> videoListener = mDeleteVideoListener;
        final DeleteRemoteSnapTask.OnDeleteSnapListener snapListener = mDeleteSnapListener;
        new StringRequestWrapper() {
            @Override
            protected String generalUrl() {
                // A bound video wins; otherwise the snap is deleted.
                return video != null ? WaquAPI.getInstance().DELETE_VIDEO : WaquAPI.getInstance().DELETE_SNAP;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                // The common post params plus the item's id: wid for a video, qudianId for a snap.
                ArrayMap<String, String> params = PostParams.getPostParams();
                if (video != null) {
                    params.put("wid", video.wid);
                } else {
                    params.put("qudianId", snap.qudianId);
                }
                return params;
            }

            @Override
            protected void onSuccess(String content) {
                // A reply that is not a success goes through onError, so the user sees the same
                // toast as for a network failure.
                boolean success = JsonUtil.isSuccess(content);
                if (!success) {
                    onError(0, null);
                } else if (video != null) {
                    // show offers delete only when the matching listener is set, so it is present
                    // here.
                    videoListener.deleteVideoSuccess(video);
                } else {
                    snapListener.deleteSnapSuccess(snap);
                }
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                // An auth failure is handled like any other error.
                onError(errorCode, null);
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                // Each failure path ends here: one toast, and no listener is told.
                CommonUtil.showToast(mContext, "删除失败，请稍后重试", Toast.LENGTH_SHORT);
            }
        }.start(1);
    }
}
