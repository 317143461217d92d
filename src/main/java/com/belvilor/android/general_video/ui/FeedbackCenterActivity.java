/*
 * Builds the feedback screen in code: preset checkboxes, one list view and inputs with a submit
 * button. mSession picks the mode. When it is null the list shows the sessions and submit sends
 * the checked presets; otherwise it shows one conversation and submit continues that session. Each
 * fetchInfo carries the open session's id, and its answer is applied only if that same session is
 * still open. onFetchedInfo replaces the local session and message tables and redraws. A submit
 * saves a Feedback row, runs the shared FeedbackTask, and its completion fetches again.
 */
package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.feedback.FbMessage;
import com.belvilor.android.general_video.feedback.FbMessageDao;
import com.belvilor.android.general_video.feedback.FbMessageSession;
import com.belvilor.android.general_video.feedback.FbMessageSessionDao;
import com.belvilor.android.general_video.feedback.Feedback;
import com.belvilor.android.general_video.feedback.FeedbackDao;
import com.belvilor.android.general_video.feedback.FeedbackTask;
import com.belvilor.android.general_video.feedback.FetchFeedbackInfoTask;
import com.belvilor.android.general_video.ui.adapters.FbReplyListAdapter;
import com.belvilor.android.general_video.ui.adapters.FbSessionAdapter;
import com.belvilor.android.general_video.ui.extendviews.BaseTitleBar;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 反馈中心: 快捷反馈 (服务器的预设问题, 缓存在 flag_fetch_feedback_info), 反馈会话列表
 * (本地 fb_ms 表, 打开时从服务器同步), 点开一个会话看它的对话 (fb_msg 表) 并接着反馈.
 */
public class FeedbackCenterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		FeedbackTask.OnFeedBackListener {

	private ListView mListView;
	private LinearLayout mPresetLayout;
	private EditText mInfoEt;
	private EditText mContactEt;
	private Button mSubmitBtn;
	private FbSessionAdapter mSessionAdapter;
	/**
	 * Made anew by openSession for each session; refreshReplies uses it, which is only valid while
	 * mSession is non-null.
	 */
	private FbReplyListAdapter mReplyAdapter;
	/** 打开着的会话, 为 null 时显示会话列表 */
	private FbMessageSession mSession;
	/** 打开反馈的页面, 随反馈提交 */
	private String mSource;
	/** 上次同步时客服的新回复数 */
	private int mNewCount;

	public static void invoke(Context context) {
		// With no source, the feedback's pageSource is null.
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
		// its back as the phone's: from a conversation to the sessions
		mTitleBar.mImageLogo.setOnClickListener(v -> onBackPressed());
		root.addView(mTitleBar);
		mPresetLayout = new LinearLayout(this);
		mPresetLayout.setOrientation(LinearLayout.VERTICAL);
		root.addView(mPresetLayout);
		mListView = new ListView(this);
		// Height 0 with weight 1 lets the list take the space left between the presets and the
		// inputs.
		root.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		mInfoEt = new EditText(this);
		// with an id the system keeps what is typed when it rebuilds the page
		mInfoEt.setId(R.id.et_feedback_info);
		mInfoEt.setHint("请输入反馈内容");
		root.addView(mInfoEt);
		mContactEt = new EditText(this);
		mContactEt.setId(R.id.et_feedback_contact);
		mContactEt.setHint("联系方式(选填)");
		root.addView(mContactEt);
		mSubmitBtn = new Button(this);
		mSubmitBtn.setText("提交");
		mSubmitBtn.setOnClickListener(this);
		root.addView(mSubmitBtn);
		setContentView(root);

		mSessionAdapter = new FbSessionAdapter(this);
		mListView.setOnItemClickListener(this);
		// The cached answer of the last fetch fills the presets before the server replies; with no
		// cache none are shown until it does.
		showPresets(PrefsUtil.getCommonStringPrefs("flag_fetch_feedback_info", null));
		// showSessions sets mSession to null before fetchInfo captures it, so this first fetch
		// asks for no session.
		showSessions();
		fetchInfo();
	}

