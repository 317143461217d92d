package com.belvilor.android.general_video.push.receive;

import android.content.Context;
import android.content.Intent;

import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.utils.NotificationHelper;

import java.util.List;

/**
 * 本地推送 (from WaquPushReceiver, when the network changes and Wi-Fi is gone): a video that the
 * automatic offline download fetched and that is not yet seen is offered, to watch without data.
 * Its tap hands the wid to the home as notification_extra (MainActivity plays it from the store).
 */
public class LocalReceiver extends AbsReceiver {

	@Override
	public void receive(Context context, Intent intent) {
		List<ZeromVideo> videos = ZeromVideoDao.getInstance().getDownloadUnScanedList();
		// each network change off wifi comes here: a video is offered once
		if (CommonUtil.isEmpty(videos) || videos.get(0).wid.equals(PrefsUtil.getCommonStringPrefs("flag_local_push_wid", ""))) {
			return;
		}
		PrefsUtil.saveCommonStringPrefs("flag_local_push_wid", videos.get(0).wid);
		Intent extras = new Intent();
		extras.putExtra("notification_extra", videos.get(0).wid);
		NotificationHelper.notify(context.getString(R.string.push_local_title, videos.size()), videos.get(0).title, extras);
	}
}
