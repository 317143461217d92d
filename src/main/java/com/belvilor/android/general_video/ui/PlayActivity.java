package com.belvilor.android.general_video.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.dlna.helper.DlnaHelper;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.content.PlaylistVideosContent;
import com.belvilor.android.general_video.content.RelatePlaylistContent;
import com.belvilor.android.general_video.player.LocalVideosFragment;
import com.belvilor.android.general_video.player.PlayController;
import com.belvilor.android.general_video.player.PlayFragment;
import com.belvilor.android.general_video.player.Player;
import com.belvilor.android.general_video.player.controller.BasePlayCardController;
import com.belvilor.android.general_video.player.controller.PlayCardControllerManager;
import com.belvilor.android.general_video.player.playnext.NextController;
import com.belvilor.android.general_video.player.playnext.VideoContext;
import com.belvilor.android.general_video.player.view.RecomLiveHeaderView;
import com.belvilor.android.general_video.snap.view.MediaInfoHeaderView;
import com.belvilor.android.general_video.ui.fragments.RelateVideosFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放页: the player (PlayFragment under the gesture layer PlayController) on top, the related
 * videos (or, offline, the local ones) below; the videos played in this screen kept in order
 * (previous/next walk them) and the wids already played (the related lists skip them). At the end of
 * a video NextController takes the next one from the list below.
 */
public class PlayActivity extends BaseActivity {

	/** 下一个视频从哪里取 */
	public enum VideoSource {
		TOPIC_VIDEO, RELATE_PLAYLIST, RELATE_VIDEO
	}

	public VideoSource mVideoSource = VideoSource.RELATE_VIDEO;

	/** 出错或移动网络时选择了离线, 不再继续播放 */
	public boolean mHasOfflinePlay;

	private View mPlayArea;

	public PlayFragment mWrapPlayer;

	public Player mPlayer;

	/** 相关趣单 (相关列表的头部) */
	public RelatePlaylistContent mRelatePlaylistContent;

	private NextController mNextController;

	/** 顶部卡片 (趣单、缓存、搜索结果), 按播放来源选 */
	private BasePlayCardController mCardController;

	/** 播放来源 (BasePlayCardController.FLAG_FROM_*) */
	private String mPlayFrom;

	private Video mCurVideo;

	/** 当前趣单的视频, 趣单里播下一个时按它的顺序 */
	private List<Video> mPlaylistVideos = new ArrayList<Video>();

	/** 最后要了视频的趣单: 之前要的趣单晚到的回答不再用 */
	private String mAskedPlaylist;

	private float mLastTouchY;

	private List<Video> mPlayedVideos = new ArrayList<Video>();

	private int mPlayedIndex = -1;

	private List<String> mPlayRecords = new ArrayList<String>();

	public static void invoke(Context context, Video video, int position, String refer) {
		invoke(context, video, position, refer, "");
	}

	public static void invoke(Context context, Video video, int position, String refer, String referCid) {
		start(context, getIntent(context, video, position, refer).putExtra("referCid", referCid));
	}

	public static void invoke(Context context, Video video, int position, String refer, String referCid, String query) {
		start(context, getIntent(context, video, position, refer).putExtra("referCid", referCid).putExtra("query", query));
	}

	/** 从动态打开 */
	public static void invoke(Context context, Video video, int position, String refer, boolean fromDynamic) {
		start(context, getIntent(context, video, position, refer).putExtra("fromDynamic", fromDynamic));
	}

	/** 只有视频 wid (动态消息) */
	public static void invoke(Context context, String wid, int position, String refer, boolean fromDynamic) {
		invoke(context, wid, null, position, refer, fromDynamic);
	}

	/** 只有视频 wid 和所在趣单 (推送) */
	public static void invoke(Context context, String wid, String playlist, String refer, boolean fromDynamic) {
		invoke(context, wid, playlist, 0, refer, fromDynamic);
	}

	private static void invoke(Context context, String wid, String playlist, int position, String refer, boolean fromDynamic) {
		Video video = new Video();
		video.wid = wid;
		video.playlist = playlist;
		start(context, getIntent(context, video, position, refer).putExtra("fromDynamic", fromDynamic));
	}

