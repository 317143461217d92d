/*
 * Downloads a promoted app's apk on a background thread into a .tmp file, showing percent progress
 * in a notification, then renames the file to its final name. On success it cancels the notice and
 * opens the installer; on failure it deletes the temp file and shows a failed, dismissable notice.
 * Each stage (start, progress, finish, error) is posted to the main thread for the optional
 * listener. An advertisement must be set, by the Ad constructor or setAdvert, before
 * downloadApkAndNotice runs.
 */
package com.belvilor.android.general_video.ad.download;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.belvilor.android.framework.store.model.Ad;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ad.SystemUtil;
import com.belvilor.android.general_video.ad.listener.MDownloadListener;
import com.belvilor.android.general_video.ad.model.WaquAdvertisement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载推广应用的apk并在通知栏显示进度, 完成后提示安装. The file is written under a temporary name
 * and renamed when complete, so the app dir holds only finished apks. The listener is called on
 * the main thread.
 */
public class ApkDownloadNotice {

    private Context mContext;
    private WaquAdvertisement mAdvert;
    private MDownloadListener mDownloadListener;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ApkDownloadNotice(Context context) {
        // Only the application context is stored, so the download thread, which outlives this
        // call, holds no Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * 列表横幅广告: its app is the apk's address.
     */
    public ApkDownloadNotice(Context context, Ad ad) {
        this(context);
        mAdvert = new WaquAdvertisement();
        // Only the address is copied from the ad; no package name is set here.
        mAdvert.url = ad.app;
    }

    public void setAdvert(WaquAdvertisement advert) {
        mAdvert = advert;
    }

    public void setDownloadListener(MDownloadListener listener) {
        mDownloadListener = listener;
    }

    /**
     * 保存的文件名: 包名_#_版本号.apk, or the address's file name when the ad names no package.
     */
    private String getSaveName() {
        // Example: an advertisement with no package and a url ending in /files/demo.apk saves as
        // demo.apk.
        return StringUtil.isNotNull(mAdvert.packageName) ? SystemUtil.generateApkName(mAdvert.packageName, mAdvert.versionCode)
                : Uri.parse(mAdvert.url).getLastPathSegment();
    }

    public void downloadApkAndNotice() {
        final String url = mAdvert.url;
        final String filePath = FileHelper.getAppDir() + getSaveName();
        final String title = StringUtil.isNotNull(mAdvert.appName) ? mAdvert.appName : getSaveName();
        // The notice id is the url's hash, so two downloads of the same url update one
        // notification.
        final int noticeId = url.hashCode();
        final NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.app_icon).setContentTitle(title).setContentText("正在下载...").setOngoing(true);
        new Thread() {
            @Override
            public void run() {
                File temp = new File(filePath + ".tmp");
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Any status but 200 is thrown. The catch below then shows the failed notice
                    // and posts the error.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("http " + conn.getResponseCode() + " for " + url);
                    }
                    // When the server sends no length this is -1. total is then not positive, so
                    // the notice bar is never redrawn, although listener updates still run.
                    final long total = conn.getContentLength();
                    // The app dir must exist before the temp file is opened inside it.
                    new File(FileHelper.getAppDir()).mkdirs();
                    post(0, 0, total);
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(temp);
                    try {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        int n;
                        int percent = -1;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            done += n;
                            // the notice is redrawn once per percent, the listener on every block
                            if (total > 0 && done * 100 / total != percent) {
                                // Percent starts at -1, so the first block always redraws. For a
                                // 200000-byte file, a first 8192-byte block gives 8192*100/200000
                                // = 4, and the next block (16384 bytes) gives 8.
                                percent = (int) (done * 100 / total);
                                manager.notify(noticeId, builder.setProgress(100, percent, false).build());
                            }
                            post(1, done, total);
                        }
                    } finally {
                        // Both streams close before the rename, even when the copy throws.
                        out.close();
                        in.close();
                    }
                    // The rename happens only after the copy finishes, so the final name never
                    // holds a partial file.
                    if (!temp.renameTo(new File(filePath))) {
                        throw new java.io.IOException("cannot rename " + temp);
                    }
                    manager.cancel(noticeId);
                    post(2, 0, 0);
                    // The installer opens only once the file carries its final name.
                    SystemUtil.installApk(mContext, filePath);
                } catch (Exception e) {
                    LogUtil.e(e);
                    // Only the temp file is removed on failure; an earlier finished apk under the
                    // final name is left alone.
                    temp.delete();
                    // Turning off ongoing lets the user swipe the failure notice away, and
                    // progress 0,0 drops the bar.
                    manager.notify(noticeId, builder.setOngoing(false).setProgress(0, 0, false).setContentText("下载失败").build());
                    post(3, 0, 0);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }

            /** 0 start, 1 progress, 2 finished, 3 error */
            private void post(final int what, final long done, final long total) {
                // The listener is read when the runnable runs on the main looper, so one set or
                // cleared later affects every event still queued.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDownloadListener == null) {
                            return;
                        }
                        if (what == 0) {
                            mDownloadListener.start(url, filePath, total);
                        } else if (what == 1) {
                            mDownloadListener.update(mAdvert.adid, url, done, total);
                        } else if (what == 2) {
                            mDownloadListener.finish(mAdvert.adid, url, filePath);
                        } else {
                            mDownloadListener.error(mAdvert.adid, url);
                        }
                    }
                });
            }
        }.start();
    }
}
