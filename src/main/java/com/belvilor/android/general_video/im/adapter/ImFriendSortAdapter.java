/*
 * Binds a list of friends, sorted by pinyin, into rows showing an avatar, a nickname, a chat
 * button and, on the first row of each initial letter, a letter header. Tapping an avatar opens
 * the friend's live user card if the current user is an anchor, or their personal center
 * otherwise. The user card is fetched by UserInfoTask, and on success opens LivePortraitActivity
 * using the guard and anchor ids of the current live when the host is an AvLiveActivity. Letter
 * headers rely on getPositionForSection finding the first row with the same leading pinyin
 * character.
 */
package com.belvilor.android.general_video.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.im.model.ImFriend;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.LivePortraitActivity;
import com.belvilor.android.general_video.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

/**
 * 用户列表
 */
public class ImFriendSortAdapter extends AbsListAdapter<ImFriend> {

    protected String mRefer;
    /**
     * Stays null when no user is logged in, because the IllegalUserException is dropped. In that
     * case avatar taps open the personal center.
     */
    private UserInfo mUserInfo;

    public ImFriendSortAdapter(Context context, String refer) {
        super(context);
        mRefer = refer;
        try {
            mUserInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {}
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_im_friends, null);
            viewHolder.mLetterTv = (TextView) convertView.findViewById(R.id.tv_letter);
            viewHolder.mAvatarImg = (CircleImageView) convertView.findViewById(R.id.cir_user_pic);
            viewHolder.mNickNameTv = (TextView) convertView.findViewById(R.id.tv_user_nickname);
            viewHolder.mPrivateChatTv = (TextView) convertView.findViewById(R.id.tv_chat_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImFriend friend = getList().get(position);
        // Each friend's pinyin must be non-empty, because its first character is read both here
        // and in getPositionForSection.
        char section = friend.pinyin.charAt(0);
        // A header shows only on the first row of its letter. Example: for pinyin "li", "liu",
        // "ma", rows 0 and 2 show headers and row 1 hides its header. This works only if rows are
        // sorted so that equal letters sit together.
        if (position == getPositionForSection(section)) {
            viewHolder.mLetterTv.setVisibility(View.VISIBLE);
            viewHolder.mLetterTv.setText(friend.getFirstLetter().toUpperCase());
        } else {
            viewHolder.mLetterTv.setVisibility(View.GONE);
        }
        viewHolder.mNickNameTv.setText(friend.nickName);
        ImageLoaderUtil.loadImage(friend.picAddress, viewHolder.mAvatarImg, R.drawable.ic_me_user);
        // A new listener is set on each bind, so a recycled row acts on the friend it now shows.
        viewHolder.mAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A friend without a uid does nothing on tap.
                if (StringUtil.isNotNull(friend.uid)) {
                    if (mUserInfo != null && mUserInfo.isLiveCreater) {//主播身份
                        showUserCard(friend.uid);
                    } else {//普通用户
                        PersonalCenterActivity.invoke(mContext, friend.uid, mRefer);
                    }
                }
            }
        });
        // The button is made visible again first, because a recycled row may still be hidden from
        // an earlier bind of the current user.
        viewHolder.mPrivateChatTv.setVisibility(View.VISIBLE);
        if (Session.getInstance().isCurrentUser(friend.uid)) {//是本人
            viewHolder.mPrivateChatTv.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void showUserCard(String uid) {
        // The user card opens only after the task returns an anchor, and only for users where
        // isSidUser is false.
        UserInfoTask mTask = new UserInfoTask(mContext, uid, new UserInfoTask.LiveUserInfoListener() {
            @Override
            public void getUserInfoSuccess(LiveUserInfoContent content) {
                if (content != null && content.anchor != null) {
                    try {
                        UserInfo userInfo = Session.getInstance().getUserInfo();
                        if (!userInfo.isSidUser()) {
                            String mGuardUid="";
                            String mLiveAnchorUid="";
                            Live mLive = null;
                            // Outside an AvLiveActivity, mLive stays null. The guard uid, anchor
                            // uid and live session id are then all passed as empty strings.
                            if (mContext instanceof AvLiveActivity) {
                                // The current live is read only when the host is an AvLiveActivity.
                                mLive = ((AvLiveActivity) mContext).getLive();
                            }
                            if (mLive != null){
                                if(mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid)){
                                    mGuardUid = mLive.guardianship.uid;
                                }
                                if(StringUtil.isNotNull(mLive.uid)){
                                    mLiveAnchorUid = mLive.uid;
                                }
                            }
                            LivePortraitActivity.invoke(mContext, content.anchor, mGuardUid, mLiveAnchorUid,
                                    mLive==null? "" : mLive.lsid,
                                    userInfo.isLiveCreater, mRefer, "chat");
                        }
                    } catch (Exception e) {
                        // Also catches the IllegalUserException that getUserInfo can throw when no
                        // one is logged in.
                        LogUtil.e(e);
                    }
                }
            }

            @Override
            public void getUserInfoFail() {

            }
        });
        mTask.start(LiveUserInfoContent.class);
    }

    /**
     * 取得section首字母的位置
     */
    public int getPositionForSection(char sectionChar) {
        for (int i = 0; i < getCount(); i++) {
            char sortStr = getList().get(i).pinyin.charAt(0);
            if (sortStr == sectionChar) {
                return i;
            }
        }
        return -1;
    }

    /**
     * ViewHolder类，减少控件的重复加载，节省系统资源
     */
    class ViewHolder {
        TextView mLetterTv;  //首字母
        CircleImageView mAvatarImg;
        TextView mNickNameTv;
        TextView mPrivateChatTv;
    }
}
