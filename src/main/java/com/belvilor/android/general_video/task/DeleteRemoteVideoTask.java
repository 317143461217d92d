package com.belvilor.android.general_video.task;

/**
 * 删除服务器上的视频: the list hands its listener to the item menu, which reports the removed item back.
 */
public class DeleteRemoteVideoTask {

	public interface OnDeleteVideoListener<T> {
		void deleteVideoSuccess(T t);
	}
}
