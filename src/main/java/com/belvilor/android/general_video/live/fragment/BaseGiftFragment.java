/*
 * Base class for one page of the live-gift picker. It reads the page's gift list and tab id from
 * the fragment arguments, which the subclasses' getInstance factories set. Subclasses inflate the
 * view and assign mAdapter and the refresh, progress and empty views. The empty, loading and
 * refresh methods here use those views without null checks, so they must run after the subclass's
 * initView. Entries whose giftId is "empty_gift" are placeholders and do not count as gifts.
 */
package com.belvilor.android.general_video.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.live.model.LiveGift;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.adapter.LiveGiftAdapter;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;

import java.util.ArrayList;

public class BaseGiftFragment extends BaseFragment {
    protected AvLiveActivity mAvLiveActivity;
    protected View mRootView;
    protected LiveGiftAdapter mAdapter;
    protected ArrayList<LiveGift> mPageGiftList;
    protected String mTabId;
    protected OnGiftClickListener mOnGiftClickListener;
    protected OnRefreshBackpackListener mOnRefreshBackpackListener;
    protected TextView mRefreshBtn;
    protected ProgressBar mRefreshProBar;
    protected LinearLayout mEmptyImg;
    protected RelativeLayout mRefreshLayout;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not an AvLiveActivity.
        mAvLiveActivity = (AvLiveActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments to be set, as getInstance does. Without them getArguments() is null and
        // this line throws.
        mPageGiftList = (ArrayList<LiveGift>) getArguments().getSerializable("pageGiftList");
        mTabId = getArguments().getString("tabId");
    }

    /**
     * Returns true as soon as one entry is not an "empty_gift" placeholder. For example,
     * [empty_gift, empty_gift] gives false and [empty_gift, gift 101] gives true. An empty list
     * gives false, and a null list throws.
     */
    protected boolean hasTrueGift() {
        boolean isEmpty = false;
        for (LiveGift gift : mPageGiftList) {
            if (!"empty_gift".equals(gift.giftId)) {
                isEmpty = true;
                break;
            }
        }
        return isEmpty;
    }

    public void clearSelectGift() {
        // Before onCreateView has run, neither the view nor the adapter exists, so there is
        // nothing to reset.
        if (mRootView == null || mAdapter == null) {
            return;
        }
        mAdapter.resetView();
    }

    public String getTabId() {
        return mTabId;
    }

    /**
     * Copies the count onto the first shown gift with the same id and refreshes the grid. If no id
     * matches, nothing changes. liveGift.giftId must not be null.
     */
    public void updateBackpackGift(LiveGift liveGift) {
        if (mAdapter != null && !CommonUtil.isEmpty(mAdapter.getList())) {
            for (LiveGift localGift : mAdapter.getList()) {
                if (liveGift.giftId.equals(localGift.giftId)) {
                    localGift.num = liveGift.num;
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * showRefresh(false) makes the refresh layout visible. The button is then hidden again, so
     * only the empty image shows.
     */
    public void setEmptyView() {
        showRefresh(false);
        mRefreshBtn.setVisibility(View.GONE);
        mEmptyImg.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        // The spinner only replaces the grid state when the page has no real gift. A page that has
        // real gifts keeps showing them while the refresh runs.
        if (!hasTrueGift()) {
            showRefresh(true);
            mEmptyImg.setVisibility(View.GONE);
        }
    }

    private void showRefresh(boolean loading) {
        mRefreshLayout.setVisibility(View.VISIBLE);
        if (loading) {
            mRefreshBtn.setVisibility(View.GONE);
            mRefreshProBar.setVisibility(View.VISIBLE);
        } else {
            mRefreshBtn.setVisibility(View.VISIBLE);
            mRefreshProBar.setVisibility(View.GONE);
        }
    }

    public void setOnGiftClickListener(OnGiftClickListener mOnGiftClickListener) {
        this.mOnGiftClickListener = mOnGiftClickListener;
    }

    public void setOnRefreshBackpackListener(OnRefreshBackpackListener onRefreshBackpackListener) {
        mOnRefreshBackpackListener = onRefreshBackpackListener;
    }

    public interface OnGiftClickListener {
        /**
         * isCap is true when the page's tab id is "pack", as both page subclasses pass it.
         */
        void onGiftClickListener(BaseGiftFragment mBaseGiftFragment, LiveGift liveGift, boolean isCap);
    }

    public interface OnRefreshBackpackListener {
        void onRefreshBackpackListener();
    }
}
