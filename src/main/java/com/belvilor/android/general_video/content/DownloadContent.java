package com.belvilor.android.general_video.content;

/**
 * 一个待下载的文件: url into desFilePath; type 1 is an AR zip, renamed with its version.
 */
public class DownloadContent {

	public String url;
	public String desFilePath;
	public int priority;
	public int type;
	public String version;

	public DownloadContent(String url, String desFilePath) {
		this.url = url;
		this.desFilePath = desFilePath;
	}
}
