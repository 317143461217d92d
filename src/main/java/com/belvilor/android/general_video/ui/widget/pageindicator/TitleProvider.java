package com.belvilor.android.general_video.ui.widget.pageindicator;

/**
 * Gives the title to show for the page at a given position.
 */
public interface TitleProvider {
    public String getTitle(int position);
}
