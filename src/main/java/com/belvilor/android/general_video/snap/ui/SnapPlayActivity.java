package com.belvilor.android.general_video.snap.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.ui.BaseActivity;

/**
 * 快拍详情: 快拍的画面、标题和作者。
 */
public class SnapPlayActivity extends BaseActivity {

	public static void invoke(Context context, Snap snap, int position, String refer) {
		Intent intent = new Intent(context, SnapPlayActivity.class);
		intent.putExtra("snap", snap);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Snap snap = (Snap) getIntent().getSerializableExtra("snap");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ImageView picture = new ImageView(this);
		picture.setAdjustViewBounds(true);
		root.addView(picture);
		TextView title = new TextView(this);
		root.addView(title);
		setContentView(root);
		if (snap != null) {
			ImageLoaderUtil.loadImage(snap.imgUrl, picture);
			title.setText(snap.userInfo == null ? snap.title : snap.userInfo.nickName + ": " + snap.title);
		}
	}

	@Override
	public String getRefer() {
		return "psnap_play";
	}
}
