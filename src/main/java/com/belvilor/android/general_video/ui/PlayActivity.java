package com.belvilor.android.general_video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.content.CardContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放页: the play area on top, the videos played in this screen kept in order (previous/next
 * walk them) and the wids already played (the related lists skip them).
 */
public class PlayActivity extends BaseActivity {

	/** 下一个视频从哪里取 */
	public enum VideoSource {
		TOPIC_VIDEO, RELATE_PLAYLIST, RELATE_VIDEO
	}

	public VideoSource mVideoSource = VideoSource.RELATE_VIDEO;

	/** 出错或移动网络时选择了离线, 不再继续播放 */
	public boolean mHasOfflinePlay;

	private FrameLayout mPlayArea;

	private Video mCurVideo;

	private List<Video> mPlayedVideos = new ArrayList<Video>();

	private int mPlayedIndex = -1;

	private List<String> mPlayRecords = new ArrayList<String>();

	public static void invoke(Context context, Video video, int position, String refer) {
		invoke(context, video, position, refer, "");
	}

	public static void invoke(Context context, Video video, int position, String refer, String referCid) {
		context.startActivity(getIntent(context, video, position, refer).putExtra("referCid", referCid));
	}

	public static void invoke(Context context, Video video, int position, String refer, String referCid, String query) {
		context.startActivity(getIntent(context, video, position, refer).putExtra("referCid", referCid).putExtra("query", query));
	}

	/** 从动态打开 */
	public static void invoke(Context context, Video video, int position, String refer, boolean fromDynamic) {
		context.startActivity(getIntent(context, video, position, refer).putExtra("fromDynamic", fromDynamic));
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
		context.startActivity(getIntent(context, video, position, refer).putExtra("fromDynamic", fromDynamic));
	}

	public static void invoke(Context context, CardContent.Card card, int position, String refer, String referCid, String query,
			String isLike, boolean fromDynamic) {
		context.startActivity(getIntent(context, card.video, position, refer).putExtra("referCid", referCid)
				.putExtra("query", query).putExtra("isLike", isLike).putExtra("fromDynamic", fromDynamic));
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
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mPlayArea = new FrameLayout(this);
		mPlayArea.setId(View.generateViewId());
		root.addView(mPlayArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		Video video = (Video) getIntent().getSerializableExtra("video");
		if (video != null && StringUtil.isNotNull(video.wid)) {
			playVideos(video, getIntent().getIntExtra("position", 0), getIntent().getStringExtra("refer"));
		} else {
			finish();
		}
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
	 * from the current one are dropped.
	 */
	public void playVideos(Video video, int position, String refer, String referWid) {
		while (mPlayedVideos.size() > mPlayedIndex + 1) {
			mPlayedVideos.remove(mPlayedVideos.size() - 1);
		}
		mPlayedVideos.add(video);
		mPlayedIndex = mPlayedVideos.size() - 1;
		play(video);
	}

	public void playNext() {
		if (mHasOfflinePlay || mPlayedIndex + 1 >= mPlayedVideos.size()) {
			return;
		}
		play(mPlayedVideos.get(++mPlayedIndex));
	}

	public void playPrevious() {
		if (mPlayedIndex <= 0) {
			return;
		}
		play(mPlayedVideos.get(--mPlayedIndex));
	}

	private void play(Video video) {
		mCurVideo = video;
		mHasOfflinePlay = false;
		if (mVideoSource != VideoSource.TOPIC_VIDEO) {
			mVideoSource = StringUtil.isNull(video.playlist) ? VideoSource.RELATE_VIDEO : VideoSource.RELATE_PLAYLIST;
		}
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
