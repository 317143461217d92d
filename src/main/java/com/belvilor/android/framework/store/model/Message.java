/*
 * A message as read from JSON: its title, a url, content, extra info, and refer and source tags.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 消息 (站内信 / 网页链接)
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public String title;
	@Expose
	public String url;
	@Expose
	public String content;
	@Expose
	public String info;
	@Expose
	public String refer;
	@Expose
	public String source;
}
