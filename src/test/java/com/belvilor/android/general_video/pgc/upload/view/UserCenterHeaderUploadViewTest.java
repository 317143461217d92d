/*
 * Builds a single playlist card through PlayListAdapter inside a real MyDownloadActivity and
 * drives it like a user. The card's click must start PlayListDetailActivity, and its edit button
 * must open a dialog whose text field holds the current name. Renaming there and confirming sends
 * the change through the local ApiServer, after which the same card view shows the new title and a
 * pending-review status.
 */
package com.belvilor.android.general_video.pgc.upload.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.MyDownloadActivity;
import com.belvilor.android.general_video.ui.PlayListDetailActivity;
import com.belvilor.android.general_video.ui.adapters.PlayListAdapter;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterHeaderUploadViewTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
		ImageLoaderUtil.initLoader(0);
		UserInfo me = new UserInfo();
		me.uid = "u1003";
		// Logs u1003 into the shared Session so the adapter acts for a signed-in user; tearDown
		// does not log this user out.
		Session.getInstance().login(me);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void theUsersPlaylistCardOpensItAndRenamesItForReview() throws Exception {
		MyDownloadActivity host = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
		PlayList playlist = new PlayList();
		playlist.id = "p3001";
		playlist.name = "周末轻松看";
		ScanVideo video = new ScanVideo();
		video.wid = "w2001";
		video.title = "猫咪开门";
		playlist.videos = new ArrayList<ScanVideo>(Collections.singletonList(video));
		PlayListAdapter adapter = new PlayListAdapter(host, "puser_h");
		adapter.setList(new ArrayList<PlayList>(Collections.singletonList(playlist)));
		ListView list = new ListView(host);
		adapter.setAbsView(list);
		// A null convertView makes the adapter inflate a new card; the FrameLayout only serves as
		// the parent for layout parameters.
		View card = adapter.getView(0, null, new FrameLayout(host));
		assertEquals("周末轻松看", ((TextView) card.findViewById(R.id.tv_pl_title)).getText().toString());

		card.performClick();
		assertEquals(PlayListDetailActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		card.findViewById(R.id.iv_pgc_pl_edit).performClick();
		// The edit click is expected to show an AlertDialog, so the latest dialog shown is cast
		// straight to it.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText input = findEdit(dialog.getWindow().getDecorView());
		assertEquals("周末轻松看", input.getText().toString());
		input.setText("周末看猫");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A fixed wait of 100 rounds of 10 ms, about one second, with no early exit, giving the
		// rename request and its main-thread reply time to update the card.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("周末看猫", ((TextView) card.findViewById(R.id.tv_pl_title)).getText().toString());
		assertEquals("待审核", ((TextView) card.findViewById(R.id.status)).getText().toString());
	}

	/**
	 * Depth-first, parent before children, returns the first EditText under v, or null when none
	 * is found, so a dialog with one text field yields that field.
	 */
	private static EditText findEdit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}
}
