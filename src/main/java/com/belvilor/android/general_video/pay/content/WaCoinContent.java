/*
 * Server response holding the list of coin products offered for purchase, plus an optional
 * activity message.
 */
package com.belvilor.android.general_video.pay.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.general_video.live.model.WaDeal;

import java.util.List;

public class WaCoinContent extends DataContent {

	@Expose
	public List<WaDeal> productList;

    @Expose
    public String activityMsg;

}
