package com.belvilor.android.general_video.snap.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvilor.android.general_video.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 制作快拍的入口: 列出设备上的视频, 选中的一个交给快拍剪辑 (SnapVideoCropActivity) 剪出一段。
 */
public class ChooseMaterialActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private final List<String> mPaths = new ArrayList<String>();

	/** topic: 快拍要加入的话题, 入口没有时为 "" */
	public static void invoke(Context context, String refer, String topic) {
		Intent intent = new Intent(context, ChooseMaterialActivity.class);
		intent.putExtra("source_refer", refer);
		intent.putExtra("topic", topic);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> names = new ArrayList<String>();
		loadMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, names);
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	/** 新的在前 */
	private void loadMedia(Uri contentUri, List<String> names) {
		Cursor cursor = getContentResolver().query(contentUri,
				new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME}, null, null,
				MediaStore.MediaColumns.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			mPaths.add(cursor.getString(0));
			names.add(cursor.getString(1));
		}
		cursor.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SnapVideoCropActivity.invoke(this, mPaths.get(position), true, getIntent().getStringExtra("source_refer"), "");
		finish();
	}

	@Override
	public String getRefer() {
		return "pchoose_material";
	}
}
