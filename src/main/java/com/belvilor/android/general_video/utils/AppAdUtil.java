package com.belvilor.android.general_video.utils;

import android.support.v7.widget.RecyclerView;
import android.widget.Adapter;

import com.belvilor.android.general_video.ad.IBaseAd;
import com.belvilor.android.general_video.ad.model.WaquAdvertisement;
import com.belvilor.android.general_video.content.BaseAdConfigContent;
import com.belvilor.android.general_video.content.CardContent;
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

	/** 广告: the config's ads (the server's own ad source), shown in turn in the pause, pre-roll and feed slots. */
	private final List<IBaseAd> mPauseAdList = new ArrayList<>();
	private int mPauseAdShowIndex;
	private int mPreAdShowIndex;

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

	/** 设置流量相关配置: takes the feed positions and the ads from the current config. */
	public void loadFlowAdData() {
		mFlowPositions.clear();
		mPauseAdList.clear();
		if (mAdConfigContent != null && mAdConfigContent.adConfig != null) {
			if (mAdConfigContent.adConfig.dataFlow != null) {
				mFlowPositions.addAll(mAdConfigContent.adConfig.dataFlow);
			}
			if (mAdConfigContent.adConfig.ads != null) {
				mPauseAdList.addAll(mAdConfigContent.adConfig.ads);
			}
		}
	}


	/**
	 * 在信息流的广告位 (config dataFlow, positions in the whole list) 插入广告卡片 ("bdad"); the
	 * ad card takes its ad from the page's AppAdGetListener by position. A refresh starts the
	 * list at 0, a next page after the adapter's current rows.
	 */
	public List<CardContent.Card> getIncludeAdCardData(List<CardContent.Card> cards, boolean isRefresh, Adapter adapter,
			int adCount, int flowPage) {
		return includeAdCards(cards, isRefresh, adapter == null ? 0 : adapter.getCount(), 0);
	}

	/** 同上, 广告卡片用大图样式 (ad_type 1) */
	public List<CardContent.Card> getLBIncludeAdCardData(List<CardContent.Card> cards, boolean isRefresh, RecyclerView.Adapter adapter,
			int adCount, int flowPage) {
		return includeAdCards(cards, isRefresh, adapter == null ? 0 : adapter.getItemCount(), 1);
	}

	/** 同 getIncludeAdCardData, 按页面 (refer) 插入; 搜索结果页用 */
	public List<CardContent.Card> insertAds(String refer, List<CardContent.Card> cards, boolean isRefresh, Adapter adapter, int adCount) {
		return includeAdCards(cards, isRefresh, adapter == null ? 0 : adapter.getCount(), 0);
	}

	private List<CardContent.Card> includeAdCards(List<CardContent.Card> cards, boolean isRefresh, int shown, int adType) {
		List<CardContent.Card> list = new ArrayList<>();
		if (cards != null) {
			list.addAll(cards);
		}
		int offset = isRefresh ? 0 : shown;
		for (int position : mFlowPositions) {
			int index = position - offset;
			if (index >= 0 && index <= list.size()) {
				CardContent.Card ad = new CardContent.Card();
				ad.ct = "bdad";
				ad.ad_type = adType;
				list.add(index, ad);
			}
		}
		return list;
	}

	public List<IBaseAd> getPauseAdList() {
		return mPauseAdList;
	}

	public int getPauseAdShowIndex() {
		return mPauseAdShowIndex;
	}

	public void setPauseAdShowIndex(int index) {
		mPauseAdShowIndex = index;
	}

	/** 暂停广告位上一次展示的广告的 id; none shown yet: "" */
	public String getPauseAdId() {
		return getShownAdId(mPauseAdShowIndex);
	}

	/** 前贴广告位上一次展示的广告的 id; none shown yet: "" */
	public String getPreAdId() {
		return getShownAdId(mPreAdShowIndex);
	}

	private String getShownAdId(int showIndex) {
		if (mPauseAdList.isEmpty() || showIndex == 0) {
			return "";
		}
		IBaseAd ad = mPauseAdList.get((showIndex - 1) % mPauseAdList.size());
		return ad instanceof WaquAdvertisement ? ((WaquAdvertisement) ad).adid : "";
	}

	/** 片头广告的配置 (config pre): one entry per ad shown before a video; none: null */
	public List<BaseAdConfigContent.Pre> getPreConfigs() {
		return mAdConfigContent == null || mAdConfigContent.adConfig == null ? null : mAdConfigContent.adConfig.pre;
	}

	/** 广告位 slot 的广告: the config's one ad source serves every slot, in turn */
	public List<IBaseAd> getAds(int slot) {
		return mPauseAdList;
	}

	public int getPreAdIndex() {
		return mPreAdShowIndex;
	}

	public void setPreAdIndex(int index) {
		mPreAdShowIndex = index;
	}

	/** 信息流广告位的广告: the ads in turn, the n-th ad slot of a list gets ad n */
	public IBaseAd getFlowAd(int n) {
		return mPauseAdList.isEmpty() ? null : mPauseAdList.get(n % mPauseAdList.size());
	}

	/** 信息流位置 position (config dataFlow) 上的广告: 第 n 个广告位取第 n 条 */
	public IBaseAd getFlowAdAt(int position) {
		return getFlowAd(Math.max(0, mFlowPositions.indexOf(position)));
	}

	public String getAdTitle(String title) {
		return title == null ? "" : title;
	}
}
