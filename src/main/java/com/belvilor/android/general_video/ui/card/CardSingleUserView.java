/*
 * Shows one anchor as a list row, with avatar, nickname, recommendation reason and a follow
 * button, and saves a view event each time an anchor is bound. The whole row and the follow button
 * share one click handler, which ignores taps until setVaule has stored a non-null anchor. A tap
 * on the follow button runs AttendMediaTask and redraws the button when it succeeds. A tap
 * anywhere else on the row opens PersonalCenterActivity for the bound anchor.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.LPLiveEvent;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

public class CardSingleUserView extends RelativeLayout implements View.OnClickListener {

	private Context mContext;
	private TextView mUserNameTv;
	private CircleImageView mUserPicIv;
	private TextView mLikeTv;
	private TextView mLikeCountUserTv;
	private Anchor mAnchor;
	private String mRefer;

	public CardSingleUserView(Context context) {
		super(context);
		init();
	}

	public CardSingleUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	/**
	 * Inflates list_item_single_user into this view itself, so findViewById can find the children
	 * right after inflation.
	 */
	private void init() {
		mContext = getContext();
		LayoutInflater.from(mContext).inflate(R.layout.list_item_single_user, this);
		
		mUserNameTv=(TextView)findViewById(R.id.tv_user_name);
		mUserPicIv=(CircleImageView)findViewById(R.id.iv_user_pic);
		mLikeTv = (TextView) findViewById(R.id.tv_like_user);
		mLikeCountUserTv = (TextView) findViewById(R.id.tv_like_count);
		// The row and the follow button both report to onClick, which tells them apart by
		// comparing the view it receives.
		setOnClickListener(this);
		mLikeTv.setOnClickListener(this);
	}


	/**
	 * A null anchor is ignored, so the row keeps whatever it showed before. The position is used
	 * only for the analytics event.
	 */
	public void setVaule(Anchor anchor, String refer, int position) {
		if(anchor!=null){
			mAnchor=anchor;
			mRefer=refer;
			ImageLoaderUtil.loadImage(mAnchor.picAddress, mUserPicIv);
			mUserNameTv.setText(mAnchor.nickName);
			
			// Shows an empty string when StringUtil.isNull flags the recommendation reason.
			mLikeCountUserTv.setText(StringUtil.isNull(mAnchor.recReason)?"":mAnchor.recReason);
			setFocusStatus();
			analyticsScanedUsers(mAnchor, mRefer, position);
		}
	}
	
	/**
	 * Picks the label, background and text colour together from mAnchor.isFocus, so mAnchor must
	 * already be bound.
	 */
	private void setFocusStatus() {
		mLikeTv.setText(mAnchor.isFocus ? mContext.getString(R.string.app_btn_attended):mContext.getString(R.string.app_btn_attend));
		mLikeTv.setBackgroundResource(mAnchor.isFocus ? R.drawable.bg_attention_btn_sel : R.drawable.bg_attention_btn);
		mLikeTv.setTextColor(mContext.getResources().getColor(
				mAnchor.isFocus ? R.color.text_color_third_main
								: R.color.text_color_white));
	}

	@Override
	public void onClick(View v) {
		if(mAnchor!=null){
			if(v==mLikeTv){
				attendUserAction();
			}else{
				PersonalCenterActivity.invoke(mContext, mAnchor, mRefer);
			}
		}
	}
	
	/**
	 * The button is redrawn from mAnchor.isFocus only inside the success callback.
	 */
	private void attendUserAction() {
		AttendMediaTask attendTask = new AttendMediaTask();
		attendTask.doAction(mContext, mAnchor, mRefer, new AttendMediaTask.AttendMediaListener() {

			@Override
			public void onAttendMediaSuccess() {
				setFocusStatus();
			}
		});
	}
	
	/**
	 * Records a view event keyed by the anchor's hashCode and saves it through the DAO.
	 */
	private void analyticsScanedUsers(Anchor anchors, String refer, int position) {
		if (anchors != null) {
			LpLiveEventDao dao = DaoManager.getDao(LpLiveEventDao.class);
			LPLiveEvent event = new LPLiveEvent("", anchors.hashCode(), refer);
			event.position = position;
			event.uid = anchors.uid;
			event.ctag = StringUtil.isNull(anchors.ctag) ? "" : anchors.ctag;
			// The cast requires this view to be created with a BaseActivity context; any other
			// context throws ClassCastException here.
			event.rseq = ((BaseActivity) getContext()).getReferSeq();
			dao.save(event);
		}
	}
}
