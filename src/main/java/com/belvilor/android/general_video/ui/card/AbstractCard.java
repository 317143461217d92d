/*
 * Base view for list cards. It holds the bound item, its position, the page refer and the refer
 * ids and query set by the adapter or page, and leaves the drawing to setCardContent. The
 * analyticsScaned helpers build one view event for each kind of content (video, playlist, live,
 * snap, dynamic or operations card) and add the position and the host activity's refer sequence.
 * Most save the event through its DAO, while the last two send it straight to Analytics.
 * getReferSeq casts mContext, so a card that logs events must sit in a BaseActivity.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LPlwEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.dao.LquDianEventDao;
import com.belvilor.android.framework.store.model.LPLiveEvent;
import com.belvilor.android.framework.store.model.LPlwEvent;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.LquDianEvent;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.dynamic.model.DynamicInfo;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;

/**
 * 列表中的一张卡片。AbsCardAdapter 创建/复用卡片并调用 setCardContent 填数据;
 * 卡片展示时用 analyticsScaned* 记录浏览事件 (宿主必须是 BaseActivity, 取它的 rseq)。
 */
public abstract class AbstractCard<T> extends RelativeLayout {

	protected Context mContext;
	/** 卡片所在页面的统计名 */
	protected String mRefer;
	/**
	 * The bound item and its row position, set by subclasses when they bind; both are public
	 * fields read from outside the card.
	 */
	public T mCard;
	public int mPosition;
	public String mReferCid;
	public String mReferWid;
	/** 搜索结果中的搜索词 */
	public String mQuery;
	/** 卡片所在的适配器, 由适配器在 getView 时设置 */
	public AbsCardAdapter mAdapter;

	public AbstractCard(Context context, String refer) {
		super(context);
		mContext = context;
		mRefer = refer;
	}

	/**
	 * This constructor leaves mRefer null, so getCardRefer returns null unless a subclass sets it.
	 */
	public AbstractCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public AbstractCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public abstract void setCardContent(T t, int position, ViewGroup parent);

	public String getCardRefer() {
		return mRefer;
	}

	public String getQuery() {
		return mQuery;
	}

	/** 0 <= st <= et <= text.length() 时为 true */
	protected boolean checkRange(String text, int st, int et) {
		// The order check comes first; for text "hello" (length 5), st 1 and et 5 give true, while
		// st 2 and et 6 give false because et is past the length. A null text throws once the
		// length is read.
		if (et < st) return false;
		int len = text.length();
		return st >= 0 && et >= 0 && st <= len && et <= len;
	}

	private long getReferSeq() {
		return ((BaseActivity) mContext).getReferSeq();
	}

	protected void analyticsScanedWids(Video video, String cid, String refer, int position) {
		LdwEvent e = new LdwEvent(video.wid, cid, video.ctag, video.hashCode(), refer);
		e.position = position;
		// Unlike the adapter's version, this one also copies the card's refer cid, query and refer
		// wid into the event.
		e.referCid = mReferCid;
		e.query = mQuery;
		e.referWid = mReferWid;
		e.rseq = getReferSeq();
		DaoManager.getDao(LdwEventDao.class).save(e);
	}

	protected void analyticsScanedPlids(PlayList pl, String refer, int position) {
		if (pl == null) return;
		// 最多带前两个视频的 wid, 如 "w1_w2"
		StringBuilder wids = new StringBuilder();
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
		// A playlist without a topic reports an empty cid.
		e.cid = pl.getTopic() == null ? "" : pl.getTopic().cid;
		e.ctag = pl.ctag;
		e.rseq = getReferSeq();
		e.wids = wids.toString();
		// Gives "islik!1#" for a liked playlist and "islik!0#" otherwise.
		e.otherInfo = "islik!" + (pl.liked ? 1 : 0) + "#";
		DaoManager.getDao(LPlwEventDao.class).save(e);
	}

	protected void analyticsScanedLives(Live live, String refer, int position) {
		if (live != null) {
			LPLiveEvent e = new LPLiveEvent(live.lsid, live.hashCode(), refer);
			e.position = position;
			// The anchor's uid wins over the live's own uid whenever an anchor is present.
			e.uid = live.anchor == null ? live.uid : live.anchor.uid;
			// The live's own ctag wins; when StringUtil.isNull reports it missing, the anchor's
			// ctag is used, or "" when there is no anchor.
			e.ctag = StringUtil.isNull(live.ctag) ? (live.anchor == null ? "" : live.anchor.ctag) : live.ctag;
			e.liveStatus = live.liveStatus;
			e.rseq = getReferSeq();
			DaoManager.getDao(LpLiveEventDao.class).save(e);
		}
	}

	protected void analyticsScanedSnaps(Snap snap, String cid, String refer, int position) {
		if (snap != null) {
			// Keyed by the snap's qudianId, with the cid passed in and the snap's own ctag.
			LquDianEvent e = new LquDianEvent(snap.qudianId, cid, snap.ctag, snap.hashCode(), refer);
			e.position = position;
			e.rseq = getReferSeq();
			DaoManager.getDao(LquDianEventDao.class).save(e);
		}
	}

	/** 动态的展示: 动态 id, 类别 (图文/视频) 和位置 */
	protected void analyticsScanedDynamics(DynamicInfo info, String refer, int position) {
		if (info != null) {
			// Sent straight to Analytics as "key:value" strings rather than stored; a missing ctag
			// is sent as "ctag:".
			Analytics.getInstance().event("ltrend", "refer:" + refer, "info:" + info.trId, "type:" + info.type,
					"pos:" + position, "ctag:" + (StringUtil.isNull(info.ctag) ? "" : info.ctag), "rseq:" + getReferSeq());
		}
	}

	/** 运营卡片 (如推荐广告) 的展示, type 为卡片类别 */
	protected void analyticsScanedLcws(int position, String type) {
		// Uses getCardRefer() rather than a refer argument, so a subclass that overrides it
		// changes the page reported.
		Analytics.getInstance().event("lcws", "refer:" + getCardRefer(), "pos:" + position, "type:" + type, "rseq:" + getReferSeq());
	}
}
