/*
 * Shows a grid of member avatars for an IM group and opens a member's profile when an avatar is
 * tapped. The base adapter supplies the list, the context and the refer value. Each bind loads the
 * avatar and attaches a click handler. A tap from a guest sends them to login. Otherwise the
 * handler fetches the member's live user info, and on success opens the portrait screen with
 * guard, anchor and session values taken from the hosting live activity when there is one.
 */
package com.belvilor.android.general_video.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.LivePortraitActivity;
import com.belvilor.android.general_video.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.adapters.AbsRecyclerAdapter;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

/**
 * Rows are Anchor records, and only uid and picAddress are read from them here.
 */
public class ImGroupMemberAdapter extends AbsRecyclerAdapter<Anchor> {

    public ImGroupMemberAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    protected View inflateView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(mContext).inflate(R.layout.live_im_group_member_item, null);
    }

    @Override
    protected AbsRecyclerViewHolder getViewHolder(View convertView, int viewType) {
        return new MemberHolder(mContext, convertView);
    }

    /**
     * The click listener is replaced on every bind, so a recycled holder always acts on the Anchor
     * at its current position.
     */
    @Override
    public void onBindViewHolder(AbsRecyclerViewHolder viewHolder, int position) {
        MemberHolder holder = (MemberHolder) viewHolder;
        final Anchor info = getList().get(position);
        holder.mMemberIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast below requires the adapter's context to be an Activity. The live object
                // is passed only when that activity is an AvLiveActivity, and null otherwise.
                if (!Session.getInstance().isLogined()) {
                    LoginControllerActivity.invoke((Activity) mContext, 0, mRefer,
                            mContext instanceof AvLiveActivity ?
                                    ((AvLiveActivity) mContext).getLive() : null, mContext.getString(R.string.login_tip_commmon), "audience");
                    return;
                }
                // The fetch is keyed by the tapped member's uid. A new task is built for every
                // tap, so repeated taps start repeated requests.
                UserInfoTask userInfoTask = new UserInfoTask(mContext, info.uid, new UserInfoTask.LiveUserInfoListener() {
                    @Override
                    public void getUserInfoSuccess(LiveUserInfoContent content) {
                        // A response without an anchor opens nothing.
                        if (content != null && content.anchor != null) {
                            // Any exception thrown while reading the session or opening the
                            // portrait screen is logged and swallowed, so a tap cannot crash the
                            // list.
                            try {
                                UserInfo userInfo = Session.getInstance().getUserInfo();
                                // Users for whom isSidUser() is true get no portrait screen, and
                                // the fetched data is dropped.
                                if (!userInfo.isSidUser()) {
                                    // Empty strings are the fallbacks passed on when there is no
                                    // live object or when its uids are unset.
                                    String mGuardUid = "";
                                    String mLiveAnchorUid = "";
                                    Live mLive = null;
                                    if (mContext instanceof AvLiveActivity) {
                                        mLive = ((AvLiveActivity) mContext).getLive();
                                    }

                                    if (mLive != null) {
                                        // The guard uid is taken only when guardianship exists and
                                        // has a non-empty uid.
                                        if (mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid)) {
                                            mGuardUid = mLive.guardianship.uid;
                                        }
                                        if (StringUtil.isNotNull(mLive.uid)) {
                                            mLiveAnchorUid = mLive.uid;
                                        }
                                    }
                                    // With no live object the session id passed is an empty string
                                    // rather than null.
                                    LivePortraitActivity.invoke(mContext, content.anchor, mGuardUid, mLiveAnchorUid,
                                            mLive == null ? "" : mLive.lsid, userInfo.isLiveCreater, mRefer, "audience");
                                }
                            } catch (Exception e) {
                                LogUtil.e(e);
                            }
                        }
                    }

                    // A failed fetch is ignored, so the tap has no visible effect.
                    @Override
                    public void getUserInfoFail() {
                    }
                });
                // The class passed in matches the content type that the listener receives.
                userInfoTask.start(LiveUserInfoContent.class);
            }
        });
        // ic_me_user is the placeholder drawable when picAddress cannot be shown.
        ImageLoaderUtil.loadImage(info.picAddress, holder.mMemberIv, R.drawable.ic_me_user);
    }

    public class MemberHolder extends AbsRecyclerViewHolder {

        public CircleImageView mMemberIv;

        public MemberHolder(Context context, View view) {
            super(context, view);
        }

        @Override
        protected void initView(View view) {
            // The base holder calls initView to bind this single avatar view.
            mMemberIv = (CircleImageView) view.findViewById(R.id.cir_member_pic);
        }

    }

}
