/*
 * Shows a conversation list using the same layout and view as the plain conversation list. Instead
 * of the view's own listener, it registers a TIMMessageListener with the IM SDK's TIMManager in
 * onCreate and removes it in onDestroy. On new messages it reloads the list only while this
 * activity is the top one. onResume covers any messages missed while another screen was on top.
 */
package com.belvilor.android.general_video.live.txy.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.LiveUtil;
import com.belvilor.android.general_video.live.txy.im.view.ConversationListView;
import com.belvilor.android.general_video.ui.BaseActivity;

import java.util.List;

public class GroupConverSitionListActivity extends BaseActivity {
    ConversationListView mConversationListView;

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, GroupConverSitionListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_im_conversation_layer);

        initView();

        TIMManager.getInstance().addMessageListener(msgListener);
    }

    private void initView() {
        mConversationListView = (ConversationListView) findViewById(R.id.lv_conversition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mConversationListView.initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TIMManager.getInstance().removeMessageListener(msgListener);
    }

    @Override
    public String getRefer() {
        return "p_im_group_con_l";
    }

    /**
     * Reacts to any incoming batch by reloading the whole list rather than inspecting the
     * messages.
     */
    private TIMMessageListener msgListener = new TIMMessageListener() {

        @Override
        public boolean onNewMessages(List<TIMMessage> list) {

            // While another screen is on top the update is skipped. The reload in onResume picks
            // up those messages when the user comes back.
            if (!LiveUtil.isTopActivity(GroupConverSitionListActivity.class.getName())) {
                return false;
            }
            mConversationListView.initData();
            // Returns false on both paths, whether or not the list was reloaded.
            return false;
        }
    };
}
