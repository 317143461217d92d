/*
 * Builds a row for a live stream's anchor, showing the avatar, the nickname and the room number in
 * the waqu_number format. The row is inflated and filled once in the constructor and is never
 * rebound. getView hands the row to the caller and reports the live as seen each time it is
 * called. A tap on the row opens PersonalCenterActivity for the anchor with this row's refer.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.ui.widget.CircleImageView;

public class CardIncludeLiveUserView extends AbsCardIncludePlVideo implements View.OnClickListener {

	private CircleImageView mUserPicIv;
	private TextView mUserNameTv;
	private TextView mUserStatusTv;
	private TextView mLiveRoomNumTv;
	private Live mLive;
	private String mRefer;
	private int mPosition;
	private View mContentView;

	private String mWaquFormat;
	public CardIncludeLiveUserView(Context context, Live live, String refer, int position) {
		this.mLive = live;
		this.mContext = context;
		this.mRefer = refer;
		this.mPosition = position;
		// The format string is read once, so setValue only has to insert the room id.
		this.mWaquFormat = context.getString(R.string.waqu_number);
		// The row is inflated without a parent, so the caller must attach the view returned by
		// getView.
		mContentView = LayoutInflater.from(context).inflate(R.layout.list_item_card_live_user, null);
		initView();
		setValue();
	}

	private void initView(){
		mUserPicIv = (CircleImageView) mContentView.findViewById(R.id.iv_user_pic);
		mUserNameTv = (TextView) mContentView.findViewById(R.id.tv_user_name);
		mUserStatusTv = (TextView) mContentView.findViewById(R.id.tv_user_status);
		mLiveRoomNumTv = (TextView) mContentView.findViewById(R.id.tv_room_num);
		mContentView.setOnClickListener(this);
	}

	private void setValue(){
		// With no live or no anchor the views keep their layout defaults.
		if(mLive != null && mLive.anchor != null){

			ImageLoaderUtil.loadImage(mLive.anchor.picAddress, mUserPicIv);
			mUserNameTv.setText(mLive.anchor.nickName);
			mLiveRoomNumTv.setText(String.format(mWaquFormat, mLive.anchor.roomId));
		}
	}

	public View getView() {
		// The analytics call sits in getView, so each call logs the live again together with its
		// refer and position.
		analyticsScanedLives(mLive, mRefer, mPosition);
		return mContentView;
	}

	@Override
	public void onClick(View view) {
		// Only the content view has this listener, so the view check passes only for taps on that
		// row.
		if(mLive != null && view == mContentView){
			PersonalCenterActivity.invoke(mContext, mLive.anchor, mRefer);
		}
	}
}
