/*
 * Runs a profile switch on a background task while a non-cancelable progress dialog covers the
 * activity, then reports the outcome. switchProfile refuses to start while the static isChangeUser
 * flag is set. It calls the subclass's doSwitch off the main thread, then on the main thread
 * dismisses the dialog and calls switchFinish. switchFinish saves the new and previous profile and
 * notifies the listener, so setSwitchProfileListener should be called before switching.
 */
package com.belvilor.android.general_video.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.account.AccountAction;
import com.belvilor.android.general_video.utils.WriteLog2SDUtil;

public abstract class AbstractUserProfile {

	//是否切换模式中
	public static boolean isChangeUser = false;

	/* 切换结果监听器 */
	protected SwitchProfileFactory.SwitchProfileListener mListener;

	/**
	 * 执行模式切换
	 *
	 * */
	public void switchProfile(final Activity activity, final UserInfo oldUser, final UserInfo newUser) {

		if(activity == null ||  activity.isFinishing() || isChangeUser){
			return;
		}
		final ProgressDialog dialog = ProgressDialog.show(activity, null,"正在初始化数据...", false, false);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				isChangeUser = true;
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Keeps the dialog up for at least two seconds; an interruption is only logged
					// and the switch still goes ahead.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					LogUtil.e(e);
				}
				return doSwitch(oldUser, newUser);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(!activity.isFinishing()){
					dialog.dismiss();
				}
				switchFinish(result, oldUser, newUser);
				isChangeUser = false;
				WriteLog2SDUtil.append("the user is switch finish");
				WriteLog2SDUtil.writeLog();
				Analytics.getInstance().event("switch_profile", "type_result:" + result);
			}

		}.execute();

	}

	/* 切换数据库 */
	protected void switchDb(UserInfo userInfo) {

	}

	/* 具体执行切换数据的操作, 在子类中覆写此方法 */
	protected abstract boolean doSwitch(UserInfo oldUser, UserInfo newUser);

	public void setSwitchProfileListener(SwitchProfileFactory.SwitchProfileListener listener) {
		this.mListener = listener;
	}

	protected void switchFinish(boolean result, UserInfo oldUser, UserInfo newUser) {
		// With no listener, nothing is saved and no logout check runs, even when the switch
		// succeeded.
		if (mListener != null) {
			if (result) {
				PrefsUtil.saveProfile(newUser.profile);
				PrefsUtil.savePreProfile(oldUser.profile);
				//注销
				loginOut(oldUser, newUser);
				mListener.switchSuccess(oldUser, newUser);
			} else {
				mListener.switchFail();
			}

		}

	}

	/**
	 * 切换模式成功，判断是否注销用户账号
	 */
	private void loginOut(UserInfo oldUser, UserInfo newUser) {
		// The account layer is told about the new profile only when neither user isSidUser.
		if (!newUser.isSidUser() && !oldUser.isSidUser()) {
			AccountAction.getInstance().didProfile(newUser.profile, null);
		}
	}


}
