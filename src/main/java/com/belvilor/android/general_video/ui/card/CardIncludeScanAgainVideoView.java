/*
 * Shows one video as a tappable card with its cover, title and duration. Every accepted
 * `setVideoInfo` call also saves a display event. A tap opens `PlayActivity` for the last video
 * set. The refer, position, refer cid and query given to the first constructor feed both the event
 * and the play screen.
 */
package com.belvilor.android.general_video.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.PlayActivity;

public class CardIncludeScanAgainVideoView  extends LinearLayout implements View.OnClickListener {
	
	private ImageView mVideoPicIv;
	private TextView mVideoTitleTv;
	private TextView mVideoDurationTv;
	private Video mVideo;
	private String mRefer;
	private int mPosition;
	private String mReferCid;
	private String mQuery;

	/**
	 * `referCid` and `query` are only stored for the display event; the other constructors leave
	 * them null.
	 */
	public CardIncludeScanAgainVideoView(Context context, String refer, int position, String referCid, String query) {
		super(context);
		mReferCid = referCid;
		mQuery = query;
		mRefer = refer;
		mPosition = position;
		init();
	}

	public CardIncludeScanAgainVideoView(Context context) {
		super(context);
		init();
	}

	public CardIncludeScanAgainVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.include_layer_scan_video, this);
		mVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
		mVideoPicIv = (ImageView) findViewById(R.id.iv_video_pic);
		mVideoDurationTv = (TextView) findViewById(R.id.tv_duration);
		setOnClickListener(this);
	}
	
	/**
	 * Each call with a non-null video saves a new event, so binding the same video twice records
	 * it twice.
	 */
	public void setVideoInfo(Video video){
		if(video != null){
			mVideo = video;
			ImageLoaderUtil.loadImage(mVideo.imgUrl, mVideoPicIv);
			mVideoTitleTv.setText(mVideo.title);
			// `duration` is in seconds; multiplying by `1000L` gives milliseconds in long
			// arithmetic. For example, 95 becomes 95000.
			mVideoDurationTv.setText(StringUtil.generateTime(mVideo.duration*1000L));
			
			Topic topic = mVideo.getTopic();
			// A video with no topic is recorded with an empty cid.
			analyticsScanedWids(mVideo, topic == null ? "" : topic.cid, mRefer,mPosition);
		}
	}
	
	
	/**
	 * 统计展示的wids
	 * @param video
	 * @param cid
	 * @param refer
	 * @param position
	 */
	protected void analyticsScanedWids(Video video, String cid, String refer, int position) {
		LdwEvent le = new LdwEvent(video.wid, cid,video.ctag, video.hashCode(),refer);
		le.position = position;
		le.referCid = mReferCid;
		le.query = mQuery;
		// The context must be a `BaseActivity`; the cast supplies the refer sequence and throws
		// for any other context.
		le.rseq  = ((BaseActivity)getContext()).getReferSeq();
		DaoManager.getDao(LdwEventDao.class).save(le);
	}
	
	@Override
	public void onClick(View v) {		
		// Passes whatever `mVideo` holds at tap time, along with the constructor's position and
		// refer.
		PlayActivity.invoke(getContext(), mVideo,mPosition,mRefer);
	}
	
	
}
