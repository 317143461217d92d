/*
 * One user comment as read from JSON: who wrote it (uid, nickName, pic), its text, the writer's
 * level, its floor number and its creation time as text.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 评论
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public String id;
	@Expose
	public String uid;
	@Expose
	public String nickName;
	@Expose
	public String pic;
	@Expose
	public String content;
	@Expose
	public int level;
	@Expose
	public int floor;
	@Expose
	public String createTime;
}
