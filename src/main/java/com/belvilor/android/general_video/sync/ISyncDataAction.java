/*
 * Declares the message codes that sync actions post to a Handler: success, failure and
 * nothing-to-sync codes for topic and history sync, whole-sync, local-upload and user-data codes,
 * plus the single doAction entry point.
 */
package com.belvilor.android.general_video.sync;

/**同步数据Action接口类
 * 
 */
public interface ISyncDataAction {

	//同步成功消息
	public static final int TOPIC_SYNC_SUCCESS = 1;
	public static final int HISTORY_SYNC_SUCCESS = 2;

	//同步失败的消息
	public static final int TOPIC_SYNC_FAIL = 4;
	public static final int HISTORY_SYNC_FAIL = 5;

	/**
	 * Sent when there was nothing to upload; SyncDataAction counts these as successful halves.
	 */
	public static final int TOPIC_SYNC_NO = 7;
	public static final int HISTORY_SYNC_NO = 8;

	public static final int SYNC_DATA_SUCCESS = 80;

	public static final int UPLOAD_LOCAL_WID_SUCCESS = 128;
	public static final int UPLOAD_LOCAL_WID_FAIL = 129;

	public static final int SYNC_USER_DATA_SUCCESS = 98;
	public static final int SYNC_USER_DATA_FAIL = 99;

	/**进行数据行为处理
	 */
	public void doAction();
}
