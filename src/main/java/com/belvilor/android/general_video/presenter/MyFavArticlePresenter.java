/*
 * Fetches the favorite-article list from the server in pages of 20, keeps the latest response in
 * favContent and forwards it to the listener. Topics and root topics from each response go to
 * Keeper. On a first load (mLoadType 1) the root topics, or null, are reported before the cards.
 * Empty cards, auth failures and errors all end in onEmpty.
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

public class MyFavArticlePresenter extends BasePresenter {

	public HistoryContent favContent;
	
	@Override
	protected void getData() {
		new LoadDataTask().start(HistoryContent.class);
	}
	
	private final class LoadDataTask extends GsonRequestWrapper<HistoryContent> {
		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("size", 20);
			// Later pages continue from the previous response's last_pos; a first load, or a
			// request with no earlier response, starts at 0.
			if(favContent != null && mLoadType != 1) {
				pb.append("start", favContent.last_pos);
			}
			else{
				pb.append("start", 0);
			}
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),WaquAPI.getInstance().GET_FAVOR_ARTICLE_LIST);
		}
		
		@Override
		protected ArrayMap<String, String> getPostParams() {
			return super.getPostParams();
		}
		
		@Override
		protected void onSuccess(HistoryContent response) {
			// Stored before the null check, so a null response makes the next request start at 0
			// again.
			favContent = response;
			if(response != null){
				Keeper.saveTopic(response.topics, true);
				Keeper.saveTopic(response.rootTopics, true);
			}
			if(mLoadType == 1){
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
					// The second argument is true when last_pos is -1.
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
