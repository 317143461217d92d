/*
 * Shows snap items in a fragment, in one of two modes chosen by the "source_refer" extra. With
 * "puser_h" it shows one anchor's items and an attend button in the title bar. With any other
 * value it shows items related to a wid. The static start methods fill the intent, onCreate reads
 * it, and initViews builds the title bar and adds the fragment. A click on the attend button runs
 * AttendMediaTask, and its success callback redraws the button from anchor.isFocus.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.general_video.ui.fragments.PSnapFragment;

import com.belvilor.android.framework.utils.StringUtil;

public class RelatedOrMySnapActivity extends BaseActivity implements View.OnClickListener, AttendMediaTask.AttendMediaListener{

	private PSnapFragment snapFragment;
	private String sourceRefer;
	private String wid;
	private Anchor anchor;
	/**
	 * Sets only the anchor extra, so wid stays null; pass "puser_h" as type to get the anchor
	 * mode.
	 */
	public static void startWithAnchor(Context context, String type, Anchor anchor) {
		Intent intent = new Intent(context, RelatedOrMySnapActivity.class);
		intent.putExtra("source_refer", type);
		intent.putExtra("extra_anchor", anchor);
		context.startActivity(intent);
	}
	
	/**
	 * Sets only wid; any type other than "puser_h" selects the related mode.
	 */
	public static void startWithWid(Context context, String type, String wid) {
		Intent intent = new Intent(context, RelatedOrMySnapActivity.class);
		intent.putExtra("source_refer", type);
		intent.putExtra("wid", wid);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_related_snap_view);
		
		// The anchor is not read here; initViews reads it only in anchor mode, so anchor stays
		// null in related mode.
		if(getIntent().getExtras() != null){
			sourceRefer = getIntent().getStringExtra("source_refer");
			wid = getIntent().getStringExtra("wid");
		}
		
		initViews();
		bindListeners();
	}
	
	private void bindListeners() {
		mTitleBar.attendButton.setOnClickListener(this);
	}

	private void initViews() {
		mTitleBar.defaultView.setVisibility(View.GONE);
		mTitleBar.titleView.setVisibility(View.VISIBLE);
		if("puser_h".equals(sourceRefer)){
			anchor = (Anchor) getIntent().getSerializableExtra("extra_anchor");
			mTitleBar.titleView.setText("趣点");
			// The button is shown and the avatar loaded only when the anchor has both uid and
			// picAddress.
			if(anchor != null && StringUtil.isNotNull(anchor.uid) && StringUtil.isNotNull(anchor.picAddress)){
				mTitleBar.attendButton.setVisibility(View.VISIBLE);
				mTitleBar.setCircleImageView(anchor.picAddress);
				// Comes after the null check because updateAttendButton reads anchor fields
				// directly.
				updateAttendButton();
			}
		}else{
			mTitleBar.titleView.setText("相关趣点");
		}
		
		if("puser_h".equals(sourceRefer)){
			snapFragment = PSnapFragment.newInstance(PSnapFragment.TYPE_USER, anchor, getRefer());
		}else{
			snapFragment = PSnapFragment.newInstance(PSnapFragment.TYPE_RELATED, wid, getRefer());
		}
		getSupportFragmentManager().beginTransaction().add(R.id.container, snapFragment).commit();
	}

	@Override
	public String getRefer() {
		// The same mode test picks the refer string passed to the fragment and to AttendMediaTask.
		return "puser_h".equals(sourceRefer) ? "pfmps" : "prs";
	}

	@Override
	public void onClick(View v) {
		// The anchor check keeps the task from running in related mode, where anchor is null.
		if(v == mTitleBar.attendButton && anchor != null){
			AttendMediaTask mediaTask = new AttendMediaTask();
			mediaTask.doAction(mContext, anchor, getRefer(), this);
		}
	}

	@Override
	public void onAttendMediaSuccess() {
		// Redraws from the current isFocus value of the same anchor object that was handed to the
		// task.
		updateAttendButton();
	}
	
	/**
	 * Picks the text, colour and background from anchor.isFocus, so anchor must be non-null when
	 * this runs.
	 */
	public void updateAttendButton(){
		if(anchor.isFocus){
			mTitleBar.attendButton.setText(R.string.app_btn_attended);
			mTitleBar.attendButton.setTextColor(getResources().getColor(R.color.text_color_main_light_black));
			mTitleBar.attendButton.setBackgroundResource(R.drawable.bg_attention_btn_sel);
		}else{
			mTitleBar.attendButton.setText(R.string.app_btn_attend);
			mTitleBar.attendButton.setTextColor(getResources().getColor(R.color.blue_normal));
			mTitleBar.attendButton.setBackgroundResource(R.drawable.bg_attention_btn);
		}
	}
}
