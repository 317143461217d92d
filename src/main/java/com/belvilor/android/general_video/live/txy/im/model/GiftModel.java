/*
 * Plain serializable record of one gift with public fields; unlike the other models here, its
 * fields carry no @Expose marks.
 */
package com.belvilor.android.general_video.live.txy.im.model;

import java.io.Serializable;

public class GiftModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**礼物id*/
	public int id;
	/**礼物名称*/
	public String name;
	/**图标路径*/
	public String icon;
	/**礼物价格 */
	public int price;
	 /**主播收入*/
	public int exp;
	/**图标标签*/
	public String tag;
	/**礼物表情图标*/
	public String image;
	/**礼物类型*/
	public int type;

	@Override
	public String toString() {
		// Prints all eight fields in declaration order; null strings appear as null.
		return "GiftModel [id=" + id + ", name=" + name + ", icon=" + icon + ", price=" + price + ", exp=" + exp + ", tag=" + tag
				+ ", image=" + image + ", type=" + type + "]";
	}
}
