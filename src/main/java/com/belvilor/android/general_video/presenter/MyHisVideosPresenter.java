/*
 * Builds the play-history list for the listener. When the device is online and the user is logged
 * in, getData and getAllData first fetch up to 50 entries from the server. If the response has
 * cards, they replace the local history store and a change broadcast is sent. In every case
 * loadData then reads the store on the thread pool and delivers the result on the main thread.
 * With refer "phis_video" the cards are grouped under Today, This week and Earlier title cards,
 * and getVideoByCid narrows that grouped list to a topic.
 */
package com.belvilor.android.general_video.presenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.components.ArraySetList;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent.Card;
import com.belvilor.android.general_video.content.HistoryContent;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.general_video.sync.wrapper.HistoryVideoRequestWrapper;
import com.belvilor.android.general_video.utils.DateHelper;
import com.belvilor.android.general_video.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

public class MyHisVideosPresenter extends BasePresenter {

	/**
	 * Reassigned on every read rather than appended to. It holds either plain video cards or title
	 * cards mixed with video cards.
	 */
	private List<Card> mAllVideoCache;
	
	private String mTopicId;
	
	public void setTopicCid(String topicId) {
		mTopicId = topicId;
	}
	
	@Override
	protected void getData() {
		if(NetworkUtil.isConnected(WaquApplication.getInstance()) && Session.getInstance().isLogined()){
			new LoadDataTask().start(HistoryContent.class);
		}else{
			loadData();
		}
	}

	/**
	 * Follows the same path as getData(listener, refer) but takes a listener typed for Object.
	 */
	public void getAllData(PresenterListener<Object> listener, String refer){
		mListener = listener;
		mRefer = refer;
		if(NetworkUtil.isConnected(WaquApplication.getInstance()) && Session.getInstance().isLogined()){
			new LoadDataTask().start(HistoryContent.class);
		}else{
			loadData();
		}
	}

	private final class LoadDataTask extends HistoryVideoRequestWrapper {

