package com.belvilor.android.general_video.snap.ui;

import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.SnapDao;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.activitys.MainSnapActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SnapPublishTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		UserInfo user = UserUtil.getDefaultSidUserInfo();
		user.uid = "u1001";
		Session.getInstance().login(user);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void aCutSnapIsPublishedListedAndOfferedForSharing() throws Exception {
		MainSnapActivity home = Robolectric.buildActivity(MainSnapActivity.class).setup().get();
		// the create button opens the material choice, whose pick goes to the crop page
		ReflectionHelpers.<BaseTitleBar>getField(home, "mTitleBar").mImageAction.performClick();
		assertEquals(ChooseMaterialActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dance.mp4").getPath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
		byte[] samples = {5, 6, 7, 8, 9};
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 4, 4), samples);
		SnapVideoCropActivity crop = Robolectric.buildActivity(SnapVideoCropActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SnapVideoCropActivity.class).putExtra("video_path", path)).setup().get();
		crop.mDoneView.performClick();

		// published: the draft is gone, the server lists the snap as the user's
		for (int i = 0; i < 500 && !DaoManager.getDao(SnapDao.class).getAll().isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(DaoManager.getDao(SnapDao.class).getAll().isEmpty());
		assertArrayEquals(samples, mServer.getOss().get("qudian/u1001/1_dance.mp4"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.v_main_share_view).getVisibility());
	}
}
