/*
 * Holds the list of Topic objects that Gson reads from a server reply into the datas field.
 */
package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public class TopicContent extends DataContent {

	@Expose
	public List<Topic> datas;
}
