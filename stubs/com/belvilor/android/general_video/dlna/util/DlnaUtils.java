/*
 * Part of the UPnP stand-in: the files import a copy of an outside UPnP library (control point,
 * registry, device model, AV transport callbacks) that no registry serves. This small replacement
 * holds only the members the app calls. It searches no network: a TV is a stand-in renderer
 * (StandInRenderer) that the run adds to Registry.LAN.
 */
package com.belvilor.android.general_video.dlna.util;

import java.util.Locale;

public class DlnaUtils {

	/** Seconds as the transport's time, "H:MM:SS". */
	public static String secToTime(long seconds) {
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** A transport time "H:MM:SS" in seconds; 0 when it can't be read. */
	public static int getRealTime(String time) {
		if (time == null) {
			return 0;
		}
		int seconds = 0;
		try {
			for (String part : time.split(":")) {
				seconds = seconds * 60 + (int) Float.parseFloat(part);
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return seconds;
	}
}
