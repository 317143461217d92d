/*
 * Loads the article history from the server in pages of 20 and forwards the cards to the listener,
 * passing true as the second argument when last_pos is -1. The latest response is kept in mContent
 * to supply the next offset, and its topics go to Keeper. Empty results, auth failures and errors
 * all call onEmpty.
 */
package com.belvilor.android.general_video.presenter;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.keeper.Keeper;

public class MyHisArticlePresenter extends BasePresenter {

	public CardContent mContent;
	
	@Override
	protected void getData() {
		new GetHisArticleTask().start(CardContent.class);
	}
	
	public class GetHisArticleTask extends GsonRequestWrapper<CardContent> {
		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("size", 20);
			// Only a later load (mLoadType not 1) that has a previous response continues from
			// last_pos; every other request starts at 0.
			if(mContent != null && mLoadType != 1) {
				pb.append("start", mContent.last_pos);
			} else {
				pb.append("start", 0);
			}
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),WaquAPI.getInstance().GET_ARTICLE_HISTORY);
		}
		
		@Override
		protected void onSuccess(CardContent response) {
			// Set even when the response is null, so the next page request falls back to start 0.
			mContent = response;
			if(response != null){
				Keeper.saveTopic(response.topics, true);
			}
			if(mContent!= null && !CommonUtil.isEmpty(mContent.cards)){
				if(mListener != null){
					mListener.onProvideVideos(response.cards, mContent.last_pos == -1);
				}
			}else {
				if(mListener != null){
					mListener.onEmpty();
				}
			}
		}
		
		@Override
		protected void onAuthFailure(int errorCode) {
			if(mListener != null) {
				mListener.onEmpty();
			}
		}
		
		@Override
		protected void onError(int error,VolleyError ex) {
			if(mListener != null) {
				mListener.onEmpty();
			}
		}
	}
}
