/*
 * Short-video card with a selection mode, a topic tag and an actions menu. Inside a
 * BaseViewPageActivity, the activity's isEditMode flag shows a selection overlay, and taps add the
 * card to or remove it from the activity's getCardsCaches list. The action button opens
 * AdapterItemMenuPopupWindow with this card as its delete listener. After a delete,
 * deleteSnapSuccess drops the card from the adapter, and for drafts it also removes the local
 * files and the database row. The "studio_draft" and "studio_snap" refers change what is shown and
 * what a tap opens.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.SnapDao;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.model.HotKey;
import com.belvilor.android.general_video.popwindow.AdapterItemMenuPopupWindow;
import com.belvilor.android.general_video.snap.ui.SnapPlayActivity;
import com.belvilor.android.general_video.snap.ui.SnapVideoCropActivity;
import com.belvilor.android.general_video.task.DeleteRemoteSnapTask;
import com.belvilor.android.general_video.ui.BaseViewPageActivity;
import com.belvilor.android.general_video.ui.TopicVideosActivity;
import com.belvilor.android.general_video.utils.DateHelper;

import java.io.File;

public class CardSmallSnapView extends AbstractCard<CardContent.Card> implements View.OnClickListener,DeleteRemoteSnapTask.OnDeleteSnapListener{
	private ImageView mSnapIv;
	private ImageView mActionIv;
	private TextView mSnapTitleTv;
	private TextView mPlayCountTv;
	private int mPosition;
	private TextView mDurationTv;
	public View mEditModel;
	public ImageView mImgEdit;
	/**
	 * Format string for the duration in seconds, loaded once in init and filled in setValueInfo.
	 */
	private String mShowSecodStr;
	private TextView mSnapFlagTv;
	public View mLayerSnap;

	public CardSmallSnapView(Context context, String refer) {
		super(context, refer);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_small_snap_view, this);
		mSnapIv = (ImageView) findViewById(R.id.iv_snap_pic);
		mSnapTitleTv = (TextView) findViewById(R.id.tv_snap_title);
		mPlayCountTv = (TextView) findViewById(R.id.tv_play_count);
		mSnapIv = (ImageView) findViewById(R.id.iv_snap_pic);
		mActionIv = (ImageView) findViewById(R.id.img_video_action);
		mLayerSnap =   findViewById(R.id.layer_snap);
		mImgEdit = (ImageView) findViewById(R.id.img_edit);
		mEditModel =   findViewById(R.id.lv_card_edit_view);
		mDurationTv = (TextView) findViewById(R.id.tv_duration);
		mSnapFlagTv = (TextView) findViewById(R.id.tv_qudian_flag);
		mShowSecodStr = mContext.getString(R.string.snap_video_second);
		// The snap layer is the screen width minus 40 pixels wide, with a height of -1
		// (MATCH_PARENT). On a 1080-pixel-wide screen that gives 1040. The root is set to exactly
		// the screen width.
		LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, -1);
		params.width = ScreenUtil.getScreenWidth(mContext) - 40;
		mLayerSnap.setLayoutParams(params);
		LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.width = ScreenUtil.getScreenWidth(mContext);
		findViewById(R.id.lv_edit_card_root_view).setLayoutParams(layoutParams);
		mActionIv.setOnClickListener(this);
		setOnClickListener(this);
		mEditModel.setOnClickListener(this);
		mSnapFlagTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The edit check comes first: in edit mode every tap, including on the action button or
		// the topic tag, toggles selection instead of doing its normal action. Outside a
		// BaseViewPageActivity, a tap on the edit overlay does nothing.
		if(v == mEditModel ||  (mContext instanceof BaseViewPageActivity && ((BaseViewPageActivity)mContext).isEditMode)){
			if(mContext instanceof BaseViewPageActivity){
				// Removes the card if it is already selected, otherwise adds it. The icon then
				// reflects the new membership, and the activity refreshes its selection state.
				if(((BaseViewPageActivity)mContext).getCardsCaches().contains(mCard)){
					((BaseViewPageActivity)mContext).getCardsCaches().remove(mCard);
				}else{
					((BaseViewPageActivity)mContext).getCardsCaches().add(mCard);
				}
				setCheckBtnStatus( ((BaseViewPageActivity)mContext).getCardsCaches().contains(mCard));
				((BaseViewPageActivity)mContext).updataSelectStatus();
			}
		}else if (v == mActionIv) {
			showPopWindow();
		}else if(v == mSnapFlagTv){
			// mCard.qudian is used without a null check, so the card must already be bound.
			Topic topic = mCard.qudian.getTopic();
			if(topic != null){
				TopicVideosActivity.invoke(mContext, topic, mRefer, mReferCid,mPosition,4);
			}
		}else {
			if(mCard != null && mCard.qudian != null){
    			// Drafts reopen the crop screen; every other refer plays the snap.
    			if("studio_draft".equals(mRefer)){
    				SnapVideoCropActivity.invoke(mContext, mCard.qudian, true, mRefer);
    			}else{
    				SnapPlayActivity.invoke(mContext, mCard.qudian, mPosition, mRefer);
    			}
			}
		}
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		// A card without a snap is ignored, and the view keeps its previous content.
		if(card != null && card.qudian != null) {
			this.mPosition = position;
			this.mCard = card;
			setValueInfo();
			// Outside a BaseViewPageActivity, the edit overlay keeps its layout-defined visibility
			// and the check icon is left unchanged.
			if(mContext instanceof BaseViewPageActivity ){
				mEditModel.setVisibility(((BaseViewPageActivity)mContext).isEditMode ? View.VISIBLE : View.GONE);
				setCheckBtnStatus(((BaseViewPageActivity)mContext).getCardsCaches().contains(mCard));
			}
			analyticsScanedSnaps(card.qudian, card.qudian.getTopic() == null ? "" : card.qudian.getTopic().cid, getCardRefer(), position);
		}
	}

	private void setValueInfo() {
		// With no image URL, the image view is not reloaded and keeps what it last showed.
		if(StringUtil.isNotNull(mCard.qudian.imgUrl)) {
			ImageLoaderUtil.loadImage(mCard.qudian.imgUrl, mSnapIv);
		}
		mPlayCountTv.setText(String.format(mContext.getString(R.string.snap_desc_play_count_time), CommonUtil.getFilterCount(mCard.qudian.watchNum), CommonUtil.getFilterCount(mCard.qudian.favNum), DateHelper.transTimeToString(String.valueOf(mCard.qudian.created))));
		// Hidden first, then shown only when the snap has a topic, so a recycled card does not
		// show a stale tag.
		mSnapFlagTv.setVisibility(View.GONE);
		Topic topic = mCard.qudian.getTopic();
		if(topic != null){
			mSnapFlagTv.setVisibility(View.VISIBLE);
			mSnapFlagTv.setText(topic.name);
		}
		// Drafts always show the action button and a "draft" flag, even without a topic, and the
		// play line shows only the creation time. "studio_snap" shows the action button; other
		// refers hide it.
		if("studio_draft".equals(mRefer)){
			mActionIv.setVisibility(View.VISIBLE);
			mSnapFlagTv.setVisibility(View.VISIBLE);
			mSnapFlagTv.setText(mContext.getString(R.string.snap_draft));
			mPlayCountTv.setText(DateHelper.transTimeToString(String.valueOf(mCard.qudian.created)));
		}else if("studio_snap".equals(mRefer)){
			mActionIv.setVisibility(View.VISIBLE);
		}else{
			mActionIv.setVisibility(View.GONE);
		}
		mDurationTv.setText(String.format(mShowSecodStr, mCard.qudian.duration));

		// The query comes from mAdapter, so the adapter must be attached before a card is bound.
		String mQuery = mAdapter.getQuery();
		if(StringUtil.isNull(mQuery) || CommonUtil.isEmpty(mCard.hotkeys)){
			mSnapTitleTv.setText(mCard.qudian.title);
		}else{
			SpannableStringBuilder ssb = new SpannableStringBuilder(mCard.qudian.title);
			for (HotKey hotKey: mCard.hotkeys) {
				if (checkRange(mCard.qudian.title, hotKey.start, hotKey.getLength())) {
					ForegroundColorSpan color = new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_waring));
					ssb.setSpan(color, hotKey.start, hotKey.getLength(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			mSnapTitleTv.setText(ssb);
		}
	}
	
	protected void setCheckBtnStatus(boolean isChecked) {
		mImgEdit.setImageResource(isChecked ? R.drawable.ic_selected_blue_sel : R.drawable.ic_selected_blue_nor);
	}

	/**
	 * The popup gets the adapter, the position, the snap and the refer, and this card as its
	 * delete listener so that deleteSnapSuccess runs after a delete.
	 */
	private void showPopWindow() {
		AdapterItemMenuPopupWindow mMenuPopupWindow = new AdapterItemMenuPopupWindow(mContext, mPosition);
		mMenuPopupWindow.setAdapter(mAdapter);
		mMenuPopupWindow.setSnap(mCard.qudian);
		mMenuPopupWindow.setRefer(mRefer);
		mMenuPopupWindow.setDeleteSnapListener(this);
		mMenuPopupWindow.show();
	}
	
	@Override
	public void deleteSnapSuccess(Snap snap) {
		// For drafts, snap.localPath and snap.imgUrl are treated as local file paths and deleted
		// if they exist, and the snap row is deleted through SnapDao. In both branches the card is
		// then removed from the adapter's list and the list is refreshed.
		if("studio_draft".equals(mRefer)){
			File videoFile = new File(snap.localPath);
			if(videoFile.exists()){
				videoFile.delete();
			}
			File imgFile = new File(snap.imgUrl);
			if(imgFile.exists()){
				imgFile.delete();
			}
			SnapDao snapDao = DaoManager.getDao(SnapDao.class);
			snapDao.delete(snap);
			mAdapter.getList().remove(mCard);
			mAdapter.notifyDataSetChanged();
		}else{
			mAdapter.getList().remove(mCard);
			mAdapter.notifyDataSetChanged();
		}
	}
}
