package com.belvilor.android.general_video.ui;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.dao.DownloadVideoDao;
import com.belvilor.android.framework.store.model.DownloadVideo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.adapters.HomeRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadActivityTest {

	private static void save(String wid, int status, long updateTime) {
		DownloadVideo video = new DownloadVideo();
		video.wid = wid;
		video.downloadStatus = status;
		video.updateTime = updateTime;
		DownloadVideoDao.getInstance().save(video);
	}

	/** 只列出下载完成的视频, 最新的在前 */
	@Test
	public void listsOnlyFinishedDownloadsNewestFirst() {
		ImageLoaderUtil.initLoader(0);
		save("w1", DownloadVideo.STATUS_DOWNLOADED, 1000L);
		save("w2", 1, 3000L);
		save("w3", DownloadVideo.STATUS_DOWNLOADED, 2000L);
		MyDownloadActivity activity = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
		ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		List<CardContent.Card> cards = ((HomeRecyclerAdapter) ((RecyclerView) content.getChildAt(1)).getAdapter()).getList();
		assertEquals(2, cards.size());
		assertEquals("w3", cards.get(0).video.wid);
		assertEquals("w1", cards.get(1).video.wid);
	}
}
