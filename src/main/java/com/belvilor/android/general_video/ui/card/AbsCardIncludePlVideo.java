/*
 * Holds shared helpers that save browse-analytics events for videos, playlists and live streams
 * through DAOs. Each event is stamped with the host activity's referrer sequence. Video and
 * playlist events also carry the referring cid, wid and query from the fields. mContext must be a
 * BaseActivity before any analytics method runs, since each one casts it. checkRange tests whether
 * a start/end pair fits inside a string.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LPlwEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.model.LPLiveEvent;
import com.belvilor.android.framework.store.model.LPlwEvent;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.ui.BaseActivity;

public class AbsCardIncludePlVideo {
    protected String mReferCid;

    protected String mReferWid;

    protected String mQuery;

    protected Context mContext;

    /**
     * Returns true only when 0 ≤ st ≤ et ≤ length, so an empty range is allowed. For "abc", (1,3)
     * passes and (2,4) fails. text must not be null.
     */
    protected boolean checkRange(String text, int st, int et) {
        if (et < st) return false;
        int len = text.length();
        if (st > len || et > len || st < 0 || et < 0) return false;
        return true;
    }

    protected void analyticsScanedWids(Video video, String cid, String refer, int position) {
        // The video's hashCode is stored with the event, alongside its wid and the cid passed by
        // the caller.
        LdwEvent e = new LdwEvent(video.wid, cid, video.ctag, video.hashCode(), refer);
        e.position = position;
        e.referCid = mReferCid;
        e.query = mQuery;
        e.referWid = mReferWid;
        e.rseq = ((BaseActivity) mContext).getReferSeq();
        DaoManager.getDao(LdwEventDao.class).save(e);
    }

    /**
     * 播放列表浏览事件保存
     *
     * @param pl
     * @param refer 入口
     * @param position 页面位置
     */
    protected void analyticsScanedPlids(PlayList pl, String refer, int position) {
        // A null playlist records nothing.
        if (pl == null) return;
        // Collects up to the first two video ids, e.g. "a_b". It stays empty when the playlist has
        // no videos.
        StringBuilder wids = new StringBuilder("");
        if (pl != null && !CommonUtil.isEmpty(pl.videos)) {
            wids.append(pl.videos.get(0).wid);
            if (pl.videos.size() > 1) {
                wids.append("_").append(pl.videos.get(1).wid);
            }
        }
        LPlwEvent e = new LPlwEvent(pl.id, pl.hashCode(), refer);
        e.position = position;
        e.referCid = mReferCid;
        e.query = mQuery;
        e.referWid = mReferWid;
        e.syb = pl.update_count;
        // An empty cid is used when the playlist has no topic.
        e.cid = pl.getTopic() == null ? "" : pl.getTopic().cid;
        e.ctag = pl.ctag;
        e.rseq = ((BaseActivity) mContext).getReferSeq();
        e.wids = wids.toString();
        // 是否是喜欢操作
        e.otherInfo = "islik!" + (pl.liked ? 1 : 0) + "#";
        DaoManager.getDao(LPlwEventDao.class).save(e);
    }

    protected void analyticsScanedLives(Live live, String refer, int position) {
        // A null live records nothing.
        if (live != null) {
            LPLiveEvent e = new LPLiveEvent(live.lsid, live.hashCode(), refer);
            e.position = position;
            // The anchor's uid is preferred when an anchor exists. ctag prefers the live's own
            // value, then the anchor's, then empty.
            e.uid = live.anchor == null ? live.uid : live.anchor.uid;
            e.ctag = StringUtil.isNull(live.ctag) ? (live.anchor == null ? "" : live.anchor.ctag)
                    : live.ctag;
            e.liveStatus = live.liveStatus;
            e.rseq = ((BaseActivity) mContext).getReferSeq();
            DaoManager.getDao(LpLiveEventDao.class).save(e);
        }
    }
}
