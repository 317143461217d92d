/*
 * Builds the whole multipart body in memory: one part for each text param, then one for each file
 * with its bytes, then the closing delimiter. An IOException, such as an unreadable file, is
 * logged and rethrown. That makes start report onError(0) and send nothing.
 */
package com.belvilor.android.framework.lib;

import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * multipart/form-data请求: the text fields of getPostParams() and the files of getFileUploads().
 */
public abstract class MultipartStringRequestWrapper extends StringRequestWrapper {

	public abstract Map<String, File> getFileUploads();

	@Override
	byte[] getMultipartBody(String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ArrayMap<String, String> params = getPostParams();
			if (params != null) {
				for (int i = 0; i < params.size(); i++) {
					writePart(out, boundary, "name=\"" + params.keyAt(i) + "\"", null);
					// String.valueOf writes a null value as the text "null".
					out.write(String.valueOf(params.valueAt(i)).getBytes("UTF-8"));
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			Map<String, File> files = getFileUploads();
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					writePart(out, boundary, "name=\"" + entry.getKey() + "\"; filename=\"" + entry.getValue().getName() + "\"",
							"application/octet-stream");
					// The whole file is read into memory, so body size grows with file size.
					out.write(FileUtils.readFileToByteArray(entry.getValue()));
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The trailing "--" marks the last part.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			LogUtil.e(e);
			throw e;
		}
		return out.toByteArray();
	}

	private void writePart(ByteArrayOutputStream out, String boundary, String disposition, String contentType) throws IOException {
		StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
				.append("Content-Disposition: form-data; ").append(disposition).append("\r\n");
		if (contentType != null) {
			head.append("Content-Type: ").append(contentType).append("\r\n");
		}
		// The empty line ends the part headers; content follows directly.
		out.write(head.append("\r\n").toString().getBytes("UTF-8"));
	}
}
