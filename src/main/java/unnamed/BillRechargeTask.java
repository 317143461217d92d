/*
 * Loads one page of the recharge bill list for UserRechargeListFragment, and holds the static
 * helpers the cash task shares: billUrl builds the GET URL, showBills fills the list, and
 * showError shows the failure state. Mode 1 replaces the list from the first page, while any other
 * mode appends a page that starts at the previous page's last_pos.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.BillContent;
import com.belvilor.android.general_video.ui.UserBillActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.fragments.UserRechargeListFragment;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

/**
 * 充值账单的一页 for UserRechargeListFragment: mode 1 from the first, 2 the next after the shown ones
 */
public class BillRechargeTask extends GsonRequestWrapper<BillContent> {

	private UserRechargeListFragment mFragment;
	private int mMode;

	public BillRechargeTask(UserRechargeListFragment fragment, int mode) {
		mFragment = fragment;
		mMode = mode;
	}

	@Override
	protected String generalUrl() {
		return billUrl(UserBillActivity.TYPE_RECHARGE, mMode, mFragment.billContent);
	}

	@Override
	protected void onSuccess(BillContent content) {
		mFragment.billContent = content;
		showBills(content, mMode, mFragment.listView, mFragment.adapter, mFragment.loadStatusView, mFragment.getRefer());
	}

	@Override
	protected void onError(int errorCode, VolleyError error) {
		showError(mMode, mFragment.listView, mFragment.adapter, mFragment.loadStatusView, mFragment.getRefer());
	}

	@Override
	protected void onAuthFailure(int errorCode) {
		onError(errorCode, null);
	}

	static String billUrl(String type, int mode, BillContent shown) {
		ParamBuilder pb = new ParamBuilder();
		pb.append("type", type);
		pb.append("size", 20);
		// Mode 1, or having no page yet, starts at 0; otherwise the start is the previous answer's
		// last_pos, e.g. mode 2 after a page with last_pos 40 asks for start 40.
		pb.append("start", mode != 1 && shown != null ? shown.last_pos : 0);
		return WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.getInstance().USER_BILL);
	}

	static void showBills(BillContent content, int mode, ScrollOverListView listView, BillAdapter adapter, LoadStatusView statusView, String refer) {
		// Both pull states end first, whatever the answer, so the list's loading indicators stop.
		listView.refreshComplete();
		listView.loadMoreComplete();
		if (content != null && !CommonUtil.isEmpty(content.bills)) {
			statusView.setStatus(3, refer);
			if (mode == 1) {
				adapter.setList(content.bills);
			} else {
				adapter.addAll(content.bills);
			}
			adapter.notifyDataSetChanged();
			// A last_pos of -1 marks the last page, so the load-more footer is hidden.
			if (content.last_pos == -1) {
				listView.setHideFooter();
			} else {
				listView.setShowFooter();
			}
		} else {
			// An empty page hides the footer. Only a first-page load clears the rows and shows
			// empty status 1, so an empty next page leaves the shown rows in place.
			listView.setHideFooter();
			if (mode == 1) {
				adapter.clean();
				adapter.notifyDataSetChanged();
				statusView.setStatus(1, refer);
			}
		}
	}

	static void showError(int mode, ScrollOverListView listView, BillAdapter adapter, LoadStatusView statusView, String refer) {
		listView.refreshComplete();
		listView.loadMoreComplete();
		// Only a failed first load with no rows shown gets a status: 4 when the network is
		// connected, 2 when it is not.
		if (mode == 1 && adapter.getCount() == 0) {
			statusView.setStatus(NetworkUtil.isConnected(listView.getContext()) ? 4 : 2, refer);
		}
	}
}
