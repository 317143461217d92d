/*
 * Shows the gifts of one gift-panel tab and tracks at most one selected gift. getView sizes each
 * icon by line count, binds the icon and name, and shows either a count (pack tab) or a price. It
 * also shows the check mark only on the row whose giftId matches mCurGift. Clicks go through
 * doOnClick, which selects, moves or clears the selection and reports it to the listener; long
 * clicks show the gift's remark in a dialog. Call setLineNum before rows are inflated, because
 * icon size is applied only at inflation.
 */
package com.belvilor.android.general_video.live.txy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.model.LiveGift;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;
import com.belvilor.android.general_video.ui.widget.CommonDialog;

/**
 * 直播间礼物
 */
public class LiveGiftAdapter extends AbsListAdapter<LiveGift> {

	/**
	 * Check-mark view of the row that last showed the selected gift; it is set together with
	 * mCurGift, and doOnClick hides it when another gift is chosen.
	 */
	private ImageView mCurCheckImg;
	private ImageView mCurSpecialImg;
	/**
	 * Selected gift, or null when nothing is selected; rows match it by giftId, not by identity.
	 */
	private LiveGift mCurGift;
	private String mGiftNameFormat;

	public LiveGiftAdapter(Context context, String tabId){
		super(context);
		// Formats wadiamond on non-pack tabs, while mGiftNumFormat formats num on the pack tab.
		mGiftNameFormat = context.getString(R.string.gift_name);
		mGiftNumFormat = context.getString(R.string.backpack_gift_num);
		mTabId = tabId;
	}

	/**
	 * Affects only rows inflated after the call; 1 selects the square suit-size icon, and any
	 * other value selects the small size.
	 */
	public void setLineNum(int num){
		this.mLineNum = num;
	}

	private int mLineNum;

	/**
	 * Clears the selection without calling the listener; the redraw then hides every check mark.
	 */
	public void resetView(){
		mCurCheckImg = null;
		mCurSpecialImg = null;
		mCurGift = null;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
	}

	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener{
		void onItemClickListener(LiveGiftAdapter adapter, LiveGift gift);
	}

	private String mGiftNumFormat;

	private String mTabId;

	public View getView(int pos, View v, ViewGroup p) {
		View view;
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.include_live_gift_item_view, null);
			holder.mGiftImg = (ImageView) view.findViewById(R.id.img_gift_pic);
			holder.mGiftName = (TextView) view.findViewById(R.id.tv_gift_name);
			holder.mGiftNum = (TextView) view.findViewById(R.id.tv_gift_num);
			holder.mCheckImg = (ImageView) view.findViewById(R.id.img_checked);
			//根据礼物面板行数设置礼物图片大小
			if(mLineNum == 1){
				int width = mContext.getResources().getDimensionPixelSize(R.dimen.gift_suit_width);
				holder.mGiftImg.getLayoutParams().width = width;
				holder.mGiftImg.getLayoutParams().height = width;
			}else{
				holder.mGiftImg.getLayoutParams().width = mContext.getResources().getDimensionPixelSize(R.dimen.small_area_width);
				holder.mGiftImg.getLayoutParams().height = mContext.getResources().getDimensionPixelSize(R.dimen.padding50);
			}
			view.setTag(holder);
		} else {
			view = v;
			holder = (ViewHolder) view.getTag();
		}

		final LiveGift g = getList().get(pos);
		// "empty_gift" entries are placeholders: the icon and texts are blanked, and doOnClick
		// ignores taps on them.
		if("empty_gift".equals(g.giftId)){
			ImageLoaderUtil.loadImage(null, holder.mGiftImg, R.drawable.transparent);
			holder.mGiftName.setText("");
			holder.mGiftNum.setText("");
		}else {
			ImageLoaderUtil.loadImage(g.pic, holder.mGiftImg, R.drawable.transparent);
			holder.mGiftName.setText(g.name);
			// On the "pack" tab the owned count is shown; every other tab shows the wadiamond
			// price.
			if("pack".equals(mTabId)){
				holder.mGiftNum.setText(String.format(mGiftNumFormat, g.num));
			}else{
				holder.mGiftNum.setText(String.format(mGiftNameFormat, g.wadiamond));
			}
		}

		// With nothing selected every bound row hides its check mark; while a gift is selected,
		// only the row bound to that gift shows it.
		if(mCurGift == null){
			mCurCheckImg = null;
			mCurSpecialImg = null;
			mCurGift = null;
			holder.mCheckImg.setVisibility(View.GONE);
		}else if(mCurGift.giftId.equals(g.giftId)){
			holder.mCheckImg.setVisibility(View.VISIBLE);
			holder.mCheckImg.setImageResource(R.drawable.ic_selected_blue_sel);
			mCurCheckImg = holder.mCheckImg;
		}else{
			holder.mCheckImg.setVisibility(View.GONE);
		}
		// Listeners are rebound on every bind, so a recycled row acts on the gift now at this
		// position and on this holder.
		view.setOnClickListener(v1 -> doOnClick(g,holder));
		view.setOnLongClickListener(v2 -> {
            doOnLongClick(g);
            // Returning true consumes the long press, so the click handler does not also run.
            return true;
        });
		return view;
	}


	private void doOnLongClick(LiveGift gift) {
		if(gift!=null && !StringUtil.isNull(gift.remark)){
			CommonDialog dialog=new CommonDialog(mContext);
			dialog.setTitle(gift.name);
			dialog.setMessage(gift.remark);
			dialog.setPositiveListener(R.string.tip_know, v -> dialog.hideDialog());
			dialog.showDialog();
		}
	}

	private void doOnClick(LiveGift gift,ViewHolder holder){
		if("empty_gift".equals(gift.giftId)){
			return;
		}

		//此类礼物不做选中状态，直接回调
		if(gift.isStamp() || "wqxiu_double".equals(gift.imType)){
			if(onItemClickListener != null){
				onItemClickListener.onItemClickListener(LiveGiftAdapter.this, gift);
			}
			return;
		}

		// There are three cases: nothing selected selects this gift; a different gift moves the
		// check mark here; the same gift clears the selection.
		if(mCurGift == null){
			holder.mCheckImg.setVisibility(View.VISIBLE);
			holder.mCheckImg.setImageResource(R.drawable.ic_selected_blue_sel);
			mCurCheckImg = holder.mCheckImg;
			mCurGift = gift;
		}else{
			if(!mCurGift.giftId.equals(gift.giftId)){
				if(StringUtil.isNotNull(mCurGift.special) && mCurSpecialImg != null){
					mCurSpecialImg.setVisibility(View.VISIBLE);
				}
				// Not null here, because every path that sets a non-null mCurGift also sets
				// mCurCheckImg.
				mCurCheckImg.setVisibility(View.GONE);
				holder.mCheckImg.setVisibility(View.VISIBLE);
				holder.mCheckImg.setImageResource(R.drawable.ic_selected_blue_sel);
				mCurCheckImg = holder.mCheckImg;
				mCurGift = gift;
			}else{
				mCurCheckImg = null;
				mCurSpecialImg = null;
				mCurGift = null;
				holder.mCheckImg.setVisibility(View.GONE);
			}
		}
        // The listener receives the updated selection, so it gets null after a deselect.
        if(onItemClickListener != null){
            onItemClickListener.onItemClickListener(LiveGiftAdapter.this, mCurGift);
        }
	}
	
	private class ViewHolder{
		ImageView mGiftImg;
		TextView mGiftName;
		TextView mGiftNum;
		ImageView mCheckImg;
	}
}
