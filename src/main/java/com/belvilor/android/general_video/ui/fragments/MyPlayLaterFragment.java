/*
 * Lists play-later cards through PlayLaterPresenter, whose request fetches 20 cards a page,
 * starting from the last_pos of its previous reply. delete removes videos on the server. The
 * edit-mode delete in onDelVideo sends every card in mVideosCache and reloads after success;
 * deleteVideo sends one card with no reload and no failure toast. After a successful reply the
 * cards leave both the adapter list and mVideosCache before the adapter is notified.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.presenter.BasePresenter;
import com.belvilor.android.general_video.ui.BaseViewPageActivity;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;


import java.util.ArrayList;
import java.util.List;

/**
 * 稍后看: the videos put aside on the server, newest first, 20 a page. A video leaves the list
 * when it is played from here or deleted in edit mode.
 */
public class MyPlayLaterFragment extends BaseSOLVFragment<CardContent.Card> {

	public static MyPlayLaterFragment getInstance() {
		return new MyPlayLaterFragment();
	}

	@Override
	protected AbsCardAdapter setAdapter() {
		return new HomeAdapter(mContext, getRefer());
	}

	@Override
	protected BasePresenter getPresenter() {
		return new PlayLaterPresenter();
	}

	@Override
	protected void onDataRefresh() {
		// Refresh and paging copy the same load type field; the presenter's URL turns it into a
		// start offset.
		mPresenter.mLoadType = mLoadType;
		mPresenter.getData(this, mRefer);
	}

	@Override
	protected void onDataMore() {
		mPresenter.mLoadType = mLoadType;
		mPresenter.getData(this, mRefer);
	}

	@Override
	public void onFragmentResume(long rseq) {
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + rseq);
	}

	@Override
	protected String getRefer() {
		return "watch_later";
	}

	@Override
	protected void changeTopicFilter() {
	}

	@Override
	protected void getFilterData() {
	}

	@Override
	public void onDelVideo() {
		super.onDelVideo();
		// Runs after the base handling; the cache is copied so that the set sent and later removed
		// stays fixed while mVideosCache itself changes.
		if (!CommonUtil.isEmpty(mVideosCache)) {
			delete(new ArrayList<CardContent.Card>(mVideosCache), true);
		}
	}

	/** 播放前从稍后看里去掉这条 */
	public void deleteVideo(CardContent.Card card) {
		List<CardContent.Card> cards = new ArrayList<CardContent.Card>();
		cards.add(card);
		// false means no reload after success and no toast on failure.
		delete(cards, false);
	}

	/**
	 * Removes the cards' videos on the server; on success they leave the list, and after an edit
	 * mode delete the list loads again from the start.
	 */
	private void delete(final List<CardContent.Card> cards, final boolean reload) {
		new StringRequestWrapper() {
			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().DEL_PLAY_LATER;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				StringBuilder wids = new StringBuilder();
				for (CardContent.Card card : cards) {
					if (card.video != null) {
						// Cards without a video are skipped and the rest joined by commas, e.g.
						// wids "a1,b2"; if no card has a video the value is empty.
						wids.append(wids.length() == 0 ? "" : ",").append(card.video.wid);
					}
				}
				ArrayMap<String, String> params = PostParams.getPostParams();
				params.put("wids", wids.toString());
				return params;
			}

			@Override
			protected void onSuccess(String content) {
				// A reply the JSON check rejects goes the same way as a network error.
				boolean success = JsonUtil.isSuccess(content);
				if (!success) {
					onError(0, null);
					return;
				}
				// Both lists drop all the sent cards, including cards that had no video and so
				// were not in wids.
				mAdapter.getList().removeAll(cards);
				mVideosCache.removeAll(cards);
				mAdapter.notifyDataSetChanged();
				// Only the edit-mode path resets the host's selection status and reloads from the
				// first page, and it requires mContext to be a BaseViewPageActivity.
				if (reload) {
					((BaseViewPageActivity) mContext).updataSelectStatus();
					onRefresh();
				}
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				onError(errorCode, null);
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				// The progress dialog is dismissed on any failure; the toast appears only for
				// edit-mode deletes.
				MProgressDialog.dismiss(mProgressDialog);
				if (reload) {
					CommonUtil.showToast(mContext, "删除失败，请稍后重试", Toast.LENGTH_SHORT);
				}
			}
		}.start(1);
	}

	/**
	 * Static, so it holds no reference to the fragment and reports only through mListener.
	 */
	private static class PlayLaterPresenter extends BasePresenter<CardContent.Card> {

		/**
		 * The last reply, kept between pages; its last_pos is the next start offset.
		 */
		private CardContent mContent;

		@Override
		protected void getData() {
			new GsonRequestWrapper<CardContent>() {
				@Override
				protected String generalUrl() {
					ParamBuilder pb = new ParamBuilder();
					pb.append("size", 20);
					// load type 1 starts over; a last_pos of -1 means no further page
					pb.append("start", mLoadType == 1 || mContent == null || mContent.last_pos == -1 ? 0 : mContent.last_pos);
					return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().PLAY_LATER_LIST);
				}

				@Override
				protected void onSuccess(CardContent response) {
					// Stored even when null, and a null value makes the next request start from 0.
					mContent = response;
					if (response != null && !CommonUtil.isEmpty(response.cards)) {
						mListener.onProvideVideos(response.cards, response.last_pos == -1);
					} else {
						mListener.onEmpty();
					}
				}

				@Override
				protected void onAuthFailure(int errorCode) {
					// Auth failures and network errors both end the load as empty.
					mListener.onEmpty();
				}

				@Override
				protected void onError(int errorCode, VolleyError error) {
					mListener.onEmpty();
				}
			}.start(CardContent.class);
		}
	}
}
