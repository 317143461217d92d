/*
 * Stand-in for the Tencent IM SDK (served by no registry), with only the members the app calls.
 * One stored size of a sent picture: its bytes are kept in memory and handed out by getImage;
 * its url is the file it was read from (there is no download server).
 */
package com.tencent;

public class TIMImage {

	private final TIMImageType mType;
	private final String mUuid;
	private final String mUrl;
	private final byte[] mData;
	private final long mWidth;
	private final long mHeight;

	TIMImage(TIMImageType type, String uuid, String url, byte[] data, long width, long height) {
		mType = type;
		mUuid = uuid;
		mUrl = url;
		mData = data;
		mWidth = width;
		mHeight = height;
	}

	public TIMImageType getType() {
		return mType;
	}

	public String getUuid() {
		return mUuid;
	}

	public String getUrl() {
		return mUrl;
	}

	public long getSize() {
		return mData.length;
	}

	public long getWidth() {
		return mWidth;
	}

	public long getHeight() {
		return mHeight;
	}

	public void getImage(final TIMValueCallBack<byte[]> cb) {
		TIMManager.post(new Runnable() {
			@Override
			public void run() {
				cb.onSuccess(mData.clone());
			}
		});
	}
}
