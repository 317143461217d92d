/*
 * Pairs one IM message with one of its elements and the extension info decoded from an element,
 * plus two voice playback flags. The type, sender, time, self and status getters all read the
 * wrapped message, so setMessage must come before them. Equality and hashing use only the message
 * id.
 */
package com.belvilor.android.general_video.live.txy.im.model;

import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

import com.belvilor.android.framework.utils.StringUtil;

public class ChatMsgInfo {

    private TIMElem elem;

    private TIMMessage message;

    private ImExtUserInfo mExtUserInfo;

    /** 语音在播放, 说话人的秀秀在显示 */
    private boolean isVoiceXiuShowing;

    /** 语音已播放过 */
    private boolean hasPlayVoice;

    public boolean isVoiceXiuShowing() {
        return isVoiceXiuShowing;
    }

    public void setVoiceXiuShowing(boolean showing) {
        isVoiceXiuShowing = showing;
    }

    public void setHasPlayVoice(boolean played) {
        hasPlayVoice = played;
    }

    public boolean hasPlayVoice() {
        return hasPlayVoice;
    }

    public void setElem(TIMElem elem) {
        this.elem = elem;
    }

    public TIMElem getElem() {
        return elem;
    }

    public void setMessage(TIMMessage message) {
        this.message = message;
    }

    public TIMMessage getMessage() {
        return message;
    }

    public TIMConversationType getType() {
        return message.getConversation().getType();
    }

    public String getSenderId() {
        return message.getSender();
    }

    public long getTime() {
        return message.timestamp();
    }

    public boolean getIsSelf() {
        return message.isSelf();
    }

    public TIMMessageStatus getStatus() {
        return message.status();
    }

    public void setExtElem(TIMElem elem) {
        // Decodes the element's JSON through ImExtUserInfo's constructor and replaces any earlier
        // ext info.
        this.mExtUserInfo = new ImExtUserInfo(elem);
    }

    public void setExtUserInfo(ImExtUserInfo extInfo) {
        mExtUserInfo = extInfo;
    }

    public ImExtUserInfo getIMUserInfo() {
        return mExtUserInfo;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // A null message or empty id hashes as 31 * 17 + 0 = 527; otherwise the id's hash is mixed
        // in, so infos with the same message id hash alike.
        result = 31 * result + (message == null || StringUtil.isNull(message.getMsgId()) ? 0 : message.getMsgId().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChatMsgInfo)) {
            return false;
        }
        // Two different instances are equal only when both hold a message and the ids match; if
        // either message is null the result is false, even when both are null.
        return message == null || ((ChatMsgInfo) o).message == null ? false : message.getMsgId().equals(((ChatMsgInfo) o).message.getMsgId());
    }
}
