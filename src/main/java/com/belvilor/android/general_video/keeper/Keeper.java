package com.belvilor.android.general_video.keeper;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class Keeper {

	/**
	 * The blocking argument is not read. Topics are copied so the DAO gets its own list, and any
	 * exception is only logged.
	 */
	public static void saveTopic(final  List<Topic> topics, boolean blocking) {
		if (!CommonUtil.isEmpty(topics)) {
			try {
				final List<Topic> list = new ArrayList<>(topics.size());
				list.addAll(topics);
				DaoManager.getDao(TopicDao.class).save(list, false);
				list.clear();
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

}
