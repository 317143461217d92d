/*
 * List adapter for one page of the emoji panel. Each name is shown as a square ImageView whose
 * picture comes from EmojiUtil.getEmojiRes, and recycled views are reused.
 */
package com.belvilor.android.general_video.live.txy.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvilor.android.general_video.live.txy.im.utils.EmojiUtil;

import java.util.List;

/**
 * 表情面板一页的表情，item 是表情名字
 */
public class EmojiAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mEmojis;

	public EmojiAdapter(Context context, List<String> emojis) {
		mContext = context;
		mEmojis = emojis;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty page.
		return mEmojis == null ? 0 : mEmojis.size();
	}

	@Override
	public Object getItem(int position) {
		return mEmojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is, and only its picture is replaced.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// 32 dp in pixels, for example 32 × 2.0 = 64 px at density 2.
			int size = (int) (32 * mContext.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		imageView.setImageResource(EmojiUtil.getInstace().getEmojiRes(mEmojis.get(position)));
		return imageView;
	}
}
