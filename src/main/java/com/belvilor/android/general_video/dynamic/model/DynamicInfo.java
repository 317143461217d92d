/*
 * Serializable record of one feed item whose fields Gson exposes. type holds a kind string such as
 * the two constants below, live, video or tuwen carries that item's payload, and trId identifies
 * it for the delete and detail screens.
 */
package com.belvilor.android.general_video.dynamic.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Video;

import java.io.Serializable;

public class DynamicInfo implements Serializable {
    private static final long serialVersionUID = -1227939717518142102L;

    public static final String DYNATIC_VIDEO = "trend_video";
    public static final String DYNATIC_PIC = "trend_tuwen";

    @Expose
    public String type;
    @Expose
    public String trId;
    @Expose
    public long createTime;
    @Expose
    public Live live;
    @Expose
    public Video video;
    @Expose
    public DynamicPic tuwen;
    @Expose
    public String ctag;
}
