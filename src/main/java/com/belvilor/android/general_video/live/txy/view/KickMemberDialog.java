/*
 * Shows a confirmation dialog for removing a live-room member, lets the user choose between a
 * one-broadcast kick and a permanent ban, and posts that choice to the server. A caller sets the
 * target with setAnchor and then calls showDialog, which builds the title and description and
 * shows the dialog. The confirm button then starts KickMemberTask. The selected mode lives in
 * mType, which is shared by the radio-style buttons, the description text and the request
 * parameters. Each request outcome closes the dialog, and errors or results are reported by toast.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.content.ResultInfoContent;

/**
 * 踢出直播间成员对话框
 */
public class KickMemberDialog extends Dialog implements View.OnClickListener {

	/**
	 * Values of mType, sent unchanged as the request's type parameter; ONLY is the default and
	 * matches the selected icon set in init.
	 */
	private static final String ONLY = "only";
	private static final String FOREVER = "forever";
	private TextView mTitleTv;
	private TextView mPositiveTv;
	private TextView mCancelTv;
	private TextView mDesc;
	private ImageButton mKickMemberButton;
	private ImageButton mKickMemberForeverButton;
	private View mKickMemberView;
	private View mKickMemberForeverView;
	private Context mContext;
	/**
	 * Target member and room id, set by setAnchor and read both when showing the dialog and when
	 * building the request.
	 */
	private Anchor mAnchor;
	private String lsid;
	private String mType = ONLY;

	public KickMemberDialog(Context context) {
		super(context, R.style.dialog_style);
		init(context);
	}

	public KickMemberDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		setContentView(R.layout.kick_member_dialog_view);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mPositiveTv = (TextView) findViewById(R.id.btn_sure);
		mCancelTv = (TextView) findViewById(R.id.btn_cancel);
		mDesc = (TextView) findViewById(R.id.kick_member_desc);
		mKickMemberView = findViewById(R.id.kick_member_view);
		mKickMemberButton = (ImageButton) findViewById(R.id.kick_member_button);
		mKickMemberForeverView = findViewById(R.id.kick_member_forever);
		mKickMemberForeverButton = (ImageButton) findViewById(R.id.kick_member_forever_button);

		// These initial icons mark the one-broadcast option as selected, which must agree with
		// mType's starting value of ONLY.
		mKickMemberButton.setImageResource(R.drawable.ic_selected_blue_sel);
		mKickMemberForeverButton.setImageResource(R.drawable.ic_selected_blue_nor);

		// Each row and its icon button are both wired, so tapping either one selects that mode.
		mKickMemberView.setOnClickListener(this);
		mKickMemberButton.setOnClickListener(this);
		mKickMemberForeverView.setOnClickListener(this);
		mKickMemberForeverButton.setOnClickListener(this);

		mPositiveTv.setOnClickListener(this);
		mCancelTv.setOnClickListener(this);

		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		if (v == mPositiveTv) {
			// Without an anchor uid and an lsid nothing is sent and the dialog stays open; the
			// dialog is closed only by the request callbacks, not here.
			if (mAnchor != null && StringUtil.isNotNull(mAnchor.uid) && StringUtil.isNotNull(lsid)) {
				KickMemberTask cTask = new KickMemberTask();
				cTask.start(1, ResultInfoContent.class);
			}
		} else if (v == mCancelTv) {
			if (isShowing()) {
				dismiss();
			}
		} else if (v == mKickMemberView || v == mKickMemberButton) {
			// Does nothing when the mode is already selected; otherwise swaps the two icons,
			// stores the mode and refreshes the description.
			if (!mType.equals(ONLY)) {
				mKickMemberButton.setImageResource(R.drawable.ic_selected_blue_sel);
				mKickMemberForeverButton.setImageResource(R.drawable.ic_selected_blue_nor);
				mType = ONLY;
				changeDesc();
			}
		} else if (v == mKickMemberForeverView || v == mKickMemberForeverButton) {
			if (!mType.equals(FOREVER)) {
				mKickMemberButton.setImageResource(R.drawable.ic_selected_blue_nor);
				mKickMemberForeverButton.setImageResource(R.drawable.ic_selected_blue_sel);
				mType = FOREVER;
				changeDesc();
			}
		}
	}

	public void setAnchor(Anchor anchor, String lsid) {
		this.mAnchor = anchor;
		this.lsid = lsid;
	}

	/**
	 * Forever mode shows its text in red, one-broadcast mode in gray.
	 */
	private void changeDesc() {
		if (mType.equals(ONLY)) {
			mDesc.setText("本场直播，该用户无法再进入直播间");
			mDesc.setTextColor(mContext.getResources().getColor(R.color.gray_ccc));
		} else if (mType.equals(FOREVER)) {
			mDesc.setText("永久封禁后，该用户永远不能进入直播间");
			mDesc.setTextColor(mContext.getResources().getColor(R.color.red_normal));
		}
	}
	
	public void showDialog(){
		// Returns silently without showing when setAnchor was not called or when the nickname or
		// uid is empty.
		if (mAnchor == null || StringUtil.isNull(mAnchor.nickName) || StringUtil.isNull(mAnchor.uid)) {
			return;
		}
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append("踢出");
		style.append(mAnchor.nickName);
		// The span starts after the two-character prefix and covers the whole nickname, e.g. a
		// nickname of length 4 is coloured from index 2 to 6.
		style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue_normal)), 2, 2 + mAnchor.nickName.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		mTitleTv.setText(style);
		// Re-syncs the description with mType, which keeps its value if the same dialog is shown
		// again.
		changeDesc();
		// Shows only on a non-finishing Activity context; with any other context the dialog is
		// never shown.
		if (mContext != null && mContext instanceof Activity) {
			if (!((Activity) mContext).isFinishing()) {
				show();
			}
		}
	}
	/**
	 * 踢人请求
	 */
	private class KickMemberTask extends GsonRequestWrapper<ResultInfoContent> {

		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().KICK_MEMBER;
		}

		@Override
		protected ArrayMap<String, String> getPostParams() {
			// Values are read when the request is built, so they reflect the mode selected at
			// confirm time; the shared public parameters are added last.
			ArrayMap<String, String> params = new ArrayMap<String, String>();
			params.put("fanId", mAnchor.uid);
			params.put("type", mType);
			params.put("lsid", lsid);
			PostParams.generalPubParams(params);

			return params;
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			// An auth failure just closes the dialog, with no toast.
			if (isShowing()) {
				dismiss();
			}
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			if (isShowing()) {
				dismiss();
			}
			// Connectivity is checked after the failure to choose between a no-network message and
			// a generic retry message.
			if (!NetworkUtil.isConnected(mContext)) {
				CommonUtil.showToast("网络未连接");
			} else {
				CommonUtil.showToast("踢人失败，请稍后重试");
			}
		}

		@Override
		protected void onSuccess(ResultInfoContent content) {
			if (isShowing()) {
				dismiss();
			}
			// A null response closes the dialog without any toast; a failed result shows the
			// server's msg if present and otherwise the generic retry text.
			if (content != null) {
				if (content.success) {
					CommonUtil.showToast("踢人成功");
				} else {
					if (StringUtil.isNotNull(content.msg)) {
						CommonUtil.showToast(content.msg);
					} else {
						CommonUtil.showToast("踢人失败，请稍后重试");
					}
				}
			}
		}
	}
}
