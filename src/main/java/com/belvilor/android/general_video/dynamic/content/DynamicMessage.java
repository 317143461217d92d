package com.belvilor.android.general_video.dynamic.content;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 动态
 */
public class DynamicMessage implements Serializable{
	@Expose
	public long createTime;
	@Expose
	public String rid; // 被赞的内容ID
	@Expose
	public String type; // p or c （图文动态或者视频动态）
	@Expose
	public String pic; // 图片地址
	@Expose
	public String trendType; // trend_tuwen或trend_video
	@Expose
	public String uid; // 用户ID
	@Expose
	public String context; // 视频的名字或者图文的内容
	@Expose
	public String nickName; // 点赞用户的昵称
	@Expose
	public String picAddress; // 点赞用户的头像
}
