/*
 * Lists the videos stored on the device in one auto-playing list: user-downloaded offline videos
 * first, then automatically downloaded ones. setListData rebuilds the list from both DAOs and
 * records how many offline rows lead it. getOfflineViewOffset uses that count to work out how far
 * to scroll past them. An empty-state view sends the user to tab 0. The first scroll change also
 * starts the application's automatic download, once per fragment instance.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.components.LocalVideoUtils;
import com.belvilor.android.general_video.ui.MainActivity;
import com.belvilor.android.general_video.ui.adapters.LocalVideoListAdapter;
import com.belvilor.android.general_video.ui.extendviews.AutoPlayListView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

public class LocalFragment extends BaseFragment {
    private MainActivity mContext;
    private View mRootView;
    private LocalVideoListAdapter mAdapter;
    public AutoPlayListView mListView;

    /**
     * Number of leading rows that came from OfflineVideoDao, used to compute the scroll offset
     * past them.
     */
    private int mOfflineCount;
    private int mZeromCount;

    /**
     * Cleared on the first scroll change, so startAutoDownload is called only once per fragment
     * instance.
     */
    private boolean noneScaned = true;
    private ViewGroup mEmptyTip;

    public static BaseFragment getInstance() {
        return new LocalFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // As in the other tab fragments, the root is inflated once and detached from any previous
        // parent before it is returned.
        if (mRootView == null) {
            mRootView = View.inflate(mContext, R.layout.layer_local_videos, null);
            initView();
        }

        ViewGroup parentView = (ViewGroup) mRootView.getParent();
        if (parentView != null) {
            parentView.removeView(mRootView);
        }
        return mRootView;
    }

    private void initView() {
        mEmptyTip = (ViewGroup) mRootView.findViewById(R.id.v_empty_tip);
        mListView = (AutoPlayListView) mRootView.findViewById(R.id.video_list);
        mAdapter = new LocalVideoListAdapter(mContext, "pzerom");
        mAdapter.setAbsView(mListView);
        mListView.setAdapter(mAdapter);

        setListData();

        mListView.setOnScrollChanged(new ScrollOverListView.OnScrollChangedListener() {
            @Override
            public void onChanged() {
                if (noneScaned) {
                    WaquApplication.getInstance().startAutoDownload();
                    noneScaned = false;
                }
            }
        });

        mEmptyTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.setSelectTab(0);
            }
        });
    }

    @Override
    public void refreshData() {
        setListData();
    }

    @Override
    public void onFragmentResume() {
        Analytics.getInstance().onPageStart("pzerom");
        // Playback is not restarted while the player is already showing.
        if (mListView != null && !mListView.isPlayerShow()) {
            mListView.playCurrentVideo();
        }
    }

    @Override
    public void onFragmentPause() {
        Analytics.getInstance().onPageEnd("pzerom");
        if (mListView != null) {
            mListView.stopPlayVideo();
        }
    }

    public void refreshAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Scrolls over 300 ms by the combined height of the offline rows still at or below the first
     * visible position, which moves the list toward the first automatically downloaded video.
     */
    public void smoothScrollToZeroms() {
        mListView.smoothScrollBy(getOfflineViewOffset(), 300);
    }

    /**
     * Each remaining offline row is rebuilt through the adapter and measured with unspecified
     * size, then 20 is added. For example, with the first visible position 1, three offline rows
     * and row heights of 100, rows 1 and 2 give 240. If the first visible row is already past the
     * offline rows, the result is 0.
     */
    public int getOfflineViewOffset() {
        int firstP = mListView.getFirstVisiblePosition();
        int offset = 0;
        if (firstP < mOfflineCount) {
            for (int i = firstP; i < mOfflineCount; i++) {
                View v = mAdapter.getView(i, null, mListView);
                v.measure(0, 0);
                offset += (v.getMeasuredHeight() + 20);
            }
        }
        return offset;
    }

    private void setListData() {
        List<Video> videos = new ArrayList<>();

        videos.addAll(OfflineVideoDao.getInstance().getDownloadVideos());

        // Taken before the second list is appended, so it counts only offline rows.
        mOfflineCount = videos.size();

        // The automatic downloads are passed through LocalVideoUtils.removeRepeatVideos together
        // with the offline list, and whatever it returns is appended after the offline rows.
        videos.addAll(LocalVideoUtils.removeRepeatVideos(videos, ZeromVideoDao.getInstance().getDownloadedList(true)));

        mZeromCount = videos.size() - mOfflineCount;

        // The null checks let refreshData run before the views exist; in that case only the counts
        // are updated.
        if (mEmptyTip != null) {
            mEmptyTip.setVisibility(CommonUtil.isEmpty(videos) ? View.VISIBLE : View.GONE);
        }
        if (mAdapter != null) {
            mAdapter.setList(videos);
            mAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void destroy() {
        if (mListView != null) {
            mListView.stopPlayVideo();
        }
    }
}