	public static void invoke(Context context, CardContent.Card card, int position, String refer, String referCid, String query,
			String isLike, boolean fromDynamic) {
		start(context, getIntent(context, card.video, position, refer).putExtra("referCid", referCid)
				.putExtra("query", query).putExtra("isLike", isLike).putExtra("fromDynamic", fromDynamic));
	}

	/** 从页面打开时要结果 (请求 100): 打开者读 extra_play_offline */
	private static void start(Context context, Intent intent) {
		if (context instanceof android.app.Activity) {
			((android.app.Activity) context).startActivityForResult(intent, 100);
		} else {
			context.startActivity(intent);
		}
	}

	private static Intent getIntent(Context context, Video video, int position, String refer) {
		Intent intent = new Intent(context, PlayActivity.class);
		intent.putExtra("video", video);
		intent.putExtra("position", position);
		intent.putExtra("refer", refer);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// rebuilt by the system: the page starts again from its intent (a kept player fragment would have no player)
		super.onCreate(null);
		Video video = (Video) getIntent().getSerializableExtra("video");
		if (video == null || StringUtil.isNull(video.wid)) {
			finish();
			return;
		}
		// full screen takes the whole window: no status bar tint above the player
		isImmerse = false;
		setContentView(R.layout.layer_play_activity);
		PlayController playController = (PlayController) findViewById(R.id.play_controller);
		mPlayArea = playController;
		// the player goes under the controller's drag/volume/brightness overlays
		View frame = findViewById(R.id.frame_play_video);
		playController.removeView(frame);
		playController.addView(frame, 0);
		mWrapPlayer = new PlayFragment();
		mPlayer = new Player(this, mWrapPlayer, playController);
		mNextController = new NextController(this);
		mCurVideo = video;
		getSupportFragmentManager().beginTransaction().add(R.id.frame_play_video, mWrapPlayer)
				.add(R.id.frame_local_video, LocalVideosFragment.getInstance()).commitNow();
	}

	/** 播放 fragment 的视图在 onStart 里建好, 之后开始播放 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mWrapPlayer != null && mPlayedVideos.isEmpty()) {
			// 从缓存列表或搜索结果打开时顶部是它们的卡片
			String from = mCurVideo instanceof KeepVideo && ((KeepVideo) mCurVideo).keepDownload != 0 ? BasePlayCardController.FLAG_FROM_KEPT_VIDEO
					: StringUtil.isNotNull(getIntent().getStringExtra("query")) ? BasePlayCardController.FLAG_FROM_SEARCH_VIDEO : "";
			playVideos(mCurVideo, getIntent().getIntExtra("position", 0), getIntent().getStringExtra("refer"), from);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 投屏中手机不接着播
		if (mWrapPlayer != null && mWrapPlayer.getView() != null && !DlnaHelper.isShooting) {
			mWrapPlayer.onFragmentResume();
			// 回来时接着播了: 暂停广告收起
			if (mWrapPlayer.getVideoView().isPlaying()) {
				mPlayer.getPlayView().hidePauseAd();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWrapPlayer != null && mWrapPlayer.getView() != null) {
			mWrapPlayer.onFragmentPause();
		}
	}

	/** 返回键如播放窗的返回: 全屏时回到竖屏, 锁屏时不响应; 抓屏层开着时关掉它 */
	@Override
	public void onBackPressed() {
		if (mWrapPlayer.isLocked()) {
			return;
		}
		if (findViewById(R.id.touch_record_snap_view).isShown()) {
			showSnapRecordView(false);
			return;
		}
		if (mWrapPlayer.getPlayMode() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			mWrapPlayer.switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
			return;
		}
		super.onBackPressed();
	}

	/** 返回给打开者: 是否选了离线 (不再在线播放) */
	@Override
	public void finish() {
		setResult(RESULT_OK, new Intent().putExtra("extra_play_offline", mHasOfflinePlay));
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// 已停止的 (如返回键) 不再停: 播放器已释放, 历史会记成位置 0
		if (mWrapPlayer != null && mWrapPlayer.getView() != null && !mWrapPlayer.isStoped()) {
			mWrapPlayer.stop(true);
		}
		// 投屏随页面结束
		if (DlnaHelper.isShooting) {
			DlnaHelper.getInstance().stop();
		}
		super.onDestroy();
	}

