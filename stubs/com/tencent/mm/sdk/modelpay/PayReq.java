/*
 * Stand-in for the WeChat SDK's pay request (the SDK is served by no registry): the fields the app
 * fills. The API stand-in takes no pay request, so no payment is made.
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
