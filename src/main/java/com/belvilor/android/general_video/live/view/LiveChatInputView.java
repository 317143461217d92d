/*
 * Chat input bar of the live overlay. Sending trims the text, checks the activity's forbidden
 * state, clears the field and sends the text with sensitive words replaced. When a voice gift is
 * set, the voice key swaps the text field for a record button. startRecord writes AMR audio to a
 * cache file and posts an automatic stop at the gift's longest time. stopRecord ends the
 * recording, pays for the seconds begun through VoiceTask and, on success, sends the sound
 * together with the server's message data.
 */
package com.belvilor.android.general_video.live.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.live.txy.im.manager.SensitiveWordManager;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.content.ImVoiceContent;
import com.belvilor.android.general_video.im.model.ChatEffect;
import com.belvilor.android.general_video.im.task.VoiceTask;
import com.belvilor.android.general_video.live.model.VoiceGift;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.view.AbsBaseLiveView;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.tencent.TIMValueCallBack;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * 直播间的聊天输入框: 在直播浮层底部, 发出的文字进入大厅; 有语音礼物时可录一段语音 (最长 maxTime 秒), 付过蛙钻后发到大厅
 */
public class LiveChatInputView extends AbsBaseLiveView implements View.OnClickListener {

	private EditText mInputEt;
	private View mSendBtn;
	private String mChatRoomId;
	private Badge mBadge;
	private ChatEffect mChatEffect;
	private String mGuardNotice;
	private Live mLive;
	private VoiceGift mVoiceGift;
	private TextView mVoiceBtn;
	private TextView mRecordBtn;
	/**
	 * Not null exactly while recording; onClick and hideVoiceView use this to tell recording from
	 * idle.
	 */
	private MediaRecorder mRecorder;
	/**
	 * Cleared to null when stopping the recorder fails, which tells stopRecord there is nothing to
	 * send.
	 */
	private File mVoiceFile;
	/**
	 * Taken from elapsedRealtime, so a change to the wall clock cannot change the seconds charged.
	 */
	private long mRecordStart;
	private Handler mHandler = new Handler();
	/**
	 * Posted by startRecord at the gift's longest time and removed by endRecording, so a manual
	 * stop is never followed by a second stop.
	 */
	private final Runnable mStopRecord = new Runnable() {
		@Override
		public void run() {
			stopRecord();
		}
	};