	@Override
	public String getRefer() {
		return "pplay";
	}

	public Video getCurVideo() {
		return mCurVideo;
	}

	public boolean isSameVideo(Video video) {
		return mCurVideo != null && video != null && mCurVideo.wid.equals(video.wid);
	}

	/** 本页已播放过的 wid */
	public List<String> getPlayRecords() {
		return mPlayRecords;
	}

	public void playVideos(Video video, int position, String refer) {
		playVideos(video, position, refer, "");
	}

	/**
	 * A video chosen in this screen is played after the current one: the ones walked forward
	 * from the current one are dropped. playFrom is where it was chosen (a FLAG_FROM_* of a header
	 * card; the related list gives the wid it was shown beside): the header card follows it.
	 */
	public void playVideos(Video video, int position, String refer, String playFrom) {
		while (mPlayedVideos.size() > mPlayedIndex + 1) {
			mPlayedVideos.remove(mPlayedVideos.size() - 1);
		}
		mPlayedVideos.add(video);
		mPlayedIndex = mPlayedVideos.size() - 1;
		mPlayFrom = playFrom;
		play(video);
	}

	/**
	 * 播放下一个: 往回走过的先按原顺序播, 再是顶部卡片 (我的下载, 搜索结果, 趣单) 里的下一个, 否则由
	 * NextController 从下方列表取 (在线取相关, 离线取本地)
	 */
	public void playNext() {
		if (mHasOfflinePlay) {
			return;
		}
		if (mPlayedIndex + 1 < mPlayedVideos.size()) {
			endCurrent();
			play(mPlayedVideos.get(++mPlayedIndex));
			return;
		}
		Video inCard = mCardController == null ? null : mCardController.getNextVideo(mCurVideo);
		// with no network, only one on the device
		if (inCard != null && (NetworkUtil.isConnected(this) || FileHelper.downloadVideo(inCard.wid))) {
			endCurrent();
			playVideos(inCard, 0, getRefer(), mPlayFrom);
			return;
		}
		VideoContext next = mNextController.getNextVideo();
		if (next != null && next.video != null) {
			endCurrent();
			playVideos(next.video, 0, getRefer(), "");
		}
	}

	/** a paused video ends before the next (its history kept), as a list's tap ends the one playing; with no next it goes on */
	private void endCurrent() {
		if (!mWrapPlayer.isStoped()) {
			mPlayer.stopPlayVideo(false);
		}
	}

	public void playPrevious() {
		if (mPlayedIndex <= 0) {
			return;
		}
		play(mPlayedVideos.get(--mPlayedIndex));
	}

