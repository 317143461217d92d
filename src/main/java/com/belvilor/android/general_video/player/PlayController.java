/*
 * Layers gesture and volume-key feedback over the player. Touches go to GestureHelper, whose
 * PlayGestureListener reads and writes this controller's volume, brightness and seek state through
 * the static accessors. Volume keys change the music stream directly, setBrightness writes the
 * activity window's brightness, and updateSeek computes a target position without seeking. Each
 * change shows one of three centre panels (volume, brightness or timing), and HideHandler hides a
 * panel when its delayed message arrives. Touches and keys are swallowed while the play view is
 * locked, and get default handling until a Player with a play view is set.
 */
package com.belvilor.android.general_video.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_video.R;

import io.vov.vitamio.utils.StringUtils;

import java.text.NumberFormat;

import unnamed.GestureHelper;
import com.belvilor.android.framework.utils.LogUtil;
import unnamed.PlayGestureListener;


/**
 * 播放控制器
 */
public class PlayController extends RelativeLayout {

    /**
     * Message codes for HideHandler, one per centre panel.
     */
    private static final int MSG_HIDE_VOLUME = 3000;
    private static final int MSG_HIDE_TIMING = 3001;
    private static final int MSG_HIDE_BRIGHTNESS = 3002;

    /**
     * Host activity taken from the constructor context; the cast in init requires the view to be
     * created with an Activity.
     */
    private Activity activity;
    private Player playHelper;
    private GestureHelper gestureView;
    private LinearLayout volumeLayout;
    private LinearLayout brightnessLayout;
    private LinearLayout timingLayout;
    private ImageView volumeIcon;
    private ImageView brightnessIcon;
    private ImageView forwardIcon;
    private ImageView backIcon;

    private TextView volumePercentView;
    private TextView brightnessPercentView;
    private TextView dragTimeView;
    private AudioManager audioManager;
    /**
     * Built in init with the no-argument Handler constructor, so it posts to the looper of the
     * thread that builds the view.
     */
    private Handler hideHandler;

    /**
     * 最大声音
     */
    private int maxVolume;
    /**
     * 当前声音
     */
    private int volume = 0;
    /**
     * 当前亮度
     */
    private float brightness = 0.01f;
    /**
     * 手势滑动进度
     */
    private long seekPosition;
    /**
     * 手势滑动
     */
    private boolean seeking;

    // 供外部手势监听器访问
    public static float setBrightnessValue(PlayController controller, float brightness) {
        // These static accessors let PlayGestureListener, which lives outside this class, read and
        // update the tracked state; each setter returns the value it stores.
        controller.brightness = brightness;
        return brightness;
    }

    public static int setVolumeValue(PlayController controller, int volume) {
        controller.volume = volume;
        return volume;
    }

    public static long setSeekPosition(PlayController controller, long seekPosition) {
        controller.seekPosition = seekPosition;
        return seekPosition;
    }

    public static Activity getHostActivity(PlayController controller) {
        return controller.activity;
    }

    public static void seekBy(PlayController controller, float percent, boolean forward) {
        controller.updateSeek(percent, forward);
    }

    public static boolean setSeeking(PlayController controller, boolean seeking) {
        controller.seeking = seeking;
        return seeking;
    }

    public static AudioManager getAudioManager(PlayController controller) {
        return controller.audioManager;
    }

    public static void changeBrightness(PlayController controller, float brightness) {
        controller.setBrightness(brightness);
    }

    public static void changeVolume(PlayController controller, int volume) {
        controller.setVolume(volume);
    }

    public static Player getPlayHelper(PlayController controller) {
        return controller.playHelper;
    }

    public static void showBrightnessScale(PlayController controller, float brightPer) {
        controller.setBrightnessScale(brightPer);
    }

    public static float getBrightnessValue(PlayController controller) {
        return controller.brightness;
    }

    public static int getVolumeValue(PlayController controller) {
        return controller.volume;
    }

    public static boolean isSeeking(PlayController controller) {
        return controller.seeking;
    }

