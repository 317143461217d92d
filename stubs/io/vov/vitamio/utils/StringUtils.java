/*
 * Stand-in for Vitamio's io.vov.vitamio.utils.StringUtils (served by no registry): the one member
 * the app calls.
 */
package io.vov.vitamio.utils;

import java.util.Locale;

public class StringUtils {

	/** A time in ms as "mm:ss", or "h:mm:ss" from an hour on. */
	public static String generateTime(long time) {
		long seconds = time / 1000;
		long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
	}
}
