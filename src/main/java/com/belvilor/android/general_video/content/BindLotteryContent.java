package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;

/**
 * 彩票绑定状态: type is 1 (manager), 2 (unbound) or 3 (buyer); anchor is the bound manager.
 */
public class BindLotteryContent extends DataContent {

	@Expose
	public boolean success;
	@Expose
	public String msg;
	@Expose
	public int type;
	@Expose
	public Anchor anchor;
}
