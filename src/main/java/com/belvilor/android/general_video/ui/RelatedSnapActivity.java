/*
 * Hosts a PSnapFragment built from the identify value passed in the intent, under a title bar with
 * the search icon hidden. invoke packs the source refer and identify into the intent, and onCreate
 * reads identify before initView because the fragment is created with it. A click from the share
 * image view opens BlutoothShareActivity for the same identify.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.fragments.PSnapFragment;

public class RelatedSnapActivity extends BaseActivity implements View.OnClickListener {

	private PSnapFragment mSnapFragment;

	private String mIdentify;

	public static void invoke(Context context, String from, String identify) {
		Intent intent = new Intent(context, RelatedSnapActivity.class);
		intent.putExtra("source_refer", from);
		intent.putExtra("identify", identify);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_related_snap_view);
		// When the intent carries no extras, mIdentify stays null and the fragment is built with
		// null.
		if (getIntent().getExtras() != null) {
			mIdentify = getIntent().getStringExtra("identify");
		}
		initView();
		setListener();
	}


	private void setListener() {
		mTitleBar.mActionAttention.setOnClickListener(this);
	}

	private void initView() {
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mTitleContent.setText("相关剪辑");

		mSnapFragment = PSnapFragment.getInstance(2, mIdentify, getRefer());
		// The fragment is added on every onCreate, with no check for one already in the container.
		getSupportFragmentManager().beginTransaction().add(R.id.container, mSnapFragment).commit();
	}
	@Override
	public String getRefer() {
		return "re_interest";
	}

	@Override
	public void onClick(View v) {
		// Only a click from the share image view is handled; clicks from any other view do
		// nothing.
		if (v == mTitleBar.mShareImageView) {
			BlutoothShareActivity.invoke(this, mIdentify, getRefer(), 11);
		}
	}
}
