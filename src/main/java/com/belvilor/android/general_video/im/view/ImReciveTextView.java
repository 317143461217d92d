/*
 * Renders a received text chat message as a left-side row with avatar, sender name, send time,
 * owner flag and the message text. Each constructor runs init, which inflates the layout, binds
 * the views and then calls initPopup and setAvatarOnClickListener. setCardContent stores the
 * message and position, and setMsgValue fills the views only when the message's element is a Text
 * element. The sender's avatar and name come from the message's ImExtUserInfo, with fallbacks when
 * that info or its fields are missing.
 */
package com.belvilor.android.general_video.im.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMTextElem;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.live.txy.im.utils.EmojiUtil;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class ImReciveTextView extends AbsImTextView {

    public TextView mUserNameTv; //用户名称
    public ProgressBar mStatusPb; //发送状态

    public ImReciveTextView(Context context, String refer, ChatMsgListAdapter adapter) {
        super(context, refer, adapter);
        init();
    }

    public ImReciveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ImReciveTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * init is public and inflates into this view each time it runs, so a second call would add a
     * second copy of the layout.
     */
    public void init(){
        LayoutInflater.from(mContext).inflate(R.layout.live_im_chat_item_text_left, this);
        //首先初始化控件
        mSendTimeTv = (TextView) findViewById(R.id.tv_sendtime);
        mUserNameTv = (TextView) findViewById(R.id.tv_username);
        mChatcontentTv = (TextView) findViewById(R.id.tv_msg_content);
        mUserIv = (CircleImageView) findViewById(R.id.iv_user_avatar);
        mStatusPb = (ProgressBar) findViewById(R.id.pb_status);
        mOwnerFlagTv = (TextView) findViewById(R.id.tv_owner_flag);
        mMsgCornerIv = (ImageView) findViewById(R.id.iv_user_corner);
        mMsgContentBgIv = (LinearLayout) findViewById(R.id.layer_content_left);
        //    初始化默认长按或单击事件
        initPopup();
        //    设置用户头像点击跳转
        setAvatarOnClickListener();
    }

    @Override
    public void setCardContent(ChatMsgInfo msg, int position, ViewGroup parent) {
        // A null message leaves the previous content and position in place on a reused view.
        if(null != msg){
            mPosition = position;
            mChatMsgInfo = msg;
            setMsgValue();
        }
    }

    private void setMsgValue(){
        if(null != mChatMsgInfo){
            TIMElem timElem = mChatMsgInfo.getElem();
            // Non-text elements are skipped entirely, so the views keep whatever the previous bind
            // set.
            if(null != timElem && timElem.getType()== TIMElemType.Text){
                //    设置消息发送时间
                setSendTime();
                //    设置群主标识
                setmOwnerFlagbg();
                TIMTextElem timTextElem = (TIMTextElem) timElem;
                //  用于表情转换
                SpannableString spannableString = EmojiUtil.getInstace().getSpannableString(mContext, timTextElem.getText());
                mChatcontentTv.setText(spannableString);
                //    设置用户信息
                ImExtUserInfo extUserInfo = mChatMsgInfo.getIMUserInfo();
                if (extUserInfo != null){
                    // When pic is missing, an empty path is passed and the default image is left
                    // to ImageLoaderUtil.
                    if(StringUtil.isNotNull(extUserInfo.pic)){
                        ImageLoaderUtil.loadImage(extUserInfo.pic,mUserIv);
                    }else{
                        // 默认头像
                        ImageLoaderUtil.loadImage("",mUserIv);
                    }
                    // The name falls back from nickname to sender id to the fixed default name;
                    // with no nickname and a sender id of "1001", the row shows "1001".
                    if(StringUtil.isNotNull(extUserInfo.nickName)){
                        mUserNameTv.setText(extUserInfo.nickName);
                    }else{
                        // 默认显示名称
                        mUserNameTv.setText(StringUtil.isNull(mChatMsgInfo.getSenderId()) ? "小蛙" : mChatMsgInfo.getSenderId());
                    }
                }else {
                    // Without user info, the same avatar and name fallbacks apply as when both
                    // fields are empty.
                    ImageLoaderUtil.loadImage("",mUserIv);
                    // 默认显示名称
                    mUserNameTv.setText(StringUtil.isNull(mChatMsgInfo.getSenderId()) ? "小蛙" : mChatMsgInfo.getSenderId());
                }

            }
        }
    }
}
