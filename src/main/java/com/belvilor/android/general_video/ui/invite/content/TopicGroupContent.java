/*
 * Gson entity for a topic group: InviteTypeAdapter puts category into the image URL and shows name
 * as the label, while topics holds the member topics.
 */
package com.belvilor.android.general_video.ui.invite.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Topic;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class TopicGroupContent implements Serializable {
	@Expose
	public String category;
	@Expose
	public String name;
	@Expose
	public List<Topic> topics;
}
