/*
 * Shows compact video rows mixed with banner ads. getView picks the row type from each item's
 * class, inflates a holder or reuses one, and hands video rows to the subclass's setVideoInfo,
 * while it sizes and binds ad rows itself. Tapping an ad starts an APK download, after a
 * confirmation dialog unless the network type is 1. analyticsScanedWids batches view events
 * through the DAO, and getVideos with getVideoIndex find a video among only the Video items.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.Ad;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ad.download.ApkDownloadNotice;
import com.belvilor.android.general_video.dialog.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoListSmallAdapter<T> extends AbsListAdapter<T> {

	/**
	 * These type ids must stay within 0..VIEW_TYPE_COUNT-1, because ListView indexes its recycled
	 * views by them.
	 */
	protected static final int TYPE_CUSTOM_VIEW = 0;

	protected static final int TYPE_AD_VIEW = 1;
	
	protected static final int VIEW_TYPE_COUNT = 2;
	
	protected String mFormatStr;
	
	/**
	 * Sent with each ad impression event and each ad download event.
	 */
	public String mRefer;

	/**
	 * Public, so setVideoInfo implementations in any package can reach its views.
	 */
	public class ViewHolder {
		public ImageView videoIv;
		public TextView titleTv;
		public TextView watchCountTv;
		public TextView pubTimeTv;
		public TextView durationTv;
		public ImageView videoLocal;
	}

	class AdViewHolder {
		RelativeLayout mAdContainer;
		ImageView mAdView;
	}
	
	public VideoListSmallAdapter(Context context, String refer) {
		super(context);
		mRefer = refer;
		mFormatStr = context.getString(R.string.video_play_count_time);
	}
	/**
	 * 每次一条视频被扫描到就去存下来,每5条视频分析一次
	 * @param video
	 * @param cid
	 * @param refer
	 * @param position
	 */
	protected void analyticsScanedWids(Video video ,String cid,String refer, int position) {
		// Only the position is set on the event, and the other three attribute values are sent as
		// 0. Once saveCountOf returns five or more events, each one is flagged sent, updated and
		// appended as wid#ctag#attr~, with ~cid added to tids, and a single event is logged
		// without a referCid.
		LdwEvent lEventNew = new LdwEvent(video.wid, cid, video.ctag, video.hashCode(), refer);
		lEventNew.position = position;

		List<LdwEvent> eventDb = LdwEventDao.getInstance().saveCountOf(lEventNew);
		if (eventDb.size() >= 5) {
			StringBuilder wids = new StringBuilder();
			StringBuilder tids = new StringBuilder();
			for (LdwEvent event : eventDb) {
				event.isSend = 1;
				LdwEventDao.getInstance().update(event);

				tids.append("~").append(event.cid);
				wids.append(event.wid).append("#");
				wids.append(event.ctag).append("#");
				wids.append(CommonUtil.generalVideoAttr(event.position, 0, 0, 0)).append("~");
			}
			Analytics.getInstance().event("ldw", "wids:" + wids.toString(),"refer:" + refer, "tids:" + tids.toString());
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Any item that is not a Video, null included, is treated as an ad and cast to Ad in
		// getView; there is no empty-list check, so position must be within the list.
		if(mList.get(position) instanceof Video) {
			return TYPE_CUSTOM_VIEW;
		}else {
			return TYPE_AD_VIEW;
		}
	}
	
	/**
	 * Logs an impression on every bind. A tap shows a toast when offline, downloads at once when
	 * getNetType returns 1, and otherwise asks first; the click event is logged only when the
	 * download actually starts.
	 */
	public void setAdInfo(AdViewHolder holder, final Ad ad) {
		ImageUtil.loadImage(ad.bannerImage, holder.mAdView);
		Analytics.getInstance().event("adp", "refer:" + mRefer, "tp:" + ad.app);
		holder.mAdView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!NetworkUtil.isConnected(mContext)) {
					CommonUtil.showToast(mContext, "目前网络不畅，请稍后下载", 0);
				} else {
					if(NetworkUtil.getNetType() == 1) {
						//wifi 免流量
						new ApkDownloadNotice(mContext, ad).downloadApkAndNotice();
						Analytics.getInstance().event("acp", "refer:" + mRefer, "tp:" + ad.app);
					}else {
						//提示是否下载
						MAlertDialog.showAlert(mContext, "", R.string.download_ad_apk_tip, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new ApkDownloadNotice(mContext, ad).downloadApkAndNotice();
								Analytics.getInstance().event("acp", "refer:" + mRefer, "tp:" + ad.app);
							}
						});
					}
				}
				
			}
		});
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		AdViewHolder adHolder = null;
		int type = getItemViewType(position);
		// A null convertView means a new row, whose holder is kept in its tag; ListView passes
		// back only views of the same type, so the later casts of the tag match.
		if (convertView == null) {
			if(type == TYPE_CUSTOM_VIEW) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_video_small_model, null);
				holder = new ViewHolder();
			
				holder.titleTv = (TextView) convertView.findViewById(R.id.video_title);
				holder.videoIv = (ImageView) convertView.findViewById(R.id.video_list_thumbnail);
				holder.watchCountTv = (TextView) convertView.findViewById(R.id.tv_watch_count);
				holder.pubTimeTv = (TextView) convertView.findViewById(R.id.tv_pub_time);
				holder.durationTv = (TextView) convertView.findViewById(R.id.tv_duration);
				holder.videoLocal = (ImageView) convertView.findViewById(R.id.img_local);
				convertView.setTag(holder);
			}else if(type == TYPE_AD_VIEW){
				adHolder = new AdViewHolder();
				convertView = mInflater.inflate(R.layout.include_ad_small_view, null);
				adHolder.mAdContainer = (RelativeLayout) convertView.findViewById(R.id.v_ad_container);
				adHolder.mAdView = (ImageView) convertView.findViewById(R.id.img_ad_view);
				convertView.setTag(adHolder);
			}
		} else {
			if(type == TYPE_CUSTOM_VIEW) {
				holder = (ViewHolder) convertView.getTag();
			}else if(type == TYPE_AD_VIEW){
				adHolder = (AdViewHolder)convertView.getTag();
			}
		}
		if(type == TYPE_CUSTOM_VIEW) {
			setVideoInfo(convertView, position, holder);
		} else if(type == TYPE_AD_VIEW) {
			// The container is resized before binding, because a recycled ad row may have held a
			// banner with another ratio.
			Ad ad = (Ad)mList.get(position);
			layoutAdWrap(adHolder.mAdContainer, ad);
			setAdInfo(adHolder, ad);
		}
		return convertView;
	}
	
	/***
	 * 布局广告容器大小
	 * @param wrapView
	 * @param ad
	 */
	protected void layoutAdWrap(RelativeLayout wrapView, Ad ad) {
		// The width here is the screen minus two 10 dp margins: on a 1080 px screen where 10 dp is
		// 30 px, the width is 1020, and the default 0.25 gives 255 px. bannerImageSize is read as
		// widthxheight with no clamping, and the width passed to the params is still MATCH_PARENT.
		float ratio = 0.25f;
		if(!TextUtils.isEmpty(ad.bannerImageSize)) {
			String[] adSize = ad.bannerImageSize.split("x");
			if(adSize != null && adSize.length > 1) {
				ratio = Float.parseFloat(adSize[1]) / Float.parseFloat(adSize[0]);
			}
		}
		int width = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 10.0f) * 2;
		int height = (int) (width * ratio);
		wrapView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
	}
	
	public abstract void setVideoInfo(View container, int position, ViewHolder holder);

	public List<Video> getVideos() {
		// Returns null when nothing is bound, otherwise a new list of only the Video items in
		// adapter order, with ads dropped.
		if(CommonUtil.isEmpty(mList)) {
			return null;
		}
		List<Video> videos = new ArrayList<Video>();
		for(T item: mList) {
			if(item instanceof Video) {
				videos.add((Video)item);
			}
		}
		return videos;
	}
	
	public  int getVideoIndex(List<Video> videos, Video video) {
		// Matches by wid against the video-only list; 0 is returned for a first-place match and
		// also when the list is empty or has no match.
		if(CommonUtil.isEmpty(videos)) {
			return 0;
		}
		for(int i = 0; i < videos.size(); i ++) {
			if(videos.get(i).wid.equals(video.wid)) {
				return i;
			}
		}
		return 0;
	}
}
