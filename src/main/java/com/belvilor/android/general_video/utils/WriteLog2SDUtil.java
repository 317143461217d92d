package com.belvilor.android.general_video.utils;

import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 同步日志: append collects timed lines of a data sync, writeLog adds them to sync_log.txt in the
 * app's folder and starts a new batch.
 */
public class WriteLog2SDUtil {

	private static final StringBuilder sBuffer = new StringBuilder();

	public static synchronized void append(String msg) {
		sBuffer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()))
				.append(' ').append(msg).append('\n');
	}

	public static synchronized void writeLog() {
		if (sBuffer.length() == 0) {
			return;
		}
		FileWriter writer = null;
		try {
			writer = new FileWriter(new File(FileHelper.getAppDir(), "sync_log.txt"), true);
			writer.write(sBuffer.toString());
		} catch (IOException e) {
			LogUtil.e(e);
		} finally {
			sBuffer.setLength(0);
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					LogUtil.e(e);
				}
			}
		}
	}
}
