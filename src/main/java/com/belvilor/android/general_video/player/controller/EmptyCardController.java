/*
 * Controller for plays with no header list. It creates an EmptyHeaderView, and its load and paging
 * methods do nothing, so it never sends a FILL_DATA message.
 */
package com.belvilor.android.general_video.player.controller;

import android.content.Context;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.player.view.EmptyHeaderView;

public class EmptyCardController extends BasePlayCardController {

    public EmptyCardController(Context context, String from) {
        mHeaderView = new EmptyHeaderView(context, from);
    }

    @Override
    protected void loadFirstPageData(Video video) {

    }


    @Override
    public void loadPrePage() {

    }

    @Override
    public void loadNextPage() {

    }
}
