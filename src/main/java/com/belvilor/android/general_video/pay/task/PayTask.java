/*
 * Sends a created Order to the right payment channel. It also defines the buy-type and pay-type
 * strings that OrderTask uses to pick endpoints.
 */
package com.belvilor.android.general_video.pay.task;

import android.app.Activity;

import com.belvilor.android.general_video.pay.AliPay;
import com.belvilor.android.general_video.pay.WXPay;
import com.belvilor.android.general_video.pay.content.Order;
import com.belvilor.android.general_video.utils.AppManagerUtil;
import com.belvilor.android.general_video.wxapi.WXPayWebViewActivity;

public class PayTask {

    public static final String TYPE_BUY_DIAMOND = "wadiamond";
    public static final String TYPE_BUY_WACOIN = "wacoin";
    public static final String TYPE_WXPAY = "wechat";
    public static final String TYPE_ALIPAY = "alipay";

    public void startPay(Activity context, String type, Order order) {
        // WeChat in the Waqu app goes through WXPay with the full order. In other builds it opens
        // WXPayWebViewActivity instead.
        if (TYPE_WXPAY.equals(type)) {
            if (AppManagerUtil.isWaquApp()) {
                WXPay payReq = new WXPay();
                payReq.startPay(order);
            } else {
                WXPayWebViewActivity.invoke(context, order);
            }
        } else {
            // Any type that is not "wechat", including null, is treated as Alipay.
            AliPay aliPay = new AliPay();
            // Only the Alipay order string is passed on. The result arrives later as a local
            // broadcast from AliPay.
            aliPay.startPay(context, order.alipayOrderInfo);
        }
    }

}
