package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图文动态. A row is one the user publishes from this device, keyed by did.
 * publishStatus: 0 on the server, 1 sending, 2 failed; aliStatus 10: picture on OSS (picUrls);
 * tryCount: failed sends so far.
 */
@DatabaseTable(tableName = "dynamic_pic")
public class DynamicPic implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int MAX_TRY = 3;

	@Expose
	@DatabaseField(id = true)
	public String did;
	@Expose
	@DatabaseField
	public String desc;
	@Expose
	@DatabaseField
	public long createTime;
	@DatabaseField
	public String nativePic;
	@Expose
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public ArrayList<String> picUrls;
	@Expose
	@DatabaseField
	public int width;
	@Expose
	@DatabaseField
	public int height;
	@Expose
	@DatabaseField
	public float ratio;
	@DatabaseField
	public int publishStatus;
	@DatabaseField
	public int aliStatus;
	@DatabaseField
	public int tryCount;
	@Expose
	public int likeCount;
	@Expose
	public boolean liked;
	@Expose
	public int commentCount;
	@Expose
	public int scanCount;
	@Expose
	public Comment comment;
	@Expose
	public Anchor anchor;

	/**
	 * The picture of dynamic did: its uploaded url, or the local file while it is not sent.
	 */
	public String getPic(String did) {
		return picUrls == null || picUrls.isEmpty() ? nativePic : picUrls.get(0);
	}
}
