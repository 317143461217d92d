/*
 * Uploads locally kept videos that are not yet copied into the current user's favourites.
 * uploadWids stops unless it is online, the common upload gate preference is true, a user is
 * logged in and that user's upload-success flag is still false. It then sends the list through
 * VideoFavor. The callback deletes the local uncopied entries and stores the flag as true only
 * when the response parses with success set; any other response stores false, so a later call
 * tries again.
 */
package com.belvilor.android.general_video.sync;

import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.components.VideoFavor;
import com.belvilor.android.general_video.content.FavoriteContent;

import java.util.List;

public class UploadVideoLinkTask {

	public void uploadWids(){
		if(!NetworkUtil.isConnected(WaquApplication.getInstance())){
			return;
		}
		
		// Defaults to true, so the upload runs until some code stores false under this key.
		if (!PrefsUtil.getCommonBooleanPrefs("flag_need_upload_local_wids_for_update", true)) {
			return;
		}

		// Declared final because the response callback below uses it to delete entries and write
		// the flag.
		final UserInfo userInfo = Session.getInstance().getCurUserInfo();

		if (userInfo == null) {
			return;
		}
		
		if (PrefsUtil.getProfileBooleanPrefs(userInfo, "flag_upload_local_wids_success", false)) {
			return;
		}
		
		List<KeepVideo> keepVideoList = DaoManager.getDao(KeepVideoDao.class).getUnCopyKeptVideos();
		
		// With an empty list no request is made and the flag stays false, so the same checks
		// repeat on every call.
		if (!CommonUtil.isEmpty(keepVideoList)) {
			VideoFavor.doFavorVideoAction(keepVideoList,new RequestListener() {
				
				@Override
				public void onComplete(int rspCode, String rspStr) {
					boolean isSucc = false;
					// An empty or null response body counts as failure.
					if (StringUtil.isNotNull(rspStr)) {
						FavoriteContent favorContent = JsonUtil.fromJson(rspStr,FavoriteContent.class);
						
						if (favorContent != null && favorContent.success) {
							DaoManager.getDao(KeepVideoDao.class).delUnCopyKeptVideos(userInfo);
							isSucc = true;
						} 
					}
					
					if (isSucc) {
						PrefsUtil.saveProfileBooleanPrefs(userInfo,"flag_upload_local_wids_success", true);
					} else {
						PrefsUtil.saveProfileBooleanPrefs(userInfo,"flag_upload_local_wids_success", false);
					}
				}
      });
		}
		
	}
}
