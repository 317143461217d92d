/*
 * Hall row for a voice message. It shows the sender, the duration and an unheard mark. A tap asks
 * the activity's voice-xiu helper to play the sender's show and then plays the recording. All rows
 * share one static MediaPlayer, so starting a voice releases the previous one. A row that leaves
 * the window releases the player only if it owns the playback.
 */
package com.belvilor.android.general_video.live.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.im.model.ChatMsgInfo;
import com.belvilor.android.general_video.live.txy.view.LiveHallTipItemView;
import com.tencent.TIMSoundElem;

/**
 * 大厅里的语音消息 (仅主播可见): 说话人、时长与是否听过, 点一下播放, 说话人的蛙趣秀随之出现 (LiveVoiceXiuHelper)
 */
public class LiveVoiceItemView extends LiveHallTipItemView implements View.OnClickListener {

	private Live mLive;
	/** 大厅里一次只放一条语音: 正在放的和放它的那一行 */
	private static MediaPlayer sPlayer;
	private static LiveVoiceItemView sPlaying;

	public LiveVoiceItemView(Context context, String refer, Live live) {
		super(context, refer);
		mLive = live;
		setOnClickListener(this);
	}

	@Override
	public void setCardContent(ChatMsgInfo chatMsgInfo, int position, ViewGroup viewGroup) {
		mCard = chatMsgInfo;
		// Example: nickname abc, 5 s and not yet heard gives [语音]abc 5" 未听. The elem must be a
		// TIMSoundElem, or the cast throws.
		String nickName = chatMsgInfo.getIMUserInfo() == null ? "" : chatMsgInfo.getIMUserInfo().nickName;
		((TextView) findViewById(R.id.tv_hall_tip)).setText(String.format("[语音]%1$s %2$d\"%3$s", nickName,
				((TIMSoundElem) chatMsgInfo.getElem()).getDuration(), chatMsgInfo.hasPlayVoice() ? "" : " 未听"));
	}

	@Override
	public void onClick(View v) {
		((AvLiveActivity) getContext()).getLiveVoiceXiuHelper().playVoiceXiu(mCard);
		playSound(((TIMSoundElem) mCard.getElem()).getPath());
	}

	/** 播放语音的录音 (再点从头播放; 点另一条换成那一条; 离开直播间时停止) */
	private void playSound(String path) {
		release();
		sPlayer = new MediaPlayer();
		sPlaying = this;
		try {
			// prepare runs synchronously on the calling thread. An error is only logged, and the
			// player stays until the next release.
			sPlayer.setDataSource(path);
			sPlayer.prepare();
			sPlayer.start();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A row that detaches while another row is playing leaves that playback alone.
		if (sPlaying == this) {
			release();
		}
	}

	private static void release() {
		if (sPlayer != null) {
			sPlayer.release();
			sPlayer = null;
			sPlaying = null;
		}
	}
}
