/*
 * Cancel handler of the rename dialog: dismisses the dialog and hides the keyboard of the
 * activity's comment input, ignoring the typed text.
 */
package unnamed;

import android.content.DialogInterface;

import com.belvilor.android.general_video.ui.UserMsgActivity;
import com.belvilor.android.general_video.utils.ShortcutsUtil;

/**
 * 修改趣单名称对话框的取消: 收起对话框和键盘
 */
public class RenameCancelListener implements ConfirmDialog.OnButtonClickListener {

	private UserMsgActivity mActivity;

	public RenameCancelListener(UserMsgActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, String input) {
		dialog.dismiss();
		ShortcutsUtil.hideSoftInput(mActivity, UserMsgActivity.getCommentInput(mActivity));
	}
}
