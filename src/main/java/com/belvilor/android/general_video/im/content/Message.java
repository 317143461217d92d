/*
 * Wraps a TIMMessage for display and adds two things to it: a free-form description, and a flag
 * saying whether a timestamp header should be shown. Subclasses supply the summary text.
 */
package com.belvilor.android.general_video.im.content;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

public abstract class Message {
    protected final String TAG = "Message";

    /**
     * Package-private so that subclasses in this package can set it. Every accessor except
     * remove() requires it to be set.
     */
    TIMMessage message;

    private String desc;

    /**
     * 取出原始消息
     *
     * @return
     */
    public TIMMessage getMessage() {
        return message;
    }

    /**
     * 是否是自己发送的消息
     *
     * @return
     */
    public boolean isSelf() {
        return message.isSelf();
    }

    public abstract String getSummary();

    /**
     * 删除消息
     */
    public void remove() {
        if (message != null) {
            message.remove();
        }
    }

    private boolean hasTime;

    public boolean getHasTime() {
        return hasTime;
    }

    /**
     * hasTime is true when there is no previous message, or when the gap to the previous message
     * exceeds 300. For example, timestamps 1000 and 1200 give a gap of 200 and no header, while
     * 1000 and 1400 give 400 and a header.
     */
    public void setHasTime(TIMMessage preMsg) {
        if (preMsg == null) {
            hasTime = true;
        } else {
            long duration = (message.timestamp() - preMsg.timestamp());
            if (duration > 300) {
                hasTime = true;
            } else {
                hasTime = false;
            }
        }
    }

    public boolean isSendFail() {
        return message.status() == TIMMessageStatus.SendFail;
    }

    public String getSender() {
        return message.getSender() == null ? "" : message.getSender();
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
