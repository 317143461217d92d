/*
 * Base for sync requests that report through a Handler. It keeps the caller's handler and captures
 * the session user at construction; if the session throws IllegalUserException, the error is
 * logged and userInfo stays null.
 */
package com.belvilor.android.general_video.sync.action;

import android.os.Handler;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.sync.ISyncDataAction;

public abstract class AbstractSyncAction extends  StringRequestWrapper implements ISyncDataAction {
	protected final Handler mHandler;
	protected UserInfo userInfo;
	
	public AbstractSyncAction(Handler mHandler) {
		this.mHandler = mHandler;
		
		try {
			userInfo = Session.getInstance().getUserInfo();
		} catch (IllegalUserException e) {
			LogUtil.e(e);
		}
	}
}
