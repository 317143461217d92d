/*
 * download() first works out which packages are missing and either answers at once or asks the
 * server for their URLs. The reply feeds a FilesDownloader that saves each zip into a directory of
 * its own for this call. unzip() installs each zip as it lands, and onComplete removes that
 * directory and posts the callback to the main looper. The listener and its two arguments travel
 * on the downloader rather than in captured locals.
 */
package com.belvilor.android.general_video.live.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.DownloadContent;
import com.belvilor.android.general_video.live.content.WaquShowContent;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.waqushow.ui.WaquShow;
import com.belvilor.android.general_video.waqushow.ui.WaquShowAsset;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载蛙趣秀: asks the server for the packages (zips) of a show's role, action and dresses that are not
 * on disk yet, downloads them through FilesDownloader, unpacks each into the show directory as
 * type/id/ and then hands the waiting show back to the listener on the main thread.
 */
public class WaquShowDownLoadHelper {

    public interface DownloadWaquShowListener {
        void onDownloadComplete(ImExtUserInfo tempXiu, WaquShow.PreviewShow previewShow);
    }

    /**
     * roleId is always checked, actionId may be null to skip the action, and dressIds may be null
     * with -1 entries skipped. Example: role "5" on disk, action "7" missing, dressIds {3, -1, 9}
     * with only 9 on disk, which gives ids "action/7,dress/3".
     */
    public static void download(String roleId, String actionId, String subAction, int[] dressIds, ImExtUserInfo tempXiu,
                                WaquShow.PreviewShow previewShow, DownloadWaquShowListener listener) {
        List<String> ids = new ArrayList<>();
        if (!WaquShowAsset.isRoleExist(roleId)) {
            ids.add("role/" + roleId);
        }
        if (actionId != null && !WaquShowAsset.isActionExist(subAction, actionId)) {
            ids.add("action/" + actionId);
        }
        for (int i = 0; dressIds != null && i < dressIds.length; i++) {
            if (dressIds[i] != -1 && !WaquShowAsset.isDressExist(String.valueOf(dressIds[i]))) {
                ids.add("dress/" + dressIds[i]);
            }
        }
        // When everything is already on disk the listener runs at once on the caller's thread,
        // unlike the download path, which posts it to the main looper.
        if (ids.isEmpty()) {
            listener.onDownloadComplete(tempXiu, previewShow);
            return;
        }
        final ParamBuilder params = new ParamBuilder();
        params.append("ids", TextUtils.join(",", ids));
        // 每次下载放在自己的目录: 两个秀同时要同一个包时, 各自下载, 谁先解开谁放进去
        final File downloadDir = new File(FileHelper.getWaquShowDir(), "download_" + System.nanoTime());
        final FilesDownloader downloader = new FilesDownloader();
        // The downloader keeps the caller's show data and listener so that onComplete can hand
        // them back unchanged.
        downloader.saveTempValue(tempXiu, previewShow, listener);
        new GsonRequestWrapper<WaquShowContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.parseGetUrl(params.getParamList(), WaquAPI.getInstance().WAQU_SHOW_FILES);
            }

            @Override
            protected void onSuccess(WaquShowContent response) {
                if (response == null || CommonUtil.isEmpty(response.mSubstances)) {
                    return;
                }
                List<DownloadContent> urls = new ArrayList<>();
                for (WaquShowContent.Substance substance : response.mSubstances) {
                    // Every file of this call goes into the same per-call directory, and the
                    // server's version travels along with each URL.
                    DownloadContent content = new DownloadContent(substance.downloadUrl, downloadDir.getPath());
                    content.version = substance.version;
                    urls.add(content);
                }
                downloader.addUrls(urls);
                downloader.startDownload(new FilesDownloader.FilesDownloadListener() {
                    @Override
                    public void onSingleComplete(String fileName, String desFilePath) {
                        // Each zip is installed as soon as its own download reports done, so
                        // installing does not wait for the whole batch.
                        unzip(new File(desFilePath, fileName));
                    }

                    @Override
                    public void onComplete() {
                        // unzip() has already deleted each zip it handled, so this only clears
                        // whatever is still left in the per-call directory.
                        FileUtils.deleteQuietly(downloadDir);
                        // On this path the listener is always called on the main thread, whatever
                        // thread the downloader reports on.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                downloader.mListener.onDownloadComplete(downloader.mTempXiu, downloader.mPreviewShow);
                            }
                        });
                    }

                    @Override
                    public void onFailed(String e, String url) {
                        // A failed file is only logged here and is not retried.
                        LogUtil.d("下载蛙趣秀失败 " + url + " " + e);
                    }
                });
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                // A failed request for the package list is only logged, and no download starts.
                LogUtil.d("蛙趣秀资源获取失败 " + errorCode);
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                LogUtil.d("蛙趣秀资源获取失败 " + errorCode);
            }
        }.start(WaquShowContent.class);
    }

    /**
     * "dress_3.zip" unpacks beside it, then is moved whole into dress/3/ (a show never sees it half
     * unpacked); when another download has put it there first, this copy is dropped.
     */
    private static void unzip(File zip) {
        // The file name must contain a dot; "dress_3.zip" gives name "dress_3" and the unpack
        // directory <download dir>/dress_3.
        String name = zip.getName().substring(0, zip.getName().lastIndexOf("."));
        File dir = new File(zip.getParentFile(), name);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                // Entries whose canonical path falls outside dir, such as "../x", are skipped so
                // nothing is written beyond the unpack directory. Directory entries are skipped
                // because openOutputStream creates the parent folders itself.
                if (!entry.isDirectory() && file.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                    try (OutputStream out = FileUtils.openOutputStream(file)) {
                        // ZipInputStream stops reading at the end of the current entry, so the
                        // copy takes only this entry's bytes.
                        IOUtils.copy(in, out);
                    }
                }
            }
            // Only the first underscore becomes a separator: "dress_3" maps to dress/3, and
            // "role_a_b" maps to role/a_b.
            File target = new File(FileHelper.getWaquShowDir(), name.replaceFirst("_", File.separator));
            target.getParentFile().mkdirs();
            // The result of renameTo is not checked; if the rename does not happen, dir stays
            // where it is and the delete below removes it.
            dir.renameTo(target);
        } catch (IOException e) {
            LogUtil.e(e);
        }
        // After a successful rename dir no longer exists, so this only cleans up after a failed
        // rename or an exception; the zip is deleted either way.
        FileUtils.deleteQuietly(dir);
        zip.delete();
    }
}
