/*
 * Stand-in for the WeChat SDK's pay request (the SDK is served by no registry): the fields the app
 * fills. No payment is made: the API stand-in answers every pay request unpaid.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
