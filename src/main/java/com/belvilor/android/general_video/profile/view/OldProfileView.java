/*
 * Builds a vertical list of profile items inside an inflated container and forwards taps as
 * profile strings. Construction inflates the container and adds four item rows, each followed by a
 * spacer. When the new-version flag is set, it also adds a right-aligned link row tagged with a
 * fixed profile. Every added row uses this view as its click listener, and onClick passes the
 * tapped view's tag to the selection listener.
 */
package com.belvilor.android.general_video.profile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

/**
 * 模式切换控件
 */
public class OldProfileView extends AbsProfileView implements
		View.OnClickListener {

	private LinearLayout mProfilesLayout;

	public OldProfileView(Context context) {
		// Delegates with the flag false, so no link row is added.
		this(context,false);
	}
	public OldProfileView(Context context,boolean isNewVersion){
		super(context,isNewVersion);
		// This must run after super has stored mIsNewVersion, because updateProfile reads it.
		initProfileView();
	}

	public OldProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initProfileView();
	}

	private void initProfileView() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_profile_content, this);

		mProfilesLayout = (LinearLayout)findViewById(R.id.llayout_profiles);

		updateProfile();
	}

	private void updateProfile() {
		// Four rows each add a row and a spacer, so the container gains eight children before the
		// optional link row.
		for (int i = 0; i < 4; i++) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.include_item_profile, null);
			CircleImageView imgProfile = (CircleImageView)view.findViewById(R.id.cimg_profile);
			TextView tvName = (TextView)view.findViewById(R.id.tv_profile_name);
			TextView tvTopics = (TextView)view.findViewById(R.id.tv_hottopic_names);

			view.setOnClickListener(this);
			mProfilesLayout.addView(view);
			mProfilesLayout.addView(getDividerView());
		}

		if(mIsNewVersion){
			TextView textView = new TextView(getContext());
			textView.setText("前往儿童版  >");
			textView.setTextColor(getResources().getColor(R.color.color_22));
			textView.setPadding(10,10,0,10);
			textView.setOnClickListener(this);
			textView.setTag("general_child");
			textView.setBackgroundColor(getResources().getColor(R.color.blue_diamond));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.RIGHT;
			mProfilesLayout.addView(textView,params);
			mProfilesLayout.addView(getDividerView());
		}
	}

	private View getDividerView() {
		View view = new View(getContext());
		// The spacer height is the global padding dimension, converted to pixels by the resources.
		int viewHeight = getResources().getDimensionPixelSize(R.dimen.global_padding);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, viewHeight);
		view.setLayoutParams(params);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (mSelectProfileListener != null) {
			// The tag is cast to String, so any tag set on a clickable row has to be a String.
			mSelectProfileListener.onSelectProfile((String)v.getTag());
		}
	}

}
