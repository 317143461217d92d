/*
 * Server reply listing two groups of cards, with paging positions, a success flag and a message;
 * both positions default to -2, which Gson keeps when the reply leaves them out.
 */
package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.general_video.content.CardContent;

import java.util.List;

import com.belvilor.android.framework.lib.data.DataContent;

public class GuardContent extends DataContent {

    @Expose
    public List<CardContent.Card> cards;
    @Expose
    public List<CardContent.Card> notCards;
    @Expose
    public int last_pos = -2;
    @Expose
    public int first_pos = -2;
    @Expose
    public boolean success;
    @Expose
    public String msg;

}
