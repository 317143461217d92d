/*
 * Shows the stored unread invites once. onCreate reads the JSON saved under flag_unread_info_data,
 * parses it into InvitesContent and gives its list to the adapter, then clears the preference so
 * the same invites are not shown again. The list takes the height that remains, and the 查看全部 link
 * sits below it. Tapping the link opens the summary and finishes this screen.
 */
package com.belvilor.android.general_video.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.invite.adapter.InviteRecordAdapter;
import com.belvilor.android.general_video.ui.invite.content.InvitesContent;

/**
 * 新的邀请消息: the invites not yet seen (kept under flag_unread_info_data), shown once: they count
 * as read when shown; 查看全部 opens the summary.
 */
public class InviteUnreadInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView mAllTv;

	public static void invoke(Context context) {
		context.startActivity(new Intent(context, InviteUnreadInfoActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new BaseTitleBar(this);
		mTitleBar.mTitleContent.setText("新的邀请");
		layout.addView(mTitleBar);
		ListView listView = new ListView(this);
		// Zero height with weight 1 lets the list fill whatever space the title bar and the link
		// leave.
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		mAllTv = new TextView(this);
		mAllTv.setText("查看全部");
		mAllTv.setOnClickListener(this);
		layout.addView(mAllTv);
		setContentView(layout);

		InviteRecordAdapter adapter = new InviteRecordAdapter(this);
		InvitesContent content = JsonUtil.fromJson(PrefsUtil.getStringPrefs("flag_unread_info_data", ""), InvitesContent.class);
		// If parsing yields null, the adapter is given no list and the screen shows no rows.
		if (content != null) {
			adapter.setList(content.datas);
		}
		listView.setAdapter(adapter);
		// The preference is cleared only after the data has been read and handed to the adapter;
		// from this point on, these invites count as read.
		PrefsUtil.saveStringPrefs("flag_unread_info_data", "");
	}

	@Override
	public void onClick(View v) {
		if (v == mAllTv) {
			InviteSummaryActivity.invoke(this);
			finish();
		}
	}

	@Override
	public String getRefer() {
		return "pinvite_unread";
	}
}
