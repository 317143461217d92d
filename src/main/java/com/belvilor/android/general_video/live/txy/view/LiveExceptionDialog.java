/*
 * Full-screen dialog shown when the anchor's stream drops. It offers a wait button, a return
 * button and a list of recommended live rooms. The constructors inflate the layout and bind the
 * views. showDialog stores uid and lsid, sets up the buttons and starts a RecommondLiveTask; that
 * task's success or failure callback switches between the recommendation list and an empty-state
 * image. Button taps and recommendation taps go to the LiveDialogListener passed to the latest
 * showDialog call.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.LiveContent;
import com.belvilor.android.general_video.live.txy.task.RecommondLiveTask;
import com.belvilor.android.general_video.live.txy.widget.RecommondLiveView;

public class LiveExceptionDialog extends Dialog implements View.OnClickListener, RecommondLiveTask.GetRecommondLivesListener, AdapterView.OnItemClickListener {
	private Context mContext;
	private TextView mWaitAnchor;
	private TextView mReturnHome;
	private TextView mDescription;
	private String uid;
	private TextView mTitle;
	/**
	 * Holds the last recommendation result that had at least one live; onItemClick reads it by
	 * position, so taps do nothing until such a result has arrived.
	 */
	private LiveContent mLiveContent;
	private String lsid;
	private RecommondLiveView mRecommondLiveView;
	private LiveDialogListener mListener;
	private ImageView mEmptyRecommLive;
	
	public LiveExceptionDialog(Context context) {
		super(context, R.style.dialog_style);
		mContext = context;
		init();
	}

	public LiveExceptionDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Removes the decor padding and sets both window dimensions to MATCH_PARENT so the dialog
	 * covers the screen; initView runs last because findViewById needs the content view set first.
	 */
	private void init() {
		setContentView(R.layout.av_live_close_view);
		Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(lp);
		setCanceledOnTouchOutside(true);
		initView();
	}

	private void initView() {
		mWaitAnchor = (TextView) findViewById(R.id.live_attention_anchor);
		mReturnHome = (TextView) findViewById(R.id.live_return_home);
		mRecommondLiveView = (RecommondLiveView) findViewById(R.id.recommond_view);
		mTitle = (TextView) findViewById(R.id.title);
		mDescription = (TextView) findViewById(R.id.live_close_description);
		mEmptyRecommLive = (ImageView) findViewById(R.id.empty_recomm_live);
		// The recommendation view gets the same "plive_wait" refer that showDialog reports to
		// analytics.
		mRecommondLiveView.setRefer(getRefer(), mContext);
		
		mWaitAnchor.setOnClickListener(this);
		mReturnHome.setOnClickListener(this);
	}

	/**
	 * A null or empty posString or cancalString hides the matching button. The title and
	 * description are reset on every call because an earlier empty or failed result may have
	 * replaced the description.
	 */
	public void showDialog(String uid, String lsid, String posString, String cancalString, LiveDialogListener listener) {
		this.uid = uid;
		this.lsid = lsid;
		mWaitAnchor.setText("等等主播");
		if (StringUtil.isNotNull(posString)) {
			mWaitAnchor.setText(posString);
			mWaitAnchor.setVisibility(View.VISIBLE);
		} else {
			mWaitAnchor.setVisibility(View.GONE);
		}
		if (StringUtil.isNotNull(cancalString)) {
			mReturnHome.setText(cancalString);
			mReturnHome.setVisibility(View.VISIBLE);
		} else {
			mReturnHome.setVisibility(View.GONE);
		}
		mTitle.setText("主播掉线");
		mDescription.setText("主播开小差啦，换个宝宝撩撩吧～");
		mWaitAnchor.setBackgroundResource(R.drawable.live_bg_attention_big_btn);
		// Recommendations are fetched again on every call, even while the dialog is already
		// visible; the result comes back through onGetRecommondLivesSuccess or
		// onGetRecommondLivesFail.
		updateData();
		mListener = listener;
		// The cast requires mContext to be an Activity; the dialog is only shown while that
		// activity is not finishing.
		if (mContext != null && !((Activity) mContext).isFinishing()) {
			// Skipping show when already visible also keeps the page-start analytics event from
			// being recorded twice.
			if (!isShowing()) {
				show();
				Analytics.getInstance().onPageStart("refer:" + getRefer());
			}
		}
	}

	public String getRefer() {
		return "plive_wait";
	}
	public void updateData() {
		new RecommondLiveTask(mContext, uid, lsid, this).start(LiveContent.class);
	}

	@Override
	public void onClick(View view) {
		if (view == mWaitAnchor) {
			mListener.posListener();
		} else if (view == mReturnHome) {
			mListener.cancleListener();
		}
	}

	@Override
	public void onGetRecommondLivesSuccess(LiveContent liveContent) {
		// A null result and an empty lives list are handled the same way as a failed request: the
		// fallback description and the empty image replace the list.
		if (liveContent != null && !CommonUtil.isEmpty(liveContent.lives)) {
			mLiveContent = liveContent;
			mRecommondLiveView.setVisibility(View.VISIBLE);
			mRecommondLiveView.setData(liveContent, this);
			mEmptyRecommLive.setVisibility(View.GONE);
		}else {
			mDescription.setText("没有主播撩啦，去看看视频吧");
			mRecommondLiveView.setVisibility(View.GONE);
			mEmptyRecommLive.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onGetRecommondLivesFail() {
		mDescription.setText("没有主播撩啦，去看看视频吧");
		mRecommondLiveView.setVisibility(View.GONE);
		mEmptyRecommLive.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		// pos indexes mLiveContent.lives, which was handed to the recommendation view in setData;
		// taps before any data arrive, or on a null entry, are ignored.
		if (mListener != null && mLiveContent != null && !CommonUtil.isEmpty(mLiveContent.lives) && mLiveContent.lives.get(pos) != null) {
			mListener.OnRecommLiveListener(mLiveContent.lives.get(pos), pos);
		}
	}

	/**
	 * posListener serves the wait button, cancleListener the return button, and
	 * OnRecommLiveListener a tapped recommendation with its index.
	 */
	public interface LiveDialogListener {
		public void posListener();
		public void cancleListener();
		public void OnRecommLiveListener(Live live, int curPos);
	}
	
}