    public static long getSeekPosition(PlayController controller) {
        return controller.seekPosition;
    }

    public static LinearLayout getBrightnessLayout(PlayController controller) {
        return controller.brightnessLayout;
    }

    public static LinearLayout getVolumeLayout(PlayController controller) {
        return controller.volumeLayout;
    }

    public static int getMaxVolume(PlayController controller) {
        return controller.maxVolume;
    }

    public PlayController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayController(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates the overlay, caches its panels, reads the music stream's maximum volume and wires
     * the gesture helper; if no AudioManager is available, maxVolume stays 0.
     */
    private void init(Context context) {
        this.activity = (Activity) context;
        hideHandler = new HideHandler();
        LayoutInflater.from(activity).inflate(R.layout.include_play_controller, this);
        dragTimeView = (TextView) findViewById(R.id.tv_drag_time);
        forwardIcon = (ImageView) findViewById(R.id.iv_drag_forward);
        backIcon = (ImageView) findViewById(R.id.iv_drag_back);

        timingLayout = (LinearLayout) findViewById(R.id.ll_timing);
        brightnessPercentView = (TextView) findViewById(R.id.tv_brightness_percent);
        brightnessIcon = (ImageView) findViewById(R.id.iv_brightness);
        brightnessLayout = (LinearLayout) findViewById(R.id.ll_brightness);

        volumePercentView = (TextView) findViewById(R.id.tv_volume_percent);
        volumeIcon = (ImageView) findViewById(R.id.iv_volume);
        volumeLayout = (LinearLayout) findViewById(R.id.ll_volume_center);

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null)
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        gestureView = new GestureHelper(activity);
        gestureView.setGestureListener(gestureListener);
    }

