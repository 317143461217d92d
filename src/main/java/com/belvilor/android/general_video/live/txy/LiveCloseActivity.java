/*
 * Shows the end screen a viewer sees after a broadcast closes: an optional reason dialog, a
 * follow-anchor button and a list of recommended live sessions. initView reads the Live, the
 * reason and the broker flag from the Intent and wires up clicks; a missing Live finishes the
 * activity before initData runs. initData asks for recommendations for the anchor and session, and
 * the results come back through onGetRecommondLivesSuccess or onGetRecommondLivesFail, both of
 * which can fall back to an empty-state image. Tapping a recommendation opens that live session
 * and closes this screen.
 */
package com.belvilor.android.general_video.live.txy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.LiveContent;
import com.belvilor.android.general_video.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.general_video.live.txy.task.RecommondLiveTask;
import com.belvilor.android.general_video.live.txy.widget.RecommondLiveView;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;

/**
 * 直播结束页
 *
 */
public class LiveCloseActivity extends BaseActivity implements View.OnClickListener, AttendMediaTask.AttendMediaListener, RecommondLiveTask.GetRecommondLivesListener, AdapterView.OnItemClickListener{
	private Live live;
	private String mReason;
	public static final String LIVE = "live";
	public static final String REASON = "reason";
	/**
	 * Extra key for the broker flag, which reads as false when the extra is absent.
	 */
	public static final String IS_BROKER = "isBroker";
	private boolean isBroker;

	private TextView mAttentionAnchor;
	private TextView mReturnHome;
	private RecommondLiveView mRecommondLiveView;
	private TextView mDescription;
	private ImageView mEmptyRecommLive;

	private LiveContent mLiveContent;
	
	public static void invoke(Context context, Live live, boolean isBroker, String reason) {
		Intent intent = new Intent(context, LiveCloseActivity.class);
		intent.putExtra(LIVE, live);
		intent.putExtra(REASON, reason);
		intent.putExtra(IS_BROKER, isBroker);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.av_live_close_view);
		initView();
		if(live == null) {
			finish();
		} else {
			initData();
		}
	}
	
	private void initData() {
		if (StringUtil.isNotNull(mReason)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("禁止通知");
			builder.setMessage(mReason);
			builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.cancel();
				}
			});
			if (mContext != null && !mContext.isFinishing()) {
				builder.create().show();
			}
		}
		// The follow button starts out visible and is hidden only when the anchor is already
		// followed.
		mAttentionAnchor.setVisibility(View.VISIBLE);
		if(live != null  && live.anchor != null) {
			if(live.anchor.isFocus) {
				mAttentionAnchor.setVisibility(View.GONE);
			} else {
				mAttentionAnchor.setText("关注主播");
				mAttentionAnchor.setBackgroundResource(R.drawable.live_bg_attention_big_btn);
			}
		}
		// Recommendations need a non-empty anchor uid and lsid; without them the empty state is
		// shown at once and no request is made.
		if (live == null || live.anchor == null || !StringUtil.isNotNull(live.anchor.uid) || !StringUtil.isNotNull(live.lsid)) {
			mDescription.setText("没有主播撩啦，去看看视频吧");
			mRecommondLiveView.setVisibility(View.GONE);
			mEmptyRecommLive.setVisibility(View.VISIBLE);
		} else {
			// The task reports back to this activity through the recommendation listener
			// callbacks.
			new RecommondLiveTask(mContext, live.anchor.uid, live.lsid, this).start(LiveContent.class);
		}
	}
	
	private void initView() {
		live = (Live) getIntent().getSerializableExtra(LIVE);
		mReason =  getIntent().getStringExtra(REASON);
		isBroker = getIntent().getBooleanExtra(IS_BROKER, false);

		mAttentionAnchor = (TextView) findViewById(R.id.live_attention_anchor);
		mReturnHome = (TextView) findViewById(R.id.live_return_home);
		mRecommondLiveView = (RecommondLiveView) findViewById(R.id.recommond_view);
		mDescription = (TextView) findViewById(R.id.live_close_description);
		mEmptyRecommLive = (ImageView) findViewById(R.id.empty_recomm_live);
		// Gives the recommendation view its refer and context before any data arrives.
		mRecommondLiveView.setRefer(getRefer(), mContext);
		
		mReturnHome.setOnClickListener(this);
		mAttentionAnchor.setOnClickListener(this);
		
		// initView runs before onCreate's null check, so the button is hidden here even though the
		// activity is about to finish.
		if(live == null) {
			mAttentionAnchor.setVisibility(View.GONE);
		}
	}

	@Override
	public String getRefer() {
		return "plive_end";
	}

	@Override
	public void onClick(View v) {
		if (v == mAttentionAnchor) {
			// Guests are sent to login first; signed-in users get an AttendMediaTask that reports
			// back to onAttendMediaSuccess.
			if(!Session.getInstance().isLogined()) {
				LoginControllerActivity.invoke(this, 0, getRefer(), getString(R.string.login_tip_commmon), "");
			} else {
				if(live != null) {
					new AttendMediaTask().doAction(mContext, live.anchor, getRefer(), this);
				}
			}
		} else if (v == mReturnHome) {
			finish();
		}
	}

	@Override
	public void onAttendMediaSuccess() {
		// The label follows live.anchor.isFocus as it reads when this callback runs. True shows
		// the followed text and selected background; anything else restores the follow prompt.
		if(live != null && live.anchor != null && live.anchor.isFocus) {
			mAttentionAnchor.setText(R.string.app_btn_attended);
			mAttentionAnchor.setBackgroundResource(R.drawable.live_bg_attention_big_btn_sel_2);
		} else {
			mAttentionAnchor.setText("关注主播");
			mAttentionAnchor.setBackgroundResource(R.drawable.live_bg_attention_big_btn);
		}
	}
	
	@Override
	public void onGetRecommondLivesSuccess(LiveContent result) {
		// A null result or an empty lives list shows the same empty state as a failed request;
		// otherwise the result is kept in mLiveContent so item clicks can look it up.
		if(result == null || CommonUtil.isEmpty(result.lives)) {
			mDescription.setText("没有主播撩啦，去看看视频吧");
			mRecommondLiveView.setVisibility(View.GONE);
			mEmptyRecommLive.setVisibility(View.VISIBLE);
		} else {
			mLiveContent = result;
			mRecommondLiveView.setVisibility(View.VISIBLE);
			mRecommondLiveView.setData(result, this);
			mEmptyRecommLive.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onGetRecommondLivesFail() {
		mDescription.setText("没有主播撩啦，去看看视频吧");
		mRecommondLiveView.setVisibility(View.GONE);
		mEmptyRecommLive.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mLiveContent.lives directly, the same list handed to the recommendation
		// view, and a null entry is ignored. The position is also passed on to AvLiveActivity.
		if(mLiveContent != null && !CommonUtil.isEmpty(mLiveContent.lives)){
			if (mLiveContent.lives.get(position) != null) {
				AvLiveActivity.invoke(mContext, false, mLiveContent.lives.get(position), getRefer(), position);
				finish();
			}
		}
	}
}
