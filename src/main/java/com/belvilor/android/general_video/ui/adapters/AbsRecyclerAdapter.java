/*
 * Base for RecyclerView adapters. onCreateViewHolder asks the subclass for a row view and a holder
 * for it, then gives the holder the current click listener. Rows live in mList, which starts null
 * and counts as empty until setList or addAll supplies a list. analyticsScanedWids saves one
 * LdwEvent for each shown video, stamped with the host activity's refer sequence.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器基类: 子类给出行视图和 holder, 数据放在 mList 里。
 */
public abstract class AbsRecyclerAdapter<T> extends RecyclerView.Adapter<AbsRecyclerViewHolder> {

	protected Context mContext;
	/** 列表所在页面的统计名 */
	protected String mRefer;
	/**
	 * Null until setList or addAll; getItemCount treats null as zero rows.
	 */
	protected List<T> mList;
	private AbsRecyclerViewHolder.OnItemClickListener mOnItemClickListener;

	public AbsRecyclerAdapter(Context context, String refer) {
		mContext = context;
		mRefer = refer;
	}

	protected abstract View inflateView(ViewGroup parent, int viewType);

	protected abstract AbsRecyclerViewHolder getViewHolder(View view, int viewType);

	@Override
	public AbsRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		AbsRecyclerViewHolder holder = getViewHolder(inflateView(parent, viewType), viewType);
		// The listener is copied into each holder when the holder is created, so a later
		// setOnItemClickListener does not reach holders that already exist.
		holder.setOnItemClickListener(mOnItemClickListener);
		return holder;
	}

	@Override
	public int getItemCount() {
		return mList == null ? 0 : mList.size();
	}

	public List<T> getList() {
		return mList;
	}

	public void setList(List<T> list) {
		mList = list;
	}

	/** 追加数据, 还没有数据时新建列表 */
	public void addAll(List<T> list) {
		if (list == null) {
			return;
		}
		if (mList == null) {
			mList = new ArrayList<T>();
		}
		mList.addAll(list);
	}

	public void clean() {
		if (mList != null) {
			mList.clear();
		}
	}

	/** 对之后创建的行生效 */
	public void setOnItemClickListener(AbsRecyclerViewHolder.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/** 记录视频的展示, 宿主必须是 BaseActivity */
	protected void analyticsScanedWids(Video video, String cid, String refer, int position) {
		// The event is keyed by the video's wid, cid, ctag and hashCode, together with the refer
		// passed in.
		LdwEvent e = new LdwEvent(video.wid, cid, video.ctag, video.hashCode(), refer);
		e.position = position;
		// The event carries the host page's refer sequence; a context that is not a BaseActivity
		// makes this cast throw ClassCastException.
		e.rseq = ((BaseActivity) mContext).getReferSeq();
		DaoManager.getDao(LdwEventDao.class).save(e);
	}
}
