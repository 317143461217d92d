package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.utils.LogUtil;

import java.sql.SQLException;
import java.util.List;

/**
 * 本地发布的图文动态
 */
public class DynamicPicDao extends AbstractDao<DynamicPic> {

	public DynamicPicDao() {
		super(DynamicPic.class);
		// one object per dynamic: the card on the dynamic tab and the upload's control share it, so the
		// tab's refresh on the upload's broadcast shows the status the control set
		try {
			dao().setObjectCache(true);
		} catch (SQLException e) {
			LogUtil.e(e);
		}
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
