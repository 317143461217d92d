/*
 * Shows a feedback menu near a tapped view and sends the reason the user picks. setDialogData
 * fills the grid labels and keyMap, which maps each label to a reason code. showDialog calls
 * calculatePopWindowPos, which reads keyMap, so setDialogData must run first. A tip tap posts ct,
 * id, reason and refer through NegativeFeedTask, then dismisses and notifies the listener; the
 * "later" text starts AddLaterSeeTask instead.
 */
package com.belvilor.android.general_video.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.task.AddLaterSeeTask;
import com.belvilor.android.general_video.ui.adapters.AbsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class NegativeFeedBackDialog extends Dialog implements View.OnClickListener {

	private LinearLayout mContainerLayout;
	private RelativeLayout mRootRlayout;
	private TextView mScanVideoLaterTv;
	private GridView mGridView;
	private NegativeTipAdapter mAdapter;
	/**
	 * The constructors cast the given Context to Activity, so the dialog can only be built from an
	 * Activity.
	 */
	private Activity mActivity;
	private String mReferCid;
	private String mRefer;
	private String ct;
	private String feedId;
	private boolean isNeedShowUp;
	private ArrayMap<String, String> keyMap;
	private OnFeedBackTipClick listener;
	
	public interface OnFeedBackTipClick  {
		public void onFeedBackTipClick();
	}
	
	public NegativeFeedBackDialog(Context context, String refer) {
		super(context, R.style.negative_dialog_style);
		mActivity = (Activity)context;
		mRefer = refer;
		init();
	}
	
	/**
	 * mRefer is not set by this constructor, so it stays null and AddLaterSeeTask receives null as
	 * its refer.
	 */
	public NegativeFeedBackDialog(Context context, int theme) {
		super(context, theme);
		mActivity = (Activity)context;
		init();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private void init() {
		// The window is stretched to full screen width and height so mRootRlayout covers the
		// screen; a tap on it outside the container dismisses through onClick.
		setContentView(R.layout.layer_negative_feedback_view);
		Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = ScreenUtil.getScreenHeight(mActivity);
		win.setAttributes(lp);
		setCanceledOnTouchOutside(true);

		mRootRlayout = (RelativeLayout) findViewById(R.id.rl_root_view);
		mContainerLayout = (LinearLayout)findViewById(R.id.ll_container);
		mScanVideoLaterTv = (TextView) findViewById(R.id.tv_scan_video_later);
		mGridView = (GridView) findViewById(R.id.gv_negative_query);

		mAdapter = new NegativeTipAdapter(mActivity);
		mGridView.setAdapter(mAdapter);
		mRootRlayout.setOnClickListener(this);
		mScanVideoLaterTv.setOnClickListener(this);
	}
	
	public void showDialog(View clickView) {
		if(mActivity == null || mActivity.isFinishing()) {
			return;
		}

		// Only the y value of the result is used here; the x value is computed but not applied.
		int[] windowPos = calculatePopWindowPos(clickView, mContainerLayout);
		// Example: with a screen height of 1920 and a container height of 600, the container top
		// becomes 960 - 300 = 660.
		if(windowPos[1] <= 0) {// no room above: center the container vertically
			windowPos[1] = ScreenUtil.getScreenHeight(mActivity) / 2 - mContainerLayout.getLayoutParams().height / 2;
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContainerLayout.getLayoutParams();
		layoutParams.setMargins(0, windowPos[1], 0, 0);
		show();
	}

	
	/**
	 * Rebuilds the labels and keyMap on every call, so tips from an earlier topic do not carry
	 * over; a topic label comes first and maps to the topic's cid.
	 */
	public void setDialogData(Topic topic, String feedType, String feedId, String mReferCid) {
		this.ct = feedType;
		this.feedId = feedId;
		this.mReferCid = mReferCid;
		List<String> negativeTips = new ArrayList<String>();
		keyMap = new ArrayMap<String, String>();
		if(topic != null && !StringUtil.isNull(topic.name)) {
			keyMap.put(topic.name,topic.cid);
			negativeTips.add(topic.name);
		}
		keyMap.put("标题党","title");
		keyMap.put("内容差","badTip");
		keyMap.put("旧闻","old");
		keyMap.put("不感兴趣","dislike");
		negativeTips.add("标题党");
		negativeTips.add("内容差");
		negativeTips.add("旧闻");
		negativeTips.add("不感兴趣");
		mAdapter.setList(negativeTips);
		mAdapter.notifyDataSetChanged();
	}
	
	private int[] calculatePopWindowPos(View anchorView, View contentView) {
		final int windowPos[] = new int[2];
		final int anchorPos[] = new int[2];
		// 定位视图的坐标
		anchorView.getLocationOnScreen(anchorPos);
		// 定位视图的高度
		final int anchorHeight = anchorView.getHeight();
		// 计算屏幕的高度
		final int screenHeight = ScreenUtil.getScreenHeight(mActivity);
		final int screenWidth = ScreenUtil.getScreenWidth(mActivity);
		int windowHeight = 0;
		int windowWidth = 0;
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		windowHeight = contentView.getMeasuredHeight();
		windowWidth = contentView.getMeasuredWidth();
		// 如果contentView要显示的地方不够，
		isNeedShowUp = (screenHeight - anchorPos[1] - anchorHeight - ScreenUtil.dip2px(mActivity,60)) < windowHeight;
		if (isNeedShowUp) {
			windowPos[0] = screenWidth - windowWidth;
			// keyMap holds five entries only when a topic label was added, and the taller grid
			// then needs a 90dp gap instead of 55dp. For example, 1500 - 400 - 165 = 935 at
			// density 3.
			if(keyMap.size() > 4)
				windowPos[1] = anchorPos[1] - windowHeight - ScreenUtil.dip2px(mActivity,90);
			else
				windowPos[1] = anchorPos[1] - windowHeight - ScreenUtil.dip2px(mActivity,55);
		} else {
			windowPos[0] = screenWidth - windowWidth;
			// Below the anchor, the container overlaps the anchor's bottom edge by 20dp.
			windowPos[1] = anchorPos[1] + anchorHeight - ScreenUtil.dip2px(mActivity,20);
		}
		LogUtil.d("-----location x = " + windowPos[0] + ", y = " + windowPos[1]);
		return windowPos;
	}

	private void dismissDialog() {
		if(mActivity == null || mActivity.isFinishing()) {
			return;
		}
		dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v == mRootRlayout) {
			dismissDialog();
		} else if (v == mScanVideoLaterTv) {
			// The request starts before the dialog closes; feedId comes from the latest
			// setDialogData call.
			new AddLaterSeeTask(mActivity, feedId, mRefer).start();
			dismissDialog();
		}
	}

	private class NegativeTipAdapter extends AbsListAdapter<String> {
		public NegativeTipAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int pos, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_negative_tip, null);
				holder = new ViewHolder();
				holder.mNegativeTipTv = (TextView) view.findViewById(R.id.tv_negative_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final String tip = (String)getList().get(pos);
			holder.mNegativeTipTv.setText(tip);
			// A new listener is attached on each bind because rows are recycled, so each one
			// captures the tip now shown.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A label with no code in keyMap sends no request, but the dialog still closes
					// and the listener still fires.
					if (keyMap != null && StringUtil.isNotNull(keyMap.get(tip))) {
						new NegativeFeedTask(keyMap.get(tip)).start(1);
					}
					dismissDialog();
					if (listener != null) {
						listener.onFeedBackTipClick();
					}
				}
			});
			return view;
		}

		class ViewHolder {
			TextView mNegativeTipTv;
		}
	}
	
	private class NegativeFeedTask extends StringRequestWrapper {
	
		private String reason;
		public NegativeFeedTask(String reason) {
			this.reason = reason;
		}
		
		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().NEGATIVE_FEEDBACK_URL;
		}
	
		@Override
		protected ArrayMap<String, String> getPostParams() {
			// ct, feedId and mReferCid are read from the dialog when the request is built; any
			// value StringUtil.isNull flags is sent as an empty string.
			ArrayMap<String, String> pb = PostParams.getPostParams();
			pb.put("ct", StringUtil.isNull(ct)?"":ct);
			pb.put("id", StringUtil.isNull(feedId)?"":feedId);
			pb.put("reason", StringUtil.isNull(reason)?"":reason);
			pb.put("refer", StringUtil.isNull(mReferCid)?"":mReferCid);
			return pb;
		}
	
		@Override
		protected void onSuccess(String response) {
			LogUtil.d("------response = " + response);
		}
	
		@Override
		protected void onError(int errorCode, VolleyError error) {
			
		}
	
		@Override
		protected void onAuthFailure(int errorCode) {
			
		}
	}

	/**
	 * The listener is called after a tip tap, once the dialog has been dismissed.
	 */
	public void setOnFeedBackTipClick(OnFeedBackTipClick listener) {
		this.listener = listener;
	}
}
