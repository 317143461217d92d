/*
 * Title bar for a playlist screen, inflated from one layout: a left image, a main title with
 * subtitle, a text action button and a menu image button. The action button and the menu button
 * are public so that callers can attach their own click handlers and change them directly.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_video.R;

public class PlaylistActionBar extends RelativeLayout {

	private ImageView mBackBtn;
	private TextView mTitle;
	private TextView mSubTitle;
	public TextView mMoreBtn;
	public ImageButton mMoreMenu;

	public PlaylistActionBar(Context context) {
		super(context);
		init();
	}

	public PlaylistActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PlaylistActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_playlist_action_bar, this);
		mBackBtn = (ImageView) findViewById(R.id.img_logo);
		mTitle = (TextView) findViewById(R.id.tv_main_title);
		mSubTitle = (TextView) findViewById(R.id.tv_sub_title);
		mMoreBtn = (TextView) findViewById(R.id.tv_action_btn);
		mMoreMenu = (ImageButton) findViewById(R.id.img_menu);
		// The left image starts with the playlist-off icon until setActionImg is called again.
		setActionImg(R.drawable.ic_playlist_off);
	}

	public void setTitle(String title, String subTitle) {
		mTitle.setText(title);
		mSubTitle.setText(subTitle);
		// Setting a title also makes the action button visible.
		mMoreBtn.setVisibility(View.VISIBLE);
	}
	
	public void setActionImg(int resId) {
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setImageResource(resId);
	}
	
	/**
	 * 更新更多文案
	 */
	public void updateMoreText(String moreText, boolean isUp){
		mMoreBtn.setText(moreText);
		// The padding between text and icon is set again on each call; isUp picks ic_hide,
		// otherwise ic_open, drawn to the right of the text.
		mMoreBtn.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding5));
		if (isUp){
			mMoreBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hide, 0);
		}else {
			mMoreBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_open, 0);
		}
	}
}
