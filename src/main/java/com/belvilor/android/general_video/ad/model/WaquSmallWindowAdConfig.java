/*
 * Only the close-button flag and cycle for small-window ads, filled by Gson through @Expose.
 */
package com.belvilor.android.general_video.ad.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 小窗口广告配置
 */

public class WaquSmallWindowAdConfig implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public boolean showClose;
    @Expose
    public int cycle;
}
