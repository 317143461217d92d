/*
 * Applies GestureHelper's gestures to a PlayController through its static accessors. A tap toggles
 * the controls, a horizontal drag seeks, and a vertical drag changes brightness on the left half
 * and volume on the right. onDown snapshots the current volume and brightness so each drag adjusts
 * from them, and onUp applies a pending seek and hides both indicators.
 */
package unnamed;

import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;

import com.belvilor.android.general_video.player.PlayController;

/**
 * 播放控制层的手势: 单击显示/隐藏控制条, 横划调进度, 左边竖划调亮度, 右边竖划调音量
 */
public class PlayGestureListener implements GestureHelper.GestureListener {

	private PlayController mController;
	/** 本次拖动还没调到音量上的零头 (音量格) */
	private float mVolumeDelta;

	public PlayGestureListener(PlayController controller) {
		mController = controller;
	}

	@Override
	public void onDown() {
		mVolumeDelta = 0;
		AudioManager am = PlayController.getAudioManager(mController);
		if (am != null) {
			PlayController.setVolumeValue(mController, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
		float brightness = PlayController.getHostActivity(mController).getWindow().getAttributes().screenBrightness;
		// 本页没调过亮度时从手机的亮度 (0~255) 调起
		PlayController.setBrightnessValue(mController, brightness < 0 ? Settings.System.getInt(
				PlayController.getHostActivity(mController).getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128) / 255f : brightness);
	}

	@Override
	public void onSingleTap() {
		PlayController.getPlayHelper(mController).toggleMediaControls();
	}

	@Override
	public void onHorizontalScroll(float percent) {
		PlayController.seekBy(mController, percent, percent > 0);
	}

	@Override
	public void onVerticalScroll(boolean left, float percent) {
		if (left) {
			float brightness = PlayController.setBrightnessValue(mController,
					Math.max(0.01f, Math.min(1f, PlayController.getBrightnessValue(mController) + percent)));
			PlayController.changeBrightness(mController, brightness);
			PlayController.showBrightnessScale(mController, brightness);
		} else {
			// Steps add fractions of the volume range until they reach a whole unit; e.g. with max
			// 15, a 0.04 step adds 0.6, which rounds to 1, changes the volume by one and keeps
			// -0.4 for the next step.
			mVolumeDelta += percent * PlayController.getMaxVolume(mController);
			int delta = Math.round(mVolumeDelta);
			if (delta != 0) {
				mVolumeDelta -= delta;
				PlayController.changeVolume(mController, PlayController.setVolumeValue(mController, Math.max(0,
						Math.min(PlayController.getMaxVolume(mController), PlayController.getVolumeValue(mController) + delta))));
			}
		}
	}

	@Override
	public void onUp() {
		// The seek position gathered during the drag is applied once, here on release.
		if (PlayController.isSeeking(mController)) {
			PlayController.getPlayHelper(mController).seekTo(PlayController.getSeekPosition(mController));
			PlayController.setSeeking(mController, false);
		}
		PlayController.getBrightnessLayout(mController).setVisibility(View.GONE);
		PlayController.getVolumeLayout(mController).setVisibility(View.GONE);
	}
}
