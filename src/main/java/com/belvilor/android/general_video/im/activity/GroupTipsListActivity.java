/*
 * Shows the list of group tip and system messages and keeps it current while the screen is in
 * front. The list view loads itself through initData(1) when the screen is created. A message
 * listener is attached to the IM manager in onCreate and detached in onDestroy. When a new message
 * holding an SNSTips or GroupSystem element arrives, the listener reloads the list. The title
 * bar's right button opens the group conversation list.
 */
package com.belvilor.android.general_video.im.activity;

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
import com.belvilor.android.general_video.im.view.GroupTipsListView;
import com.belvilor.android.general_video.live.txy.LiveUtil;
import com.belvilor.android.general_video.ui.BaseActivity;

import java.util.List;

/**
 * 群消息列表
 */
public class GroupTipsListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled by initData(1) at creation and again by the message listener, so both loads use the
	 * same argument.
	 */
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
		mTitleBar.actionView.setVisibility(View.GONE);
		mTitleBar.titleView.setText("群消息");
		mGroupTipsListView = (GroupTipsListView) findViewById(R.id.lv_system_tip);
		mGroupTipsListView.initData(1);
	}

	private void registerListeners() {
		mTitleBar.leftView.setOnClickListener(this);
		mTitleBar.rightView.setOnClickListener(this);
		// Must be paired with the removal in onDestroy, or the singleton manager keeps calling
		// into a destroyed screen.
		TIMManager.getInstance().addMessageListener(msgListener);
	}
	
	@Override
	public void onDestroy() {
		TIMManager.getInstance().removeMessageListener(msgListener);
		super.onDestroy();
	}
	
	@Override
	public String getRefer() {
		return "p_im_sys_l";
	}

	@Override
	public void onClick(View v) {
		// Only the right view navigates; a left-view click does nothing in this method.
		if (mTitleBar.leftView != v && mTitleBar.rightView == v) {
			GroupConverSitionListActivity.invoke(this);
		}
	}
	
    private TIMMessageListener msgListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            // Instances that are not on top skip the reload.
            if (LiveUtil.isTopActivity(GroupTipsListActivity.class.getName())) {
                for (TIMMessage msg : list) {
                    for (int i = 0; i < msg.getElementCount(); i++) {
                        TIMElem timElem = msg.getElement(i);
                        // The break leaves only the element loop, so a batch of three messages
                        // that each hold a tip reloads the list three times.
                        if (timElem.getType() == TIMElemType.SNSTips || timElem.getType() == TIMElemType.GroupSystem) {
                        	mGroupTipsListView.initData(1);
                            break;
                        }
                    }
                }
            }
            // Returning false leaves the messages unconsumed, so other registered listeners still
            // receive them.
            return false;
        }
    };
	
}
