/*
 * Plain serializable record of one bill entry with public fields and no logic, whose annotated
 * fields are mapped by Gson.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BillRecord implements Serializable{

	public static final String BILL_INCOME = "income";
	public static final String BILL_RECHARGE = "recharge";
	public static final String BILL_CASH = "cash";

	public static final String RECHARGE_DIAMOND = "wadiamond";
	public static final String RECHARGE_WACOIN = "wacoin";


	/**
	 * Expose only matters when the Gson instance is built with
	 * excludeFieldsWithoutExposeAnnotation; otherwise every non-transient field is mapped anyway.
	 */
	@Expose
	public long billCount;
	@Expose
	public long  billTime;
	@Expose
	public int  billMoney;
	@Expose
	public int saleCount;
	@Expose
	public String  sales;
	@Expose
	public String  billType;
	@Expose
	public String  billStatus;
	@Expose
	public String  rechargeType;
	@Expose
	public String  incomeType;
	@Expose
	public String  incomeName;

}
