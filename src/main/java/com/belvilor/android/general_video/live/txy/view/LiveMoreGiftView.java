/*
 * Shows a popup list of sub-gift choices for a gift and reports the chosen one to a listener.
 * showSubGiftList copies the gift's sub-gifts and puts a "more" entry first when the list is not
 * empty. It then hands the list to SubGiftAdapter and calls showView. A tap on a row sends that
 * sub-gift to OnGiftSelectListener and calls hideView. A tap elsewhere on the view only calls
 * hideView. All three constructors run the same setup.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.model.LiveGift;
import com.belvilor.android.general_video.live.model.LiveSubGift;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;
import com.belvilor.android.general_video.ui.extendviews.LinearListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多礼物
 */
public class LiveMoreGiftView extends AbsBaseLiveView implements View.OnClickListener {

    /**
     * Draws the adapter's rows, with dividers and no footer, as set up in each constructor.
     */
    private LinearListView mListView;
    /**
     * Set through setOnSelectGiftListener. While it is null, a row tap neither reports a gift nor
     * hides the popup.
     */
    private OnGiftSelectListener mListener;
    /**
     * Created once per view and refilled by each showSubGiftList call.
     */
    private SubGiftAdapter mAdapter;

    public LiveMoreGiftView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_gift_popup, this);
        mListView = (LinearListView) findViewById(R.id.llv_gifts);
        mListView.setDivider(getResources().getDimensionPixelSize(R.dimen.horizontal_divider_height));
        mListView.setDividerColor(getResources().getColor(R.color.white_translucent));
        mListView.setFooterEnabled(false);
        mAdapter = new SubGiftAdapter(getContext());

        setOnClickListener(this);
    }

    public LiveMoreGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_gift_popup, this);
        mListView = (LinearListView) findViewById(R.id.llv_gifts);
        mListView.setDivider(getResources().getDimensionPixelSize(R.dimen.horizontal_divider_height));
        mListView.setDividerColor(getResources().getColor(R.color.white_translucent));
        mListView.setFooterEnabled(false);
        mAdapter = new SubGiftAdapter(getContext());

        setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveMoreGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_live_gift_popup, this);
        mListView = (LinearListView) findViewById(R.id.llv_gifts);
        mListView.setDivider(getResources().getDimensionPixelSize(R.dimen.horizontal_divider_height));
        mListView.setDividerColor(getResources().getColor(R.color.white_translucent));
        mListView.setFooterEnabled(false);
        mAdapter = new SubGiftAdapter(getContext());

        setOnClickListener(this);
    }

    /**
     * 刷新列表
     *
     * @param liveGift
     */
    public void showSubGiftList(LiveGift liveGift) {
        // A new list is built, so the inserted first entry goes into this copy and never into
        // liveGift.gifts.
        List<LiveSubGift> subGiftListTemp;
        if (liveGift.gifts == null) {
            subGiftListTemp = new ArrayList<>(0);
        } else {
            subGiftListTemp = new ArrayList<>(liveGift.gifts.size());
            subGiftListTemp.addAll(liveGift.gifts);
        }
        // For example, 3 sub-gifts give 4 rows with the "more" row first. Null or empty gifts give
        // 0 rows and no "more" row.
        if (!CommonUtil.isEmpty(subGiftListTemp)) {
            //第一个礼物为"更多x倍礼物"，若子礼物有数据则添加
            subGiftListTemp.add(0, liveGift.getOtherNumSubGift());
        }
        mAdapter.setList(subGiftListTemp);
        mListView.setAdapter(mAdapter);
        showView();
    }

    public void setOnSelectGiftListener(OnGiftSelectListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        hideView();
    }

    /**
     * Binds each LiveSubGift to a row and reuses row views through a ViewHolder kept in the view
     * tag.
     */
    private class SubGiftAdapter extends AbsListAdapter<LiveSubGift> {
        public SubGiftAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only new rows are inflated and searched with findViewById. Recycled rows get their
            // holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.include_live_gift_popup_item, null);
                holder.mOtherGiftNumTv = (TextView) convertView.findViewById(R.id.tv_other_gift_num);
                holder.mGiftNumLayout = (LinearLayout) convertView.findViewById(R.id.llayout_gift_num);
                holder.mGiftNumTv = (TextView) convertView.findViewById(R.id.tv_gift_num);
                holder.mGiftNameTv = (TextView) convertView.findViewById(R.id.tv_gift_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final LiveSubGift subGift = getList().get(pos);
            // Both parts are hidden first and one is then shown, because a recycled row may still
            // show the other kind.
            holder.mGiftNumLayout.setVisibility(View.GONE);
            holder.mOtherGiftNumTv.setVisibility(View.GONE);
            // The giftId "more_gift_num" marks the entry inserted first in showSubGiftList. That
            // row shows only its fixed label, with no count or name.
            if ("more_gift_num".equals(subGift.giftId)) {
                holder.mOtherGiftNumTv.setVisibility(View.VISIBLE);
            } else {
                holder.mGiftNumLayout.setVisibility(View.VISIBLE);
                holder.mGiftNumTv.setText(String.valueOf(subGift.num));
                holder.mGiftNameTv.setText(subGift.remark);
                // The drawable is cleared first so a recycled row does not keep the trumpet icon.
                // Only gifts for which isCombo() is false get it on the right.
                holder.mGiftNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (!subGift.isCombo()) {
                    holder.mGiftNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_ic_trumpet_s, 0);
                }
            }
            // The listener is set on every bind so it captures this row's sub-gift. With no
            // listener set, the tap is ignored and the popup stays open.
            convertView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onGiftSelected(subGift);
                    hideView();
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView mOtherGiftNumTv;
            public LinearLayout mGiftNumLayout;
            public TextView mGiftNumTv;
            public TextView mGiftNameTv;
        }
    }

    /**
     * Receives the sub-gift picked from the list, which may be the inserted "more" entry.
     */
    public interface OnGiftSelectListener {
        public void onGiftSelected(LiveSubGift subGift);
    }
}
