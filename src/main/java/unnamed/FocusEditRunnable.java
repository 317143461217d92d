/*
 * Gives the message page's reply input focus, then opens the soft keyboard on it; focus comes
 * first so the keyboard attaches to that field.
 */
package unnamed;

import android.widget.EditText;

import com.belvilor.android.general_video.ui.UserMsgActivity;
import com.belvilor.android.general_video.utils.ShortcutsUtil;

/**
 * 回复输入框出现后让它取得焦点并弹出键盘
 */
public class FocusEditRunnable implements Runnable {

	private UserMsgActivity mActivity;

	public FocusEditRunnable(UserMsgActivity activity) {
		mActivity = activity;
	}

	@Override
	public void run() {
		EditText input = UserMsgActivity.getCommentInput(mActivity);
		input.requestFocus();
		ShortcutsUtil.showSoftInput(mActivity, input);
	}
}
