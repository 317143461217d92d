/*
 * Small-window ad rule read by Gson through @Expose, holding its ids, the ads to show, cycle,
 * close-button flag and category ids.
 */
package com.belvilor.android.general_video.ad.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 小窗口广告
 */

public class WaquSmallWindowAd implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -1227939717518142102L;
    @Expose
    public String ruleId;
    @Expose
    public String detailId;
    @Expose
    public List<WaquAdvertisement> ads;
    @Expose
    public int cycle;
    @Expose
    public boolean showClose;
    @Expose
    public List<String> cids;//分类id
}
