/*
 * Maps a feedback conversation summary to the ORMLite table fb_ms. messageId is a caller-set
 * primary key rather than a generated one, so sessions with the same messageId map to one row.
 */
package com.belvilor.android.general_video.feedback;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "fb_ms")
public class FbMessageSession  implements Serializable{

    private static final long serialVersionUID = -1227939717518142102L;

	/**
	 * 表主键
	 */
	@DatabaseField(id = true)
	@Expose
	public long messageId;
	@Expose
	@DatabaseField
	public String message;//消息内容
	@Expose
	@DatabaseField
	public String title;//标题
	@DatabaseField
	public String imgUrl;
	@DatabaseField
	public String url;//link_url
	@Expose
	@DatabaseField
	public int type;//消息类型
	@Expose
	@DatabaseField
	public int newCount;//新消息数量
	@Expose
	@DatabaseField
	public long createTime;//创建时间
	@Expose
	@DatabaseField
	public String sessId;//会话ID
	@Expose
	@DatabaseField
	public String selectedPresets;//选中的快捷反馈
}
