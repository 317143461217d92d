/*
 * One selectable option of the risk investment event, with an id, a name and an int type set to
 * TYPE_GOLD, TYPE_SILVER or TYPE_IRON.
 */
package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 风险投资活动
 *
 */
public class RiskOption implements Serializable {
    private static final long serialVersionUID = 854779596099925813L;

    /**
     * Tiers 1 to 3, matching the paired gold, silver and iron fields of RiskSetting.
     */
    public static final int TYPE_GOLD = 1;//金
    public static final int TYPE_SILVER = 2;//银
    public static final int TYPE_IRON = 3;//铜

    @Expose
    public String id;
    @Expose
    public String name;//风险投资名字
    @Expose
    public int type;//类型
}
