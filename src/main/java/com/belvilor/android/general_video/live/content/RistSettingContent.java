/*
 * Settings response pairing a success flag and message with a RiskOption under setting and a
 * RiskSetting under riskSetting.
 */
package com.belvilor.android.general_video.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.general_video.live.model.RiskOption;
import com.belvilor.android.general_video.live.model.RiskSetting;

public class RistSettingContent extends DataContent {
	@Expose
	public boolean success;

	@Expose
	public String msg;

	@Expose
	public RiskOption setting;

	@Expose
	public RiskSetting riskSetting;
}
