/*
 * Base for controllers that load the list shown in the header above the player and hand it to an
 * AbstractPlayHeaderView. Subclasses create mHeaderView in their constructors and implement
 * loadFirstPageData plus the listener's paging methods. loadData registers the controller as the
 * header's load listener, sets the video and only then starts the first load. Results come back
 * through mHandler as FILL_DATA messages, which fill and show the header. The getters and checks
 * forward to the header and return null or false when there is none.
 */
package com.belvilor.android.general_video.player.controller;

import android.os.Handler;
import android.os.Message;

import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.content.AbstractPlayCardContent;
import com.belvilor.android.general_video.player.view.AbstractPlayHeaderView;
import com.belvilor.android.general_video.ui.PlayActivity;

/**
 * 播放顶部UI刷新管理类(不限于直播，视频，列表)
 */
public abstract class BasePlayCardController implements AbstractPlayHeaderView.LoadDataListener {
    /**
     * Load types copied onto results as loadType, so the header can tell a first page from an
     * earlier or later one.
     */
    public static final int REQUEST_DEFAULT = 0X01;
    public static final int REQUEST_PRE = 0X02;
    public static final int REQUEST_NEXT = 0X03;

    public static final int FILL_DATA = 0X01;

    /**
     * Play-from values. PlayCardControllerManager matches the kept, playlist and search ones to
     * choose a subclass.
     */
    public static final String FLAG_FROM_RELATE_VIDEO = "flag_from_relate_video";
    public static final String FLAG_FROM_PLAYLIST_VIDEO = "flag_from_playlist_video";
    public static final String FLAG_FROM_KEPT_VIDEO = "flag_from_kept_video";
    public static final String FLAG_FROM_ATTEND_VIDEO = "flag_from_attend_video";
    public static final String FLAG_FROM_SEARCH_VIDEO = "flag_from_search_video";

    protected PlayActivity mContext;
    protected AbstractPlayHeaderView mHeaderView;

    /**
     * Set only by the four-argument loadData and read by the search controller. There mStart is
     * the first result offset and moves back as earlier pages load.
     */
    protected int mStart;
    protected String mFilterCid;
    protected String mQuery;

    /**
     * True while a request is in flight. Request constructors set it and every outcome clears it,
     * and the paging methods start nothing while it is set.
     */
    protected boolean isLoad;

    /**
     * Built without a Looper, so it uses the creating thread's looper. Background work such as the
     * kept-video thread posts here so the header is only touched on that thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FILL_DATA:
                    if (mHeaderView != null) {
                        mHeaderView.fillData((AbstractPlayCardContent) msg.obj);
                        mHeaderView.showHeader();
                    }
                    break;
            }
        }
    };

    public AbstractPlayHeaderView getHeaderView() {
        return mHeaderView;
    }

    public void loadData(Video video) {
        if (null != mHeaderView && null != video) {
            mHeaderView.setOnLoadDataListener(this);
            mHeaderView.setPlayVideo(video);
            loadFirstPageData(video);
        }
    }

    /**
     * Stores the offset, category filter and query before the first load so that request already
     * sees them.
     */
    public void loadData(Video video, int start, String filterCid , String query) {
        if (null != mHeaderView && null != video) {
            mHeaderView.setOnLoadDataListener(this);
            mHeaderView.setPlayVideo(video);
            mHeaderView.setQuery(query);
            mStart = start;
            this.mFilterCid = filterCid;
            this.mQuery = query;

            loadFirstPageData(video);
        }
    }

    /**
     * Reloads only when the header has no data yet, so repeated calls do not refetch.
     */
    public void refreshData(Video video) {
        if(null != mHeaderView && !mHeaderView.hasHeaderData()) {
            loadData(video);
        }
    }


    public void setPlayFlag(Video playVideo) {
        if (null != mHeaderView) {
            mHeaderView.setPlayFlag(playVideo);
        }
    }

    protected abstract void loadFirstPageData(Video video);

    public Video getNextVideo(Video mCurVideo) {
        if(mHeaderView == null) {
            return null;
        }
        return mHeaderView.getNextVideoFromList(mCurVideo);
    }

    public PlayList getPlayList() {
        if(mHeaderView == null) {
            return null;
        }
        return mHeaderView.getPlayList();
    }

    public boolean needRefreshHeader(Video video, String flagFromAttendVideo) {
        if(mHeaderView == null) {
            return false;
        }
        return mHeaderView.needRefreshHeaderData(video, flagFromAttendVideo);
    }
}
