/*
 * Fills the header with downloaded videos read from KeepVideoDao, ordered by favor time.
 * loadFirstPageData starts a LoadKeptVideoTask thread. The thread wraps each stored video in a "v"
 * card and posts the content to mHandler as FILL_DATA. Paging does nothing because the whole list
 * comes in one read.
 */
package com.belvilor.android.general_video.player.controller;

import android.content.Context;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.content.PlaylistVideosContent;
import com.belvilor.android.general_video.player.view.KeptHeaderView;

import java.util.ArrayList;
import java.util.List;

public class KeptCardController extends BasePlayCardController {


    public KeptCardController(Context context, String from) {
        mHeaderView = new KeptHeaderView(context, from);
    }

    @Override
    public void loadFirstPageData(Video video) {
        if(video != null) {
            new LoadKeptVideoTask().start();
        }
    }

    @Override
    public void loadPrePage() {

    }

    @Override
    public void loadNextPage() {

    }

    /**
     * 已下载视频转化成Card对象
     */
    private List<CardContent.Card> getKeptCardList(List<KeepVideo> videoList) {
        // Returns null rather than an empty list when there are no downloads. Null entries are
        // skipped.
        List<CardContent.Card> cards = null;
        if(!CommonUtil.isEmpty(videoList)) {
            cards = new ArrayList<CardContent.Card>();
            for (KeepVideo video : videoList) {
                if (video != null) {
                    CardContent.Card card = new CardContent.Card();
                    card.ct = "v";
                    card.video = video;
                    cards.add(card);
                }
            }
        }
        return cards;
    }

    /**
     * Does the database read off the calling thread. The header is filled only through the
     * handler, and the posted content can carry a null card list.
     */
    public class LoadKeptVideoTask extends Thread {

        @Override
        public void run() {
            List<CardContent.Card> cardList = getKeptCardList(
                    DaoManager.getDao(KeepVideoDao.class).getDownloadedListByFavorTime());
            PlaylistVideosContent content = new PlaylistVideosContent();
            content.cards = cardList;
            mHandler.sendMessage(mHandler.obtainMessage(BasePlayCardController.FILL_DATA, content));
        }
    }
}
