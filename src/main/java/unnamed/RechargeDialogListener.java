/*
 * Handles the buttons of the recharge dialog on the exchange page. Both buttons dismiss the
 * dialog, and the positive one then opens the payment page for "wadiamond" with the activity's
 * refer and 139 as the last argument.
 */
package unnamed;

import com.belvilor.android.general_video.live.txy.view.LiveExistDialog;
import com.belvilor.android.general_video.pay.ui.PayActivity;
import com.belvilor.android.general_video.ui.WaCoinExchangeActivity;

/**
 * 蛙钻不足的充值窗口: 去充值 opens the 蛙钻 purchase (result 139 refreshes the balances)
 */
public class RechargeDialogListener implements LiveExistDialog.LiveDialogListener {

	private WaCoinExchangeActivity mActivity;

	public RechargeDialogListener(WaCoinExchangeActivity activity) {
		mActivity = activity;
	}

	@Override
	public void posListener() {
		WaCoinExchangeActivity.getRechargeDialog(mActivity).dismiss();
		PayActivity.invoke(mActivity, "wadiamond", mActivity.getRefer(), 139);
	}

	@Override
	public void cancleListener() {
		WaCoinExchangeActivity.getRechargeDialog(mActivity).dismiss();
	}
}
