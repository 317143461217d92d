/*
 * Fetches the profile's category list with a GET request and replaces the local category table
 * with it, reporting to an optional listener. doAction starts the request only when the session
 * yields a valid user; otherwise nothing runs and the listener is not called. Auth failure,
 * request error, a null body or an exception while saving all lead to onSyncCateFailed.
 */
package com.belvilor.android.general_video.sync.action;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.CategoryDao;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CategoryContent;

public class SyncCategoryAction extends GsonRequestWrapper<CategoryContent> {
	private final OnSyncCateListener mListener;

	public interface OnSyncCateListener {
		void onSyncCateSuccess();
		void onSyncCateFailed();
	}
	
	public SyncCategoryAction(OnSyncCateListener mListener) {
		this.mListener = mListener;
	}

	public void doAction() {
		UserInfo user = null;

		try {
			user = Session.getInstance().getUserInfo();
		} catch (IllegalUserException e) {
			LogUtil.e(e);
		}

		if(user != null){
			// The request is started only when a user was obtained; an IllegalUserException leaves
			// user null.
			start(CategoryContent.class);
		}
	}
	
	@Override
	protected String generalUrl() {
		// No parameters are added, so the URL carries only what ParamBuilder supplies by default.
		ParamBuilder param = new ParamBuilder();
		return WaquAPI.getInstance().parseGetUrl(param.getParamList(),WaquAPI.getInstance().TOPIC_FOR_PROFILE);
	}

	@Override
	protected void onAuthFailure(int errorNo) {
		if(mListener != null){
			mListener.onSyncCateFailed();
		}
	}

	@Override
	protected void onError(int errorNo, VolleyError error) {
		if(mListener != null){
			mListener.onSyncCateFailed();
		}
	}

	@Override
	protected void onSuccess(CategoryContent t) {
		try {
			if (t != null){
				LogUtil.d("-----> category sync category list size  = " + (CommonUtil.isEmpty(t.userCateList) ? 0 : t.userCateList.size()));
				// An empty server list leaves the existing table untouched but still reports
				// success.
				if (!CommonUtil.isEmpty(t.userCateList)) {
					// The table is cleared before saving, so it ends up holding exactly the server
					// list.
					DaoManager.getDao(CategoryDao.class).deleteAll();
					DaoManager.getDao(CategoryDao.class).save(t.userCateList, false);
				}
				if(mListener != null){
					mListener.onSyncCateSuccess();
				}
			} else {
				if(mListener != null){
					mListener.onSyncCateFailed();
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
			if(mListener != null){
				mListener.onSyncCateFailed();
			}
		}
	}
}
