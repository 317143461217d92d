package com.belvilor.android.general_video.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RedPack implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String causeUid;
	@Expose
	public String lsid;//房间id
	@Expose
	public String donateName;//赠送方式 wadiamond waquan 分别送 微币 爱心
	@Expose
	public String donateType;//赠送类型 wadiamond waquan 不可空
	@Expose
	public String redpackId;//红包id
	/**
	 * Amount and count arrive as text and must be parsed before any arithmetic.
	 */
	@Expose
	public String redpackValue;//金额
	@Expose
	public String redpackNum;//数量

	public String sendNickName;//发送人昵称

}
