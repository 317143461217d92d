/*
 * Serializable Gson model for a site, holding only a name and a picture string.
 */
package com.belvilor.android.general_video.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Site implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public String name;
	@Expose
	public String pic;

}
