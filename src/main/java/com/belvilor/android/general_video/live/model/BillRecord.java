package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One bill line. billType and rechargeType are Strings, so compare them with the BILL_* and
 * RECHARGE_* constants using equals.
 */
public class BillRecord implements Serializable {
    private static final long serialVersionUID = -1227939717518142102L;
    public static final String BILL_RECHARGE = "recharge";//充值
    public static final String BILL_CASH = "cash";//提现
    public static final String BILL_INCOME = "income";//收入
    public static final String RECHARGE_DIAMOND = "wadiamond";//碰碰方糖
    public static final String RECHARGE_WACOIN = "wacoin";//哇币
    @Expose
    public String id;
    @Expose
    public int billMoney;//数量
    @Expose
    public long billTime;//账单时间
    @Expose
    public long billCount;//account
    @Expose
    public String billType;//detail
    @Expose
    public String billStatus;//流水状态 (1 成功 2 未成功) 充值专用字段
    @Expose
    public String rechargeType;//币种
    @Expose
    public String incomeType;//收入 type
    @Expose
    public String incomeName;//name
    @Expose
    public String showInfo;//充值详情页 显示信息
    @Expose
    public String clickShow;//充值详情页 点击文字显示信息
    @Expose
    public String sales;//件数
    @Expose
    public int saleCount;//每单售价 收入明细页
}
