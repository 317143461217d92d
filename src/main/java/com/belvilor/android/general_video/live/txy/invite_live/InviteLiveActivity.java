package com.belvilor.android.general_video.live.txy.invite_live;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.content.LivePosterAvailableContent;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.dialog.MProgressDialog;
import com.belvilor.android.general_video.live.txy.invite_live.task.CreateSessionTask;
import com.belvilor.android.general_video.live.txy.invite_live.task.StartLiveTask;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;

/**
 * 开播准备: 填写直播标题, 即时创建直播 (CreateSessionTask, 时间 "0") 后开启 (StartLiveTask)
 */
public class InviteLiveActivity extends BaseActivity implements CreateSessionTask.CreateSeesionListener, StartLiveTask.StartLiveListener {

	private EditText mLiveNameEdt;
	private ProgressDialog mProgressDialog;

	public static void invoke(Context context) {
		Intent intent = new Intent(context, InviteLiveActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 开播前检查 (BeforeLiveTask) 通过后进入
	 */
	public static void invoke(Context context, LivePosterAvailableContent content) {
		invoke(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new BaseTitleBar(this);
		mTitleBar.mTitleContent.setText("开始直播");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mAction.setText("开播");
		mTitleBar.setActionVisible(true);
		root.addView(mTitleBar);
		mLiveNameEdt = new EditText(this);
		mLiveNameEdt.setHint("给直播写个标题吧");
		root.addView(mLiveNameEdt);
		setContentView(root);
		mTitleBar.mAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createLive();
			}
		});
	}

	private void createLive() {
		String name = mLiveNameEdt.getText().toString().trim();
		if (StringUtil.isNull(name)) {
			CommonUtil.showToast(this, "请填写直播标题", Toast.LENGTH_SHORT);
			return;
		}
		mProgressDialog = MProgressDialog.dialog(this, "正在开启直播");
		new CreateSessionTask(this, "", name, "0", "", true, null, "tencent", true, false, false, false, this)
				.start(Request.Method.POST, LiveUserInfoContent.class);
	}

	@Override
	public void onCreateSessionSuccess(LiveUserInfoContent content) {
		if (content != null && content.success && content.live != null) {
			new StartLiveTask(this, content.live, "tencent", this).start(Request.Method.POST, LiveUserInfoContent.class);
		} else {
			onStartFail(content);
		}
	}

	@Override
	public void onCreateSessionFail() {
		MProgressDialog.dismiss(mProgressDialog);
	}

	/**
	 * 直播间 (AvLiveActivity, 腾讯 AV) 不在构建中: 开启成功后关闭本页
	 */
	@Override
	public void onStartLiveSuccess(LiveUserInfoContent content) {
		if (content != null && content.success) {
			MProgressDialog.dismiss(mProgressDialog);
			CommonUtil.showToast(this, "直播已开启", Toast.LENGTH_SHORT);
			finish();
		} else {
			onStartFail(content);
		}
	}

	@Override
	public void onStartLiveFail() {
		MProgressDialog.dismiss(mProgressDialog);
	}

	private void onStartFail(LiveUserInfoContent content) {
		MProgressDialog.dismiss(mProgressDialog);
		CommonUtil.showToast(this, content != null && StringUtil.isNotNull(content.msg) ? content.msg : "开启直播失败，请稍后重试", Toast.LENGTH_LONG);
	}

	@Override
	public String getRefer() {
		return "pinvite_live";
	}
}
