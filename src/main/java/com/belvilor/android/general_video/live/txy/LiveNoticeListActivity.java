/*
 * Shows a scrolling list of live forecasts for the id passed as refer_cid. onCreate builds the
 * whole view tree in code: a title bar above a ScrollView that holds one vertical LinearLayout.
 * Every onResume requests the home recommendation URL with refer=livedraft and the stored
 * referCid. On success, the layout's rows are replaced with one LiveForeNoticeView per card that
 * carries a prelive. mReferCid is set in onCreate, which runs before onResume builds the URL.
 */
package com.belvilor.android.general_video.live.txy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.live.txy.forecast_live.LiveForeNoticeView;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;

/**
 * 直播预告列表: 每个预告一行 (LiveForeNoticeView), 点开看预告详情
 */
public class LiveNoticeListActivity extends BaseActivity {

	private LinearLayout mNoticeLayout;
	private String mReferCid;

	/**
	 * refer_cid is read back in onCreate and sent as referCid with every load of the list.
	 */
	public static void invoke(Context context, String referCid, String refer) {
		Intent intent = new Intent(context, LiveNoticeListActivity.class);
		intent.putExtra("refer_cid", referCid);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReferCid = getIntent().getStringExtra("refer_cid");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new BaseTitleBar(this);
		mTitleBar.mTitleContent.setText("直播预告");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		root.addView(mTitleBar);
		ScrollView scrollView = new ScrollView(this);
		mNoticeLayout = new LinearLayout(this);
		mNoticeLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(mNoticeLayout);
		// A height of 0 with weight 1 makes the scroll view take whatever height the title bar
		// leaves, so a long list scrolls under a title that stays in place.
		root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	/** loaded each time the list is shown: a forecast started or cancelled from its page leaves it */
	@Override
	protected void onResume() {
		super.onResume();
		new GsonRequestWrapper<CardContent>() {
			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				pb.append("refer", "livedraft");
				pb.append("referCid", mReferCid);
				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().HOME_RECOMM);
			}

			@Override
			protected void onAuthFailure(int status) {
			}

			@Override
			protected void onError(int status, VolleyError error) {
			}

			@Override
			protected void onSuccess(CardContent content) {
				// A reply with no cards, or one that arrives while the activity is finishing,
				// leaves the current rows untouched; errors and auth failures above do nothing
				// either, so the last list shown stays.
				if (content == null || content.cards == null || isFinishing()) {
					return;
				}
				// Clearing first stops repeated onResume loads from stacking duplicate rows; cards
				// without a prelive are skipped, so 5 cards of which 3 carry prelives give 3 rows.
				mNoticeLayout.removeAllViews();
				for (CardContent.Card card : content.cards) {
					if (card.prelive != null) {
						LiveForeNoticeView noticeView = new LiveForeNoticeView(mContext);
						noticeView.initForeCastLive(card.prelive);
						// 只有发预告的人能撤销
						noticeView.findViewById(R.id.cancle_forecast_live).setVisibility(Session.getInstance().isCurrentUser(card.prelive.uid) ? View.VISIBLE : View.GONE);
						mNoticeLayout.addView(noticeView);
					}
				}
			}
		}.start(CardContent.class);
	}

	@Override
	public String getRefer() {
		return "plive_notice_list";
	}
}
