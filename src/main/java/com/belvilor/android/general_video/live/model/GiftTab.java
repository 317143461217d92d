/*
 * Gift panel tab read from JSON: the tab's name and id plus the LiveGift items listed under it.
 * The TYPE_TAB constants are the tab kinds as plain strings.
 */
package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class GiftTab {
    private static final long serialVersionUID = -1227939717518142102L;

    public static final String TYPE_TAB_DEFAULT = "default";//常规礼物
    public static final String TYPE_TAB_PACK = "pack";//背包礼物
    public static final String TYPE_TAB_SUIT = "gift_suit";//商城礼物
    public static final String TYPE_TAB_XIU = "xiu";

    @Expose
    public String tabName;
    @Expose
    public String tabId;
    @Expose
    public ArrayList<LiveGift> productList;
}
