/*
 * A list card that shows one broker chat message in a live hall, with avatar, a labelled broker
 * name and the message text, and opens that broker's profile page when the avatar area is tapped.
 * setCardContent stores the bound message in mChatMsgInfo, and the click path (onClick, then
 * showUserCardInfo) reads it later, so a tap does nothing until content has been set.
 * showUserCardInfo checks login and self-taps before starting a UserInfoTask, whose success
 * callback opens LivePortraitActivity.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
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
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;


public class LiveHallBrokerItemView extends AbstractCard<ChatMsgInfo>implements View.OnClickListener {

    /**
     * Container around the avatar. Its background switches to the new-user highlight, and it is
     * the only view given this click listener.
     */
    private RelativeLayout mAvatarLayoutBg;

    private CircularImage mUserAvatar;

    private ImageView mNewUserFlag;

    private TextView mAgentName;

    private TextView mMsgContent;

    /**
     * Last non-null message passed to setCardContent. It stays null until then, which makes
     * showUserCardInfo return early.
     */
    private ChatMsgInfo mChatMsgInfo;

    /**
     * Set only by the three-argument constructor and otherwise null. It is passed to the login
     * screen when a guest taps the avatar.
     */
    private Live mLive;

    /**
     * All four constructors inflate the same layout and bind the same views. Only the one taking a
     * Live also stores it.
     */
    public LiveHallBrokerItemView(Context context, String refer) {
        super(context, refer);
        inflate(getContext(), R.layout.live_hall_agent_item_view, this);
        mAvatarLayoutBg = (RelativeLayout) findViewById(R.id.rlayout_new_user);
        mUserAvatar = (CircularImage) findViewById(R.id.cir_user_avatar);
        mNewUserFlag = (ImageView) findViewById(R.id.img_new_user_flag);
        mAgentName = (TextView) findViewById(R.id.tv_agent_name);
        mMsgContent = (TextView) findViewById(R.id.tv_msg_content);
        mAvatarLayoutBg.setOnClickListener(this);
    }

    public LiveHallBrokerItemView(Context context, String refer, Live live) {
        super(context, refer);
        inflate(getContext(), R.layout.live_hall_agent_item_view, this);
        mAvatarLayoutBg = (RelativeLayout) findViewById(R.id.rlayout_new_user);
        mUserAvatar = (CircularImage) findViewById(R.id.cir_user_avatar);
        mNewUserFlag = (ImageView) findViewById(R.id.img_new_user_flag);
        mAgentName = (TextView) findViewById(R.id.tv_agent_name);
        mMsgContent = (TextView) findViewById(R.id.tv_msg_content);
        mAvatarLayoutBg.setOnClickListener(this);
        mLive = live;
    }

    public LiveHallBrokerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.live_hall_agent_item_view, this);
        mAvatarLayoutBg = (RelativeLayout) findViewById(R.id.rlayout_new_user);
        mUserAvatar = (CircularImage) findViewById(R.id.cir_user_avatar);
        mNewUserFlag = (ImageView) findViewById(R.id.img_new_user_flag);
        mAgentName = (TextView) findViewById(R.id.tv_agent_name);
        mMsgContent = (TextView) findViewById(R.id.tv_msg_content);
        mAvatarLayoutBg.setOnClickListener(this);
    }

    @TargetApi(11)
    public LiveHallBrokerItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.live_hall_agent_item_view, this);
        mAvatarLayoutBg = (RelativeLayout) findViewById(R.id.rlayout_new_user);
        mUserAvatar = (CircularImage) findViewById(R.id.cir_user_avatar);
        mNewUserFlag = (ImageView) findViewById(R.id.img_new_user_flag);
        mAgentName = (TextView) findViewById(R.id.tv_agent_name);
        mMsgContent = (TextView) findViewById(R.id.tv_msg_content);
        mAvatarLayoutBg.setOnClickListener(this);
    }

    /**
     * A null bean leaves every view as it was.
     */
    @Override
    public void setCardContent(ChatMsgInfo bean, int position, ViewGroup parentView) {
        if (bean != null) {
            mChatMsgInfo = bean;
            // Avatar, background and flag are reset before binding so that a card bound again for
            // another position cannot keep an earlier message's avatar or new-user highlight.
            mUserAvatar.setImageDrawable(null);
            mAvatarLayoutBg.setBackgroundResource(R.drawable.transparent);
            mNewUserFlag.setVisibility(View.GONE);
            ImExtUserInfo imUserInfo = bean.getIMUserInfo();
            // Only this type is rendered. Any other value, including null, takes the else branch
            // and shows the upgrade prompt instead of the message.
            if ("enterByBroker".equals(imUserInfo.type)) {
                if (imUserInfo.broker != null) {
                    ImageLoaderUtil.loadImage(imUserInfo.broker.picAddress, mUserAvatar);
                    if (imUserInfo.isNew) {
                        mAvatarLayoutBg.setBackgroundResource(R.drawable.bg_new_user_avatar);
                        mNewUserFlag.setVisibility(View.VISIBLE);
                    } else {
                        mAvatarLayoutBg.setBackgroundResource(R.drawable.transparent);
                        mNewUserFlag.setVisibility(View.GONE);
                    }
                    // A null nickname is treated as empty, so the length checks below cannot
                    // throw.
                    String nickName = imUserInfo.broker.nickName == null ? "" : imUserInfo.broker.nickName;
                    if (nickName.length() > 0) {
                        // Names of 15 or more characters keep their first 15 plus "...". A
                        // 20-character name shows 15 characters and the ellipsis, and so does a
                        // name of exactly 15.
                        if (nickName.length() >= 15) {
                            nickName = imUserInfo.broker.nickName.substring(0, 15) + "...";
                        }
                        SpannableString spannableString = EmojiUtil.getInstace().getSpannableString(mContext, nickName);
                        // TextUtils.concat keeps the emoji spans, which string concatenation with
                        // + would drop.
                        mAgentName.setText(TextUtils.concat("【经纪人】", spannableString));
                    } else {
                        // Empty-name case, so only the label is shown.
                        mAgentName.setText("【经纪人】" + nickName);
                    }
                } else {
                    // Without broker data the generic label is shown, but the message text below
                    // is still set from imUserInfo.data.
                    mAgentName.setText("星河经纪人：");
                }
                SpannableString string = EmojiUtil.getInstace().getSpannableString(mContext, imUserInfo.data);
                mMsgContent.setText(string);
            } else {
                mAgentName.setText("星河经纪人：");
                mMsgContent.setText("查看此消息,需升级到最新版");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mAvatarLayoutBg) {
            showUserCardInfo();
        }
    }

    /**
     * Returns without action when the message or its broker is missing.
     */
    private void showUserCardInfo() {
        if (mChatMsgInfo == null || mChatMsgInfo.getIMUserInfo() == null || mChatMsgInfo.getIMUserInfo().broker == null) {
            return;
        }
        // A guest is sent to the login screen instead, and no profile is fetched.
        if (!Session.getInstance().isLogined()) {
            LoginControllerActivity.invoke(mContext, 0, mRefer, mLive, mContext.getString(R.string.login_tip_start_live),
                    "chat");
            return;
        } else {
            // Tapping one's own avatar does nothing.
            if (Session.getInstance().isCurrentUser(mChatMsgInfo.getIMUserInfo().broker.uid)) {
                return;
            }
        }
        // Fetches profile data asynchronously by the broker's uid, parsed as LiveUserInfoContent.
        // Failure only shows a toast.
        new UserInfoTask(mContext, mChatMsgInfo.getIMUserInfo().broker.uid, new UserInfoTask.LiveUserInfoListener() {
            @Override
            public void getUserInfoFail() {
                CommonUtil.showToast(mContext, "获取用户信息失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void getUserInfoSuccess(LiveUserInfoContent c) {
                // A response without an anchor opens nothing.
                if (c != null && c.anchor != null) {
                    // Exceptions thrown while opening the page are passed to LogUtil.e and are not
                    // rethrown out of the callback.
                    try {
                        UserInfo u = Session.getInstance().getUserInfo();
                        // For this kind of user the page is not opened.
                        if (u.isSidUser()) {
                            return;
                        } else {
                            // Passes whether the current user is a live creator, along with the
                            // refer and a "chat" source tag.
                            LivePortraitActivity.invoke(mContext, c.anchor, u.isLiveCreater, mRefer, "chat");
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            }
        }).start(LiveUserInfoContent.class);
    }
}
