/*
 * Shows group members as round avatars in a RecyclerView. Each avatar loads from the member's
 * picture address. Tapping an avatar sends a logged-out user to login. For a logged-in user, the
 * tap fetches that member's info and opens their portrait page. The base adapter inflates the row
 * layout through inflateView, wraps it in a MemberHolder through getViewHolder, and then calls
 * onBindViewHolder.
 */
package com.belvilor.android.general_video.live.txy.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.LivePortraitActivity;
import com.belvilor.android.general_video.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.widget.roundimage.CircularImage;

import com.belvilor.android.general_video.ui.adapters.AbsRecyclerAdapter;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.CommonUtil;

public class ImGroupMemberAdapter extends AbsRecyclerAdapter<Anchor> {

    public ImGroupMemberAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    protected View inflateView() {
        return LayoutInflater.from(mContext).inflate(R.layout.live_im_group_member_item, null);
    }

    @Override
    protected AbsRecyclerViewHolder getViewHolder(View view, int position) {
        return new MemberHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(AbsRecyclerViewHolder baseHolder, int position) {
        // The cast holds because getViewHolder only ever returns MemberHolder.
        final MemberHolder holder = (MemberHolder) baseHolder;

        // The final copy is captured by the click listener below, so each avatar opens the member
        // it was bound to.
        final Anchor anchor = getList().get(position);
        holder.mMemberIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Session.getInstance().isLogined()) {
                    // mContext must be an Activity. When it is an AvLiveActivity its current live
                    // is passed to the login screen; otherwise null is passed.
                    LoginControllerActivity.invoke((Activity) mContext, 0, mRefer, mContext instanceof AvLiveActivity ? ((AvLiveActivity) mContext).getLive() : null, mContext.getString(R.string.login_tip_commmon), "audience");
                    return;
                }
                // Looks up the member by uid. On failure it shows a short "failed to get user
                // info" ("获取用户信息失败") toast.
                UserInfoTask userInfoTask = new UserInfoTask(mContext, anchor.uid, new UserInfoTask.LiveUserInfoListener() {
                    @Override
                    public void getUserInfoFail() {
                        CommonUtil.showToast(mContext, "获取用户信息失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void getUserInfoSuccess(LiveUserInfoContent liveUserInfoContent) {
                        // Nothing happens when the response or its anchor is missing.
                        if (liveUserInfoContent != null && liveUserInfoContent.anchor != null) {
                            try {
                                UserInfo userInfo = Session.getInstance().getUserInfo();
                                // The portrait page opens only when isSidUser() is false;
                                // otherwise the tap has no visible effect.
                                if (!userInfo.isSidUser()) {
                                    LivePortraitActivity.invoke(mContext, liveUserInfoContent.anchor,
                                            userInfo.isLiveCreater, mRefer, "audience");
                                }
                            } catch (Exception e) {
                                // Any exception while reading the session or starting the activity
                                // is logged and not passed on.
                                LogUtil.e(e);
                            }
                        }

                    }
                });
                // The response is parsed as LiveUserInfoContent before one of the listener methods
                // is called.
                userInfoTask.start(LiveUserInfoContent.class);
            }
        });
        // Runs on every bind, so a recycled holder shows the current member's picture.
        ImageLoaderUtil.loadImage(anchor.picAddress, holder.mMemberIv);
    }

    public class MemberHolder extends AbsRecyclerViewHolder {
        public CircularImage mMemberIv;

        public MemberHolder(Context mContext, View view) {
            super(mContext, view);
        }

        @Override
        protected void initView(View view) {
            // Called by the base holder; mMemberIv is null until it runs.
            mMemberIv = (CircularImage) view.findViewById(R.id.cir_member_pic);
        }
    }

}
