/*
 * Builds its screen in code: a title bar, a text view for the rules, and a 去邀请 button. onCreate
 * starts one GET request for the rule text. A success fills the text view, while a network error
 * and an auth failure both show the same failure message. Tapping the button opens
 * InviteSummaryActivity and finishes this screen, so going back does not return to the rules.
 */
package com.belvilor.android.general_video.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.google.gson.annotations.Expose;

/**
 * 邀请规则: the rules the server gives, read once before the first invite; 去邀请 opens the
 * invite summary.
 */
public class InviteRuleActivity extends BaseActivity implements View.OnClickListener {

	private TextView mRuleTv;
	private TextView mInviteTv;

	public static void invoke(Context context) {
		context.startActivity(new Intent(context, InviteRuleActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new BaseTitleBar(this);
		mTitleBar.mTitleContent.setText("邀请规则");
		layout.addView(mTitleBar);
		mRuleTv = new TextView(this);
		layout.addView(mRuleTv);
		mInviteTv = new TextView(this);
		mInviteTv.setText("去邀请");
		mInviteTv.setOnClickListener(this);
		layout.addView(mInviteTv);
		setContentView(layout);
		// The request starts only after setContentView, so the callbacks below can write into
		// mRuleTv; a null response leaves the text view empty.
		new GsonRequestWrapper<RuleContent>() {
			@Override
			protected String generalUrl() {
				return WaquAPI.parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().INVITE_RULE);
			}

			@Override
			protected void onSuccess(RuleContent response) {
				if (response != null) {
					mRuleTv.setText(response.rule);
				}
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				mRuleTv.setText("规则获取失败，请检查网络");
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				// An auth failure is shown as a network error and has no VolleyError to pass on.
				onError(errorCode, null);
			}
		}.start(RuleContent.class);
	}

	@Override
	public void onClick(View v) {
		if (v == mInviteTv) {
			InviteSummaryActivity.invoke(this);
			finish();
		}
	}

	@Override
	public String getRefer() {
		return "pinvite_rule";
	}

	/**
	 * Gson parses the response into this type; rule is the only field the screen reads.
	 */
	public static class RuleContent {
		@Expose
		public String rule;
	}
}
