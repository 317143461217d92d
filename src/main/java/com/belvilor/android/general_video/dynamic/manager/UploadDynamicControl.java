/*
 * Drives the queue of pending dynamic pictures one row at a time through a lazily created
 * singleton. startUpload checks network and login, then loads a row from DynamicPicDao. If an OSS
 * URL is already stored, the row is published straight to the app server; otherwise STS
 * credentials are requested and a resumable OSS upload starts on a background thread. Each outcome
 * persists aliStatus, publishStatus and tryCount on the shared uploadObject before calling start()
 * again. Final success, and failures once tries reach the limit, are announced by local broadcast.
 */
package com.belvilor.android.general_video.dynamic.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.content.STData;
import com.belvilor.android.general_video.dynamic.service.UploadDynamicService;
import com.belvilor.android.general_video.dynamic.task.UploadDynamicSTSDataTask;
import com.belvilor.android.general_video.dynamic.task.UploadDynamicTask;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.pgc.upload.manager.BaseUploadControler;
import com.belvilor.android.general_video.pgc.upload.service.UploadHelper;

import java.io.File;

/**
 * 动态上传控制
 * 1)如果阿里云和服务器没有数据开始上传->阿里云上传.
 * 2)阿里云上传成功，服务器上传失败 直接上传动态
 */
public class UploadDynamicControl extends BaseUploadControler<DynamicPic> implements UploadDynamicSTSDataTask.UploadDynamicSTSDataListener {
	/**
	 * Created on the first getInstance call; all callers share this one controller and its current
	 * uploadObject.
	 */
	public static UploadDynamicControl mUploadDynamicControl;
	public static  UploadDynamicControl getInstance(){
		if(mUploadDynamicControl == null)
			mUploadDynamicControl = new UploadDynamicControl();
        return mUploadDynamicControl;
	}

	@Override
	public void sendHandler(int what, DynamicPic resource) {

	}

	/**
	 * 开始上传
	 */
	@Override
	public void startUpload(){
		if(!NetworkUtil.isConnected(WaquApplication.getInstance())){
			UploadHelper.getInstance().stopDynamicUpload();
			return;
		}

		// The loaded row becomes the shared uploadObject that every later callback in this class
		// reads and updates.
		uploadObject = getUploadingDynamic();
		if(uploadObject == null){
			LogUtil.d("上传动态  ： "+"数据库没有数据");
			UploadHelper.getInstance().stopDynamicUpload();
			return;
		}
		LogUtil.d("上传动态  ： " + "数据库获取动态数据 = " + uploadObject.nativePic);
		LogUtil.d("上传动态  ： "+"数据库获取动态数据状态 = "+uploadObject.aliStatus);
		if(StringUtil.isNull(uploadObject.nativePic)){
			//没有本地图片，跳过
			start();
			return;
		}
		// aliStatus 10 is the value ResuambleUploadDynamic writes after OSS returned a URL, so
		// only the server publish can still be outstanding.
		if(uploadObject.aliStatus == 10){
			LogUtil.d("上传动态  ： "+"上传阿里云成功,上传后台服务器失败，开始重新上传");
			// publishStatus 0 is what a successful server publish writes, so such a row is
			// finished and is removed rather than sent again.
			if(uploadObject.publishStatus == 0){
				LogUtil.d("上传动态  ： "+"上传阿里云成功,上传后台服务器成功异常条目，删除，开始上传下一条");
				DaoManager.getDao(DynamicPicDao.class).delete(uploadObject);
				start();
			} else{
				if(!CommonUtil.isEmpty(uploadObject.picUrls))
				    uploadDynamicToServer();
				else if(StringUtil.isNotNull(uploadObject.nativePic)){
					// With the stored URL list empty, the row is reset to the failure values so a
					// later pass falls into the else branch below and uploads the image again.
					uploadObject.aliStatus = 3;
					uploadObject.publishStatus = 2;
					DaoManager.getDao(DynamicPicDao.class).update(uploadObject);
					start();
				}else
					start();
			}
		}else{	//获取sts数据后上传阿里云
			// The row is marked in progress and persisted before the STS request, so the stored
			// row shows the attempt while the credentials request is pending.
			uploadObject.publishStatus = 1;
			uploadObject.aliStatus = 4;
			DaoManager.getDao(DynamicPicDao.class).update(uploadObject);
			// The OSS object name is the current time in milliseconds plus .jpg, and the size
			// passed is that of the local file at nativePic.
			UploadDynamicSTSDataTask mTask = new UploadDynamicSTSDataTask(WaquApplication.getInstance(),System.currentTimeMillis() + ".jpg",
					FileHelper.getDirSize(new File(uploadObject.nativePic)), this);
			mTask.start(STData.class);
		}
	}

	private DynamicPic getUploadingDynamic(){
		DynamicPic pic = null;
		// When logged out this stops the upload service itself and returns null, so startUpload
		// also takes its no-data branch.
		if (!Session.getInstance().isLogined()) {
			UploadHelper.getInstance().stopDynamicUpload();
		}else{
			pic = DaoManager.getDao(DynamicPicDao.class).getFailDynamic();
		}
		return pic;
	}

