/*
 * Renders a mixed list of videos, ads and topic lists as large cards. getView picks a row type
 * from each item's runtime class, inflates a holder or reuses one, and sizes the card from the
 * screen width and the item's size string. It then hands video and topic rows to the subclass's
 * setViewInfo and setTopicInfo, while it binds ad rows itself. Ad rows load a banner, log an event
 * and start an APK download when tapped. Subclasses can batch view events through
 * analyticsScanedWids, and can find a video among only the Video items with getVideos and
 * getVideoIndex.
 */
package com.belvilor.android.general_video.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.Ad;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.ad.download.ApkDownloadNotice;
import com.belvilor.android.general_video.dialog.MAlertDialog;
import com.belvilor.android.general_video.popwindow.AdapterItemMenuPopupWindow;
import com.belvilor.android.general_video.ui.extendviews.HorizontalScrollTopicsView;
import com.belvilor.android.general_video.ui.extendviews.VideoCtrlAttribute;
import com.belvilor.android.general_video.ui.widget.roundimage.CircularImage;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoListBigModelAdapter<T> extends AbsListAdapter<T> {
	
	/**
	 * These type ids are returned by getItemViewType and must stay within 0..VIEW_TYPE_COUNT-1,
	 * because ListView uses them to index its pool of recycled views.
	 */
	protected static final int TYPE_CUSTOM_VIEW = 0;
	 
	protected static final int TYPE_AD_VIEW = 1; 
	
	protected static final int TYPE_TOPIC_VIEW = 2; 
	
	protected static final int VIEW_TYPE_COUNT = 3;
	
	/***
	 * 该适配器被引用的地方
	 */
	public String mRefer;
	
	protected String mFormatStr;
	
	/**
	 * 弹出选项菜单
	 */
	protected AdapterItemMenuPopupWindow mItemMenuPopWindow;
	
	/**
	 * Holds the views of one video row; they are found once when the row is inflated and reused
	 * through the row's tag afterwards.
	 */
	class CustomViewHolder {
		/** 视频包括点击的item */
		RelativeLayout mVideoWrap;
		RelativeLayout mVideoContainer;
		VideoCtrlAttribute mCtrlAttr;
		CircularImage mTopicImg;
		TextView mTopicTv;
		/** 限时下载等标识点击区域View */
		ImageView mActionImg;
		TextView mOfflineTv;
		/** item限时下载标识 */
		ImageView mOfflineImg;
		ImageView mOfflineAniImg;
	}
	
	class AdViewHolder {
		RelativeLayout mAdContainer;
		ImageView mAdView;
	}
	
	class TopicsViewHolder {
		HorizontalScrollTopicsView topicView;
	}
	
	/**
	 * refer is stored as given and sent with every ad event; the popup menu is built here with
	 * this adapter, so one menu instance serves all rows.
	 */
	public VideoListBigModelAdapter(Context context, String refer) {
		super(context);
		this.mRefer = refer;
		this.mItemMenuPopWindow = new AdapterItemMenuPopupWindow(context, this);
		mFormatStr = context.getString(R.string.video_play_count_time);
	}

	/**
	 * 每次一条视频被扫描到就去存下来,每5条视频分析一次
	 * @param video
	 * @param cid
	 * @param refer
	 * @param referCid
	 * @param position
	 * @param offlineable
	 * @param keepable
	 * @param autoOffline 
	 */
	protected void analyticsScanedWids(Video video, String cid, String refer, String referCid,int position, int offlineable, int keepable, int autoOffline) {
		// Stores one scanned video through the DAO. saveCountOf returns a list, and only when it
		// holds five or more events are all of them flagged sent, updated and reported in a single
		// event. Each event appends wid#ctag#attr~ to wids and ~cid to tids, so two events give
		// wids w1#c1#a1~w2#c2#a2~ and tids ~t1~t2.
		LdwEvent lEventNew = new LdwEvent(video.wid, cid, video.ctag, video.hashCode(), refer);
		lEventNew.position = position;
		lEventNew.offlineable = offlineable;
		lEventNew.keepable = keepable;
		lEventNew.autoOffline = autoOffline;

		List<LdwEvent> eventDb = LdwEventDao.getInstance().saveCountOf(lEventNew);
		if (eventDb.size() >= 5) {
			StringBuilder wids = new StringBuilder();
			StringBuilder tids = new StringBuilder();
			for (LdwEvent event : eventDb) {
				// Each event is flagged and written back one by one before the combined report is
				// sent.
				event.isSend = 1;
				LdwEventDao.getInstance().update(event);

				tids.append("~").append(event.cid);
				// 视频信息:wid#ctag#attr
				wids.append(event.wid).append("#");
				wids.append(event.ctag).append("#");
				wids.append(CommonUtil.generalVideoAttr(event.position, event.offlineable, event.keepable, event.autoOffline));
				wids.append("~");
			}
			Analytics.getInstance().event("ldw", "wids:" + wids.toString(), "refer:" + refer, "tids:" + tids.toString(), "referCid:" + referCid);
		}
	}
	
	/**
	 * Loads the banner and logs an impression every time a row is bound, so a row scrolled back
	 * into view logs again. On a tap with no connection, only a toast appears. When getNetType
	 * returns 1, the download starts at once. Otherwise a dialog asks first, and the download and
	 * its click event happen only in the dialog's button callback.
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
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// An empty list, or an item that is not a Video, Ad or ArrayList, falls back to the video
		// type; an ArrayList is checked by class only, and getView casts it to a list of Topic.
		if(!CommonUtil.isEmpty(mList)) {
			T obj = mList.get(position);
			if(obj instanceof Video) {
				return TYPE_CUSTOM_VIEW;
			}else if(obj instanceof Ad) {
				return TYPE_AD_VIEW;
			} else if(obj instanceof ArrayList) {
				return TYPE_TOPIC_VIEW;
			}
		}
		return TYPE_CUSTOM_VIEW;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomViewHolder holder = null;
		AdViewHolder adHolder = null;
		TopicsViewHolder topicHolder = null;
		int type = getItemViewType(position);
		// A null convertView means a new row: the layout for its type is inflated and the holder
		// is stored as the view's tag, while topic rows build their view in code instead of
		// inflating one.
		if(convertView == null) {
			if(type == TYPE_CUSTOM_VIEW) {
				holder = new CustomViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_video_big_model, null);
				holder.mVideoWrap = (RelativeLayout) convertView.findViewById(R.id.v_video_wrap);
				holder.mVideoContainer = (RelativeLayout) convertView.findViewById(R.id.v_video_container);
				holder.mCtrlAttr = (VideoCtrlAttribute)convertView.findViewById(R.id.v_ctrl_attr);
				holder.mTopicImg = (CircularImage)convertView.findViewById(R.id.img_topic);
				holder.mTopicTv = (TextView)convertView.findViewById(R.id.tv_topic);
				holder.mActionImg = (ImageView) convertView.findViewById(R.id.img_item_action);
				holder.mOfflineTv = (TextView) convertView.findViewById(R.id.tv_offline);
				holder.mOfflineImg = (ImageView) convertView.findViewById(R.id.img_offline);
				holder.mOfflineAniImg = (ImageView) convertView.findViewById(R.id.img_offline_nai);
				convertView.setTag(holder);				
			}else if(type == TYPE_AD_VIEW) {
				adHolder = new AdViewHolder();
				convertView = mInflater.inflate(R.layout.include_ad_big_view, null);
				adHolder.mAdContainer = (RelativeLayout) convertView.findViewById(R.id.v_ad_container);
				adHolder.mAdView = (ImageView) convertView.findViewById(R.id.img_ad_view);
				convertView.setTag(adHolder);	
			}else if(type == TYPE_TOPIC_VIEW) {
				topicHolder = new TopicsViewHolder();
				HorizontalScrollTopicsView view = new HorizontalScrollTopicsView(mContext);
				convertView = view;
				topicHolder.topicView = view;
				convertView.setTag(topicHolder);
			}
		}else {
			// ListView only passes back views of the same type, so the tag holds the holder
			// created for that type.
			if(type == TYPE_CUSTOM_VIEW) {
				holder = (CustomViewHolder)convertView.getTag();
			}else if(type == TYPE_AD_VIEW) {
				adHolder = (AdViewHolder)convertView.getTag();
			}else if(type == TYPE_TOPIC_VIEW) {
				topicHolder = (TopicsViewHolder)convertView.getTag();
			}
		}
		// The tags below add the header count to position, so they name the row by its ListView
		// position rather than its adapter position; position 0 with two headers gets
		// vd_wrap_tag2. The cast requires mView to be a ListView.
		int headerCount = ((ListView) mView).getHeaderViewsCount();
		if(type == TYPE_CUSTOM_VIEW) {
			Video video = (Video)getList().get(position);
			layoutVideoWrap(holder.mVideoWrap, video);
			holder.mVideoContainer.setTag("vd_container_tag"+(position + headerCount));
			holder.mVideoWrap.setTag("vd_wrap_tag"+(position + headerCount));
			holder.mCtrlAttr.setTag("vd_ctrl_attr_tag"+(position + headerCount));
			// Subclass binding runs after the card height and the position tags are set.
			setViewInfo(position, holder, convertView, video);
			final View topicImg = holder.mTopicImg;
			final View offlineImg = holder.mOfflineImg;
			// Taps on the text are forwarded to the icon beside it, so both run whatever click
			// handler the icon has; callOnClick exists only from API 15, and older systems use
			// performClick.
			holder.mOfflineTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
					  offlineImg.callOnClick();
					else offlineImg.performClick();
				}

			});

			holder.mTopicTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
						  topicImg.callOnClick();
					else topicImg.performClick();
				}

			});
		} else if(type == TYPE_AD_VIEW) {
			// Ad rows use the same vd_wrap_tag prefix as video rows, so a lookup by that tag can
			// return either kind of row.
			adHolder.mAdContainer.setTag("vd_wrap_tag"+(position + headerCount));
			layoutAdWrap(adHolder.mAdContainer, (Ad) mList.get(position));
			setAdInfo(adHolder, (Ad) mList.get(position));
		} else if(type == TYPE_TOPIC_VIEW) {
			setTopicInfo(position, topicHolder, convertView, (ArrayList<Topic>) mList.get(position));
		}
		return convertView;
	}
	
	/**
	 * setViewInfo receives the reused holder, the row view and the item already cast to Video.
	 */
	public abstract void setViewInfo(int position, CustomViewHolder holder, View container, final Video video);
	public abstract void setTopicInfo(int position, TopicsViewHolder holder, View container, ArrayList<Topic> topics);
	
	/***
	 * 布局视频块的高度
	 * @param wrapView
	 * @param video
	 */
	protected void layoutVideoWrap(RelativeLayout wrapView, Video video) {
		// The height is the screen width times height/width, parsed from videoSize written as
		// width*height and clamped to 9/16..1; a missing size, or one without two parts, keeps
		// 0.75. On a 1080 px screen, 1280*720 gives 0.5625 and 607 px, 480*640 gives 1.33, clamped
		// to 1 and 1080 px, and an empty size gives 810 px.
		int height = ScreenUtil.getScreenWidth(mContext);
		float ratio = 0.75f; //默认4:3
		if(!TextUtils.isEmpty(video.videoSize)) {
			String[] videoSize = video.videoSize.split("\\*");
			if(videoSize != null && videoSize.length > 1) {
				ratio = Float.parseFloat(videoSize[1]) / Float.parseFloat(videoSize[0]);
				if(ratio > 1f) {
					ratio = 1f;
				}else if(ratio < 9f/16f) {
					ratio = 9f/16f;
				}
			}
		}
		height = (int) (height * ratio);
		wrapView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
	}
	
	/**
	 * 布局广告容器大小
	 * @param wrapView
	 * @param ad
	 */
	protected void layoutAdWrap(RelativeLayout wrapView, Ad ad) {
		// The banner height is the screen width times height/width from bannerImageSize written as
		// widthxheight, with no clamping; both the default 0.25 and a size of 640x160 give 270 px
		// on a 1080 px screen.
		int height = ScreenUtil.getScreenWidth(mContext);
		float ratio = 0.25f;
		if(!TextUtils.isEmpty(ad.bannerImageSize)) {
			String[] adSize = ad.bannerImageSize.split("x");
			if(adSize != null && adSize.length > 1) {
				ratio = Float.parseFloat(adSize[1]) / Float.parseFloat(adSize[0]);
			}
		}
		height = (int) (height * ratio);
		wrapView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
	}
	
	/**
	 * 获取绑定的video列表
	 * @return
	 */
	public List<Video> getVideos() {
		// Returns null, not an empty list, when nothing is bound; otherwise it returns a new list
		// of only the Video items in adapter order, so ad and topic rows are dropped and the
		// indices shift.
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
	
	/**
	 * 在绑定的列表中判断一个视频的位置
	 * @param videos
	 * @param video
	 * @return
	 */
	protected int getVideoIndex(List<Video> videos, Video video) {
		// Matches by wid, so the index refers to the video-only list from getVideos, not to
		// adapter positions; 0 is returned for a match at the start, and also when the list is
		// empty or has no match.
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
