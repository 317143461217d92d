/*
 * Loads one page of the cash-withdrawal bill list for UserCashListFragment, reusing
 * BillRechargeTask's URL building and list display with the cash bill type. The fragment's
 * billContent holds the last page received, and its last_pos gives the start of the next page in
 * mode 2.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.general_video.content.BillContent;
import com.belvilor.android.general_video.ui.UserBillActivity;
import com.belvilor.android.general_video.ui.fragments.UserCashListFragment;

/**
 * 提现账单的一页 for UserCashListFragment: mode 1 from the first, 2 the next after the shown ones
 */
public class BillCashTask extends GsonRequestWrapper<BillContent> {

	private UserCashListFragment mFragment;
	private int mMode;

	public BillCashTask(UserCashListFragment fragment, int mode) {
		mFragment = fragment;
		mMode = mode;
	}

	@Override
	protected String generalUrl() {
		return BillRechargeTask.billUrl(UserBillActivity.TYPE_CASH, mMode, mFragment.billContent);
	}

	@Override
	protected void onSuccess(BillContent content) {
		// Stored before display so that the next mode-2 request starts after this page.
		mFragment.billContent = content;
		BillRechargeTask.showBills(content, mMode, mFragment.listView, mFragment.adapter, mFragment.loadStatusView, mFragment.getRefer());
	}

	@Override
	protected void onError(int errorCode, VolleyError error) {
		BillRechargeTask.showError(mMode, mFragment.listView, mFragment.adapter, mFragment.loadStatusView, mFragment.getRefer());
	}

	@Override
	protected void onAuthFailure(int errorCode) {
		onError(errorCode, null);
	}
}
