/*
 * Gson model for a person-info response. It holds the user, live entries, photo album, cards,
 * dynamics with their total, top users, playlists, badges and an enter effect, along with the
 * fields inherited from AdDataContent. Each field here is marked @Expose, so all of them stay
 * mapped when Gson is set to drop unannotated fields.
 */
package com.belvilor.android.general_video.live.selfmedia.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.general_video.content.AdDataContent;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.live.txy.im.model.EnterEffect;
import com.belvilor.android.general_video.live.selfmedia.model.PhotoAlbum;

import java.util.List;

public class PersonInfoContent extends AdDataContent{
	
	@Expose
	public boolean success;
	@Expose
	public Anchor user;
	@Expose
	public Live live;
	@Expose
	public List<PhotoAlbum> photoAlbum;
	@Expose
	public boolean sendImAble;
	@Expose
	public int pgcVideoCount;
	@Expose
	public List<CardContent.Card> cards;
	/**
	 * With no SerializedName, Gson by default matches the JSON key to the field name exactly as
	 * written, so renaming last_pos would change the key it reads.
	 */
	@Expose
	public int last_pos;
	@Expose
	public List<Anchor> topUsers;
	@Expose
	public List<CardContent.Card> dynamics;
	@Expose
	public int dynamicTotal;
	@Expose
	public Live liveInfo;
	@Expose
	public List<PlayList> pgcQudans;
	@Expose
	public List<Badge> badges;
	@Expose
	public EnterEffect enterEf;
}
