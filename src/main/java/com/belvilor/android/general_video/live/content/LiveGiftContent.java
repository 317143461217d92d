/*
 * Gift panel payload: a success flag, isPackNew, the gift tabs in typeList, a separate pack tab,
 * and the gift tickets; typeList is declared as ArrayList while tickets is a plain List.
 */
package com.belvilor.android.general_video.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.general_video.live.model.GiftTab;
import com.belvilor.android.general_video.live.model.GiftTicket;

import java.util.ArrayList;
import java.util.List;

public class LiveGiftContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public boolean isPackNew;

    @Expose
    public ArrayList<GiftTab> typeList;

    @Expose
    public GiftTab pack;

    @Expose
    public List<GiftTicket> tickets;

}
