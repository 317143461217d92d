/*
 * Handles the outcome of one resumable image upload to Alibaba Cloud OSS for a queued dynamic
 * picture row. The base class drives the transfer and calls back here. On success, the URL is read
 * from the OSS server-callback body, stored on the row, and publishing is handed to the
 * UploadDynamicControl singleton. On failure, retry state is saved or the row is dropped, and the
 * controller is asked to continue.
 */
package com.belvilor.android.general_video.dynamic.manager;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.google.gson.Gson;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.pgc.upload.manager.BaseResuambleUpload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResuambleUploadDynamic extends BaseResuambleUpload<DynamicPic> {
	public ResuambleUploadDynamic(OSS oss,STSData sts){
		this.oss = oss;
		this.stsData = sts;
	}

	@Override
	protected void sendProgressHandler(long currentSize, long totalSize) {
		LogUtil.d("上传动态  ： "+"上传阿里云进度" + currentSize);
	}

	@Override
	public void sendHandler(int what) {}

	@Override
	protected void onUploadSuccess(ResumableUploadResult result) {
		LogUtil.d("上传动态  ： "+"上传阿里云成功");
		Gson gson = new Gson();
		// Gson maps the callback body's success and url keys onto CallbackServerReturn; a null
		// body yields null, which the check below treats as a failure.
		CallbackServerReturn callbackServerReturn = gson.fromJson(result.getServerCallbackReturnBody(),CallbackServerReturn.class);
		if(callbackServerReturn != null && callbackServerReturn.success && StringUtil.isNotNull(callbackServerReturn.url)){
			ArrayList<String> picUrls = new ArrayList<String>();
			picUrls.add(callbackServerReturn.url);
			// The row ends up with exactly one URL, replacing any earlier list.
			uploadObject.picUrls = picUrls;
			LogUtil.d("上传动态  ： "+"阿里云获取地址 = "+callbackServerReturn.url);
			uploadObject.aliStatus = 10;
		}else{
			LogUtil.d("上传动态  ： "+"没有拿到阿里云地址");
			// This aliStatus is written again by onUploadFail, which also increments tryCount and
			// persists the row.
			uploadObject.aliStatus = 3;
			onUploadFail();
			return;
		}
		// tryCount is reset before publishing so the controller's retryUploadToServer counts
		// server attempts from zero.
		uploadObject.publishStatus = 1;
		uploadObject.tryCount = 0;
		DaoManager.getDao(DynamicPicDao.class).update(uploadObject);
		UploadDynamicControl.getInstance().uploadDynamicToServer();
	}

	@Override
	protected void onUploadFail() {
		LogUtil.d("上传动态  ： "+"上传阿里云失败");
		File file = new File(uploadPath);
		// If the local image is gone the row can never be re-uploaded, so it is deleted instead of
		// being marked for another try.
		if(!file.exists()){
			CommonUtil.showToast(WaquApplication.getInstance(), "本地文件不存在", 0);
			DaoManager.getDao(DynamicPicDao.class).delete(uploadObject);
		}else{
			uploadObject.aliStatus = 3;
			uploadObject.publishStatus = 2;
			uploadObject.tryCount++;
			DaoManager.getDao(DynamicPicDao.class).update(uploadObject);
		}
		// Both branches end by handing control back to the controller so the queue keeps moving.
		UploadDynamicControl.getInstance().start();
	}
	private class CallbackServerReturn{
		public boolean success;
		public String url;
	}
}
