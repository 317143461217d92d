/*
 * Shows one page of gifts in a grid, with setLineNum(2) passed to its adapter. getInstance stores
 * the gift list and tab id as arguments for BaseGiftFragment.onCreate to read. The root view is
 * inflated once and reused whenever the fragment's view is recreated. Tapping the refresh area
 * shows the loading state and asks the listener to reload the backpack. Tapping a gift is passed
 * on to the listener.
 */
package com.belvilor.android.general_video.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.model.LiveGift;
import com.belvilor.android.general_video.live.txy.adapter.LiveGiftAdapter;

import java.util.ArrayList;

public class LiveGiftPageFragment extends BaseGiftFragment implements LiveGiftAdapter.OnItemClickListener, View.OnClickListener {

    public static LiveGiftPageFragment getInstance(ArrayList<LiveGift> mPageGiftList, String tabId) {
        LiveGiftPageFragment fragment = new LiveGiftPageFragment();
        // The bundle capacity of 2 matches the two keys stored below.
        Bundle bundle = new Bundle(2);
        bundle.putSerializable("pageGiftList", mPageGiftList);
        bundle.putString("tabId", tabId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first call inflates the view and wires it. Later calls reuse the same view, so the
        // adapter and grid state survive.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.layer_live_gift_page_view, null);
            initView();
        }
        // A reused root view may still be attached to its old container. It is detached so the
        // framework can add it again without an IllegalStateException.
        ViewGroup parentView = (ViewGroup) mRootView.getParent();
        if (parentView != null) {
            parentView.removeView(mRootView);
        }
        return mRootView;
    }

    private void initView() {
        GridView mGridView = (GridView) mRootView.findViewById(R.id.gv_page_gift);
        mRefreshLayout = (RelativeLayout) mRootView.findViewById(R.id.rlayout_backpack_refresh);
        mRefreshBtn = (TextView) mRootView.findViewById(R.id.tv_backpack_refresh_btn);
        mRefreshProBar = (ProgressBar) mRootView.findViewById(R.id.gift_pb_loading);
        mEmptyImg = (LinearLayout) mRootView.findViewById(R.id.llayout_gift_empty);
        mAdapter = new LiveGiftAdapter(mAvLiveActivity, mTabId);
        mAdapter.setLineNum(2);
        mAdapter.setList(mPageGiftList);
        mGridView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mRefreshLayout.setOnClickListener(this);
        // An empty page, or one with only "empty_gift" placeholders, starts on the empty view
        // instead of the grid.
        if (CommonUtil.isEmpty(mPageGiftList) || !hasTrueGift()) {
            setEmptyView();
        }
    }


    @Override
    public void onClick(View v) {
        // With no refresh listener set, the tap does nothing and the loading state is not shown.
        if (v == mRefreshLayout) {
            if (mOnRefreshBackpackListener != null) {
                showLoading();
                mOnRefreshBackpackListener.onRefreshBackpackListener();
            }
        }
    }

    @Override
    public void onItemClickListener(LiveGiftAdapter mLiveGiftAdapter, LiveGift liveGift) {
        if (mOnGiftClickListener != null) {
            // Gifts on the "pack" tab are reported with isCap true, and gifts on every other tab
            // with false.
            mOnGiftClickListener.onGiftClickListener(this, liveGift, "pack".equals(mTabId));
        }
    }

}