    public void setPlayHelper(Player playHelper) {
        this.playHelper = playHelper;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Without a Player and a play view the event gets RelativeLayout's default handling, and a
        // locked view consumes it without acting.
        if (playHelper != null && playHelper.getPlayView() != null) {
            if (playHelper.getPlayView().isLocked()) {
                return true;
            }
        } else {
            return super.onTouchEvent(event);
        }

        // Stops ancestors from intercepting the rest of this gesture, so the whole drag reaches
        // GestureHelper.
        getParent().requestDisallowInterceptTouchEvent(true);
        gestureView.handleTouch(event);
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (playHelper != null && playHelper.getPlayView() != null) {
            if (playHelper.getPlayView().isLocked()) {
                return true;
            }
        } else {
            return super.dispatchKeyEvent(event);
        }

        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (audioManager == null) return super.dispatchKeyEvent(event);
                // Only key-down changes the volume; the matching key-up is consumed as well, so it
                // is not dispatched further.
                if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
                // The stream volume is read on each press so changes made elsewhere are picked up;
                // for example, volume 7 with volume-up asks for 8, which setVolume then clamps.
                volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int newVolume = volume + ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) ? 1 : -1);
                setVolume(newVolume);
                // Restarting the delay keeps the panel up while keys repeat; it hides 1000 ms
                // after the last press.
                hideHandler.removeMessages(MSG_HIDE_VOLUME);
                hideHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, 1000);

                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return super.dispatchKeyEvent(event);
            default:
                return super.dispatchKeyEvent(event);
        }

        return true;
    }

    /**
     * 设置音量值
     */
    private void setVolume(int newVolume) {
        try {
            // Clamps to 0..maxVolume: with a maximum of 15, a request of 16 becomes 15 and -1
            // becomes 0.
            if (newVolume > maxVolume) {
                newVolume = maxVolume;
            } else if (newVolume < 0) {
                newVolume = 0;
            }
            if (audioManager != null) {
                // Flag 0 passes no AudioManager flags, so the system volume UI is not requested
                // and the centre panel shows the change instead; 15 of 15 shows as 100%.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                float volPer = (float) newVolume / (float) maxVolume;
                setVolumeScale(volPer);
            }
        } catch (Exception e) {
            // Any exception raised here is logged and not rethrown.
            LogUtil.e(e);
        }
    }

    /**
     * 设置音量，调整中央声音控制条
     */
    private void setVolumeScale(float volPer) {
        // Only one centre panel is visible at a time, and a volume of exactly 0 switches to the
        // mute icon.
        timingLayout.setVisibility(GONE);
        brightnessLayout.setVisibility(GONE);
        volumeLayout.setVisibility(VISIBLE);
        volumePercentView.setText(formatPercent(volPer));
        if (volPer == 0) {
            volumeIcon.setImageResource(R.drawable.bg_player_mute);
        } else {
            volumeIcon.setImageResource(R.drawable.bg_player_volume);
        }
    }

    /**
     * 设置屏幕亮度
     *
     * @param birghtness 0~1
     */
    private void setBrightness(float birghtness) {
        // Changes only this activity's window brightness. The value is clamped to 0.01..1 after
        // assignment, so 1.3 becomes 1 and 0 becomes 0.01; the brightness field is not updated
        // here.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = birghtness;
        if (lp.screenBrightness > 1) {
            lp.screenBrightness = 1;
        } else if (lp.screenBrightness < 0.01f) {
            lp.screenBrightness = 0.01f;
        }
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 设置亮度百分比大小
     */
    private void setBrightnessScale(float brightPer) {
        timingLayout.setVisibility(GONE);
        volumeLayout.setVisibility(GONE);
        brightnessLayout.setVisibility(VISIBLE);
        brightnessPercentView.setText(formatPercent(brightPer));
        // At or below the 0.01 floor that setBrightness enforces, the darkness icon is shown.
        if (brightPer <= 0.01f) {
            brightnessIcon.setImageResource(R.drawable.bg_player_darkness);
        } else {
            brightnessIcon.setImageResource(R.drawable.bg_player_brightness);
        }
    }

    /**
     * Computes a target as the current position plus percent of the full duration, stores it in
     * seekPosition and sets seeking for the gesture code to act on. For example, duration 600000,
     * position 120000 and percent 0.05 give 30000 and a target of 150000. A negative percent moves
     * backward; forward only picks the arrow icon.
     */
    private void updateSeek(float percent, boolean forward) {
        if (playHelper != null) {
            long duration = playHelper.getDuration();
            long currentPosition = playHelper.getCurrentPosition();
            long timeRange = (long) (duration * percent);
            long newPosition = currentPosition + timeRange;

            // A target past the end is dropped, leaving the previous seekPosition and panels
            // unchanged.
            if (newPosition > duration) return;

            seekPosition = newPosition;
            seeking = true;

            brightnessLayout.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.GONE);
            timingLayout.setVisibility(View.VISIBLE);

            // The displayed time shows 0 while the current position is 0, and for a target before
            // the start (where the seek lands).
            dragTimeView.setText(StringUtils.generateTime(
                    Math.max(0, currentPosition != 0 ? newPosition : 0)));
            backIcon.setVisibility(forward ? View.GONE : View.VISIBLE);
            forwardIcon.setVisibility(forward ? View.VISIBLE : View.GONE);

            // The timing panel hides 500 ms after the last update.
            hideHandler.removeMessages(MSG_HIDE_TIMING);
            hideHandler.sendEmptyMessageDelayed(MSG_HIDE_TIMING, 500);
        }
    }

    /**
     * Hides the panel named by the message; codes it does not know are ignored.
     */
    private class HideHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_VOLUME:
                    volumeLayout.setVisibility(View.GONE);
                    break;
                case MSG_HIDE_BRIGHTNESS:
                    brightnessLayout.setVisibility(View.GONE);
                    break;
                case MSG_HIDE_TIMING:
                    timingLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Assigned before init runs, because field initializers execute right after the superclass
     * constructor, so setGestureListener in init receives this listener.
     */
    private GestureHelper.GestureListener gestureListener = new PlayGestureListener(this);

    /**
     * Formats a 0..1 ratio as a whole percent in the default locale; for example, 0.537 becomes
     * 54%.
     */
    private String formatPercent(float rate) {
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMaximumFractionDigits(0);
        String percent = nf.format(rate);
        return percent;
    }
}
