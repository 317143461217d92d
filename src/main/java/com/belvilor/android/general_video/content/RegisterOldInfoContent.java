/*
 * Three previously submitted application fields, each a String that is null when absent.
 */
package com.belvilor.android.general_video.content;

import com.belvilor.android.framework.lib.data.DataContent;
import com.google.gson.annotations.Expose;

/**
 * 主播申请时已填写的资料
 */
public class RegisterOldInfoContent extends DataContent {

	@Expose
	public String realName;
	@Expose
	public String mobile;
	@Expose
	public String intro;
}
