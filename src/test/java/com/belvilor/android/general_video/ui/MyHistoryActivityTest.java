package com.belvilor.android.general_video.ui;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.keeper.HistoryKeeper;
import com.belvilor.android.general_video.ui.adapters.SnapAdapter;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.ui.fragments.PSnapFragment;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyHistoryActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		SignIn.as("u1003");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** 历史 → 趣点: the snaps seen are listed, the last seen first, and 清空 clears them on the server */
	@Test
	public void clearingTheSnapHistoryEmptiesIt() throws Exception {
		for (String id : new String[]{"s4001", "s4003"}) {
			Snap snap = new Snap();
			snap.qudianId = id;
			new HistoryKeeper().recordSnapHis(snap);
			settle();
		}
		MyHistoryActivity activity = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
		((android.support.v4.view.ViewPager) activity.findViewById(R.id.v_view_pager)).setCurrentItem(MyHistoryActivity.HISTORY_SNAP);
		settle();
		PSnapFragment snaps = null;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PSnapFragment) {
				snaps = (PSnapFragment) fragment;
			}
		}
		assertEquals("s4003", ((CardContent.Card) ((SnapAdapter) ReflectionHelpers.getField(snaps, "mAdapter")).getList().get(0)).qudian.qudianId);

		((BaseTitleBar) activity.findViewById(R.id.title_bar)).mImageAction.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(snaps.isEmpty());
	}
}
