/*
 * Singleton that handles actions on dynamic posts: a like logs an analytics event and then starts
 * a praise task, a delete starts a delete task, and picture posts stored locally through
 * DynamicPicDao are turned into trend cards stamped with the signed-in Session user.
 */
package com.belvilor.android.general_video.dynamic.controller;

import android.content.Context;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.general_video.dynamic.model.DynamicInfo;
import com.belvilor.android.general_video.dynamic.task.DoActionPraiseTask;
import com.belvilor.android.general_video.dynamic.task.DynamicDeleteTask;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;

import java.util.ArrayList;
import java.util.List;

public class DynamicActionController {

	private DynamicActionController() {
	}

	/**
	 * The JVM initialises this holder only on the first getInstance call, which gives lazy
	 * creation without explicit locking.
	 */
	private static class DynamicActionHolder {
		private static DynamicActionController instance = new DynamicActionController();
	}

	public static DynamicActionController getInstance() {
		return DynamicActionHolder.instance;
	}
	
	/**
	 * 动态点赞
	 */
	public void didDynamicPraise(Context context, String rid, String type, boolean isUpvoted, String refer) {
		// The event name follows the flag: true logs uvp and false logs vp, with rid and type sent
		// as prefixed strings.
		Analytics.getInstance().event(isUpvoted ? "uvp" : "vp", "info:" + rid, "type:" + type);
		new DoActionPraiseTask(context, rid, type, isUpvoted, refer).start();
	}

	/**
	 * 删除动态
	 */
	public void didDeleteDynamicAction(Context context, DynamicInfo dynamicInfo, int position, String refer, boolean showLoading, AbsCardAdapter adapter, DynamicActionListener listener) {
		// The delete task parses its reply as ResultInfoContent and is handed the adapter,
		// position and listener.
		new DynamicDeleteTask(context, dynamicInfo, position, refer, showLoading, adapter, listener).start(ResultInfoContent.class);
	}

	/**
	 * 将存入数据库的动态图集转换成动态信息展示
	 */
	public List<CardContent.Card> getSendDynamicList() {
		try {
			List<DynamicPic> mDynamicPicList = DaoManager.getDao(DynamicPicDao.class).getNativeDynamicList();
			
			// A null or empty list skips card building, so the method returns null rather than an
			// empty list.
			if (!CommonUtil.isEmpty(mDynamicPicList)) {
				List<CardContent.Card> cardList = new ArrayList<CardContent.Card>();

				// One Anchor built from the session user is shared by every card, and a null user
				// info throws on the next lines and is caught below.
				Anchor anchor = new Anchor();
				UserInfo userInfo = Session.getInstance().getUserInfo();
				anchor.uid = userInfo.uid;
				anchor.picAddress = userInfo.picAddress;
				anchor.nickName = userInfo.nickName;

				for (DynamicPic ob : mDynamicPicList) {
					if (null != ob) {
						CardContent.Card mCard = new CardContent.Card();
						mCard.ct = "trend";
						mCard.trend = new DynamicInfo();
						mCard.trend.type = "trend_tuwen";
						mCard.trend.trId = ob.did;
						mCard.trend.createTime = ob.createTime;
						// The stored DynamicPic object itself becomes the card body, so setting
						// its anchor on the next line changes that object.
						mCard.trend.tuwen = ob;
						mCard.trend.tuwen.anchor = anchor;
						cardList.add(mCard);
					}
				}
				return cardList;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return null;
	}
}
