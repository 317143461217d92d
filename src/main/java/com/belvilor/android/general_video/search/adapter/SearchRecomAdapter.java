/*
 * Builds list rows of recommended search keywords, one row per RecomSearch group. getView picks a
 * colored bracketed label, a line limit for the FlowLayout and a keyword-position code from the
 * group's name, then fills the FlowLayout with one clickable TextView per keyword. Tapping a
 * keyword opens SearchResultActivity with that keyword, the refer string given at construction,
 * the value 7 and the group's position code. The update-category text appears on the first row
 * only, and a tap on it is forwarded to the registered OnUpdateCategoryListener.
 */
package com.belvilor.android.general_video.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.NewUserRecomContent;
import com.belvilor.android.general_video.search.ui.SearchResultActivity;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;
import com.belvilor.android.general_video.ui.widget.flowlayout.FlowLayout;

public class SearchRecomAdapter extends AbsListAdapter<NewUserRecomContent.RecomSearch> {
	private OnUpdateCategoryListener mListener;
	private String mRefer;
	/**
	 * Position code set by the latest getView call: 0 for the default group, 1 for general_women,
	 * 2 for general_aged, 3 for general_child, and -1 until a row is first bound.
	 */
	int kwPos = -1;
	
	public SearchRecomAdapter(Context context,String refer) {
		super(context);
		mRefer = refer;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows keep their ViewHolder in the view tag, so the three findViewById lookups
		// run only when a row is first inflated.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_search_recom, null);
			holder = new ViewHolder();
			holder.mRecomNameTv = (TextView) convertView.findViewById(R.id.tv_recom_name);
			holder.mUpdateCategoryTv = (TextView) convertView.findViewById(R.id.tv_update_category);
			holder.mFlRecomTipView = (FlowLayout)convertView.findViewById(R.id.fl_recom_tip);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		NewUserRecomContent.RecomSearch searchRecom = (NewUserRecomContent.RecomSearch) getList().get(pos);
		// Visibility is set on both branches because a recycled view may come from a different
		// position.
		holder.mUpdateCategoryTv.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
		if("general_aged".equals(searchRecom.name)){
			holder.mRecomNameTv.setTextColor(mContext.getResources().getColor(R.color.general_old_color));
			holder.mRecomNameTv.setText("[老人]");
			holder.mFlRecomTipView.setMaxLines(1);
			kwPos = 2;
		}else if("general_child".equals(searchRecom.name)){
			holder.mRecomNameTv.setTextColor(mContext.getResources().getColor(R.color.general_child_color));
			holder.mRecomNameTv.setText("[儿童]");
			holder.mFlRecomTipView.setMaxLines(1);
			kwPos = 3;
		}else if("general_women".equals(searchRecom.name)){
			holder.mRecomNameTv.setTextColor(mContext.getResources().getColor(R.color.general_women_color));
			holder.mRecomNameTv.setText("[女生]");
			holder.mFlRecomTipView.setMaxLines(3);
			kwPos = 1;
		}else{
			holder.mRecomNameTv.setTextColor(mContext.getResources().getColor(R.color.general_men_color));
			holder.mRecomNameTv.setText("[男生]");
			holder.mFlRecomTipView.setMaxLines(3);
			kwPos = 0;
		}
		// A recycled row still holds the previous group's key views, so without this clear the
		// keywords would pile up.
		holder.mFlRecomTipView.removeAllViews();
		for (String key : searchRecom.data) {
			// kwPos is passed by value, so each key view's click keeps its own group's code rather
			// than the field's later value.
			holder.mFlRecomTipView.addView(getSingleKeyView(key,kwPos));
		}
		holder.mUpdateCategoryTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.updateCategory();
				}
			}
		});
		return convertView;
	}
	
	private View getSingleKeyView(final String searchTip, final int kwPos) {
		TextView keyTv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.include_search_tip_key, null);
		keyTv.setText(searchTip);
		keyTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast needs the adapter to have been built with an Activity context, or the
				// click throws ClassCastException.
				SearchResultActivity.invoke((Activity)mContext, searchTip,mRefer,7, kwPos);
			}
		});
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int marginVer = mContext.getResources().getDimensionPixelSize(R.dimen.padding5);
		// With padding5 equal to p pixels, the margins are left 0, top p, right 2p and bottom p,
		// so keys are 2p apart both across a line and between lines.
		params.setMargins(0, marginVer, marginVer * 2, marginVer);
		keyTv.setLayoutParams(params);
		return keyTv;
	}

	class ViewHolder {
		TextView mRecomNameTv;
		TextView mUpdateCategoryTv;
		FlowLayout mFlRecomTipView;
	}
	
	public interface OnUpdateCategoryListener {
		public void updateCategory();
	}
	
	public void setOnUpdateCategoryListener(OnUpdateCategoryListener listener){
		mListener = listener;
	}
}
