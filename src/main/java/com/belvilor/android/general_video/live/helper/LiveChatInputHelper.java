/*
 * Routes the chat input actions of a live activity to one LiveChatInputView, which is built on the
 * first call of any public method and reused afterwards. Each setter and action forwards its
 * arguments to that view. Data such as the room id, badge or effect can therefore be set before
 * the view is ever shown.
 */
package com.belvilor.android.general_video.live.helper;

import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.general_video.im.model.ChatEffect;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.model.VoiceGift;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.view.LiveChatInputView;

public class LiveChatInputHelper {

    private AvLiveActivity mAvLiveActivity;
    private LiveChatInputView mLiveChatInputView;

    public LiveChatInputHelper(AvLiveActivity activity) {
        mAvLiveActivity = activity;
    }

    /**
     * Built with the activity as context. Every public method calls this first, so none of them
     * meets a null view.
     */
    private void checkInputView() {
        if (mLiveChatInputView == null) {
            mLiveChatInputView = new LiveChatInputView(mAvLiveActivity);
        }
    }

    public void setChatRoomId(String chatRoomID) {
        checkInputView();
        mLiveChatInputView.setChatRoomId(chatRoomID);
    }

    public void setChatBadge(Badge chatBadge) {
        checkInputView();
        mLiveChatInputView.setBadge(chatBadge);
    }

    public void setChatEffect(ChatEffect chatEffect) {
        checkInputView();
        mLiveChatInputView.setChatEffect(chatEffect);
    }

    public void setGuardNoticeState(String guardNotice) {
        checkInputView();
        mLiveChatInputView.setGuardNoticeState(guardNotice);
    }

    public void sendSpecialMsg(String msg, String clientMsgId) {
        checkInputView();
        mLiveChatInputView.sendSpecialMsg(msg, clientMsgId);
    }

    public void updateNoticeBtnStatus() {
        checkInputView();
        mLiveChatInputView.updateGuardNoticeStatus();
    }

    /**
     * Shows the input view first, then fills it with the reply to the given message.
     */
    public void replyComment(ChatMsgInfo comment) {
        checkInputView();
        showLiveChatInputView();
        mLiveChatInputView.replyComment(comment);
    }

    public void hideLiveSoftInput() {
        checkInputView();
        mLiveChatInputView.hideLiveSoftInput();
    }

    public void showSoftInput() {
        checkInputView();
        mLiveChatInputView.showSoftInput();
    }

    public void setLive(Live live, VoiceGift voiceGift) {
        checkInputView();
        mLiveChatInputView.setLiveInfo(live, voiceGift);
    }

    public void showLiveChatInputView() {
        checkInputView();
        mLiveChatInputView.showView();
    }

    public void hideVoiceView() {
        checkInputView();
        // A null parent means the view is not attached to a layout, as when it was just created
        // here; the voice panel is then left alone.
        if (mLiveChatInputView.getParent() != null) {
            mLiveChatInputView.hideVoiceView();
        }
    }
}
