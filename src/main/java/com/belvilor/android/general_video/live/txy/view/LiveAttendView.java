/*
 * Displays a live room's online count, its received-currency total (coins or diamonds, depending
 * on the Live's receiveWacoin flag) and a member list. setLive stores the Live and fills all three
 * parts. Later calls raise the currency total or change the online count. Tapping the total or the
 * online count asks the listener set by setCallBack to show a ranking or the online list.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.content.UserFaceContent;
import com.belvilor.android.general_video.live.txy.im.model.ImExtUserInfo;
import com.belvilor.android.general_video.im.view.GroupMemberListView;
import com.belvilor.android.general_video.live.txy.fragment.LiveHallShowFragment;

/**
 * 观看直播间用户列表
 */
public class LiveAttendView extends RelativeLayout implements View.OnClickListener{

	private TextView mLiveOnlineCount;
	public TextView mLiveWbCount;
	private GroupMemberListView mGroupMemberLv;
	private int mOnlineCount;
	private Live mLive;
	private LiveHallShowFragment.ShowOnlineTopFragmentListener mListener;

	public LiveAttendView(Context context) {
		super(context);
		init();
	}

	public LiveAttendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(11)
	public LiveAttendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.live_attend_view, this);
		mLiveOnlineCount = (TextView) findViewById(R.id.tv_online_count);
		mLiveWbCount = (TextView) findViewById(R.id.tv_live_wacoin);
		mGroupMemberLv = (GroupMemberListView)findViewById(R.id.glv_members);

		mLiveWbCount.setOnClickListener(this);
		mLiveOnlineCount.setOnClickListener(this);
	}
	
	public void setLive(Live live){
		// A null live or anchor leaves the view unchanged. Passing null user info makes the total
		// come from the Live's own amounts.
		if(live != null && live.anchor != null){
			mLive = live;
			this.setReceiveTypeView(live,null);
			updateOnlineCount(live.onlineCount);
			mGroupMemberLv.setChatRoomId(mLive.chatroomId);
			mGroupMemberLv.loadData(1);
		}
	}

	public void setReceiveTypeView(Live live,ImExtUserInfo userInfo){
		if(live != null){
			mLive = live;
			if(live.receiveWacoin){
				// Resetting to "0" first is needed because updateWabiCount only raises the shown
				// number; e.g. going from 50 to 20 resets to 0, then 20 > 0 shows 20.
				mLiveWbCount.setText("0");
				mLiveWbCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_waqucoin, 0, 0, 0);
				updateWabiCount(userInfo==null? live.wacoinAmount:userInfo.wabiCount);
			}else{
				mLiveWbCount.setText("0");
				mLiveWbCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_diamond, 0, 0, 0);
				updateWabiCount(userInfo==null? live.wadiamondAmount:userInfo.wadiamondTotalCount);

			}
		}
	}

	public void setCallBack(LiveHallShowFragment.ShowOnlineTopFragmentListener listener){
		this.mListener = listener;
	}

	public void addWaCoinCount(){
		// Adds one only in coin mode, working from the text currently shown; empty text is left as
		// it is.
		if(mLive.receiveWacoin){
			String curWaCoin = mLiveWbCount.getText().toString();
			if(StringUtil.isNotNull(curWaCoin)){
				long curWbCount = Long.parseLong(curWaCoin);
				mLiveWbCount.setText(String.valueOf(curWbCount + 1));
			}
		}
	}

	/**
	 * Returns the increase when the text was empty or the new value is higher; e.g. showing 15 and
	 * given 20, it shows 20 and returns 5, while given 10 it keeps 15 and returns -1. On empty
	 * text a negative value is shown as 0.
	 */
	public long updateWabiCount(long waCoin) {
		if(StringUtil.isNull(mLiveWbCount.getText().toString())){
			mLiveWbCount.setText(String.valueOf(waCoin>=0?waCoin:0));
			return waCoin;
		} else {
			long curWbCount = Long.parseLong(mLiveWbCount.getText().toString());
			if (waCoin > curWbCount) {
				mLiveWbCount.setText(String.valueOf(waCoin));
				return waCoin - curWbCount;
			}
		}

		return -1;
	}

	/**
	 * Same rule as updateWabiCount, applied to the same text view.
	 */
	public long updateWaDiamond(long waDiamond) {
		if(StringUtil.isNull(mLiveWbCount.getText().toString())){
			mLiveWbCount.setText(String.valueOf(waDiamond>=0?waDiamond:0));
			return waDiamond;
		} else {
			long curWbCount = Long.parseLong(mLiveWbCount.getText().toString());
			if (waDiamond > curWbCount) {
				mLiveWbCount.setText(String.valueOf(waDiamond));
				return waDiamond - curWbCount;
			}
		}

		return -1;
	}
	
	public void updateOnlineCount(int onlineCount) {
		mOnlineCount = onlineCount;
		// A zero or negative count hides the label instead of showing it.
		if(onlineCount <= 0) {
			mLiveOnlineCount.setVisibility(View.GONE);
		} else {
			mLiveOnlineCount.setVisibility(View.VISIBLE);
			mLiveOnlineCount.setText(CommonUtil.getFilterCount(onlineCount) + "在线");
		}
	}

	public int getOnlineCount() {
		return mOnlineCount - 1;
	}

	public void refreshGroupMember(UserFaceContent content) {
		mGroupMemberLv.onRefreshData(content);
	}

	@Override
	public void onClick(View v) {
		if (v == mLiveWbCount) {
			if (mListener != null) {
				// The diamond ranking is requested only for a known Live that does not receive
				// coins; otherwise, including before setLive, the coin ranking is requested.
				if(mLive != null && !mLive.receiveWacoin){
					mListener.show("top_wadiamond");
				}else {
					mListener.show("top_wacoin");
				}
			}
		} else if (v == mLiveOnlineCount) {
			// The online list needs a chat room id as well as a listener.
			if(mLive != null && StringUtil.isNotNull(mLive.chatroomId) && mListener != null){
				mListener.show("online");
			}
		}
	}

}
