/*
 * Holds one page of Message items plus paging counters, with every field marked @Expose for Gson.
 */
package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Message;

import java.util.ArrayList;

public class MessageContent {

	@Expose
	public ArrayList<Message> datas;
	@Expose
	public int totalPage;
	@Expose
	public int hasMore;
	@Expose
	public int currentPage;
}
