/*
 * A settings page built in code with two check boxes, each bound to a boolean preference that
 * defaults to true. onCreate shows the stored values, and onCheckedChanged writes each change back
 * at once. previewable lets other code read the preview flag without opening the page.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;

/**
 * 设置: 播放页随手机旋转 (flag_pre_auto_rotate) 和列表预览播放 (flag_pre_view), 默认都开.
 */
public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private CheckBox mAutoRotateCb;
	private CheckBox mPreviewCb;

	public static void invoke(Context context) {
		context.startActivity(new Intent(context, SettingsActivity.class));
	}

	/** 列表里的视频是否预览播放 */
	public static boolean previewable() {
		return PrefsUtil.getBooleanPrefs("flag_pre_view", true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// The layout is built in code, so the title bar is created here and assigned to the
		// inherited field.
		mTitleBar = new BaseTitleBar(this);
		mTitleBar.mTitleContent.setText("设置");
		root.addView(mTitleBar);
		mAutoRotateCb = new CheckBox(this);
		mAutoRotateCb.setText("播放时自动旋转");
		mAutoRotateCb.setChecked(PrefsUtil.getBooleanPrefs("flag_pre_auto_rotate", true));
		// The listener is attached after setChecked, so showing the stored value writes nothing
		// back.
		mAutoRotateCb.setOnCheckedChangeListener(this);
		root.addView(mAutoRotateCb);
		mPreviewCb = new CheckBox(this);
		mPreviewCb.setText("列表预览播放");
		mPreviewCb.setChecked(previewable());
		mPreviewCb.setOnCheckedChangeListener(this);
		root.addView(mPreviewCb);
		setContentView(root);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == mAutoRotateCb) {
			// 播放页读本机的, 分享页和播放控件读当前用户的
			PrefsUtil.saveBooleanPrefs("flag_pre_auto_rotate", isChecked);
			UserInfo userInfo = Session.getInstance().getCurUserInfo();
			if (userInfo != null) {
				// Written only when a user is signed in; with no current user only the device-wide
				// value changes.
				PrefsUtil.saveProfileBooleanPrefs(userInfo, "flag_pre_auto_rotate", isChecked);
			}
		} else if (buttonView == mPreviewCb) {
			PrefsUtil.saveBooleanPrefs("flag_pre_view", isChecked);
		}
	}

	@Override
	public String getRefer() {
		return "psetting";
	}
}
