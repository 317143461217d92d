/*
 * Shows a user's profile page, opened from static entry points that pass either a full Anchor or
 * only an id through Intent extras. onCreate reads the extras and finishes when no uid is
 * available. Otherwise it builds a pull-to-zoom scroll view with a photo grid header and an empty
 * vertical content layout, then requests the profile from the server. A successful response
 * replaces mAnchor and refills the content layout with section views in a fixed order, and each
 * view is created once and reused across reloads. The title-bar action opens the editor on the
 * signed-in user's own profile or starts a chat flow for anyone else, and the editor's result
 * brings back an updated anchor and photo list.
 */
package com.belvilor.android.general_video.live.selfmedia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.im.activity.ChatDetailActivity;
import com.belvilor.android.general_video.live.txy.im.model.EnterEffect;
import com.belvilor.android.general_video.live.selfmedia.adapter.PersonalPhotoAdapter;
import com.belvilor.android.general_video.live.selfmedia.content.PersonInfoContent;
import com.belvilor.android.general_video.live.selfmedia.model.PhotoAlbum;
import com.belvilor.android.general_video.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.general_video.live.selfmedia.view.PersonBadgesView;
import com.belvilor.android.general_video.live.selfmedia.view.PersonalDescInfoView;
import com.belvilor.android.general_video.live.selfmedia.view.PersonalDynamicView;
import com.belvilor.android.general_video.live.selfmedia.view.PersonalEnterEffectView;
import com.belvilor.android.general_video.live.selfmedia.view.PersonalStartLevelView;
import com.belvilor.android.general_video.live.txy.LiveUtil;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.activitys.PhotoViewPagerActivity;
import com.belvilor.android.general_video.ui.card.CardSmallPlayListView;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.pullzoom.PullToZoomScrollViewEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

