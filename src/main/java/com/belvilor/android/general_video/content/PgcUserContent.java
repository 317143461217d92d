/*
 * Creator profile response: a UserInfo plus the lottery page address, each null when the response
 * omits it.
 */
package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.UserInfo;

/**
 * 码客信息
 */
public class PgcUserContent extends DataContent {

	@Expose
	public UserInfo userInfo;

	/** 抽奖活动页地址 */
	@Expose
	public String lotteryHtmlAdress;
}
