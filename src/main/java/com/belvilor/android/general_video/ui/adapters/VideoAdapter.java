/*
 * Supplies video rows to a list and, while a download runs, updates one bound row's progress views
 * from messages posted to the VideoDownloader singleton. onCreateItemCard picks the card class
 * from the refer string, so one adapter serves several screens. initHandler must run before
 * download messages can arrive: it creates the DownloadHandler and the speed formatter and
 * registers the handler, and releaseHandler unregisters it and drops both. A card calls
 * setDownloadView to bind its row, and handleMessage then updates that row only while it is on
 * screen.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_video.components.OfflineSpaceDialog;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.MyDownloadActivity;
import com.belvilor.android.general_video.ui.card.AbstractCard;
import com.belvilor.android.general_video.ui.card.CardDownLoadVideoView;
import com.belvilor.android.general_video.ui.card.CardFullScreenPlayListView;
import com.belvilor.android.general_video.ui.card.CardPlVideoSavedView;
import com.belvilor.android.general_video.ui.card.CardSaveVideoView;
import com.belvilor.android.general_video.ui.card.CardZeroCacheVideoView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class VideoAdapter extends AbsCardAdapter<Video> {
	/**
	 * Null until initHandler and again after releaseHandler; cards get it through this adapter.
	 */
	public DownloadHandler mDownloadHandler;
	/**
	 * Pattern "#.0" gives one decimal, e.g. 1.5 becomes "1.5". While null, generalDownloadSpeed
	 * always reports KB/s.
	 */
	private DecimalFormat mDecimalFormat;
	private Video mPlayVideo;
	
	public VideoAdapter(Context c, String refer) {
		super(c, refer);
	}

	/**
	 * Gets item card type.
	 * @see com.belvilor.android.general_video.ui.adapters.AbsCardAdapter#getItemCardType(int)
	 */
	@Override
	public int getItemCardType(int position) {
		// Every position uses type 0, matching the single type reported by getCardTypeCount.
		return 0;
	}

	@Override
	public int getCardTypeCount() {
		return 1;
	}

	@Override
	public AbstractCard<Video> onCreateItemCard(ViewGroup parent, int position, int type) {
		AbstractCard<Video> card;
		// Unknown refer values fall back to the same card as "pzerom". Only the cards given this
		// adapter can reach its handler.
		if("pmym_f".equals(mRefer)){
			card = new CardSaveVideoView(mContext, mRefer);
		}else if("pmyv".equals(mRefer)){
			card = new CardDownLoadVideoView(mContext, mRefer, this);
		}else if("bd_qd".equals(mRefer)){
			card = new CardPlVideoSavedView(mContext, mRefer);
		}else if("pzerom".equals(mRefer)){
			card = new CardZeroCacheVideoView(mContext, mRefer, this);
		} else if("pplayb".equals(mRefer)){
			card = new CardFullScreenPlayListView(mContext, mRefer, this);
		}else{
			card = new CardZeroCacheVideoView(mContext, mRefer, this);
		}
		// Each new card carries the adapter's referring ids.
		card.mReferCid = mReferCid;
		card.mReferWid = mReferWid;
		return card;
	}

	public void initHandler() {
		// The handler and formatter are created once. Later calls reuse them but still
		// re-register, so the downloader's handler points back at this adapter.
		if (mDownloadHandler == null) {
			mDecimalFormat = new DecimalFormat("#.0");
			mDownloadHandler = new DownloadHandler();
		}
		VideoDownloader.getInstance().setHandler(mDownloadHandler);
	}

	public void deleteVideoByPos(int position) {
		// Positions at or past the end of the list are ignored.
		if(position < getList().size()){
			getList().remove(position);
			notifyDataSetChanged();
		}
	}

	public void setPlayVideo(Video video){
		mPlayVideo = video;
	}

	public Video getPlayVideo(){
		return mPlayVideo;
	}

	public void releaseHandler(){
		// Unregistering first stops the downloader from posting here. Clearing the formatter makes
		// later speed text fall back to KB/s.
		VideoDownloader.getInstance().setHandler(null);
		if (mDownloadHandler != null) {
			mDownloadHandler = null;
		}
		mDecimalFormat = null;
	}

	public void initDownLoadView() {
		if (mDownloadHandler != null) {
			mDownloadHandler.initDownLoadView();
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that calls initHandler, and it tracks only one bound row at a time.
	 */
	public class DownloadHandler extends Handler {
		private long mStartTime;
		private TextView mDownloadProgressTv;
		private TextView mDownloadView;
		private ProgressBar mProgressBar;
		/**
		 * This is a list position that includes header rows, because it is compared with the
		 * list's visible positions.
		 */
		private int mPosition;
		/**
		 * This holds the previous progress value. Zero means no sample yet, so the first speed is
		 * 0.
		 */
		private int preDownLoadSize = 0;
		/**
		 * A start message sets this so the next progress message refreshes the whole list once.
		 */
		private boolean isStart = false;
		private Video mVideo;

		public void setDownloadView(int position, TextView downloadTv, TextView downloadProgressTv, ProgressBar progressBar, Video video) {
			// Header rows count in visible positions. With one header, adapter position 3 is
			// stored as 4.
			mPosition = ((ListView)mView).getHeaderViewsCount()+position;
			mDownloadView = downloadTv;
			mDownloadProgressTv = downloadProgressTv;
			mProgressBar = progressBar;
			mVideo = video;
		}

		public void initDownLoadView() {
			// mVideo stays set. Start and progress messages return early until setDownloadView
			// binds views again.
			mDownloadView = null;
			mDownloadProgressTv = null;
			mProgressBar = null;
		}

		private void checkStart(){
			// Until any row has been bound, each message refreshes the list.
			if(mVideo == null && mDownloadView == null){
				notifyDataSetChanged();
			}
		}

		@Override
		public void handleMessage(Message msg) {
			checkStart();
			// Finish and error messages do not need the bound views and are always handled.
			boolean needsRow = msg.what != 2 && msg.what != 3;
			if(mDownloadView == null && needsRow){
				return;
			}
			int fPosition = mView.getFirstVisiblePosition();
			int lPosition = mView.getLastVisiblePosition();

			// Start and progress messages are dropped while the bound row is outside the visible
			// range.
			if (needsRow && (mPosition < fPosition || mPosition > lPosition)) {
				return;
			}

			// Message codes: 0 start, 1 progress, 2 finished, 3 error.
			switch (msg.what) {
			// download started
			case 0:
				mStartTime = System.currentTimeMillis();
				preDownLoadSize = 0;
				isStart = true;
				break;
			// download progress
			case 1:
				if(isStart){
					notifyDataSetChanged();
					isStart = false;
				}
				Video video = (Video) msg.obj;
				// Progress for any video other than the bound one leaves the views unchanged.
				if(video.wid.equals(mVideo.wid)){
					if (mStartTime == 0) {
						mStartTime = System.currentTimeMillis();
					}
					// arg1 is the amount downloaded so far and arg2 the total length. Percentages
					// are shown only when the total is positive.
					int curPos = msg.arg1;
					int length = msg.arg2;
					long time = 0;
					long downSpeed = 0;
					// This is the number of whole seconds since the previous sample, because
					// mStartTime is reset after each one.
					time = (System.currentTimeMillis() - mStartTime) / 1000;
					StringBuilder sb = new StringBuilder();
					if (length > 0) {
						// Example: 512 of 1024 gives 0.5, which shows "50%" and progress 50. A
						// scale of 1 or more shows "99%", while the bar reaches 100 at exactly 1.
						float scale = (float) curPos / (float) length;
						NumberFormat percentFormat = NumberFormat.getPercentInstance();
						sb.append(percentFormat.format(scale < 1 ? scale : 0.99));
						if (mDownloadProgressTv != null) {
							int progress = scale <= 1.0f ? (int) (scale * 100) : 99;
							mProgressBar.setProgress(progress);
						}
					}
					if (mDownloadProgressTv != null) {
						mDownloadProgressTv.setText(sb.toString());
					}

					int dSize = 0;
					if (preDownLoadSize == 0) {
						dSize = 0;
					} else {
						// This is the absolute change since the last sample. For example, 2000
						// then 3000 gives 1000.
						dSize = curPos >= preDownLoadSize ? curPos - preDownLoadSize : preDownLoadSize - curPos;
					}
					// A zero-second interval counts as one second to avoid dividing by zero. So
					// 1000 over 2 seconds gives 500, and a sub-second gap gives the raw
					// difference.
					downSpeed = dSize / (time == 0 ? 1 : time);
					sb = new StringBuilder();
					sb.append(generalDownloadSpeed(downSpeed));
					preDownLoadSize = curPos;
					mStartTime = System.currentTimeMillis();
					if (mDownloadView != null) {
						mDownloadView.setText(sb.toString());
					}
				}
				break;
			// download finished
			case 2:
				// Only a MyDownloadActivity host is told of completion.
				if(mContext!=null&&mContext instanceof MyDownloadActivity){
					((MyDownloadActivity)mContext).loadVideoSuccess(mVideo);
				}
				break;
			// download error
			case 3:
				notifyDataSetChanged();
				// The context must be a BaseActivity here, or the cast throws.
				OfflineSpaceDialog.check((BaseActivity) mContext);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Values of 1024 or more are divided by 1024 and labelled MB/s, e.g. 1536 gives "1.5MB/s".
	 * Smaller values print as-is, e.g. "800KB/s".
	 */
	private String generalDownloadSpeed(long bSpeed) {
		StringBuilder sb = new StringBuilder();
		if (mDecimalFormat != null && bSpeed >= 1024)
			sb.append(mDecimalFormat.format(bSpeed / 1024D) + "MB/s");
		else
			sb.append(bSpeed + "KB/s");
		return sb.toString();
	}
}
