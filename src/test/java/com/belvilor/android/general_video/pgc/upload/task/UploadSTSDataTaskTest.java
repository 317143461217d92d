/*
 * Runs UploadSTSDataTask against a local ApiServer and checks the credentials it hands to its
 * listener. Each fetch starts a task and polls the main looper until the listener's success
 * callback fills mResult. A new upload by size and file name, a resume by the returned wid, and an
 * unknown wid are tried in turn.
 */
package com.belvilor.android.general_video.pgc.upload.task;

import android.os.Looper;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.general_video.content.STData;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadSTSDataTaskTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		SignIn.as("u1001");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Polls up to 500 times with a 10 ms sleep, about 5 seconds, idling the main looper each time
	 * so the task's callback can run; mResult is cleared before returning so the next call cannot
	 * see an earlier answer.
	 */
	private STData fetch(UploadSTSDataTask task) throws InterruptedException {
		final STData[] got = new STData[1];
		final boolean[] done = new boolean[1];
		task.start(STData.class);
		for (int i = 0; i < 500 && !done[0]; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			done[0] = mResult != null;
		}
		got[0] = mResult;
		mResult = null;
		return got[0];
	}

	private STData mResult;

	/**
	 * Only the success callback records anything, so a failure or error leaves mResult null and
	 * fetch returns null after its full wait.
	 */
	private final UploadSTSDataTask.GetUploadSTSDataListener mListener = new UploadSTSDataTask.GetUploadSTSDataListener() {
		@Override
		public void onVideoSTSAuthFailure() {
		}

		@Override
		public void onVideoSTSError() {
		}

		@Override
		public void onVideoSTSSuccess(STData stsData) {
			mResult = stsData;
		}
	};

	@Test
	public void newUploadGetsLocalCredentialsAndResumeKeepsItsFile() throws Exception {
		STSData sts = fetch(new UploadSTSDataTask(RuntimeEnvironment.getApplication(), 2048L, "a.mp4", mListener)).data;
		assertNotNull(sts.wid);
		assertTrue(sts.getHost().startsWith("localhost:"));
		assertNotNull(sts.accessKeyId);
		assertNotNull(sts.securityToken);

		// a retry by wid targets the same server file
		STSData again = fetch(new UploadSTSDataTask(RuntimeEnvironment.getApplication(), sts.wid, mListener)).data;
		assertEquals(sts.key, again.key);

		// an unknown wid gets no credentials: the controller marks the video failed
		assertNull(fetch(new UploadSTSDataTask(RuntimeEnvironment.getApplication(), "nope", mListener)).data);
	}
}
