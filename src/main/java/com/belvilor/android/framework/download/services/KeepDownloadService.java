package com.belvilor.android.framework.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 离线缓存服务. 调用方只按类名查询它是否在运行 (观看历史的首次进入标记), 本版本中没有启动它的入口。
 */
public class KeepDownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
