/*
 * Abstract base for native players that holds the hosting play activity, the play view and an
 * optional native controller, all left for subclasses to assign. It returns the stored play view
 * and forwards visibility toggles to the controller when one exists. It also switches the activity
 * to sensor-driven rotation when the current user's profile allows it.
 */
package com.belvilor.android.general_video.player.playview;

import android.content.pm.ActivityInfo;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.player.NativePlayer;
import com.belvilor.android.general_video.player.mc.NativePlayController;
import com.belvilor.android.general_video.ui.PlayActivity;

public abstract class BaseNativePlayView implements NativePlayer {

    protected PlayActivity mPlayActivity;
    protected PlayView mPlayView;
    protected NativePlayController mNativeController;

    @Override
    public PlayView getPlayView() {
        return mPlayView;
    }

    @Override
    public void toggleMediaControlsVisiblity() {
        if (mNativeController != null) {
            mNativeController.toggleMediaControlsVisibility();
        }
    }

    /**
     * Needs mPlayActivity assigned first. The profile flag "flag_pre_auto_rotate" is read with
     * true passed as its default value, and sensor rotation is set only when the activity is not
     * already using it.
     */
    protected void initRequestedOrientation() {
        try {
            UserInfo userInfo = Session.getInstance().getUserInfo();
            if (mPlayActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                if (PrefsUtil.getProfileBooleanPrefs(userInfo, "flag_pre_auto_rotate", true)) {
                    mPlayActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        } catch (IllegalUserException e) {
            // When the session has no valid user, the error is logged and the orientation stays as
            // it was.
            LogUtil.e(e);
        }
    }

}
