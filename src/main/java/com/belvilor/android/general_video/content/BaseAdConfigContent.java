/*
 * Holds the ad configuration response: one AdConfig nesting the feed insertion positions, the
 * pre-roll settings as Pre entries, and the ad list.
 */
package com.belvilor.android.general_video.content;

import com.belvilor.android.general_video.ad.model.WaquAdvertisement;
import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

/**
 * 广告配置
 */
public class BaseAdConfigContent extends DataContent {

	@Expose
	public AdConfig adConfig;

	public static class AdConfig {
		/**
		 * 信息流中插入广告的位置
		 */
		@Expose
		public List<Integer> dataFlow;
		/**
		 * 片头广告
		 */
		@Expose
		public List<Pre> pre;
		/**
		 * 广告 (瓦趣自己的广告源): 暂停、片头和信息流广告位轮流展示
		 */
		@Expose
		public List<WaquAdvertisement> ads;
	}

	/**
	 * One pre-roll entry within AdConfig.pre; skip marks whether that ad may be skipped.
	 */
	public static class Pre {
		@Expose
		public boolean skip;
		/**
		 * 每条广告的秒数
		 */
		@Expose
		public int duration;
	}
}
