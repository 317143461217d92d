/*
 * Badge payload: the disBigBadges and allBigBadges lists, the chatBigBadge, a success flag and a
 * message. @Expose marks the fields Gson includes when set to skip unannotated ones.
 */
package com.belvilor.android.general_video.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Badge;

import java.util.List;

@SuppressWarnings("serial")
public class BadgeContent extends DataContent {

	@Expose
	public List<Badge> disBigBadges;
	@Expose
	public List<Badge> allBigBadges;
	@Expose
	public Badge chatBigBadge;

	@Expose
	public boolean success;

	@Expose
	public String msg;
}
