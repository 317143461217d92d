/*
 * Shows a user's profile page: a header with the user's details and follow, edit and chat buttons,
 * above a paged list of that user's posts with ads mixed in, plus a bottom bar for commenting on
 * one post. The anchor comes from the launching Intent, either whole or as a bare uid, and
 * onCreate closes the screen when no uid is found. Each list load is a LoadDataTask: type 1
 * rebuilds the list from scratch, and type 2 appends from the last_pos kept in mContent by the
 * previous reply. A post asks for a comment through dynamicSendComment, which stores the post id
 * and distance that the keyboard listeners and sendComment then read.
 */
package com.belvilor.android.general_video.live.selfmedia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ad.IBaseAd;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.dynamic.controller.DynamicActionController;
import com.belvilor.android.general_video.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.general_video.im.activity.ChatDetailActivity;
import com.belvilor.android.general_video.live.selfmedia.content.UserContent;
import com.belvilor.android.general_video.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.general_video.live.selfmedia.view.LiveUserCenterHeaderView;
import com.belvilor.android.general_video.live.txy.LiveUtil;
import com.belvilor.android.general_video.live.txy.widget.CustomRelativeLayout;
import com.belvilor.android.general_video.ui.SwipeBackActivity;
import com.belvilor.android.general_video.live.selfmedia.model.PhotoAlbum;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

import com.belvilor.android.general_video.utils.AppAdGetListener;
import com.belvilor.android.general_video.utils.AppAdUtil;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import unnamed.CommentSender;
import com.belvilor.android.framework.utils.LogUtil;
import unnamed.FeatureUtil;
import com.belvilor.android.general_video.utils.ShortcutsUtil;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.dynamic.model.DynamicInfo;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.android.volley.VolleyError;
import com.belvilor.android.general_video.config.ParamBuilder;

