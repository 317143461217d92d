/*
 * Payment result sent back by the server after a WeChat or Alipay payment. It carries the success
 * flag, order id, level and the new diamond and coin amounts.
 */
package com.belvilor.android.general_video.pay.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 支付之后微信或这支付宝返回的结果
 *
 */
public class PayResultContent extends DataContent {

	@Expose
	public boolean paySuccess;
	@Expose
	public int level;
	@Expose
	public String orderId;
	@Expose
	public long wadiamond;
	@Expose
	public int waCoinCount;

}
