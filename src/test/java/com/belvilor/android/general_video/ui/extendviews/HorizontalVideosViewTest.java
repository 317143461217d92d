/*
 * Drives the horizontal video row in two modes inside a host activity whose refer is "pme". One
 * mode shows a guess-you-like card built locally. The other is the work-room mode, which loads the
 * signed-in user's snaps from the stub API server. Each test reads the row's title, the list
 * adapter and the count text, then taps the title bar and checks which screen the tap starts. The
 * work-room test polls the main looper until the list becomes visible, because that load completes
 * asynchronously. ShadowSandboxAuthority is installed for the whole class through the Robolectric
 * config.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.general_video.SignIn;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ShadowSandboxAuthority;
import com.belvilor.android.general_video.Tap;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.snap.ui.GuessLikeVideoActivity;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.MyWorkRoomActivity;
import com.belvilor.android.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowSandboxAuthority.class)
public class HorizontalVideosViewTest {

	/**
	 * A minimal BaseActivity for the row to live in, with a fixed refer value.
	 */
	public static class Host extends BaseActivity {
		@Override
		public String getRefer() {
			return "pme";
		}
	}

	@Test
	public void guessRowEndsWithAMarkerAndItsTitleOpensTheGuesses() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		HorizontalVideosView row = new HorizontalVideosView(host);
		// Making the row the content view attaches it to the activity's window, so its children
		// can be found and clicked.
		host.setContentView(row);
		CardContent.Card card = new CardContent.Card();
		card.ct = "sug_video";
		card.videos = new ArrayList<Video>();
		// Five videos with distinct wids and every other field left at its default; the adapter
		// count of 6 checked below is these five plus one end item.
		for (int i = 0; i < 5; i++) {
			Video video = new Video();
			video.wid = "w" + i;
			card.videos.add(video);
		}
		row.setData(HorizontalVideosView.GUASS_YOU_LIKE, card);
		assertEquals("猜你喜欢", row.getTitleTv().getText().toString());
		// five videos and the "right" end marker
		assertEquals(6, ((RecyclerView) row.findViewById(R.id.hlv_videos)).getAdapter().getItemCount());
		// The click that opens the full guess list is on the title bar, not on the list itself.
		Tap.on(row.findViewById(R.id.layout_horizontal_title));
		assertEquals(GuessLikeVideoActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void worksRowShowsMySnapsAndTheirTotal() throws Exception {
		// The server is started on the default port because this test leaves the API host setting
		// untouched.
		ApiServer server = ApiServer.start(ApiServer.DEFAULT_PORT);
		try {
			// The work-room request is made for this signed-in uid, and the checks below expect
			// one snap back.
			SignIn.as("u1001");
			Host host = Robolectric.buildActivity(Host.class).setup().get();
			HorizontalVideosView row = new HorizontalVideosView(host);
			host.setContentView(row);
			row.setData(HorizontalVideosView.WORKROOM);
			RecyclerView list = (RecyclerView) row.findViewById(R.id.hlv_videos);
			// Polls up to 300 times, 10 ms apart, which is about 3 s. Each round drains the main
			// looper so the response callback can run, and the loop stops early once the list is
			// shown.
			for (int i = 0; i < 300 && list.getVisibility() != View.VISIBLE; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(1, list.getAdapter().getItemCount());
			// The count text matches the single adapter item.
			assertEquals("1", ((TextView) row.findViewById(R.id.tv_horizontal_videos_count)).getText().toString());
			Tap.on(row.findViewById(R.id.layout_horizontal_title));
			assertEquals(MyWorkRoomActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// Logging out and stopping the server in finally keeps the session and the port from
			// leaking into other tests, even when an assertion fails.
			Session.getInstance().logout();
			server.stop();
		}
	}
}
