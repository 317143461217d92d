/*
 * Message screen that lists IM conversations. The list reloads on every resume and, through a
 * listener added in onCreate and removed in onDestroy, on incoming messages while this screen is
 * on top.
 */
package com.belvilor.android.general_video.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.view.ImConversationListView;
import com.belvilor.android.general_video.live.txy.LiveUtil;
import com.belvilor.android.general_video.ui.BaseActivity;

import java.util.List;

/**
 * 消息页
 */
public class GroupConverSitionListActivity extends BaseActivity {
    private ImConversationListView mImConversationListView;

    public static void invoke(Activity context) {
        Intent intent = new Intent(context, GroupConverSitionListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_im_conversation_layer);
        mImConversationListView = (ImConversationListView) findViewById(R.id.lv_conversition);
        TIMManager.getInstance().addMessageListener(msgListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mImConversationListView.initData();
    }

    @Override
    public String getRefer() {
        return "p_im_group_con_l";
    }

    /**
     * Created by the field initializer, so it exists before onCreate adds it.
     */
    private TIMMessageListener msgListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            // Messages that arrive while another screen is on top are not reloaded here; the next
            // onResume reloads the list instead.
            if (LiveUtil.isTopActivity(GroupConverSitionListActivity.class.getName())) {
                mImConversationListView.initData();
            }
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TIMManager.getInstance().removeMessageListener(msgListener);
    }
}
