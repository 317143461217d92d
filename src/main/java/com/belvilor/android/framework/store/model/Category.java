/*
 * One channel category, read from JSON through @Expose and stored by ORMLite in table category,
 * with cid as the id column, so each cid is at most one row.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 分类 (首页频道). fav 1: in the user's channels, in seq order.
 */
@DatabaseTable(tableName = "category")
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	@DatabaseField(id = true)
	public String cid;
	@Expose
	@DatabaseField
	public String name;
	@Expose
	@DatabaseField
	public int fav;
	@Expose
	@DatabaseField
	public int seq;
	@Expose
	@DatabaseField
	public boolean isEditable;
}
