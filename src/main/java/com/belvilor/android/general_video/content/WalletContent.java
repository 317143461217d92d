package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 我的钱包: 蛙币, 蛙钻, and how many 蛙币 one 蛙钻 buys
 */
public class WalletContent extends DataContent {

	@Expose
	public long wacoin;

	@Expose
	public long wadiamond;

	@Expose
	public int rate;
}