	private void play(Video video) {
		// 本页播过的同一视频 (列表各有各的副本): 收藏状态取最近那一份的
		for (Video played : mPlayedVideos) {
			if (played != video && played.wid.equals(video.wid)) {
				video.saved = played.saved;
			}
		}
		mAskedPlaylist = null;
		if (mCurVideo == null || !StringUtil.isNotNull(video.playlist) || !video.playlist.equals(mCurVideo.playlist)) {
			mPlaylistVideos.clear();
		}
		mCurVideo = video;
		mHasOfflinePlay = false;
		if (mVideoSource != VideoSource.TOPIC_VIDEO) {
			mVideoSource = StringUtil.isNull(video.playlist) ? VideoSource.RELATE_VIDEO : VideoSource.RELATE_PLAYLIST;
		}
		// the related list is the current video's; offline the local videos show instead
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_relate_video, RelateVideosFragment.getInstance()).commitNow();
		boolean online = NetworkUtil.isConnected(this);
		findViewById(R.id.frame_relate_video).setVisibility(online ? View.VISIBLE : View.GONE);
		findViewById(R.id.frame_local_video).setVisibility(online ? View.GONE : View.VISIBLE);
		// the rooms on air recommended beside the video
		RecomLiveHeaderView recomLive = (RecomLiveHeaderView) findViewById(R.id.recom_live_header);
		// a replay's anchor shows only beside that replay: the view keeps the last one it was given
		recomLive.findViewById(R.id.rlayout_anchor_info).setVisibility(View.GONE);
		recomLive.loadLiveData();
		recomLive.showLiveRecomHeader(online);
		showPlayHeader(video);
		// 竖屏时视频的标题、话题和收藏/缓存/分享; the one header serves each video: a topic row hidden for the last shows again
		View info = findViewById(R.id.play_media_info);
		info.findViewById(R.id.llv_topics).setVisibility(View.VISIBLE);
		((MediaInfoHeaderView) info).setVideo(video);
		// 暂停时的广告是上一个视频的; 电视上的也是 (投屏结束, 可再投这一个)
		mPlayer.getPlayView().hidePauseAd();
		if (DlnaHelper.isShooting) {
			DlnaHelper.getInstance().stop();
		}
		if (StringUtil.isNotNull(video.playlist) && mPlaylistVideos.isEmpty()) {
			loadPlaylistVideos(video.playlist, false);
		}
		mWrapPlayer.play(video);
	}

	/** 顶部卡片: 来源变了或视频不在卡片的列表里时换一张, 否则标出正在播的 */
	private void showPlayHeader(Video video) {
		if (mCardController == null || mCardController.needRefreshHeader(video, mPlayFrom)) {
			mCardController = PlayCardControllerManager.getHeaderController(this, video, mPlayFrom);
			ViewGroup header = (ViewGroup) findViewById(R.id.frame_play_header);
			header.removeAllViews();
			header.addView(mCardController.getHeaderView());
			if (BasePlayCardController.FLAG_FROM_SEARCH_VIDEO.equals(mPlayFrom)) {
				// the card's referCid is its page's (psresult_v), no topic to filter the search by
				mCardController.loadData(video, Math.max(0, getIntent().getIntExtra("position", 0)),
						null, getIntent().getStringExtra("query"));
			} else {
				mCardController.loadData(video);
			}
		}
		mCardController.setPlayFlag(video);
	}

	/** 趣单的视频; play 为 true 时载入后从头播放 */
	private void loadPlaylistVideos(final String playlist, final boolean play) {
		mAskedPlaylist = playlist;
		ParamBuilder pb = new ParamBuilder();
		pb.append("qdid", playlist);
		ServiceManager.getNetworkService().get(WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.getInstance().PLAYLIST_VIDEOS),
				new RequestListener() {
					@Override
					public void onComplete(int status, String content) {
						if (!playlist.equals(mAskedPlaylist)) {
							return;
						}
						PlaylistVideosContent pvc = JsonUtil.fromJson(content, PlaylistVideosContent.class);
						if (isFinishing() || pvc == null || CommonUtil.isEmpty(pvc.videos)) {
							if (play) {
								CommonUtil.showToast(PlayActivity.this, R.string.net_error, Toast.LENGTH_SHORT);
							}
							return;
						}
						mPlaylistVideos.clear();
						for (Video v : pvc.videos) {
							v.playlist = playlist;
							mPlaylistVideos.add(v);
						}
						if (play) {
							mPlayer.stopPlayVideo(false, true);
							playVideos(mPlaylistVideos.get(0), 0, getRefer());
						} else if (CommonUtil.isEmpty(mCurVideo.getUrls())) {
							// 只给了 wid 的视频 (推送): 播趣单里它的那一份
							for (Video v : mPlaylistVideos) {
								if (v.wid.equals(mCurVideo.wid)) {
									mPlayer.stopPlayVideo(false, true);
									mPlayedVideos.set(mPlayedIndex, v);
									play(v);
									break;
								}
							}
						}
					}
				});
	}

	/** 趣单里当前视频之后第一个没播过的 */
	public Video getPlaylistNextVideo() {
		int index = -1;
		for (int i = 0; i < mPlaylistVideos.size(); i++) {
			if (mPlaylistVideos.get(i).wid.equals(mCurVideo.wid)) {
				index = i;
			}
		}
		for (int i = index + 1; i < mPlaylistVideos.size(); i++) {
			if (!mPlayRecords.contains(mPlaylistVideos.get(i).wid)) {
				return mPlaylistVideos.get(i);
			}
		}
		return null;
	}

	/** 专题视频按当前视频所在的列表往下播 */
	public Video getTopicNextVideo() {
		return getPlaylistNextVideo();
	}

	/** 播放选中的相关趣单 */
	public void updatePlaylist(PlayList playlist, boolean play, boolean fromMore) {
		mVideoSource = VideoSource.RELATE_PLAYLIST;
		loadPlaylistVideos(playlist.id, play);
	}

	/** 相关趣单: 展开全部 */
	public void updateRelatePlaylistView() {
		RelateVideosFragment f = (RelateVideosFragment) getSupportFragmentManager().findFragmentById(R.id.frame_relate_video);
		if (f != null && f.mPlaylistHeader != null && mRelatePlaylistContent != null) {
			f.mPlaylistHeader.showAll(mRelatePlaylistContent.datas);
		}
	}

	/** 订阅专题后推荐的专题 */
	public void showRecomTopics(List<Topic> recomTopics, Topic topic) {
		StringBuilder sb = new StringBuilder(getString(R.string.play_topic_liked, topic.name));
		if (!CommonUtil.isEmpty(recomTopics)) {
			for (Topic t : recomTopics) {
				sb.append(' ').append(t.name);
			}
		}
		CommonUtil.showToast(this, sb.toString(), Toast.LENGTH_SHORT);
	}

	public void showTopicVideosViewFromCache(Topic topic) {
		if (topic != null) {
			TopicVideosActivity.invoke(this, topic, getRefer());
		}
	}

	/** 列表上滑时收起播放窗底部的动作栏, 下滑时展开 */
	public void animaBottomBar(MotionEvent event) {
		View bar = mWrapPlayer.getView() == null ? null : mWrapPlayer.getView().findViewById(R.id.rl_fragment_actionbar);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mLastTouchY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && bar != null
				&& Math.abs(event.getY() - mLastTouchY) > android.view.ViewConfiguration.get(this).getScaledTouchSlop()) {
			// a tap's drift (within the touch slop) is no slide
			bar.setVisibility(event.getY() < mLastTouchY ? View.GONE : View.VISIBLE);
		}
	}

	/** 播放模式: 1 竖屏, 0 横屏 */
	public int getScreenMode() {
		return mWrapPlayer.getPlayMode();
	}

	/** 分享来源: 竖屏或横屏播放 */
	public int getShareSource() {
		return mWrapPlayer.getPlayMode();
	}

	/** 横屏时收起下方列表 (列表上滑收起的动作栏放出); 竖屏时离线 (显示本地视频) 仍不显示相关 */
	public void changePlayMode(int mode) {
		if (mode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			mWrapPlayer.getView().findViewById(R.id.rl_fragment_actionbar).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.frame_relate_video).setVisibility(mode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| findViewById(R.id.frame_local_video).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/** 抓屏录制层 (在播放页布局里时) */
	public void showSnapRecordView(boolean show) {
		View record = findViewById(R.id.touch_record_snap_view);
		if (record != null) {
			record.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/** 收藏或缓存后提示一次: 可以抓屏做成趣图 */
	public void showCreateSnapDialog() {
		PrefsUtil.saveCommonBooleanPrefs("sp_show_snap_tip", false);
		new AlertDialog.Builder(this).setMessage(R.string.play_create_snap_tip)
				.setPositiveButton(R.string.play_create_snap, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						// as the bar's 抓屏: a guest signs in first
						if (!Session.getInstance().isLogined()) {
							LoginControllerActivity.invoke(PlayActivity.this, 0, getRefer(), getString(R.string.login_tip_commmon), "");
						} else {
							showSnapRecordView(true);
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/** 开始播放时记下这个视频 */
	public void recordHistory() {
		if (mCurVideo != null && !mPlayRecords.contains(mCurVideo.wid)) {
			mPlayRecords.add(mCurVideo.wid);
		}
	}

	/** 播放区高度: 0 随播放器, 否则 (听模式) 只留标题栏高 */
	public void initPlayArea(int height) {
		mPlayArea.getLayoutParams().height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
		mPlayArea.requestLayout();
	}
}
