/*
 * Builds its screen in code: a title bar, a summary line, the user's invite codes, two tabs and
 * one ListView that both tabs share. onCreate starts the summary request and the invite-record
 * request together, while the points list is fetched each time its tab is tapped. All three
 * requests extend InviteTask, which builds the GET URL from the common parameters and, on any
 * error or auth failure, writes one failure message into the summary line. Each success handler
 * fills only its own target, and it leaves the screen untouched when the response or its list is
 * null.
 */
package com.belvilor.android.general_video.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.invite.adapter.InviteIntegralAdapter;
import com.belvilor.android.general_video.ui.invite.adapter.InviteRecordAdapter;
import com.belvilor.android.general_video.ui.invite.content.IntegralContent;
import com.belvilor.android.general_video.ui.invite.content.InviteSummaryContent;
import com.belvilor.android.general_video.ui.invite.content.InvitesContent;
import com.belvilor.android.general_video.ui.invite.handler.InviteCodeHandler;

/**
 * 邀请汇总: how many were invited, the points, the user's invite codes, and the list of invites
 * (邀请记录) or of points earned (积分收益), as the server counts them.
 */
public class InviteSummaryActivity extends BaseActivity implements View.OnClickListener {

	private TextView mSummaryTv;
	private TextView mCodesTv;
	private TextView mRecordTab;
	private TextView mIntegralTab;
	private ListView mListView;
	/**
	 * The ListView switches between these two adapters, and each keeps its own rows, so switching
	 * tabs never empties the other list.
	 */
	private InviteRecordAdapter mRecordAdapter;
	private InviteIntegralAdapter mIntegralAdapter;

	public static void invoke(Context context) {
		context.startActivity(new Intent(context, InviteSummaryActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new BaseTitleBar(this);
		mTitleBar.mTitleContent.setText("我的邀请");
		layout.addView(mTitleBar);
		mSummaryTv = new TextView(this);
		layout.addView(mSummaryTv);
		mCodesTv = new TextView(this);
		layout.addView(mCodesTv);
		LinearLayout tabs = new LinearLayout(this);
		mRecordTab = new TextView(this);
		mRecordTab.setText("邀请记录");
		mRecordTab.setOnClickListener(this);
		// Zero width with weight 1 splits the row into two equal halves for the tabs.
		tabs.addView(mRecordTab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mIntegralTab = new TextView(this);
		mIntegralTab.setText("积分收益");
		mIntegralTab.setOnClickListener(this);
		tabs.addView(mIntegralTab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(tabs);
		mListView = new ListView(this);
		layout.addView(mListView);
		setContentView(layout);

		mRecordAdapter = new InviteRecordAdapter(this);
		mIntegralAdapter = new InviteIntegralAdapter(this);
		// The record tab is shown first, and its rows arrive later from RecordTask.
		mListView.setAdapter(mRecordAdapter);
		// Codes are joined with two spaces; for example, codes A1 and B2 give 邀请码: A1  B2.
		mCodesTv.setText("邀请码: " + TextUtils.join("  ", InviteCodeHandler.getInviteCode()));
		new SummaryTask().start(InviteSummaryContent.class);
		new RecordTask().start(InvitesContent.class);
	}

	@Override
	public void onClick(View v) {
		if (v == mRecordTab) {
			// Switching back reuses the adapter RecordTask already filled, so no new request is
			// made.
			mListView.setAdapter(mRecordAdapter);
		} else if (v == mIntegralTab) {
			mListView.setAdapter(mIntegralAdapter);
			// A new request runs on every tap of this tab, so the points list is fetched again
			// each time.
			new IntegralTask().start(IntegralContent.class);
		}
	}

	@Override
	public String getRefer() {
		return "pinvite_summary";
	}

	/**
	 * Base for the three requests: a subclass passes only its endpoint, and the full URL is built
	 * from the common parameters when the request asks for it. As an inner class, it writes errors
	 * straight into the activity's summary line.
	 */
	private abstract class InviteTask<T> extends GsonRequestWrapper<T> {
		private final String mUrl;

		InviteTask(String url) {
			mUrl = url;
		}

		@Override
		protected String generalUrl() {
			return WaquAPI.parseGetUrl(new ParamBuilder().getParamList(), mUrl);
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			// Every task reports failure here, so a failed record or points request also replaces
			// the summary text.
			mSummaryTv.setText("获取邀请信息失败，请检查网络");
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			onError(errorCode, null);
		}
	}

	private class SummaryTask extends InviteTask<InviteSummaryContent> {
		SummaryTask() {
			super(WaquAPI.getInstance().INVITE_SUMMARY);
		}

		@Override
		protected void onSuccess(InviteSummaryContent c) {
			if (c != null) {
				// Example: invateCount 3, usableCount 2 and a null integral give 已邀请3人, 可用邀请码2个;
				// the points part is appended only when integral is present.
				mSummaryTv.setText("已邀请" + c.invateCount + "人, 可用邀请码" + c.usableCount + "个"
						+ (c.integral == null ? "" : ", 即时奖励" + c.integral.instalIntegral + ", 兴趣命中" + c.integral.hitIntegral + ", 可兑换" + c.integral.cash));
			}
		}
	}

	private class RecordTask extends InviteTask<InvitesContent> {
		RecordTask() {
			super(WaquAPI.getInstance().INVITE_RECORDS);
		}

		@Override
		protected void onSuccess(InvitesContent c) {
			if (c != null && c.datas != null) {
				// The adapter is updated even while the points tab is showing, so switching back
				// shows the new rows.
				mRecordAdapter.setList(c.datas);
				mRecordAdapter.notifyDataSetChanged();
			}
		}
	}

	private class IntegralTask extends InviteTask<IntegralContent> {
		IntegralTask() {
			super(WaquAPI.getInstance().INVITE_INTEGRALS);
		}

		@Override
		protected void onSuccess(IntegralContent c) {
			if (c != null && c.datas != null) {
				mIntegralAdapter.setList(c.datas);
				mIntegralAdapter.notifyDataSetChanged();
			}
		}
	}
}
