/*
 * Red package payload with counts and amounts (payWadiamond as a long, wabiCount, launcWabiCount,
 * diff), a targetTab, a businessUrl and nextPollInterval; every numeric field is 0 when unset.
 */
package com.belvilor.android.general_video.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

@SuppressWarnings("serial")
public class RedPackageContent extends DataContent {

	@Expose
	public long payWadiamond;
	@Expose
	public int targetTab;
	@Expose
	public String businessUrl;
	@Expose
	public int wabiCount;
	@Expose
	public int launcWabiCount;
	@Expose
	public int diff;
	@Expose
	public int nextPollInterval;
}
