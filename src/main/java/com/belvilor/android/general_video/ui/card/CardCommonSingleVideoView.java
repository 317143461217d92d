/*
 * Wraps one video card in a new CardIncludeVideosView on every bind. It passes on the refer, query
 * and referring cid, plus the delete and item-click listeners received at construction. The
 * previous child is removed first, so the card holds exactly one inner view.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.task.DeleteRemoteVideoTask;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;

/**
 * 小视频: one CardIncludeVideosView per bind, with the adapter's delete and item click listeners.
 */
public class CardCommonSingleVideoView extends AbstractCard<CardContent.Card> {
	private DeleteRemoteVideoTask.OnDeleteVideoListener<Video> mDeleteVideoListener;
	private HomeAdapter.OnCardItemClickListener mOnCardItemClickListener;

	public CardCommonSingleVideoView(Context context, String refer, DeleteRemoteVideoTask.OnDeleteVideoListener<Video> deleteVideoListener,
									 HomeAdapter.OnCardItemClickListener onCardItemClickListener) {
		super(context, refer);
		mDeleteVideoListener = deleteVideoListener;
		mOnCardItemClickListener = onCardItemClickListener;
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		if (card == null || card.video == null) {
			return;
		}
		mCard = card;
		// getCardRefer() fills both refer arguments of the inner view.
		CardIncludeVideosView videoView = new CardIncludeVideosView(mContext, card, position, 0, false, getCardRefer(), getCardRefer(), getQuery());
		videoView.mReferCid = mReferCid;
		videoView.setDeleteVideoListener(mDeleteVideoListener);
		videoView.setOnCardItemClickListener(mOnCardItemClickListener);
		// Clearing first keeps a recycled card from stacking inner views left over from earlier
		// binds.
		removeAllViews();
		addView(videoView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
