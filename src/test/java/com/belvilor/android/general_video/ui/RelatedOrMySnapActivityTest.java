/*
 * Checks the snap list page in two of its modes against the local ApiServer stub: an anchor's own
 * snaps, and the snaps related to a video. It also checks the related-snaps page and its share
 * key. Each page is built from the intent its static starter records, and the ids its RecyclerView
 * shows are polled until they load.
 */
package com.belvilor.android.general_video.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.adapters.SnapAdapter;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.belvilor.android.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RelatedOrMySnapActivityTest {

	private ApiServer mServer;

	@Before
	public void setUp() {
		mServer = ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** The snap ids the page's list shows, once loaded. */
	private static List<String> shown(BaseActivity activity) throws InterruptedException {
		// Polls up to 200 times, 20 ms apart (about 4 s), idling the main looper each time, and
		// stops at the first pass that finds rows. If nothing loads, it returns an empty list and
		// the assertion fails on that.
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 200 && ids.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			// The list is looked up again on each pass, so a RecyclerView added after the page was
			// set up is still found.
			RecyclerView list = find(activity.getWindow().getDecorView());
			SnapAdapter adapter = (SnapAdapter) list.getAdapter();
			for (int p = 0; p < adapter.getItemCount(); p++) {
				// Each row is identified by its qudian's qudianId.
				ids.add(adapter.getList().get(p).qudian.qudianId);
			}
		}
		return ids;
	}

	/**
	 * Depth-first search of the view tree in child order; returns the first RecyclerView met, or
	 * null if the tree has none.
	 */
	private static RecyclerView find(View v) {
		if (v instanceof RecyclerView) {
			return (RecyclerView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				RecyclerView r = find(((ViewGroup) v).getChildAt(i));
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	@Test
	public void anchorsSnapsAndAVideosRelatedSnaps() throws Exception {
		Anchor anchor = new Anchor();
		anchor.uid = "u1002";
		anchor.picAddress = "http://127.0.0.1/img/u1002.jpg";
		// The "puser_h" source with anchor u1002 opens that anchor's own snaps, which the stub
		// answers with s4002 alone.
		RelatedOrMySnapActivity mine = Robolectric.buildActivity(RelatedOrMySnapActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				RelatedOrMySnapActivity.class).putExtra("source_refer", "puser_h").putExtra("extra_anchor", anchor)).setup().get();
		assertEquals("[s4002]", shown(mine).toString());
		// mTitleBar is read by reflection; its follow button is expected to show on an anchor's
		// page.
		assertEquals(View.VISIBLE, ReflectionHelpers.<BaseTitleBar>getField(mine, "mTitleBar").attendButton.getVisibility());

		// w2004 is in the topic "funny": its related snaps are that topic's
		RelatedOrMySnapActivity.startWithWid(mine, "play", "w2004");
		// The related-snaps mode is built from the intent startWithWid recorded on the first page.
		RelatedOrMySnapActivity related = Robolectric.buildActivity(RelatedOrMySnapActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		assertEquals("[s4001]", shown(related).toString());

		// the related-snaps page shares the video it is about
		RelatedSnapActivity.invoke(mine, "play", "w2004");
		RelatedSnapActivity page = Robolectric.buildActivity(RelatedSnapActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		assertEquals("[s4001]", shown(page).toString());
		// The share key is clicked on the related-snaps page's own title bar, found by reflection
		// as on the anchor's page.
		ReflectionHelpers.<BaseTitleBar>getField(page, "mTitleBar").mShareImageView.performClick();
		assertEquals(BlutoothShareActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
