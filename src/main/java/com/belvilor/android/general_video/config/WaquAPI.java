/*
 * Holds the server addresses as public string fields on one lazily made instance. getInstance
 * creates it on the first call, and the constructor runs reset. reset reads the api host and the m
 * host from the common prefs and joins each with a fixed relative path. Callers read a field when
 * they build a request, as TopicLike and VideoFavor do, so the addresses follow a later reset.
 * parseGetUrl is a static helper that appends url-encoded query pairs to any of these addresses.
 */
package com.belvilor.android.general_video.config;

import com.belvilor.android.framework.utils.PrefsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 接口地址. The hosts come from the prefs that GetHostTask fills from hosts.json; until then, and
 * for any host hosts.json leaves out, every host is BASE_OFFLINE_URL.
 */
public class WaquAPI {

	/**
	 * The one host setting: system property "waqu.host", by default the local server.
	 */
	public static final String BASE_OFFLINE_URL = System.getProperty("waqu.host", "http://127.0.0.1:8686/");

	/**
	 * Assigned once, on the first getInstance call, and never replaced. Later changes of host go
	 * through reset, which rewrites the fields of this same object.
	 */
	private static WaquAPI mInstance;

	// 直播
	public String LIVE_INFO;
	/**
	 * Like every address field, these start null and get their value only in reset, so each holds
	 * a full address once getInstance has returned.
	 */
	public String LIVE_USER_INFO;
	public String LIVE_BEFORE;
	public String START_LIVE;
	public String CLOSE_LIVE;
	public String REVOKE_LIVE;
	public String SHARE_LIVE;
	public String REPORT_ROOM;
	public String FORECAST_LIVE_INFO;
	public String LIVE_INVITE_CODE;
	public String LIVE_DELETE_POSTERS;
	public String LIVE_PRODUCT;
	public String LIVE_SPECIAL_PRODUCT;
	public String LIVE_RECORD_CHAT;
	public String LIVE_DONATE_VOICE;
	public String LIVE_END_DONATE_VOICE;
	/**
	 * This one sits a level deeper than its neighbours, under api/live/waqushow.
	 */
	public String WAQU_SHOW_FILES;
	public String LIVE_ANGENT_MEMBER;
	public String LIVE_TOP_COMMENT;
	public String LIVE_GUARD_LIST;
	public String LIVE_DIAMOND_GIFTS;
	public String LIVE_DONATE_DIAMOND;
	public String LIVE_TOP_COMMENT_PRICE;
	public String LIVE_BEFORE_JOIN_PK_URL;
	public String LIVE_PK_JOIN_URL;
	public String LIVE_PK_CANCEL_URL;
	public String CHANGE_LIVE_MODE_URL;
	public String GET_LIVE_RECOMMOND_LIVES;
	public String PLAYBACK_RECOMM;
	public String UPLOAD_LIVE_STS;
	public String NEED_2_REGISTER;
	public String LIVE_REGISTER_OLD_INFO;
	public String LIVE_APPLY_ANCHOR;
	public String USER_IDENTIFICATION;
	public String GIFT_BAG_URL;
	public String GRAB_RED_PACK;
	public String LIVE_GIFT_LIST;
	public String LIVE_DONATE_GIFT;
	public String BECOME_GUARD;
	public String DONATE_RISK_URL;
	public String FINISH_RISK_URL;
	public String GET_EXPRESSION_ON_MIC;
	public String ACTION_ON_MIC_URL;
	public String ACTION_OFF_MIC_URL;
	public String ACTION_BAN_MIC_URL;
	public String ACTION_UNBAN_MIC_URL;
	public String SET_MIC_SPEAKING_URL;
	public String KICK_MEMBER;
	public String KICK_MEMBER_LIST;
	public String UNBAN_KICK_MEMBER;
	public String UNSILENT_USER;
	public String GROUP_MEMBER_LIST;
	public String USER_BADGE;
	public String USER_ALL_BADGE;
	public String USER_CHANGE_BADGE;
	public String GAME_INFO;
	public String JOIN_GAME_ONE;
	public String JOIN_GAME_ALL;
	// 直播页面
	public String LIVE_TOP_WACOIN;
	/**
	 * The fields from here to FAME_DIAMOND_URL are web pages on the m host rather than JSON calls.
	 * Several already carry a query such as type=wadiamond, so parseGetUrl joins further pairs to
	 * them with '&'.
	 */
	public String LIVE_TOP_WADIAMOND;
	public String ANCHOR_AGENT_REPORT;
	public String MY_LEVEL;
	public String MY_CARS;
	public String MY_STARS;
	public String FAME_URL;
	public String FAME_DIAMOND_URL;

