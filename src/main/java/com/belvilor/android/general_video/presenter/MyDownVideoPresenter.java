/*
 * Supplies downloaded videos to a listener, either the full list or only those whose cid contains
 * the topic id set by setTopicCid. getData, and the fallbacks in filterDataByCid, load the full
 * list on the thread pool, store it in mAllVideoCache and deliver it on the main thread. The cid
 * filter then reads that cache on the caller's thread.
 */
package com.belvilor.android.general_video.presenter;

import android.os.Handler;
import android.os.Looper;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

public class MyDownVideoPresenter extends BasePresenter {

	private String mTopicId;
	private List<KeepVideo> mAllVideoCache;
	
	public void setTopicCid(String topicId) {
		mTopicId = topicId;
	}
	

	@Override
	protected void getData() {
		getAllVideosCopy();
	}
	
	private void getAllVideosCopy(){
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				mAllVideoCache = DaoManager.getDao(KeepVideoDao.class).getDownloadedListByFavorTime();
				// The listener gets a new list, so it does not share the cache list; addAll
				// compiles only because KeepVideo is a Video subtype.
				final List<Video> videoList = new ArrayList<Video>(mAllVideoCache.size());
				videoList.addAll(mAllVideoCache);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(mListener != null) {
							mListener.onProvideVideos(videoList, true);
						}
					}
				});
			}
		});
	}
	
	public void filterDataByCid(){
		if(StringUtil.isNull(mTopicId)){
			getAllVideosCopy();
		}else{
			List<Video> videoList = getVideoByCid(false);
			if(CommonUtil.isEmpty(videoList)){
				getAllVideosCopy();
			}else if(mListener != null){
				mListener.onProvideVideos(videoList, true);
			}
		}
	}
	
	public List<Video> getVideoByCid(boolean needReloadData){
		if(needReloadData){
			mAllVideoCache = DaoManager.getDao(KeepVideoDao.class).getDownloadedListByFavorTime();
		}
		List<Video> keepVideoList = new ArrayList<Video>();
		for (Video video : mAllVideoCache) {
			// Matching is by substring, so a cid of "12,34" matches topic "34" and also topic "3".
			if(!StringUtil.isNull(video.cid) && !StringUtil.isNull(mTopicId) && video.cid.contains(mTopicId)) {
				keepVideoList.add(video);
			}
		}
		return keepVideoList;
	}
}
