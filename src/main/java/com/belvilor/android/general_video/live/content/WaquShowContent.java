/*
 * Holds mSubstances, a list of entries that each carry an id, a version string and a download URL.
 */
package com.belvilor.android.general_video.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.io.Serializable;
import java.util.List;

/**
 * 蛙趣秀后台配置
 */
public class WaquShowContent extends DataContent implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after fields change.
	 */
	private static final long serialVersionUID = -1027779488561291703L;

	@Expose
	public List<Substance> mSubstances;

	public class Substance {

		@Expose
		public String id;

		@Expose
		public String version;

		@Expose
		public String 	downloadUrl;
	}
}
