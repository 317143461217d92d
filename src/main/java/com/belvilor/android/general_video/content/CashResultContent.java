package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 提现结果: amount and taxes in hundredths of a yuan.
 */
public class CashResultContent extends DataContent {

	@Expose
	public long applyWadiamond;
	@Expose
	public long amount;
	@Expose
	public long taxes;
	@Expose
	public String bankType;
	@Expose
	public String bankName;
	@Expose
	public String cardNo;
	@Expose
	public String tips;
}