		public LoadDataTask() {
			super(1);
		}

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			// Always asks for the first 50 entries; this task does no paging.
			pb.append("size", 50);
			pb.append("start", 0);
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),WaquAPI.getInstance().PLAY_HISTORY);
		}
		
		@Override
		protected ArrayMap<String, String> getPostParams() {
			return super.getPostParams();
		}
		
		@Override
		protected void success(HistoryContent response) {
			if(response != null){
				Keeper.saveTopic(response.topics, true);
			}
			if(response!=null && !CommonUtil.isEmpty(response.cards)){
				//拉取历史之前 先删除 之前的历史记录
				DaoManager.getDao(HisVideoDao.class).deleteAll();
				ArraySetList<HisVideo> arraySetList = new ArraySetList<HisVideo>();
				// The conversion runs card to video to history video, and getVideos drops any card
				// whose ct is not "v".
				arraySetList.addAll(transToHis(getVideos(response.cards)));
				//播放进度超过视频时长的 重置为-1
				for(HisVideo hisVideo : arraySetList){
					// Duration is scaled by 1000 before the compare: a duration of 120 gives a
					// limit of 120000, so a msec of 130000 becomes -1. The 1000L keeps the product
					// in long arithmetic.
					if(hisVideo.msec > hisVideo.duration * 1000L){
						hisVideo.msec = -1;
					}
				}
				DaoManager.getDao(HisVideoDao.class).save(arraySetList);
				
				// Sent after the save, so receivers that read the store find the new rows.
				sendChangeHisVideoBroadcast();
				
				// The listener is served from the store, not from the response, so it gets the
				// same grouping as an offline load.
				loadData();
			}else{
				loadData();
			}
		}

		@Override
		protected void onError(int errorCode) {
			// When no listener is set, nothing is reloaded, since no one would receive the result.
			if(mListener != null){
				loadData();
			}
		}
		
		@Override
		protected void onPreExecute() {
		}
	}
	
	private void sendChangeHisVideoBroadcast() {
		Intent intent = new Intent("action_change_history_video");
		LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
	}

	public void loadData(PresenterListener listener, String refer){
		mListener = listener;
		mRefer = refer;
		loadData();
	}
	
	public void loadData(){
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final List<Card> videoList = getAllVideosCopy();
				//第一次进入历史时 清除首次进入标记
				if(!WaquApplication.isRuningService(WaquApplication.getInstance(),KeepDownloadService.class.getName())
						&& NetworkUtil.isConnected(WaquApplication.getInstance()) && !Session.getInstance().isLogined()
						&& !CommonUtil.isEmpty(videoList) && PrefsUtil.getCommonBooleanPrefs("flag_first_enter_his_video",true)){
					// Reached only when the download service is not running, the device is online,
					// the user is not logged in, the history is non-empty and the flag is still
					// true.
					PrefsUtil.saveCommonBooleanPrefs("flag_first_enter_his_video",false);
				}
				// Listener calls are posted to the main looper; a listener that is cleared before
				// the post runs receives nothing.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(mListener != null) {
							if(CommonUtil.isEmpty(videoList)){
								mListener.onEmpty();
							}else{
								mListener.onProvideVideos(videoList, true);
							}
						}
					}
				});
			}
		});
	}
	
	/**
	 * Returns the rebuilt cache list itself, not a copy. It is synchronized together with
	 * getVideoByCid because both reassign mAllVideoCache, and loadData calls it from the thread
	 * pool.
	 */
	private synchronized List<Card> getAllVideosCopy(){
		mAllVideoCache = new ArrayList<Card>();
		// isNotNull is checked first, so equals is never called on a null refer.
		if(StringUtil.isNotNull(mRefer) && mRefer.equals("phis_video")){
			getVideosByTime();
		}else {
			// The raw List cast lets the HisVideo list pass as a List<Video>; the result is plain
			// "v" cards with no title cards.
			mAllVideoCache = getCards((List<Video>) (List) DaoManager.getDao(HisVideoDao.class).getVideos());
		}
		return mAllVideoCache;
	}

	/**
	 * Queries three time ranges and, for each non-empty one, appends a title card followed by that
	 * range's video cards; an empty range adds neither. It is not synchronized itself, and here it
	 * is called only from the two synchronized methods.
	 */
	private void getVideosByTime(){
		if(mAllVideoCache != null){
			mAllVideoCache = new ArrayList<Card>();
		}
		// Today covers the range from today's midnight up to now, with the newer bound passed
		// first.
		List<HisVideo> todayVideos = DaoManager.getDao(HisVideoDao.class).getHisVideoBetweenSpecTime(System.currentTimeMillis(),DateHelper.getTodayZero());
		if(!CommonUtil.isEmpty(todayVideos)){
			Card showTitle = new Card();
			showTitle.ct = "show_title";
			showTitle.title = "今天";
			mAllVideoCache.add(showTitle);//添加节点 每个时间段
			mAllVideoCache.addAll(getCards((List<Video>) (List) todayVideos));
		}

		long curWeekTime = DateHelper.getTimesWeekMorning();

		// This week covers the range from the start of the week up to today's midnight.
		List<HisVideo> weekVideos = DaoManager.getDao(HisVideoDao.class).getHisVideoBetweenSpecTime(DateHelper.getTodayZero(),curWeekTime);
		if(!CommonUtil.isEmpty(weekVideos)){
			Card showTitle = new Card();
			showTitle.ct = "show_title";
			showTitle.title = "本周";
			mAllVideoCache.add(showTitle);//添加节点 每个时间段
			mAllVideoCache.addAll(getCards((List<Video>) (List) weekVideos));
		}
		// Earlier takes everything older than the start of the week, with -1 as the other bound.
		List<HisVideo> beforeVideos = DaoManager.getDao(HisVideoDao.class).getHisVideoBetweenSpecTime(curWeekTime,-1);
		if(!CommonUtil.isEmpty(beforeVideos)){
			Card showTitle = new Card();
			showTitle.ct = "show_title";
			showTitle.title = "更早";
			mAllVideoCache.add(showTitle);//添加节点 每个时间段
			mAllVideoCache.addAll(getCards((List<Video>) (List) beforeVideos));
		}
	}
	
	/**
	 * With no topic, the full list is rebuilt and delivered on the caller's thread. With a topic
	 * but no match, getData reloads and delivers the unfiltered list.
	 */
	public void filterDataByCid(){
		if(StringUtil.isNull(mTopicId)){
			if(mListener != null) {
				mListener.onProvideVideos(getAllVideosCopy(), true);
			}
		}else{
			List<Card> videoList = getVideoByCid();
			if(CommonUtil.isEmpty(videoList)){
				getData();
			}else if(mListener != null){
				mListener.onProvideVideos(videoList, true);
			}
		}
	}
	
	/**
	 * A synchronous store read that bypasses the cache and the time grouping; the listener gets
	 * raw history videos, not cards.
	 */
	public void getHisVideos(PresenterListener<Object> listener){
		List mAllVideos = DaoManager.getDao(HisVideoDao.class).getVideos();
		if(listener != null){
			if(CommonUtil.isEmpty(mAllVideos)){
				listener.onEmpty();
			}else{
				listener.onProvideVideos(mAllVideos, true);
			}
		}
	}
	
	/**
	 * Always rebuilds the time-grouped cache first, whatever mRefer is, then keeps the cards whose
	 * video cid contains mTopicId.
	 */
	public synchronized List<Card> getVideoByCid(){
		getVideosByTime();
		List<Card> hisVideoList = new ArrayList<Card>();
		Card pendingTitle = null;
		// For example, cache [Today, A(cid "5"), Week, B(cid "7"), C(cid "5")] with topic "5"
		// gives [Today, A, Week, C]; the Week title waits in pendingTitle until C matches.
		for (Card card : mAllVideoCache) {
			if(card.video != null && StringUtil.isNotNull(card.video.cid) && StringUtil.isNotNull(mTopicId) && card.video.cid.contains(mTopicId)) {
				if(pendingTitle != null) {
					hisVideoList.add(pendingTitle);
					pendingTitle = null;
				}
				hisVideoList.add(card);
			}
			//时间段标题卡片插入到该时间段首个符合的视频前面
			if("show_title".equals(card.ct)) {
				// A title is added only ahead of the first matching video of its section.
				pendingTitle = card;
			}
		}

		/**
		 * 1.时间段标题卡片
		 * 2.符合当前cid的视频卡片
		 */
		boolean hasVideoCard = false;
		// hasVideoCard becomes true on any kept card that has a video with a cid; if there is
		// none, the list is emptied so a title is never returned alone.
		if(!CommonUtil.isEmpty(hisVideoList)){
			for(Card card : hisVideoList){
				if(card.video != null && StringUtil.isNotNull(card.video.cid)){
					hasVideoCard = true;
				}
			}
		}

		if(!hasVideoCard){
			hisVideoList.clear();
		}

		//第二个也是标题卡片时 移除第一个标题卡片
		if(!CommonUtil.isEmpty(hisVideoList) && hisVideoList.size() >= 2 && hisVideoList.get(1) != null){
			// Drops the leading entry when the entry after it is also a title, so the list opens
			// with the title right before its first video.
			if(hisVideoList.get(1).ct.equals("show_title")){
				hisVideoList.remove(0);
			}
		}

		// Runs twice so that at most one title leads the list.
		if(!CommonUtil.isEmpty(hisVideoList) && hisVideoList.size() >= 2 && hisVideoList.get(1) != null){
			if(hisVideoList.get(1).ct.equals("show_title")){
				hisVideoList.remove(0);
			}
		}
		return hisVideoList;
	}
}