	// 用户
	public String CREATE_SESSION;
	/**
	 * User, message, IM, group and feedback calls, all on the api host.
	 */
	public String GUEST_USER_INFO;
	public String USER_PGC_INFO;
	public String USER_CENTER;
	public String USER_CONTENT;
	public String PERSON_INFO_URL;
	public String USER_MSG;
	public String SYS_MSG;
	public String PUSH_MSG;
	public String COMMENT_PRAISE_MSG;
	public String SEND_PRIVATE_MSG;
	public String UPDATE_PLAYLIST_NAME;
	public String USER_BILL;
	public String DEL_USER_BILL;
	public String SYNC_USER_DATA_URL;
	public String ATTEND_USER;
	public String CANCEL_ATTEND_USER;
	public String SAVE_USER_INFO;
	public String DELETE_PHOTO;
	public String USER_FANS;
	public String USER_FOCUS;
	public String USER_CONTRIBUTION;
	public String SERVICE_CONFIG;
	public String BOOTSTRAP_GENERAL;
	public String PUSH_CONFIG;
	public String FRIEND_LIST_URL;
	public String FRIEND_SETTING_URL;
	public String PRIVATE_MSG_URL;
	public String APPLY_ATTEND;
	public String GET_APPLY_ATTEND_LIST;
	public String AGREE_OR_PASS_APPLY;
	public String CLEAN_INVITE_FRIENDS;
	public String GROUP_INFO_URL;
	public String USER_GROUP_LIST_URL;
	public String GROUP_TIPS_URL;
	public String REPORT_GROUP_URL;
	public String APPLY_JOIN_GROUP_URL;
	public String ALLOW_JOIN_GROUP_URL;
	public String FEEDBACK;
	public String FETCH_FEEDBACK_INFO;
	public String NEGATIVE_FEEDBACK_URL;
	public String POST_BIND_LOTTERY_INFO;

	// 支付
	public String BUY_WACION;
	/**
	 * Payment calls, all on the api host under api/pay.
	 */
	public String BUY_WADIAMOND;
	public String USER_WALLET;
	public String WACOIN_EXCHANGE;
	public String CHECK_PAY_RESULT;
	public String CREATE_ORDER_FOR_WX_WEB;

