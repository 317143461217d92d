package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.feedback.FbMessage;
import com.belvilor.android.general_video.feedback.FbMessageDao;
import com.belvilor.android.general_video.feedback.FbMessageSession;
import com.belvilor.android.general_video.feedback.Feedback;
import com.belvilor.android.general_video.feedback.FeedbackDao;
import com.belvilor.android.general_video.feedback.FeedbackTask;
import com.belvilor.android.general_video.feedback.FetchFeedbackInfoTask;
import com.belvilor.android.general_video.ui.adapters.FbReplyListAdapter;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

/**
 * 反馈中心: 与客服的反馈对话 (本地 fb_msg 表, 打开时从服务器同步) 和提交新反馈.
 */
public class FeedbackCenterActivity extends BaseActivity implements View.OnClickListener,
		FeedbackTask.OnFeedBackListener, FetchFeedbackInfoTask.OnFetchedFeedbackInfoListener {

	private ListView mListView;
	private EditText mInfoEt;
	private EditText mContactEt;
	private Button mSubmitBtn;
	private FbReplyListAdapter mAdapter;
	/** 打开反馈的页面, 随反馈提交 */
	private String mSource;

	public static void invoke(Context context) {
		invoke(context, null);
	}

	public static void invoke(Context context, String source) {
		Intent intent = new Intent(context, FeedbackCenterActivity.class);
		intent.putExtra("source", source);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSource = getIntent().getStringExtra("source");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new BaseTitleBar(this);
		mTitleBar.mTitleContent.setText("意见反馈");
		root.addView(mTitleBar);
		mListView = new ListView(this);
		root.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		mInfoEt = new EditText(this);
		mInfoEt.setHint("请输入反馈内容");
		root.addView(mInfoEt);
		mContactEt = new EditText(this);
		mContactEt.setHint("联系方式(选填)");
		root.addView(mContactEt);
		mSubmitBtn = new Button(this);
		mSubmitBtn.setText("提交");
		mSubmitBtn.setOnClickListener(this);
		root.addView(mSubmitBtn);
		setContentView(root);

		mAdapter = new FbReplyListAdapter(this, new FbMessageSession());
		mListView.setAdapter(mAdapter);
		refreshList();
		fetchInfo();
	}

	private void refreshList() {
		mAdapter.setList(DaoManager.getDao(FbMessageDao.class).getAll());
		mAdapter.notifyDataSetChanged();
	}

	private void fetchInfo() {
		FetchFeedbackInfoTask task = new FetchFeedbackInfoTask();
		task.setFetchedListener(this);
		task.start();
	}

	@Override
	public void onClick(View v) {
		if (v == mSubmitBtn) {
			String info = mInfoEt.getText().toString().trim();
			if (StringUtil.isNull(info)) {
				CommonUtil.showToast("请输入反馈内容");
				return;
			}
			Feedback feedback = new Feedback();
			feedback.info = info;
			feedback.contact = mContactEt.getText().toString().trim();
			feedback.pageSource = mSource;
			DaoManager.getDao(FeedbackDao.class).save(feedback);
			mInfoEt.setText("");
			FeedbackTask.getInstance().setOnFeedBackListener(this);
			FeedbackTask.getInstance().execute();
		}
	}

	@Override
	public void feedBackCompletion() {
		if (!isFinishing()) {
			CommonUtil.showToast("反馈已提交");
			fetchInfo();
		}
	}

	/** 服务器的对话 ("msgs") 替换本地的 */
	@Override
	public void onFetchedInfo(String fbInfo) {
		try {
			JsonObject json = JsonParser.parseString(fbInfo).getAsJsonObject();
			if (!json.has("msgs")) {
				return;
			}
			FbMessage[] msgs = new Gson().fromJson(json.get("msgs"), FbMessage[].class);
			FbMessageDao dao = DaoManager.getDao(FbMessageDao.class);
			dao.deleteAll();
			dao.save(Arrays.asList(msgs));
		} catch (RuntimeException e) {
			LogUtil.e(e);
		}
		if (!isFinishing()) {
			refreshList();
		}
	}

	@Override
	public void onFetchedInfoCount(int infoCount) {
	}

	@Override
	protected void onDestroy() {
		FeedbackTask.getInstance().setOnFeedBackListener(null);
		super.onDestroy();
	}

	@Override
	public String getRefer() {
		return "pfeedback";
	}
}
