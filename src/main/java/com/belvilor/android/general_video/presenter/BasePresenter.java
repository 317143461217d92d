/*
 * Holds the shared state of the list presenters: a refer string, a load type and a listener.
 * getData(listener, refer) sets these before it runs the subclass's own getData, which reads them.
 * It also converts between card, video and history-video lists.
 */
package com.belvilor.android.general_video.presenter;

import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.content.CardContent.Card;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePresenter<T> {

	protected String mRefer;
	/**
	 * Subclasses read 1 as a first load that starts from offset 0; any other value pages on from
	 * the last response.
	 */
	public int mLoadType = 1;
	protected PresenterListener<T> mListener;
	protected abstract void getData();
	
	public void getData(PresenterListener<T> listener, String refer){
		mRefer = refer;
		mListener = listener;
		getData();
	}
	
	/**
	 * 将CardContent.Card集合转化为Video集合。
	 */
	protected List<Video> getVideos(List<Card> cards){
		List<Video> videos = new ArrayList<Video>();
		for(Card card : cards){
			// Cards of any other ct, and cards with no video, are dropped, so getCards followed by
			// getVideos returns the same videos.
			if("v".equals(card.ct) && card.video != null){
				videos.add(card.video);
			}
		}
		return videos;
	}
	
	/**
	 * 将Video集合转化为CardContent.Card集合。
	 */
	protected List<Card> getCards(List<Video> videos){
		List<Card> cards = new ArrayList<Card>();
		for(Video video : videos){
			Card card = new Card();
			card.ct = "v";
			card.video = video;
			cards.add(card);
		}
		return cards;
	}
	
	protected List<HisVideo> transToHis(List<Video> videos){
		List<HisVideo> hisVideos = new ArrayList<HisVideo>();
		for(Video video : videos){
			HisVideo hisVideo = new HisVideo(video);
			hisVideo.setUpdateTime(video.getUpdateTime());
			hisVideos.add(hisVideo);
		}
		return hisVideos;
	}
}
