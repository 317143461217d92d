/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * A picture element: the file at its path is read when the message is sent, and kept as the
 * original and as its thumbnail.
 */
package com.tencent;

import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TIMImageElem extends TIMElem {

	private String mPath;
	private int mLevel;
	private final List<TIMImage> mImages = new ArrayList<TIMImage>();

	public void setPath(String path) {
		mPath = path;
	}

	public String getPath() {
		return mPath;
	}

	public void setLevel(int level) {
		mLevel = level;
	}

	public List<TIMImage> getImageList() {
		return mImages;
	}

	@Override
	public TIMElemType getType() {
		return TIMElemType.Image;
	}

	/** Reads the picture for sending; false when the file can't be read. */
	boolean upload() {
		if (!mImages.isEmpty()) {
			return true;
		}
		byte[] data;
		try {
			data = Files.readAllBytes(new File(mPath).toPath());
		} catch (IOException | RuntimeException e) {
			return false;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		String uuid = UUID.randomUUID().toString();
		String url = Uri.fromFile(new File(mPath)).toString();
		mImages.add(new TIMImage(TIMImageType.Original, uuid, url, data, bounds.outWidth, bounds.outHeight));
		// The thumbnail is the same picture: the stand-in scales nothing.
		mImages.add(new TIMImage(TIMImageType.Thumb, uuid + "_thumb", url, data, bounds.outWidth, bounds.outHeight));
		return true;
	}
}
