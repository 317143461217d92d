package unnamed;

import android.content.Context;

import com.belvilor.android.general_video.ui.adapters.UserBillRecordAdapter;

/**
 * 账单列表的行 (UserBillRecordAdapter), without deleting on a long press
 */
public class BillAdapter extends UserBillRecordAdapter {

	public BillAdapter(Context context) {
		super(context, null);
	}
}
