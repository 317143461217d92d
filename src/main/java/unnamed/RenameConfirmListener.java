/*
 * Confirm handler of the rename dialog: a non-blank name is sent through PlaylistUpdater for the
 * playlist id carried by the message.
 */
package unnamed;

import android.content.DialogInterface;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.content.UserMsgContent;
import com.belvilor.android.general_video.ui.UserMsgActivity;

/**
 * 修改趣单名称对话框的确定: 把消息所说的趣单 (sId) 改成输入的名字
 */
public class RenameConfirmListener implements ConfirmDialog.OnButtonClickListener {

	private UserMsgActivity mActivity;
	private UserMsgContent.UserMsg mUserMsg;

	public RenameConfirmListener(UserMsgActivity activity, UserMsgContent.UserMsg userMsg) {
		mActivity = activity;
		mUserMsg = userMsg;
	}

	@Override
	public void onClick(DialogInterface dialog, String input) {
		// Whitespace-only input gets a toast and returns without dismissing the dialog or sending
		// anything.
		if (StringUtil.isNull(input.trim())) {
			CommonUtil.showToast(mActivity, "趣单名称不能为空", 0);
			return;
		}
		new PlaylistUpdater().updateName(mActivity, mUserMsg.sId, input.trim(), new PlaylistUpdater.OnUpdateListener() {
			@Override
			public void updatePlSuccess() {
				// The local title changes only after the server reports success, and it takes the
				// same trimmed text that was sent.
				mUserMsg.sTitle = input.trim();
			}
		});
	}
}
