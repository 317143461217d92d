/*
 * Models one page of a card feed as Gson fields: a list of Card objects, each carrying whichever
 * payload its ct type uses, plus page-level topics, totals and a separate op card list. Paging
 * follows last_pos, and Card also keeps two fields without @Expose that are filled on the client
 * side.
 */
package com.belvilor.android.general_video.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.ad.model.WaquAdvertisement;
import com.belvilor.android.general_video.article.model.Article;
import com.belvilor.android.general_video.comment.wrapper.CommentWrapper;
import com.belvilor.android.general_video.dynamic.model.DynamicInfo;
import com.belvilor.android.general_video.model.HotKey;

import java.util.List;

/**
 * 卡片列表: last_pos is the start of the next page, -1 when there is none.
 */
public class CardContent extends DataContent {

	/**
	 * Cards of this page in list order; payload fields a card's JSON omits stay null, and its ints
	 * stay 0.
	 */
	@Expose
	public List<Card> cards;
	@Expose
	public int last_pos;
	@Expose
	public int flowPage;
	@Expose
	public List<Topic> topics;
	/**
	 * A second list of the same Card type, kept apart from cards.
	 */
	@Expose
	public List<Card> op;
	@Expose
	public int totalNum;
	@Expose
	public int totalPlayNum;
	@Expose
	public int totalCommentNum;
	@Expose
	public int totalUpVotedNum;

	/**
	 * 一张卡片: ct is its type ("v", "live", "trend", "qudian", ...), vdt its layout.
	 */
	public static class Card {
		@Expose
		public String ct;
		@Expose
		public String vdt;
		@Expose
		public String title;
		@Expose
		public Video video;
		@Expose
		public List<Video> videos;
		@Expose
		public PlayList playlist;
		@Expose
		public Snap qudian;
		@Expose
		public Live live;
		@Expose
		public List<Live> lives;
		@Expose
		public List<Anchor> users;
		@Expose
		public List<HotKey> hotkeys;
		@Expose
		public WaquAdvertisement waquAdvert;
		@Expose
		public Topic topic;
		@Expose
		public List<Topic> topics;
		@Expose
		public int ad_type;
		@Expose
		public DynamicInfo trend;
		@Expose
		public Article article;
		@Expose
		public CommentWrapper comment;
		@Expose
		public LocalAd localAd;
		@Expose
		public RecTag recTag;
		@Expose
		public TagVideo tagVideo;
		/**
		 * prelive uses the same Live type as live but is a separate field.
		 */
		@Expose
		public Live prelive;
		@Expose
		public Anchor broker;
		public int scrollPosition;
		/**
		 * 卡片自带的一个计数 (评论入口的评论数), set by the screen.
		 */
		public int tempInt;
	}

	/**
	 * 推荐标签卡: the topic cid, its pictures and how many joined.
	 */
	public static class LocalAd {
		@Expose
		public String cid;
		@Expose
		public List<String> picList;
		@Expose
		public int joinNum;
	}

	/**
	 * Recommended tag carried by Card.recTag: the tag text and its isNew flag.
	 */
	public static class RecTag {
		@Expose
		public String tag;
		@Expose
		public boolean isNew;
	}

	/**
	 * 标签下的视频
	 */
	public static class TagVideo {
		@Expose
		public String tag;
		@Expose
		public int videoCount;
		@Expose
		public List<Video> videos;
	}
}
