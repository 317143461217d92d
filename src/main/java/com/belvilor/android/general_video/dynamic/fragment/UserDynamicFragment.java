/*
 * Shows a paged feed of cards fetched over HTTP, lets the user comment on an item through a panel
 * that follows the soft keyboard, and runs a pick-or-capture, crop, then upload flow for new
 * posts. A full load (type 1) asks for items from position 0, snapshots the locally sent posts and
 * puts those the server lacks at the head of the list; a page load (type 2) asks from the saved
 * response's last_pos and appends. mContent holds the last response and drives paging, isLoading
 * keeps pull-to-refresh from starting a second load, and isSendDynamic decides whether activity
 * results feed the upload flow or the comment view. The host activity must be a MainLiveActivity,
 * and the fragment must be built through getInstance so its arguments exist.
 */
package com.belvilor.android.general_video.dynamic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.comment.view.CommentSendView;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.dynamic.controller.DynamicActionController;
import com.belvilor.android.general_video.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.general_video.dynamic.model.DynamicInfo;
import com.belvilor.android.general_video.dynamic.ui.DynamicMessageListActivity;
import com.belvilor.android.general_video.dynamic.ui.UploadDynamicActivity;
import com.belvilor.android.general_video.dynamic.view.DynamicMsgTipView;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.general_video.live.txy.LiveUtil;
import com.belvilor.android.general_video.live.txy.invite_live.CropActivity;
import com.belvilor.android.general_video.live.txy.widget.CustomRelativeLayout;
import com.belvilor.android.general_video.popwindow.ChooseCoverPopupWindow;
import com.belvilor.android.general_video.ui.MainLiveActivity;
import com.belvilor.android.general_video.ui.MainTabActivity;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.fragments.BaseAdFragment;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import java.io.File;
import java.util.List;