	public LiveChatInputView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.live_chat_input_view, this);
		mInputEt = (EditText) findViewById(R.id.et_live_chat);
		mSendBtn = findViewById(R.id.btn_live_chat_send);
		mSendBtn.setOnClickListener(this);
		mVoiceBtn = (TextView) findViewById(R.id.tv_live_chat_voice);
		mVoiceBtn.setOnClickListener(this);
		mRecordBtn = (TextView) findViewById(R.id.tv_live_chat_record);
		mRecordBtn.setOnClickListener(this);
		// 点击输入栏以外的区域收起
		setOnClickListener(this);
	}

	public void setChatRoomId(String chatRoomId) {
		mChatRoomId = chatRoomId;
	}

	public void setBadge(Badge badge) {
		mBadge = badge;
	}

	public void setChatEffect(ChatEffect chatEffect) {
		mChatEffect = chatEffect;
	}

	public void setGuardNoticeState(String guardNotice) {
		mGuardNotice = guardNotice;
	}

	public void updateGuardNoticeStatus() {
		mInputEt.setHint(StringUtil.isNotNull(mGuardNotice) ? mGuardNotice : "");
	}

	public void setLiveInfo(Live live, VoiceGift voiceGift) {
		mLive = live;
		mVoiceGift = voiceGift;
		// The voice key shows only when there is a voice gift, because the recording path reads
		// mVoiceGift.
		mVoiceBtn.setVisibility(voiceGift == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * 回复: 输入框以 @昵称 开头
	 */
	public void replyComment(ChatMsgInfo comment) {
		if (comment != null && comment.getIMUserInfo() != null && StringUtil.isNotNull(comment.getIMUserInfo().nickName)) {
			// The trailing space separates the mention from what the user types next, and the
			// caret moves to the end.
			mInputEt.setText("@" + comment.getIMUserInfo().nickName + " ");
			mInputEt.setSelection(mInputEt.getText().length());
		}
	}

	/**
	 * 特殊消息 (如抢到红包: 红包主人的昵称与服务器的话) 直接发到大厅
	 */
	public void sendSpecialMsg(String nickName, String msg) {
		// Only msg is sent, and with no callback.
		if (StringUtil.isNotNull(msg) && !mAvLiveActivity.isForbidden(false)) {
			mAvLiveActivity.sendChatMsg(msg, null);
		}
	}

	@Override
	public void showView() {
		super.showView();
		showSoftInput();
	}

	public void showSoftInput() {
		mInputEt.requestFocus();
		showInputSoft(mInputEt);
	}

	public void hideLiveSoftInput() {
		hideInputSoft(true, mInputEt);
	}

	public void hideVoiceView() {
		// 录音中收起: 这段录音作废, 不打赏也不发送
		if (mRecorder != null) {
			// endRecording only stops and releases the recorder, so nothing is charged or sent for
			// this file.
			endRecording();
		}
		mRecordBtn.setVisibility(View.GONE);
		mVoiceBtn.setText(R.string.live_chat_voice);
		mInputEt.setVisibility(View.VISIBLE);
		mSendBtn.setVisibility(View.VISIBLE);
	}

	/** 收起输入条 (返回键、点在条外): 录音中的这段作废, 下次打开是文字输入 */
	@Override
	public void hideView() {
		hideVoiceView();
		super.hideView();
	}

	private void showVoiceView() {
		// the keyboard goes, the bar stays for the recording
		hideInputSoft(false, mInputEt);
		mInputEt.setVisibility(View.GONE);
		mSendBtn.setVisibility(View.GONE);
		mRecordBtn.setVisibility(View.VISIBLE);
		// the same key leads back to typing
		mVoiceBtn.setText(R.string.live_chat_text);
	}

	private void startRecord() {
		if (mAvLiveActivity.isForbidden(true)) {
			return;
		}
		// A millisecond timestamp gives each recording its own file in the cache directory.
		mVoiceFile = new File(getContext().getCacheDir(), "live_voice_" + System.currentTimeMillis() + ".amr");
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mVoiceFile.getPath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// When setup fails, the recorder is released and set to null, so the button stays on
			// record and the next tap tries again.
			LogUtil.e(e);
			mRecorder.release();
			mRecorder = null;
			return;
		}
		mRecordStart = SystemClock.elapsedRealtime();
		mRecordBtn.setText(R.string.live_chat_record_stop);
		// The long multiplication keeps large maxTime values from overflowing an int. For example,
		// a maxTime of 15 stops the recording after 15000 ms.
		mHandler.postDelayed(mStopRecord, mVoiceGift.maxTime * 1000L);
	}

	/** 结束录音: 不再等最长时间, 录音机放掉, 按钮回到"录音" */
	private void endRecording() {
		mHandler.removeCallbacks(mStopRecord);
		// MediaRecorder.stop throws when no valid audio was captured, as after a very short tap.
		// The file is then deleted and dropped.
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			LogUtil.e(e);
			mVoiceFile.delete();
			mVoiceFile = null;
		}
		mRecorder.release();
		mRecorder = null;
		mRecordBtn.setText(R.string.live_chat_record);
	}

	/**
	 * 停止录音 (点击或到最长时间), 按秒数打赏语音礼物, 成功后带上服务端给的发送者信息发到大厅
	 */
	private void stopRecord() {
		endRecording();
		if (mVoiceFile == null) {
			return;
		}
		// Kept in a final local, because the callbacks run later, when mVoiceFile may already
		// belong to a newer recording.
		final File voiceFile = mVoiceFile;
		// whole seconds begun, at most the voice gift's longest (its stop comes a little after it)
		final long seconds = Math.min(mVoiceGift.maxTime, (SystemClock.elapsedRealtime() - mRecordStart + 999) / 1000);
		// Example: 4200 ms gives (4200 + 999) / 1000 = 5 s. An automatic stop at 15030 ms with a
		// maxTime of 15 gives 16, which is capped to 15.
		new VoiceTask().donateVoiceGift(seconds, mLive.lsid, new VoiceTask.DonateVoiceListener() {
			@Override
			public void donateSucess(final ImVoiceContent response) {
				// 语音花了蛙钻: 余额以钱包为准
				mAvLiveActivity.updateMyProperty();
				TIMMessage msg = new TIMMessage();
				TIMSoundElem voice = new TIMSoundElem();
				voice.setPath(voiceFile.getPath());
				voice.setDuration(seconds);
				msg.addElement(voice);
				TIMCustomElem ext = new TIMCustomElem();
				// The server's message object travels as UTF-8 JSON in a custom element next to
				// the sound.
				ext.setData(JsonUtil.toJson(response.imMsg).getBytes(StandardCharsets.UTF_8));
				msg.addElement(ext);
				mAvLiveActivity.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
					@Override
					public void onError(int code, String desc) {
						CommonUtil.showToast(mAvLiveActivity, "语音发送失败", Toast.LENGTH_SHORT);
						// The voice gift is ended with the server on failure just as on success,
						// but on failure the voice view stays open.
						new VoiceTask().endVoiceGift(response.voiceId, mLive.lsid);
					}

					@Override
					public void onSuccess(TIMMessage timMessage) {
						new VoiceTask().endVoiceGift(response.voiceId, mLive.lsid);
						hideVoiceView();
					}
				});
			}

			@Override
			public void donateFail() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mSendBtn) {
			// The text is trimmed, so a message of spaces alone counts as empty.
			String text = mInputEt.getText().toString().trim();
			if (StringUtil.isNull(text)) {
				CommonUtil.showToast(mAvLiveActivity, "说点什么吧", Toast.LENGTH_SHORT);
				return;
			}
			if (mAvLiveActivity.isForbidden(true)) {
				return;
			}
			// 发出即清空 (如聊天的输入框), 再点不会重发; 敏感词换掉再发, 如表白面板查的那份词表
			mInputEt.setText("");
			mAvLiveActivity.sendChatMsg(SensitiveWordManager.getInstance().replaceSensitiveWord(text), new TIMValueCallBack<TIMMessage>() {
				@Override
				public void onError(int code, String desc) {
				}

				@Override
				public void onSuccess(TIMMessage timMessage) {
					// The keyboard closes only once the send succeeds; the error callback does
					// nothing.
					hideLiveSoftInput();
				}
			});
		} else if (v == mVoiceBtn) {
			// The record button's visibility marks voice mode, so this key toggles between voice
			// and text.
			if (mRecordBtn.getVisibility() == View.VISIBLE) {
				hideVoiceView();
			} else {
				showVoiceView();
			}
		} else if (v == mRecordBtn) {
			// A second tap stops the recording and sends it; the automatic stop calls the same
			// method.
			if (mRecorder == null) {
				startRecord();
			} else {
				stopRecord();
			}
		} else if (v == this) {
			// A tap outside the bar only closes the keyboard.
			hideLiveSoftInput();
		}
	}
}
