/*
 * Order data returned by the server when an order is created. It carries the WeChat payment
 * parameters, the Alipay order string, a web-pay URL with its referer, and the success flag and
 * message that OrderTask checks.
 */
package com.belvilor.android.general_video.pay.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class Order extends DataContent{
	@Expose
	public String appid;
	@Expose
	public String partnerid;
	@Expose
	public String prepayid;
	@Expose
	public String noncestr;
	@Expose
	// 时间戳
	public String timestamp;
	@Expose
	public String packageValue;
	@Expose
	public String sign;
	@Expose
	public String orderId;
	// 阿里付支付订单详情
	@Expose
	public String alipayOrderInfo;
	@Expose
	public String msg;
	/**
	 * OrderTask hands the order to its listener only when this is true. Otherwise it shows msg if
	 * that is present.
	 */
	@Expose
	public boolean success;
	@Expose
	public String mwebUrl;
	@Expose
	public String referUrl;
    @Expose
    public String requestId;

	@Override
	public String toString() {
		// Only the payment fields are printed. orderId, msg, success, the URLs and requestId are
		// left out.
		return "appid = " + appid + ",partnerid = " + partnerid + ",prepayid = " + prepayid
				+ ",noncestr = " + noncestr + ",timestamp = " + timestamp + ",packageValue = " + packageValue
				+ ",sign = " + sign + ",alipayOrderInfo = " + alipayOrderInfo;
	}
}
