package com.belvilor.android.general_video.dynamic.interfacer;

import com.belvilor.android.general_video.dynamic.model.DynamicInfo;

/**
 * 动态回调
 */
public interface DynamicActionListener {
	//动态删除成功
	void dynamicDeleteSuccess(String id);
	//动态发送评论
	void dynamicSendComment(DynamicInfo dynamicInfo,int position);
}
