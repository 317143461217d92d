/*
 * Pairs a topic group with a boolean isUsed flag, both mapped by Gson.
 */
package com.belvilor.android.general_video.ui.invite.content;

import com.google.gson.annotations.Expose;

public class UserTopicGroupContent {

	@Expose
	public TopicGroupContent topiceCategory;
	@Expose
	public boolean isUsed;
}
