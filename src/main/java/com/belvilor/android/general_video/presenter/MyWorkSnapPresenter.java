/*
 * Requests the current user's snap list (cid "person") a page at a time from SNAP_LIST. The first
 * answer, or the answer to a refresh, is kept whole for its totals. Later answers only advance
 * last_pos, which becomes the next start. A missing answer, no cards or any failure reports
 * onEmpty.
 */
package com.belvilor.android.general_video.presenter;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;

/**
 * 我的剪辑: the signed-in user's published snaps, a page at a time, as snap cards; the first
 * page's answer carries the totals the header shows.
 */
public class MyWorkSnapPresenter extends BasePresenter<CardContent.Card> {

	private CardContent mContent;

	public CardContent getHeaderContent() {
		return mContent;
	}

	@Override
	protected void getData() {
		new GsonRequestWrapper<CardContent>() {
			// Load type frozen at request time so generalUrl and onSuccess agree even if mLoadType
			// changes meanwhile.
			private final int mType = mLoadType;

			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				pb.append("cid", "person");
				UserInfo user = Session.getInstance().getCurUserInfo();
				// No user, or a sid user, sends an empty auid.
				pb.append("auid", user == null || user.isSidUser() ? "" : user.uid);
				// Example: after a page ending at last_pos 20, a non-refresh load sends start=20;
				// a refresh sends 0.
				pb.append(ParamBuilder.START, mType != 1 && mContent != null ? mContent.last_pos : 0);
				pb.append(ParamBuilder.SIZE, ParamBuilder.PAGE_SIZE);
				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().SNAP_LIST);
			}

			@Override
			protected void onSuccess(CardContent content) {
				// A null answer changes nothing, so the next page repeats the same start.
				if (content != null && (mType == 1 || mContent == null)) {
					mContent = content;
				} else if (content != null) {
					mContent.last_pos = content.last_pos;
				}
				if (content == null || CommonUtil.isEmpty(content.cards)) {
					mListener.onEmpty();
				} else {
					// last_pos -1 marks the final page.
					mListener.onProvideVideos(content.cards, content.last_pos == -1);
				}
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				mListener.onEmpty();
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				mListener.onEmpty();
			}
		}.start(CardContent.class);
	}
}
