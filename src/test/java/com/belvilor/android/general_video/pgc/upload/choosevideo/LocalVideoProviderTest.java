/*
 * Supplies a fake media store under the "media" authority and checks how LocalVideoProvider turns
 * its rows into per-day groups of UploadingVideo, newest day first. Each row gives path, title,
 * duration, size and date added in seconds, in that order. The assertions pin the field mapping,
 * the seconds-to-milliseconds conversion of the creation time and the local flag.
 */
package com.belvilor.android.general_video.pgc.upload.choosevideo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.belvilor.android.framework.store.model.UploadingVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoProviderTest {

	/** The device's media store: three videos, the first two added on one day, newest first. */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor takes whatever projection the caller passes, so the row values below line
			// up only if the provider asks for exactly these five columns in this order.
			MatrixCursor c = new MatrixCursor(projection);
			long day = 1700000000L; // seconds, like DATE_ADDED
			// The path holds a space, non-ASCII text and an ampersand, to show it is copied
			// unchanged; it is an hour after b, so both fall in the first group.
			c.addRow(new Object[]{"/sdcard/DCIM/我的 & c.mp4", "c", 3000L, 300L, day + 3600});
			c.addRow(new Object[]{"/sdcard/DCIM/b.mp4", "b", 2000L, 200L, day});
			// Three days before b, so it forms a second group of one.
			c.addRow(new Object[]{"/sdcard/DCIM/a.mp4", "a", 1000L, 100L, day - 3 * 24 * 3600});
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void videosGroupByDayNewestFirst() {
		Robolectric.setupContentProvider(Media.class, "media");
		// The result is a list of days, each a list of videos.
		List<List<UploadingVideo>> groups = new LocalVideoProvider(RuntimeEnvironment.getApplication(), 1).getLocalVideos();
		assertEquals(2, groups.size());
		assertEquals(2, groups.get(0).size());
		UploadingVideo first = groups.get(0).get(0);
		assertEquals("/sdcard/DCIM/我的 & c.mp4", first.videoPath);
		assertEquals("c", first.title);
		assertEquals(3000L, first.duration);
		// Seconds become milliseconds: (1700000000 + 3600) × 1000 = 1700003600000, stored as a
		// string.
		assertEquals((1700000000L + 3600) * 1000L, Long.parseLong(first.createTime));
		assertTrue(first.isLocal);
		assertEquals("a", groups.get(1).get(0).title);
	}
}
