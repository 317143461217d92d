package com.belvilor.android.framework.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 零流量缓存队列服务. 调用方只读取它的开关偏好键 (是否开启零流量缓存), 本版本中没有启动它的入口。
 */
public class ZeromLoadQueueService extends Service {

	/** 零流量缓存是否开启的偏好键 */
	public static final String ZERO_DOWNLOAD_STATUS = "zero_download_status";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
