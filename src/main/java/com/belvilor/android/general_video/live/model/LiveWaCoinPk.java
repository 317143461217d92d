package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Anchor;

import java.io.Serializable;

/**
 * Live PK状态
 *
 */
public class LiveWaCoinPk implements Serializable {
    private static final long serialVersionUID = -1227939717518142102L;

    public static final int STATUS_INVALID = -1;//无效数据
    public static final int PK_PREPARED = 0;//Pk准备中
    public static final int PK_IN = 1;//Pk中
    public static final int PK_RESULT = 2;//Pk公布结果中

    //下一次pk状态
    public static final int NEXT_PK_NO_START = 0;// 无pk活动
    public static final int NEXT_PK_START = 1;//有pk活动
    public static final int NEXT_PK_SIGNED = 2;//有pk活动 且已报名
    public static final int NEXT_PK_HAS_MATCHED = 3;//有pk活动 且已经匹配
    public static final int NEXT_PK_NO_MATCH = 4;//有pk活动 未匹配

    /**
     * Compare with STATUS_INVALID and the PK_* values. The NEXT_PK_* codes reuse 0 to 2 with other
     * meanings.
     */
    @Expose
    public int pkStatus;//pk状态 即进行中 -1 无效(无下次pk, 有该状态则不用下面字段) 0 pk准备中 1 pk中 2 pk公布结果中

    @Expose //nextPkId有 则说明有pk 没有则为 空
    public String pkId;//pk Id
    /**
     * Compare with NEXT_PK_* values, not PK_*. Here 0 means no PK event, while pkStatus 0 means
     * preparing.
     */
    @Expose
    public int nextStatus;//-1 无下次pk, 有该状态则不用下面字段
    @Expose
    public int leftSecond;//距离当前状态的剩余时间
    @Expose
    public String pkRuleUrl;//pk地址

    @Expose
    public Anchor curAnchor;//当前
    @Expose
    public Anchor pkAnchor;//pk 的 主播
}
