/*
 * Guard card payload: success and msg, a firstCard, the cards and notCards lists, and first and
 * last positions.
 */
package com.belvilor.android.general_video.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.general_video.content.CardContent;

import java.util.List;

public class GuardContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public String msg;

    @Expose
    public CardContent.Card firstCard;

    /**
     * Both positions start at -2 rather than 0, so a position never assigned stays distinguishable
     * from position 0.
     */
    @Expose
    public int last_pos = -2;

    @Expose
    public int first_pos = -2;

    @Expose
    public List<CardContent.Card> cards;

    @Expose
    public List<CardContent.Card> notCards;
}
