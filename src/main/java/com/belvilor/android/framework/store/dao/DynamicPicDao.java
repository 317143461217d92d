package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.DynamicPic;

import java.util.List;

/**
 * 本地发布的图文动态
 */
public class DynamicPicDao extends AbstractDao<DynamicPic> {

	public DynamicPicDao() {
		super(DynamicPic.class);
	}

	/**
	 * The oldest dynamic still to send: not on the server and tried fewer than MAX_TRY times.
	 */
	public DynamicPic getFailDynamic() {
		List<DynamicPic> pics = query(builder -> builder.orderBy("createTime", true).limit(1L)
				.where().ne("publishStatus", 0).and().lt("tryCount", DynamicPic.MAX_TRY).query());
		return pics.isEmpty() ? null : pics.get(0);
	}

	/**
	 * The dynamics published here and not yet on the server, newest first.
	 */
	public List<DynamicPic> getNativeDynamicList() {
		return query(builder -> builder.orderBy("createTime", false).where().ne("publishStatus", 0).query());
	}
}
