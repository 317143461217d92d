package com.belvilor.android.general_video.ad.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推广应用下载服务: keeps the app's process up while ad apks download. DownloadApkManager starts it
 * before a download and stops it once no download is left; the downloads run in ApkDownloadNotice.
 */
public class ApkDownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
