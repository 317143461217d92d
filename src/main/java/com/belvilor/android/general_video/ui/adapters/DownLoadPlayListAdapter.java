/*
 * Lists playlist cards, each row showing the playlist name and a switch for whether that playlist
 * takes part in automatic offline downloading. The switch state comes from two stored preferences:
 * a common boolean flag under ZERO_DOWNLOAD_STATUS and a per-user list of excluded playlist ids.
 * Toggling the switch edits that exclusion list, but only while the flag is on.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.download.services.ZeromLoadQueueService;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.widget.SlipButton;

public class DownLoadPlayListAdapter extends AbsListAdapter<CardContent.Card> {

	public DownLoadPlayListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_down_load_manager, null);
			holder = new ViewHolder();
			holder.mTitleView = (TextView)convertView.findViewById(R.id.tv_title);
			holder.mSlipButton = (SlipButton)convertView.findViewById(R.id.sw_down_load);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		CardContent.Card card = getList().get(position);
		if (card != null && card.playlist != null) {
			final PlayList playList = card.playlist;
			holder.mTitleView.setText(playList.name);
			// If reading the session user fails, the error is logged and the row still binds, with
			// a null user passed to the preference calls.
			UserInfo userInfo = null;
			try {
				userInfo = Session.getInstance().getUserInfo();
			} catch (IllegalUserException e) {
				LogUtil.e(e);
			}
			final UserInfo currentUser = userInfo;
			// The exclusion list is stored as semicolon-terminated ids, such as "12;34;".
			String playListIds = PrefsUtil.getExcludePids(userInfo);
			boolean isOpenZeroCache = PrefsUtil.getCommonBooleanPrefs(ZeromLoadQueueService.ZERO_DOWNLOAD_STATUS, false);
			// The checks run in order: flag off means unchecked, an empty list means checked, and
			// a listed id means unchecked; any other case is checked.
			if (!isOpenZeroCache) {
				holder.mSlipButton.setCheckedNoCallback(false);
			}else if (StringUtil.isNull(playListIds)) {
				holder.mSlipButton.setCheckedNoCallback(true);
			} else if ((";" + playListIds).contains(";" + playList.id + ";")){
				holder.mSlipButton.setCheckedNoCallback(false);
			}
			else{
				holder.mSlipButton.setCheckedNoCallback(true);
			}
			final ViewHolder viewHolder = holder;
			// The listener is set again on every bind, so a recycled row acts on the playlist it
			// currently shows.
			holder.mSlipButton.setOnChangedListener(new SlipButton.OnChangedListener() {
				@Override
				public void onChanged(View view, boolean checkState) {
					// The flag and the list are read again at toggle time, not taken from the
					// bind, so changes made since then are respected.
					if (PrefsUtil.getCommonBooleanPrefs(ZeromLoadQueueService.ZERO_DOWNLOAD_STATUS, false)) {
						String playListIds = PrefsUtil.getExcludePids(currentUser);
						if (checkState) {
							if (!StringUtil.isNull(playListIds) && (";" + playListIds).contains(";" + playList.id + ";")) {
								// This removes one entry and then drops the added prefix. For id
								// 12, ";12;34;" becomes ";34;", and substring(1) leaves "34;".
								playListIds = (";" + playListIds).replace(";" + playList.id + ";", ";").substring(1);
								PrefsUtil.saveExcludePids(currentUser, playListIds);
							}
						}else{
							if (StringUtil.isNull(playListIds)) {
								// Turning the switch off appends the id with its terminator. An
								// empty list becomes "12;", and "34;" becomes "34;12;".
								PrefsUtil.saveExcludePids(currentUser, playList.id + ";");
							}else{
								PrefsUtil.saveExcludePids(currentUser, playListIds + playList.id + ";");
							}
						}
					}else{
						//未开启自动离线时还原开关并提示
						viewHolder.mSlipButton.setCheckedNoCallback(!checkState);
						CommonUtil.showToast(mContext, "请开启自动离线!", Toast.LENGTH_SHORT);
						return;
					}}
			});
		}
		return convertView;
	}
	
	class ViewHolder {
		public TextView mTitleView;
		public SlipButton mSlipButton;
	}
}
