/*
 * List adapter that shows each card as a HorizontalVideosView in material mode, reusing recycled
 * views.
 */
package com.belvilor.android.general_video.snap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;
import com.belvilor.android.general_video.ui.extendviews.HorizontalVideosView;

public class ChooseMaterialAdapter extends AbsListAdapter<CardContent.Card> {

	public ChooseMaterialAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		HorizontalVideosView card;
		// A new row is its own tag, so on a recycled row the tag is that same view, cast back.
		if (convertView == null) {
			card = new HorizontalVideosView(mContext);
			convertView = card;
			convertView.setTag(card);
		} else {
			card = (HorizontalVideosView) convertView.getTag();
		}
		// Data is set on every call, whether the row is new or recycled.
		card.setData(HorizontalVideosView.MATERIAL, (CardContent.Card)getList().get(pos));
		return convertView;
	}
}
