/*
 * Shows the recommended-video feed for the user's liked topics as an auto-playing list, loaded
 * five items at a time from a pv.json endpoint. Each load runs in a LoadDataTask. A first load
 * shows the loading status and schedules a timeout message on mHandler, and that message may raise
 * a dialog offering offline videos. A later page is requested when the list is pulled past its
 * end. A parsed response replaces mVideoContent, whose last_post becomes the next request's start.
 * Its video ids are saved to preferences as the "scanned" value for the next first load.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.VideosContent;
import com.belvilor.android.general_video.ui.MainActivity;
import com.belvilor.android.general_video.ui.TopicsActivity;
import com.belvilor.android.general_video.ui.adapters.LikeVideoListAdapter;
import com.belvilor.android.general_video.ui.extendviews.AutoPlayListView;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

public class LikeFragment extends BaseFragment implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, View.OnClickListener {

    /**
     * These two values serve both as load types for LoadDataTask and as the message codes handled
     * by mHandler.
     */
    private static final int REQUEST_FIRST = 0;
    private static final int REQUEST_PV = 1;
    private MainActivity mContext;
    private View mRootView;
    private RelativeLayout mChooseRl;
    public AutoPlayListView mListView;
    private LikeVideoListAdapter mAdapter;
    public VideosContent mVideoContent;
    private LoadStatusView mStatusView;
    private AlertDialog mTimeoutDialog;

    public static LikeFragment getInstance() {
        return new LikeFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated and wired only once, so list contents and playback survive the
        // fragment's view being recreated.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.layer_like, null);
            initView();
        }
        // A cached root may still be attached to the container it was last returned to, and it has
        // to be detached before it can be returned again.
        ViewGroup parentView = (ViewGroup) mRootView.getParent();
        if (parentView != null) {
            parentView.removeView(mRootView);
        }
        return mRootView;
    }

    private void initView() {
        Button goLikeTopic = (Button) mRootView.findViewById(R.id.btn_go_like);
        mChooseRl = (RelativeLayout) mRootView.findViewById(R.id.rl_choose);
        mListView = (AutoPlayListView) mRootView.findViewById(R.id.video_list);
        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
        mAdapter = new LikeVideoListAdapter(mContext, "phome");
        mAdapter.setAbsView(mListView);
        mListView.setAdapter(mAdapter);

        // The first load starts as soon as the views exist, before the click and pull listeners
        // are set.
        requestLoadData(REQUEST_FIRST);

        mChooseRl.setOnClickListener(this);
        goLikeTopic.setOnClickListener(this);
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    /**
     * True means videos arrived: the floating window is shown and the choose layout is hidden.
     * Setting mChooseRl to null then marks the feed as having content, which onFragmentResume
     * reads. After that, a false call no longer shows the choose layout.
     */
    private void initView(boolean loadData) {
        mContext.mFloatingWin.setVisibility(loadData ? View.VISIBLE : View.GONE);
        if (mChooseRl != null) {
            mChooseRl.setVisibility(loadData ? View.GONE : View.VISIBLE);
        }
        if (loadData) {
            mChooseRl = null;
        }
    }

    @Override
    public void refreshData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFragmentResume() {
        if (mListView != null) {
            mListView.playCurrentVideo();
        }
        Analytics.getInstance().onPageStart("phome");
        // Tab 0 is the tab this fragment's floating-window logic applies to; on other tabs the
        // window is left as it is.
        if (mContext != null && mContext.getSelectTab() == 0) {
            mContext.mFloatingWin.setVisibility(mChooseRl == null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onFragmentPause() {
        if (mListView != null) {
            mListView.stopPlayVideo();
        }
        Analytics.getInstance().onPageEnd("phome");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_choose:
                requestLoadData(REQUEST_FIRST);
                break;
            case R.id.btn_go_like:
                TopicsActivity.invoke(mContext);
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMore() {
        // Paging is only requested once the first page has put something in the adapter.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            requestLoadData(REQUEST_PV);
        }
    }

    @Override
    public void onError() {
        requestLoadData(REQUEST_FIRST);
    }

    private final class LoadDataTask extends AsyncTask<String, Void, String> {

        private int mLoadType = 1;

        public LoadDataTask(int type) {
            mLoadType = type;
        }

        /**
         * Returns null, not an empty list, for empty input, so callers only pass lists they have
         * already checked to be non-empty.
         */
        private List<Object> toObjectList(List list) {
            List<Object> objectList = null;
            if (!CommonUtil.isEmpty(list)) {
                objectList = new ArrayList<Object>();
                for (Object obj : list) {
                    objectList.add(obj);
                }
            }
            return objectList;
        }

        /**
         * An example request carries size=5 and, after an earlier response, start set to its
         * last_post. A first load also carries scanned with the saved ids, such as "a~b~". The
         * profile is inserted into the path through String.format.
         */
        private String geRequestUrl() {
            ParamBuilder pb = new ParamBuilder();
            pb.append("size", 5);
            if (mVideoContent != null) {
                pb.append("start", mVideoContent.last_post);
            }

            if (mLoadType == REQUEST_FIRST) {
                pb.append("scanned", PrefsUtil.getStringPrefs("flag_latest_recom_wids", ""));
            }

            return WaquAPI.parseGetUrl(pb.getParamList(), String.format(WaquAPI.getInstance().getHost() + "v2.1/m/and/v/%s/pv.json", PrefsUtil.getProfile()));
        }

        @Override
        protected void onPreExecute() {
            // Only a first load shows the loading state. The timeout message fires after 5000 ms
            // when connected and after 100 ms when offline, so the offline tip appears almost at
            // once.
            if (mLoadType == REQUEST_FIRST) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
                mHandler.sendEmptyMessageDelayed(REQUEST_FIRST, NetworkUtil.isConnected(mContext) ? 5000L : 100L);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String url = geRequestUrl();
            return ServiceManager.getNetworkService().getSync(url);
        }

        @Override
        protected void onPostExecute(String result) {
            // The loading or footer state ends before parsing, so it is cleared even when the
            // response cannot be parsed.
            if (mLoadType == REQUEST_FIRST) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
                mListView.playCurrentVideo();
            } else if (mLoadType == REQUEST_PV) {
                mListView.loadMoreComplete();
            }

            // Replaced on every parsed response. A failed parse keeps the previous one, so the
            // next request still carries its "start".
            VideosContent content = JsonUtil.fromJson(result, VideosContent.class);
            if (content == null) {
                // An unparsable first load reads as empty when the network is up and as a network
                // error otherwise. Either way the pending timeout message is left in place.
                if (mLoadType == REQUEST_FIRST) {
                    mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView. Status.STATUS_NET_ERROR);
                }
                mListView.setHideFooter();
            } else {
                mVideoContent = content;
                if (CommonUtil.isEmpty(mVideoContent.datas)) {
                    // An empty page shows the choose layout only when nothing is listed yet. An
                    // empty later page leaves existing items untouched.
                    if (mAdapter.getCount() == 0) {
                        initView(false);
                    }
                } else {
                    initView(true);
                    if (mLoadType == REQUEST_FIRST) {
                        // The timeout message is cancelled only when a first load returns videos.
                        // Empty or failed first loads still let the offline tip fire.
                        mHandler.removeMessages(REQUEST_FIRST);
                    }
                    StringBuilder newWids = new StringBuilder();
                    for (ScanVideo video : mVideoContent.datas) {
                        newWids.append(video.wid).append("~");
                    }
                    // The saved ids are overwritten by every non-empty page, paging included, so
                    // the next first load reports only the most recent page.
                    PrefsUtil.saveStringPrefs("flag_latest_recom_wids", newWids.toString());

                    List<Object> videoObjs = toObjectList(mVideoContent.datas);
                    if (!CommonUtil.isEmpty(mVideoContent.getRecomTopics())) {
                        // The recommended-topic list goes in as the second item. Because datas is
                        // non-empty here, index 1 is always valid: with one video it simply lands
                        // at the end.
                        videoObjs.add(1, mVideoContent.getRecomTopics());
                    }
                    mAdapter.addAll(videoObjs);
                    // Ads are appended after this page's videos and topics, not mixed in among
                    // them.
                    if (!CommonUtil.isEmpty(mVideoContent.getAds())) {
                        List<Object> ads = toObjectList(mVideoContent.getAds());
                        mAdapter.addAll(ads);
                    }
                    mAdapter.notifyDataSetChanged();
                    mListView.setShowFooter();

                    if (mTimeoutDialog != null && mTimeoutDialog.isShowing()) {
                        mTimeoutDialog.dismiss();
                    }

                    // This message triggers no further load. It starts playback 100 ms later, and
                    // only if tab 0 is still selected.
                    if (mLoadType == REQUEST_FIRST && mContext.getSelectTab() == 0) {
                        mHandler.sendEmptyMessageDelayed(REQUEST_PV, 100);
                    }
                }
            }
        }
    }

    private void requestLoadData(int flag) {
        new LoadDataTask(flag).execute();
    }

    /**
     * Runs on the thread that creates the fragment, so the message handlers can touch views
     * directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FIRST:
                    loadDataErrorTip();
                    break;
                case REQUEST_PV:
                    mListView.playCurrentVideo();
                    break;
            }
        }
    };

    /**
     * 浮现提示加载失败对话框
     */
    private void loadDataErrorTip() {
        // The tip is shown only while the activity is alive, tab 2 is not selected and at least
        // one cached or automatically downloaded video exists. Otherwise the timeout passes silently.
        if (mContext != null && !mContext.isFinishing() && mContext.getSelectTab() != 2
                && OfflineVideoDao.getInstance().getDownloadedList(true).size() + ZeromVideoDao.getInstance().getDownloadedList(true).size() != 0) {
            if (mTimeoutDialog != null) {
                if (!mTimeoutDialog.isShowing()) {
                    mTimeoutDialog.show();
                }
            } else {
                AlertDialog.Builder tipBuilder = new AlertDialog.Builder(mContext);
                tipBuilder.setMessage("目前网络不畅，是否观看离线视频");
                // Confirming switches to tab 2, the same tab that suppresses this tip.
                tipBuilder.setPositiveButton(mContext.getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.setSelectTab(2);
                        Analytics.getInstance().event("hsz");
                    }
                });
                tipBuilder.setNegativeButton(NetworkUtil.isConnected(mContext) ? "继续等待" : "重新加载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // When offline, the negative button retries the first load. When connected
                        // it only dismisses the dialog and the running request is left to finish.
                        if (!NetworkUtil.isConnected(mContext)) {
                            requestLoadData(REQUEST_FIRST);
                        }
                        Analytics.getInstance().event("hwl", "w:"+(NetworkUtil.isConnected(mContext)?"1":"0"));
                    }
                });

                // The activity could have begun finishing while the builder was set up, and
                // showing a dialog on a finishing activity is avoided.
                if (!mContext.isFinishing()) {
                    mTimeoutDialog = tipBuilder.show();
                }
            }
        }
    }

    @Override
    public void destroy() {
        if (mListView != null) {
            mListView.stopPlayVideo();
        }
    }

    /**
     * Does nothing until the views exist. With no liked topics it shows a toast, and it reloads
     * only when the adapter is still empty, so a filled feed is never reloaded from here.
     */
    public void requestData() {
        if (mRootView != null && mListView != null) {
            if (CommonUtil.isEmpty(TopicDao.getInstance().getLikedTopics())) {
                CommonUtil.showToast(mContext, R.string.action_choose_topic, 0);
            } else if (mAdapter == null || mAdapter.getCount() == 0) {
                requestLoadData(REQUEST_FIRST);
            }
        }
    }
}