	// 视频、播单、话题
	public String HOME_RECOMM;
	/**
	 * Video, playlist, topic, history, favorite and invite calls.
	 */
	public String HOT_TOPICS;
	public String MAIN_NAVI_TOPIC_URL;
	public String TOPIC_FOR_PROFILE;
	/**
	 * TopicLike.doAction posts to ATTEND_TOPIC for a follow and to CANCEL_ATTEND_TOPIC for an
	 * unfollow.
	 */
	public String ATTEND_TOPIC;
	public String CANCEL_ATTEND_TOPIC;
	public String CHECK_AND_LIKE_TAG_URL;
	public String REPORT_CLICK_TAG_URL;
	/**
	 * A format pattern rather than a finished address: it holds one %s to fill with String.format
	 * and is built on the static host, not the api host.
	 */
	public String TOPIC_IMG_URL;
	public String TOPIC_UPLOAD;
	public String PLAYLIST_VIDEOS;
	public String PLAYLIST_CONTROLLER_VIDEOS;
	public String RECOMMEND_VIDEO_PL;
	public String QUDAN_FLAG;
	public String ATTEND_PLAYLIST;
	public String CANCEL_ATTEND_PLAYLIST;
	public String SEARCH;
	public String SEARCH_VIDEO_FOR_PLAY;
	public String ATTEND_SEARCH_VIDEO;
	public String CANCEL_ATTEND_SEARCH_VIDEO;
	public String SEARCH_RECOM;
	public String TOPIC_ALL;
	public String GUESS_LIKE_VIDEOS;
	public String GET_PARSER_SUPPORT_URL;
	public String PLAY_HISTORY;
	public String USER_SYNC_PLAY_HISTORY;
	public String CLEAN_PLAY_HIS;
	public String CLEAN_QUDIAN_HIS;
	public String SYNC_PLAY_LATER;
	public String PLAY_LATER_LIST;
	public String DEL_PLAY_LATER;
	public String GET_FAVOR_VIDEO_LIST;
	/**
	 * FAVOR_VIDEO receives one wid from VideoFavor.favorVideo or a comma list from
	 * doFavorVideoAction; CANCEL_FAVOR_VIDEO receives one wid.
	 */
	public String FAVOR_VIDEO;
	public String CANCEL_FAVOR_VIDEO;
	public String MY_PRAISE_VIDEO_URL;
	public String ZEROM_VIDEOS;
	public String MY_PRAISE_SNAP_URL;
	public String KEPT_PLAYLISTS;
	public String INVITE_RULE;
	public String INVITE_SUMMARY;
	public String INVITE_RECORDS;
	public String INVITE_INTEGRALS;
	public String USER_VIDEOS;
	public String BAI_DU_AD_CONFIG;

	// 神剪辑、动态、文章
	public String PRAISE_SNAP;
	public String CANCEL_PRAISE_SNAP;
	public String RECORD_SNAP_HIS;
	public String SNAP_LIST;
	public String SNAP_MEDIA_INFO;
	public String SNAP_MATERIAL;
	public String DYNATIC_DATA_GET_URL;
	public String DYNATIC_DELETE_URL;
	public String DYNATIC_PRAISE;
	public String UPLOAD_DYNAMIC;
	public String DYNAMIC_MSG_LIST;
	public String COMMENT_LIST;
	/**
	 * Snap, dynamic, comment and article calls, all on the api host.
	 */
	public String COMMENT_SEND;
	public String GET_ARTICLE_INFO;
	public String GET_ARTICLE_HISTORY;
	public String GET_FAVOR_ARTICLE_LIST;
	public String RELATE_ARTICLES;
	public String FAVOR_ARTICLE;
	public String DEL_FAVOR_ARTICLE;
	public String CLEAN_ARTICLE_HIS;
	public String RECORD_ARTICLE_HIS;

	// 上传
	public String UPLOAD_VIDEO_STS;
	/**
	 * Upload calls; DELETE_SNAP is grouped here though its path is under api/snap.
	 */
	public String UPLOADED_VIDEO_STS;
	public String UPLOAD_VIDEO_LIST;
	public String UPDATE_VIDEO_NAME;
	public String DELETE_VIDEO;
	public String DELETE_SNAP;

	/**
	 * Filling every field in the constructor means no field is null once the instance exists.
	 */
	private WaquAPI() {
		reset();
	}

	/**
	 * synchronized, so two threads that call at the same moment still get the same single
	 * instance.
	 */
	public static synchronized WaquAPI getInstance() {
		if (mInstance == null) {
			mInstance = new WaquAPI();
		}
		return mInstance;
	}

	/**
	 * Returns the value saved under url_waqu_api, or BASE_OFFLINE_URL when none is saved. reset
	 * appends paths with no leading slash, so a saved host must end with '/'.
	 */
	public String getHost() {
		return PrefsUtil.getCommonStringPrefs("url_waqu_api", BASE_OFFLINE_URL);
	}

	/**
	 * Read under url_static_api with the same fallback; within reset it feeds only TOPIC_IMG_URL.
	 */
	public String getStaticHost() {
		return PrefsUtil.getCommonStringPrefs("url_static_api", BASE_OFFLINE_URL);
	}

	/**
	 * Read under url_picstat_api with the same fallback as the other hosts.
	 */
	public String getPicStatHost() {
		return PrefsUtil.getCommonStringPrefs("url_picstat_api", BASE_OFFLINE_URL);
	}