	/** 快捷反馈: 缓存的 appPreset, 每个一个勾选项 (tag 是它的 id) */
	private void showPresets(String fbInfo) {
		if (StringUtil.isNull(fbInfo)) {
			return;
		}
		try {
			JsonObject json = JsonParser.parseString(fbInfo).getAsJsonObject();
			if (!json.has("appPreset")) {
				return;
			}
			// Checked presets are remembered by their tag (the id string) so a redraw after a
			// fetch keeps the user's choices.
			Set<Object> checked = new HashSet<>();
			for (int i = 0; i < mPresetLayout.getChildCount(); i++) {
				CheckBox old = (CheckBox) mPresetLayout.getChildAt(i);
				if (old.isChecked()) {
					checked.add(old.getTag());
				}
			}
			mPresetLayout.removeAllViews();
			for (JsonElement e : json.getAsJsonArray("appPreset")) {
				CheckBox preset = new CheckBox(this);
				preset.setTag(e.getAsJsonObject().get("id").getAsString());
				preset.setText(e.getAsJsonObject().get("content").getAsString());
				preset.setChecked(checked.contains(preset.getTag()));
				mPresetLayout.addView(preset);
			}
		} catch (RuntimeException e) {
			LogUtil.e(e);
		}
	}

	private void showSessions() {
		mSession = null;
		// The count comes from the last sync, e.g. mNewCount 3 gives "意见反馈(3条新回复)".
		mTitleBar.mTitleContent.setText(mNewCount > 0 ? String.format("意见反馈(%1$s条新回复)", mNewCount) : "意见反馈");
		mPresetLayout.setVisibility(View.VISIBLE);
		mSessionAdapter.setList(DaoManager.getDao(FbMessageSessionDao.class).getAll());
		mListView.setAdapter(mSessionAdapter);
	}

	/** 打开一个会话: 先清掉上一个会话的对话, 再从服务器取它的 */
	private void openSession(FbMessageSession session) {
		mSession = session;
		mTitleBar.mTitleContent.setText(StringUtil.isNull(session.message) ? session.selectedPresets : session.message);
		mPresetLayout.setVisibility(View.GONE);
		// The message table holds one conversation at a time. It is emptied here, so the list
		// starts empty until the fetch below stores this session's messages.
		DaoManager.getDao(FbMessageDao.class).deleteAll();
		mReplyAdapter = new FbReplyListAdapter(this, session);
		mListView.setAdapter(mReplyAdapter);
		refreshReplies();
		fetchInfo();
	}

	private void refreshReplies() {
		mReplyAdapter.setList(DaoManager.getDao(FbMessageDao.class).getAll());
		mReplyAdapter.notifyDataSetChanged();
	}

	private void fetchInfo() {
		// The session at call time is kept, and the listener compares it by identity with mSession
		// when the answer arrives.
		final FbMessageSession asked = mSession;
		FetchFeedbackInfoTask task = new FetchFeedbackInfoTask();
		task.setSessId(asked == null ? null : asked.sessId);
		// 回答到来时已换了会话(或回到会话列表): 不收
		task.setFetchedListener(new FetchFeedbackInfoTask.OnFetchedFeedbackInfoListener() {
			@Override
			public void onFetchedInfo(String fbInfo) {
				// E.g. the user opens session A, and the fetch for A starts. If they press back
				// before it answers, mSession is null, so A's answer is dropped while the fetch
				// started by the back applies.
				if (asked == mSession) {
					FeedbackCenterActivity.this.onFetchedInfo(fbInfo);
				}
			}

			@Override
			public void onFetchedInfoCount(int infoCount) {
				if (asked == mSession) {
					FeedbackCenterActivity.this.onFetchedInfoCount(infoCount);
				}
			}
		});
		task.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps in a conversation are ignored; only a session row opens something.
		if (mSession == null) {
			openSession(mSessionAdapter.getList().get(position));
		}
	}

