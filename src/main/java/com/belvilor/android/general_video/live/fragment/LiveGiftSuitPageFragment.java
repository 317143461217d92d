/*
 * Shows one page of gift suits in a grid from its own suit layout, with setLineNum(1) passed to
 * its adapter. getInstance puts the gift list and tab id into the arguments that
 * BaseGiftFragment.onCreate reads back. The root view is built once and reused across view
 * recreation. Tapping the refresh area shows loading and notifies the backpack refresh listener.
 * Tapping a gift is forwarded to the gift listener.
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

public class LiveGiftSuitPageFragment extends BaseGiftFragment implements LiveGiftAdapter.OnItemClickListener, View.OnClickListener {

    public static LiveGiftSuitPageFragment getInstance(ArrayList<LiveGift> mPageGiftList, String tabId) {
        LiveGiftSuitPageFragment fragment = new LiveGiftSuitPageFragment();
        // The capacity of 2 covers exactly the gift list and the tab id.
        Bundle bundle = new Bundle(2);
        bundle.putSerializable("pageGiftList", mPageGiftList);
        bundle.putString("tabId", tabId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView runs only on the first inflation. Later view recreations keep the existing
        // adapter and its selection.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.layer_live_gift_suit_page_view, null);
            initView();
        }
        // The cached view is removed from any previous parent before it is returned, because a
        // view can have only one parent.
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
        mAdapter.setList(mPageGiftList);
        mAdapter.setLineNum(1);
        mGridView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mRefreshLayout.setOnClickListener(this);
        // The page falls back to the empty view when the list is empty or holds only "empty_gift"
        // placeholders.
        if (CommonUtil.isEmpty(mPageGiftList) || !hasTrueGift()) {
            setEmptyView();
        }
    }

    @Override
    public void onClick(View v) {
        // Loading is shown only when a refresh listener exists to perform the reload.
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
            // The isCap flag is true only when this page's tab id is "pack".
            mOnGiftClickListener.onGiftClickListener(this, liveGift, "pack".equals(mTabId));
        }
    }

}
