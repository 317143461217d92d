package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.general_video.feedback.FbMessage;
import com.belvilor.android.general_video.feedback.Feedback;
import com.belvilor.android.general_video.feedback.FeedbackDao;
import com.belvilor.android.general_video.utils.UserUtil;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackCenterActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		Session.getInstance().login(UserUtil.getDefaultSidUserInfo());
		// a device network has a type name, as on a phone
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void submittedFeedbackReachesTheServerAndComesBackInTheList() throws Exception {
		FeedbackCenterActivity activity = Robolectric.buildActivity(FeedbackCenterActivity.class).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ListView list = (ListView) root.getChildAt(1);
		EditText info = (EditText) root.getChildAt(2);
		Button submit = (Button) root.getChildAt(4);

		// empty text is not stored
		submit.performClick();
		assertTrue(DaoManager.getDao(FeedbackDao.class).getAll(Feedback.class).isEmpty());

		info.setText("播放卡顿");
		submit.performClick();
		for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, list.getAdapter().getCount());
		FbMessage msg = (FbMessage) list.getAdapter().getItem(0);
		assertEquals("播放卡顿", msg.message);
		assertEquals(1, msg.owner);
		// the sent row leaves the outbox
		assertTrue(DaoManager.getDao(FeedbackDao.class).getAll(Feedback.class).isEmpty());
	}
}
