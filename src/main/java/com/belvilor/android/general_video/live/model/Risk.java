/*
 * Holds one risk investment event from JSON: id, name, a string status taking the values
 * STATUS_START or STATUS_REWARD, and the user's chosen options as integers.
 */
package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 风险投资活动
 *
 */
public class Risk implements Serializable {
    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * status is a String, so these constants are strings too; compare them with equals, not ==.
     */
    public static final String STATUS_START = "1";//活动开始
    public static final String STATUS_REWARD = "2";//活动结束

    @Expose
    public String riskId;//风险投资id
    @Expose
    public String name;//风险投资名字
    @Expose
    public String status;//状态 1 开始 2 奖励
    @Expose
    public List<Integer> tipOptions;//用户选择的投资
}