public class UserDynamicFragment extends BaseAdFragment implements View.OnClickListener,
        LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnPullDownListener,
        ScrollOverListView.OnMoveTouchListener, ScrollOverListView.OnScrollTopListener, DynamicActionListener,
        CommentSendView.SendCommentListener {

    /**
     * Read from the "rseq" argument in onCreate and replaced on each onFragmentResume(String,
     * String, long) call.
     */
    public long mRseq;
    private MainLiveActivity mActivity;
    /**
     * The most recent server response; its last_pos is the start offset for the next page, and -1
     * there means no more pages.
     */
    private CardContent mContent;
    private LoadStatusView mStatusView;
    private ScrollOverListView mListView;
    private HomeAdapter mAdapter;
    private DynamicMsgTipView mDynamicTipView;
    private ImageView mSendDynamicIv;
    private CommentSendView mCommentSendView;
    private RelativeLayout mSendCommentRLayout;
    /**
     * Snapshot of locally sent posts taken before a full load; null when logged out, so nothing is
     * merged.
     */
    private List<CardContent.Card> mLocalDynamicCards;
    private ChooseCoverPopupWindow mChooseCoverPopupWindow;
    /**
     * Path of the camera output file, then of the cropped image; the camera branch of
     * onActivityResult reads it back.
     */
    private String mDynamicPicPath;
    /**
     * Item distance passed in by dynamicSendComment, used to scroll the commented item above the
     * keyboard.
     */
    private int mDistance;
    private CustomRelativeLayout mContextRLayout;
    /**
     * True while the post upload flow owns the camera and crop results, false once a comment is
     * started, so the comment view gets them instead.
     */
    private boolean isSendDynamic;
    /**
     * Set when a request starts and cleared in both onSuccess and onError.
     */
    public boolean isLoading;

    /**
     * Stores the value under "rseq" so onCreate can read it; a fragment made any other way has no
     * arguments, and onCreate would fail.
     */
    public static UserDynamicFragment getInstance(long resq) {
        UserDynamicFragment fragment = new UserDynamicFragment();
        Bundle bundle = new Bundle(1);
        bundle.putLong("rseq", resq);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException unless the host is a MainLiveActivity; later code relies on
        // its isOnStop and getParent.
        mActivity = (MainLiveActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRseq = getArguments().getLong("rseq");
    }

    /**
     * Fixed refer tag passed to analytics, the adapter, the status view and the activities this
     * fragment starts.
     */
    public String getFragmentRefer() {
        return "plive_tab_like";
    }

    public void onFragmentResume(String ptype, String info, long resq) {
        mRseq = resq;
        // Logs the page start with the new sequence value before the base class resume logic runs.
        Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(), "ptype:" + ptype,
                "source:" + info, "rseq:" + resq);
        onFragmentResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is built once and reused when the view is created again, so list state and
        // adapter survive.
        if (mRootView == null) {
            initView();
        }
        // A view can have only one parent, so the cached root is detached from its old container
        // before it is returned.
        ViewGroup p = (ViewGroup) mRootView.getParent();
        if (p != null) {
            p.removeView(mRootView);
        }

        // Loads right away only if already visible, and sets the flag so setUserVisibleHint won't
        // load a second time.
        if (getUserVisibleHint()) {
            requestLoadData(1);
            isSetVisibleHintLoaded = true;
        }
        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false until the view exists, so the first load happens here only after
        // onCreateView has run without loading.
        if (!isSetVisibleHintLoaded && isVisibleToUser && isVisible()) {
            requestLoadData(1);
            isSetVisibleHintLoaded = true;
        }
        checkSendDynamicStatus();
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void checkSendDynamicStatus() {
        if (mSendDynamicIv != null) {
            UserInfo ui = Session.getInstance().getCurUserInfo();
            // The send button shows only for a logged-in user who is not a sid user and has a
            // bound mobile number; every other case hides it.
            if (ui != null && !ui.isSidUser() && StringUtil.isNotNull(ui.bindMobile)) {
                mSendDynamicIv.setVisibility(View.VISIBLE);
            } else {
                mSendDynamicIv.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        // Inflated with a null parent; onCreateView attaches it to whatever container it is
        // returned to.
        mRootView = LayoutInflater.from(mActivity).inflate(R.layout.layer_user_dynamic_list, null);

        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
        mListView = (ScrollOverListView) mRootView.findViewById(R.id.home_list);
        mListView.setShowHeader();
        mContextRLayout = (CustomRelativeLayout) mRootView.findViewById(R.id.ll_context);
        mSendDynamicIv = (ImageView) mRootView.findViewById(R.id.iv_send_dynamic);
        mSendCommentRLayout = (RelativeLayout) mRootView.findViewById(R.id.rlayout_send_comment);
        mCommentSendView = (CommentSendView) mRootView.findViewById(R.id.view_comment_send);
        // Marks the comment panel as targeting this feed's items rather than another comment kind.
        mCommentSendView.setCommentType("dynamic");
        mDynamicTipView = (DynamicMsgTipView) mRootView.findViewById(R.id.v_dynamic_tip);
        mAdapter = new HomeAdapter(mActivity, getFragmentRefer());
        mAdapter.setDynamicActionListener(this);
        mListView.setAdapter(mAdapter);
        checkSendDynamicStatus();

        registerListeners();
    }

    private void registerListeners() {
        mListView.setOnScrollTopListener(this);
        mListView.setOnMoveTouchListener(this);
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);
        mSendDynamicIv.setOnClickListener(this);
        mDynamicTipView.setOnClickListener(this);
        mSendCommentRLayout.setOnClickListener(this);
        mCommentSendView.setCommentActionListener(this);

        mContextRLayout.setSoftInputMethodListener(new CustomRelativeLayout.SoftInputMethodListener() {

            @Override
            public void onSoftChange(final boolean show) {
                // Posted so the visibility changes run after the current layout pass that reported
                // the keyboard change.
                mSendCommentRLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Keyboard up: reveal the comment panel if hidden and hide the send button
                        // so it doesn't float above the keyboard.
                        if (show) {
                            if (mSendCommentRLayout.getVisibility() == View.GONE) {
                                mCommentSendView.setVisibility(View.VISIBLE);
                                mSendCommentRLayout.setVisibility(View.VISIBLE);
                            }
                            mSendDynamicIv.setVisibility(View.GONE);
                        } else {
                            // Keyboard down: bring back the tab bar hidden by dynamicSendComment,
                            // reset and hide the panel, then decide the send button again from
                            // login state.
                            if (mActivity.getParent() != null) {
                                ((MainTabActivity) mActivity.getParent()).showTabView(true);
                            }
                            if (mSendCommentRLayout.getVisibility() == View.VISIBLE) {
                                mCommentSendView.resetCommentStatus();
                                mSendCommentRLayout.setVisibility(View.GONE);
                            }
                            checkSendDynamicStatus();
                        }
                    }
                });
            }
        });


        mContextRLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(final int value) {

                // Scrolls only when the layout reports a positive value and an item distance has
                // been recorded.
                if (value > 0 && mDistance > 0) {
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            //上顶的距离
                            int scrol = mDistance + value + 20 - (ScreenUtil.getScreenHeight(mActivity) - ScreenUtil
                                    .dip2px(mActivity, 40.0F));
                            mListView.smoothScrollBy(scrol, 200);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only redraws the rows from the adapter's current data; the flag does not change the outcome.
     */
    public void refreshDynamicStatus(boolean isSuccess) {
        if (mRootView != null && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void doSwitchProfileSuccess() {
        if (mRootView != null && mListView != null && mAdapter != null) {
            // Drops the previous profile's cards before reloading from position 0, so old items
            // never show under the new profile.
            mAdapter.clean();
            mAdapter.notifyDataSetChanged();
            requestLoadData(1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mDynamicTipView) {
            DynamicMessageListActivity.invoke(mActivity, getFragmentRefer());
            // Opening the message list zeroes the stored unread count, then the tip is hidden.
            PrefsUtil.saveCommonIntPrefs("flag_update_dynamic_msg_count", 0);
            updateDynamicMsgTip();
        } else if (v == mSendCommentRLayout) {
            mSendCommentRLayout.setVisibility(View.GONE);
            mCommentSendView.setVisibility(View.GONE);
        } else if (v == mSendDynamicIv) {
            startUploadDynamic();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the view is gone or while the activity is finishing are
        // ignored.
        if (mRootView != null && mActivity != null && !mActivity.isFinishing()) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    // A picked image's Uri goes to cropping with an empty path, since no local
                    // file path is known for it.
                    case 129:
                        if (data != null) {
                            Uri uri = data.getData();
                            if (uri == null) {
                                CommonUtil.showToast(mActivity, "选择图片失败，请重新选择", 0);
                            } else {
                                startPhotoZoom(uri, "");
                                LogUtil.d("choose dynamic pic = " + uri.getPath());
                            }
                        }
                        break;
                    // Code 130 matches the camera intent from startUploadDynamic; the photo was
                    // written to mDynamicPicPath, so that file must exist before cropping.
                    case 130:
                        if (isSendDynamic) {
                            if (!StringUtil.isNull(mDynamicPicPath)) {
                                if (new File(mDynamicPicPath).exists()) {
                                    LogUtil.d("choose dynamic pic = " + mDynamicPicPath);
                                    startPhotoZoom(Uri.fromFile(new File(mDynamicPicPath)), mDynamicPicPath);
                                } else {
                                    CommonUtil.showToast(mActivity, "选择图片失败，请重新选择！", 0);
                                }
                            } else {
                                CommonUtil.showToast(mActivity, "选择图片失败，请重新选择！", 0);
                            }
                        } else {
                            if (mCommentSendView != null) {
                                mCommentSendView.onActivityResult(requestCode, resultCode, data);
                            }
                        }
                        break;

                    // The result's "crop_img_path" extra replaces mDynamicPicPath and opens the
                    // upload screen with that image.
                    case 131:
                        if (data != null) {
                            if (isSendDynamic) {
                                Bundle bundle = data.getExtras();
                                if (bundle != null) {
                                    mDynamicPicPath = bundle.getString("crop_img_path");
                                    UploadDynamicActivity.invoke(mActivity, mDynamicPicPath, getFragmentRefer());
                                }
                            } else {
                                if (mCommentSendView != null) {
                                    mCommentSendView.onActivityResult(requestCode, resultCode, data);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void startPhotoZoom(Uri uri, String mImagePath) {
        // Starts cropping with the two fixed flags; its result comes back through
        // onActivityResult.
        CropActivity.invoke(mActivity, uri, mImagePath, false, true);
    }


    @Override
    public void refreshData() {
        if (mRootView != null) {
            Analytics.getInstance().event("refresh", "refer:" + getFragmentRefer(),
                    "ntype:2");
            checkSendDynamicStatus();
            if (mAdapter != null) {
                // An empty list means nothing has loaded, so a full load runs; otherwise the list
                // jumps to the top and enters its refresh state.
                if (mAdapter.getCount() == 0) {
                    requestLoadData(1);
                } else {
                    mListView.setSelection(0);
                    mListView.update2RefreshStatus();
                }
            }
        }
    }

    /**
     * Type 1 reloads from position 0 and replaces the list; any other value fetches the next page
     * and appends.
     */
    public void requestLoadData(int type) {
        isLoading = true;
        new LoadDataTask(type).start(CardContent.class);
    }

    private class LoadDataTask extends GsonRequestWrapper<CardContent> {

        /**
         * The default is always overwritten by the constructor.
         */
        private int mLoadType = 2;

        public LoadDataTask(int loadType) {
            mLoadType = loadType;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            // A missing previous response forces position 0 even for a page load, so paging can't
            // read last_pos from null.
            if (mContent == null || mLoadType == 1) {
                pb.append("start", 0);
            } else {
                pb.append("start", mContent.last_pos);
            }
            // Each request asks for 20 items; onSuccess and dynamicDeleteSuccess compare against
            // the same 20.
            pb.append("onlyAnchor", String.valueOf(true));
            pb.append("size", 20);
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),
                    WaquAPI.getInstance().DYNATIC_DATA_GET_URL);
        }

        @Override
        protected void onPreExecute() {
            // Only a full load prepares the screen: it hides the footer, clears the unread count,
            // snapshots local posts and shows the loading status when the list is empty.
            if (mLoadType == 1) {
                mListView.setHideFooter();
                mAdapter.notifyDataSetChanged();
                clearDynamicCount();
                setLocalDynamicData();
                if (mAdapter.getCount() == 0) {
                    mStatusView.setStatus(0, getFragmentRefer());
                }
            }
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            // Auth failures are handled like any other error, with no VolleyError.
            onError(errorCode, null);
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            // Clears the loading flag and ends both the pull-down and load-more indicators so the
            // list can take new gestures.
            isLoading = false;
            mListView.setHideFooter();
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            // An error status shows only when a full load leaves an empty list; otherwise the
            // existing items stay. It picks status 1 when the device is connected and 2 when it
            // isn't.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(mActivity) ?
                        1 : 2, getFragmentRefer());
            }
        }

        @Override
        protected void onSuccess(CardContent content) {
            isLoading = false;
            // Replaced even with null, in which case a later onMore hides the footer instead of
            // paging.
            mContent = content;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if (mLoadType == 1) {
                mStatusView.setStatus(3, getFragmentRefer());
            }
            // An empty page load just hides the footer and keeps what is shown, while an empty
            // full load clears the list and shows status 1.
            if (mContent == null || CommonUtil.isEmpty(mContent.cards)) {
                // 是否到底部
                mListView.setHideFooter();
                if (mLoadType == 1) {
                    mAdapter.clean();
                    mAdapter.notifyDataSetChanged();
                    mStatusView.setStatus(1, getFragmentRefer());
                }
            } else {
                if (!CommonUtil.isEmpty(mContent.topics)) {
                    // Topics that came with the cards are handed to Keeper before the list is
                    // updated.
                    Keeper.saveTopic(mContent.topics, true);
                }
                if (mLoadType == 1) {
                    // A full reload also clears the inherited ad map, so ad slots are rebuilt for
                    // the new list.
                    mBaiduAdMap.clear();
                    mAdapter.clean();
                    // Adds to mContent.cards, the same list passed in as cards, so server cards
                    // stay in place and unmatched local cards go in front, in their own (newest
                    // first) order. Local [A, B] with neither on the server gives [A, B, server cards...].
                    addLocalDynamicData(mContent.cards);
                    mAdapter.setList(mContent.cards);
                } else {
                    mAdapter.addAll(mContent.cards);
                }
                mAdapter.notifyDataSetChanged();
                if (mLoadType == 1) {
                    mListView.setSelection(0);
                }
                // The footer shows only when at least 20 items are listed and the server gave a
                // next position. For example, 20 items with last_pos 40 show it, while 15 items
                // hide it whatever last_pos is.
                if (mAdapter.getCount() >= 20 && mContent != null && mContent.last_pos != -1) {
                    mListView.setShowFooter();
                } else {
                    mListView.setHideFooter();
                }
            }
        }
    }

    @Override
    public void listScrollTop() {

    }

    @Override
    public void onMoveUp() {
        // Scrolling up hides the tip with an animation, but only while it is visible.
        if (mDynamicTipView != null && mDynamicTipView.getVisibility() == View.VISIBLE) {
            mDynamicTipView.animHideView();
        }
    }

    @Override
    public void onMoveDown() {
    }

    @Override
    public void dynamicDeleteSuccess(String id) {
        // After a delete, a list that still has items but fewer than 20 fetches the next page to
        // fill up; an empty list or a missing response triggers a full refresh.
        if (!CommonUtil.isEmpty(mAdapter.getList()) && mContent != null) {
            if (mAdapter.getList().size() < 20) {
                onMore();
            }
        } else {
            refreshData();
        }
    }

    @Override
    public void dynamicSendComment(DynamicInfo dynamicInfo, int distance) {
        // Sending a comment takes over the camera and crop results from the upload flow.
        isSendDynamic = false;
        mDistance = distance;
        // The tab bar is hidden while commenting; the keyboard-hide handler shows it again.
        if (mActivity.getParent() != null) {
            ((MainTabActivity) mActivity.getParent()).showTabView(false);
        }
        mSendCommentRLayout.setVisibility(View.VISIBLE);
        if (mCommentSendView != null) {
            mCommentSendView.setDynamicInfo(dynamicInfo);
            mCommentSendView.setVisibility(View.VISIBLE);
        }
    }

    public void updateDynamicMsgTip() {
        // The tip is hidden only while the host activity is not stopped.
        if (mActivity != null && !mActivity.isOnStop() && mDynamicTipView != null) {
            mDynamicTipView.setVisibility(View.GONE);
        }
    }

    private void clearDynamicCount() {
        // Zeroes the stored new-item count and, if the main handler exists, sends it message 1005.
        PrefsUtil.saveCommonIntPrefs("flag_update_dynamic_count", 0);
        if (WaquApplication.getInstance().getMainMessageHandler() != null) {
            WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessage(1005);
        }
    }

    private void setLocalDynamicData() {
        if (Session.getInstance().isLogined()) {
            // Taken at the start of each full load, so posts sent after onPreExecute are not
            // merged until the next one.
            mLocalDynamicCards = DynamicActionController.getInstance().getSendDynamicList();
        } else {
            mLocalDynamicCards = null;
        }
    }

    // Prepends locally sent dynamics that the server list does not contain yet
    private void addLocalDynamicData(List<CardContent.Card> cards) {
        // Nothing is merged when the server list or the local snapshot is empty.
        if (!CommonUtil.isEmpty(cards) && !CommonUtil.isEmpty(mLocalDynamicCards)) {
            int at = 0;
            for (CardContent.Card c : mLocalDynamicCards) {
                boolean isAdd = true;
                for (CardContent.Card card : cards) {
                    // A local post matches only a server card whose ct is "trend" and whose trend
                    // has the same trId.
                    if ("trend".equals(card.ct) && card.trend != null &&
                            card.trend.trId.equals(c.trend.trId)) {
                        isAdd = false;
                        if (c.trend != null && c.trend.tuwen != null) {
                            // A matched local post has its tuwen publishStatus set to 0 and saved
                            // through DynamicPicDao before the inner search stops.
                            c.trend.tuwen.publishStatus = 0;
                            DaoManager.getDao(DynamicPicDao.class).update(c.trend.tuwen);
                        }
                        break;
                    }
                }
                if (isAdd) {
                    // The running index keeps unmatched local posts in their snapshot order ahead
                    // of the server cards.
                    mContent.cards.add(at++, c);
                }
            }
        }
    }

    private void startUploadDynamic() {
        // The flow goes on only when LiveUtil.loginAndBindPhone returns false.
        if (!LiveUtil.loginAndBindPhone(mActivity, 0,
                getFragmentRefer(), null, mActivity.getString(R.string.login_tip_upload_video), "upload", "play_video")) {
            isSendDynamic = true;
            // The popup and its camera listener are created once and reused on later taps.
            if (mChooseCoverPopupWindow == null) {
                mChooseCoverPopupWindow = new ChooseCoverPopupWindow(mActivity);
                mChooseCoverPopupWindow.setOnSelectFromCameraListener(() -> {
                    // Builds a jpg name in the live cover folder from the current time in
                    // milliseconds, kept in mDynamicPicPath for the result handler.
                    mDynamicPicPath = FileHelper.getLiveCoverDir() + System.currentTimeMillis() + ".jpg";
                    File mPhotoFile = new File(mDynamicPicPath);
                    Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // "output" is the extra the image capture intent reads as the file to write
                    // the photo to.
                    cameraIntent.putExtra("output",
                            Uri.fromFile(mPhotoFile));
                    // Started from the host activity with code 130, which onActivityResult checks
                    // for.
                    mActivity.startActivityForResult(cameraIntent, 130);
                });
            }
            mChooseCoverPopupWindow.show();
        }
    }

    @Override
    public void commentSendSuccess(boolean isAudit) {
        // The panel closes after any successful send, whatever isAudit says.
        mSendCommentRLayout.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        // Retry from the status view reloads from position 0.
        requestLoadData(1);
    }

    @Override
    public void onEmptyError() {
        // The empty-status retry also does a full reload.
        requestLoadData(1);
    }

    @Override
    public void onRefresh() {
        // Pull-down is ignored while a request is running, so two loads never overlap.
        if (mRootView != null && !isLoading) {
            Analytics.getInstance().event("refresh", "refer:" + getFragmentRefer(),
                    "ntype:2");
            if (mAdapter != null) {
                requestLoadData(1);
            }
        }
    }

    @Override
    public void onMore() {
        if (mContent != null) {
            // A last_pos of -1 means the server has no more pages, so the footer is hidden instead
            // of requesting.
            if (mContent.last_pos != -1) {
                requestLoadData(2);
            } else {
                mListView.setHideFooter();
            }
        } else {
            mListView.setHideFooter();
        }
    }

    public void updateAttentionPl() {
        // Refreshes only once the view and adapter exist, by the same path as refreshData.
        if (mRootView != null && mAdapter != null) {
            refreshData();
        }
    }
}
