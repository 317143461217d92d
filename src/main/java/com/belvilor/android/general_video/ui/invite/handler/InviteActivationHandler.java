/*
 * Keeps an activation code in one file in the app directory, and counts the device as activated
 * when the first line of that file is not empty. saveActivationCode replaces the file on each
 * call, and isActivation only reads it.
 */
package com.belvilor.android.general_video.ui.invite.handler;

import android.text.TextUtils;

import com.belvilor.android.framework.utils.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class InviteActivationHandler {

	private static final String FILE_NAME = "ac_code";
	
	// 激活码保存到本地
	public static void saveActivationCode(String code) {
		// The path is plain string concatenation, so no separator is added between the directory
		// and the file name.
		File file = new File(FileHelper.getAppDir() + FILE_NAME);
		
		// Any old file is deleted first, so each save starts from an empty file instead of adding
		// to the old code.
		if (file.exists()) {
			file.delete();
		}
		
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		FileWriter fw = null;
		try {
			// A failed create above is only logged, and the writer still tries to open the file;
			// any error here is also logged, not thrown.
			fw = new FileWriter(file);
			fw.write(code);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 本地判断是否已激活
	public static boolean isActivation() {
		File file = new File(FileHelper.getAppDir() + FILE_NAME);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			// Only the first line counts, so a code that starts with a line break reads as empty
			// and gives false.
			String result = reader.readLine();
			if (!TextUtils.isEmpty(result)) {
				return true;
			}
		} catch (Exception e) {
			// A missing file throws here and is only logged, so the method goes on to return
			// false.
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

}
