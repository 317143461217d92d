/*
 * Sends one exchange of diamonds for coins and, on a successful answer, updates the locally kept
 * balances and the screen. A loading dialog shows from onPreExecute until an answer or an error
 * arrives. A failed answer shows its msg or a generic failure toast, and auth failures are handled
 * like network errors.
 */
package unnamed;

import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.ui.WaCoinExchangeActivity;

/**
 * 提交兑换: cost 蛙钻 for count 蛙币; the balances shown follow the answer
 */
public class ExchangeRequest extends GsonRequestWrapper<ResultInfoContent> {

	private WaCoinExchangeActivity mActivity;
	private int mCost;
	private int mCount;

	public ExchangeRequest(WaCoinExchangeActivity activity, int cost, int count) {
		mActivity = activity;
		mCost = cost;
		mCount = count;
	}

	@Override
	protected void onPreExecute() {
		WaCoinExchangeActivity.showLoading(mActivity, "正在兑换...");
	}

	@Override
	protected String generalUrl() {
		return WaquAPI.getInstance().WACOIN_EXCHANGE;
	}

	@Override
	protected ArrayMap<String, String> getPostParams() {
		ArrayMap<String, String> params = new ArrayMap<>();
		params.put("wadiamond", String.valueOf(mCost));
		params.put("wacoin", String.valueOf(mCount));
		PostParams.generalPubParams(params);
		return params;
	}

	@Override
	protected void onSuccess(ResultInfoContent response) {
		WaCoinExchangeActivity.dismissLoading(mActivity);
		// A null answer or success false leaves every balance unchanged.
		if (response == null || !response.success) {
			CommonUtil.showToast(mActivity, response != null && StringUtil.isNotNull(response.msg) ? response.msg : "兑换失败",
					Toast.LENGTH_SHORT);
			return;
		}
		// The coin total is kept in preferences and raised locally by the exchanged count rather
		// than read back from the answer, e.g. 50 stored plus 10 exchanged saves and shows 60.
		int wacoin = PrefsUtil.getCommonIntPrefs("sp_total_wacoin", 0) + mCount;
		PrefsUtil.saveCommonIntPrefs("sp_total_wacoin", wacoin);
		UserInfo user = Session.getInstance().getCurUserInfo();
		if (user != null) {
			// The session user's diamond balance is lowered by the cost in memory; with no session
			// user the balance view stays as it was.
			user.payWadiamond -= mCost;
			WaCoinExchangeActivity.getDiamondBalanceView(mActivity).setText(String.valueOf(user.payWadiamond));
		}
		WaCoinExchangeActivity.getUserWacoinView(mActivity).setText(String.valueOf(wacoin));
		WaCoinExchangeActivity.getCountInput(mActivity).setText("");
		CommonUtil.showToast(mActivity, "兑换成功", Toast.LENGTH_SHORT);
	}

	@Override
	protected void onError(int errorCode, VolleyError error) {
		WaCoinExchangeActivity.dismissLoading(mActivity);
		CommonUtil.showToast(mActivity, "兑换失败", Toast.LENGTH_SHORT);
	}

	@Override
	protected void onAuthFailure(int errorCode) {
		onError(errorCode, null);
	}
}
