/*
 * Callback that renders a string with the given FreePaint settings into a libGDX Pixmap.
 */
package com.belvilor.android.general_video.waqushow.util;

import com.badlogic.gdx.graphics.Pixmap;

public interface FreeListener {
	public Pixmap getFontPixmap(String str, FreePaint paint);
}
