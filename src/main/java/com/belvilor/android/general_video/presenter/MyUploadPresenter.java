/*
 * Lists the user's uploads. On a first page (load type 1), the device's unfinished uploads are
 * read from the local store and placed above the server's page. Later pages only append server
 * results and advance the offset. The first answer is kept for the header totals, while later
 * answers only move last_pos forward. Network and auth failures go through onSuccess(null), so a
 * first page still shows the local uploads.
 */
package com.belvilor.android.general_video.presenter;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.UploadVideoContent;
import com.belvilor.android.general_video.keeper.Keeper;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的上传视频: a first page puts this user's local uploads still in progress (any status but 101)
 * above the server's page; later pages continue from the last page's last_pos.
 */
public class MyUploadPresenter extends BasePresenter<UploadingVideo> {

	/**
	 * First-page answer; later pages only overwrite its last_pos.
	 */
	private UploadVideoContent mContent;

	/** The first page's answer, with the totals the header shows; null until one arrives. */
	public UploadVideoContent getHeaderContent() {
		return mContent;
	}

	@Override
	protected void getData() {
		new GsonRequestWrapper<UploadVideoContent>() {
			// Captures the load type when the request is made, so the callbacks use it even if
			// mLoadType changes before the answer arrives.
			private final int mType = mLoadType;

			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				pb.append("size", ParamBuilder.PAGE_SIZE);
				pb.append("offset", mType != 1 && mContent != null ? mContent.last_pos : 0);
				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().UPLOAD_VIDEO_LIST);
			}

			@Override
			protected void onSuccess(UploadVideoContent content) {
				List<UploadingVideo> list = new ArrayList<UploadingVideo>();
				// Local uploads come first and only on a first page, so they are not repeated on
				// later pages.
				if (mType == 1) {
					list.addAll(getLocalVideos());
				}
				if (content != null) {
					// A refresh, or the first answer ever, replaces the stored content; any other
					// page only moves the offset on, which keeps the first page's totals for the
					// header.
					if (mType == 1 || mContent == null) {
						mContent = content;
					} else {
						mContent.last_pos = content.last_pos;
					}
					Keeper.saveTopic(content.topics, true);
					if (!CommonUtil.isEmpty(content.videos)) {
						list.addAll(content.videos);
					}
				}
				if (list.isEmpty()) {
					mListener.onEmpty();
				} else {
					// With no answer the list is treated as finished. Example: a first page with
					// two local uploads and a failed request gives a list of two and true.
					mListener.onProvideVideos(list, content == null || content.last_pos == -1);
				}
			}

			/** no answer: the device's unfinished uploads are still listed (to upload again) */
			@Override
			protected void onError(int errorCode, VolleyError error) {
				// Retries nothing; it reuses onSuccess's merge with a null answer.
				onSuccess(null);
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				onSuccess(null);
			}
		}.start(UploadVideoContent.class);
	}

	/**
	 * Unfinished uploads of the current uid with status other than 101, newest uploadTime first.
	 * Any exception, from the session or from the query, is logged and gives an empty list, so the
	 * server page still shows.
	 */
	private List<UploadingVideo> getLocalVideos() {
		try {
			String uid = Session.getInstance().getUserInfo().uid;
			return DaoManager.getDao(UploadingVideoDao.class).queryBuilder()
					.where(UploadingVideoDao.Properties.uid.eq(uid)).where(UploadingVideoDao.Properties.status.notEq(101))
					.orderDesc(UploadingVideoDao.Properties.uploadTime).list();
		} catch (Exception e) {
			LogUtil.e(e);
			return new ArrayList<UploadingVideo>();
		}
	}
}
