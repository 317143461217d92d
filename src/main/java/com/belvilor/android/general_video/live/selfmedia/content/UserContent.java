/*
 * Gson model for a user response: the user, their live entry, a list of cards with last_pos, and
 * topics, with every field marked @Expose.
 */
package com.belvilor.android.general_video.live.selfmedia.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_video.content.CardContent;

import java.util.List;

public class UserContent extends DataContent{
	
	@Expose
	public Anchor user;
	@Expose
	public Live live;
	@Expose
	public List<CardContent.Card> cards;
	@Expose
	public int last_pos;
	@Expose
	public List<Topic> topics;

}
