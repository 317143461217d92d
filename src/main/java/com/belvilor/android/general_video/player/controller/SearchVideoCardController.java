/*
 * Loads pages of search results for the query and optional category passed to loadData, for the
 * header under the player. The first request starts at the given offset mStart. Earlier pages move
 * mStart itself back, and later pages advance mLastPos. Each successful result saves its topics,
 * updates the bounds and is posted as FILL_DATA, with needLocate true only for the first page.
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
import com.belvilor.android.general_video.player.view.SearchVideoView;

public class SearchVideoCardController extends BasePlayCardController {

    /**
     * Latest result. Its total bounds loadNextPage.
     */
    private PlaylistVideosContent mPlaylistContent;

    /**
     * Offset the next page starts at. -1 stops paging.
     */
    private int mLastPos;

    public SearchVideoCardController(Context context, String from) {
        mHeaderView = new SearchVideoView(context, from);
    }

    @Override
    protected void loadFirstPageData(Video video) {
        // The video is not used. The request reads mStart, mQuery and mFilterCid, which keep their
        // defaults of 0 and null unless the four-argument loadData set them.
        new LoadVideoDataTask(REQUEST_DEFAULT).start(PlaylistVideosContent.class);
    }

    @Override
    public void loadPrePage() {
        // An mStart of 0 means the first result is already loaded.
        if (mStart > 0 && !isLoad) {
            LoadVideoDataTask task = new LoadVideoDataTask(REQUEST_PRE);
            task.start(PlaylistVideosContent.class);
        }
    }

    @Override
    public void loadNextPage() {
        // Unlike the playlist controller, the total is read from the content itself.
        if (null != mPlaylistContent && mLastPos != mPlaylistContent.total && mLastPos != -1 && !isLoad) {
            LoadVideoDataTask task = new LoadVideoDataTask(REQUEST_NEXT);
            task.start(PlaylistVideosContent.class);
        }
    }

    private class LoadVideoDataTask extends GsonRequestWrapper<PlaylistVideosContent> {

        private int mLoadType;

        private LoadVideoDataTask(int loadType) {
            mLoadType = loadType;
            // Set on construction so the paging guards hold at once.
            isLoad = true;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            // the page before the first shown ends where it starts: 20, or fewer near the top
            pb.append("size", mLoadType == REQUEST_PRE ? Math.min(20, mStart) : 20);
            if (mLoadType == REQUEST_DEFAULT) {
                // The first page starts at the caller's offset, not at zero.
                pb.append("start", mStart);
            } else if (mLoadType == REQUEST_PRE) {
                // A start of 45 asks for 25 to 44; a start of 10 for 0 to 9.
                pb.append("start", Math.max(0, mStart - 20));
            } else {
                // A zero mLastPos falls back to 20, the size of a page.
                pb.append("start", mLastPos != 0 ? mLastPos : 20);
            }
            pb.append("q", mQuery);
            // The category is sent only when a filter was given.
            if (StringUtil.isNotNull(mFilterCid)) {
                pb.append("cid", mFilterCid);
            }

            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().SEARCH_VIDEO_FOR_PLAY);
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
            if (null != mPlaylistContent) {
                Keeper.saveTopic(mPlaylistContent.topics, false);
            }
            if (null != mPlaylistContent && !CommonUtil.isEmpty(mPlaylistContent.cards)) {
                mPlaylistContent.loadType = mLoadType;
                if(mLoadType == REQUEST_PRE){
                    mPlaylistContent.needLocate = false;
                    // mStart moves back to the page's start: 45 with a start_pos of 25 becomes 25,
                    // so the next earlier request asks for 5 to 24.
                    mStart = Math.min(mStart, mPlaylistContent.start_pos);
                } else if(mLoadType == REQUEST_NEXT) {
                    mPlaylistContent.needLocate = false;
                    // A -1 ends paging. Otherwise the maximum keeps the end from moving back.
                    mLastPos = mPlaylistContent.last_pos != -1 ? Math.max(mLastPos,
                            mPlaylistContent.last_pos) : -1;
                } else {
                    mPlaylistContent.needLocate = true;
                    // Only mLastPos is taken from the first page. mStart stays at the requested
                    // offset.
                    mLastPos = mPlaylistContent.last_pos;
                }
                mHandler.sendMessage(mHandler.obtainMessage(BasePlayCardController.FILL_DATA, mPlaylistContent));
            }
        }
    }
}
