/*
 * A list card for a system conversation that shows its display name, an unread badge and a fixed
 * avatar. setCardContent stores the conversation and position and then calls setValue. init also
 * calls setValue, but at that point mImConversation is still null, so nothing is filled. The
 * unread count comes from ImUserInfoManager according to the conversation type, not from the
 * conversation itself.
 */
package com.belvilor.android.general_video.im.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.manager.ImUserInfoManager;
import com.belvilor.android.general_video.im.model.ImMessageConversation;
import com.belvilor.android.general_video.ui.card.AbstractCard;

/**
 *  会话列表cardview
 */
public class ImSysFeedConversationView extends AbstractCard<ImMessageConversation> {

    public ImMessageConversation mImConversation;   //当前会话数据
    public int mPosition;   //当前位置

    private TextView mUserName;     //用户昵称
    private TextView mUnreadNum;    //未读数目
    private ImageView mAvatar;      //用户头像

    public ImSysFeedConversationView(Context context, String refer) {
        super(context, refer);
        init();
    }

    @Override
    public void setCardContent(ImMessageConversation imMessageConversation, int position, ViewGroup parent) {
        // A null conversation leaves the previously shown values and position unchanged.
        if(null != imMessageConversation){
            mImConversation = imMessageConversation;
            mPosition = position;
            setValue();
        }
    }

    private void init(){
        LayoutInflater.from(mContext).inflate(R.layout.live_im_sys_conversition_layer,this);
        mUserName=(TextView) findViewById(R.id.tv_msg_name);
        mUnreadNum = (TextView) findViewById(R.id.tv_msg_unread_num);
        mAvatar = (ImageView) findViewById(R.id.iv_msg_avatar);
        setValue();
    }

    public void setValue(){
        if(null != mImConversation){
            mUserName.setText(mImConversation.getDisplayUserName());
            // Types other than c_system and c_waqu_system keep a count of 0, so the badge is
            // hidden.
            long unReadMsgCount = 0;
            if("c_system".equals(mImConversation.getType())){
                unReadMsgCount = ImUserInfoManager.getInstance().getGroupMsgUnReadCount();
            }else if("c_waqu_system".equals(mImConversation.getType())){
                unReadMsgCount = ImUserInfoManager.getInstance().getWaquMsgUnReadCount();
            }

            if(unReadMsgCount > 0){
                mUnreadNum.setVisibility(View.VISIBLE);
                // Counts above 99 show "99+" on the large background; for example, 150 shows
                // "99+", while 99 shows "99" on the small one.
                if(unReadMsgCount > 99l){
                    mUnreadNum.setText("99+");
                    mUnreadNum.setBackgroundResource(R.drawable.ic_unread_count_big);
                }else{
                    mUnreadNum.setText(String.valueOf(unReadMsgCount));
                    mUnreadNum.setBackgroundResource(R.drawable.ic_unread_count_small);
                }
            }else {
                mUnreadNum.setVisibility(View.GONE);
            }
            if("c_system".equals(mImConversation.getType())){
                mAvatar.setImageResource(R.drawable.ic_feedback_vatar_app);
            }else{
                mAvatar.setImageResource(R.drawable.ic_feedback_vatar_app);
            }
        }
    }
}
