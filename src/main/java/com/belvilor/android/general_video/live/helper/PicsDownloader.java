/*
 * Collects image URLs and downloads them all into one destination path through the shared
 * GifDownloader. addUrls fills mUrls, and startDownload queues one task per URL. Each completed
 * URL is removed from mUrls, and the listener's onComplete fires once the list is empty. Failures
 * are reported per URL but leave that URL in the list.
 */
package com.belvilor.android.general_video.live.helper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.belvilor.android.framework.utils.CommonUtil;


/**
 * 主要下载直播间的图片
 * 
 */
public class PicsDownloader {

	private static PicsDownloader mInstance;
	List<String> mUrls = new ArrayList<String>();
	private String mDesFilePath;

	public PicsDownloader(String path){
		mDesFilePath = path;
	}

	/**
	 * filePath only matters on the first call; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static PicsDownloader getInstance(String filePath) {
		if(null == mInstance) {
			mInstance = new PicsDownloader(filePath);
		}
		return mInstance;
	}

	/**
	 * 添加需要下载的file
	 */
	public void addUrls(String... urls) {
		for(String url: urls) {
			mUrls.add(url);
		}
	}

	/**
	 * 下载，失败时通知监听者；所有下载完成后回调 onComplete
	 */
	public void startDownload(final PicsDownloadListener listener) {

		// With no URLs added, nothing is queued and neither listener method is called.
		for(final String url: mUrls) {
			GifDownloader.getInstance().addDownloadTask(url, mDesFilePath,new GifDownloader.DownloadListener() {
				@Override
				public void onComplete(File file) {
					if(!CommonUtil.isEmpty(mUrls) && mUrls.contains(url)) {
						mUrls.remove(url);
					}
					// A failed URL is never removed, so after any failure this check cannot pass
					// and onComplete does not fire.
					if(CommonUtil.isEmpty(mUrls)) {
						listener.onComplete();
					}
				}
				@Override
				public void onFailed(String errorMessage) {
					listener.onFailed(errorMessage, url);
				}
			});
		}
		
	}
	
	public interface PicsDownloadListener {
		
		public void onComplete();
		
		public void onFailed(String errorMessage, String url);
	}
}
