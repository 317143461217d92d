/*
 * Shows a host's summary screen after a broadcast ends. It reads a Live and an optional reason
 * from the launching Intent, shows the reason in a dialog, and fills in the viewer count,
 * duration, coin count and cover image. It also sets up the agent member list. onCreate must call
 * initView before its null check, because initView is what reads the extras; a missing Live closes
 * the screen at once. Clicks on the agent row and on any agent member both lead to
 * openAgentReport, which sends guests to login and signed-in users to a web report.
 */
package com.belvilor.android.general_video.live.txy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.selfmedia.activity.LiveDiamondIncomeActivity;
import com.belvilor.android.general_video.live.txy.view.AgentMemberListView;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.CommonWebviewActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.holder.AbsRecyclerViewHolder;

/**
 * 直播结束页
 *
 */
public class AvLiveCloseActivity extends BaseActivity implements View.OnClickListener
, AbsRecyclerViewHolder.OnItemClickListener{
	/**
	 * Set from the Intent extra in initView; when it is null the activity finishes without calling
	 * initData.
	 */
	private Live live;
	private String mReason;
	public static final String LIVE = "live";
	public static final String REASON = "reason";

	private ImageView mLivePortrait;
	private TextView mAttentionAnchor;
	private TextView mReturnHome;
	private TextView mLiveViewerCount;
	private TextView mLiveDuration;
	private TextView mWQGoldCount;
	private AgentMemberListView mAgentMemberLv;
	private LinearLayout mAgentLayout;

	/**
	 * The Live goes under LIVE and the reason under REASON; initView reads the Live back with
	 * getSerializableExtra.
	 */
	public static void invoke(Context context, Live live, String reason) {
		Intent intent = new Intent(context, AvLiveCloseActivity.class);
		intent.putExtra(LIVE, live);
		intent.putExtra(REASON, reason);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_close_activity);
		initView();
		if(live == null) {
			finish();
		} else {
			initData();
		}
	}
	
	private void initData() {
		// A non-empty reason is shown in a dismissible dialog, and the isFinishing check keeps a
		// dialog from being shown on an activity that is already closing.
		if (StringUtil.isNotNull(mReason)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("禁止通知");
			builder.setMessage(mReason);
			builder.setNegativeButton("关闭", (dialogInterface, i) -> dialogInterface.cancel());
			if (mContext != null && !mContext.isFinishing()) {
				builder.create().show();
			}
		}
		if (live != null) {
			// The diamond-bill button appears only when wadiamondAmount is above zero; zero or a
			// negative amount hides it.
			if (live.wadiamondAmount <= 0) {
				mAttentionAnchor.setVisibility(View.GONE);
			} else {
				mAttentionAnchor.setVisibility(View.VISIBLE);
			}
			mLiveViewerCount.setText(CommonUtil.getFilterCount(live.peopleAmount));
			// When endTime is not after startTime, the broadcast is treated as still running and
			// the elapsed time is now minus startTime, clamped to 0. For example, start 1,000,000
			// and end 1,600,000 give 600,000; end 0 with now at 1,300,000 gives 300,000; a start
			// later than now gives 0.
			mLiveDuration.setText(StringUtil.generateTime(live.endTime - live.startTime <= 0 ? (System.currentTimeMillis() - live.startTime > 0 ? System.currentTimeMillis() - live.startTime : 0) : live.endTime - live.startTime));
			mWQGoldCount.setText(CommonUtil.getFilterCount(live.wacoinAmount));
			// The cover prefers imageUrl and falls back to thumbnailUrl; when neither is set the
			// image view is left unchanged.
			if(StringUtil.isNotNull(live.imageUrl)) {
				ImageLoaderUtil.loadImage(live.imageUrl, mLivePortrait);
			} else if(StringUtil.isNotNull(live.thumbnailUrl)) {
				ImageLoaderUtil.loadImage(live.thumbnailUrl, mLivePortrait);
			}
			mAttentionAnchor.setText("查看蛙钻账单");
			mAttentionAnchor.setBackgroundResource(R.drawable.live_bg_attention_big_btn);
			// The member list calls back with whether any agent exists, and the whole agent row is
			// shown or hidden to match; the lambda is stored in mListener before it is handed to
			// setChatRoomId.
			mListener = isHasAgent -> mAgentLayout.setVisibility(isHasAgent ? View.VISIBLE : View.GONE);
			mAgentMemberLv.setChatRoomId(live.lsid,live.anchor,mListener);
		}
		mAgentMemberLv.loadData(1);
	}
	
	private void initView() {
		// The extras are read here rather than in initData, so that onCreate can check live right
		// after this call.
		live = (Live) getIntent().getSerializableExtra(LIVE);
		mReason =  getIntent().getStringExtra(REASON);
		mLivePortrait = (ImageView) findViewById(R.id.live_portrait);
		mAttentionAnchor = (TextView) findViewById(R.id.live_attention_anchor);
		mReturnHome = (TextView) findViewById(R.id.live_return_home);
		mLiveViewerCount = (TextView) findViewById(R.id.live_viewer_count);
		mLiveDuration = (TextView) findViewById(R.id.live_duration);
		mWQGoldCount = (TextView) findViewById(R.id.waqu_gold_count);
		mAgentMemberLv = (AgentMemberListView) findViewById(R.id.agent_members);
		mAgentLayout = (LinearLayout) findViewById(R.id.agent_layout);
		
		mAttentionAnchor.setOnClickListener(this);
		mReturnHome.setOnClickListener(this);
		mAgentLayout.setOnClickListener(this);
		// Item clicks on the member list arrive at onItemClick, which opens the same agent report
		// as a click on the row.
		mAgentMemberLv.memberAdapter.setOnItemClickListener(this);
	}

	@Override
	public String getRefer() {
		return "plive_end";
	}

	@Override
	public void onClick(View v) {
		if (v == mAttentionAnchor) {
			if(live != null) {
				// Opens the diamond income screen for this session's lsid; the summary closes
				// whether or not live is set.
				LiveDiamondIncomeActivity.invoke(mContext,live.lsid, getRefer());
			}
			finish();
		} else if (v == mReturnHome) {
			finish();
		} else if (v == mAgentLayout) {
			openAgentReport();
		}
	}

	/**
	 * Guests, meaning no user info or a user for whom isSidUser is true, are sent to login. An
	 * IllegalUserException from the session is printed and treated as no user.
	 */
	private void openAgentReport() {
		UserInfo userInfo = null;
		try {
			userInfo = Session.getInstance().getUserInfo();
		} catch (IllegalUserException e) {
			e.printStackTrace();
		}
		if(userInfo == null || userInfo.isSidUser()) {
			LoginControllerActivity.invoke(mContext, 0, mContext.getRefer(),
					WaquApplication.getInstance().getString(R.string.login_tip_commmon),
					"agent");
		} else {
			// The report opens only when both the user's uid and live.lsid are non-empty;
			// otherwise the click does nothing. The signed-in user's uid fills both the anchor and
			// uid query parameters.
			if(StringUtil.isNotNull(userInfo.uid) && live != null && StringUtil.isNotNull(live.lsid)) {
				Message message = new Message();
				message.title = "经纪人报告";
				message.url = WaquAPI.getInstance().ANCHOR_AGENT_REPORT + "&anchor=" + userInfo.uid + "&uid=" + userInfo.uid + "&lsid=" + live.lsid;
				message.refer = "broker_rep_a";
				message.source = getRefer();
				message.info = "uid!" + userInfo.uid;
				CommonWebviewActivity.invoke(mContext, message);
			}
		}
	}


	/**
	 * Its single callback receives a flag that this activity uses to show or hide the agent row.
	 */
	public interface NoAgnetListener{
		void callBack(boolean isHasAgent);
	}
	private NoAgnetListener mListener;

	@Override
	public void onItemClick(View view, int position) {
		openAgentReport();
	}
}