	/**
	 * Private: the m host reaches callers only through the page fields reset builds from it.
	 */
	private String getMHost() {
		return PrefsUtil.getCommonStringPrefs("url_m_api", BASE_OFFLINE_URL);
	}

	/**
	 * 拼接get请求地址: url?k1=v1&k2=v2, values url-encoded; a url that already has a query gets "&".
	 */
	public static String parseGetUrl(List<NameValuePair> params, String url) {
		// The url is copied unchanged first, so a null or empty params list returns it exactly as
		// given.
		StringBuilder sb = new StringBuilder(url);
		// The first pair is joined with '?' unless the url already holds one. For example,
		// LIVE_TOP_WACOIN with the pair (uid, 7) ends in ...?type=wacoin&uid=7.
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		if (params != null) {
			for (NameValuePair pair : params) {
				// Both the name and the value are encoded. A null value becomes empty, which gives
				// "k=" with nothing after it.
				sb.append(sep).append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
				// Every pair after the first uses '&'. For example, a.json with (p, 1) and (q, "x
				// y") gives a.json?p=1&q=x+y, because URLEncoder writes a space as '+'.
				sep = '&';
			}
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			// A null value is mapped to "" before encoding, since URLEncoder.encode does not
			// accept null.
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch, which would return the value
			// unencoded, is not reached in practice.
			return value;
		}
	}

