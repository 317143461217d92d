/*
 * Acts on a download-type ad by launching, installing or downloading its APK, and keeps a list of
 * running downloads keyed by URL. startApkDownLoad picks the action from SystemUtil.getAppStatus.
 * A new download is added to the list, the package's old files are deleted, and an
 * ApkDownloadNotice is started with this manager as its listener. Its callbacks reach the one
 * outside listener only when their URL matches that listener's ad. finish and error drop the ad
 * from the list, log an end event and stop ApkDownloadService once nothing is left.
 */
package com.belvilor.android.general_video.ad.manager;

import android.content.Intent;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.ad.SystemUtil;
import com.belvilor.android.general_video.ad.download.ApkDownloadNotice;
import com.belvilor.android.general_video.ad.listener.MDownloadListener;
import com.belvilor.android.general_video.ad.model.WaquAdvertisement;
import com.belvilor.android.general_video.ad.service.ApkDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadApkManager implements MDownloadListener {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static DownloadApkManager mDownloadApkManager;
    /**
     * Only one outside listener at a time; each setDownloadListenerr call replaces the previous
     * one.
     */
    private MDownloadListener mDownloadListener;
    /**
     * Ad paired with mDownloadListener; callbacks are forwarded only when their URL equals this
     * ad's url.
     */
    private WaquAdvertisement mAdvertContent;
    /**
     * Ads whose download is running, searched by url in getAdvertContent; isAppDownloading is true
     * exactly while an ad's URL is here.
     */
    private List<WaquAdvertisement> mAdvertContents;

    public static DownloadApkManager getInstance(){
        if(mDownloadApkManager == null){
            mDownloadApkManager = new DownloadApkManager();
        }
        return mDownloadApkManager;
    }

    public void setDownloadListenerr(WaquAdvertisement advertContent, MDownloadListener listener){
        this.mDownloadListener = listener;
        this.mAdvertContent = advertContent;
    }

    /**
     * Starts ApkDownloadService only on Wi-Fi and only if it is not already running; a failure to
     * start is logged and otherwise ignored.
     */
    public static void startApkDownLoadService() {
        if (!NetworkUtil.isWifiAvailable()) {
            return;
        }

        if(!Application.isRuningService(Application.getInstance(), ApkDownloadService.class.getName())){
            Intent intent = new Intent(Application.getInstance(), ApkDownloadService.class);
            try {
                Application.getInstance().startService(intent);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    private void stopApkDownLoadService() {
        if(WaquApplication.isRuningService(WaquApplication.getInstance(), ApkDownloadService.class.getName())){
            Application.getInstance().stopService(new Intent(Application.getInstance(), ApkDownloadService.class));
        }
    }

    /**
     * 开始下载apk
     * @param advertContent
     */
    public void startApkDownLoad(WaquAdvertisement advertContent) {
        // Cases 1 and 2 need a package name and do nothing without one; any status outside 0 to 3
        // is ignored.
        switch (SystemUtil.getAppStatus(WaquApplication.getInstance(), advertContent)) {
            case 0:
                //启动下载
                downloadApk(advertContent);
                break;
            case 1:
                //已安装，直接打开
                if(advertContent != null && StringUtil.isNotNull(advertContent.packageName)) {
                    SystemUtil.runApp(WaquApplication.getInstance(), advertContent.packageName);
                }
                break;
            case 2:
                //已下载完成，提示安装
                if(advertContent != null && StringUtil.isNotNull(advertContent.packageName)) {
                    // The path is the app directory with the generated name appended directly, the
                    // same concatenation removeOldFile uses.
                    String saveName = SystemUtil.generateApkName(advertContent.packageName,advertContent.versionCode);
                    SystemUtil.installApk(WaquApplication.getInstance(), FileHelper.getAppDir() + saveName);
                }
                break;
            case 3:
                //正在下载中
                CommonUtil.showToast(WaquApplication.getInstance(), "正在下载中...", Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }

    private void downloadApk(WaquAdvertisement advertContent) {
        // The list is created lazily, so it exists by the time the first download is added.
        if(CommonUtil.isEmpty(mAdvertContents)){
            mAdvertContents = new ArrayList<WaquAdvertisement>();
        }
        // WaquAdvertisement defines no equals, so contains compares references: tapping the same
        // ad object again while it downloads does nothing.
        if(!mAdvertContents.contains(advertContent)){
            mAdvertContents.add(advertContent);
            //删除老的文件
            removeOldFile(advertContent);
            //启动apk下载并通知
            ApkDownloadNotice apkDownloadNotice = new ApkDownloadNotice(WaquApplication.getInstance());
            // The listener is set before downloadApkAndNotice so every progress callback for this
            // ad is routed back into start, update, finish and error.
            apkDownloadNotice.setAdvert(advertContent);
            apkDownloadNotice.setDownloadListener(this);
            apkDownloadNotice.downloadApkAndNotice();

            // Logs the download start as dgs; finish and error log the matching dge with r:1 or
            // r:0.
            Analytics.getInstance().event("dgs", "gid:" + advertContent.adid, "title:" + advertContent.title, "seq:" + System.currentTimeMillis());
        }
    }
    
    /**
     * Deletes each file in the app directory whose name contains the package name, whatever its
     * version, so no earlier APK of the package is left.
     */
    private void removeOldFile(WaquAdvertisement advertContent) {
		File appFile = new File(FileHelper.getAppDir());
		String[] fileNames = appFile.list();
		if (!CommonUtil.isEmpty(fileNames)) {
			for (String fileName : fileNames) {
				LogUtil.d("fileName = " + fileName);
				if (fileName.contains(String.valueOf(advertContent.packageName))) {
					File tempFile = new File(FileHelper.getAppDir() + fileName);
					tempFile.delete();
				}
			}
		}
	}
    
    /**
     * 当前app是否在下载中
     * @param url
     * @return
     */
    public boolean isAppDownloading(String url){
    	WaquAdvertisement mAdvertContent = getAdvertContent(url);
        return mAdvertContent != null;
    }

    @Override
    public void start(String url, String filePath, long filePathSize) {
        // start passes its arguments through unchanged, while update, finish and error replace the
        // incoming id with the registered ad's adid.
        if (mDownloadListener != null && mAdvertContent != null && mAdvertContent.url.equals(url)) {
            mDownloadListener.start(url, filePath, filePathSize);
        }
    }

    @Override
    public void update(String id, String url, long filePathSize, long totalSize) {
        if (mDownloadListener != null && mAdvertContent != null && mAdvertContent.url.equals(url)) {
            mDownloadListener.update(mAdvertContent.adid, url, filePathSize, totalSize);
        }
    }

    /**
     * Forwarding happens first; then the tracked entry for the URL is removed and logged with r:1.
     */
    @Override
    public void finish(String id, String url, String filePath) {
        if (mDownloadListener != null && mAdvertContent != null && mAdvertContent.url.equals(url)) {
            mDownloadListener.finish(mAdvertContent.adid, url, filePath);
        }
        // The service is stopped once the list is empty, including after removing the last ad below.
        if (!CommonUtil.isEmpty(mAdvertContents)){
            WaquAdvertisement mAdvertContent = getAdvertContent(url);
            if(mAdvertContent != null && mAdvertContents.contains(mAdvertContent)){
                mAdvertContents.remove(mAdvertContent);
                Analytics.getInstance().event("dge", "gid:" + mAdvertContent.adid, "title:" + mAdvertContent.title, "seq:" + System.currentTimeMillis(), "r:1");
            }
        }
        if (CommonUtil.isEmpty(mAdvertContents)) {
            stopApkDownLoadService();
        }
    }

    /**
     * Mirrors finish, but logs r:0 so analytics can tell failures from completed downloads.
     */
    @Override
    public void error(String id, String url) {
        if (mDownloadListener != null && mAdvertContent != null && mAdvertContent.url.equals(url)) {
            mDownloadListener.error(mAdvertContent.adid, url);
        }
        if (!CommonUtil.isEmpty(mAdvertContents)){
            WaquAdvertisement mAdvertContent = getAdvertContent(url);
            if(mAdvertContent != null && mAdvertContents.contains(mAdvertContent)){
                mAdvertContents.remove(mAdvertContent);
                Analytics.getInstance().event("dge", "gid:" + mAdvertContent.adid, "title:" + mAdvertContent.title, "seq:" + System.currentTimeMillis(), "r:0");
            }
        }
        if (CommonUtil.isEmpty(mAdvertContents)) {
            stopApkDownLoadService();
        }
    }

    /**
     * Returns the first tracked ad whose url equals the given one, or null when nothing matches or
     * the list is empty; tracked ads must have a non-null url.
     */
    private WaquAdvertisement getAdvertContent(String url){
        if(!CommonUtil.isEmpty(mAdvertContents)) {
            for(WaquAdvertisement advertContent : mAdvertContents){
                if(advertContent.url.equals(url)){
                    return advertContent;
                }
            }
        }
        return null;
    }

}
