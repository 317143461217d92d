/*
 * Base for list adapters whose rows are AbstractCard views. getView reuses a recycled card when
 * the list offers one, otherwise asks the subclass for a card of the row's type, then gives the
 * card this adapter and the current query and calls setCardContent. The card type methods feed
 * ListView's view recycling, so getItemCardType must stay within 0 to getCardTypeCount() - 1.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.general_video.ui.card.AbstractCard;

/**
 * 每行是一张 AbstractCard 的列表适配器。子类按位置给出卡片类型并创建卡片, 复用的卡片直接重新填数据。
 */
public abstract class AbsCardAdapter<T> extends AbsListAdapter<T> {

	/** 列表所在页面的统计名, 交给每张卡片 */
	protected String mRefer;
	/**
	 * Set by the page through setReferCid and setReferWid for subclasses to use.
	 */
	protected String mReferCid;
	protected String mReferWid;
	/** 搜索结果列表的搜索词 */
	protected String mQuery;

	public AbsCardAdapter(Context context, String refer) {
		super(context);
		mRefer = refer;
	}

	public abstract AbstractCard<T> onCreateItemCard(ViewGroup parent, int position, int type);

	/** 卡片类型数, getItemCardType 的返回值都要小于它 */
	public abstract int getCardTypeCount();

	public abstract int getItemCardType(int position);

	@Override
	public int getViewTypeCount() {
		return getCardTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return getItemCardType(position);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AbstractCard<T> card;
		// ListView only hands back a view of the same view type, so a recycled card is already the
		// right subclass for this row.
		if (convertView instanceof AbstractCard) {
			card = (AbstractCard<T>) convertView;
		} else {
			card = onCreateItemCard(parent, position, getItemCardType(position));
		}
		// Set on every bind, not only on creation, because a reused card may still carry a query
		// from before setQuery changed it.
		card.mAdapter = this;
		card.mQuery = mQuery;
		card.setCardContent(getItem(position), position, parent);
		return card;
	}

	public void setReferCid(String referCid) {
		mReferCid = referCid;
	}

	public void setReferWid(String referWid) {
		mReferWid = referWid;
	}

	public String getQuery() {
		return mQuery;
	}

	public void setQuery(String query) {
		mQuery = query;
	}
}
