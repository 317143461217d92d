/*
 * Keeps a load-status view above a vertical list of text rows, one per playlist. setPlaylist shows
 * at most the first SHOW_COUNT playlists and adds a trailing more row when the list is longer;
 * showAll rebuilds every row without it. A playlist row's tap goes to the listener with its
 * playlist and the more row's tap to onMoreClick. Taps are dropped while no listener is set.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.general_video.R;

import java.util.List;

/**
 * 相关趣单: 先列两个, "更多" 展开全部; 点一个趣单播放它
 */
public class RelatePlaylistHeaderView extends LinearLayout {

	private static final int SHOW_COUNT = 2;

	public interface OnRelatePlaylistItemClickListener {
		void onItemClick(PlayList playlist);

		void onMoreClick();
	}

	private OnRelatePlaylistItemClickListener mListener;
	private LoadStatusView mLoadStatusView;
	private LinearLayout mListLayout;

	public RelatePlaylistHeaderView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mLoadStatusView = new LoadStatusView(context);
		addView(mLoadStatusView);
		mListLayout = new LinearLayout(context);
		mListLayout.setOrientation(VERTICAL);
		addView(mListLayout);
	}

	public void setOnPlaylistItemClickListener(OnRelatePlaylistItemClickListener listener) {
		mListener = listener;
	}

	public void showLoadStatus(LoadStatusView.Status status) {
		mLoadStatusView.setStatus(status);
	}

	public void setPlaylist(List<PlayList> playlists) {
		// show clears the list first, so the more row added next lands after the shown rows.
		// Example: five playlists give two rows and a more row; exactly two give just the two
		// rows.
		show(playlists, Math.min(SHOW_COUNT, playlists.size()));
		if (playlists.size() > SHOW_COUNT) {
			TextView more = newRow(getContext().getString(R.string.play_more_playlist));
			more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onMoreClick();
					}
				}
			});
		}
	}

	public void showAll(List<PlayList> playlists) {
		show(playlists, playlists.size());
	}

	private void show(List<PlayList> playlists, int count) {
		mListLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			final PlayList playlist = playlists.get(i);
			newRow(playlist.name).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClick(playlist);
					}
				}
			});
		}
	}

	private TextView newRow(String text) {
		TextView row = new TextView(getContext());
		row.setText(text);
		// Every row, the more row included, is padded by the margin5 dimension and appended to
		// mListLayout, not to this view.
		int pad = getResources().getDimensionPixelSize(R.dimen.margin5);
		row.setPadding(pad, pad, pad, pad);
		mListLayout.addView(row);
		return row;
	}
}
