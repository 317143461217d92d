/*
 * Each time the exchange count field changes, the diamond cost is recomputed and written into the
 * activity's cost view; the activity's static accessors supply both the view and the cost.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.belvilor.android.general_video.ui.WaCoinExchangeActivity;

/**
 * 兑换数量输入: shows the 蛙钻 that the typed 蛙币 count costs
 */
public class CountWatcher implements TextWatcher {

	private WaCoinExchangeActivity mActivity;

	public CountWatcher(WaCoinExchangeActivity activity) {
		mActivity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		WaCoinExchangeActivity.getExchangeDiamondView(mActivity).setText(
				String.valueOf(WaCoinExchangeActivity.getExchangeCost(mActivity)));
	}
}
