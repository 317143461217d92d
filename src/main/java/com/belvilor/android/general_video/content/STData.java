/*
 * Wraps the STS upload credential in one field, data, of type STSData.
 */
package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.STSData;

/**
 * 上传凭证 (STS) 的返回
 */
public class STData extends DataContent {

	@Expose
	public STSData data;
}
