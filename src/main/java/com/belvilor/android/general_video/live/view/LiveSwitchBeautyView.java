/*
 * Anchor's beauty panel: a seek bar from 0 to 10, restored from preferences with a default of 5.
 * Every change is saved and passed to the activity's setBeauty, and a tap on the panel's
 * background hides the panel.
 */
package com.belvilor.android.general_video.live.view;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.view.AbsBaseLiveView;

/**
 * 主播的美颜调节: 拖动设置美颜程度 (0 到 10), 记住上次的设置; 点面板外关闭
 */
public class LiveSwitchBeautyView extends AbsBaseLiveView implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private static final String FLAG_BEAUTY_LEVEL = "flag_live_beauty_level";

	private SeekBar mBeautySeekBar;

	public LiveSwitchBeautyView(Context context) {
		super(context);
		inflate(context, R.layout.live_switch_beauty_view, this);
		mBeautySeekBar = (SeekBar) findViewById(R.id.sb_beauty);
		mBeautySeekBar.setMax(10);
		// The saved level is set before the listener is attached, so restoring it neither saves it
		// again nor calls setBeauty.
		mBeautySeekBar.setProgress(PrefsUtil.getCommonIntPrefs(FLAG_BEAUTY_LEVEL, 5));
		mBeautySeekBar.setOnSeekBarChangeListener(this);
		setOnClickListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs for changes made by the user and by code alike, since fromUser is not checked.
		PrefsUtil.saveCommonIntPrefs(FLAG_BEAUTY_LEVEL, progress);
		mAvLiveActivity.setBeauty(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		hideView();
	}
}
