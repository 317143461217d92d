/*
 * Shows, inside the playback screen, an anchor bar (avatar, nickname, follow button) above a
 * horizontal row of recommended live and video cards. Each constructor inflates the layout, wires
 * the adapter and click and load-more listeners, and starts hidden; callers show it with
 * showLiveRecomHeader(true) and fill it with loadLiveData. LoadRecomLiveTask fetches 20 cards per
 * page: a refresh replaces the list, and reaching the right edge appends the next page using the
 * last_pos cursor of the stored response. Follow state lives in mAnchor.isFocus and is changed
 * either by the follow task's callback or by an "attend_receiver" local broadcast, which is only
 * received while the view is attached.
 */
package com.belvilor.android.general_video.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.content.RecomLiveContent;
import com.belvilor.android.general_video.im.receiver.AttendReceiver;
import com.belvilor.android.general_video.im.receiver.ReceiverCallBack;
import com.belvilor.android.general_video.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.player.adapter.RecomLiveAdapter;
import com.belvilor.android.general_video.ui.PlayActivity;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalCenterActivity;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.general_video.ui.widget.CircleImageView;
import com.belvilor.android.general_video.ui.widget.HorizontalListView;

public class RecomLiveHeaderView extends LinearLayout implements HorizontalListView.OnLoadMoreListener, View.OnClickListener, AbsRecyclerViewHolder.OnItemClickListener, ReceiverCallBack{

	/**
	 * Host activity taken from the constructor's context; it supplies the refer string, the
	 * current video and the player used when a card is tapped.
	 */
	private PlayActivity mPlayActivity;
	private LinearLayout mRecomLiveHeaderLayout;
	private LinearLayout mRecomLiveLayout;
	private HorizontalListView mLiveCardListView;
	private RecomLiveAdapter mLiveAdapter;
	/**
	 * Last response that had cards; its last_pos is the cursor for the next load-more, and while
	 * it is null no load-more is started.
	 */
	private RecomLiveContent mLiveCardContent;

	private LinearLayout mAnchorInfoLayout;
	private CircleImageView mAnchorPic;
	private TextView mAnchorNameTv;
	private TextView mAttendBtn;
	/**
	 * Set only through setAnchor with a non-null value; the avatar click, the follow button and
	 * the broadcast callback all read it, and its isFocus decides the button's look.
	 */
	private Anchor mAnchor;
	private Video mVideo;

	private AttendReceiver mAttendReceiver;
	
