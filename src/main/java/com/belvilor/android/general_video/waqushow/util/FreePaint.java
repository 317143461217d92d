package com.belvilor.android.general_video.waqushow.util;

/**
 * The text style that a FreeListener renders a string into a Pixmap with.
 */
public class FreePaint {
}
