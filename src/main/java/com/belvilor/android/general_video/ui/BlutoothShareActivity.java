/*
 * Shows a bottom sheet of share targets and sends one item (the app itself, a video, playlist,
 * topic, live stream, snap, snap tag or a ready-made link) to WXAgent, TencentAgent, SinaAuth, the
 * clipboard, an in-app web share page or a bluetooth send. Callers start it through an invoke
 * overload that packs the item into intent extras, or through a waqu link that can name the target
 * and skip the grid. onCreate reads the extras into fields, then initView either shares at once or
 * fills the grid, and onItemClick maps the tapped label to a target constant and dispatches on the
 * source kind. Most share builders format one of the static URL templates, send it, store the
 * source kind and target in common prefs and log an analytics event. The picked target stays in a
 * field so onActivityResult can hand SDK results back, and closePage animates the sheet out before
 * finishing. Static helpers let other screens share a live stream, a snap or a login message
 * without opening this page.
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.AppInfo;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.share.model.CommonShare;
import com.belvilor.android.general_video.share.tencent.TencentAgent;
import com.belvilor.android.general_video.ui.adapters.AppsAdapter;
import com.belvilor.android.general_video.ui.widget.AttentionPlDialog;
import com.belvilor.android.general_video.utils.ShortcutsUtil;
import com.belvilor.android.general_video.wxapi.WXAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import com.belvilor.android.general_video.article.model.Article;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BlutoothShareActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Read once when the class loads, and every share template below starts from it unless the
	 * flag_base_share_url pref overrides it.
	 */
	private static final String BASE_SHARE_URL = WaquAPI.getInstance().getHost();
	/**
	 * Static initialisers run once per process, so a later change to flag_base_share_url is not
	 * seen until the process restarts. The slots take the video wid and then the target constant
	 * as appfrom; e.g. wid a1 and target 1 give ...&wid=a1&appfrom=1&platform=...
	 */
	private static String shareVideoUrl = PrefsUtil.getCommonStringPrefs("flag_base_share_url", BASE_SHARE_URL) + "godcut/share/video.html?source=mobileclient&appname=" + Config.CLIENT_TAG + "&wid=%s&appfrom=%s&platform=" + Config.PLATFORM;
	/**
	 * Video cover prefix: the wid is appended to it directly, not formatted in.
	 */
	private static final String shareVideoImgUrl = WaquAPI.getInstance().getPicStatHost() + "is/img/";
	/**
	 * Three slots: the playlist id, the target constant placed after the platform and client tag
	 * in appfrom, and a type word that every caller in this class passes as playlist.
	 */
	private static String sharePlaylistUrl = PrefsUtil.getCommonStringPrefs("flag_base_share_url", BASE_SHARE_URL) + "godcut/share/qudan.html?source=mobileclient&qdid=%s&appfrom=" + Config.PLATFORM + "-" + Config.CLIENT_TAG + "-%s&type=%s&platform=" + Config.PLATFORM;
	/**
	 * Slots are the topic cid, the topic name and the target. The name goes in as given, without
	 * URL encoding.
	 */
	private static String shareTopicUrl = PrefsUtil.getCommonStringPrefs("flag_base_share_url", BASE_SHARE_URL) + "godcut/share/topic.html?source=mobileclient&cid=%s&cidName=%s&appfrom=" + Config.PLATFORM + "-" + Config.CLIENT_TAG + "-%s&platform=" + Config.PLATFORM;
	/**
	 * Slots are the live lsid, the broadcaster uid and the target.
	 */
	private static String shareLiveUrl = PrefsUtil.getCommonStringPrefs("flag_base_share_url", BASE_SHARE_URL) + "share/live.html?lsid=%s&uid=%s&source=mobileclient&appfrom=" + Config.PLATFORM + "-" + Config.CLIENT_TAG + "-%s&platform=" + Config.PLATFORM;
	/**
	 * Slots are the snap's qudianId, its uid and the target.
	 */
	private static String shareSnapUrl = PrefsUtil.getCommonStringPrefs("flag_base_share_url", BASE_SHARE_URL) + "godcut/share/play.html?wid=%s&uid=%s&source=mobileclient&appfrom=" + Config.PLATFORM + "-" + Config.CLIENT_TAG + "-%s&platform=" + Config.PLATFORM;
	/**
	 * Its single slot takes the tag alone, so links built from it record no target.
	 */
	private static String shareSnapTagUrl = PrefsUtil.getCommonStringPrefs("flag_base_share_url", BASE_SHARE_URL) + "godcut/share/tag.html?tag=%s";
	/**
	 * Has no format slot, so the String.format(IMAGE_URL, Config.CLIENT_TAG) calls further down
	 * return it unchanged.
	 */
	private static final String IMAGE_URL = WaquAPI.getInstance().getStaticHost() + "icon/20160518.jpg";
	/**
	 * Its single slot, appfrom, is filled with the target constant by shareAppBy and loginShare.
	 */
	private static final String SHARE_APP_URL = PrefsUtil.getCommonStringPrefs(
			"flag_base_share_url", BASE_SHARE_URL)
			+ "godcut/share/app.html?source=mobileclient&appname="
			+ Config.CLIENT_TAG + "&appfrom=%s&platform=" + Config.PLATFORM;
	/**
	 * Target constants. onItemClick maps grid labels to them, the builders switch on them, and
	 * they are written into share URLs and prefs. The values skip 5, and commonShareUrl and
	 * shareByTopic treat anything above SHARE_TYPE_QZONE except SHARE_TYPE_COPY_URL as
	 * unsupported.
	 */
	public static final int SHARE_TYPE_WX = 0;//微信
	public static final int SHARE_TYPE_WX_FRIEND = 1;//微信朋友圈

	public static final int SHARE_TYPE_QQ = 2;//QQ好友
	public static final int SHARE_TYPE_SINA_WEIBO = 3;//新浪微博
	public static final int SHARE_TYPE_QZONE = 4;//Qzone
	public static final int SHARE_TYPE_TENCENT_WEIBO = 6;//腾讯微博
	public static final int SHARE_TYPE_BLUTOOTH = 7;//蓝牙
	public static final int SHARE_TYPE_TIEBA = 8;//百度贴吧
	public static final int SHARE_TYPE_DOUBAN = 9;//豆瓣
	public static final int SHARE_TYPE_COPY_URL = 10;//复制链接

	/**
	 * Source-kind constants for what is being shared. They are held in mShareSourceType and passed
	 * as the first saveShareType argument. SHARE_COMMON_CALLBACK_TYPE, SHARE_LOGIN_TYPE and
	 * SHARE_START_LIVE_TYPE are only ever passed to saveShareType in this class.
	 */
	public static final int SHARE_APP_TYPE = 0;
	public static final int SHARE_VIDEO_TYPE = 1;
	public static final int SHARE_PLAYLIST_TYPE = 2;
	public static final int SHARE_COMMON_TYPE = 3;
	public static final int SHARE_TOPIC_TYPE = 4;
	public static final int SHARE_ALBUM_TYPE = 5;
	public static final int SHARE_LIVE_TYPE = 6;
	public static final int SHARE_LOGIN_TYPE = 7;
	public static final int SHARE_START_LIVE_TYPE = 8;
	public static final int SHARE_COMMON_CALLBACK_TYPE = 9;
	public static final int SHARE_COMMON_SNAP_TYPE = 10;
	public static final int SHARE_COMMON_SNAP_TAG_TYPE = 11;
	/** 图文: shared as a link to its page */
	public static final int SHARE_ARTICLE_TYPE = 12;
	/**
	 * Its single slot takes the article id. initExtra fills it and then treats the article as an
	 * ordinary link share.
	 */
	private static String shareArticleUrl = PrefsUtil.getCommonStringPrefs("flag_base_share_url", BASE_SHARE_URL) + "godcut/share/article.html?source=mobileclient&articleId=%s&platform=" + Config.PLATFORM;
	/**
	 * With 0, initView sets the orientation from the user's auto-rotate pref, and any other value
	 * leaves orientation alone. Only the six-argument video invoke passes it.
	 */
	private int mScreenMode = 1;//默认竖屏
	/**
	 * Only the extras branch reads refer, so it stays empty when the page is opened from a link.
	 * It is sent with the page-start and share events.
	 */
	private String mRefer = "";
	/**
	 * Reported only as tid in the video share event, and null when the intent carried no
	 * channelWid extra.
	 */
	private String mChannelWid = "";
	/**
	 * At most one of these payload fields is filled, chosen by mShareSourceType in initExtra. Each
	 * builder returns early when its field is null, and commonShareUrl also closes the page.
	 */
	private Video mVideo;
	private Topic mTopic;
	private PlayList mPlayList;
	private Live mLive;
	private CommonShare mCommonShare;
	private Snap mSnap;
	private String mSnapTag;
	/**
	 * Filled by getTipPlaylist, either from the playlist extra or from a recommendation request,
	 * and read by showAttentionPlDialog.
	 */
	private PlayList mTipPlayList;
	private AttentionPlDialog mAttentionDialog;
	/**
	 * This holds the target last picked in the grid, or the one a link gave. onActivityResult uses it to route results to
	 * the QQ or Sina SDK, and -1 means no pick was recognised.
	 */
	private int shareType = -1;
	/**
	 * These grid views stay null on the link path, which never builds the grid; closePage checks
	 * mShareLayout for exactly that case.
	 */
	public LinearLayout mShareLayout;
	public GridView mShareGridView;
	public AppsAdapter mAdapter;
	/**
	 * Defaults to 0, which is SHARE_APP_TYPE. So a waqu link with an unknown host, or a link with
	 * another scheme, falls back to sharing the app.
	 */
	private int mShareSourceType;

	/**
	 * Target named by a link's type query parameter. Any value other than -1 makes initView share
	 * immediately instead of showing the grid.
	 */
	private int schemeShareType = -1;

	/**
	 * Request code 147 comes back to the caller's onActivityResult, and a context that is not an
	 * Activity starts nothing. An enter animation of 0 leaves the sheet to slide itself in from
	 * initView, while the caller holds with slide_hold.
	 */
	public static void invoke(Context context, String refer) {
		Intent intent = new Intent(context, BlutoothShareActivity.class);
		intent.putExtra("refer", refer);
		if(context instanceof Activity){
			((Activity)context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}
	
	/**
	 * Uses the same start pattern as the refer-only overload. The overloads differ only in the
	 * payload extra and in whether channelWid or screen_mode is added.
	 */
	public static void invoke(Context context, Topic topic, String refer, int shareSourceType) {
		Intent intent = new Intent(context, BlutoothShareActivity.class);
		intent.putExtra("topic", topic);
		intent.putExtra("refer", refer);
		intent.putExtra("share_type", shareSourceType);
		if(context instanceof Activity){
			((Activity)context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}
	
	/**
	 * channelWid is used only in the analytics event that shareVideoBy logs.
	 */
	public static void invoke(Context context, Video video, String refer, String channelWid, int shareSourceType) {
		Intent intent = new Intent(context, BlutoothShareActivity.class);
		intent.putExtra("video", video);
		intent.putExtra("refer", refer);
		intent.putExtra("share_type", shareSourceType);
		intent.putExtra("channelWid", channelWid);
		if(context instanceof Activity){
			((Activity)context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}
	
	public static void invoke(Context context, PlayList playList, String refer, String channelWid, int shareSourceType) {
		Intent intent = new Intent(context, BlutoothShareActivity.class);
		intent.putExtra("playlist", playList);
		intent.putExtra("refer", refer);
		intent.putExtra("share_type", shareSourceType);
		intent.putExtra("channelWid", channelWid);
		if(context instanceof Activity){
			((Activity)context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}
	
	public static void invoke(Context context, CommonShare commonShare, String refer, int shareSourceType) {
		Intent intent = new Intent(context, BlutoothShareActivity.class);
		intent.putExtra("common_share", commonShare);
		intent.putExtra("refer", refer);
		intent.putExtra("share_type", shareSourceType);
		if(context instanceof Activity){
			((Activity)context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}

	/**
	 * initExtra turns the article into a common link share, so the grid dispatches it through
	 * commonShareUrl.
	 */
	public static void invoke(Context context, Article article, String refer, int shareSourceType) {
		Intent intent = new Intent(context, BlutoothShareActivity.class);
		intent.putExtra("article", article);
		intent.putExtra("refer", refer);
		intent.putExtra("share_type", shareSourceType);
		if(context instanceof Activity){
			((Activity)context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}

	public static void invoke(Context context, Live live, String refer, String channelWid, int shareSourceType) {
		Intent intent = new Intent(context, BlutoothShareActivity.class);
		intent.putExtra("live", live);
		intent.putExtra("refer", refer);
		intent.putExtra("share_type", shareSourceType);
		intent.putExtra("channelWid", channelWid);
		if(context instanceof Activity){
			((Activity)context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}
	
	/**
	 * The only overload that passes screen_mode. A value of 0 lets initView change the orientation
	 * for full-screen callers.
	 */
	public static void invoke(Context context, Video video, String refer, String channelWid, int shareSourceType, int screenMode) {
		Intent intent = new Intent(context, BlutoothShareActivity.class);
		intent.putExtra("video", video);
		intent.putExtra("refer", refer);
		intent.putExtra("share_type", shareSourceType);
		intent.putExtra("channelWid", channelWid);
		intent.putExtra("screen_mode", screenMode);
		if(context instanceof Activity){
			((Activity)context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}

	/**
	 * The last argument is stored as share_type, so it must be SHARE_COMMON_SNAP_TYPE for
	 * initExtra to read the snap extra. Any other value leaves mSnap null.
	 */
	public static void invoke(Context context, Snap snap, String refer, int shareType) {
		Intent intent = new Intent(context, BlutoothShareActivity.class);
		intent.putExtra("snap", snap);
		intent.putExtra("refer", refer);
		intent.putExtra("share_type", shareType);
		if(context instanceof Activity){
			((Activity)context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}

	/**
	 * share_type must be SHARE_COMMON_SNAP_TAG_TYPE for initExtra to read snapTag. The argument
	 * types differ from the two-argument refer overload only by the trailing int.
	 */
	public static void invoke(Context context, String snapTag, String refer, int shareType) {
		Intent intent = new Intent(context, BlutoothShareActivity.class);
		intent.putExtra("snapTag", snapTag);
		intent.putExtra("refer", refer);
		intent.putExtra("share_type", shareType);
		if(context instanceof Activity){
			((Activity)context).startActivityForResult(intent, 147);
			((Activity) context).overridePendingTransition(0, R.anim.slide_hold);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.enableAnalytics(false);
		setContentView(R.layout.layer_blutooth_share);
		// The order matters. loadShareIcon needs the mCommonShare that initExtra builds, and
		// initView needs schemeShareType and mShareSourceType; on the link path it may also share
		// and finish before any grid exists.
		initExtra();
		loadShareIcon();
		initView();
	}

	private void loadShareIcon() {
		if (mCommonShare != null && StringUtil.isNotNull(mCommonShare.shareIcon)) {
			// Warms the image cache so that commonShareUrl's getBitmapFromCache can use the icon
			// as the WX thumbnail. If the load has not finished by then, the app icon is used
			// instead.
			ImageLoaderUtil.preLoadImage(mCommonShare.shareIcon, null);
		}
	}
	
	protected void onResume() {
		super.onResume();
		// getRefer is this page's constant name, and mRefer is whatever the caller passed.
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + mRefer);
	};
	
	private void initExtra() {
		Intent intent = getIntent();
		if (intent != null) {
			Uri data = intent.getData();
			if (data != null) {//解析scheme
				String scheme = data.getScheme();
				String host = data.getHost();
				String typeStr = data.getQueryParameter("type");
				if ("waqu".equals(scheme)) {
					if (!StringUtil.isNull(typeStr)) {
						// type must be a decimal integer, because Integer.valueOf throws
						// NumberFormatException on anything else, and that happens before the host
						// is checked.
						schemeShareType = Integer.valueOf(typeStr);
					}
					if ("share.url".equals(host)) {
						// A missing query parameter yields null. commonShareUrl replaces a null
						// title, description or icon with defaults, but a null url closes the page
						// when sharing.
						mShareSourceType = SHARE_COMMON_TYPE;

						mCommonShare = new CommonShare();
						mCommonShare.shareUrl = data.getQueryParameter("url");
						mCommonShare.shareIcon = data.getQueryParameter("icon");
						mCommonShare.shareTitle = data.getQueryParameter("title");
						mCommonShare.shareDesc = data.getQueryParameter("desc");
						mCommonShare.shareCallback = data.getQueryParameter("callback");
					} else if ("share.app".equals(host)) {//分享app
						mShareSourceType = SHARE_APP_TYPE;
					}
				}
			} else {
				// On the extras path, share_type decides which one payload extra is read, so a
				// mismatched pair leaves every payload null.
				mRefer = intent.getStringExtra("refer");
				mChannelWid = intent.getStringExtra("channelWid");
				mShareSourceType = intent.getIntExtra("share_type",SHARE_APP_TYPE);
				mScreenMode = intent.getIntExtra("screen_mode", 1);
				if (mShareSourceType == SHARE_VIDEO_TYPE) {
					mVideo = (Video) intent.getSerializableExtra("video");
				} else if (mShareSourceType == SHARE_PLAYLIST_TYPE) {
					mPlayList = (PlayList) intent.getSerializableExtra("playlist");
				} else if (mShareSourceType == SHARE_TOPIC_TYPE) {
					mTopic = (Topic) intent.getSerializableExtra("topic");
				} else if (mShareSourceType == SHARE_LIVE_TYPE) {
					mLive = (Live) intent.getSerializableExtra("live");
				} else if (mShareSourceType == SHARE_COMMON_TYPE) {
					mCommonShare = (CommonShare) intent.getSerializableExtra("common_share");
				} else if (mShareSourceType == SHARE_COMMON_SNAP_TYPE) {
					mSnap = (Snap) intent.getSerializableExtra("snap");
				} else if (mShareSourceType == SHARE_COMMON_SNAP_TAG_TYPE) {
					mSnapTag = intent.getStringExtra("snapTag");
				} else if (mShareSourceType == SHARE_ARTICLE_TYPE) {
					// an article is shared as the link to its page
					Article article = (Article) intent.getSerializableExtra("article");
					// The kind is rewritten before the null check, so a missing article still
					// counts as a common share, and commonShareUrl then closes the page because
					// mCommonShare is null.
					mShareSourceType = SHARE_COMMON_TYPE;
					if (article != null) {
						mCommonShare = new CommonShare();
						// For example, articleId 42 gives
						// ...article.html?source=mobileclient&articleId=42&platform=... The author
						// becomes the description, and the first image, if any, becomes the icon
						// that loadShareIcon preloads.
						mCommonShare.shareUrl = String.format(shareArticleUrl, article.articleId);
						mCommonShare.shareTitle = article.title;
						mCommonShare.shareDesc = article.author;
						mCommonShare.shareIcon = CommonUtil.isEmpty(article.images) ? null : article.images.get(0);
					}
				}
			}
		}
	}

	private void initView(){
		// Link path: it shares straight away without building the grid, so mShareLayout stays null
		// and closePage just calls finish.
		if (schemeShareType != -1) {// scheme直接分享
			shareType = schemeShareType;
			if (mShareSourceType == SHARE_COMMON_TYPE) {//普通分享
				// Only the common and app sources are handled here, because initExtra's link
				// branch sets no other source kind.
				commonShareUrl(schemeShareType);
			} else if (mShareSourceType == SHARE_APP_TYPE) {
				shareAppBy(schemeShareType);
			}
			// SinaAuth's result arrives in onActivityResult, so that target keeps the page open
			// and every other target finishes at once. The isFinishing check skips this call when
			// commonShareUrl has already finished the page.
			if (schemeShareType != SHARE_TYPE_SINA_WEIBO) {
				if (!isFinishing()) closePage(false);
			}
		} else {
			// For full-screen callers, orientation follows the user's auto-rotate profile pref,
			// which defaults to true. A failed session lookup is logged and leaves loginUser null,
			// and the pref is then read with the null user.
			if(mScreenMode == 0){//判断是否是全屏
				UserInfo loginUser = null;
				try {
					loginUser = Session.getInstance().getUserInfo();
				} catch (IllegalUserException e) {
					LogUtil.e(e);
				}
				boolean isAutoRotate = PrefsUtil.getProfileBooleanPrefs(loginUser, "flag_pre_auto_rotate", true);
				if(isAutoRotate){
					//自动旋转
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}else {
					//横屏
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
			mShareLayout = (LinearLayout) findViewById(R.id.layout_share_grid);
			mShareGridView = (GridView)findViewById(R.id.gv_share_view);
			mAdapter = new AppsAdapter(this);
			mShareGridView.setAdapter(mAdapter);
			// An empty list would leave the adapter as constructed, but getApps always adds the
			// copy-link entry.
			List<AppInfo> infos = getApps();
			if(!CommonUtil.isEmpty(infos)){
				mAdapter.setList(infos);
				mAdapter.notifyDataSetChanged();
			}
			registListener();
			// post defers the slide-in to a later pass of the UI thread, after the content view
			// has been attached.
			mShareLayout.post(new Runnable() {
				public void run() {
					mShareLayout.startAnimation(AnimationUtils.loadAnimation(BlutoothShareActivity.this, R.anim.slide_in_bottom));
				}
			});
		}
	}

	private void registListener() {
		mShareGridView.setOnItemClickListener(this);
		// Tapping the content layout outside the grid dismisses the sheet without sharing.
		this.findViewById(R.id.layout_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePage(false);
			}
		});
	}
	
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// It is reset first so that an unmatched label leaves -1. The builders' switches then
		// match no case, yet most of them still save prefs and log -1 as the target.
		shareType = -1;
		String label = mAdapter.getList().get(position).label;
		// These strings must match the labels that getApps creates character for character, or the
		// tap maps to no target.
		if( label.equals("微信好友")){
			shareType = SHARE_TYPE_WX;
		}else if( label.equals("微信朋友圈")){
			shareType = SHARE_TYPE_WX_FRIEND;
		}else if( label.equals("QQ")){
			shareType = SHARE_TYPE_QQ;
		}else if( label.equals("新浪微博")){
			shareType = SHARE_TYPE_SINA_WEIBO;
		}else if( label.equals("QQ空间")){
			shareType = SHARE_TYPE_QZONE;
		}else if( label.equals("腾讯微博")){
			shareType = SHARE_TYPE_TENCENT_WEIBO;
		}else if( label.equals("百度贴吧")){
			shareType = SHARE_TYPE_TIEBA;
		}else if( label.equals("豆瓣")){
			shareType = SHARE_TYPE_DOUBAN;
		}else if( label.equals("蓝牙邀请")){
			shareType = SHARE_TYPE_BLUTOOTH;
		}else if( label.equals("复制链接")){
			shareType = SHARE_TYPE_COPY_URL;
		}
		// SHARE_APP_TYPE and any unlisted source kind fall through to shareAppBy. An article never
		// arrives here as its own kind, because initExtra rewrote it.
		if (mShareSourceType == SHARE_VIDEO_TYPE) {
			shareVideoBy(shareType);
		} else if (mShareSourceType == SHARE_PLAYLIST_TYPE) {
			sharePlaylist(shareType);
		} else if (mShareSourceType == SHARE_COMMON_TYPE) {
			commonShareUrl(shareType);
		} else if (mShareSourceType == SHARE_TOPIC_TYPE) {
			shareByTopic(shareType);
		} else if (mShareSourceType == SHARE_LIVE_TYPE) {
			shareByLive(shareType);
		} else if (mShareSourceType == SHARE_COMMON_SNAP_TYPE) {
			shareBySnap(shareType);
		} else if (mShareSourceType == SHARE_COMMON_SNAP_TAG_TYPE) {
			shareBySnapTag(shareType);
		} else{
			shareAppBy(shareType);
		}
		// The three SDK targets that report through onActivityResult keep the page alive. QQ and
		// QZone are closed from there once TencentAgent has the result, and every other target
		// animates out now.
		if (shareType != SHARE_TYPE_SINA_WEIBO && shareType != SHARE_TYPE_QQ && shareType != SHARE_TYPE_QZONE) {
			closePage(true);
		}
	}

	/**
	 * 分享app
	 * @param type
	 */
	private void shareAppBy(int type){
		// Each builder checks the network first and returns after a toast, without saving prefs or
		// logging.
		if(!NetworkUtil.isConnected(this)){
			CommonUtil.showToast(this, R.string.net_error, Toast.LENGTH_SHORT);
			return;
		}
		switch (type) {
			case SHARE_TYPE_WX:{//微信好友
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
				// appfrom in SHARE_APP_URL is the target constant, e.g. 0 here and 1 for
				// SHARE_TYPE_WX_FRIEND. The last argument is true only for SHARE_TYPE_WX_FRIEND.
				WXAgent.sendMsgToWx(getString(R.string.share_title), thumb, 
						getString(R.string.share_content), String.format(SHARE_APP_URL, type), false);
				break;
			}
			case SHARE_TYPE_WX_FRIEND:{//朋友圈
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
				WXAgent.sendMsgToWx(getString(R.string.share_title), thumb, 
						getString(R.string.share_content), String.format(SHARE_APP_URL, type), true);
				break;
			}
			case SHARE_TYPE_QQ:{//qq
				// For the app share, QQ and QZone receive IMAGE_URL as the image and never a local
				// bitmap.
				TencentAgent.getInstance().sendMsgToQQ(this, getString(R.string.share_title), 
						getString(R.string.share_content), String.format(IMAGE_URL, Config.CLIENT_TAG), String.format(SHARE_APP_URL, type));
				break;
			}
			case SHARE_TYPE_SINA_WEIBO: {//新浪微博
				// SinaAuth takes one text with the link appended directly, rather than a separate
				// title and URL.
				SinaAuth.getInstance().sendMsgToSinaWeibo(this, getString(R.string.share_content) + String.format(SHARE_APP_URL, type));
				break;
			}
			case SHARE_TYPE_QZONE:{//空间
				TencentAgent.getInstance().sendMsgToQZone(this, getString(R.string.share_title), 
						getString(R.string.share_content), String.format(IMAGE_URL, Config.CLIENT_TAG), String.format(SHARE_APP_URL, type));
				break;
			}
			case SHARE_TYPE_BLUTOOTH:{//蓝牙
				// This case is reachable from the grid only for the app source, because getApps
				// adds the bluetooth entry only then. When there is no adapter, the user sees the
				// toast from checkBlutoothStatus and then this one.
				if(checkBlutoothStatus()){
					bluetoothInvite();
					Analytics.getInstance().event("bsc");
				}else {
					CommonUtil.showToast(this, "不支持蓝牙", Toast.LENGTH_SHORT);
				}
				
				break;
			}
			case SHARE_TYPE_COPY_URL:{//复制链接
				ShortcutsUtil.copy2Clipboard(String.format(SHARE_APP_URL, type));
				break;
			}
		}
		// Runs for every target, unmatched ones included, once the network check has passed.
		saveShareType(SHARE_APP_TYPE,type);

		Analytics.getInstance().event("sva", "refer:" + mRefer, "target:" + type);
	}
	
	//判断蓝牙状态
	public boolean checkBlutoothStatus(){
	    // Tests only that the device has an adapter at all; whether the radio is switched on is
	    // not checked.
	    boolean result = false;
	    BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	    if (mBtAdapter == null) {
	        // Device does not support Bluetooth
	        Toast.makeText(this, R.string.blutooth_not_support, Toast.LENGTH_SHORT).show();
	    }else{
	        result = true;
	    }
	    return result;
	}
	
	//发送蓝牙邀请
	private void bluetoothInvite() {
		try{
			PackageManager mPackageManager = getPackageManager();
			// sourceDir is the path of this app's installed package file, and that file is what
			// gets sent as the stream.
			String sourceDir= mPackageManager.getPackageInfo(this.getPackageName(), 0).applicationInfo.sourceDir;
			Intent localIntent = new Intent();
			localIntent.setAction("android.intent.action.SEND");
			localIntent.setType("*/*");
			localIntent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.fromFile(new File(sourceDir)));
			// MATCH_DEFAULT_ONLY keeps only the handlers that accept the default category, which
			// is what an implicit start would reach.
			List<ResolveInfo> localList = mPackageManager.queryIntentActivities(localIntent, PackageManager.MATCH_DEFAULT_ONLY);
			Iterator<ResolveInfo> iterator = localList.iterator();
			ApplicationInfo mApplicationInfo = null;
			ResolveInfo resolveInfo = null;
			while (iterator.hasNext()) {
				resolveInfo = iterator.next();
				// The first handler whose package name contains bluetooth wins. If none does,
				// nothing is started and no message is shown.
				if (resolveInfo.activityInfo.packageName.contains("bluetooth")) {
					// Its result serves only as a found flag, while resolveInfo keeps the matched
					// handler for setClassName below.
					mApplicationInfo = getPackageManager().getApplicationInfo(
							resolveInfo.activityInfo.packageName,
							PackageManager.GET_META_DATA);
					break;
				}
			}
			if (mApplicationInfo != null) {
				localIntent.setClassName(resolveInfo.activityInfo.packageName,resolveInfo.activityInfo.name);
				// The result returns to onActivityResult with shareType set to
				// SHARE_TYPE_BLUTOOTH, so no SDK is given it.
				startActivityForResult(localIntent, 10002);
			}
		}catch(Exception ex){
			LogUtil.e(ex);
		}
	}
	@Override
	public String getRefer() {
		// Constant page name reported in onResume, separate from the caller-supplied mRefer.
		return "psaaa";
	}
	
	public List<AppInfo> getApps() {
		// 6 is only the initial capacity and the list grows as needed; the order entries are added
		// in is the order they appear in the grid.
		List<AppInfo> infos = new ArrayList<AppInfo>(6);
		// Each SDK entry appears only when its app id or key string resource is non-empty, so a
		// build without that key hides the target.
		if (!StringUtil.isNull(Application.getInstance().getString(R.string.weixin_appid))) {
			infos.add(new AppInfo(getResources().getDrawable(R.drawable.ic_share_wechat), "微信好友"));
			infos.add(new AppInfo(getResources().getDrawable(R.drawable.ic_share_wechat_pq_select), "微信朋友圈"));
					
		}
		if (!StringUtil.isNull(Application.getInstance().getString(R.string.sina_wb_appkey))) {
			infos.add(new AppInfo(getResources().getDrawable(R.drawable.ic_share_weibo), "新浪微博"));
		}
		if (!StringUtil.isNull(Application.getInstance().getString(R.string.tencent_hl_appid))) {
			infos.add(new AppInfo(getResources().getDrawable(R.drawable.ic_share_qq), "QQ"));
			infos.add(new AppInfo(getResources().getDrawable(R.drawable.ic_share_qzone), "QQ空间"));
		}
		if(mShareSourceType == SHARE_VIDEO_TYPE){
			
		}else if(mShareSourceType == SHARE_PLAYLIST_TYPE){
			
		}
		if(mShareSourceType == SHARE_APP_TYPE){
			infos.add(new AppInfo(getResources().getDrawable(R.drawable.ic_login_bluetooth), "蓝牙邀请"));
		}
		// Added for every source, so the list always has at least one entry.
		infos.add(new AppInfo(getResources().getDrawable(R.drawable.ic_share_copy), "复制链接"));
		if(mShareSourceType == SHARE_VIDEO_TYPE){
			
		}else if(mShareSourceType == SHARE_PLAYLIST_TYPE){
			
		}else if(mShareSourceType == SHARE_TOPIC_TYPE){
			
		}
		return infos;
	}

	/**
	 * 普通分享
	 * @param type
	 */
	private void commonShareUrl(int type) {
		if (!NetworkUtil.isConnected(this)) {
			CommonUtil.showToast(this, R.string.net_error, Toast.LENGTH_SHORT);
			return;
		}
		// A null share, a missing url or an unsupported target closes the page without saving. For
		// example, type 8 gives 8 > 4 and 8 != 10, so it closes, while -1 passes and reaches the
		// switch with no matching case.
		if (mCommonShare == null || StringUtil.isNull(mCommonShare.shareUrl)
				|| (type > SHARE_TYPE_QZONE && type != SHARE_TYPE_COPY_URL)) {
			closePage(false);
			return;
		}
		String shareTitle = StringUtil.isNotNull(mCommonShare.shareTitle)
				? mCommonShare.shareTitle : getString(R.string.share_title);
		String shareDesc = StringUtil.isNotNull(mCommonShare.shareDesc)
				? mCommonShare.shareDesc : getString(R.string.share_content);
		// The icon URL, or IMAGE_URL when there is none, is both the QQ image and the cache key
		// for the WX thumbnail.
		String imgUrl = StringUtil.isNotNull(mCommonShare.shareIcon) ? mCommonShare.shareIcon : IMAGE_URL;
		switch (type){
			case SHARE_TYPE_WX://微信好友
			case SHARE_TYPE_WX_FRIEND:{//微信朋友圈
				// Only an already cached bitmap is used, with no download wait, and on a miss the
				// app icon stands in.
				Bitmap thumb = ImageLoaderUtil.getBitmapFromCache(imgUrl);
				LogUtil.d("--------img url = " + imgUrl + ", imgExists in disk = " + (thumb != null));
				if (thumb == null) {
					thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
				}
				WXAgent.sendMsgToWx(shareTitle, thumb, shareDesc, mCommonShare.shareUrl, type == SHARE_TYPE_WX_FRIEND);
				break;
			}
			case SHARE_TYPE_SINA_WEIBO:{// SINA 微博
				// The text is the description with the url appended directly, without a separator.
				SinaAuth.getInstance().sendMsgToSinaWeibo(this, shareDesc + mCommonShare.shareUrl);
				break;
			}
			case SHARE_TYPE_QQ:{// 腾讯 好友
				TencentAgent.getInstance().sendMsgToQQ(this, shareTitle, 
						shareDesc, imgUrl, mCommonShare.shareUrl);
				break;
			}
			case SHARE_TYPE_QZONE:{// QQ空间
				TencentAgent.getInstance().sendMsgToQZone(this, shareTitle, 
						shareDesc, imgUrl, mCommonShare.shareUrl);
				break;
			}
			case SHARE_TYPE_COPY_URL:{//复制链接
				ShortcutsUtil.copy2Clipboard(mCommonShare.shareUrl);
				break;
			}
		}
		// A callback parameter only changes the stored source kind to SHARE_COMMON_CALLBACK_TYPE;
		// nothing in this class calls the callback itself.
		if(StringUtil.isNotNull(mCommonShare.shareCallback)){
			saveShareType(SHARE_COMMON_CALLBACK_TYPE,type);
		}else {
			saveShareType(SHARE_COMMON_TYPE,type);
		}

		Analytics.getInstance().event("svurl", "refer:" + mRefer, "target:" + type);
	}

	/**
	 * 分享话题
	 * @param type
	 */
	private void shareByTopic(int type) {
		if(!NetworkUtil.isConnected(this)){
			CommonUtil.showToast(this, R.string.net_error, Toast.LENGTH_SHORT);
			return;
		}
		// A null topic returns without closing the page, and onItemClick still closes it
		// afterwards for targets that are not SDK targets.
		if (mTopic == null) return;
		// Uses the same target filter as commonShareUrl, written with the literal 4, which equals
		// SHARE_TYPE_QZONE.
		if(type > 4 && type != SHARE_TYPE_COPY_URL){
			closePage(false);
			return;
		}
		String shareTitle = "这里有好多" + mTopic.name + "视频，赶紧来看吧！";
		String shareDesc = "撩妹纸，笑逗逼，涨姿势，你看主播你随意，你是主播你做主！";
		// TOPIC_IMG_URL is formatted with the cid, and the result is both the QQ image and the
		// cache key for the WX thumbnail.
		String imgUrl = String.format(WaquAPI.getInstance().TOPIC_IMG_URL, mTopic.cid);
		// For example, cid c9, name cats and target 2 give
		// ...cid=c9&cidName=cats&appfrom=<platform>-<client tag>-2&platform=...
		String shareUrl = String.format(shareTopicUrl, mTopic.cid, mTopic.name, type);
		switch (type){
			case SHARE_TYPE_WX://微信好友
			case SHARE_TYPE_WX_FRIEND:{//微信朋友圈
				Bitmap thumb = ImageLoaderUtil.getBitmapFromCache(imgUrl);
				LogUtil.d("--------img url = " + imgUrl + ", imgExists in disk = " + (thumb != null));
				if (thumb == null) {
					thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
				}
				WXAgent.sendMsgToWx(shareTitle, thumb, shareDesc, 
						shareUrl, type == SHARE_TYPE_WX_FRIEND);
				break;
			}
			case SHARE_TYPE_SINA_WEIBO:{// SINA 微博
				SinaAuth.getInstance().sendMsgToSinaWeibo(this, shareDesc +
						shareUrl);
				break;
			}
			case SHARE_TYPE_QQ:{// 腾讯 好友
				TencentAgent.getInstance().sendMsgToQQ(this, shareTitle, 
						shareDesc, imgUrl, shareUrl);
				break;
			}
			case SHARE_TYPE_QZONE:{// QQ空间
				TencentAgent.getInstance().sendMsgToQZone(this, shareTitle, 
						shareDesc, imgUrl, shareUrl);
				break;
			}
			case SHARE_TYPE_COPY_URL:{//复制链接
				ShortcutsUtil.copy2Clipboard(shareUrl);
				break;
			}
		}
		saveShareType(SHARE_TOPIC_TYPE,type);
		Analytics.getInstance().event("svt", "tid:" + mTopic.cid, "refer:" + mRefer, "target:" + type);
	}

	/**
	 * 分享视频
	 * @param type
	 */
	private void shareVideoBy(int type) {
		if (!NetworkUtil.isConnected(this)) {
			CommonUtil.showToast(this, R.string.net_error, Toast.LENGTH_SHORT);
			return;
		}
		// A null video returns silently, before anything is saved or logged.
		if (mVideo == null) return;
		switch (type){
			case SHARE_TYPE_WX:
			case SHARE_TYPE_WX_FRIEND: {//朋友圈
				Bitmap thumb = ImageLoaderUtil.getBitmapFromCache(mVideo.imgUrl);
				LogUtil.d("--------img url = " + mVideo.imgUrl + ", imgExists in cache = " + (thumb != null));
				if (thumb == null) {
					thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
				}
				// The title is the video title and the description is the shared share_content
				// string, while the wid and the target fill shareVideoUrl.
				WXAgent.sendMsgToWx(mVideo.title, thumb, getString(R.string.share_content),
						String.format(shareVideoUrl, mVideo.wid, type), type == SHARE_TYPE_WX_FRIEND);
				break;
			}
			case SHARE_TYPE_QQ:{//qq 好友
				// QQ and QZone get the cover as shareVideoImgUrl plus the wid, not mVideo.imgUrl,
				// which is used only as the WX cache key.
				TencentAgent.getInstance().sendMsgToQQ(this, mVideo.title,
						getString(R.string.share_content) ,
						shareVideoImgUrl + mVideo.wid,
						String.format(shareVideoUrl, mVideo.wid, type));
				break;
			}
			case SHARE_TYPE_QZONE:{//空间
				TencentAgent.getInstance().sendMsgToQZone(this, mVideo.title,
						getString(R.string.share_content),
						shareVideoImgUrl + mVideo.wid,
						String.format(shareVideoUrl, mVideo.wid, type));
				break;
			}
			case SHARE_TYPE_SINA_WEIBO:{//sina微博
				SinaAuth.getInstance().sendMsgToSinaWeibo(this, mVideo.title +
						String.format(shareVideoUrl, mVideo.wid, type));
				break;
			}
			case SHARE_TYPE_TIEBA: {// 贴吧
				// SHARE_TYPE_TIEBA and SHARE_TYPE_DOUBAN open an in-app web page on the external
				// share endpoint built by getVideoShareUrl, with the service word passed as its to
				// value.
				Message url = new Message();
				url.title = "百度贴吧";
				url.url = getVideoShareUrl(mVideo, type, "tieba");
				TieBaWebviewActivity.invoke(this, url);
				break;
			}
			case SHARE_TYPE_DOUBAN:{
				Message url = new Message();
				url.title = "豆瓣";
				url.url = getVideoShareUrl(mVideo, type, "douban");
				CommonWebviewActivity.invoke(this, url);
				break;
			}
			case SHARE_TYPE_COPY_URL: {//复制链接
				ShortcutsUtil.copy2Clipboard(String.format(shareVideoUrl, mVideo.wid, type));
				break;
			}

		}
		saveShareType(SHARE_VIDEO_TYPE, type);

		// tid carries mChannelWid, so it is whatever the caller passed as channelWid.
		Analytics.getInstance().event("sv", "wid:" + mVideo.wid, "tid:" + mChannelWid, "refer:" + mRefer, "target:" + type);
	}

	/**
	 * Builds a query string for the external share endpoint with the video link, cover, title and
	 * share_content text. Each value is encoded separately by getEncodeContent.
	 */
	private String getVideoShareUrl(Video video, int shareVideoType, String type) {
		// 百度分享链接
		String shareUrl = "http://s.share.baidu.com/?click=1&";
		// For example, a value of a b&c is encoded to a+b%26c, so it cannot break the outer query
		// string.
		shareUrl += "url=" + getEncodeContent(String.format(shareVideoUrl, video.wid, shareVideoType));// 要分享的网页地址
		shareUrl += "&ie=utf-8&to=" + type;// 分享类型（tieba、douban）
		shareUrl += "&type=text";
		shareUrl += "&pic=" + getEncodeContent(shareVideoImgUrl + video.wid);// 分享图片地址
		shareUrl += "&title=" + getEncodeContent(video.title);// 分享标题
		shareUrl += "&sign=on";
		shareUrl += "&desc=" +  getEncodeContent(getString(R.string.share_content));// 网页摘要
		shareUrl += "&comment=" + getEncodeContent(getString(R.string.share_content));// 分享时附带说明语
		shareUrl += "&apiType=0&buttonType=0";
		// Appends the current epoch milliseconds, so two calls build different URLs.
		shareUrl += "&firstime=" +  System.currentTimeMillis();// 当前毫秒值
		LogUtil.d("douban ----> share url = " + shareUrl);
		return shareUrl;
	}

	private static String getEncodeContent(String content) {
		// Content that StringUtil.isNull accepts is returned as it is. Anything else is UTF-8
		// URL-encoded, and if the UnsupportedEncodingException branch is taken, an empty string
		// comes back.
		if (!StringUtil.isNull(content)) {
			try {
				content = URLEncoder.encode(content, "utf-8");
			} catch (UnsupportedEncodingException e) {
				LogUtil.e(e);
				content = "";
			}
		}
		return content;
	}

	private void sharePlaylist(int type) {
		if(!NetworkUtil.isConnected(this)){
			CommonUtil.showToast(this, R.string.net_error, Toast.LENGTH_SHORT);
			return;
		}
		if (mPlayList == null) return;
		// The image falls back from the playlist image to the first video's imgUrl, then to
		// IMAGE_URL. The WX thumbnail itself falls back to ic_headline rather than the app icon.
		String realImgUrl = mPlayList.image;
		if (StringUtil.isNull(realImgUrl) && !CommonUtil.isEmpty(mPlayList.videos)) {
			realImgUrl = mPlayList.videos.get(0).imgUrl;
		}
		if (StringUtil.isNull(realImgUrl)) {
			realImgUrl = String.format(IMAGE_URL, Config.CLIENT_TAG);
		}
		switch (type){
			case SHARE_TYPE_WX://微信好友
			case SHARE_TYPE_WX_FRIEND:{//微信朋友圈
				Bitmap thumb = ImageLoaderUtil.getBitmapFromCache(realImgUrl);
				if (thumb == null) {
					thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_headline);
				}
				WXAgent.sendMsgToWx(mPlayList.name, thumb, getString(R.string.share_content),
						String.format(sharePlaylistUrl, mPlayList.id, type, "playlist"), type == SHARE_TYPE_WX_FRIEND);
				break;
			}
			case SHARE_TYPE_QQ:{//qq 好友
				TencentAgent.getInstance().sendMsgToQQ(this, mPlayList.name,
						getString(R.string.share_content), realImgUrl,
						String.format(sharePlaylistUrl, mPlayList.id, type, "playlist"));
				break;
			}
			case SHARE_TYPE_QZONE:{//空间
				TencentAgent.getInstance().sendMsgToQZone(this, mPlayList.name,
						getString(R.string.share_content),
						realImgUrl,
						String.format(sharePlaylistUrl, mPlayList.id, type, "playlist"));
				break;
			}
			case SHARE_TYPE_SINA_WEIBO:{//sina微博
				SinaAuth.getInstance().sendMsgToSinaWeibo(this, mPlayList.name + 
						String.format(sharePlaylistUrl, mPlayList.id, type, "playlist"));
				break;
			}
			case SHARE_TYPE_TIEBA: {// 贴吧
				Message url = new Message();
				url.title = "百度贴吧";
				// getPlaylistShareUrl builds the external share endpoint link, and the in-app web
				// page opens it.
				url.url = getPlaylistShareUrl(mPlayList, type, "tieba");
				TieBaWebviewActivity.invoke(this, url);
				break;
			}
			case SHARE_TYPE_DOUBAN:{
				Message url = new Message();
				url.title = "豆瓣";
				url.url = getPlaylistShareUrl(mPlayList, type, "douban");
				CommonWebviewActivity.invoke(this, url);
				break;
			}
			case SHARE_TYPE_COPY_URL: {//复制链接
				ShortcutsUtil.copy2Clipboard(String.format(sharePlaylistUrl, mPlayList.id, type, "playlist"));
				break;
			}
		}

		// Saved for every target that passed the network and null checks, including unmatched
		// ones.
		saveShareType(SHARE_PLAYLIST_TYPE, type);

		Analytics.getInstance().event("svqd", "qdid:" + mPlayList.id, "refer:" + mRefer, "target:" + type);
	}

	private void shareByLive(int type) {
		if(!NetworkUtil.isConnected(this)){
			CommonUtil.showToast(this, R.string.net_error, Toast.LENGTH_SHORT);
			return;
		}
		if (mLive == null) {
			return;
		}
		// thumbnailUrl, or IMAGE_URL when it is empty, is both the QQ image and the WX cache key.
		String realImgUrl = mLive.thumbnailUrl;
		if (StringUtil.isNull(realImgUrl)) {
			realImgUrl = String.format(IMAGE_URL, Config.CLIENT_TAG);
		}
		switch (type){
			case SHARE_TYPE_WX://微信好友
			case SHARE_TYPE_WX_FRIEND:{//微信朋友圈
				Bitmap thumb = ImageLoaderUtil.getBitmapFromCache(realImgUrl);
				if (thumb == null) thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_headline);
				// WX gets the live name (or a default invitation line when the name is empty) as
				// its title and getLiveShareName as its description; the QQ and QZone calls below
				// swap the two.
				WXAgent.sendMsgToWx(StringUtil.isNull(mLive.name) ? "快来看我的直播吧！" : mLive.name, thumb,
						getLiveShareName(mLive), String.format(shareLiveUrl,
								mLive.lsid, mLive.uid, type), type == SHARE_TYPE_WX_FRIEND);
				break;
			}
			case SHARE_TYPE_QQ:{//qq 好友
				TencentAgent.getInstance().sendMsgToQQ(this, getLiveShareName(mLive),
						StringUtil.isNull(mLive.name) ? "快来看我的直播吧！" : mLive.name, realImgUrl,
						String.format(shareLiveUrl, mLive.lsid, mLive.uid, type));
				break;
			}
			case SHARE_TYPE_QZONE:{//空间
				TencentAgent.getInstance().sendMsgToQZone(this, getLiveShareName(mLive),
						StringUtil.isNull(mLive.name) ? "快来看我的直播吧！" : mLive.name,
						realImgUrl,
						String.format(shareLiveUrl, mLive.lsid, mLive.uid, type));
				break;
			}
			case SHARE_TYPE_SINA_WEIBO:{//sina微博
				// The SinaAuth text joins the status name, two spaces, the live name and the URL,
				// in that order.
				SinaAuth.getInstance().sendMsgToSinaWeibo(this, getLiveShareName(mLive) + "  " +
						(StringUtil.isNull(mLive.name) ? "快来看我的直播吧！" : mLive.name) +
						String.format(shareLiveUrl, mLive.lsid, mLive.uid, type));
				break;
			}
			case SHARE_TYPE_COPY_URL: {//复制链接
				ShortcutsUtil.copy2Clipboard(String.format(shareLiveUrl, mLive.lsid, mLive.uid, type));
				break;
			}
		}
		// The lsid is stored before the share type, and it is stored even when the target matched
		// no case.
		PrefsUtil.saveCommonStringPrefs("flag_share_live_lsid", mLive.lsid);
		saveShareType(SHARE_LIVE_TYPE, type);

		Analytics.getInstance().event("svl", "lsid:" + mLive.lsid, "livestatus:" + mLive.liveStatus, "refer:" + mRefer, "target:" + type);
	}

	/**
	 * A static variant for other screens. It has no network check and sends only for QQ,
	 * SHARE_TYPE_WX and SinaAuth, yet any other target still saves SHARE_START_LIVE_TYPE and logs.
	 * QQ gets thumbnailUrl as it is, without the IMAGE_URL fallback.
	 */
	public static void liveShare(Live liveBean, Activity mContext, int type, String refer) {

		if (liveBean == null)
			return;

		if (SHARE_TYPE_QQ == type) {
			TencentAgent.getInstance().sendMsgToQQ(mContext,
					getLiveShareName(liveBean), StringUtil.isNull(liveBean.name) ? "快来看我的直播吧！" : liveBean.name,
					liveBean.thumbnailUrl, String.format(shareLiveUrl, liveBean.lsid, liveBean.uid, type));
		} else if (type == SHARE_TYPE_WX) {
			Bitmap thumb = ImageLoaderUtil.getBitmapFromCache(liveBean.thumbnailUrl);
			if (thumb == null) {
				thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
			}
			WXAgent.sendMsgToWx(getLiveShareName(liveBean), thumb,
					StringUtil.isNull(liveBean.name) ? "快来看我的直播吧！" : liveBean.name,
					String.format(shareLiveUrl, liveBean.lsid, liveBean.uid, type), false);
		}else if(type == SHARE_TYPE_SINA_WEIBO){
			SinaAuth.getInstance().sendMsgToSinaWeibo(mContext, getLiveShareName(liveBean) + "  " +
					(StringUtil.isNull(liveBean.name) ? "快来看我的直播吧！" : liveBean.name) +
					String.format(shareLiveUrl, liveBean.lsid, liveBean.uid, type));
		}
		saveShareType(SHARE_START_LIVE_TYPE, type);

		Analytics.getInstance().event("svl", "lsid:" + liveBean.lsid, "livestatus:" + liveBean.liveStatus,
				"refer:" + refer, "target:" + type);
	}

	/**
	 * This static entry point has no network check.
	 */
	public static void snapShare(Snap mSnap, Activity mContext, int type, String refer) {
		// A null snap returns before anything is logged. Unlike liveShare and loginShare, this
		// helper writes no share prefs.
		if (mSnap == null)
			return;
		// A missing userInfo yields an empty nickname, so the title line can still be built.
		String name = mSnap.userInfo == null ? "" : mSnap.userInfo.nickName;

		// The title is a first-person line when the snap's uid is the current session user, and
		// otherwise a line built around the poster's nickname.
		if (SHARE_TYPE_QQ == type) {//qq 好友
			TencentAgent.getInstance().sendMsgToQQ(mContext,
					Session.getInstance().isCurrentUser(mSnap.uid) ? "我发布了一个神剪辑，一起来看！" : "一起来看" + name + "的神剪辑",
					mSnap.title, mSnap.imgUrl,
					String.format(shareSnapUrl, mSnap.qudianId, mSnap.uid, type));
		} else if (type == SHARE_TYPE_WX) {
			Bitmap thumb = ImageLoaderUtil.getBitmapFromCache(mSnap.imgUrl);
			if (thumb == null) {
				thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
			}
			WXAgent.sendMsgToWx(Session.getInstance().isCurrentUser(mSnap.uid) ? "我发布了一个神剪辑，一起来看！" : "一起来看" +
							name + "的神剪辑", thumb,
					mSnap.title, String.format(shareSnapUrl, mSnap.qudianId, mSnap.uid, type), false);
		} else if (type == SHARE_TYPE_WX_FRIEND) {
			Bitmap thumb = ImageLoaderUtil.getBitmapFromCache(mSnap.imgUrl);
			if (thumb == null) {
				thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
			}
			WXAgent.sendMsgToWx(Session.getInstance().isCurrentUser(mSnap.uid) ? "我发布了一个神剪辑，一起来看！" : "一起来看" +
							name + "的神剪辑", thumb,
					mSnap.title, String.format(shareSnapUrl, mSnap.qudianId, mSnap.uid, type), true);
		} else if (type == SHARE_TYPE_QZONE) {
			TencentAgent.getInstance().sendMsgToQZone(mContext,
					Session.getInstance().isCurrentUser(mSnap.uid) ? "我发布了一个神剪辑，一起来看！" : "一起来看" + name + "的神剪辑",
					mSnap.title, mSnap.imgUrl,
					String.format(shareSnapUrl, mSnap.qudianId, mSnap.uid, type));
		} else if (type == SHARE_TYPE_SINA_WEIBO) {
			SinaAuth.getInstance().sendMsgToSinaWeibo(mContext, (Session.getInstance().isCurrentUser(mSnap.uid) ? "我发布了一个神剪辑，一起来看！" :
					"一起来看" + name + "的神剪辑") + mSnap.title +
							String.format(shareSnapUrl, mSnap.qudianId, mSnap.uid, type));
		}
		// tid is the topic cid, or the text null when the snap has no topic, because string
		// concatenation turns a null into null.
		Analytics.getInstance().event("svi", "iid:" + mSnap.qudianId,
				"tid:" + (mSnap.getTopic() == null ? null : mSnap.getTopic().cid), "refer:" + refer, "target:" + type);
	}

	private void shareBySnap(int type) {
		if(!NetworkUtil.isConnected(this)){
			CommonUtil.showToast(this, R.string.net_error, Toast.LENGTH_SHORT);
			return;
		}
		if (mSnap == null) {
			return;
		}
		// Same nickname rule as snapShare: an empty name when userInfo is missing.
		String name = mSnap.userInfo == null ? "" : mSnap.userInfo.nickName;
		switch (type){
			case SHARE_TYPE_WX://微信好友
			case SHARE_TYPE_WX_FRIEND:{//微信朋友圈
				// Uses the cached cover for the WX thumbnail, or the app icon on a miss.
				Bitmap thumb = ImageLoaderUtil.getBitmapFromCache(mSnap.imgUrl);
				if (thumb == null) thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
				WXAgent.sendMsgToWx(Session.getInstance().isCurrentUser(mSnap.uid) ? "我发布了一个神剪辑，一起来看！" :
								"一起来看" + name + "的神剪辑", thumb,
						mSnap.title, String.format(shareSnapUrl, mSnap.qudianId, mSnap.uid, type),
						type == SHARE_TYPE_WX_FRIEND);
				break;
			}
			case SHARE_TYPE_QQ:{//qq 好友
				TencentAgent.getInstance().sendMsgToQQ(mContext,
						Session.getInstance().isCurrentUser(mSnap.uid) ? "我发布了一个神剪辑，一起来看！" : "一起来看" + name + "的神剪辑",
						mSnap.title, mSnap.imgUrl,
						String.format(shareSnapUrl, mSnap.qudianId, mSnap.uid, type));
				break;
			}
			case SHARE_TYPE_QZONE:{//空间
				TencentAgent.getInstance().sendMsgToQZone(mContext,
						Session.getInstance().isCurrentUser(mSnap.uid) ? "我发布了一个神剪辑，一起来看！" : "一起来看" + name + "的神剪辑",
						mSnap.title,
						mSnap.imgUrl,
						String.format(shareSnapUrl, mSnap.qudianId, mSnap.uid, type));
				break;
			}
			case SHARE_TYPE_SINA_WEIBO:{//sina微博
				SinaAuth.getInstance().sendMsgToSinaWeibo(mContext,
						(Session.getInstance().isCurrentUser(mSnap.uid) ? "我发布了一个神剪辑，一起来看！" : "一起来看" +
								name + "的神剪辑") + mSnap.title +
								String.format(shareSnapUrl, mSnap.qudianId, mSnap.uid, type));
				break;
			}
			case SHARE_TYPE_COPY_URL: {//复制链接
				ShortcutsUtil.copy2Clipboard(String.format(shareSnapUrl, mSnap.qudianId, mSnap.uid, type));
				break;
			}
		}

		// The page version of snap sharing only logs, with the same event name and fields as
		// snapShare.
		Analytics.getInstance().event("svi", "iid:" + mSnap.qudianId, "tid:" + (mSnap.getTopic() == null ? null : mSnap.getTopic().cid), "refer:" + mRefer, "target:" + type);
	}

	private void shareBySnapTag(int type) {
		if(!NetworkUtil.isConnected(this)){
			CommonUtil.showToast(this, R.string.net_error, Toast.LENGTH_SHORT);
			return;
		}
		// An empty or null tag returns before any share or event happens.
		if (TextUtils.isEmpty(mSnapTag)) {
			return;
		}
		switch (type){
			case SHARE_TYPE_WX://微信好友
			case SHARE_TYPE_WX_FRIEND:{//微信朋友圈
				// The WX thumbnail is always the app icon, while QQ and QZone below are given
				// IMAGE_URL.
				Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
				WXAgent.sendMsgToWx("我在参加#" + mSnapTag + "#活动，一起来玩玩吧", thumb,
						"到神剪辑观看更多#" + mSnapTag + "#相关的精彩瞬间", String.format(shareSnapTagUrl, mSnapTag), type == SHARE_TYPE_WX_FRIEND);
				break;
			}
			case SHARE_TYPE_QQ:{//qq 好友
				TencentAgent.getInstance().sendMsgToQQ(mContext,
						"我在参加#" + mSnapTag + "#活动，一起来玩玩吧",
						"到神剪辑观看更多#" + mSnapTag + "#相关的精彩瞬间", IMAGE_URL,
						String.format(shareSnapTagUrl, mSnapTag));
				break;
			}
			case SHARE_TYPE_QZONE:{//空间
				TencentAgent.getInstance().sendMsgToQZone(mContext,
						"我在参加#" + mSnapTag + "#活动，一起来玩玩吧",
						"到神剪辑观看更多#" + mSnapTag + "#相关的精彩瞬间",
						IMAGE_URL,
						String.format(shareSnapTagUrl, mSnapTag));
				break;
			}
			case SHARE_TYPE_SINA_WEIBO:{//sina微博
				SinaAuth.getInstance().sendMsgToSinaWeibo(mContext,
						"我在参加#" + mSnapTag + "#活动，一起来玩玩吧" + "到神剪辑观看更多#" +
								mSnapTag + "#相关的精彩瞬间" +
								String.format(shareSnapTagUrl, mSnapTag));
				break;
			}
			case SHARE_TYPE_COPY_URL: {//复制链接
				ShortcutsUtil.copy2Clipboard(String.format(shareSnapTagUrl, mSnapTag));
				break;
			}
		}

		// Logged as svt with the tag as tid, the same event name that shareByTopic uses.
		Analytics.getInstance().event("svt", "tid:" + mSnapTag, "refer:" + mRefer, "target:" + type);
	}

	//登录分享
	public static void loginShare(Activity mContext, int type, String refer) {
		// Sends only for SHARE_TYPE_QZONE, SHARE_TYPE_WX_FRIEND and SinaAuth, and has no network
		// check. Any other target still saves SHARE_LOGIN_TYPE and logs.
		if (type == SHARE_TYPE_QZONE) {
			TencentAgent.getInstance().sendMsgToQZone(mContext,
					mContext.getString(R.string.share_title), mContext.getString(R.string.share_content),
					String.format(IMAGE_URL, Config.CLIENT_TAG), String.format(SHARE_APP_URL, type));
		} else if (type == SHARE_TYPE_WX_FRIEND) {
			Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
			WXAgent.sendMsgToWx(mContext.getString(R.string.share_title), thumb,
					mContext.getString(R.string.share_content), String.format(SHARE_APP_URL, type), true);
		}else if(type == SHARE_TYPE_SINA_WEIBO){
			SinaAuth.getInstance().sendMsgToSinaWeibo(mContext, mContext.getString(R.string.share_content) +
					String.format(SHARE_APP_URL, type));
		}
		saveShareType(SHARE_LOGIN_TYPE, type);

		Analytics.getInstance().event("sva", "refer:" + refer, "target:" + type);
	}

	/**
	 * Every caller passes a source-kind constant first and the target second. So flag_share_type
	 * receives the source kind and flag_share_source_type receives the target, whatever the
	 * parameter names suggest.
	 */
	private static void saveShareType(int shareType, int shareSourceType) {
		PrefsUtil.saveCommonIntPrefs("flag_share_type", shareType);
		PrefsUtil.saveCommonIntPrefs("flag_share_source_type", shareSourceType);
	}

	private static String getLiveShareName(Live live) {
		// A null live yields an empty name, so callers can always concatenate the result.
		if (live == null) {
			return "";
		}
		StringBuilder shareName = new StringBuilder("");
		if (live.anchor != null) {
			shareName.append(StringUtil.isNotNull(live.anchor.nickName) ? live.anchor.nickName : "");
		}
		// Status 100 and status 200 each select their own bracketed label, and any other value, 0
		// included, gets the third. For example, nickname Ann with status 200 gives Ann followed
		// by the second label.
		if (live.liveStatus == 100) {
			shareName.append("【正在直播】");
		} else if (live.liveStatus == 200) {
			shareName.append("【直播预告】");
		} else {
			shareName.append("【直播回看】");
		}
		return shareName.toString();
	}

	/**
	 * The playlist counterpart of getVideoShareUrl, with the same external share endpoint and
	 * encoding, built from the playlist id, name and image.
	 */
	private String getPlaylistShareUrl(PlayList pl, int shareVideoType, String type) {
		// 百度分享链接
		String shareUrl = "http://s.share.baidu.com/?click=1&";
		shareUrl += "url=" + getEncodeContent(String.format(sharePlaylistUrl, pl.id, shareVideoType, "playlist"));// 要分享的网页地址
		shareUrl += "&ie=utf-8&to=" + type;// 分享类型（tieba、douban）
		shareUrl += "&type=text";
		// The image falls back only to the first video's imgUrl, with no IMAGE_URL step, so with
		// neither present getEncodeContent receives null.
		String realImgUrl = pl.image;
		if (StringUtil.isNull(realImgUrl) && !CommonUtil.isEmpty(pl.videos)) {
			realImgUrl = pl.videos.get(0).imgUrl;
		}
		shareUrl += "&pic=" + getEncodeContent(realImgUrl);// 分享图片地址
		shareUrl += "&title=" + getEncodeContent(pl.name);// 分享标题
		shareUrl += "&sign=on";
		shareUrl += "&desc=" + getEncodeContent(getString(R.string.share_content));// 网页摘要
		shareUrl += "&comment=" + getEncodeContent(getString(R.string.share_content));// 分享时附带说明语
		shareUrl += "&apiType=0&buttonType=0";
		shareUrl += "&firstime=" +  System.currentTimeMillis();// 当前毫秒值
		LogUtil.d("playlist share ----> share url = " + shareUrl);
		return shareUrl;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Routing depends on the target last picked in the grid or given by the link. Results for any other target are
		// not forwarded to an SDK.
		if(shareType == SHARE_TYPE_QZONE || shareType == SHARE_TYPE_QQ){//分享到qq or qq空间
			TencentAgent.getInstance().onActivityResult(requestCode, resultCode, data);
			// QQ and QZone close only after TencentAgent has handled the result, while the
			// SinaAuth branch leaves the page open.
			if (!isFinishing()) closePage(true);
		}else if(shareType == SHARE_TYPE_SINA_WEIBO){// 分享微博
			SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 关闭分享界面
	 */
	public void closePage(boolean isShareSuccessed) {
		// The isFinishing check skips work once finish has run. Without the sheet (the link path)
		// the page finishes at once.
		if (!isFinishing()) {
			if (mShareLayout == null) {
				// scheme直接分享时没有分享面板
				finish();
				return;
			}
			// clearAnimation cancels a slide-in that may still be running, so the slide-out starts
			// from the current state.
			Animation bottomOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
			mShareLayout.clearAnimation();
			mShareLayout.startAnimation(bottomOut);
			bottomOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// finish waits for the slide-out to end, so the sheet is seen leaving before
					// the page goes.
					mShareLayout.setVisibility(View.GONE);
					finish();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}
	
	private void showAttentionPlDialog() {
		// Finishes at once unless a tip playlist exists and is not liked. In that case it also
		// finishes when makeQudan is set, and otherwise shows AttentionPlDialog and finishes when
		// the dialog is dismissed.
		if (mTipPlayList != null && !mTipPlayList.liked) {
			if (mTipPlayList.makeQudan) {
				finish();
			} else {
				mAttentionDialog = new AttentionPlDialog(this);
				if (!isFinishing()) {
					if (mVideo != null) {
						// self when the tip playlist is the video's own playlist, otherwise recom.
						// mTipPlayList.id must be non-null for this comparison.
						mAttentionDialog.setPlType(mTipPlayList.id.equals(mVideo.playlist) ? "self" : "recom");
						mAttentionDialog.showDialog(mTipPlayList, mVideo, mRefer);
					} else {
						mAttentionDialog.setPlType("self");
						mAttentionDialog.showDialog(mTipPlayList, mRefer);
					}
					mAttentionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
				}
			}
		} else {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back dismisses the sheet with the same slide-out that an outside tap uses.
		closePage(false);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so that the exit uses slide_hold on both sides instead of the
		// default transition.
		overridePendingTransition(R.anim.slide_hold, R.anim.slide_hold);
	}

	/**
	 * Seeds the tip with the shared playlist. For a video it also asks RECOMMEND_VIDEO_PL for one,
	 * and a non-empty reply then replaces the seed.
	 */
	private void getTipPlaylist() {
		if (mPlayList != null) {
			mTipPlayList = mPlayList;
		}
		if (mVideo != null) {
			new StringRequestWrapper() {
				@Override
				protected String generalUrl() {
					ParamBuilder paramBuilder = new ParamBuilder();
					paramBuilder.append("wid", mVideo.wid);
					// A missing playlist or topic is sent as an empty parameter rather than left
					// out.
					paramBuilder.append("qdid", StringUtil.isNotNull(mVideo.playlist) ? mVideo.playlist : "");
					paramBuilder.append("cid", mVideo.getTopic() == null ? "" : mVideo.getTopic().cid);
					return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().RECOMMEND_VIDEO_PL);
				}
				
				protected void onSuccess(String response) {
					if (!StringUtil.isNull(response)) {
						// The response is parsed straight into a PlayList, and that result
						// replaces whatever the seed set.
						mTipPlayList = JsonUtil.fromJson(response, PlayList.class);
					}
				}
				
				// Errors and auth failures are ignored, leaving mTipPlayList as it was before the
				// request.
				protected void onError(int errorCode, VolleyError volleyError) {
				};
				
				@Override
				protected void onAuthFailure(int errorCode) {}
			}.start(0);
		}
	}

}
