/*
 * Loads pages of a playlist's videos from the server for the header and tracks the range of
 * positions already loaded. The first request asks for 20 items around the current video's wid.
 * loadPrePage and loadNextPage extend the range back from mStartPos or forward from mLastPos, and
 * isLoad lets only one request run at a time. Each successful result saves its topics through
 * Keeper, updates the bounds and is posted to mHandler as FILL_DATA.
 */
package com.belvilor.android.general_video.player.controller;

import android.content.Context;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.PlaylistVideosContent;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.general_video.player.view.PlayListHeaderView;

public class PlayListCardController extends BasePlayCardController {

    private PlaylistVideosContent mPlaylistContent;

    /**
     * Set by loadFirstPageData and read by every request for the playlist id, so paging needs a
     * first load before it.
     */
    private Video mCurVideo;
    /**
     * mStartPos is the first loaded position. mLastPos is the offset the next page starts at, and
     * -1 or the playlist total means nothing is left.
     */
    private int mStartPos;
    private int mLastPos;

    public PlayListCardController(Context context, String from) {
        mHeaderView = new PlayListHeaderView(context, from);
    }

    @Override
    public void loadFirstPageData(Video video) {
        mCurVideo = video;
        // Sending the wid lets the server place the window around this video, and the result is
        // marked needLocate.
        new LoadVideoDataTask(REQUEST_DEFAULT, mCurVideo.wid).start(PlaylistVideosContent.class);
    }

    @Override
    public void loadPrePage() {
        // Stops at position 0, and while another request is running.
        if (mStartPos > 0 && !isLoad) {
            LoadVideoDataTask task = new LoadVideoDataTask(REQUEST_PRE, "");
            task.start(PlaylistVideosContent.class);
        }
    }

    @Override
    public void loadNextPage() {
        // Needs a loaded result, and stops once mLastPos reaches the total or is -1.
        if (null != mPlaylistContent && null != mPlaylistContent.playlist
                && mLastPos != mPlaylistContent.playlist.total && mLastPos != -1 && !isLoad) {
            LoadVideoDataTask task = new LoadVideoDataTask(REQUEST_NEXT, "");
            task.start(PlaylistVideosContent.class);
        }
    }

    private class LoadVideoDataTask extends GsonRequestWrapper<PlaylistVideosContent> {

        private int mLoadType;
        private String mWid;

        private LoadVideoDataTask(int loadType, String wid) {
            mLoadType = loadType;
            mWid = wid;
            // Set on construction, so the paging guards already see a request as running before
            // start is called.
            isLoad = true;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            pb.append("qdid", mCurVideo.playlist);
            // An earlier page is capped by mStartPos: at 15 it asks for 15 items.
            pb.append("size", mLoadType == REQUEST_PRE ? Math.min(20, mStartPos) : 20);
            if (mLoadType == REQUEST_DEFAULT) {
                // An empty start leaves the server to pick the window from the wid.
                pb.append("start", "");
            } else if (mLoadType == REQUEST_PRE) {
                // A window starting at 30 asks for start 10; one starting at 15 asks for 0 with a
                // size of 15, so no already loaded item is requested again.
                pb.append("start", Math.max(0, mStartPos - 20));
            } else {
                // A zero mLastPos falls back to 20, the first page's size. Otherwise, say at 40,
                // the request starts at 40.
                pb.append("start", mLastPos != 0 ? mLastPos : 20);
            }
            pb.append("wid", mWid);
            pb.append("fTitle", "true");
            pb.append("posByHistory", "false");
            pb.append("isMakeQudan", "false");
            pb.append("ignoreMakeQudan", "true");
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().PLAYLIST_CONTROLLER_VIDEOS);
        }

        @Override
        protected void onAuthFailure(int errorNo) {
            isLoad = false;
        }

        @Override
        protected void onError(int errorNo, VolleyError error) {
            isLoad = false;
        }

        @Override
        protected void onSuccess(PlaylistVideosContent result) {
            mPlaylistContent = result;
            isLoad = false;
            // Topics are saved even when the page has no cards.
            if (null != mPlaylistContent) {
                Keeper.saveTopic(mPlaylistContent.topics, false);
            }
            // An empty page changes no bounds and posts nothing, though mPlaylistContent is still
            // replaced above.
            if (null != mPlaylistContent && !CommonUtil.isEmpty(mPlaylistContent.cards)) {
                mPlaylistContent.loadType = mLoadType;
                mPlaylistContent.needLocate = StringUtil.isNotNull(mWid);
                if (mLoadType == REQUEST_PRE) {
                    // The minimum only lets the range grow: a start_pos of 10 moves mStartPos from
                    // 30 to 10.
                    mStartPos = Math.min(mStartPos, mPlaylistContent.start_pos);
                } else if (mLoadType == REQUEST_NEXT) {
                    // A -1 from the server stops further paging. Otherwise the maximum keeps the
                    // end from moving back.
                    mLastPos = mPlaylistContent.last_pos != -1 ? Math.max(mLastPos,
                            mPlaylistContent.last_pos) : -1;
                } else {
                    // The first load resets both bounds to the server's window.
                    mStartPos = mPlaylistContent.start_pos;
                    mLastPos = mPlaylistContent.last_pos;
                }
                mHandler.sendMessage(mHandler.obtainMessage(BasePlayCardController.FILL_DATA, mPlaylistContent));
            }
        }
    }
}