	@Override
	public void startResuambleUpload(final STSData sts){
		// The upload only starts while UploadDynamicService is running; otherwise nothing happens
		// and the row keeps the in-progress values written in startUpload.
		if(WaquApplication.isRuningService(WaquApplication.getInstance(), UploadDynamicService.class.getName())){
			final ResuambleUploadDynamic upload = new ResuambleUploadDynamic(getOssClient(WaquApplication.getInstance(),sts),sts);
			upload.setUploadObject(uploadObject);
			resuambleUpload = upload;
			// The resumable upload runs on a new thread, and its outcome comes back through the
			// success and fail handlers of ResuambleUploadDynamic.
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run() {
					LogUtil.d("上传动态  ： "+"开始上传");
					upload.resumableUploadWithRecordPathSetting();
				}
			});
			thread.start();
		}
	}

	@Override
	public void onUploadDynamicSTSDataFail() {
		uploadObject.aliStatus = 3;
		uploadObject.publishStatus = 2;
		uploadObject.tryCount++;
		DaoManager.getDao(DynamicPicDao.class).update(uploadObject);
		tellFailedForGood();
		CommonUtil.showToast(WaquApplication.getInstance(),WaquApplication.getInstance().getString(R.string.get_sts_fail),0);
		// The database is queried again only to decide whether to stop; this does not replace
		// uploadObject, and it returns null when logged out or when nothing is left.
		if(getUploadingDynamic() == null)
			UploadHelper.getInstance().stopDynamicUpload();
		else
		    start();
	}

	@Override
	public void onUploadDynamicSTSDataSuccess(STSData stsData) {
		if(stsData != null){
			//处理上传状态
			LogUtil.d("上传动态  ： "+"获取动态成功");
			// tryCount is only reset in memory here; ResuambleUploadDynamic persists it when the
			// upload reports back.
			uploadObject.tryCount = 0;
			startResuambleUpload(stsData);
	    }else{
			// A null credential result is handled like a failed request, but without the toast or
			// the stop check.
			uploadObject.tryCount++;
			uploadObject.aliStatus = 3;
			uploadObject.publishStatus = 2;
			DaoManager.getDao(DynamicPicDao.class).update(uploadObject);
			tellFailedForGood();
			start();
		}
	}

	/** Once its tries are spent, the pages showing the dynamic are told it failed (its card offers 重发 and 删除). */
	private void tellFailedForGood() {
		// A tryCount at or above MAX_TRY triggers the fail broadcast, whose dynamic_ic extra
		// carries the row's did, the same key the success broadcast uses.
		if (uploadObject.tryCount >= DynamicPic.MAX_TRY) {
			Intent intent = new Intent("action_upload_dynamic_fail");
			intent.putExtra("dynamic_ic", uploadObject.did);
			LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
		}
	}

	public void uploadDynamicToServer(){
		UploadDynamicTask task = new UploadDynamicTask(uploadObject, new UploadDynamicTask.UploadDynamicListener() {
			@Override
			public void onSuccess(ResultInfoContent resultInfoContent) {
				LogUtil.d("上传动态  ： "+"上传阿里云成功,上传后台服务器失败，重新上传成功");
				// publishStatus 0 marks the row as published; startUpload deletes such rows if
				// they come back with aliStatus 10.
				uploadObject.publishStatus = 0;
				DaoManager.getDao(DynamicPicDao.class).update(uploadObject);
				Intent intent = new Intent("action_upload_dynamic_success");
				intent.putExtra("dynamic_ic",uploadObject.did);
				LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
				start();
			}

			@Override
			public void onFail() {
				LogUtil.d("上传动态  ： "+"上传阿里云成功,上传后台服务器失败，重新上传失败");
				//失败
				retryUploadToServer();
			}

			@Override
			public void onFailDelete(ResultInfoContent resultInfoContent) {
				LogUtil.d("上传动态  ： "+"上传阿里云成功,上传后台服务器失败，重新上传失败");
				//服务器处理失败，删除条目
				if(resultInfoContent != null){
					// A server status of 1 or 2 means the row cannot be published, so it is
					// deleted; any other status, or a null result, goes through the normal retry
					// path.
					if(resultInfoContent.status == 1 || resultInfoContent.status == 2){
						DaoManager.getDao(DynamicPicDao.class).delete(uploadObject);
						start();
					}else{
						retryUploadToServer();
					}
				}else{
					retryUploadToServer();
				}
			}
		});
		task.start(1, ResultInfoContent.class);
	}

	private void retryUploadToServer(){
		// Starting from tryCount 0, the first failure sets 1 and resends, and the second sets 2
		// and resends. The third sees 2 > 1, sets publishStatus 2 and tryCount 3 and persists, so
		// one pass makes three server attempts before the row is left for later.
		if(uploadObject.tryCount > 1){
			uploadObject.publishStatus = 2;
			uploadObject.tryCount++;
			DaoManager.getDao(DynamicPicDao.class).update(uploadObject);
			tellFailedForGood();
			start();
		}else{
			uploadObject.tryCount++;
			uploadDynamicToServer();
		}
	}
}