/**
 * 达人主页,主播，观众都能看
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoadStatusView.LoadErrorListener {
    /**
     * Profile being shown. It starts from the Intent, then the server response and edit results
     * replace it, so every setter reads it again instead of caching its fields.
     */
    Anchor mAnchor;
    /**
     * Caller's refer, sent as the analytics source in onResume.
     */
    private String mSourceRefer;
    private String mQuery;

    private TextView mAlbumCoverImg;

    private LoadStatusView mStatusView;
    private PersonalPhotoAdapter mPhotoAdapter;
    /**
     * The section views below are created lazily on first use and then kept, so a reload re-adds
     * the same instances.
     */
    private PersonalDescInfoView mAccountInfoView;
    private PersonBadgesView mBadgesView;
    private PersonalEnterEffectView mEnterEffectView;
    private PersonalDynamicView mDynamicView;
    private PersonalStartLevelView mStartLevelView;
    private CardSmallPlayListView mSmallPlayListView;

    /**
     * When not null, this goes first in the photo list handed to the editor.
     */
    private PhotoAlbum mCoverPhotoAlbum;

    /**
     * Vertical container below the header; it is cleared and refilled on each successful load.
     */
    LinearLayout mContentLayout;

    /**
     * Passes a full Anchor, so the title can show its nick name before the request returns.
     */
    public static void invoke(Context context, Anchor anchor, String sourceRefer, String query) {
        Intent intent = new Intent(context, PersonalCenterActivity.class);
        intent.putExtra("extra_anchor", anchor);
        intent.putExtra("query", query);
        intent.putExtra("refer", sourceRefer);
        context.startActivity(intent);
    }

    public static void invoke(Context context, Anchor anchor, String sourceRefer) {
        invoke(context, anchor, sourceRefer, null);
    }

    /**
     * Both id-only overloads delegate to the four-argument id version with a null query.
     */
    public static void invoke(Context context, String anchorId, String sourceRefer) {
        invoke(context, anchorId, sourceRefer, null);
    }

    public static void invoke(Context context, UserInfo userInfo, String sourceRefer) {
        invoke(context, userInfo.uid, sourceRefer, null);
    }

    /**
     * Stores only the id, under "anchorId"; getExtra then builds a bare Anchor around it.
     */
    public static void invoke(Context context, String anchorId, String sourceRefer, String query) {
        Intent intent = new Intent(context, PersonalCenterActivity.class);
        intent.putExtra("anchorId", anchorId);
        intent.putExtra("query", query);
        intent.putExtra("refer", sourceRefer);
        context.startActivity(intent);
    }

    @Override
    public String getRefer() {
        return "puser_h";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ctag falls back to an empty string when the anchor has none, and info to an empty string
        // when there is no anchor.
        Analytics.getInstance().onPageStart(new String[]{"refer:" + getRefer(),
                "source:" + mSourceRefer,
                "ctag:" + ((mAnchor != null && StringUtil.isNotNull(mAnchor.ctag)) ? mAnchor.ctag : ""),
                "info:" + (mAnchor != null ? mAnchor.uid : ""), "rseq:" + getReferSeq()});

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.enableAnalytics(false);
        setContentView(R.layout.layer_personal_center);
        // getExtra always leaves mAnchor non-null, so only a null uid stops the page before any
        // view setup or request.
        getExtra();
        if (StringUtil.isNull(mAnchor.uid)) {
            finish();
        } else {
            initView();
            loadPersonInfo();
        }
    }

    private void getExtra() {
        mSourceRefer = getIntent().getStringExtra("refer");
        mQuery = getIntent().getStringExtra("query");
        mAnchor = (Anchor) getIntent().getSerializableExtra("extra_anchor");
        // No serialized anchor means the id-only entry point was used; only uid is filled until
        // the response arrives.
        if(mAnchor == null){
            mAnchor = new Anchor();
            mAnchor.uid = getIntent().getStringExtra("anchorId");
        }
    }

    private void initView() {
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mTitleContent.setText(mAnchor.nickName);
        mTitleBar.mAction.setVisibility(View.VISIBLE);
        // The action label depends on whether the shown uid is the signed-in user, and onClick
        // repeats the same check to pick its branch.
        if (Session.getInstance().isCurrentUser(mAnchor.uid)) {
            mTitleBar.mAction.setText("\u7f16\u8f91");
        } else {
            mTitleBar.mAction.setText("\u79c1\u4fe1");
        }
        mTitleBar.mAction.setOnClickListener(this);

        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        mStatusView.setLoadErrorListener(this);

        initScrollView();
    }

    private void initScrollView() {
        PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.view_pull_zoom_scroll_view);
        //添加scrollView头
        LayoutInflater inflater = LayoutInflater.from(this);
        // The header holds the photo grid; the adapter gets the current anchor and has editing
        // turned off for viewing.
        View mHeadView = inflater.inflate(R.layout.include_personal_head_view, null);
        GridView gvPhoto = (GridView) mHeadView.findViewById(R.id.gv_photo_album);
        mPhotoAdapter = new PersonalPhotoAdapter(this, getRefer());
        mPhotoAdapter.setAnchor(mAnchor);
        mPhotoAdapter.setEditMode(false);
        gvPhoto.setAdapter(mPhotoAdapter);
        gvPhoto.setOnItemClickListener(this);
        scrollView.setHeaderView(mHeadView);
        //添加scrollView 的放大View
        mAlbumCoverImg = (TextView) inflater.inflate(R.layout.include_personal_zoom_view, null);
        scrollView.setZoomView(mAlbumCoverImg);
        mContentLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mContentLayout.setLayoutParams(params);
        // Once the content layout is attached, the header is sized to the screen width by the grid
        // item width plus the global padding. For example, an item width of 240 px and a padding
        // of 30 px give a 270 px tall header.
        scrollView.setScrollContentView(mContentLayout);
        //头部高度为相册格子宽度加边距
        scrollView.setHeaderLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(this),
                mPhotoAdapter.getGridItemWidth() + getResources().getDimensionPixelSize(R.dimen.global_padding)));
    }


    /**
     * Forwards a status code together with this page's refer to the load status view.
     */
    final void setStatus(int type) {
        mStatusView.setStatus(type, getRefer());
    }


    /**
     * 获取达人主页数据
     */
    public void loadPersonInfo() {
        // Requests the profile with showUid set to the current uid. Status 0 is set before the
        // request, and an auth failure or error sets 4 when the device is connected or 2 when it
        // is offline.
        new GsonRequestWrapper<PersonInfoContent>() {
            @Override
            protected String generalUrl() {
                ParamBuilder param = new ParamBuilder();
                param.append("showUid", mAnchor.uid);
                return WaquAPI.getInstance().parseGetUrl(param.getParamList(), WaquAPI.getInstance().PERSON_INFO_URL);
            }

            @Override
            protected void onPreExecute() {
                setStatus(0);
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                setStatus(NetworkUtil.isConnected(PersonalCenterActivity.this.mContext) ? 4 : 2);
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                setStatus(NetworkUtil.isConnected(PersonalCenterActivity.this.mContext) ? 4 : 2);
            }

            @Override
            protected void onSuccess(PersonInfoContent content) {
                // A null body, an unsuccessful flag or a missing user all show status 4 and leave
                // the current page untouched.
                if (content == null || !content.success || content.user == null) {
                    setStatus(4);
                } else {
                    mAnchor = content.user;
                    mTitleBar.mTitleContent.setText(mAnchor.nickName);
                    // The reused section views are still attached from any earlier load, and
                    // Android rejects adding a view that already has a parent, so the layout must
                    // be emptied first.
                    mContentLayout.removeAllViews();
                    //如果是自己的话要刷session
                    if(mAnchor != null){
                        UserInfo userInfo = Session.getInstance().getCurUserInfo();
                        // When the page is the signed-in non-sid user's own profile, the fans and
                        // focus counts are copied into the session user info.
                        if(!userInfo.isSidUser() && StringUtil.isNotNull(userInfo.uid) && userInfo.uid.equals(mAnchor.uid)){
                            userInfo.fansCount = mAnchor.fansCount;
                            userInfo.focusCount = mAnchor.focusCount;
                        }
                    }
                    setStatus(3);
                    // Photos go to the header grid; each call after it appends to the content
                    // layout, so this call order sets the top-to-bottom order of the sections.
                    setPhotoAlbum(content.photoAlbum);
                    setUserInfo(content.topUsers);
                    setLiveInfo(content.liveInfo);
                    setPgcPlayListInfo(content.pgcQudans);
                    setBadgeAndEnterEf(content.badges,content.enterEf);
                    setDynamicListInfo(content.dynamicTotal,content.dynamics);
                }
            }
        }.start(PersonInfoContent.class);
    }

    /**
     * 设置基本信息
     */
    final void setUserInfo(List<Anchor> topUsers){
        // The account section is always added, unlike the other sections, which depend on their
        // data being present.
        if(mAccountInfoView == null){
            mAccountInfoView = new PersonalDescInfoView(this);
        }
        mAccountInfoView.setAnchor(mAnchor);
        mAccountInfoView.setContributionList(topUsers);
        mContentLayout.addView(mAccountInfoView);
    }


    /**
     * 设置相册数据
     */
    final void setPhotoAlbum(List<PhotoAlbum> photoAlbums) {
        // A null list becomes an empty one, so the grid is cleared instead of keeping old photos.
        if(photoAlbums == null){
            photoAlbums = new ArrayList<>();
        }
        mPhotoAdapter.setAnchor(mAnchor);
        mPhotoAdapter.setList(photoAlbums);
        mPhotoAdapter.notifyDataSetChanged();
    }


    /**
     * 主播直播信息
     */
    final void setLiveInfo(Live liveInfo){
        // Only users flagged isAnchor get the live and level section.
        if(mAnchor.isAnchor){
            if(mStartLevelView == null){
                mStartLevelView = new PersonalStartLevelView(this, getRefer());
            }
            mStartLevelView.setLive(mAnchor,liveInfo);
            mContentLayout.addView(mStartLevelView);
        }
    }


    /**
     * 主播魅力pgc
     */
    final void setPgcPlayListInfo(List<PlayList> playLists){
        if(!CommonUtil.isEmpty(playLists)){
            if(mSmallPlayListView == null){
                mSmallPlayListView = new CardSmallPlayListView(this, getRefer());
            }
            // The card view takes a Card, so one is built by hand with fixed ct and vdt values.
            // Only the first playlist is shown: with three playlists, only the first reaches the
            // view.
            CardContent.Card card = new CardContent.Card();//伪造Card用来传值
            card.ct = "q";
            card.vdt = "big";
            card.playlist = playLists.get(0);
            mSmallPlayListView.setCardContent(card,-1,null);
            mContentLayout.addView(mSmallPlayListView);
        }
    }


    /**
     * 徽章墙，和进场特效
     */
    final void setBadgeAndEnterEf(List<Badge> badges, EnterEffect enterEffect){
        // Badges and the enter effect are checked separately, so either section may appear without
        // the other.
        if(!CommonUtil.isEmpty(badges)){
            if(mBadgesView == null){
                mBadgesView = new PersonBadgesView(this);
            }
            mBadgesView.setBadgeList(badges);
            mContentLayout.addView(mBadgesView);
        }
        if(enterEffect != null){
            if(mEnterEffectView == null){
                mEnterEffectView = new PersonalEnterEffectView(this);
            }
            mEnterEffectView.setEnterEffect(enterEffect);
            mContentLayout.addView(mEnterEffectView);
        }
    }

    /**
     * 主播动态
     */
    final void setDynamicListInfo(int total,List<CardContent.Card> dynamics){
        // The total is handed to the view alongside the list exactly as the server sent it.
        if(!CommonUtil.isEmpty(dynamics)){
            if(mDynamicView == null){
                mDynamicView = new PersonalDynamicView(this, getRefer());
            }
            mDynamicView.setDynamicList(total,mAnchor,dynamics);
            mContentLayout.addView(mDynamicView);
        }
    }




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter list is cast to ArrayList for the pager; if the cast or the launch throws,
        // the error is logged instead of crashing the page.
        try {
            PhotoViewPagerActivity.invoke(this, (ArrayList<PhotoAlbum>) mPhotoAdapter.getList(), position);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mTitleBar.mAction) {
            if (Session.getInstance().isCurrentUser(mAnchor.uid)) {
                // The cover album goes first, then the grid's photos, in a new list so the
                // adapter's own list is not changed.
                ArrayList<PhotoAlbum> photos = new ArrayList<PhotoAlbum>();
                if (mCoverPhotoAlbum != null) {
                    photos.add(mCoverPhotoAlbum);
                }
                photos.addAll(mPhotoAdapter.getList());
                PersonalInfoEditActivity.invoke(this, mAnchor, photos);
            } else {
                openIm();
            }
        }
    }

    /**
     * 开启聊天
     */
    private void openIm() {
        // Runs after the follow step succeeds: it refreshes the follow state in the account view,
        // then asks to add a friend if the user is followed but not yet a friend, or opens the
        // chat page when both uid and nick name are present.
        LiveUtil.clickImChatEnter(mContext, true, mAnchor, getRefer(), new AttendMediaTask.AttendMediaListener() {
            @Override
            public void onAttendMediaSuccess() {
                if (mAccountInfoView != null) {
                    mAccountInfoView.updateAttendStatus(mAnchor != null && mAnchor.isFocus);
                }
                if(mAnchor != null && mAnchor.isFocus){
                    if(!mAnchor.isFriend){
                        LiveUtil.applyAttend(mContext, mAnchor, getRefer());//还不是好友，请求关注
                    }else if(StringUtil.isNotNull(mAnchor.uid) && StringUtil.isNotNull(mAnchor.nickName)){
                        //进入聊天页
                        ChatDetailActivity.invoke(mContext, 0, mAnchor.uid, mAnchor.nickName, getRefer());
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result for request code 149 is handled; any failure while reading it,
        // including a missing anchor, is logged.
        if (resultCode == Activity.RESULT_OK && requestCode == 149) {
            try {
                mAnchor = (Anchor) data.getSerializableExtra("extra_anchor");
                if(mAccountInfoView != null) {
                    mAccountInfoView.setAnchor(mAnchor);
                }
                mTitleBar.mTitleContent.setText(mAnchor.nickName);
                ArrayList<PhotoAlbum> photoAlbums = (ArrayList<PhotoAlbum>) data.getSerializableExtra("photoAlbum");
                if (photoAlbums != null) {
                    Iterator<PhotoAlbum> iterator = photoAlbums.iterator();
                    // Entries typed "add" are removed before the list is shown. For example, two
                    // photos plus an "add" entry leave two items in the grid.
                    while (iterator.hasNext()) {
                        PhotoAlbum photo = iterator.next();
                        if ("add".equals(photo.type)) {
                            iterator.remove();
                        }
                    }
                }
                // Only the grid and account view are refreshed here; the other sections keep their
                // data until the next load.
                setPhotoAlbum(photoAlbums);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    @Override
    public void onError() {
        // Both error callbacks retry by repeating the same request.
        loadPersonInfo();
    }

    @Override
    public void onEmptyError() {
        loadPersonInfo();
    }
}
