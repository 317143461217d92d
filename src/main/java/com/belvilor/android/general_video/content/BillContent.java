package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.general_video.live.model.BillRecord;

import java.util.List;

/**
 * 账单的一页: last_pos is the start of the next page, -1 when there is none.
 */
public class BillContent extends DataContent {

	@Expose
	public List<BillRecord> bills;
	@Expose
	public int last_pos;
}
