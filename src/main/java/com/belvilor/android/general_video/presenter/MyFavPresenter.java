/*
 * Fetches the favorite-video list in pages of 20, optionally narrowed by cid to mTopicId, and
 * reports root topics and cards to the listener. favContent keeps the latest response and supplies
 * the start offset of the next page. Root topics are reported when no topic is set or on a first
 * load. Failures and empty cards end in onEmpty.
 */
package com.belvilor.android.general_video.presenter;

import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.HistoryContent;
import com.belvilor.android.general_video.keeper.Keeper;

import java.util.List;

public class MyFavPresenter extends BasePresenter {

	public HistoryContent favContent;
	public String mTopicId;
	
	@Override
	protected void getData() {
		new LoadDataTask().start(HistoryContent.class);
	}
	
	private final class LoadDataTask extends GsonRequestWrapper<HistoryContent> {
		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("size", 20);
			// A last_pos of -1 is never sent as start: a later page after a response with last_pos
			// -1 starts at 0 again.
			if(favContent != null && favContent.last_pos != -1 && mLoadType != 1) {
				pb.append("start", favContent.last_pos);
			}
			else{
				pb.append("start", 0);
			}
			if(mTopicId != null){
				pb.append("cid", mTopicId);
			}
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),WaquAPI.getInstance().GET_FAVOR_VIDEO_LIST);
		}
		
		@Override
		protected ArrayMap<String, String> getPostParams() {
			return super.getPostParams();
		}
		
		@Override
		protected void onSuccess(HistoryContent response) {
			favContent = response;
			if(response != null){
				Keeper.saveTopic(response.topics, true);
				Keeper.saveTopic(response.rootTopics, true);
			}
			// With a topic set, paging calls (mLoadType not 1) skip onProvideTopics, so only the
			// card list updates.
			if(mTopicId == null || mLoadType == 1){
				if(favContent != null && !CommonUtil.isEmpty(favContent.rootTopics)){
					List<Topic> topicList = response.rootTopics;
					if(mListener != null){
						mListener.onProvideTopics(topicList);
					}
				}else {
					if(mListener != null){
						mListener.onProvideTopics(null);
					}
				}
			}
			if( favContent != null && !CommonUtil.isEmpty(favContent.cards)){
				if(mListener != null){
					// True when last_pos is -1, the same value that stops generalUrl from sending
					// last_pos as start.
					mListener.onProvideVideos(response.cards, favContent.last_pos == -1);
				}
			}else {
				if(mListener != null){
					mListener.onEmpty();
				}
			}
		}
		
		
		@Override
		protected void onAuthFailure(int errorCode) {
			if(mListener != null){
				mListener.onEmpty();
			}
		}
		
		@Override
		protected void onError(int error,VolleyError ex) {
			if(mListener != null){
				mListener.onEmpty();
			}
		}
	}
}
