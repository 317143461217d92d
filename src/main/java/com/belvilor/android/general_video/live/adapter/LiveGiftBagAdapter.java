/*
 * Lays out gifts two to a row: row pos shows the gift at index pos*2 in the first slot and, when
 * it exists, index pos*2+1 in the second. Rows are reused through a ViewHolder kept as the view's
 * tag, and each slot shows the gift's picture and its count prefixed with an asterisk.
 */
package com.belvilor.android.general_video.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.model.LiveGift;

public class LiveGiftBagAdapter extends ListViewGridAdapter<LiveGift>{

	public LiveGiftBagAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int pos, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// A null view means a fresh row is inflated and its children are looked up once; a
		// recycled row reuses the holder from its tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_gift_bag_view, null);
			holder.mFirstGiftLayout = (LinearLayout)view.findViewById(R.id.llayout_first_gift);
			holder.mFirstGiftImg = (ImageView)view.findViewById(R.id.img_first_gift_pic);
			holder.mFirstGiftNumTv = (TextView)view.findViewById(R.id.tv_first_gift_num);
			holder.mSecondGiftLayout = (LinearLayout)view.findViewById(R.id.llayout_second_gift);
			holder.mSecondGiftImg = (ImageView)view.findViewById(R.id.img_second_gift_pic);
			holder.mSecondGiftNumTv = (TextView)view.findViewById(R.id.tv_second_gift_num);
			view.setTag(holder);
		}else {
            holder = (ViewHolder) view.getTag();
        }

		LiveGift firstGift = getList().get(pos * 2);
		holder.mFirstGiftLayout.setVisibility(View.VISIBLE);
		ImageLoaderUtil.loadImage(firstGift.pic, holder.mFirstGiftImg);
		holder.mFirstGiftNumTv.setText(String.format("*%1$s", firstGift.num));
		// Example: with 5 gifts, row 2 fills the first slot from index 4, and 5 is not below the
		// size 5, so the second slot is hidden.
		if (pos * 2 + 1 < getList().size()) {
			LiveGift secondGift = getList().get(pos * 2 + 1);
			holder.mSecondGiftLayout.setVisibility(View.VISIBLE);
			ImageLoaderUtil.loadImage(secondGift.pic, holder.mSecondGiftImg);
			holder.mSecondGiftNumTv.setText(String.format("*%1$s", secondGift.num));
		}else {
			// INVISIBLE keeps the slot's space in the layout, and the VISIBLE set in the other
			// branch restores it when a recycled row later holds two gifts.
			holder.mSecondGiftLayout.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	
	class ViewHolder{
		private LinearLayout mFirstGiftLayout;
		private ImageView mFirstGiftImg;
		private TextView mFirstGiftNumTv;
		private LinearLayout mSecondGiftLayout;
		private ImageView mSecondGiftImg;
		private TextView mSecondGiftNumTv;
	}
}
