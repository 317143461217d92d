/*
 * Callbacks for one APK download's start, progress, completion and failure, each carrying the
 * download URL.
 */
package com.belvilor.android.general_video.ad.listener;

public interface MDownloadListener {
    void start(String url, String filePath, long filePathSize);
    void update(String id, String url, long filePathSize, long totalSize);
    void finish(String id, String url, String filePath);
    void error(String id, String url);
}