	/**
	 * Rebuilds every address from the current host prefs (after GetHostTask saved new hosts).
	 */
	public void reset() {
		// Both hosts are read once at the start, so every address in one pass uses the same host
		// even if the prefs change during the pass.
		String api = getHost();
		// m is the host for the web pages under m/; api serves every JSON call.
		String m = getMHost();

		// Each address is a host joined with a relative path. Changing a path here changes it for
		// every caller that reads the field afterwards, but not for a string a caller has already
		// copied.
		LIVE_INFO = api + "api/live/info.json";
		LIVE_USER_INFO = api + "api/live/user_info.json";
		LIVE_BEFORE = api + "api/live/before.json";
		START_LIVE = api + "api/live/start.json";
		CLOSE_LIVE = api + "api/live/close.json";
		REVOKE_LIVE = api + "api/live/revoke.json";
		SHARE_LIVE = api + "api/live/share.json";
		REPORT_ROOM = api + "api/live/report_room.json";
		FORECAST_LIVE_INFO = api + "api/live/forecast.json";
		LIVE_INVITE_CODE = api + "api/live/invite_code.json";
		LIVE_DELETE_POSTERS = api + "api/live/delete_posters.json";
		LIVE_PRODUCT = api + "api/live/product.json";
		LIVE_SPECIAL_PRODUCT = api + "api/live/special_product.json";
		LIVE_RECORD_CHAT = api + "api/live/record_chat.json";
		LIVE_DONATE_VOICE = api + "api/live/donate_voice.json";
		WAQU_SHOW_FILES = api + "api/live/waqushow/files.json";
		LIVE_END_DONATE_VOICE = api + "api/live/end_donate_voice.json";
		LIVE_ANGENT_MEMBER = api + "api/live/agent_member.json";
		LIVE_TOP_COMMENT = api + "api/live/top_comment.json";
		LIVE_GUARD_LIST = api + "api/live/guard_list.json";
		LIVE_DIAMOND_GIFTS = api + "api/live/diamond_gifts.json";
		LIVE_DONATE_DIAMOND = api + "api/live/donate_diamond.json";
		LIVE_TOP_COMMENT_PRICE = api + "api/live/top_comment_price.json";
		LIVE_BEFORE_JOIN_PK_URL = api + "api/live/pk/before_join.json";
		LIVE_PK_JOIN_URL = api + "api/live/pk/join.json";
		LIVE_PK_CANCEL_URL = api + "api/live/pk/cancel.json";
		CHANGE_LIVE_MODE_URL = api + "api/live/change_mode.json";
		GET_LIVE_RECOMMOND_LIVES = api + "api/live/recommend.json";
		PLAYBACK_RECOMM = api + "api/live/playback_recomm.json";
		UPLOAD_LIVE_STS = api + "api/live/upload_sts.json";
		NEED_2_REGISTER = api + "api/live/need_register.json";
		LIVE_REGISTER_OLD_INFO = api + "api/live/register_old_info.json";
		LIVE_APPLY_ANCHOR = api + "api/live/apply_anchor.json";
		USER_IDENTIFICATION = api + "api/user/identification.json";
		GIFT_BAG_URL = api + "api/live/gift_bag.json";
		GRAB_RED_PACK = api + "api/live/grab_red_pack.json";
		LIVE_GIFT_LIST = api + "api/live/gifts.json";
		LIVE_DONATE_GIFT = api + "api/live/donate_gift.json";
		BECOME_GUARD = api + "api/live/become_guard.json";
		DONATE_RISK_URL = api + "api/live/risk/donate.json";
		FINISH_RISK_URL = api + "api/live/risk/finish.json";
		GET_EXPRESSION_ON_MIC = api + "api/live/mic/expression.json";
		ACTION_ON_MIC_URL = api + "api/live/mic/on.json";
		ACTION_OFF_MIC_URL = api + "api/live/mic/off.json";
		ACTION_BAN_MIC_URL = api + "api/live/mic/ban.json";
		ACTION_UNBAN_MIC_URL = api + "api/live/mic/unban.json";
		SET_MIC_SPEAKING_URL = api + "api/live/mic/speaking.json";
		KICK_MEMBER = api + "api/live/kick.json";
		KICK_MEMBER_LIST = api + "api/live/kick_list.json";
		UNBAN_KICK_MEMBER = api + "api/live/unban_kick.json";
		UNSILENT_USER = api + "api/live/unsilent.json";
		GROUP_MEMBER_LIST = api + "api/live/group_members.json";
		USER_BADGE = api + "api/badge/user.json";
		USER_ALL_BADGE = api + "api/badge/all.json";
		USER_CHANGE_BADGE = api + "api/badge/change.json";
		GAME_INFO = api + "api/live/game/info.json";
		JOIN_GAME_ONE = api + "api/live/game/join_one.json";
		JOIN_GAME_ALL = api + "api/live/game/join_all.json";
		// From here to FAME_DIAMOND_URL the m host is used, and some paths carry a fixed query
		// that parseGetUrl extends with '&'.
		LIVE_TOP_WACOIN = m + "m/live/top.html?type=wacoin";
		LIVE_TOP_WADIAMOND = m + "m/live/top.html?type=wadiamond";
		ANCHOR_AGENT_REPORT = m + "m/live/agent_report.html?platform=android";
		MY_LEVEL = m + "m/user/level.html";
		MY_CARS = m + "m/user/cars.html";
		MY_STARS = m + "m/user/stars.html";
		FAME_URL = m + "m/live/fame.html?type=wacoin";
		FAME_DIAMOND_URL = m + "m/live/fame.html?type=wadiamond";

		// User, IM and feedback calls, all on the api host.
		CREATE_SESSION = api + "api/user/create_session.json";
		GUEST_USER_INFO = api + "api/user/guest.json";
		USER_PGC_INFO = api + "api/user/pgc_info.json";
		USER_CENTER = api + "api/user/center.json";
		USER_CONTENT = api + "api/user/content.json";
		PERSON_INFO_URL = api + "api/user/person_info.json";
		USER_MSG = api + "api/user/msg.json";
		SYS_MSG = api + "api/user/sys_msg.json";
		PUSH_MSG = api + "api/user/push_msg.json";
		COMMENT_PRAISE_MSG = api + "api/user/comment_msg.json";
		SEND_PRIVATE_MSG = api + "api/user/send_private_msg.json";
		UPDATE_PLAYLIST_NAME = api + "api/playlist/rename.json";
		USER_BILL = api + "api/user/bill.json";
		DEL_USER_BILL = api + "api/user/del_bill.json";
		SYNC_USER_DATA_URL = api + "api/user/sync_data.json";
		ATTEND_USER = api + "api/user/attend.json";
		CANCEL_ATTEND_USER = api + "api/user/cancel_attend.json";
		SAVE_USER_INFO = api + "api/user/save_info.json";
		DELETE_PHOTO = api + "api/user/delete_photo.json";
		USER_FANS = api + "api/user/fans.json";
		USER_FOCUS = api + "api/user/focus.json";
		USER_CONTRIBUTION = api + "api/user/contribution.json";
		SERVICE_CONFIG = api + "api/user/service_config.json";
		BOOTSTRAP_GENERAL = api + "api/user/bootstrap.json";
		PUSH_CONFIG = api + "api/user/push_config.json";
		FRIEND_LIST_URL = api + "api/im/friends.json";
		FRIEND_SETTING_URL = api + "api/im/friend_setting.json";
		PRIVATE_MSG_URL = api + "api/im/private_msg.json";
		APPLY_ATTEND = api + "api/im/apply_attend.json";
		GET_APPLY_ATTEND_LIST = api + "api/im/apply_attend_list.json";
		AGREE_OR_PASS_APPLY = api + "api/im/agree_or_pass.json";
		CLEAN_INVITE_FRIENDS = api + "api/im/clean_invites.json";
		GROUP_INFO_URL = api + "api/im/group/info.json";
		USER_GROUP_LIST_URL = api + "api/im/group/list.json";
		GROUP_TIPS_URL = api + "api/im/group/tips.json";
		REPORT_GROUP_URL = api + "api/im/group/report.json";
		APPLY_JOIN_GROUP_URL = api + "api/im/group/apply_join.json";
		ALLOW_JOIN_GROUP_URL = api + "api/im/group/allow_join.json";
		FEEDBACK = api + "api/feedback/post.json";
		FETCH_FEEDBACK_INFO = api + "api/feedback/info.json";
		NEGATIVE_FEEDBACK_URL = api + "api/feedback/negative.json";
		POST_BIND_LOTTERY_INFO = api + "api/user/bind_lottery.json";

		// Payment calls.
		BUY_WACION = api + "api/pay/buy_wacoin.json";
		BUY_WADIAMOND = api + "api/pay/buy_wadiamond.json";
		USER_WALLET = api + "api/pay/wallet.json";
		WACOIN_EXCHANGE = api + "api/pay/exchange.json";
		CHECK_PAY_RESULT = api + "api/pay/check.json";
		CREATE_ORDER_FOR_WX_WEB = api + "api/pay/wx_web_order.json";

		// Video, playlist, topic and history calls.
		HOME_RECOMM = api + "api/video/home_recomm.json";
		HOT_TOPICS = api + "api/topic/hot.json";
		MAIN_NAVI_TOPIC_URL = api + "api/topic/navi.json";
		TOPIC_FOR_PROFILE = api + "api/topic/profile.json";
		ATTEND_TOPIC = api + "api/topic/attend.json";
		CANCEL_ATTEND_TOPIC = api + "api/topic/cancel_attend.json";
		CHECK_AND_LIKE_TAG_URL = api + "api/topic/check_like_tag.json";
		REPORT_CLICK_TAG_URL = api + "api/topic/click_tag.json";
		// The static host is read here directly instead of from a local variable. The result keeps
		// %s, so callers format it before use, for example String.format(TOPIC_IMG_URL, id).
		TOPIC_IMG_URL = getStaticHost() + "img/topic/%s.jpg";
		TOPIC_UPLOAD = api + "api/topic/upload.json";
		PLAYLIST_VIDEOS = api + "api/playlist/videos.json";
		PLAYLIST_CONTROLLER_VIDEOS = api + "api/playlist/controller_videos.json";
		RECOMMEND_VIDEO_PL = api + "api/playlist/recommend.json";
		QUDAN_FLAG = api + "api/playlist/flag.json";
		ATTEND_PLAYLIST = api + "api/playlist/attend.json";
		CANCEL_ATTEND_PLAYLIST = api + "api/playlist/cancel_attend.json";
		SEARCH = api + "api/search.json";
		SEARCH_VIDEO_FOR_PLAY = api + "api/video/search_for_play.json";
		ATTEND_SEARCH_VIDEO = api + "api/video/search_attend.json";
		CANCEL_ATTEND_SEARCH_VIDEO = api + "api/video/search_cancel_attend.json";
		SEARCH_RECOM = api + "api/search/recom.json";
		TOPIC_ALL = api + "api/topic/all.json";
		GUESS_LIKE_VIDEOS = api + "api/video/guess_like.json";
		GET_PARSER_SUPPORT_URL = api + "api/video/parser_support.json";
		PLAY_HISTORY = api + "api/history/play.json";
		USER_SYNC_PLAY_HISTORY = api + "api/history/sync.json";
		CLEAN_PLAY_HIS = api + "api/history/clean_play.json";
		CLEAN_QUDIAN_HIS = api + "api/history/clean_qudian.json";
		SYNC_PLAY_LATER = api + "api/video/sync_later.json";
		PLAY_LATER_LIST = api + "api/video/later_list.json";
		DEL_PLAY_LATER = api + "api/video/del_later.json";
		GET_FAVOR_VIDEO_LIST = api + "api/video/favor_list.json";
		// These are the two addresses that VideoFavor posts wids to.
		FAVOR_VIDEO = api + "api/video/favor.json";
		CANCEL_FAVOR_VIDEO = api + "api/video/cancel_favor.json";
		MY_PRAISE_VIDEO_URL = api + "api/video/my_praise.json";
		ZEROM_VIDEOS = api + "api/video/zerom.json";
		MY_PRAISE_SNAP_URL = api + "api/snap/my_praise.json";
		KEPT_PLAYLISTS = api + "api/playlist/kept.json";
		INVITE_RULE = api + "api/invite/rule.json";
		INVITE_SUMMARY = api + "api/invite/summary.json";
		INVITE_RECORDS = api + "api/invite/records.json";
		INVITE_INTEGRALS = api + "api/invite/integrals.json";
		USER_VIDEOS = api + "api/user/videos.json";
		BAI_DU_AD_CONFIG = api + "api/ad/config.json";

		// Snap, dynamic, comment and article calls.
		PRAISE_SNAP = api + "api/snap/praise.json";
		CANCEL_PRAISE_SNAP = api + "api/snap/cancel_praise.json";
		RECORD_SNAP_HIS = api + "api/snap/record_his.json";
		SNAP_LIST = api + "api/snap/list.json";
		SNAP_MEDIA_INFO = api + "api/snap/media_info.json";
		SNAP_MATERIAL = api + "api/snap/material.json";
		DYNATIC_DATA_GET_URL = api + "api/dynamic/list.json";
		DYNATIC_DELETE_URL = api + "api/dynamic/delete.json";
		DYNATIC_PRAISE = api + "api/dynamic/praise.json";
		UPLOAD_DYNAMIC = api + "api/dynamic/upload.json";
		DYNAMIC_MSG_LIST = api + "api/dynamic/msg.json";
		COMMENT_LIST = api + "api/comment/list.json";
		COMMENT_SEND = api + "api/comment/send.json";
		GET_ARTICLE_INFO = api + "api/article/info.json";
		GET_ARTICLE_HISTORY = api + "api/article/history.json";
		GET_FAVOR_ARTICLE_LIST = api + "api/article/favor_list.json";
		RELATE_ARTICLES = api + "api/article/relate.json";
		FAVOR_ARTICLE = api + "api/article/favor.json";
		DEL_FAVOR_ARTICLE = api + "api/article/del_favor.json";
		CLEAN_ARTICLE_HIS = api + "api/article/clean_history.json";
		RECORD_ARTICLE_HIS = api + "api/article/record_his.json";

		// Upload calls.
		UPLOAD_VIDEO_STS = api + "api/upload/video_sts.json";
		UPLOADED_VIDEO_STS = api + "api/upload/uploaded_sts.json";
		UPLOAD_VIDEO_LIST = api + "api/upload/videos.json";
		UPDATE_VIDEO_NAME = api + "api/upload/update_name.json";
		DELETE_VIDEO = api + "api/upload/delete.json";
		// Built from the api host and api/snap, though it is listed with the upload group.
		DELETE_SNAP = api + "api/snap/delete.json";
	}
}