	@Override
	public void onBackPressed() {
		// Back from a conversation returns to the session list and refetches it; from the list it
		// leaves the page.
		if (mSession != null) {
			showSessions();
			fetchInfo();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mSubmitBtn) {
			String info = mInfoEt.getText().toString().trim();
			StringBuilder presetIds = new StringBuilder();
			// Presets are hidden in a conversation, so only the session list submits them.
			if (mSession == null) {
				for (int i = 0; i < mPresetLayout.getChildCount(); i++) {
					CheckBox preset = (CheckBox) mPresetLayout.getChildAt(i);
					if (preset.isChecked()) {
						// Checked ids are comma-joined, e.g. tags "3" and "7" give "3,7".
						presetIds.append(presetIds.length() > 0 ? "," : "").append(preset.getTag());
					}
				}
			}
			// Either text or a checked preset is needed; inside a conversation this means text is
			// required.
			if (StringUtil.isNull(info) && presetIds.length() == 0) {
				CommonUtil.showToast("请输入反馈内容");
				return;
			}
			Feedback feedback = new Feedback();
			feedback.info = info;
			feedback.contact = mContactEt.getText().toString().trim();
			feedback.pageSource = mSource;
			feedback.preInfoIds = presetIds.toString();
			if (mSession != null) {
				// 接着这个会话反馈
				feedback.sessId = mSession.sessId;
				feedback.messageId = String.valueOf(mSession.messageId);
			}
			// The inputs and checks are cleared right after the row is saved, whatever the task
			// later reports.
			DaoManager.getDao(FeedbackDao.class).save(feedback);
			mInfoEt.setText("");
			for (int i = 0; i < mPresetLayout.getChildCount(); i++) {
				((CheckBox) mPresetLayout.getChildAt(i)).setChecked(false);
			}
			// FeedbackTask is one shared instance, so its listener is set to this page on each
			// submit and cleared in onDestroy.
			FeedbackTask.getInstance().setOnFeedBackListener(this);
			FeedbackTask.getInstance().execute();
		}
	}

	@Override
	public void feedBackCompletion() {
		// A completion arriving while the page is closing shows nothing and fetches nothing.
		if (!isFinishing()) {
			CommonUtil.showToast("反馈已提交");
			fetchInfo();
		}
	}

	/** 预设问题, 会话 ("sessions") 和打开的会话的对话 ("msgs") 替换本地的 */
	private void onFetchedInfo(String fbInfo) {
		if (isFinishing()) {
			return;
		}
		showPresets(fbInfo);
		try {
			JsonObject json = JsonParser.parseString(fbInfo).getAsJsonObject();
			if (json.has("sessions")) {
				// The server's session list replaces the local table wholesale: delete all, then
				// save the new rows.
				FbMessageSession[] sessions = new Gson().fromJson(json.get("sessions"), FbMessageSession[].class);
				FbMessageSessionDao sessionDao = DaoManager.getDao(FbMessageSessionDao.class);
				sessionDao.deleteAll();
				sessionDao.save(Arrays.asList(sessions));
			}
			// Messages are stored only while a session is open, since that fetch carried its id.
			if (mSession != null && json.has("msgs")) {
				FbMessage[] msgs = new Gson().fromJson(json.get("msgs"), FbMessage[].class);
				FbMessageDao dao = DaoManager.getDao(FbMessageDao.class);
				dao.deleteAll();
				dao.save(Arrays.asList(msgs));
			}
		} catch (RuntimeException e) {
			LogUtil.e(e);
		}
		// The redraw follows the current mode; showSessions reads the count before it is reset
		// below.
		if (mSession != null) {
			refreshReplies();
		} else {
			showSessions();
		}
		mNewCount = 0;
	}

	/** 客服的新回复数 */
	private void onFetchedInfoCount(int infoCount) {
		// Only stored; it shows in the title at the next showSessions.
		mNewCount = infoCount;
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