	/**
	 * All three constructors run the same setup, so a change to one must be made in the other two.
	 */
	@TargetApi(11)
	public RecomLiveHeaderView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.include_recom_live_header_view, this);
		// The cast throws ClassCastException if the view is inflated with any context other than a
		// PlayActivity.
		this.mPlayActivity = (PlayActivity) context;
		mRecomLiveHeaderLayout = (LinearLayout) findViewById(R.id.llayout_recom_live_header);
		mAnchorInfoLayout = (LinearLayout) findViewById(R.id.rlayout_anchor_info);
		mAnchorPic = (CircleImageView) findViewById(R.id.cir_anchor_pic);
		mAnchorNameTv = (TextView) findViewById(R.id.tv_anchor_nickname);
		mAttendBtn = (TextView) findViewById(R.id.tv_like_btn);

		mRecomLiveLayout = (LinearLayout) findViewById(R.id.llayout_recom_live);
		mLiveCardListView = (HorizontalListView) findViewById(R.id.hlv_live_cards);
		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		llm.setOrientation(LinearLayoutManager.HORIZONTAL);
		mLiveCardListView.setLayoutManager(llm);
		mLiveAdapter = new RecomLiveAdapter(getContext(), mPlayActivity.getRefer());
		mLiveAdapter.setOnItemClickListener(this);
		mLiveCardListView.setAdapter(mLiveAdapter);
		setListener();
		// Nothing in this class makes the header visible again; the owner must call
		// showLiveRecomHeader(true).
		showLiveRecomHeader(false);
	}

	private void setListener(){
		mAnchorPic.setOnClickListener(this);
		mAttendBtn.setOnClickListener(this);
		mLiveCardListView.setOnLoadMoreListener(this);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new receiver is created on each attach and registered for the same "attend_receiver"
		// action that onReceiverCallBack checks.
		mAttendReceiver = new AttendReceiver(this);
		IntentFilter attendIntentFilter = new IntentFilter();
		attendIntentFilter.addAction("attend_receiver");
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAttendReceiver, attendIntentFilter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Guards the case where the view detaches without having been attached, when no receiver
		// exists yet.
		if (mAttendReceiver != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAttendReceiver);
		}
	}

	public RecomLiveHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_recom_live_header_view, this);
		this.mPlayActivity = (PlayActivity) context;
		mRecomLiveHeaderLayout = (LinearLayout) findViewById(R.id.llayout_recom_live_header);
		mAnchorInfoLayout = (LinearLayout) findViewById(R.id.rlayout_anchor_info);
		mAnchorPic = (CircleImageView) findViewById(R.id.cir_anchor_pic);
		mAnchorNameTv = (TextView) findViewById(R.id.tv_anchor_nickname);
		mAttendBtn = (TextView) findViewById(R.id.tv_like_btn);
		
		mRecomLiveLayout = (LinearLayout) findViewById(R.id.llayout_recom_live);
		mLiveCardListView = (HorizontalListView) findViewById(R.id.hlv_live_cards);
		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		llm.setOrientation(LinearLayoutManager.HORIZONTAL);
		mLiveCardListView.setLayoutManager(llm);
		mLiveAdapter = new RecomLiveAdapter(getContext(), mPlayActivity.getRefer());
		mLiveAdapter.setOnItemClickListener(this);
		mLiveCardListView.setAdapter(mLiveAdapter);
		setListener();
		showLiveRecomHeader(false);
	}
	
	
	public RecomLiveHeaderView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_recom_live_header_view, this);
		this.mPlayActivity = (PlayActivity) context;
		mRecomLiveHeaderLayout = (LinearLayout) findViewById(R.id.llayout_recom_live_header);
		mAnchorInfoLayout = (LinearLayout) findViewById(R.id.rlayout_anchor_info);
		mAnchorPic = (CircleImageView) findViewById(R.id.cir_anchor_pic);
		mAnchorNameTv = (TextView) findViewById(R.id.tv_anchor_nickname);
		mAttendBtn = (TextView) findViewById(R.id.tv_like_btn);
		
		mRecomLiveLayout = (LinearLayout) findViewById(R.id.llayout_recom_live);
		mLiveCardListView = (HorizontalListView) findViewById(R.id.hlv_live_cards);
		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		llm.setOrientation(LinearLayoutManager.HORIZONTAL);
		mLiveCardListView.setLayoutManager(llm);
		mLiveAdapter = new RecomLiveAdapter(getContext(), mPlayActivity.getRefer());
		mLiveAdapter.setOnItemClickListener(this);
		mLiveCardListView.setAdapter(mLiveAdapter);
		setListener();
		showLiveRecomHeader(false);
	}

	public void showLiveRecomHeader(boolean visibile){
		// GONE rather than INVISIBLE, so a hidden header takes up no space.
		mRecomLiveHeaderLayout.setVisibility(visibile ? VISIBLE : GONE);
	}

	private void setAnchor(Anchor anchor){
		// A null anchor is ignored, leaving the earlier anchor and the info bar's visibility
		// unchanged.
		if (anchor != null) {
			mAnchor = anchor;
			mAnchorInfoLayout.setVisibility(View.VISIBLE);
			ImageLoaderUtil.loadImage(anchor.picAddress, mAnchorPic);
			mAnchorNameTv.setText(mAnchor.nickName);
			updateAttendStatus();
		}
	}
	
	private void updateAttendStatus() {
		// With no anchor the button falls back to the unfollowed text, colour and background.
		if (mAnchor != null && mAnchor.isFocus) {
			mAttendBtn.setText(R.string.app_btn_attended);
			mAttendBtn.setTextColor(getResources().getColor(R.color.text_color_third_main));
			mAttendBtn.setBackgroundResource(R.drawable.bg_attention_btn_sel);
		} else {
			mAttendBtn.setText(R.string.app_btn_attend);
			mAttendBtn.setTextColor(getResources().getColor(R.color.text_color_white));
			mAttendBtn.setBackgroundResource(R.drawable.bg_attention_btn);
		}
	}
	
	public void loadLiveData(){
		// Type 1 is a refresh: the adapter is cleared before the request and no start cursor is
		// sent.
		new LoadRecomLiveTask(1).start();
	}
	
	@Override
	public void onLoadLeft() {
		
	}

	@Override
	public void onLoadRight() {
		//没有数据
		if (mLiveCardContent == null || mLiveCardContent.last_pos == -1) {
			return;
		}
		// Type 2 appends; a second right-edge event during a load can start another request with
		// the same cursor.
		new LoadRecomLiveTask(2).start();
	}

	private class LoadRecomLiveTask extends GsonRequestWrapper<RecomLiveContent> {

		// 1 = refresh, 2 = load more
		private int mLoadType;
		
		public LoadRecomLiveTask(int loadType) {
			mLoadType = loadType;
		}
		
		public void start() {
			super.start(RecomLiveContent.class);
		}

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			// For example, after a first page whose last_pos is 20, a load-more sends size=20 and
			// start=20; a refresh omits start.
			pb.append("size", 20);
			if (mLiveCardContent != null && mLoadType != 1 ) {
				pb.append("start", mLiveCardContent.last_pos);
			}
			// With no current video an empty wid is sent.
			pb.append("wid",
					mPlayActivity.getCurVideo() == null ? "": mPlayActivity.getCurVideo().wid);
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),
					WaquAPI.getInstance().PLAYBACK_RECOMM);
		}
		
		@Override
		protected void onPreExecute() {
			// Clearing before the request keeps old cards from showing while a refresh is in
			// flight.
			if (mLoadType == 1 && mLiveAdapter != null) {
				mLiveAdapter.clean();
				mLiveAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onAuthFailure(int errorType) {
			// Only a failed refresh hides the card row; a failed load-more keeps the cards already
			// shown.
			if (mLoadType == 1) {
				mRecomLiveLayout.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onError(int errorType, VolleyError error) {
			if (mLoadType == 1) {
				mRecomLiveLayout.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onSuccess(RecomLiveContent response) {
			// A null response hides the row whatever the load type.
			if (response == null) {
				mRecomLiveLayout.setVisibility(View.GONE);
				return;
			}
			if (response.anchor != null) {
				setAnchor(response.anchor);
			}
			// On an empty page mLiveCardContent is left as it was, so the cursor does not move; a
			// refresh with no cards also hides the row.
			if (CommonUtil.isEmpty(response.cards)) {
				if (mLoadType == 1) {
					mRecomLiveLayout.setVisibility(View.GONE);
				}
				return;
			}
			// Stored before the adapter update so the next load-more reads this page's last_pos.
			mLiveCardContent = response;
			if (mLoadType == 1) {
				if (response.anchor != null) {
					setAnchor(response.anchor);
				}
				mRecomLiveLayout.setVisibility(View.VISIBLE);
				// setList replaces the cards for a refresh, while addAll on the other branch
				// appends them after the current ones.
				mLiveAdapter.setList(response.cards);
			} else {
				mLiveAdapter.addAll(response.cards);
			}
			mLiveAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mAnchorPic) {
			if (mAnchor != null) {
				PersonalCenterActivity.invoke(getContext(), mAnchor, mPlayActivity.getRefer());
			}
		} else if (v == mAttendBtn) {
			if (mAnchor == null) {
				return;
			}
			AttendMediaTask amTask = new AttendMediaTask();
			// On success the button is redrawn from mAnchor.isFocus, so it shows whatever that
			// field holds when the callback runs.
			amTask.doAction(mPlayActivity, mAnchor, mPlayActivity.getRefer(), new AttendMediaTask.AttendMediaListener() {
				@Override
				public void onAttendMediaSuccess() {
					updateAttendStatus();
				}
			});
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// Guards taps that arrive after a refresh has emptied the adapter.
		if (CommonUtil.isEmpty(mLiveAdapter.getList())) {
			return;
		}
		CardContent.Card card = (CardContent.Card) mLiveAdapter.getList().get(position);
		// Card type "live" opens the live screen, "v" switches playback inside this activity, and
		// any other type does nothing.
		if ("live".equals(card.ct)) {
			//直播视频
			AvLiveActivity.invoke(mPlayActivity, false, card.live, mPlayActivity.getRefer(), position);
		} else if("v".equals(card.ct)){
			//普通视频
			if (card.video == null || mPlayActivity.isSameVideo(card.video)) {
				return;
			}
			// The current video is stopped before the chosen one is played.
			mPlayActivity.mPlayer.stopPlayVideo(false, true);
			mPlayActivity.playVideos(card.video, position, mPlayActivity.getRefer(),"");
		}
	}
	
	
	@Override
	public void onReceiverCallBack(Intent intent) {
		String action = intent.getAction();
		
		if ("attend_receiver".equals(action)) {
			Anchor anchor = (Anchor) intent.getSerializableExtra("extra_anchor");
			// The broadcast only applies when both anchors exist, the shown anchor has a non-empty
			// uid, and the two uids match.
			if (anchor == null || mAnchor == null || !StringUtil.isNotNull(mAnchor.uid) || !mAnchor.uid.equals(anchor.uid)) {
				return;
			}
			// Only the follow flag is copied; the shown anchor's other fields are kept.
			mAnchor.isFocus = anchor.isFocus;
			updateAttendStatus();
		} 
	}

	
}
