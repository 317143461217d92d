package com.belvilor.android.general_video.utils;

import com.belvilor.android.general_video.content.BaseAdConfigContent;
import com.belvilor.android.general_video.task.LoadAdConfigTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告控制器: the ad config from the server (LoadAdConfigTask), or the local one (no ad slots)
 * when the server gave none, and the feed positions ads go to.
 */
public class AppAdUtil {

	private static AppAdUtil sInstance;

	private BaseAdConfigContent mAdConfigContent;

	/** 信息流中插入广告的位置, from the current config. */
	private final List<Integer> mFlowPositions = new ArrayList<>();

	public static synchronized AppAdUtil getInstance() {
		if (sInstance == null) {
			sInstance = new AppAdUtil();
		}
		return sInstance;
	}

	public BaseAdConfigContent getAdConfigContent() {
		return mAdConfigContent;
	}

	public void setAdConfigContent(BaseAdConfigContent adConfigContent) {
		mAdConfigContent = adConfigContent;
	}

	/** Asks the server for the config; mustChangeConfig replaces the one in use. */
	public void initConfig(boolean mustChangeConfig) {
		new LoadAdConfigTask(mustChangeConfig).start();
	}

	/** 本地配置: no feed positions and no pre-roll ads. */
	public void initLocalConfig() {
		BaseAdConfigContent content = new BaseAdConfigContent();
		content.adConfig = new BaseAdConfigContent.AdConfig();
		content.adConfig.dataFlow = new ArrayList<>();
		content.adConfig.pre = new ArrayList<>();
		mAdConfigContent = content;
		loadFlowAdData();
	}

	/** 设置流量相关配置: takes the feed positions from the current config. */
	public void loadFlowAdData() {
		mFlowPositions.clear();
		if (mAdConfigContent != null && mAdConfigContent.adConfig != null && mAdConfigContent.adConfig.dataFlow != null) {
			mFlowPositions.addAll(mAdConfigContent.adConfig.dataFlow);
		}
	}
}
