/*
 * Plain data holder for a share's title, description, link, icon and callback value, serializable,
 * with each field marked for Gson exposure.
 */
package com.belvilor.android.general_video.share.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.io.Serializable;

public class CommonShare extends DataContent implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;
	
	@Expose
	public String shareTitle;
	@Expose
	public String shareDesc;
	@Expose
	public String shareUrl;
	@Expose
	public String shareIcon;
	@Expose
	public String shareCallback;
}
