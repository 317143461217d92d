/*
 * Runs network actions on snaps: toggling the user's upvote and publishing a local draft.
 * publishSnap asks UploadSTSDataTask for upload credentials. upload then runs a resumable OSS
 * upload on a worker thread and posts the outcome to the main thread. There the draft's DAO row
 * and video file are removed and ACTION_SNAP_PUBLISHED is broadcast. Each failure along the way
 * ends in the same publish-failed toast.
 */
package com.belvilor.android.general_video.snap;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.SnapDao;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.content.STData;
import com.belvilor.android.general_video.pgc.upload.manager.BaseResuambleUpload;
import com.belvilor.android.general_video.pgc.upload.manager.STSGetter;
import com.belvilor.android.general_video.pgc.upload.task.UploadSTSDataTask;
import com.google.gson.Gson;

import java.io.File;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.components.SimpleGsonRequestWrapper;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.content.ResultInfoContent;

public class SnapTask {

	public void praiseSnap(final Snap snap, final String refer) {
		if (snap != null) {
            // The state is captured once and picks the event name, the endpoint and the toast, so
            // one call toggles the upvote; snap.isUpvoted itself is not changed here.
            final boolean isUpvoted = snap.isUpvoted;

            Analytics.getInstance().event(isUpvoted ? "uvp" : "vp",
                    "info:" + snap.qudianId,
                    "type:qudian");

			new SimpleGsonRequestWrapper<ResultInfoContent>() {

				@Override
				protected String generalUrl() {
					return isUpvoted ? WaquAPI.getInstance().CANCEL_PRAISE_SNAP : WaquAPI.getInstance().PRAISE_SNAP;
				}

				@Override
				protected ArrayMap<String, String> getPostParams() {
					ArrayMap<String, String> mParams = PostParams.getPostParams();
					mParams.put("qudianId", snap.qudianId);
					return mParams;
				}

				@Override
				protected void onSuccess(ResultInfoContent responseObj) {
					// A null response shows nothing; an unsuccessful one shows the server's msg.
					if (responseObj != null) {
						if (responseObj.success) {
							if (isUpvoted) {
								CommonUtil.showToast("取消点赞成功");
							} else {
								CommonUtil.showToast("点赞成功");
							}
						} else {
							CommonUtil.showToast(responseObj.msg);
						}
					}
				}
			}.start(1, ResultInfoContent.class);
		}
	}

	/** 快拍发布成功的本地广播, extra "snap" 为发布后的快拍 */
	public static final String ACTION_SNAP_PUBLISHED = "snap_published";

	/**
	 * 发布一个本地草稿: 取上传凭证 (data "qudian"), 把剪好的视频传到阿里云, 服务端收到回调后建成快拍;
	 * 成功后删掉草稿并广播, 失败时草稿留着。
	 */
	public void publishSnap(final Snap draft) {
		final File file = new File(draft.localPath);
		// The file's size is sent with the credential request; File.length gives 0 if the file
		// does not exist.
		new UploadSTSDataTask(WaquApplication.getInstance(), "qudian", file.length(), draft.title, new UploadSTSDataTask.GetUploadSTSDataListener() {
			@Override
			public void onVideoSTSAuthFailure() {
				CommonUtil.showToast(WaquApplication.getInstance().getString(R.string.snap_publish_fail));
			}

			@Override
			public void onVideoSTSError() {
				// Errors reuse the auth-failure path, so both just toast.
				onVideoSTSAuthFailure();
			}

			@Override
			public void onVideoSTSSuccess(STData stsData) {
				final STSData sts = stsData.data;
				if (sts == null) {
					onVideoSTSAuthFailure();
					return;
				}
				// The upload starts off the calling thread; its results come back through the
				// main-looper Handler in upload.
				new Thread(new Runnable() {
					@Override
					public void run() {
						upload(draft, sts);
					}
				}).start();
			}
		}).start(STData.class);
	}

	private void upload(final Snap draft, final STSData sts) {
		// Created on the worker thread but bound to the main looper, so the runnables posted below
		// run on the main thread.
		final Handler main = new Handler(Looper.getMainLooper());
		BaseResuambleUpload<Snap> upload = new BaseResuambleUpload<Snap>() {
			{
				// The initializer sets the base class's client, credentials, source path and tag
				// object before the upload starts; the client reaches the credential's host over
				// https with a default configuration.
				oss = new OSSClient(WaquApplication.getInstance(), "https://" + sts.getHost(), new STSGetter(sts), new ClientConfiguration());
				stsData = sts;
				uploadPath = draft.localPath;
				uploadObject = draft;
			}

			@Override
			protected void sendProgressHandler(long currentSize, long totalSize) {
			}

			@Override
			public void sendHandler(int what) {
			}

			@Override
			protected void onUploadSuccess(ResumableUploadResult result) {
				// The server callback body is parsed as JSON, and its qudian object is taken as
				// the published snap.
				final Snap published = new Gson().fromJson(result.getServerCallbackReturnBody(), PublishResult.class).qudian;
				main.post(new Runnable() {
					@Override
					public void run() {
						// A reply without a snap counts as failure and keeps both the draft and
						// its file.
						if (published == null) {
							CommonUtil.showToast(WaquApplication.getInstance().getString(R.string.snap_publish_fail));
							return;
						}
						// The DAO row goes first, then the video file; the broadcast carries the
						// published snap, not the draft.
						DaoManager.getDao(SnapDao.class).delete(draft);
						new File(draft.localPath).delete();
						CommonUtil.showToast(WaquApplication.getInstance().getString(R.string.snap_publish_success));
						LocalBroadcastManager.getInstance(WaquApplication.getInstance())
								.sendBroadcast(new Intent(ACTION_SNAP_PUBLISHED).putExtra("snap", published));
					}
				});
			}

			@Override
			protected void onUploadFail() {
				main.post(new Runnable() {
					@Override
					public void run() {
						CommonUtil.showToast(WaquApplication.getInstance().getString(R.string.snap_publish_fail));
					}
				});
			}
		};
		upload.resumableUploadWithRecordPathSetting();
	}

	/** 发布回调的答复: 建成的快拍 */
	private static class PublishResult {
		/**
		 * Gson fills this from the reply's qudian key by field name, so renaming the field breaks
		 * parsing.
		 */
		Snap qudian;
	}
}
