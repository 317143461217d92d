/*
 * Request that loads the wallet and fills the exchange page. Before sending, it sets the page
 * status to 0. Every failure path sets 1, as does a null answer or a finishing activity. On
 * success it stores the rate on the activity, saves the coin balance to prefs, copies the diamond
 * balance to the session user, writes both balances into their views and only then sets status 3.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.WalletContent;
import com.belvilor.android.general_video.ui.WaCoinExchangeActivity;

/**
 * 加载我的钱包: the balances and the rate fill the exchange page
 */
public class WalletLoader extends GsonRequestWrapper<WalletContent> {

	private WaCoinExchangeActivity mActivity;

	public WalletLoader(WaCoinExchangeActivity activity) {
		mActivity = activity;
	}

	@Override
	protected void onPreExecute() {
		WaCoinExchangeActivity.setStatus(mActivity, 0);
	}

	@Override
	protected String generalUrl() {
		// Builds a GET URL by appending the common parameter list to the wallet endpoint.
		return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().USER_WALLET);
	}

	@Override
	protected void onSuccess(WalletContent response) {
		if (response == null || mActivity.isFinishing()) {
			WaCoinExchangeActivity.setStatus(mActivity, 1);
			return;
		}
		WaCoinExchangeActivity.setExchangeRate(mActivity, response.rate);
		// The coin balance is narrowed to int for the prefs, while the view below shows the value
		// without narrowing.
		PrefsUtil.saveCommonIntPrefs("sp_total_wacoin", (int) response.wacoin);
		UserInfo user = Session.getInstance().getCurUserInfo();
		if (user != null) {
			user.payWadiamond = response.wadiamond;
		}
		WaCoinExchangeActivity.getUserWacoinView(mActivity).setText(String.valueOf(response.wacoin));
		WaCoinExchangeActivity.getDiamondBalanceView(mActivity).setText(String.valueOf(response.wadiamond));
		WaCoinExchangeActivity.setStatus(mActivity, 3);
	}

	@Override
	protected void onError(int errorCode, VolleyError error) {
		WaCoinExchangeActivity.setStatus(mActivity, 1);
	}

	@Override
	protected void onAuthFailure(int errorCode) {
		WaCoinExchangeActivity.setStatus(mActivity, 1);
	}
}
