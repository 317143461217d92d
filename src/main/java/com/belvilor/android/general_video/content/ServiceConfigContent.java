/*
 * Server-side switches and limits for the app, read as one flat Gson object plus a nested Cnts of
 * per-user counts. Booleans missing from the response read as false and numbers as 0, so code
 * reading these fields cannot tell an absent setting from one sent as false or 0.
 */
package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

/**
 * 服务配置
 */
public class ServiceConfigContent extends DataContent {

	/**
	 * Nested per-user counters; null if the response has no cnts object.
	 */
	@Expose
	public Cnts cnts;
	@Expose
	public int play_layer_number;
	@Expose
	public int comment_opinion_count;
	@Expose
	public boolean show_live_tab;
	@Expose
	public boolean show_pre_video;
	@Expose
	public int pre_video_live_ad_continuous_enabled;
	@Expose
	public boolean talent_income;
	@Expose
	public boolean signed_center_open;
	@Expose
	public String share_url;
	@Expose
	public int no_focus_show_hand_second_interval;
	@Expose
	public String fallPage;
	@Expose
	public int pull_hour;
	/**
	 * rootTopics is a list of plain strings, unlike the Topic lists used by the other content
	 * classes.
	 */
	@Expose
	public List<String> rootTopics;
	@Expose
	public boolean with_top_comment;
	@Expose
	public long wacoin_send_pause;
	@Expose
	public String local_play_first;
	@Expose
	public String reward_url;
	@Expose
	public String reward_title;
	@Expose
	public boolean live_guest_chat_on;
	@Expose
	public long play_probesize;
	@Expose
	public int record_max;
	@Expose
	public int record_min;
	@Expose
	public boolean record_hardware_encode;
	@Expose
	public boolean downloadble;
	@Expose
	public boolean show_create_snap_tip;
	@Expose
	public boolean guest_pay_enable;
	@Expose
	public boolean send_im_need_each_focus;

	/**
	 * 用户的各项计数
	 */
	public static class Cnts {
		@Expose
		public int likeTopicCnt;
		@Expose
		public int likedQudanCnt;
		@Expose
		public int updateFlowCnt;
		@Expose
		public int trendsCnt;
		@Expose
		public int trendsMsgCnt;
		/**
		 * picAddress is the only String among the otherwise int counters.
		 */
		@Expose
		public String picAddress;
	}
}
