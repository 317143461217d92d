/*
 * Copies the server's order fields one to one into a WeChat PayReq and sends it through the API
 * object from WXAgent.
 */
package com.belvilor.android.general_video.pay;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.belvilor.android.general_video.pay.content.Order;
import com.belvilor.android.general_video.wxapi.WXAgent;

/**
 * 用服务端返回的订单调起微信支付
 */
public class WXPay {

	public void startPay(Order order) {
		PayReq req = new PayReq();
		req.appId = order.appid;
		req.partnerId = order.partnerid;
		req.prepayId = order.prepayid;
		req.nonceStr = order.noncestr;
		req.timeStamp = order.timestamp;
		req.packageValue = order.packageValue;
		req.sign = order.sign;
		// This only sends the request; the method does not read the payment outcome.
		WXAgent.createWXAPI().sendReq(req);
	}
}
