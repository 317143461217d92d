/*
 * Tracks the single chat voice message currently shown as a voice show in the live room.
 * playVoiceXiu marks a sound message as showing and played, shows its sender through the
 * activity's show helper, and queues a delayed Handler message. When that message arrives, or when
 * stopVoiceXiu is called, the display is hidden and the flag is cleared. Starting another message
 * first unmarks the previous one.
 */
package com.belvilor.android.general_video.live.helper;

import android.os.Handler;
import android.os.Message;

import com.tencent.TIMElemType;
import com.tencent.TIMSoundElem;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.im.utils.LiveMediaUtil;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;

/**
 * 直播间语音秀辅助
 */
public class LiveVoiceXiuHelper {
    private AvLiveActivity mAvLiveActivity;

    private final static int HIDE_VOICE_XIU = 2;

    private ChatMsgInfo mChatMsgInfo;

    private Handler mHandler;

    public LiveVoiceXiuHelper(AvLiveActivity activity) {
        this.mAvLiveActivity = activity;
        // A Handler built without a Looper binds to the constructing thread's looper, so the
        // helper must be created on a thread that has one.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HIDE_VOICE_XIU:
                        mAvLiveActivity.getWaquShowHelper().hideTalkerWaqushow();
                        // A new play cancels any pending hide, so at this point mChatMsgInfo is
                        // the message whose own timer ran out.
                        mChatMsgInfo.setVoiceXiuShowing(false);
                        break;
                }
            }
        };
    }

    public boolean isVoiceXiuShow() {
        return mChatMsgInfo != null && mChatMsgInfo.isVoiceXiuShowing();
    }

    public void stopVoiceXiu() {
        if (mChatMsgInfo != null) {
            mChatMsgInfo.setVoiceXiuShowing(false);
        }
        mAvLiveActivity.getWaquShowHelper().hideTalkerWaqushow();
    }

    public void playVoiceXiu(ChatMsgInfo chatMsgInfo) {
        // With a wired headset plugged in, nothing happens, and the previously tracked message
        // keeps its state.
        if (LiveMediaUtil.getInstance().isWiredHeadOn()) {
            return;
        }
        if (chatMsgInfo == null || chatMsgInfo.getElem() == null || TIMElemType.Sound != chatMsgInfo.getElem().getType()) {
            return;
        }
        // Only one message may be flagged as showing; the old one is unflagged before it is
        // replaced.
        if (mChatMsgInfo != null) {
            mChatMsgInfo.setVoiceXiuShowing(false);
        }
        mChatMsgInfo = chatMsgInfo;
        mChatMsgInfo.setVoiceXiuShowing(true);
        mChatMsgInfo.setHasPlayVoice(true);
        TIMSoundElem voiceElem = (TIMSoundElem) chatMsgInfo.getElem();
        mAvLiveActivity.getWaquShowHelper().showTalkerWaqushow(chatMsgInfo.getIMUserInfo());
        // The duration is in seconds. The 1000L keeps the product a long, so 5 s becomes a 5000 ms
        // delay before hiding; a voice played again (or another one) counts from its own start.
        mHandler.removeMessages(HIDE_VOICE_XIU);
        mHandler.sendEmptyMessageDelayed(HIDE_VOICE_XIU, voiceElem.getDuration() * 1000L);
        // Tells the chat list to refresh so it picks up the changed showing and played flags.
        mAvLiveActivity.notifyChatDataChanged();
    }
}
