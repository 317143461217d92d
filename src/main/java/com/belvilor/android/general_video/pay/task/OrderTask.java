/*
 * Creates a payment order on the server for one product and passes it to a listener. createOrder
 * first checks the activity, the product and the buy type, then shows a progress dialog. It sends
 * a POST request whose URL and parameters both come from the same payType and buyType branch.
 * Every outcome closes the dialog, but only a response with success true reaches
 * OnCreateOrderListener. PayTask here is the same-package class holding the type constants, not
 * the Alipay SDK class.
 */
package com.belvilor.android.general_video.pay.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.live.model.WaDeal;
import com.belvilor.android.general_video.pay.content.Order;
import com.belvilor.android.general_video.utils.AppManagerUtil;

public class OrderTask {

    public void createOrder(final Activity context,
                            final String payType, final String buyType, final WaDeal product,
                            final OnCreateOrderListener listener) {
        // A finishing activity or a null product returns silently, with no toast, no dialog and no
        // callback.
        if (context.isFinishing() || product == null) {
            return;
        }
        // Checks run in this order and stop at the first failure with a toast. Only negative
        // prices are rejected, so a price of 0 passes.
        if (StringUtil.isNull(product.name)) {
            CommonUtil.showToast(context, "\u5546\u54c1\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a", 0);
            return;
        } else if (product.price < 0) {
            CommonUtil.showToast(context, "\u5546\u54c1\u4ef7\u683c\u5fc5\u987b\u5927\u4e8e0", 0);
            return;
        } else if (StringUtil.isNull(buyType)) {
            CommonUtil.showToast(context, "\u5fc5\u987b\u9009\u62e9\u8d2d\u4e70\u5546\u54c1\u7c7b\u578b", 0);
            return;
        }

        // The dialog is final so the anonymous request class can close it from any callback.
        final ProgressDialog dialog = MProgressDialog.dialog(context, "\u6b63\u5728\u521b\u5efa\u8ba2\u5355...");
        new GsonRequestWrapper<Order>() {

            @Override
            protected String generalUrl() {
                return getCreateOrderUrl(payType, buyType);
            }

            @Override
            protected int getTimeOutMs() {
                // Gives order creation a 20-second timeout.
                return 20 * 1000;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                return getCreateOrderParams(payType, buyType, product);
            }

            @Override
            protected boolean needRetry() {
                // Retries are turned off so one tap never sends the create-order POST twice.
                return false;
            }

            @Override
            protected void onError(int status, VolleyError error) {
                // Network failure and auth failure each show their own toast and close the dialog,
                // and the listener is not called.
                CommonUtil.showToast(context, "\u8ba2\u5355\u521b\u5efa\u5931\u8d25!\u8bf7\u91cd\u8bd5", 0);
                dismissDialog();
            }

            @Override
            protected void onAuthFailure(int status) {
                CommonUtil.showToast(context,
                        "\u767b\u5f55\u51ed\u8bc1\u5df2\u8fc7\u671f,\u8bf7\u91cd\u65b0\u767b\u5f55!", 0);
                dismissDialog();
            }

            @Override
            protected void onSuccess(Order order) {
                // The dialog is closed before the response is checked, so every success path also
                // clears it.
                dismissDialog();
                if (order != null) {
                    if (order.success) {
                        if (listener != null) {
                            listener.createOrderSuc(order);
                        }
                    } else {
                        // If the server message is empty, a generic failure toast is shown
                        // instead.
                        CommonUtil.showToast(context,
                                StringUtil.isNotNull(order.msg) ?
                                        order.msg : "\u8ba2\u5355\u521b\u5efa\u5931\u8d25!\u8bf7\u91cd\u8bd5",
                                0
                        );
                    }
                } else {
                    CommonUtil.showToast(context, "\u8ba2\u5355\u521b\u5efa\u5931\u8d25!\u8bf7\u91cd\u8bd5", 0);
                }
            }

            private void dismissDialog() {
                // Skips dismiss once the activity is finishing, so a late response does not touch
                // a window that is going away.
                if (dialog != null && !context.isFinishing()) {
                    dialog.dismiss();
                }
            }
        }
                .start(1, Order.class);
    }

    private String getCreateOrderUrl(String payType, String buyType) {
        // Waqu builds and Alipay payments use the coin or diamond endpoint. Only WeChat in other
        // builds uses the WeChat web order endpoint. Any buyType other than "wadiamond" buys
        // coins.
        if (AppManagerUtil.isWaquApp() || PayTask.TYPE_ALIPAY.equals(payType)) {
            if (PayTask.TYPE_BUY_DIAMOND.equals(buyType)) {
                return WaquAPI.getInstance().BUY_WADIAMOND;
            } else {
                return WaquAPI.getInstance().BUY_WACION;
            }
        } else {
            return WaquAPI.getInstance().CREATE_ORDER_FOR_WX_WEB;
        }
    }

    private ArrayMap<String, String> getCreateOrderParams(String payType, String buyType, WaDeal product) {
        ArrayMap<String, String> params = PostParams.getPostParams();
        params.put("productId", product.id);
        // Mirrors the URL choice: the endpoints for Waqu builds and Alipay get the pay type and
        // client IP, while the WeChat web endpoint gets the buy type as proType.
        if (AppManagerUtil.isWaquApp() || PayTask.TYPE_ALIPAY.equals(payType)) {
            params.put("type", payType);
            params.put("clientV4IP", CommonUtil.getIpAddress());
        } else {
            params.put("proType", buyType);
        }
        return params;
    }

    /**
     * Called only with a non-null order whose success flag is true.
     */
    public interface OnCreateOrderListener {
        void createOrderSuc(Order order);
    }
}
