/*
 * Opens MainActivity's local tab with downloaded videos seeded into the offline and auto-download
 * tables. It checks what the list shows, the scanned flags that showing the rows sets, and the
 * keep record the download button writes. A second test checks that an empty tab shows a tip that
 * switches to the liked tab. setUp makes the connectivity manager report an active Wi-Fi network
 * before any activity starts.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalFragmentTest {

	@Before
	public void setUp() {
		// on Wi-Fi, as a device names its network
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so mTypeName is written by reflection so that code
		// reading the type name sees the Wi-Fi value.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	/**
	 * Marks a video as downloaded, with its wid as title and a fixed creation time in
	 * milliseconds. It also creates an empty 0.mp4 under the offline directory, so checks for the
	 * file on the device find one. The file path joins getOfflineDir and wid as strings, so the
	 * directory value must end with a separator for the file to land in the folder mkdirs created.
	 */
	private static <T extends DownloadableVideo> T cached(T video, String wid) throws Exception {
		video.wid = wid;
		video.title = wid;
		video.createTime = "1480000000000";
		video.downloadStatus = DownloadableVideo.STATUS_DOWNLOADED;
		new File(FileHelper.getOfflineDir(), wid).mkdirs();
		new File(FileHelper.getOfflineDir() + wid, "0.mp4").createNewFile();
		return video;
	}

	/**
	 * Switches to the local tab and idles the main looper so the pager builds that page, then
	 * reads the fragment through the pager's adapter at the same position.
	 */
	private static LocalFragment local(MainActivity main) {
		main.setSelectTab(MainActivity.TAB_LOCAL);
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		return (LocalFragment) pager.getAdapter().instantiateItem(pager, MainActivity.TAB_LOCAL);
	}

	@Test
	public void theLocalTabListsOfflineThenAutoDownloadedVideosAndKeepsOne() throws Exception {
		// The image loader is initialised here because the row views load thumbnails.
		ImageLoaderUtil.initLoader(0);
		OfflineVideoDao.getInstance().save(cached(new OfflineVideo(), "w2001"));
		ZeromVideoDao.getInstance().save(cached(new ZeromVideo(), "w2002"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LocalFragment fragment = local(main);
		ListView list = fragment.mListView;
		// Header and footer views are subtracted, so the count of 2 covers only video rows: the
		// offline row at h and the auto-downloaded row at h + 1.
		int h = list.getHeaderViewsCount();
		assertEquals(2, list.getAdapter().getCount() - h - list.getFooterViewsCount());
		// Rows are built with no view to reuse; building them is what the scanned checks below
		// rely on.
		View offlineRow = list.getAdapter().getView(h, null, list);
		View zeromRow = list.getAdapter().getView(h + 1, null, list);
		// the auto-downloaded file is on the phone
		assertEquals("已缓存", ((TextView) zeromRow.findViewById(R.id.tv_offline)).getText().toString());
		// shown once: both count as scanned
		assertEquals(1, OfflineVideoDao.getInstance().getForEq(OfflineVideo.class, "wid", "w2001").scaned);
		assertEquals(1, ZeromVideoDao.getInstance().getForEq(ZeromVideo.class, "wid", "w2002").scaned);

		// the download button keeps a video whose file is on the device
		offlineRow.findViewById(R.id.img_offline).performClick();
		// A keep record for w2001 exists only after the click.
		assertNotNull(KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "w2001"));
	}

	@Test
	public void anEmptyLocalTabLeadsBackToTheLikedVideos() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LocalFragment fragment = local(main);
		// With no seeded videos, the empty tip is visible.
		View tip = fragment.getView().findViewById(R.id.v_empty_tip);
		assertEquals(View.VISIBLE, tip.getVisibility());
		Tap.on(tip);
		// The tap leaves MainActivity with the liked tab selected.
		assertEquals(MainActivity.TAB_LIKE, main.getSelectTab());
	}
}