public class LiveUserCenterActivity extends SwipeBackActivity implements View.OnClickListener,
        AppAdGetListener, DynamicActionListener, AttendMediaTask.AttendMediaListener, LoadStatusView.LoadErrorListener, ScrollOverListView.OnPullDownListener {

    private ImageButton mEditBtn;
    TextView mAttentBtn;
    private TextView mImChatEnter;
    private LiveUserCenterHeaderView mHeaderView;
    private LoadStatusView mStatusView;
    ScrollOverListView mListView;
    private HomeAdapter mAdapter;

    /**
     * Never null once getExtra has run; a full load replaces it with the server's user, and the
     * editor's result replaces it, each only when non-null.
     */
    Anchor mAnchor;
    /**
     * Set only by full loads, so the header is first drawn with a null live.
     */
    private Live mLive;
    /**
     * Latest server reply; its last_pos drives paging, and -1 there means no further page.
     */
    private UserContent mContent;
    private String mSourceRefer;
    private String mQuery;

    /**
     * Signed-in user, or null when the session lookup throws; it decides chat visibility and
     * whether locally pending posts are shown.
     */
    private UserInfo mUserInfo;

    /**
     * Ads already fetched, keyed by list position so the adapter can reuse them; cleared on each
     * full load, and its size is passed to insertAds.
     */
    private ArrayMap<Integer, IBaseAd> mBaiduAdMap = new ArrayMap<>();


    @Override
    public String getRefer() {
        return "puser_h";
    }

    /**
     * The three launchers write the same extra keys that getExtra reads; this one also passes a
     * query.
     */
    public static void invoke(Context context, Anchor anchor, String from, String query) {
        Intent intent = new Intent(context, LiveUserCenterActivity.class);
        intent.putExtra("extra_anchor", anchor);
        intent.putExtra("query", query);
        intent.putExtra("refer", from);
        context.startActivity(intent);
    }

    public static void invoke(Context context, Anchor anchor, String from) {
        Intent intent = new Intent(context, LiveUserCenterActivity.class);
        intent.putExtra("extra_anchor", anchor);
        intent.putExtra("refer", from);
        context.startActivity(intent);
    }

    /**
     * Only a uid travels here; getExtra wraps it in a stub Anchor, which the first successful load
     * can replace with the server's copy.
     */
    public static void invoke(Context context, String uid, String from) {
        Intent intent = new Intent(context, LiveUserCenterActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("refer", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(R.layout.live_user_center);
        getExtra();
        // Every request builds its URL from mAnchor.uid, so the screen closes before any view or
        // load is set up without one.
        if (mAnchor == null || StringUtil.isNull(mAnchor.uid)) {
            finish();
            return;
        }
        initView();
        new LoadDataTask(1).start(UserContent.class);
    }

    @Override
    protected void onResume() {
        // ctag and info fall back to empty strings when the anchor lacks them.
        Analytics.getInstance().onPageStart(new String[]{
                "refer:" + getRefer(),
                "source:" + mSourceRefer,
                "ctag:" + (mAnchor != null && StringUtil.isNotNull(mAnchor.ctag) ? mAnchor.ctag : ""),
                "info:" + (mAnchor != null ? mAnchor.uid : ""),
                "rseq:" + getReferSeq()});
        super.onResume();
    }

    private void getExtra() {
        mAnchor = (Anchor) getIntent().getSerializableExtra("extra_anchor");
        mSourceRefer = getIntent().getStringExtra("refer");
        mQuery = getIntent().getStringExtra("query");
        if (mAnchor == null) {
            mAnchor = new Anchor();
            mAnchor.uid = getIntent().getStringExtra("uid");
        }
    }

    private void initView() {
        // A failed lookup is only logged and mUserInfo stays null, so the chat entry follows the
        // IM switch alone and no pending posts are merged.
        try {
            mUserInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }
        mAttentBtn = (TextView) findViewById(R.id.tv_live_attention);
        mEditBtn = (ImageButton) findViewById(R.id.tv_edit_btn);
        mHeaderView = new LiveUserCenterHeaderView(this);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mListView = (ScrollOverListView) findViewById(R.id.slv_selmedia_home);
        mAdapter = new HomeAdapter(this, getRefer(), this);
        mAdapter.setDynamicActionListener(this);

        //-------------底部跟帖-----------
        mImChatEnter = (TextView) findViewById(R.id.layer_im_chat_enter);
        // The comment bar views must be found here, before setSoftListener and the click listeners
        // use them.
        mContextRLayout = (CustomRelativeLayout) findViewById(R.id.rl_context);
        mSendCommentEdt = (EditText) findViewById(R.id.edt_send_comment);
        mSendCommentTv = (TextView) findViewById(R.id.tv_send_comment);
        mSendCommentRLayout = (RelativeLayout) findViewById(R.id.rlayout_send_comment);

        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);
        mListView.setShowHeader();

        findViewById(R.id.img_back).setOnClickListener(this);
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);
        mAttentBtn.setOnClickListener(this);
        mEditBtn.setOnClickListener(this);
        mImChatEnter.setOnClickListener(this);
        //----------跟帖-------------------
        mSendCommentTv.setOnClickListener(this);
        mSendCommentRLayout.setOnClickListener(this);

        // Chat is hidden on one's own page or when IM is off; for example, signed-in uid "a"
        // viewing anchor "a" hides it.
        if ((mUserInfo != null && StringUtil.isNotNull(mUserInfo.uid)
                && mAnchor != null && StringUtil.isNotNull(mAnchor.uid)
                && mUserInfo.uid.equals(mAnchor.uid)) || !FeatureUtil.isImEnabled()) {
            mImChatEnter.setVisibility(View.GONE);
        } else {
            mImChatEnter.setVisibility(View.VISIBLE);
        }

        // Draws the header from the Intent's anchor right away; the first full load redraws it
        // with server data.
        initHeaderInfo();
        setSoftListener();
    }

    private void setSoftListener() {
        // Opening the keyboard shows the comment bar and closing it hides the bar, each time
        // clearing the text; post() defers the change to the bar's next UI pass.
        mContextRLayout.setSoftInputMethodListener(new CustomRelativeLayout.SoftInputMethodListener() {
            @Override
            public void onSoftChange(final boolean isOpen) {
                mSendCommentRLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isOpen) {
                            if (mSendCommentRLayout.getVisibility() == View.GONE) {
                                mSendCommentRLayout.setVisibility(View.VISIBLE);
                                mSendCommentEdt.setText("");
                            }
                        } else {
                            if (mSendCommentRLayout.getVisibility() == View.VISIBLE) {
                                mSendCommentRLayout.setVisibility(View.GONE);
                                mSendCommentEdt.setText("");
                            }
                        }
                    }
                });
            }
        });

        mContextRLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(final int keyboardH) {
                // mDistance stays 0 until a post asks for a comment, so the list only scrolls for
                // a comment request.
                if (keyboardH > 0 && mDistance > 0) {
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Offset is keyboard height + distance + 20 px minus (screen height -
                            // 40 dp); for example, 800 + 1500 + 20 - (1920 - 120) = 520 px
                            // scrolled over 200 ms, and a negative result scrolls the other way.
                            mListView.smoothScrollBy((keyboardH + mDistance + 20 - (ScreenUtil.getScreenHeight(LiveUserCenterActivity.this) - ScreenUtil.dip2px(LiveUserCenterActivity.this, 40.0F))), 200);
                        }
                    });
                }
            }
        });
    }

    /**
     * On one's own page the follow button is made INVISIBLE, keeping its space, and edit is shown;
     * for others, follow is shown and edit is GONE. The button's text and background follow
     * mAnchor.isFocus.
     */
    private void initHeaderInfo() {
        if (mAnchor != null) {
            boolean isCurrentUser = Session.getInstance().isCurrentUser(mAnchor.uid);
            mHeaderView.updateAnchor(mAnchor, mLive);
            mAttentBtn.setVisibility(isCurrentUser ? View.INVISIBLE : View.VISIBLE);
            mEditBtn.setVisibility(isCurrentUser ? View.VISIBLE : View.GONE);
            if (mAnchor == null || mAnchor.isFocus) {
                mAttentBtn.setText(R.string.app_btn_attended);
                mAttentBtn.setBackgroundResource(R.drawable.bg_attention_btn_sel);
            } else {
                mAttentBtn.setText(R.string.app_btn_attend);
                mAttentBtn.setBackgroundResource(R.drawable.live_bg_attention_small_btn);
            }
        }
    }

    //弹出跟帖相关
    int mDistance;
    /**
     * trId of the post being commented on; null until dynamicSendComment runs, and sendComment
     * stops with a toast without it.
     */
    private String mDynamicPicId;
    EditText mSendCommentEdt;
    private TextView mSendCommentTv;
    RelativeLayout mSendCommentRLayout;
    private CustomRelativeLayout mContextRLayout;

    private void sendComment() {
        if(StringUtil.isNull(mDynamicPicId)){
            CommonUtil.showToast("评论发送失败,请重试");
            return;
        }
        // Text is trimmed, so whitespace alone counts as empty and is refused.
        String content = mSendCommentEdt.getText().toString().trim();
        if (StringUtil.isNull(content)) {
            CommonUtil.showToast("请输入评论内容");
            return;
        }
        CommentSender sender = new CommentSender();
        // The callback hides the bar and closes the keyboard.
        sender.send(this, "dynamic", mDynamicPicId, content, getRefer(), new CommentSender.CommentListener() {
            @Override
            public void sendCommentSuccess(boolean success) {
                mSendCommentRLayout.setVisibility(View.GONE);
                ShortcutsUtil.hideSoftInput(LiveUserCenterActivity.this, mSendCommentEdt);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mAttentBtn) {
            if (mAnchor != null) {
                // The follow result comes back through this activity's onAttendMediaSuccess.
                new AttendMediaTask().doAction(this, mAnchor, getRefer(), this);
            }
        }else if(v.getId() == R.id.img_back) {//返回
            finish();
        } else if (v == mEditBtn) {//编辑
            if (mAnchor != null) {
                PersonalInfoEditActivity.invoke(mContext, mAnchor, new ArrayList<PhotoAlbum>());
            }
        } else if (v == mImChatEnter) {//聊天
            // This listener updates the follow button; when the anchor is followed, it calls
            // applyAttend if the anchor is not a friend, or opens chat if it is a friend with both
            // uid and nickname set.
            LiveUtil.clickImChatEnter(mContext, true, mAnchor, getRefer(), new AttendMediaTask.AttendMediaListener() {
                @Override
                public void onAttendMediaSuccess() {
                    if (mAnchor != null && mAnchor.isFocus) {
                        mAttentBtn.setText("已关注");
                        mAttentBtn.setBackgroundResource(R.drawable.bg_attention_btn_sel);
                        if (!mAnchor.isFriend) {
                            LiveUtil.applyAttend(mContext, mAnchor, getRefer());
                        } else if (StringUtil.isNotNull(mAnchor.uid) && StringUtil.isNotNull(mAnchor.nickName)) {
                            ChatDetailActivity.invoke(mContext, 0,
                                    mAnchor.uid, mAnchor.nickName, getRefer());
                        }
                    } else {
                        mAttentBtn.setText("关注");
                        mAttentBtn.setBackgroundResource(R.drawable.live_bg_attention_small_btn);
                    }
                    mListView.refreshHeaderView();
                }
            });
        } else if (v == mSendCommentRLayout) {
            // Tapping the bar's background dismisses the bar and keyboard.
            mSendCommentRLayout.setVisibility(View.GONE);
            ShortcutsUtil.hideSoftInput(this, mSendCommentEdt);
        } else if (v == mSendCommentTv) {
            sendComment();
        }

    }

    // 关注回调
    @Override
    public void onAttendMediaSuccess() {
        // Button text and background are drawn from the current mAnchor.isFocus, then the list
        // header is refreshed.
        if (mAnchor != null && mAnchor.isFocus) {
            mAttentBtn.setText("已关注");
            mAttentBtn.setBackgroundResource(R.drawable.bg_attention_btn_sel);
        } else {
            mAttentBtn.setText("关注");
            mAttentBtn.setBackgroundResource(R.drawable.live_bg_attention_small_btn);
        }
        mListView.refreshHeaderView();
    }

    @Override
    public void setNativeResponseByPosition(int position, IBaseAd response) {
        // Ads arriving after the activity starts finishing are dropped; the map is recreated if it
        // was cleared to null.
        if (!isFinishing()) {
            if (mBaiduAdMap == null) {
                mBaiduAdMap = new ArrayMap<>();
            }
            mBaiduAdMap.put(position, response);
        }
    }

    @Override
    public IBaseAd getNativeResponseByPosition(int position) {
        // Returns null when no ad is held for that position.
        IBaseAd nativeResponse = null;
        if (mBaiduAdMap != null && !mBaiduAdMap.isEmpty() && mBaiduAdMap.containsKey(position)) {
            nativeResponse = mBaiduAdMap.get(position);

        }
        return nativeResponse;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only a non-null Anchor returned by the editor under "extra_anchor" replaces the current one and redraws the
        // header.
        if (requestCode == 149 && data != null) {
            Anchor anchor = (Anchor) data.getSerializableExtra("extra_anchor");
            if (anchor != null) {
                mAnchor = anchor;
                initHeaderInfo();
            }
        } else if (requestCode == 119) {
            // Re-reads the session user, which the chat and pending-post checks depend on.
            try {
                mUserInfo = Session.getInstance().getUserInfo();
            } catch (IllegalUserException e) {
                LogUtil.e(e);
            }
        }

    }

    @Override
    public void onError() {
        // Both retry paths and pull-to-refresh restart a full type 1 load.
        new LoadDataTask(1).start(UserContent.class);
    }

    @Override
    public void onEmptyError() {
        new LoadDataTask(1).start(UserContent.class);
    }

    @Override
    public void onRefresh() {
        new LoadDataTask(1).start(UserContent.class);
    }

    @Override
    public void onMore() {
        // Nothing loads while the list is empty, when mContent is null, or when last_pos is -1
        // because no page is left.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        if (mContent != null && mContent.last_pos != -1) {
            new LoadDataTask(2).start(UserContent.class);
        }
    }

    @Override
    public void dynamicDeleteSuccess(String id) {
        // After a deletion, a full reload runs if the list is empty or nothing has loaded;
        // otherwise fewer than 10 items (one page) pulls more, so 9 left triggers onMore.
        if (CommonUtil.isEmpty(mAdapter.getList()) || mContent == null) {
            new LoadDataTask(1).start(UserContent.class);
        } else {
            if (mAdapter.getList().size() < 10) {
                onMore();
            }
        }
    }

    @Override
    public void dynamicSendComment(DynamicInfo dynamicInfo, int distance) {
        // Stores the target post and its distance, focuses the field, and shows the keyboard 100
        // ms later; the keyboard listeners then show the bar and scroll.
        mDynamicPicId = dynamicInfo.trId;
        mDistance = distance;
        mSendCommentEdt.requestFocus();
        mSendCommentEdt.postDelayed(new Runnable() {

            @Override
            public void run() {
                ShortcutsUtil.showSoftInput(LiveUserCenterActivity.this, mSendCommentEdt);
            }
        }, 100);
    }

    /**
     * Fetches one page of the anchor's posts; mLoadType picks whether callbacks reset the list and
     * status view or only append.
     */
    class LoadDataTask extends GsonRequestWrapper<UserContent> {

        // 1: first load / refresh, 2: load more
        private int mLoadType = 2;

        public LoadDataTask(int loadType) {
            this.mLoadType = loadType;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            // Pages hold 10 items; start=last_pos is added only for load-more once a reply exists,
            // so a type 2 load before any reply fetches the first page.
            builder.append("anchor", mAnchor.uid);
            builder.append("size", 10);
            if (mContent != null && mLoadType != 1) {
                builder.append("start", mContent.last_pos);
            }
            return WaquAPI.parseGetUrl(builder.getParamList(), WaquAPI.getInstance().USER_CONTENT);
        }

        @Override
        protected void onPreExecute() {
            // A full load shows the loading status only over an empty list, so a refresh keeps
            // current items visible.
            if (mLoadType == 1) {
                if (mAdapter.getCount() == 0) {
                    mStatusView.setStatus(0, getRefer());
                }
                mListView.setHideFooter();
            }
        }

        @Override
        protected void onAuthFailure(int code) {
            // An auth failure takes the same path as a network error, with a null VolleyError.
            onError(code, null);
        }

        @Override
        protected void onError(int errorType, VolleyError error) {
            // Refresh and load-more indicators end on every failure; only a failed full load over
            // an empty list hides the list and picks a status by connectivity.
            mListView.setHideFooter();
            mListView.refreshComplete();
            if (mLoadType == 1) {
                if (mAdapter.getCount() == 0) {
                    mListView.setVisibility(View.GONE);
                    if (NetworkUtil.isConnected(mContext)) {
                        mStatusView.setStatus(4, getRefer());
                    } else {
                        mStatusView.setStatus(2, getRefer());
                    }
                }
            }
            // Load-more state is also cleared for full loads.
            mListView.loadMoreComplete();
        }

        @Override
        protected void onSuccess(UserContent content) {
            // A null body also replaces mContent with null, which later blocks onMore.
            mContent = content;
            if (mLoadType == 1) {
                mListView.refreshComplete();
                mListView.setVisibility(View.VISIBLE);
                mStatusView.setStatus(3, getRefer());
            }
            mListView.loadMoreComplete();

            // The footer hidden here stops further load-more until a full load succeeds.
            if (mContent == null) {
                mListView.setHideFooter();
                return;
            }
            if (!CommonUtil.isEmpty(mContent.topics)) {
                // Topics from the reply are handed to Keeper.
                Keeper.saveTopic(mContent.topics, true);
            }
            // Stays null for load-more pages, so local posts are merged only into a first page.
            List<CardContent.Card> dynamicList = null;
            if (mLoadType == 1) {
                // The first page replaces the stub or passed-in anchor with the server's copy when
                // one is returned.
                if (mContent.user != null) {
                    mAnchor = mContent.user;
                }
                mLive = mContent.live;
                initHeaderInfo();
                // Ads and adapter items are dropped so the new first page replaces the old list
                // instead of being appended.
                mBaiduAdMap.clear();
                mAdapter.clean();
                //本地待发送和发送失败
                if (mUserInfo != null && !mUserInfo.isSidUser() && mAnchor != null && mUserInfo.uid.equals(mAnchor.uid)) {
                    dynamicList = DynamicActionController.getInstance().getSendDynamicList();
                }
            }
            if (!CommonUtil.isEmpty(dynamicList)) {
                if (mContent.cards == null) {
                    mContent.cards = new ArrayList<>();
                }
                // Local posts go at the head of the server cards; cards is created first when the
                // reply has none.
                mContent.cards.addAll(0, dynamicList);
            }
            // insertAds mixes ads into the cards; the flag marks a first page, and the count is
            // how many ads the map already holds.
            mAdapter.addAll(AppAdUtil.getInstance().insertAds(getRefer(), mContent.cards,
                    mLoadType == 1, mAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size()));
            mAdapter.notifyDataSetChanged();
            // last_pos of -1 means the last page, so the footer is hidden and onMore stops
            // loading.
            if (mContent.last_pos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }
    }

}
