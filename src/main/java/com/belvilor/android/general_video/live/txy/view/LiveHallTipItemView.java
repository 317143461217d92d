/*
 * Renders a one-line system tip in the live hall, choosing text and colour from the message's
 * element. A null element or a Custom element is shown from the sender's ImExtUserInfo type and
 * data. A GroupSystem element is parsed into an ImExtUserInfo and its data shown. Any other
 * element type shows an upgrade prompt.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupSystemElem;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.ui.card.AbstractCard;

/**
 * 直播间大厅提示消息
 *
 */
public class LiveHallTipItemView extends AbstractCard<ChatMsgInfo> {

    // 消息内容
    private TextView mTipTv;

    public LiveHallTipItemView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public LiveHallTipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveHallTipItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.live_hall_tip_item_view, this);
        mTipTv = (TextView) findViewById(R.id.tv_hall_tip);
    }

    @Override
    public void setCardContent(ChatMsgInfo chatMsgInfo, int position, ViewGroup viewGroup) {
        // No null check is made on chatMsgInfo itself, so callers must pass a message. A missing
        // element is treated the same as a custom message.
        if (chatMsgInfo.getElem() == null) {
            displayCustomMsg(chatMsgInfo);
        } else if (chatMsgInfo.getElem().getType() == TIMElemType.GroupSystem) {
            displayGroupSystem(chatMsgInfo.getElem());
        } else if (chatMsgInfo.getElem().getType() == TIMElemType.Custom) {
            displayCustomMsg(chatMsgInfo);
        } else {
            mTipTv.setText("[系统提示]请升级到最新版本,体验更棒的直播服务");
            // Unknown element types use the same grey colour as group-system tips.
            mTipTv.setTextColor(getResources().getColor(R.color.color_50_white));
        }
    }
    
    /**
     * The cast is valid only because setCardContent checks the type is GroupSystem before calling
     * this.
     */
    private void displayGroupSystem(TIMElem elem) {
        TIMGroupSystemElem groupSystemElem = (TIMGroupSystemElem) elem;
        ImExtUserInfo extUserInfo = new ImExtUserInfo(groupSystemElem);
        
        String imtips = "";
        // Empty group-system data falls back to the same upgrade prompt used for unknown element
        // types.
        if(StringUtil.isNotNull(extUserInfo.data)) {
            imtips += "[系统消息]" + extUserInfo.data; 
        } else {
            imtips += "[系统提示]请升级到最新版本,体验更棒的直播服务";
        }
        
        mTipTv.setText(imtips);
        mTipTv.setTextColor(getResources().getColor(R.color.color_50_white));
    }
    
    /** 自定义消息 */
    private void displayCustomMsg(ChatMsgInfo extUserInfo) {
        // 获取自定义消息类型
        ImExtUserInfo userInfo = extUserInfo.getIMUserInfo();
        // The type string picks the colour: forbid is orange, join purple, like green and notice
        // red. Only notice uses the 系统提示 prefix. The literal is on the left of equals, so a null
        // type falls through to the grey default.
        if ("forbid".equals(userInfo.type)) {
            mTipTv.setText("[系统消息]" + userInfo.data);
            mTipTv.setTextColor(getResources().getColor(R.color.orange_light));
        } else if ("join".equals(userInfo.type)) {
            mTipTv.setText("[系统消息]" + userInfo.data);
            mTipTv.setTextColor(getResources().getColor(R.color.purple));
        } else if ("like".equals(userInfo.type)) {
            mTipTv.setText("[系统消息]" + userInfo.data);
            mTipTv.setTextColor(getResources().getColor(R.color.green_normal));
        } else if ("notice".equals(userInfo.type)) {
            mTipTv.setText("[系统提示]" + userInfo.data);
            mTipTv.setTextColor(getResources().getColor(R.color.red_normal));
        } else {
            // Unrecognised types still show their data with the 系统消息 prefix, in the same grey used
            // for group-system tips.
            mTipTv.setText("[系统消息]" + userInfo.data);
            mTipTv.setTextColor(getResources().getColor(R.color.color_50_white));
        }
    }
}
