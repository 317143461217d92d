/*
 * Server response holding the list of diamond products offered for purchase.
 */
package com.belvilor.android.general_video.pay.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.WaDiamond;

import java.util.List;

public class WaDiamondContent extends DataContent {

	@Expose
	public List<WaDiamond> productList;

}
