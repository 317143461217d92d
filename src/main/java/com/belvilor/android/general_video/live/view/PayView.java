/*
 * Lets the user pick WeChat or Alipay, fetches the matching list of purchasable deals from the
 * server, and passes the chosen method, buy type and deal to an OnStartPayListener when a deal is
 * tapped. The host sets it up through setRefer, optionally setPayHuodongTtpView, and
 * setOnStartPayListener, then calls loadProductData; setRefer on its own only repaints the
 * selector and does not fetch. Each fetch is a new LoadProductTask whose URL is built from
 * mSpecialChannel, mBuyType and mPayType at request time, and whose callbacks drive the
 * LoadStatusView and fill WaCoinAdapter. Switching methods by click refetches, and both retry
 * callbacks of the status view start a fresh fetch.
 */
package com.belvilor.android.general_video.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.model.WaDeal;
import com.belvilor.android.general_video.pay.content.WaCoinContent;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;
import com.belvilor.android.general_video.ui.extendviews.LinearListView;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.wxapi.WXAgent;

/**
 * live pay items
 * 
 */
public class PayView extends LinearLayout implements View.OnClickListener, LinearListView.OnItemClickListener,
        LoadStatusView.OnLoadErrorListener {

    private TextView mPayTypeTv;
    private RelativeLayout mWxPayLayout;
    private RelativeLayout mAliPayLayout;
    private TextView mWxPayTv;
    private TextView mAliPayTv;
    private ImageView mWxPayCheckedFlag;
    private ImageView mAliPayCheckedFlag;
    private ImageView mAliPayHuodongFlag;
    private TextView mPayHuodongTipTv;
    private LoadStatusView mStatusView;
    private LinearListView mListView;
    private WaCoinAdapter mAdapter;
    private OnStartPayListener mListener;

    private String mRefer;
    /**
     * Selected method. Only "wechat" gets its own handling: any other value, null included, shows
     * the Alipay selection in updatePayType and is still sent unchanged as the channel parameter.
     */
    private String mPayType = "alipay";
    private String mBuyType;
    /**
     * When true, product requests go to the special endpoint and carry neither a protype nor a
     * channel parameter.
     */
    private boolean mSpecialChannel;

    /**
     * All three constructors inflate and wire the view in the same way. The adapter is created
     * here but attached to mListView only after the first non-empty response, so the list shows no
     * rows until then.
     */
    public PayView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_pay_view, this);

        mPayTypeTv = (TextView) findViewById(R.id.tv_pay_type);
        mWxPayLayout = (RelativeLayout) findViewById(R.id.rlayout_wxpay);
        mAliPayLayout = (RelativeLayout) findViewById(R.id.rlayout_alipay);
        mWxPayTv = (TextView) findViewById(R.id.tv_wxpay);
        mAliPayTv = (TextView) findViewById(R.id.tv_alipay);
        mWxPayCheckedFlag = (ImageView) findViewById(R.id.img_wxpay_flag);
        mAliPayCheckedFlag = (ImageView) findViewById(R.id.img_alipay_flag);
        mAliPayHuodongFlag = (ImageView) findViewById(R.id.img_alipay_huodong_flag);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mListView = (LinearListView) findViewById(R.id.llv_wacoins);

        mAdapter = new WaCoinAdapter(getContext());
        mListView.setDivider(getResources().getDimensionPixelSize(R.dimen.horizontal_divider_height));
        mListView.setDividerColor(getResources().getColor(R.color.line_color));
        mListView.setOrientation(LinearLayout.VERTICAL);

        mWxPayLayout.setOnClickListener(this);
        mAliPayLayout.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    public PayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_pay_view, this);

        mPayTypeTv = (TextView) findViewById(R.id.tv_pay_type);
        mWxPayLayout = (RelativeLayout) findViewById(R.id.rlayout_wxpay);
        mAliPayLayout = (RelativeLayout) findViewById(R.id.rlayout_alipay);
        mWxPayTv = (TextView) findViewById(R.id.tv_wxpay);
        mAliPayTv = (TextView) findViewById(R.id.tv_alipay);
        mWxPayCheckedFlag = (ImageView) findViewById(R.id.img_wxpay_flag);
        mAliPayCheckedFlag = (ImageView) findViewById(R.id.img_alipay_flag);
        mAliPayHuodongFlag = (ImageView) findViewById(R.id.img_alipay_huodong_flag);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mListView = (LinearListView) findViewById(R.id.llv_wacoins);

        mAdapter = new WaCoinAdapter(getContext());
        mListView.setDivider(getResources().getDimensionPixelSize(R.dimen.horizontal_divider_height));
        mListView.setDividerColor(getResources().getColor(R.color.line_color));
        mListView.setOrientation(LinearLayout.VERTICAL);

        mWxPayLayout.setOnClickListener(this);
        mAliPayLayout.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_pay_view, this);

        mPayTypeTv = (TextView) findViewById(R.id.tv_pay_type);
        mWxPayLayout = (RelativeLayout) findViewById(R.id.rlayout_wxpay);
        mAliPayLayout = (RelativeLayout) findViewById(R.id.rlayout_alipay);
        mWxPayTv = (TextView) findViewById(R.id.tv_wxpay);
        mAliPayTv = (TextView) findViewById(R.id.tv_alipay);
        mWxPayCheckedFlag = (ImageView) findViewById(R.id.img_wxpay_flag);
        mAliPayCheckedFlag = (ImageView) findViewById(R.id.img_alipay_flag);
        mAliPayHuodongFlag = (ImageView) findViewById(R.id.img_alipay_huodong_flag);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mListView = (LinearListView) findViewById(R.id.llv_wacoins);

        mAdapter = new WaCoinAdapter(getContext());
        mListView.setDivider(getResources().getDimensionPixelSize(R.dimen.horizontal_divider_height));
        mListView.setDividerColor(getResources().getColor(R.color.line_color));
        mListView.setOrientation(LinearLayout.VERTICAL);

        mWxPayLayout.setOnClickListener(this);
        mAliPayLayout.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    /**
     * set refer
     * 
     * @param refer
     *            refer
     * @param payType
     *            pay type
     * @param buyType
     *            buy type
     * @param specialChannel
     *            if special channel
     */
    public void setRefer(String refer, String payType, String buyType, boolean specialChannel) {
        // Stores these values for later fetches and repaints the selector without loading;
        // loadProductData must still be called to fetch deals for them.
        mRefer = refer;
        mPayType = payType;
        mBuyType = buyType;
        mSpecialChannel = specialChannel;
        updatePayType(false);
    }

    /**
     * Optional external tip view. LoadProductTask fills and shows it with the server's activity
     * message or hides it, and skips it when it was never set.
     */
    public void setPayHuodongTtpView(TextView textView) {
        mPayHuodongTipTv = textView;
    }

    public void setOnStartPayListener(OnStartPayListener onStartPayListener) {
        mListener = onStartPayListener;
    }

    /**
     * Starts a new request for the current method, buy type and channel flag; on success its
     * result replaces the adapter's list.
     */
    public void loadProductData() {
        new LoadProductTask().start(WaCoinContent.class);
    }

    @Override
    public void onClick(View view) {
        // Each click refetches, because the non-special request URL carries the selected method as
        // its channel parameter.
        if (view == mWxPayLayout) {
            mPayType = "wechat";
            updatePayType(true);
        } else if (view == mAliPayLayout) {
            mPayType = "alipay";
            updatePayType(true);
        }
    }

    /**
     * Builds the label from a fixed prefix plus the chosen method's name, and swaps check marks,
     * text colours and top icons so that only one method looks selected. loadData is false when
     * setRefer calls this, which leaves fetching to the caller.
     */
    private void updatePayType(boolean loadData) {
        String payType = "选择支付方式：";
        if ("wechat".equals(mPayType)) {
            payType += "微信支付";
            mWxPayCheckedFlag.setVisibility(View.VISIBLE);
            mAliPayCheckedFlag.setVisibility(View.INVISIBLE);
            mWxPayTv.setTextColor(getResources().getColor(R.color.text_color_second_main));
            mAliPayTv.setTextColor(getResources().getColor(R.color.text_color_third_main));
            mWxPayTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wx_clicked, 0, 0);
            mAliPayTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tbalipay_nor, 0, 0);
        } else {
            payType += "支付宝支付";
            mWxPayCheckedFlag.setVisibility(View.INVISIBLE);
            mAliPayCheckedFlag.setVisibility(View.VISIBLE);
            mWxPayTv.setTextColor(getResources().getColor(R.color.text_color_third_main));
            mAliPayTv.setTextColor(getResources().getColor(R.color.text_color_second_main));
            mWxPayTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wx_nor, 0, 0);
            mAliPayTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tbalipay_sel, 0, 0);
        }
        mPayTypeTv.setText(payType);
        if (loadData) {
            loadProductData();
        }
    }

    @Override
    public void onItemClick(View parentView, View view, int position) {
        try {
            // The position indexes the list set in onSuccess. Any failure here, such as an empty
            // or shorter list, is caught and logged instead of crashing the click handler.
            WaDeal waDeal = (WaDeal) mAdapter.getList().get(position);
            // Non-WeChat methods always pass this check. WeChat passes only if WXAgent reports it
            // installed and supported; otherwise the tap does nothing here.
            if (!"wechat".equals(mPayType) || WXAgent.isWXInstallAndSupport()) {
                if (mListener != null) {
                    mListener.startPay(mPayType, mBuyType, waDeal);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onError() {
        new LoadProductTask().start(WaCoinContent.class);
    }

    @Override
    public void onEmptyError() {
        new LoadProductTask().start(WaCoinContent.class);
    }

    public static class WaCoinAdapter extends AbsListAdapter<WaDeal> {

        public WaCoinAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, and the recycled view argument is ignored.
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.include_wacoin_list_item, null);
            TextView waCoinCount = (TextView) itemView.findViewById(R.id.tv_wacoin_count);
            TextView waCoinPrice = (TextView) itemView.findViewById(R.id.tv_price);
            TextView waFirstWeal = (TextView) itemView.findViewById(R.id.tv_first_weal);
            WaDeal waDeal = getList().get(pos);
            waCoinCount.setText(waDeal.name);
            // Price is stored in hundredths and formatted through %s on a double. A price of 1999
            // becomes 19.99 and shows as ￥19.99, while 600 becomes 6.0 and shows as ￥6.0.
            waCoinPrice.setText(String.format("￥%1$s", waDeal.price / 100.0d));
            // A missing sales text leaves the row's label blank.
            waFirstWeal.setText(StringUtil.isNull(waDeal.sales) ? "" : waDeal.sales);
            return itemView;
        }
    }

    /**
     * The callbacks move the status view through codes 0 at start, 3 on auth failure, 1 or 2 on
     * other errors depending on connectivity, and 4 for a null or empty result, passing mRefer
     * each time.
     */
    private class LoadProductTask extends GsonRequestWrapper<WaCoinContent> {

        @Override
        protected String generalUrl() {
            String url;
            ParamBuilder pb = new ParamBuilder();
            // The special endpoint ignores buy type and method. The normal one defaults protype to
            // "wacoin" when mBuyType is null or empty; for example, a null buy type with method
            // wechat gives protype=wacoin and channel=wechat.
            if (mSpecialChannel) {
                url = WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().LIVE_SPECIAL_PRODUCT);
            } else {
                pb.append("protype", StringUtil.isNull(mBuyType) ? "wacoin" : mBuyType);
                pb.append("channel", mPayType);
                url = WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().LIVE_PRODUCT);
            }
            return url;
        }

        @Override
        protected void onPreExecute() {
            mStatusView.setStatus(0, mRefer);
        }

        @Override
        protected void onAuthFailure(int errorNo) {
            mStatusView.setStatus(3, mRefer);
        }

        @Override
        protected void onError(int errorNo, VolleyError error) {
            // The same failed request yields status 1 while the device reports a connection and
            // status 2 when it does not.
            mStatusView.setStatus(NetworkUtil.isConnected(getContext()) ? 1 : 2, mRefer);
        }

        @Override
        protected void onSuccess(WaCoinContent response) {
            // A null response and an empty product list are handled alike with status 4, and the
            // existing rows are left as they are.
            if (response == null || CommonUtil.isEmpty(response.productList)) {
                mStatusView.setStatus(4, mRefer);
            } else {
                mStatusView.setVisibility(View.GONE);
                // The adapter is attached again on every success after its list is replaced.
                mAdapter.setList(response.productList);
                mListView.setAdapter(mAdapter);
                // A non-empty activity message shows the Alipay activity flag and, if one was set,
                // the tip view with that text. An empty message hides both, so they always reflect
                // the latest response.
                if (StringUtil.isNull(response.activityMsg)) {
                    mAliPayHuodongFlag.setVisibility(View.GONE);
                    if (mPayHuodongTipTv != null) {
                        mPayHuodongTipTv.setVisibility(GONE);
                    }
                } else {
                    mAliPayHuodongFlag.setVisibility(View.VISIBLE);
                    if (mPayHuodongTipTv != null) {
                        mPayHuodongTipTv.setText(response.activityMsg);
                        mPayHuodongTipTv.setVisibility(VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host to begin payment. onItemClick calls it with the current method and
     * buy type and the tapped deal.
     */
    public interface OnStartPayListener {
        void startPay(String payType, String buyType, WaDeal waDeal);
    }
}
