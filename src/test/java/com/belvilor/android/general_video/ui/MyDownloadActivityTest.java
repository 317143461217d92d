/*
 * Robolectric tests of the downloads screen and its background download service, with a local API
 * stub started before and stopped after every test. Each test queues videos through Keeper.keep,
 * then starts KeepDownloadService and polls until the service stops itself, idling the main looper
 * so the screen's list catches up. It then checks what the DAO row, the list rows and the
 * downloaded file show after a broken download, a slow one, a finished one, and a long-press
 * delete.
 */
package com.belvilor.android.general_video.ui;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.PlayUrl;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.general_video.ui.card.CardDownLoadVideoView;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadActivityTest {

	/**
	 * Built anew for each test and stopped in tearDown, so the next test can bind the same port
	 * again.
	 */
	private ApiServer mServer;

	@Before
	public void setUp() {
		// The fixed port matters because video() writes DEFAULT_PORT into every media URL it
		// builds.
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		ImageLoaderUtil.initLoader(0);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Gives a Video whose wid is also its title, with exactly one play URL on the stub, e.g.
	 * "w2001" maps to /media/w2001.mp4.
	 */
	private static Video video(String wid) {
		Video v = new Video();
		v.wid = wid;
		v.title = wid;
		v.urls = new ArrayList<PlayUrl>();
		PlayUrl url = new PlayUrl();
		url.url = "http://127.0.0.1:" + ApiServer.DEFAULT_PORT + "/media/" + wid + ".mp4";
		v.urls.add(url);
		return v;
	}

	/** A download removed from 我的下载 (its long press) and then broken off (the network gone) stays removed. */
	@Test
	public void aDownloadRemovedAndThenBrokenOffStaysRemoved() throws Exception {
		// The last argument true queues the video for download; the third test shows that false
		// keeps it off the downloads list.
		Keeper.keep(RuntimeEnvironment.getApplication(), null, video("w2001"), "t", true);
		// On message 1 the handler first marks the row removed (keepDownload and downloadStatus
		// 0), as the list's long press would, then throws as a lost network would; every other
		// message is dropped but reported as sent.
		com.belvilor.android.framework.download.VideoDownloader.getInstance().setHandler(new android.os.Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(android.os.Message msg, long uptimeMillis) {
				if (msg.what == 1) {
					KeepVideo kept = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "w2001");
					kept.keepDownload = 0;
					kept.downloadStatus = 0;
					KeepVideoDao.getInstance().update(kept);
					throw new IllegalStateException("the network is gone");
				}
				return true;
			}
		});
		try {
			ServiceController<KeepDownloadService> service = Robolectric.buildService(KeepDownloadService.class).create().startCommand(0, 1);
			// Waits at most 500 × 10 ms, about 5 s, for the service to stop itself after the
			// failure.
			for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
				Thread.sleep(10);
			}
			// The failure path must not set keepDownload back to 1 on a row that was removed while
			// the download ran.
			assertEquals(0, KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "w2001").keepDownload);
		} finally {
			// The downloader is shared by the whole process, so its handler is reset even when an
			// assertion fails.
			com.belvilor.android.framework.download.VideoDownloader.getInstance().setHandler(null);
		}
	}

	/** A download over a network of about 100 KB/s: its row reads a speed near that, not that of one read. */
	@Test
	public void aDownloadingRowReadsItsSpeed() throws Exception {
		// Port 0 takes any free port. The handler sends 160 KB as 80 chunks of 2 KB, one every 20
		// ms, which is about 100 KB/s over roughly 1.6 s.
		com.sun.net.httpserver.HttpServer slow = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/slow.mp4", ex -> {
			ex.sendResponseHeaders(200, 160 * 1024);
			try (java.io.OutputStream os = ex.getResponseBody()) {
				for (int i = 0; i < 80; i++) {
					os.write(new byte[2 * 1024]);
					os.flush();
					Thread.sleep(20);
				}
			} catch (InterruptedException e) {
				throw new java.io.IOException(e);
			}
		});
		slow.start();
		try {
			Video v = video("w2001");
			v.urls.get(0).url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.mp4";
			Keeper.keep(RuntimeEnvironment.getApplication(), null, v, "t", true);
			MyDownloadActivity activity = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
			// The list is the third child of the content view's root layout.
			ListView list = (ListView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
			// Laying the list out makes it create its row views, so getChildAt(0) is the live row
			// the adapter updates.
			list.layout(0, 0, 480, 2000);
			CardDownLoadVideoView card = (CardDownLoadVideoView) list.getChildAt(0);
			// The speed label is the third child of the card's last child, the progress area.
			TextView speed = (TextView) ((ViewGroup) card.getChildAt(card.getChildCount() - 1)).getChildAt(2);
			ServiceController<KeepDownloadService> service = Robolectric.buildService(KeepDownloadService.class).create().startCommand(0, 1);
			long fastest = 0;
			for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
				// Only readings that end in KB/s are parsed, and the highest is kept. The bound of
				// 40 allows for slow test machines while still ruling out a speed taken from a
				// single 2 KB read.
				if (speed.getText().toString().endsWith("KB/s")) {
					fastest = Math.max(fastest, Long.parseLong(speed.getText().toString().replace("KB/s", "")));
				}
			}
			assertTrue(fastest + "KB/s", fastest >= 40);
		} finally {
			slow.stop(0);
		}
	}

	/** 保存并下载的视频: waiting with its progress, then done; a long press deletes the copy. */
	@Test
	public void keptDownloadsShowProgressFinishAndDelete() throws Exception {
		Video kept = video("w2001");
		Topic pets = new Topic();
		pets.cid = "pets";
		pets.name = "萌宠";
		kept.topics = new ArrayList<Topic>(java.util.Collections.singletonList(pets));
		Keeper.keep(RuntimeEnvironment.getApplication(), null, kept, "t", true);
		Keeper.keep(RuntimeEnvironment.getApplication(), null, video("w2002"), "t", false);
		MyDownloadActivity activity = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
		ListView list = (ListView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
		list.layout(0, 0, 480, 2000);
		// only the video kept with a download, still waiting
		assertEquals(1, list.getAdapter().getCount());
		CardDownLoadVideoView card = (CardDownLoadVideoView) list.getAdapter().getView(0, null, list);
		// While the video waits, the card's last child, its progress area, is shown.
		assertEquals(View.VISIBLE, card.getChildAt(card.getChildCount() - 1).getVisibility());
		// its topic's label opens the topic's videos (the row's tap plays the video)
		card.findViewById(R.id.tv_video_topic).performClick();
		assertEquals(TopicVideosActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		ServiceController<KeepDownloadService> service = Robolectric.buildService(KeepDownloadService.class).create().startCommand(0, 1);
		for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			Thread.sleep(10);
		}
		// The service posts its status changes to the main looper, and idling lets them reach the
		// adapter before the row is read.
		shadowOf(Looper.getMainLooper()).idle();
		KeepVideo done = (KeepVideo) list.getAdapter().getItem(0);
		assertEquals(KeepVideo.STATUS_DOWNLOADED, done.downloadStatus);
		card = (CardDownLoadVideoView) list.getAdapter().getView(0, null, list);
		// Once downloaded, the progress area is hidden.
		assertEquals(View.GONE, card.getChildAt(card.getChildCount() - 1).getVisibility());
		assertTrue(FileHelper.downloadRealDownVideo("w2001"));

		// a finger's long press on the row
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// The down event and the up event share one start time, so the list sees a single gesture.
		long t = SystemClock.uptimeMillis();
		// The touch lands in the middle of the first row.
		float y = list.getChildAt(0).getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Advancing the looper's clock by 1 s passes the long-press timeout between the down and
		// the up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, y, 0));
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(FileHelper.downloadRealDownVideo("w2001"));
		// The delete removes both the file and the row's download mark; the row itself stays with
		// keepDownload 0.
		assertEquals(0, KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "w2001").keepDownload);

		// empty: its 点击刷新 reads the downloads again
		com.belvilor.android.general_video.ui.extendviews.LoadStatusView status = (com.belvilor.android.general_video.ui.extendviews.LoadStatusView)
				((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		// Status 1 is the empty status, shown once the last row is deleted.
		assertEquals(1, status.status);
		Keeper.keep(RuntimeEnvironment.getApplication(), null, video("w2003"), "t", true);
		// The click queries the downloads again, so the newly kept w2003 fills the list.
		status.performClick();
		assertEquals(1, list.getAdapter().getCount());
	}
}
