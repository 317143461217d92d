package com.belvilor.android.framework;

/**
 * 客户端常量
 */
public class Config {

	/**
	 * false: the host list comes from the offline base url (the local server), see GetHostTask.
	 */
	public static final boolean LOG_CLOSED = false;

	public static final String PLATFORM = "android";

	public static final String CLIENT_TAG = "general_video";

	public static final String PACKAGE_ID = "general_video";

	public static final String PARTNER_ID = "0";

	public static final String DEFAULT_DATABASE = "wq_general_video.db";

	public static final boolean AD_OPENED = true;
}
