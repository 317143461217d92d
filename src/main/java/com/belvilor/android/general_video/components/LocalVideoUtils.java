package com.belvilor.android.general_video.components;

import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.Video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地视频: the downloaded offline videos and the downloaded zerom videos, one entry per wid.
 */
public class LocalVideoUtils {

	/**
	 * The elements of others whose wid is not in videos, in their order.
	 */
	public static <T extends Video> List<T> removeRepeatVideos(List<? extends Video> videos, List<T> others) {
		Set<String> wids = new HashSet<String>();
		for (Video video : videos) {
			wids.add(video.wid);
		}
		List<T> result = new ArrayList<T>();
		for (T other : others) {
			if (!wids.contains(other.wid)) {
				result.add(other);
			}
		}
		return result;
	}

	/**
	 * Every downloaded local video except the given one, newest first.
	 */
	public static List<Video> getLocalVideosForTime(Video video) {
		List<Video> videos = new ArrayList<Video>(OfflineVideoDao.getInstance().getDownloadedList(true));
		videos.addAll(removeRepeatVideos(videos, ZeromVideoDao.getInstance().getDownloadedList(true)));
		for (int i = videos.size() - 1; i >= 0; i--) {
			if (videos.get(i).wid != null && videos.get(i).wid.equals(video.wid)) {
				videos.remove(i);
			}
		}
		Collections.sort(videos, new Comparator<Video>() {
			@Override
			public int compare(Video a, Video b) {
				return Long.compare(b.updateTime, a.updateTime);
			}
		});
		return videos;
	}
}
