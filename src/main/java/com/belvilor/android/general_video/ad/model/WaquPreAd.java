/*
 * Pre-roll ad data read by Gson through @Expose: an ad or small-window ad, related content
 * objects, duration, and skip and count settings.
 */
package com.belvilor.android.general_video.ad.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;

import java.io.Serializable;

/**
 * 前贴广告
 */

public class WaquPreAd implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public WaquAdvertisement waquAdvert;
    @Expose
    public String adid;
    @Expose
    public String ctag;
    @Expose
    public int duration;
    @Expose
    public WaquSmallWindowAd smallWindowAd;
    @Expose
    public String adType;
    @Expose
    public Snap snap;
    @Expose
    public Live live;
    /**
     * Starts at 1, so it stays 1 when the response omits it, since Gson builds the object through
     * its no-argument constructor.
     */
    @Expose
    public int skipType = 1;
    @Expose
    public PlayList qudan;
    @Expose
    public Topic topic;
    @Expose
    public int preCount;
    @Expose
    public String preurl;
}
