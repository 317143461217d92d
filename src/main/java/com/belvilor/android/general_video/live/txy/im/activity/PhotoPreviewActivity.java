/*
 * Shows the picture at the path passed in as "filePath". Send returns RESULT_OK with the same path
 * under the same key; cancel just finishes, so the caller receives Android's default
 * RESULT_CANCELED.
 */
package com.belvilor.android.general_video.live.txy.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.BaseActivity;

/**
 * 聊天发图前的预览：发送时把图片路径放在 "filePath" 里交回
 */
public class PhotoPreviewActivity extends BaseActivity implements View.OnClickListener {

	private String mPath;

	public static void invoke(Activity activity, String path, int requestCode) {
		Intent intent = new Intent(activity, PhotoPreviewActivity.class);
		intent.putExtra("filePath", path);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_im_photo_preview);
		mPath = getIntent().getStringExtra("filePath");
		((ImageView) findViewById(R.id.iv_preview)).setImageBitmap(BitmapFactory.decodeFile(mPath));
		findViewById(R.id.btn_send_pic).setOnClickListener(this);
		findViewById(R.id.btn_cancel_pic).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the send button sets a result. Any other click finishes without one.
		if (v.getId() == R.id.btn_send_pic) {
			Intent data = new Intent();
			data.putExtra("filePath", mPath);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	@Override
	public String getRefer() {
		return "p_photo_preview";
	}
}
