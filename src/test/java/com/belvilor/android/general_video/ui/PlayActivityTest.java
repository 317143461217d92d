package com.belvilor.android.general_video.ui;

import android.content.Intent;

import com.belvilor.android.framework.store.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

	private static Video video(String wid, String playlist) {
		Video v = new Video();
		v.wid = wid;
		v.playlist = playlist;
		return v;
	}

	private static PlayActivity open(Runnable invoke) {
		invoke.run();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(PlayActivity.class, started).setup().get();
	}

	@Test
	public void playsTheInvokedVideoAndWalksThePlayedOnes() {
		PlayActivity activity = open(() -> PlayActivity.invoke(RuntimeEnvironment.getApplication(), video("w1", null), 0, "ptest"));
		assertEquals("w1", activity.getCurVideo().wid);
		assertEquals(PlayActivity.VideoSource.RELATE_VIDEO, activity.mVideoSource);

		activity.playVideos(video("w2", "p1"), 1, "ptest");
		assertEquals(PlayActivity.VideoSource.RELATE_PLAYLIST, activity.mVideoSource);
		activity.playPrevious();
		assertEquals("w1", activity.getCurVideo().wid);
		// a new choice after going back replaces the ones ahead
		activity.playVideos(video("w3", null), 2, "ptest");
		activity.playPrevious();
		activity.playNext();
		assertEquals("w3", activity.getCurVideo().wid);
		activity.playNext();
		assertEquals("w3", activity.getCurVideo().wid);
	}

	@Test
	public void aPushWithOnlyTheWidPlaysItAndNoVideoClosesTheScreen() {
		PlayActivity activity = open(() -> PlayActivity.invoke(RuntimeEnvironment.getApplication(), "w9", "p9", "ptest", false));
		assertEquals("w9", activity.getCurVideo().wid);
		assertEquals("p9", activity.getCurVideo().playlist);

		PlayActivity empty = Robolectric.buildActivity(PlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)).setup().get();
		assertTrue(empty.isFinishing());
	}
}
