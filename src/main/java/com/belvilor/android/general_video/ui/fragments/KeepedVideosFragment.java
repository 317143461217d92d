/*
 * Lists the videos stored through KeepVideoDao, sorted by updateTime with the newest first, above
 * a LoadStatusView that an adapter observer sets to empty or complete. Each onCreateView builds a
 * new view tree, adapter and menu, and then loads the list at once. refreshData rereads the whole
 * store and replaces the list; onResume and onFragmentResume run it again. The long-press menu is
 * built with the same adapter the list shows.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.popwindow.KeepItemMenuPopupWindow;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.ui.adapters.VideoListSmallAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.utils.DateHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 收藏的视频: the videos kept on the device, last kept first. A tap plays one; a long press opens
 * the kept-video menu (share, 取消收藏, 删除文件).
 */
public class KeepedVideosFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private LoadStatusView mStatusView;
	private KeptVideoAdapter mAdapter;
	private KeepItemMenuPopupWindow mMenu;

	public static KeepedVideosFragment getInstance() {
		return new KeepedVideosFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		mStatusView = new LoadStatusView(getActivity());
		root.addView(mStatusView);
		ListView listView = new ListView(getActivity());
		mAdapter = new KeptVideoAdapter();
		// the empty hint follows the list, also when the menu's 取消收藏 takes its last row
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// Runs on every notifyDataSetChanged, including the one at the end of refreshData,
				// so the status is set from the row count after each reload.
				mStatusView.setStatus(mAdapter.getCount() == 0 ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_COMPLETION);
			}
		});
		mAdapter.setAbsView(listView);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		root.addView(listView);
		mMenu = new KeepItemMenuPopupWindow(getActivity(), mAdapter);
		// The adapter and its observer exist by now, so this first load also sets the status view.
		refreshData();
		return root;
	}

	@Override
	public void refreshData() {
		// Before onCreateView there is no adapter, so a call from onFragmentResume at that point
		// is skipped.
		if (mAdapter == null) {
			return;
		}
		List<KeepVideo> videos = KeepVideoDao.getInstance().getAll();
		Collections.sort(videos, new Comparator<KeepVideo>() {
			@Override
			public int compare(KeepVideo a, KeepVideo b) {
				// b is compared before a, so a later updateTime sorts first, e.g. 200 ahead of
				// 100; the list from getAll is sorted in place.
				return Long.compare(b.updateTime, a.updateTime);
			}
		});
		mAdapter.setList(videos);
		mAdapter.notifyDataSetChanged();
	}

	/** back from a page opened from here (the play page keeps videos too) */
	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}

	@Override
	public void onFragmentResume() {
		Analytics.getInstance().onPageStart("refer:pkeeped");
		refreshData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is used as the adapter index directly, since no header views are added to this
		// list.
		PlayActivity.invoke(getActivity(), mAdapter.getList().get(position), position, "pkeeped", "");
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The menu holds one video at a time, set just before each show.
		mMenu.setVideo(mAdapter.getList().get(position));
		mMenu.setRefer("pkeeped");
		mMenu.show();
		return true;
	}

	private class KeptVideoAdapter extends VideoListSmallAdapter<KeepVideo> {

		KeptVideoAdapter() {
			super(getActivity(), "pkeeped");
		}

		@Override
		public void setVideoInfo(View container, int position, ViewHolder holder) {
			KeepVideo video = getList().get(position);
			ImageUtil.loadVideoImg(video, holder.videoIv);
			holder.titleTv.setText(video.title);
			// The duration is multiplied by 1000 in long arithmetic, so a large value can't
			// overflow int, e.g. 75 becomes 75000.
			holder.durationTv.setText(StringUtil.generateTime(video.duration * 1000L));
			holder.watchCountTv.setText(String.format(mFormatStr, String.valueOf(video.watchCount), DateHelper.transTimeToString(video.createTime)));
			// The local marker shows only when FileHelper returns a non-empty directory for the
			// video's wid.
			holder.videoLocal.setVisibility(TextUtils.isEmpty(FileHelper.getVideoExistsDir(video.wid)) ? View.GONE : View.VISIBLE);
		}
	}
}
