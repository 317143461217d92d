/*
 * Shows a message settings screen whose title-bar action button saves the lowest value set in the
 * conversation bottom view. onCreate sets up the title bar and seeds the view with the stored
 * "sp_apply_price" value, or 10 when none is stored. setSaveEnable lets other code enable or
 * disable the save button.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.view.ImConversationBottomView;

/**
 * 私信设置界面
 */
public class PrivateMsgSettingActivity extends BaseActivity implements View.OnClickListener {

	private ImConversationBottomView mConversationBottomView;

	public static void invoke(Context context) {
		context.startActivity(new Intent(context, PrivateMsgSettingActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_pri_msg_setting_view);
		mTitleBar.mTitleContent.setText("消息设置");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mAction.setVisibility(View.VISIBLE);
		mTitleBar.mAction.setText("保存");
		mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));
		mTitleBar.mAction.setOnClickListener(this);

		mConversationBottomView = (ImConversationBottomView) findViewById(R.id.conversation_bottom_view);
		mConversationBottomView.setLowestWaDiamond(PrefsUtil.getCommonIntPrefs("sp_apply_price", 10));
	}

	@Override
	public String getRefer() {
		return "pfpms";
	}

	/**
	 * 设置保存按钮状态
	 */
	public void setSaveEnable(boolean isClickable) {
		// Disabling the button stops onClick, and with it saveLowest, from running.
		mTitleBar.mAction.setEnabled(isClickable);
	}

	@Override
	public void onClick(View v) {
		// Saving is left to the bottom view; the null check guards clicks that come before the
		// view is found in onCreate.
		if (mConversationBottomView != null) {
			mConversationBottomView.saveLowest();
		}
	}
}
