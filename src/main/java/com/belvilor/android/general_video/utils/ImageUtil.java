/*
 * File helpers for images: copying a file, turning a picked image Uri into a filesystem path, and
 * writing a Bitmap as JPEG. Each helper catches its IO errors, logs them, and reports failure as
 * false or null instead of throwing.
 */
package com.belvilor.android.general_video.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.belvilor.android.framework.utils.LogUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片文件: copy, resolve a picked image's path, save a bitmap as JPEG.
 */
public class ImageUtil {

	public static boolean copy(String from, String to) {
		try {
			FileUtils.copyFile(new File(from), new File(to));
			return true;
		} catch (IOException e) {
			LogUtil.e(e);
			return false;
		}
	}

	/** file:// 直接取路径, content:// 从媒体库查出文件路径; 查不到返回 null */
	public static String getRealPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Asks the provider only for the DATA column, the file path the media store keeps for
			// that row.
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			// A null or empty result falls through to the final null.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			// The cursor is closed on every path, including the return inside try.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public static boolean saveBitmapToFile(Bitmap bitmap, String path, int quality) {
		File file = new File(path);
		// A bare file name has no parent folder, so mkdirs is skipped.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// quality is the JPEG quality, 0 to 100, and the result is compress's own success
			// flag.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			LogUtil.e(e);
			return false;
		} finally {
			if (out != null) {
				try {
					// A close error is only logged and does not change the result already
					// returned.
					out.close();
				} catch (IOException e) {
					LogUtil.e(e);
				}
			}
		}
	}
}
