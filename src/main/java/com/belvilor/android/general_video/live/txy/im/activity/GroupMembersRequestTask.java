/*
 * Loads one page of group members, 10 per request including the owner, and applies the result
 * directly to the owning activity's fields and views. LOAD_TYPE_NEW starts at 0 and replaces the
 * adapter list. LOAD_TYPE_MORE continues from the previous page's last_pos and appends. A last_pos
 * of -1 in the response marks the final page, which hides the footer here and stops onMore in the
 * activity.
 */
package com.belvilor.android.general_video.live.txy.im.activity;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.general_video.live.content.AnchorContent;

import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;

class GroupMembersRequestTask extends GsonRequestWrapper<AnchorContent> {

	static final int LOAD_TYPE_NEW = 1;
	static final int LOAD_TYPE_MORE = 2;

	private int loadType;
	
	final GroupMembersManagerActivity activity;
	
	GroupMembersRequestTask(GroupMembersManagerActivity ct, int loadType){
		this.activity = ct;
		this.loadType = loadType;
	}
	
	@Override
	protected String generalUrl() {
		ParamBuilder p = new ParamBuilder();
		if(loadType == LOAD_TYPE_NEW) {
			p.append("start", "0");
		} else {
			// Paging resumes from the offset the server returned last time. If the previous
			// response had last_pos 10, this request sends start=10. A null mFansContent falls
			// back to 0.
			p.append("start", activity.mFansContent==null ? 0 : activity.mFansContent.last_pos);
		}
		p.append("size", 10);
		p.append("groupId", activity.mGroupId);
		p.append("withOwner", "1");
		return WaquAPI.parseGetUrl(p.getParamList(), WaquAPI.getInstance().GROUP_MEMBER_LIST);
	}

	@Override
	protected void onPreExecute() {
		if(loadType == LOAD_TYPE_NEW) {
			activity.mListView.setHideFooter();
			// The status view is switched only when the list is empty, so a refresh over existing
			// rows keeps them visible.
			if(activity.mAdapter.getCount() == 0) {
				activity.mStatusView.setStatus(0, activity.getRefer());
			}
		}
	}

	@Override
	protected void onError(int errorCode, VolleyError error) {
		activity.mListView.setHideFooter();
		// All three list states are reset whichever request failed, so neither the pull-down nor
		// the footer stays stuck loading.
		activity.mListView.loadMoreComplete();
		activity.mListView.refreshComplete();
		
		if (loadType == LOAD_TYPE_NEW && activity.mAdapter.getCount() == 0) {
			// This picks 2 when the device has no connection and 1 otherwise. It is shown only if
			// a first-page load leaves nothing on screen.
			activity.mStatusView.setStatus(
					( !NetworkUtil.isConnected(activity) ? 2 : 1), activity.getRefer());
		}
	}
	
	@Override
	protected void onAuthFailure(int errorCode) {
		// An authentication failure is treated like any other error, passing a null VolleyError.
		onError(errorCode, null);
	}

	@Override
	protected void onSuccess(AnchorContent content) {
		// The response is stored even when null, so a later onMore sees null and stops paging.
		activity.mFansContent = content;
		activity.mListView.refreshComplete();
		activity.mListView.loadMoreComplete();
		
		if (loadType == LOAD_TYPE_NEW) {
			activity.mStatusView.setStatus(3, activity.getRefer());
		}
		
		if(activity.mFansContent!=null && !CommonUtil.isEmpty(activity.mFansContent.anchors)) {
			if(loadType == LOAD_TYPE_NEW){
				activity.mAdapter.setList(activity.mFansContent.anchors);
			} else {
				activity.mAdapter.addAll(activity.mFansContent.anchors);
			}
			activity.mAdapter.notifyDataSetChanged();
			
			// The footer stays visible only while the server reports more pages.
			if(-1 == activity.mFansContent.last_pos){
				activity.mListView.setHideFooter();
			} else {
				activity.mListView.setShowFooter();
			}
		}else {
			activity.mListView.setHideFooter();
			// An empty first page with an empty adapter shows status 1. An empty later page only
			// hides the footer.
			if (loadType == LOAD_TYPE_NEW && activity.mAdapter.getCount() == 0) {
				activity.mStatusView.setStatus(1, activity.getRefer());
			}
		}
	}
}
