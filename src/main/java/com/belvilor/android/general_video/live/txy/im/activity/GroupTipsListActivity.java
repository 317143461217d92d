/*
 * Lists group tip and group system messages in a GroupTipsListView, loading it with argument 1
 * when created. A TIMMessageListener reloads the list when a new message holds an SNSTips or
 * GroupSystem element while this screen is on top. The title bar hides search and shows the title
 * "群消息". A tap on mAction3 opens GroupConverSitionListActivity. The listener is added in
 * registerListeners and removed in onDestroy.
 */
package com.belvilor.android.general_video.live.txy.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.LiveUtil;
import com.belvilor.android.general_video.live.txy.im.view.GroupTipsListView;
import com.belvilor.android.general_video.ui.BaseActivity;

import java.util.List;

/**
 * 群系统Tips消息列表
 */

public class GroupTipsListActivity extends BaseActivity implements View.OnClickListener {

    GroupTipsListView mGroupTipsListView;

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, GroupTipsListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_im_system_layer);

        initView();
        registerListeners();
    }

    private void initView() {
        // mTitleBar comes from BaseActivity.
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mTitleContent.setText("群消息");

        mGroupTipsListView = (GroupTipsListView) findViewById(R.id.lv_system_tip);
        // The same argument 1 is used for the reload in the message listener.
        mGroupTipsListView.initData(1);
    }

    /**
     * 注册相关监听器
     */
    private void registerListeners() {
        mTitleBar.mAction.setOnClickListener(this);
        mTitleBar.mAction3.setOnClickListener(this);
        TIMManager.getInstance().addMessageListener(msgListener);
    }

    @Override
    public void onDestroy() {
        // Here the listener is removed before super.onDestroy, unlike the other list activities.
        TIMManager.getInstance().removeMessageListener(msgListener);
        super.onDestroy();
    }

    @Override
    public String getRefer() {
        return "p_im_sys_l";
    }

    @Override
    public void onClick(View v) {
        // Only a click on mAction3 opens the group conversation list. mAction also has this
        // listener but no branch here acts on it.
        if (mTitleBar.mAction != v && mTitleBar.mAction3 == v) {
            GroupConverSitionListActivity.invoke(GroupTipsListActivity.this);
        }
    }

    private TIMMessageListener msgListener = new TIMMessageListener() {

        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            if (!LiveUtil.isTopActivity(GroupTipsListActivity.class.getName())) {
                return false;
            }
            for (TIMMessage timMessage : list) {
                // The break only leaves the element loop, so each message with a matching element
                // triggers one reload. A batch of three such messages reloads the list three
                // times.
                for (int i = 0; i < timMessage.getElementCount(); i++) {
                    TIMElem elem = timMessage.getElement(i);
                    if (elem.getType() == TIMElemType.SNSTips || elem.getType() == TIMElemType.GroupSystem) {
                        mGroupTipsListView.initData(1);
                        break;
                    }
                }

            }
            // Returns false whether or not a reload happened.
            return false;
        }
    };

}
