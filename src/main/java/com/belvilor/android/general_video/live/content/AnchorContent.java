/*
 * Response payload holding a live, a list of anchor cards that each pair a live with its anchor
 * and a ct string, and last_pos.
 */
package com.belvilor.android.general_video.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;

import java.util.List;

public class AnchorContent extends DataContent {

    @Expose
    public Live live;

    @Expose
    public List<AnchorCard> anchors;

    /**
     * Paging position; stays 0 when never assigned.
     */
    @Expose
    public int last_pos;

    public static class AnchorCard {
        @Expose
        public Live live;
        @Expose
        public Anchor anchor;
        @Expose
        public String ct;
    }
}
