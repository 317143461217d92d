/*
 * Settings for the risk investment event from JSON: min and max wadiamond amounts with an int
 * step, the current balance and an open flag.
 */
package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 风险投资活动
 *
 */
public class RiskSetting implements Serializable {
    private static final long serialVersionUID = 854779596099925813L;

    @Expose
    public int minWadiamond;
    @Expose
    public int maxWadiamond;
    @Expose
    public int changeStep;//份变
    @Expose
    public int currentWadiamond;//u币余额
    @Expose
    public boolean open;
    /**
     * Options arrive as six fixed named fields, two per tier, rather than as a list.
     */
    @Expose
    public RiskOption silver1;
    @Expose
    public RiskOption silver2;
    @Expose
    public RiskOption gold1;
    @Expose
    public RiskOption gold2;
    @Expose
    public RiskOption iron1;
    @Expose
    public RiskOption iron2;
}
