/*
 * Horizontal strip of topic tiles, each a round image above the topic name, that opens the topic's
 * video screen when tapped. setCurTopic and setColseable only store values read by setTopics, so
 * they must be called before it; the refer is read when a tile is tapped.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.ui.widget.roundimage.CircularImage;

import java.util.List;

/**
 * 横向滚动的推荐专题条: 每个专题一格(圆图+名字), 点击打开专题页; 当前专题不列出.
 * closeable 为 1 时末尾有一个关闭键, 点了隐藏整条.
 */
public class HorizontalScrollTopicsView extends HorizontalScrollView {

	private final LinearLayout mContainer;
	private Topic mCurTopic;
	/**
	 * Starts at 1, so the close button appears unless setColseable passes another value.
	 */
	private int mCloseable = 1;
	private String mRefer;

	public HorizontalScrollTopicsView(Context context) {
		this(context, null);
	}

	public HorizontalScrollTopicsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setGravity(Gravity.CENTER_VERTICAL);
		addView(mContainer);
	}

	public void setCurTopic(Topic topic) {
		mCurTopic = topic;
	}

	public void setColseable(int closeable) {
		mCloseable = closeable;
	}

	public void setRefer(String refer) {
		mRefer = refer;
	}

	public void setTopics(List<Topic> topics) {
		// Old tiles are removed first, so a second call replaces the strip instead of adding to
		// it.
		mContainer.removeAllViews();
		int padding = ScreenUtil.dip2px(getContext(), 8);
		int size = ScreenUtil.dip2px(getContext(), 48);
		for (final Topic topic : topics) {
			// The current topic is matched by cid; with no current topic, or one without a cid,
			// every topic is listed.
			if (mCurTopic != null && mCurTopic.cid != null && mCurTopic.cid.equals(topic.cid)) {
				continue;
			}
			LinearLayout item = new LinearLayout(getContext());
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			item.setPadding(padding, padding, padding, padding);
			CircularImage image = new CircularImage(getContext());
			item.addView(image, new LinearLayout.LayoutParams(size, size));
			// The image URL is TOPIC_IMG_URL formatted with the topic's cid.
			ImageUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, topic.cid), image);
			TextView name = new TextView(getContext());
			name.setText(topic.name);
			item.addView(name);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openTopic(topic);
				}
			});
			mContainer.addView(item);
		}
		if (mCloseable == 1) {
			TextView close = new TextView(getContext());
			close.setText("×");
			close.setPadding(padding, padding, padding, padding);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the whole strip, not just the button; nothing here shows it again.
					setVisibility(View.GONE);
				}
			});
			mContainer.addView(close);
		}
	}

	private void openTopic(Topic topic) {
		// The context must be an Activity for this cast.
		TopicVideosActivity.invoke((Activity) getContext(), topic, mRefer);
	}
}
