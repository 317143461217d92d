/*
 * Tests CommentSendView on a bare Activity, signed in as u1003 and talking to a local ApiServer. A
 * whitespace-only comment is refused with a toast. A real comment tapped twice before the server
 * answers is stored only once, and the send clears the input. The stored count is read back from
 * the server's list endpoint rather than from the view.
 */
package com.belvilor.android.general_video.comment.view;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.dynamic.model.DynamicInfo;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentSendViewTest {

	private ApiServer mServer;
	/**
	 * Set by the comment action listener on success; the test polls it to know when the send has
	 * finished.
	 */
	private boolean mSent;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		SignIn.as("u1003");
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** 空评论不发; 给动态发的评论被服务端收下, 输入框清空 */
	@Test
	public void sendsACommentOnTheDynamic() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CommentSendView view = new CommentSendView(activity);
		view.setCommentType("dynamic");
		view.setCommentActionListener(isAudit -> mSent = true);
		DynamicInfo info = new DynamicInfo();
		info.trId = "t6004";
		view.setDynamicInfo(info);
		EditText input = (EditText) view.getChildAt(0);

		// Three spaces count as empty, so the click shows the prompt toast instead of sending.
		input.setText("   ");
		view.getChildAt(1).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

		// tapped twice before the answer: sent once
		activity.setContentView(view);
		input.setText("好看");
		// Both taps are made while the test holds mServer's monitor; the test relies on this to
		// stop the answer arriving between the two taps.
		synchronized (mServer) {
			Tap.on(view.getChildAt(1));
			Tap.on(view.getChildAt(1));
		}
		// Waits up to 500 × 10 ms = 5 s, idling the main looper each round so the send's callbacks
		// can run.
		for (int i = 0; i < 500 && !mSent; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(mSent);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", input.getText().toString());
		// Reads the server's comment list for the same type and rid; totalCommentNum of 1 shows
		// the double tap produced a single comment.
		String kept = new java.util.Scanner(new java.net.URL("http://127.0.0.1:" + mServer.getPort()
				+ "/api/comment/list.json?type=dynamic&rid=t6004").openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(kept, kept.contains("\"totalCommentNum\":1"));
	}
}
