package com.belvilor.android.general_video.feedback;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 反馈消息对象
 *
 */
@DatabaseTable(tableName = "fb_msg")
public class FbMessage implements Serializable{

    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * 表主键
     */
    @DatabaseField(generatedId= true)
    public long id;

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
    public int owner;

    @Expose
    @DatabaseField
    public long createTime;//创建时间
}
