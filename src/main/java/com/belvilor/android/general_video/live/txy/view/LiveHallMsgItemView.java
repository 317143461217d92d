/*
 * Renders one chat row in the live hall. Text messages show the sender's avatar, nickname and
 * message, with emoji converted to spans. Any other element type shows a fixed placeholder asking
 * the user to upgrade. Tapping the avatar sends a logged-out user to login. For a text message
 * from someone else, it fetches that user's info with UserInfoTask and opens LivePortraitActivity
 * once the info arrives. setCardContent is what stores the message the avatar click later uses.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMTextElem;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.live.txy.LivePortraitActivity;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.im.utils.EmojiUtil;
import com.belvilor.android.general_video.live.txy.invite_live.task.UserInfoTask;

import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.card.AbstractCard;
import com.belvilor.android.general_video.ui.widget.roundimage.CircularImage;

/**
 * 直播间大厅聊天项
 *
 */
public class LiveHallMsgItemView extends AbstractCard<ChatMsgInfo> implements View.OnClickListener{
    
    // 聊天消息
    private ChatMsgInfo mChatMsgInfo;
    // 用户头像
    private CircularImage mUserAvatar;
    // 用户昵称
    private TextView mNickNameTv;
    // 消息内容
    private TextView mMsgContentTv;

    public LiveHallMsgItemView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public LiveHallMsgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveHallMsgItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.live_hall_msg_item_view, this);
        mUserAvatar = (CircularImage) findViewById(R.id.cir_user_avatar);
        mNickNameTv = (TextView) findViewById(R.id.tv_user_nickname);
        mMsgContentTv = (TextView) findViewById(R.id.tv_hall_msg);
        
        mUserAvatar.setOnClickListener(this);
    }

    @Override
    public void setCardContent(ChatMsgInfo chatMsgInfo, int position, ViewGroup viewGroup) {
        // A null message leaves the row showing whatever it displayed before.
        if (chatMsgInfo != null) {
            if (chatMsgInfo.getElem() instanceof TIMTextElem) {
                // mChatMsgInfo is assigned only here, for text messages, and the avatar click
                // reads it. A placeholder row clears it, so tapping its avatar does nothing.
                mChatMsgInfo = chatMsgInfo;
                TIMTextElem elem = (TIMTextElem) chatMsgInfo.getElem();
                
                ImExtUserInfo imExtUserInfo = chatMsgInfo.getIMUserInfo();
                // ic_me_user is passed as the fallback drawable for the sender's avatar.
                ImageLoaderUtil.loadImage(imExtUserInfo.pic, mUserAvatar, R.drawable.ic_me_user);
                // An empty nickname falls back to the default name 火星网友, also used by placeholder
                // rows.
                if (StringUtil.isNotNull(imExtUserInfo.nickName)) {
                    SpannableString spannableNickName = EmojiUtil.getInstace().getSpannableString(mContext, imExtUserInfo.nickName);
                    mNickNameTv.setText(spannableNickName);
                } else {
                    mNickNameTv.setText("火星网友");
                }
                // The message text goes through the same emoji conversion as the nickname before
                // display.
                SpannableString spannableString = EmojiUtil.getInstace().getSpannableString(mContext, elem.getText());
                mMsgContentTv.setText(spannableString);
            } else {
                mChatMsgInfo = null;
                ImageLoaderUtil.loadImage(R.drawable.ic_me_user, mUserAvatar);
                mNickNameTv.setText("火星网友");
                mMsgContentTv.setText("查看此消息,需升级到最新版");
            }
        }
    }
    
    

    @Override
    public void onClick(View v) {
        if (v == mUserAvatar) {
            // The login check comes first, so a logged-out user is sent to login even on
            // placeholder rows.
            if (!Session.getInstance().isLogined()) {
                LoginControllerActivity.invoke(mContext, 0, mRefer);
                return;
            }
            
            if (mChatMsgInfo != null) {
                // Tapping your own avatar does nothing, and no request is made.
                if (!Session.getInstance().isCurrentUser(mChatMsgInfo.getIMUserInfo().uid)) {
                    // The lookup runs asynchronously. The portrait opens only in the success
                    // callback, with the session user's isLiveCreater flag passed along.
                    new UserInfoTask(mContext, mChatMsgInfo.getIMUserInfo().uid, new UserInfoTask.LiveUserInfoListener() {
                        @Override
                        public void getUserInfoSuccess(LiveUserInfoContent content) {
                            // A response without content or anchor is ignored silently, with no
                            // toast.
                            if (content != null && content.anchor != null) {
                                // Any exception while reading the session user or opening the
                                // portrait is logged and not rethrown.
                                try {
                                    UserInfo userInfo = Session.getInstance().getUserInfo();
                                    // Session users for which isSidUser() returns true never get
                                    // the portrait page opened.
                                    if (!userInfo.isSidUser()) {
                                        LivePortraitActivity.invoke(mContext, content.anchor, userInfo.isLiveCreater,mRefer);
                                    }
                                } catch (Exception e) {
                                    LogUtil.e(e);
                                }
                            }
                        }
                        
                        @Override
                        public void getUserInfoFail() {
                            CommonUtil.showToast(mContext, "获取用户信息失败", Toast.LENGTH_SHORT);
                        }
                    }).start(LiveUserInfoContent.class);
                }
            }
        }
    }
}
