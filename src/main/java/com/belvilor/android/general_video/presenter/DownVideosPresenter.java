/*
 * Queries downloaded videos, ordered by favor time, synchronously on the caller's thread. It
 * reports onEmpty for an empty result and otherwise the list with true.
 */
package com.belvilor.android.general_video.presenter;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.utils.CommonUtil;

import java.util.List;

public class DownVideosPresenter {

	public void getDownVideos(PresenterListener<Object> listener){
		List mAllVideos = DaoManager.getDao(KeepVideoDao.class).getDownloadedListByFavorTime();
		if(listener != null){
			if(CommonUtil.isEmpty(mAllVideos)){
				listener.onEmpty();
			}else{
				listener.onProvideVideos(mAllVideos, true);
			}
		}
	}
}
