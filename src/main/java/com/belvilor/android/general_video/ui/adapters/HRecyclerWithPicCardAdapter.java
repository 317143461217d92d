/*
 * Recycler adapter for mixed cards that chooses a layout per item from the card's ct and vdt
 * strings. getItemViewType maps each card to a type constant, and inflateView and getViewHolder
 * turn that type into a layout and a holder. onBindViewHolder then dispatches on the holder's own
 * type. Work-style cards bind through MyWorkCardView, right-turn cards get no data, and the
 * remaining cards bind their video into a play-header holder and report it through
 * analyticsScanedWids.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.general_video.ui.holder.MyWorkCardView;
import com.belvilor.android.general_video.ui.holder.PlayHeaderViewHolder;
import com.belvilor.android.general_video.ui.holder.RightTurnCardView;

/**
 * 带图片的横向列表
 */
public class HRecyclerWithPicCardAdapter extends AbsRecyclerCardAdapter {
	/**
	 * There are five type values but three layouts: DRAFT, MY_UPLOAD_SNAP and MATERIAL_VIDEO share
	 * the work-card layout and holder. Only HISTORY reaches the default branches.
	 */
	private static final int HISTORY = 0;
	private static final int DRAFT = 1;
	private static final int MY_UPLOAD_SNAP = 2;
	private static final int MATERIAL_VIDEO = 3;
	private static final int RIGHT_TURN = 4;
	private Video mVideo;


	public HRecyclerWithPicCardAdapter(Context mContext, String mRefer) {
		super(mContext, mRefer);
	}


	@Override
	public View inflateView(ViewGroup parent, int viewType) {
		View view = null;
		switch (viewType) {
		case MATERIAL_VIDEO:
		case DRAFT:
		case MY_UPLOAD_SNAP:
			view = View.inflate(mContext, R.layout.list_item_my_work_card_view, null);
			break;
		case RIGHT_TURN:
			view = View.inflate(mContext, R.layout.right_turn_view, null);
			break;
		default:
			view = View.inflate(mContext, R.layout.list_item_play_header, null);
			break;
		}
		return view;
	}


	@Override
	protected AbsRecyclerViewHolder getViewHolder(View view, int viewType) {
		AbsRecyclerViewHolder holder;
		switch (viewType) {
		case MATERIAL_VIDEO:
		case DRAFT:
		case MY_UPLOAD_SNAP:
			holder =  new MyWorkCardView(mContext, view);
			break;
			
		case RIGHT_TURN:
			holder =  new RightTurnCardView(mContext, view);
			break;
		default:
			holder =  new PlayHeaderViewHolder(mContext, view);
			break;
		}
		return holder;
	}


	@Override
	public void onBindViewHolder(AbsRecyclerViewHolder holder, int position) {
		if (CommonUtil.isEmpty(getList())) {
			return;
		}
		// The holder's recorded view type decides the cast, so the holder class and the bind path
		// always match.
		switch (holder.getItemViewType()) {
		case RIGHT_TURN:
			break;
		case MATERIAL_VIDEO:
		case DRAFT:
		case MY_UPLOAD_SNAP:
			((MyWorkCardView) holder).setData(getList().get(position), mRefer, position);
			break;
		default:
			// Only in this branch is the list item treated as a card and its video extracted.
			// mVideo is set first because the next two lines read it.
			this.mVideo = ((CardContent.Card) getList().get(position)).video;
			((PlayHeaderViewHolder) holder).setViewInfo(mVideo, mCurPlayVideo);
			analyticsScanedWids(mVideo, mVideo.getTopic() == null ? "" : mVideo.getTopic().cid, mRefer, position);
			break;
		}
	}


	@Override
	public int getItemViewType(int position) {
		// A null card keeps the default type, MY_UPLOAD_SNAP.
		int itemType = MY_UPLOAD_SNAP;
		CardContent.Card card = getList().get(position);
		if (card != null) {
			// ct "qudian" splits on vdt: "qudian_draft" gives DRAFT, and anything else gives
			// MY_UPLOAD_SNAP. These comparisons ignore case.
			if ("qudian".equalsIgnoreCase(card.ct)) {
				if ("qudian_draft".equalsIgnoreCase(card.vdt)) {
					itemType = DRAFT;
				}else {
					itemType = MY_UPLOAD_SNAP;
				}
			}else if ("sug_video".equalsIgnoreCase(card.ct) ||"tag_video".equalsIgnoreCase(card.ct) ||"download".equalsIgnoreCase(card.ct)) {
				itemType = MATERIAL_VIDEO;
			} else if ("right".equals(card.ct)) {
				itemType = RIGHT_TURN;
			}else {
				// Any other ct, including null, falls to HISTORY, which uses the play-header
				// layout.
				itemType = HISTORY;
			}
		}
		return itemType;
	}

}
