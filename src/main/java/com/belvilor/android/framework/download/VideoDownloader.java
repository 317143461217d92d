package com.belvilor.android.framework.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.dao.DownloadableVideoDao;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 视频下载: fetches a video's first play url into dir/<wid>/, keeps its downloadStatus in the store
 * (1 downloading, 3 done, back to 0 on failure) and tells the one registered handler: what 0 start,
 * 1 progress (obj the video, arg1/arg2 done and total KB), 2 finished, 3 error. A finished video is
 * broadcast as ACTION_LOCAL_TO_ADD for the local list.
 */
public class VideoDownloader {

	/** 本地视频增加 / 减少 (extras: "package", "waqu_extra_video") */
	public static final String ACTION_LOCAL_TO_ADD = "com.belvilor.android.action_local_to_add";
	public static final String ACTION_LOCAL_TO_REDUCE = "com.belvilor.android.action_local_to_reduce";

	private static VideoDownloader mInstance;

	private Handler mHandler;

	public static synchronized VideoDownloader getInstance() {
		if (mInstance == null) {
			mInstance = new VideoDownloader();
		}
		return mInstance;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	private void send(int what, DownloadableVideo video, long done, long total) {
		Handler handler = mHandler;
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, (int) (done / 1024), (int) (total / 1024), video));
		}
	}

	private static <T extends DownloadableVideo> boolean isGivenUp(T video, DownloadableVideoDao<T> dao) {
		T now = dao.load(video.id);
		return now == null || (now instanceof KeepVideo && ((KeepVideo) now).keepDownload == 0);
	}

	/**
	 * Blocks until the download ends. The file is written beside the wid folder and moved in only
	 * when complete, so the folder holds a file only for a finished video.
	 */
	public <T extends DownloadableVideo> boolean download(T video, String dir, DownloadableVideoDao<T> dao) {
		if (CommonUtil.isEmpty(video.urls) || video.urls.get(0).url == null) {
			return false;
		}
		String url = video.urls.get(0).url;
		String path = Uri.parse(url).getPath();
		int dot = path == null ? -1 : path.lastIndexOf('.');
		String ext = dot < 0 || path.indexOf('/', dot) > 0 ? "mp4" : path.substring(dot + 1);
		File temp = new File(dir, video.wid + ".tmp");
		video.downloadStatus = 1;
		dao.save(video);
		send(0, video, 0, 0);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("http " + conn.getResponseCode() + " for " + url);
			}
			long total = conn.getContentLength();
			long done = 0;
			new File(dir).mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[8192];
				int n;
				long sent = 0;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					// progress once a second: 我的下载 takes the speed from the KB between two of them
					if (System.currentTimeMillis() - sent >= 1000) {
						sent = System.currentTimeMillis();
						send(1, video, done, total);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// deleted or its download given up meanwhile (我的下载's long press): not moved in nor kept again
			if (isGivenUp(video, dao)) {
				temp.delete();
				return false;
			}
			File wdir = new File(dir, video.wid);
			wdir.mkdirs();
			if (!temp.renameTo(new File(wdir, "0." + ext))) {
				throw new java.io.IOException("cannot move " + temp + " into " + wdir);
			}
		} catch (Exception e) {
			LogUtil.e(e);
			temp.delete();
			// one given up meanwhile stays so, its row not saved back
			if (!isGivenUp(video, dao)) {
				video.downloadStatus = 0;
				dao.save(video);
			}
			send(3, video, 0, 0);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		video.downloadStatus = DownloadableVideo.STATUS_DOWNLOADED;
		dao.save(video);
		send(2, video, 0, 0);
		Intent intent = new Intent(ACTION_LOCAL_TO_ADD);
		intent.putExtra("package", Application.getInstance().getPackageName());
		intent.putExtra("waqu_extra_video", video);
		Application.getInstance().sendBroadcast(intent);
		return true;
	}
}
