/*
 * Shows the conversation list in a ConversationListView. It registers the view's message listener
 * once in onCreate and removes it in onDestroy. The list reloads on every onResume, so returning
 * from a chat shows the current conversations.
 */
package com.belvilor.android.general_video.live.txy.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.im.view.ConversationListView;
import com.belvilor.android.general_video.ui.BaseActivity;

/**
 * 聊天列表
 */

public class ConverSitionListActivity extends BaseActivity {

    /**
     * 会话列表界面
     */
    private ConversationListView mConversationListView;

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, ConverSitionListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_im_conversation_layer);

        initView();
        registerListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and after every return to this screen. This keeps unread counts
        // and last messages fresh without waiting for a new message.
        mConversationListView.initData();
    }

    private void initView() {
        mConversationListView = (ConversationListView) findViewById(R.id.lv_conversition);
    }

    /**
     * 注册相关监听器
     */
    private void registerListeners() {
        mConversationListView.addMsgListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in registerListeners. Without this, the view would keep
        // receiving messages after the screen closes.
        mConversationListView.removeMsgListener();
    }

    @Override
    public String getRefer() {
        return "p_im_con_l";
    }

}
