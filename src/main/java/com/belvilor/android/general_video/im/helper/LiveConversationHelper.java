/*
 * Owns one LiveMsgConversationView for a live activity, created the first time any public method
 * needs it. Callers can open the conversation list, open a chat with a given anchor, or forward
 * activity results to the view.
 */
package com.belvilor.android.general_video.im.helper;

import android.content.Intent;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.im.view.LiveMsgConversationView;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;

public class LiveConversationHelper {

    private AvLiveActivity mAvLiveActivity;

    private LiveMsgConversationView mLiveConversationView;

    public LiveConversationHelper(AvLiveActivity av) {
        this.mAvLiveActivity = av;
    }

    /**
     * Lazy creation means every public method goes through here first, so the view is built only
     * once per helper.
     */
    private void checkConversationView() {
        if (mLiveConversationView == null) {
            mLiveConversationView = new LiveMsgConversationView(mAvLiveActivity);
        }
    }

    public void showLiveConversationView() {
        checkConversationView();
        mLiveConversationView.showView();
        mLiveConversationView.showConversationView();
    }


    /**
     * A null anchor falls back to the conversation list. Otherwise only uid and nickName are
     * copied into a fresh UserInfo, which opens the chat directly.
     */
    public void showChatDetailView(Anchor anchor) {
        if (anchor == null) {
            showLiveConversationView();
        } else {
            checkConversationView();
            mLiveConversationView.showView();
            UserInfo userInfo = new UserInfo();
            userInfo.uid = anchor.uid;
            userInfo.nickName = anchor.nickName;
            mLiveConversationView.openChatDetail(userInfo);
        }
    }

    /**
     * Creates the view if it is missing so that results arriving before any show call are still
     * delivered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        checkConversationView();
        mLiveConversationView.onActivityResult(requestCode, resultCode, data);
    }
}
