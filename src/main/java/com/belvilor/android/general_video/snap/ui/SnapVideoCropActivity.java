/*
 * Lets the user pick a segment of a local video with two seek bars and saves it as a draft snap.
 * The start bar runs over whole seconds, and the length bar's progress plus one is the length.
 * onProgressChanged keeps the segment inside the video, and showSegment shows the frame at the
 * start. On done, cut copies the segment's samples into a new mp4 without re-encoding, a JPEG of
 * the start frame becomes the cover, and the Snap is saved and then published. A draft opened
 * again keeps its Snap but gets the new files, and its old ones are deleted.
 */
package com.belvilor.android.general_video.snap.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.SnapDao;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.general_video.snap.SnapTask;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.general_video.snap.SnapHandler;
import com.belvilor.android.general_video.ui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 快拍剪辑: 在视频里选一段 (起点和时长, 以秒计), 剪出这一段存为本地草稿 (SnapDao, 我的工坊的本地草稿),
 * 草稿卡片再打开这里重选。
 */
public class SnapVideoCropActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	/** 快拍最长 30 秒, 同按住录制的上限 */
	private static final int MAX_SNAP_SECONDS = 30;

	private Snap mDraft;
	private String mVideoPath;
	private MediaMetadataRetriever mRetriever;
	/**
	 * Whole seconds, rounded down from the metadata's milliseconds: 2500 ms gives 2. It stays 0 if
	 * reading the duration fails.
	 */
	private int mDurationSec;
	private ImageView mFrameView;
	private TextView mInfoView;
	SeekBar mStartBar;
	/** 进度 + 1 为时长 */
	SeekBar mLengthBar;
	TextView mDoneView;

	/** 重选草稿 snap 的片段; 两个 invoke 的 boolean 调用方都传 true, 这里不用 */
	public static void invoke(Context context, Snap snap, boolean isLocal, String refer) {
		Intent intent = new Intent(context, SnapVideoCropActivity.class);
		intent.putExtra("snap", snap);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}

	/** siteUrl: 视频来源网页, 草稿里不存 */
	public static void invoke(Context context, String videoPath, boolean isLocal, String refer, String siteUrl) {
		Intent intent = new Intent(context, SnapVideoCropActivity.class);
		intent.putExtra("video_path", videoPath);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDraft = (Snap) getIntent().getSerializableExtra("snap");
		// A draft reopens its own clip through localPath; otherwise the path comes from the
		// intent.
		mVideoPath = mDraft != null ? mDraft.localPath : getIntent().getStringExtra("video_path");
		mRetriever = new MediaMetadataRetriever();
		try {
			mRetriever.setDataSource(mVideoPath);
			mDurationSec = (int) (Long.parseLong(mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
		} catch (RuntimeException e) {
			LogUtil.e(e);
		}
		// Shorter than one second or unreadable: the page closes before any view is built.
		if (mDurationSec < 1) {
			CommonUtil.showToast("视频无法剪辑");
			finish();
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mFrameView = new ImageView(this);
		mFrameView.setAdjustViewBounds(true);
		root.addView(mFrameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		mInfoView = new TextView(this);
		root.addView(mInfoView);
		mStartBar = new SeekBar(this);
		// Start values run from 0 to duration - 1, so the segment can begin in any whole second of
		// the video.
		mStartBar.setMax(mDurationSec - 1);
		root.addView(mStartBar);
		mLengthBar = new SeekBar(this);
		// The length starts at its maximum. For a 100 s video the max progress is 29, which gives
		// a 30 s segment, and for a 10 s video it is 9, which gives 10 s.
		mLengthBar.setMax(Math.min(MAX_SNAP_SECONDS, mDurationSec) - 1);
		mLengthBar.setProgress(mLengthBar.getMax());
		root.addView(mLengthBar);
		mDoneView = new TextView(this);
		mDoneView.setText("完成");
		mDoneView.setOnClickListener(this);
		root.addView(mDoneView);
		setContentView(root);
		// Listeners are set after the initial progress values, so those values do not trigger
		// onProgressChanged.
		mStartBar.setOnSeekBarChangeListener(this);
		mLengthBar.setOnSeekBarChangeListener(this);
		showSegment();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// 片段不超出视频: 起点后移时缩短时长
		int maxLength = mDurationSec - mStartBar.getProgress();
		if (mLengthBar.getProgress() + 1 > maxLength) {
			// This setProgress calls onProgressChanged again; the second call finds the length in
			// range and only calls showSegment.
			mLengthBar.setProgress(maxLength - 1);
		}
		showSegment();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/** 起点的画面和片段的起点、时长 */
	private void showSegment() {
		int start = mStartBar.getProgress();
		mInfoView.setText(String.format("起点 %d 秒  时长 %d 秒  (共 %d 秒)", start, mLengthBar.getProgress() + 1, mDurationSec));
		// Seconds become microseconds for getFrameAtTime, and the nearest sync frame is shown,
		// which may differ a little from the exact second.
		mFrameView.setImageBitmap(mRetriever.getFrameAtTime(start * 1000000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
	}

	@Override
	public void onClick(View v) {
		int start = mStartBar.getProgress();
		int length = mLengthBar.getProgress() + 1;
		SnapHandler.initDraftDir();
		// Both output files share this base name: name.mp4 for the clip and name.jpg for the
		// cover.
		String name = SnapHandler.SNAP_DRAFT + System.currentTimeMillis();
		Snap snap = mDraft != null ? mDraft : new Snap();
		try {
			cut(mVideoPath, name + ".mp4", start * 1000000L, (start + length) * 1000000L);
			Bitmap frame = mRetriever.getFrameAtTime(start * 1000000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			if (frame != null) {
				FileOutputStream out = new FileOutputStream(name + ".jpg");
				frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			}
		} catch (IOException | RuntimeException e) {
			LogUtil.e(e);
			// A failed cut or cover removes the partial clip and returns before the draft is
			// touched, so a draft being reselected keeps its old files.
			new File(name + ".mp4").delete();
			CommonUtil.showToast("剪辑失败");
			return;
		}
		if (mDraft == null) {
			snap.qudianId = String.valueOf(System.currentTimeMillis());
			// 标题是视频的文件名, 不带扩展名 (上传的视频也只送标题)
			String file = new File(mVideoPath).getName();
			// Cuts at the last dot only when it is not the first character: clip.v1.mp4 gives
			// clip.v1, while .hidden stays whole.
			snap.title = file.lastIndexOf('.') > 0 ? file.substring(0, file.lastIndexOf('.')) : file;
		} else {
			// 重选的草稿换成新剪出的一段
			new File(mDraft.localPath).delete();
			// The old clip and cover are deleted only after the new ones were written.
			new File(mDraft.imgUrl).delete();
		}
		snap.localPath = name + ".mp4";
		snap.imgUrl = name + ".jpg";
		// The length is stored in seconds, the same value the length bar shows.
		snap.duration = length;
		snap.created = System.currentTimeMillis();
		DaoManager.getDao(SnapDao.class).save(snap);
		CommonUtil.showToast("已存入草稿");
		// 存好草稿就发布; 发布不成时草稿留在我的工坊
		new SnapTask().publishSnap(snap);
		finish();
	}

	/** 把 [startUs, endUs] 一段的各轨原样写入 dst, 从起点前的关键帧开始, 时间从 0 计 */
	private static void cut(String src, String dst, long startUs, long endUs) throws IOException {
		MediaExtractor extractor = new MediaExtractor();
		MediaMuxer muxer = null;
		try {
			extractor.setDataSource(src);
			muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			int[] tracks = new int[extractor.getTrackCount()];
			for (int i = 0; i < tracks.length; i++) {
				extractor.selectTrack(i);
				tracks[i] = muxer.addTrack(extractor.getTrackFormat(i));
			}
			muxer.start();
			// Starts at the sync sample before startUs, so the clip can begin somewhat earlier
			// than the chosen second.
			extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			// One 1 MiB buffer is reused for every sample.
			ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			long firstUs = -1;
			// Samples from all selected tracks come in file order; the loop ends at the end of the
			// file or at the first sample later than endUs.
			while ((info.size = extractor.readSampleData(buffer, 0)) >= 0 && extractor.getSampleTime() <= endUs) {
				if (firstUs < 0) {
					firstUs = extractor.getSampleTime();
				}
				info.offset = 0;
				// Times are shifted by the first sample read, so the output starts at 0; Math.max
				// keeps a sample earlier than that one at 0.
				info.presentationTimeUs = Math.max(0, extractor.getSampleTime() - firstUs);
				info.flags = extractor.getSampleFlags();
				muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
				extractor.advance();
			}
			muxer.stop();
		} finally {
			// Both extractor and muxer are released even when the cut throws.
			extractor.release();
			if (muxer != null) {
				muxer.release();
			}
		}
	}

	@Override
	protected void onDestroy() {
		try {
			mRetriever.release();
		} catch (IOException e) {
			LogUtil.e(e);
		}
		super.onDestroy();
	}

	@Override
	public String getRefer() {
		return "psnap_crop";
	}
}
