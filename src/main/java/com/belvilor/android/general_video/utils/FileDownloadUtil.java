/*
 * Downloads a URL to a file on a background thread. doDownload streams the body into a sibling
 * temp file and posts a progress message each time the whole percent changes. download then posts
 * one final done or failed message, chosen from doDownload's boolean.
 */
package com.belvilor.android.general_video.utils;

import android.os.Handler;

import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件: runs on its own thread and reports to the handler with what 1 (arg1 = percent),
 * 2 (done) or 3 (failed). The file is written to a ".tmp" beside it and renamed when complete.
 */
public class FileDownloadUtil {

	public static final int MSG_PROGRESS = 1;
	public static final int MSG_DONE = 2;
	public static final int MSG_FAILED = 3;

	public void download(final String url, final String fileName, final Handler handler) {
		new Thread(() -> handler.sendEmptyMessage(doDownload(url, fileName, handler) ? MSG_DONE : MSG_FAILED)).start();
	}

	private boolean doDownload(String url, String fileName, Handler handler) {
		File file = new File(fileName);
		File tmp = new File(fileName + ".tmp");
		HttpURLConnection conn = null;
		try {
			// A fileName with no parent folder makes getParentFile null, and the resulting
			// exception ends in the catch as a failure.
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// The length is -1 when the server sends none, and progress then stays at 0.
			long total = conn.getContentLength();
			long done = 0;
			int lastPercent = -1;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					// Example: 4,096 of 8,192 bytes gives 50, and done*100 is computed in long.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						handler.obtainMessage(MSG_PROGRESS, percent, 0).sendToTarget();
					}
				}
			}
			// Only a fully read stream reaches the rename, and a failed rename also counts as
			// failure.
			return tmp.renameTo(file);
		} catch (Exception e) {
			LogUtil.e(e);
			// A partial temp file is removed, so the target name never holds a half-written
			// download.
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
