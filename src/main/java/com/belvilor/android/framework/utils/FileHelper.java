/*
 * Builds every app directory path from Session's root path, creates them all in init, and tells
 * whether a video's files are on disk. A video counts as local when its wid folder exists and
 * holds at least one entry in either the downloads or the offline directory; the lookup, size and
 * segment listing all follow that layout. It also deletes, sizes and formats files, moves folder
 * contents without overwriting, and finds the volume part of a root path.
 */
package com.belvilor.android.framework.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

import com.belvilor.android.framework.session.Session;

/**
 * 应用目录：都在 Session 的根目录下，以 / 结尾。已下载的视频以 wid 为目录名，目录内按文件名排序为分段。
 */
public class FileHelper {

	private static String dir(String name) {
		// Example: with root "/r/" and name "gif" the result is "/r/gif/"; the trailing separator
		// lets callers append a file name directly.
		return getRootDirectory() + name + File.separator;
	}

	public static String getRootDirectory() {
		// Rebuilt from Session on every call, so every directory getter follows a change of the
		// root path at once.
		return Session.getInstance().getRootPath() + File.separator;
	}

	public static String getAppDir() {
		return dir("apps");
	}

	public static String getRealDownloadsDir() {
		return dir("real_downloads");
	}

	public static String getOfflineDir() {
		return dir("videos");
	}

	public static String getImagesDir() {
		return dir("images");
	}

	public static String getUpLoadImagesDir() {
		return dir("upload_images");
	}

	public static String getUploadVideoDir() {
		return dir("upload_videos");
	}

	public static String getLiveCoverDir() {
		return dir("live_cover");
	}

	public static String getSnapDir() {
		return dir("qudian");
	}

	public static String getGifLoadDir() {
		return dir("gif");
	}

	public static String getWaquShowDir() {
		return dir("waqushow");
	}

	public static String getArDir() {
		return dir("ar");
	}

	/**
	 * 创建各目录
	 */
	public static void init() {
		for (String path : new String[] { getAppDir(), getRealDownloadsDir(), getOfflineDir(), getImagesDir(),
				getUpLoadImagesDir(), getUploadVideoDir(), getLiveCoverDir(), getSnapDir(), getGifLoadDir(),
				getWaquShowDir(), getArDir() }) {
			// mkdirs also creates missing parents, and its result is ignored, so an existing
			// directory and a failure both pass silently.
			new File(path).mkdirs();
		}
	}

	private static boolean hasVideo(String dir, String wid) {
		// list returns null for a missing path or a plain file and an empty array for an empty
		// folder; both count as not downloaded.
		String[] files = new File(dir, wid).list();
		return files != null && files.length > 0;
	}

	/** 视频在“下载”目录中 */
	public static boolean downloadRealDownVideo(String wid) {
		return hasVideo(getRealDownloadsDir(), wid);
	}

	/** 视频在离线目录中 */
	public static boolean downloadOfflineVideo(String wid) {
		return hasVideo(getOfflineDir(), wid);
	}

	/** 视频已在本地（任一目录） */
	public static boolean downloadVideo(String wid) {
		return downloadRealDownVideo(wid) || downloadOfflineVideo(wid);
	}

	/**
	 * 视频所在的本地目录，未下载返回 null
	 */
	public static String getVideoExistsDir(String wid) {
		// The downloads directory is checked first, so a wid present in both yields the downloads
		// path.
		if (downloadRealDownVideo(wid)) {
			return getRealDownloadsDir() + wid + File.separator;
		}
		if (downloadOfflineVideo(wid)) {
			return getOfflineDir() + wid + File.separator;
		}
		return null;
	}

	public static List<File> getVideoSegments(String wid, String localPath) {
		List<File> list = new ArrayList<File>();
		File[] files = localPath == null ? null : new File(localPath).listFiles();
		if (files != null) {
			// File sorts by path name, so segments come in lexical order: a file "10" sorts before
			// "2". Subfolders are skipped.
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile()) {
					list.add(f);
				}
			}
		}
		return list;
	}

	public static long getVideoLength(String wid) {
		String dir = getVideoExistsDir(wid);
		// A video not on disk counts as 0 bytes.
		return dir == null ? 0 : getDirSize(new File(dir));
	}

	public static void deleteVideoForDir(String wid, String dir) {
		FileUtils.deleteQuietly(new File(dir, wid));
	}

	public static void delete(String path) {
		FileUtils.deleteQuietly(new File(path));
	}

	/**
	 * 文件或目录（含子目录）的字节数
	 */
	public static long getDirSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		// sizeOfDirectory adds up the files in every subdirectory as well.
		return file.isDirectory() ? FileUtils.sizeOfDirectory(file) : file.length();
	}

	public static String formatFileSize(long size) {
		// Example: 512 gives "512B", 1536 gives "1.5K", 3145728 gives "3.0M", and from 1024 M up
		// two decimals are shown with "G".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1fK", size / 1024f);
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.1fM", size / 1024f / 1024f);
		}
		return String.format(Locale.US, "%.2fG", size / 1024f / 1024f / 1024f);
	}

	/**
	 * 把 fromDir 下的文件和目录移到 toDir，toDir 中已有的同名项不覆盖
	 */
	public static void cutDirFilesToDir(File fromDir, File toDir) {
		File[] files = fromDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			File target = new File(toDir, f.getName());
			// An item whose name already exists in toDir is skipped and left in fromDir.
			if (target.exists()) {
				continue;
			}
			try {
				// Passing true creates toDir when needed; a failed move is logged and the
				// remaining items are still tried.
				FileUtils.moveToDirectory(f, toDir, true);
			} catch (IOException e) {
				LogUtil.e(e);
			}
		}
	}

	/**
	 * 根目录所在分区的路径前缀（去掉 /.waqu/... 或 /Android/data/... 之后的部分）
	 */
	public static String getVolumePrefix(String rootPath) {
		for (String mark : new String[] { File.separator + ".waqu" + File.separator, File.separator + "Android" + File.separator + "data" + File.separator }) {
			int index = rootPath.indexOf(mark);
			// The hidden-folder marker is tried before the Android/data one, and index > 0 rejects
			// a marker at position 0; example: "/storage/sd1/Android/data/pkg" gives
			// "/storage/sd1", and with no marker the result is null.
			if (index > 0) {
				return rootPath.substring(0, index);
			}
		}
		return null;
	}
}
