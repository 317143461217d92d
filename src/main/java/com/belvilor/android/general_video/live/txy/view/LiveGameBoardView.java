package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;

import com.belvilor.android.general_video.live.helper.LiveGameHelper;
import com.belvilor.android.general_video.ui.CommonWebviewActivity;

/**
 * 游戏面板: 钻钻乐 (LiveGameBoardView1 的面板) 与赢霸房 (其网页)
 */
public class LiveGameBoardView extends LiveGameBoardView1 {

	private String mYingbafangUrl;
	private boolean isZuanzuanleShown = true;

	public LiveGameBoardView(Context context) {
		super(context);
	}

	public void setYingbafang(String url) {
		mYingbafangUrl = url;
	}

	public void showZuanzuanleTab(boolean show) {
		isZuanzuanleShown = show;
	}

	/**
	 * 钻钻乐载入游戏信息并显示面板; 赢霸房打开它的网页
	 */
	public void loadData(boolean isFirst, String gameType) {
		if (LiveGameHelper.GAME_ZUANZUANLE.equals(gameType) && isZuanzuanleShown) {
			loadData(isFirst);
		} else if (LiveGameHelper.GAME_YINGBAFANG.equals(gameType) && mYingbafangUrl != null) {
			com.belvilor.android.framework.store.model.Message msg = new com.belvilor.android.framework.store.model.Message();
			msg.url = mYingbafangUrl;
			msg.title = "赢霸房";
			msg.refer = "pcwv";
			msg.source = mAvLiveActivity.getRefer();
			CommonWebviewActivity.invoke(mAvLiveActivity, msg);
		}
	}

	/**
	 * 赢霸房的奖池变了: 面板显示时重新取游戏信息
	 */
	public void refreshYingbafang() {
		if (isShown()) {
			loadData(false);
		}
	}
}
