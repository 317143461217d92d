package com.belvilor.android.general_video.ui.widget.indicator;

import android.support.v4.view.ViewPager;

/**
 * Contract for a page indicator that is itself a ViewPager page-change listener, binds to a pager,
 * and takes another listener as well.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
