/*
 * Hosts the app's four-tab home screen: a ViewPager backed by a fixed array of four fragments
 * (like, topics, local, me), a tab strip bound to that pager, and a floating window with a mute
 * button and a feedback bubble. onCreate fills the fragment array before building the views,
 * because the pager adapter reads it, then wires the listeners and a broadcast receiver that
 * refreshes fragments and the local-video tip dot when local videos are added or removed. A push
 * intent can carry a wid and an action; the wid is looked up in the offline, zerom, scan and keep
 * stores, and the video is then downloaded, kept or played. Results from child screens are routed
 * by request code to refresh particular fragments. On destroy the ldw and lpw events are reported
 * to analytics and marked sent.
 */
package com.belvilor.android.general_video.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.dao.ScanVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.LpwEvent;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.keeper.Keeper;
import com.belvilor.android.general_video.components.LocalVideoUtils;
import com.belvilor.android.general_video.components.OfflineSpaceDialog;
import com.belvilor.android.general_video.feedback.FbFloatingWs;
import com.belvilor.android.general_video.feedback.FetchFeedbackInfoTask;
import com.belvilor.android.general_video.forcerecomm.ForceRecommChecker;
import com.belvilor.android.general_video.share.sina.SinaAgent;
import com.belvilor.android.general_video.ui.extendviews.NaviTab;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.fragments.LikeFragment;
import com.belvilor.android.general_video.ui.fragments.LocalFragment;
import com.belvilor.android.general_video.ui.fragments.MeFragment;
import com.belvilor.android.general_video.ui.fragments.TopicsFragment;
import com.belvilor.android.general_video.search.ui.SearchActivity;
import com.belvilor.android.general_video.utils.ShortcutsUtil;
import com.belvilor.android.general_video.utils.SystemBarUtil;
import com.belvilor.android.general_video.utils.UpdateUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		FetchFeedbackInfoTask.OnFetchedFeedbackInfoListener, ViewPager.OnPageChangeListener {
	
	/**
	 * Positions in mFragments and in the pager; the rest of this class indexes the array with the
	 * same literal numbers 0 to 3.
	 */
	public static final int TAB_LIKE = 0;
	public static final int TAB_TOPIC = 1;
	public static final int TAB_LOCAL= 2;
	public static final int TAB_ME= 3;
	
	private ViewPager mViewPager;
	private IndicatorAdapter mIndicatorAdapter;
	private NaviTab mNaviTab;

	private String mPollVideoAction; //推送消息触发的请求
	private String mPollVideoWid; //推送消息的Id

	/**
	 * Counts behind the local tab's tip dot. tipLocalNewVideos sets them, clearLocalTip zeroes
	 * them, and onPageSelected uses them to choose where the local list scrolls.
	 */
	private int mOfflineVideoCount;
	public int mZeromVideoCount;
	
	/**
	 * Filled once in initData in the order like, topics, local, me; each cast to a concrete
	 * fragment type in this class relies on that order.
	 */
	private BaseFragment[] mFragments;
	public FbFloatingWs mFloatingWin;
	
	private LocalVideoTipReceiver mLocalVideoTipReceiver;

	/**
	 * Time of the last back press that showed the exit toast; 0 means there has been none yet.
	 */
	private long mBackPressedTime;
	/** 上次选中的 tab, 隔页跳转时暂停它 */
	private int mLastTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_main);
		SystemBarUtil.setStatusBarMainColor(this);
        enableAnalytics(false);
		// Order matters here: the extras read by initExtra feed doPollVideoAction below,
		// mFragments must exist before initView sets the pager adapter, and registListener needs
		// the views that initView creates.
		initExtra();
		initData();
		initView();
		registListener();
		registReceivers();
		tipLocalNewVideos();
		OfflineSpaceDialog.check(this);
		ShortcutsUtil.createShortcut(this);
		UpdateUtil.checkBackgroundDate(this, false);
		WaquApplication.getInstance().startAutoDownload();
    	doPollVideoAction();
		tipTryUse();
		launchPlayForOtherWid();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // setIntent replaces the stored intent, so initExtra and launchPlayForOtherWid read the
        // new extras instead of those from the launching intent.
        setIntent(intent);
		initExtra();
		doPollVideoAction();
		tipTryUse();
		launchPlayForOtherWid();
	}
	
	private void tipTryUse() {
		ForceRecommChecker.getInstance().launchCheck(mContext);
	}


	/**
	 * 初始化推送消息
	 */
	private void initExtra() {
		// Only a non-empty wid updates the pending request; an intent without one leaves any
		// earlier unresolved wid and action in place.
		String wid = getIntent().getStringExtra("notification_extra");
		if(!StringUtil.isNull(wid)) {
			mPollVideoWid = wid;
			mPollVideoAction = getIntent().getStringExtra("notification_action_key");
			Analytics.getInstance().event("lvc", "wid:" + wid);
		}
	}

	private void initData() {
		// The array length, 4, is the pager's page count.
		mFragments = new BaseFragment[]{LikeFragment.getInstance(),
				TopicsFragment.getInstance(),LocalFragment.getInstance(),MeFragment.getInstance()};
	}
	
	private void initView() {
		mTitleBar.setTitleBackInvalid();
		mTitleBar.mTopicLike.setVisibility(View.GONE);
		mTitleBar.mImageMenu.setVisibility(View.GONE);
		mTitleBar.mImageLogo.setImageResource(R.drawable.ic_title_icon);
		mTitleBar.mImageSearch.setOnClickListener(this);
		
		mFloatingWin = new FbFloatingWs(this);
		mFloatingWin.showMuteIv();
		mFloatingWin.showBubbleTv();
		
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mNaviTab = (NaviTab) findViewById(R.id.v_navi_tab);
		
		mIndicatorAdapter = new IndicatorAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mIndicatorAdapter);
		mNaviTab.setViewPager(mViewPager);
		// Starting on tab 0 matches the default value 0 of mLastTab, so the first onPageSelected
		// compares against the right tab.
		mNaviTab.setCurrentTab(0);
		// The feedback count comes back through onFetchedInfoCount and is shown on the bubble.
		FetchFeedbackInfoTask task = new FetchFeedbackInfoTask();
		task.setFetchedListener(this);
		task.start();
	}
	
	@Override
	public void onPopupWindowAction(boolean isOpen) {
		super.onPopupWindowAction(isOpen);
		if(mFloatingWin != null) {
			mFloatingWin.setVisibility(isOpen?View.GONE:View.VISIBLE);
		}
	}

	/**
	 * 处理推送消息请求
	 */
	private void doPollVideoAction() {
		// Searches the offline, zerom, scan and keep stores in that order and takes the first
		// match.
		if(!TextUtils.isEmpty(mPollVideoWid)) {
			Video video = OfflineVideoDao.getInstance().getForEq(OfflineVideo.class, "wid", mPollVideoWid);
			if(null == video) {
				video = ZeromVideoDao.getInstance().getForEq(ZeromVideo.class, "wid", mPollVideoWid);
			}
			if(null == video) {
				video = ScanVideoDao.getInstance().getForEq(ScanVideo.class, "wid", mPollVideoWid);
			}
			if(null == video) {
				video = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", mPollVideoWid);
			}
			if(null != video) {
				// The wid is cleared only when a video was found. A wid that matches nothing stays
				// pending and is tried again on the next call from onNewIntent.
				mPollVideoWid = null;
				// ac_offline saves a new OfflineVideo built from the match and queues its
				// download; ac_save keeps it with refer ppv; any other or missing action plays it
				// from position 0.
				if ("ac_offline".equals(mPollVideoAction)) {
					OfflineVideo oVideo = new OfflineVideo(video);
					OfflineVideoDao.getInstance().save(oVideo);
					DownloadHelper.getInstance().download(oVideo);
				} else if("ac_save".equals(mPollVideoAction)) {
					Keeper.keep(mContext, null, video, "ppv", true);
				} else{
					PlayActivity.invoke(this, video, 0, "ppv", "");
				}
			}
		}
	}
	
	private void launchPlayForOtherWid() {
		// When the force_install_video extra is present, that video is played with the refer of
		// the current tab.
		Video video = (Video) getIntent().getSerializableExtra("force_install_video");
		if(null != video) {
			play(video, 0, getRefer(), "");
		}
	}
	
	/**
	 * 播放视频
	 */
	public void play(Video video, int pos, String refer, String channelWid) {
		PlayActivity.invoke(this, video, pos, refer, channelWid);
	}

	public int getSelectTab() {
		return mViewPager.getCurrentItem();
	}
	
	public void setSelectTab(int tab) {
		mNaviTab.setCurrentTab(tab);
	}

	@Override
	public void onBackPressed() {
		// A second press within 2000 ms sets flag_app_exit and finishes. Example: a press at t and
		// another at t+1500 exits; a press at t+2500 only shows the toast again and restarts the
		// window.
		if (mBackPressedTime != 0 && System.currentTimeMillis() - mBackPressedTime <= 2000) {
			PrefsUtil.saveBooleanPrefs("flag_app_exit", true);
			finish();
		} else {
			mBackPressedTime = System.currentTimeMillis();
			CommonUtil.showToast(this, "再按一次退出", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every request code, before the switch below.
		SinaAgent.getInstance().shareSsoHandler(requestCode, resultCode, data);
		switch(requestCode) {
		case 100: //播放页
			// On return from playback the current tab's fragment is resumed. Each returned flag
			// then triggers its own refresh, so tab 0 can be refreshed more than once.
			mFragments[mViewPager.getCurrentItem()].onFragmentResume();
			if(null != data) {
				if(data.getBooleanExtra("extra_play_offline", false)) { //更换离线
					mFragments[0].refreshData();
				}
				if(data.getBooleanExtra("extra_play_page_action", false)) { //更换喜欢或收藏
					mFragments[0].refreshData();
					((LocalFragment)mFragments[2]).refreshAdapter();
				}
				if(data.getBooleanExtra("extra_topic_change_like", false)) { //更换喜欢或收藏
					mFragments[0].refreshData();
				}
			}
			break;
		case 101: //本地收藏主页
			if(null != data && data.getBooleanExtra("has_clear", false)) {
				mFragments[2].refreshData();
			}
			break;
		case 103:
			if(mFloatingWin != null) {
				mFloatingWin.refreshMuteIv();
			}
			if(null != data && data.getBooleanExtra("extra_topic_change_like", false)) {
				mFragments[0].refreshData();
			}
			break;
		case 104:
			// Any returned data reloads the like list through requestData; the like flag
			// additionally refreshes it.
			if(null != data) {
				((LikeFragment)mFragments[0]).requestData();
				if(data.getBooleanExtra("extra_topic_change_like", false)) {
					mFragments[0].refreshData();
				}
			}
			break;
		case 105:
			// Any returned data makes the topics tab show liked topics; the like flag also
			// refreshes tab 0.
			if(null != data) {
				((TopicsFragment)mFragments[1]).showLikedTopics();
				if(data.getBooleanExtra("extra_topic_change_like", false)) {
					mFragments[0].refreshData();
				}
			}
			break;
		case 106:
			if(null != data && data.getBooleanExtra("extra_topic_change_like", false)) {
				mFragments[0].refreshData();
			}
			break;
		}
	}
	
	@Override
	public String getRefer() {
		// Any index outside 0 to 3 throws instead of returning the empty default; the pager has
		// four pages, so in practice cases 0 to 3 cover every index.
		String refer = "";
		switch(getSelectTab()){
		case 0: //喜欢推荐列表页
			refer = "phome";
			break;
		case 1: //专题列表页
			refer = "ptopic";
			break;
		case 2:	//游览本地视频列表页
			refer = "pzerom";
			break;
		case 3: //我的收藏列表页
			refer = "pme";
			break;
		default:
			throw new IllegalArgumentException("refer not find");
		}
		return refer;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the selected tab's fragment is resumed and paused together with the activity.
		mFragments[getSelectTab()].onFragmentResume();
		mFloatingWin.refreshMuteIv();
		// 设置's 列表预览播放 may have changed meanwhile
		mFloatingWin.showMuteIv();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mFragments[getSelectTab()].onFragmentPause();
	}

	@Override
	protected void onDestroy() {
		// The receiver was registered on the application context, so it is unregistered here or it
		// would stay registered after the activity is gone.
		unRegistReceivers();
		mIndicatorAdapter.destroy();
		// zsc reports the number of downloaded zerom videos and the size of the offline directory.
		Analytics.getInstance().event("et");
		//零秒广场数量
		Analytics.getInstance().event("zsc", "s:"+ZeromVideoDao.getInstance().getDownloadedList(true).size(),"c:"+FileHelper.getDirSize(new File(FileHelper.getOfflineDir())));
		super.onDestroy();
		// Pending ldw and lpw events are reported and marked sent after the base teardown.
		analyticsScanedWids();
		analyticsScanedCids();
	}

	@Override
	public void finish() {
		// Both the back-press exit and any other finish path remove the floating window.
		if (mFloatingWin != null) {
			mFloatingWin.remove();
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
		// Search opens with the current tab's refer. Opening the feedback center resets the bubble
		// count to 0 and logs fec.
		if(v == mTitleBar.mImageSearch) {
			SearchActivity.invoke(this, getRefer());
		} else if(v == mFloatingWin.getMuteIv()) {
			toggleMute(mFloatingWin.getMuteIv());
		} else if(v == mFloatingWin.getBubbleTv()) {
			FeedbackCenterActivity.invoke(this);
			mFloatingWin.setCount(0);
			Analytics.getInstance().event("fec", "refer:"+getRefer());
		}
	}

	private void toggleMute(ImageView iv) {
		// Only tabs 0 and 2 have a list whose mute state is toggled; on the other tabs the click
		// does nothing.
		if(mFragments==null || iv ==null) {
			return;
		}
		switch(getSelectTab()){
		case 0:
			if(((LikeFragment)mFragments[0]).mListView != null) {
				((LikeFragment)mFragments[0]).mListView.toggleMute(iv);
			}
			break;
		case 2:
			if((LocalFragment)mFragments[2] != null) {
				((LocalFragment)mFragments[2]).mListView.toggleMute(iv);
			}
			break;
		default:
				break;
		}
	}
	
	/**
	 * Pages the shared mFragments array, so pager positions and array indices are the same.
	 */
	public class IndicatorAdapter extends FragmentPagerAdapter {
		
		public IndicatorAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			return mFragments[position];
		}

		@Override
		public int getCount() {
			// Reports 0 pages while the array is still null.
			return mFragments == null ? 0 : mFragments.length;
		}
		
		/**
		 * Called from onDestroy to release each fragment.
		 */
		public void destroy() {
			for(BaseFragment bf : mFragments) {
				bf.destroy();
			}
		}
	}
	
	/**
	 * The offline count is downloaded but unscanned offline videos. The zerom count is the
	 * unscanned zerom list after removeRepeatVideos is applied against the offline list.
	 */
	public void tipLocalNewVideos() {
		List<OfflineVideo> ovs = OfflineVideoDao.getInstance().getDownloadUnScanedList();
		mOfflineVideoCount = ovs.size();
		// The dot counts both kinds. Example: 3 offline and 2 zerom give a dot of 5; with none it is
		// hidden.
		mZeromVideoCount = LocalVideoUtils.removeRepeatVideos(ovs, ZeromVideoDao.getInstance().getDownloadUnScanedList()).size();
		mNaviTab.setTipDotCount(mOfflineVideoCount + mZeromVideoCount);
	}
	
	/**
	 * Resets both counts and the dot to 0.
	 */
	public void clearLocalTip() {
		mOfflineVideoCount = 0 ;
		mZeromVideoCount = 0;
		mNaviTab.setTipDotCount(0);
	}

	@Override
	public void onFetchedInfoCount(int infoCount) {
		// Puts the count fetched by the task started in initView on the feedback bubble.
		mFloatingWin.setCount(infoCount);
	}

	@Override
	public void onFetchedInfo(String fbInfo) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// The floating window shows only on tabs 0 and 2, the same tabs toggleMute handles.
		if(position == 0 ||position == 2) {
			mFloatingWin.setVisibility(View.VISIBLE);
		} else {
			mFloatingWin.setVisibility(View.GONE);
		}
		// The selected page is resumed; its direct neighbours and the page left are paused.
		mFragments[position].onFragmentResume();
		if(position - 1>=0) {
			mFragments[position - 1].onFragmentPause();
		}
		if(position + 1<mFragments.length) {
			mFragments[position + 1].onFragmentPause();
		}
		// A jump over more than one tab also pauses the tab that was left. Example: from 0 to 3,
		// tab 2 is paused as a neighbour and tab 0 through mLastTab; from 1 to 2 nothing extra is
		// paused, because 1 is already a neighbour.
		if(Math.abs(mLastTab - position) > 1) {
			mFragments[mLastTab].onFragmentPause();
		}
		mLastTab = position;
		// On opening the local tab with new items: if both kinds are present, the list goes to the
		// top and the dot keeps the zerom count; if only zerom is present, it smooth-scrolls to
		// the zerom section and clears the dot; if only offline is present, it goes to the top and
		// clears the dot. Example: 3 offline and 2 zerom leave a dot of 2.
		int tipNum = 0;
		//本地广场快速滚动
		if(position == 2 && ((LocalFragment)mFragments[2]).mListView != null
				&& (mZeromVideoCount != 0 || mOfflineVideoCount != 0)) {
			if(mZeromVideoCount != 0 && mOfflineVideoCount !=0 ) {
				tipNum = mZeromVideoCount;
				((LocalFragment)mFragments[2]).mListView.setSelection(0);
			}else if(mZeromVideoCount !=0 && mOfflineVideoCount ==0) {
				((LocalFragment)mFragments[2]).smoothScrollToZeroms();
			}else {
				((LocalFragment)mFragments[2]).mListView.setSelection(0);
			}
			mNaviTab.setTipDotCount(tipNum);
			// Only the offline count is cleared. With 2 zerom left, the next visit to tab 2
			// smooth-scrolls to the zerom section and clears the dot.
			mOfflineVideoCount = 0;
		}
	}

	private void registListener() {
		// The page-change listener is set on mNaviTab, not directly on the pager.
		mNaviTab.setOnPageChangeListener(this);
		mFloatingWin.getMuteIv().setOnClickListener(this);
		mFloatingWin.getBubbleTv().setOnClickListener(this);
	}

	private void registReceivers() {
		mLocalVideoTipReceiver = new LocalVideoTipReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(VideoDownloader.ACTION_LOCAL_TO_ADD);
		filter.addAction(VideoDownloader.ACTION_LOCAL_TO_REDUCE);
		filter.addAction("action_force_topic");
		// Because it is registered on the application context, unRegistReceivers must unregister
		// it there as well.
		WaquApplication.getInstance().registerReceiver(mLocalVideoTipReceiver, filter);
	}

	private void unRegistReceivers() {
		// The null check covers an activity that is destroyed before registReceivers ran.
		if(mLocalVideoTipReceiver != null) {
			WaquApplication.getInstance().unregisterReceiver(mLocalVideoTipReceiver);
		}
	}
	
	private class LocalVideoTipReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName = intent.getStringExtra("package");
			//只处理本程序来的广播
			if(!context.getPackageName().equals(packageName)) return;
			// action_force_topic only syncs the topics tab; the local add and reduce actions both
			// refresh tabs 0 and 2.
			if(intent.getAction().equals("action_force_topic")) { //强制订阅专题
				((TopicsFragment)mFragments[1]).syncLikedTopics();
			}else {
				//刷新喜欢和本地数据
				mFragments[0].refreshData();
				mFragments[2].refreshData();
				
				// The tip dot is recomputed only when the local tab is not showing and the
				// broadcast carries a zerom or offline video.
				if(mViewPager.getCurrentItem() != 2) {
					Serializable obj = intent.getSerializableExtra("waqu_extra_video");
					if(obj != null && (obj instanceof ZeromVideo || obj instanceof OfflineVideo)) {
						tipLocalNewVideos();
					}
				}
			}
		}
	}
	
	/**
	 * 通知喜欢数据更新
	 */
	public void notifyNextVideosPost() {
		// Skipped until the like fragment has content; once it does, last_post becomes the string
		// "-1".
		if(mFragments != null && ((LikeFragment)mFragments[0]).mVideoContent != null) {
			((LikeFragment)mFragments[0]).mVideoContent.last_post = String.valueOf(-1);
		}
	}
	
	/**
	 * 由refer统计本地视频列表中显示过的wid
	 */
	public static void analyticsScanedWids() { 
		//获取已经暂存的视频
		List<LdwEvent> listRefer = LdwEventDao.getInstance().getBySendGroupByRefer();
		// For each refer group, each event is marked isSend = 1 and updated before the analytics
		// call. wids gets wid#ctag#attr~ per event and tids gets ~cid per event. Example: two
		// events give wids a#t1#x~b#t2#y~ and tids ~c1~c2.
		for (LdwEvent lr : listRefer) {
			StringBuilder sb = new StringBuilder();
			StringBuilder tids = new StringBuilder();
			List<LdwEvent> ldws = LdwEventDao.getInstance().getBySend(lr.refer);
			for (LdwEvent ldw : ldws) {
				ldw.isSend = 1;
				LdwEventDao.getInstance().update(ldw);
				tids.append("~").append(ldw.cid);
				sb.append(ldw.wid).append("#");
				sb.append(ldw.ctag).append("#");
				sb.append(CommonUtil.generalVideoAttr(ldw.position, ldw.offlineable,ldw.keepable,ldw.autoOffline));
				sb.append("~");
			}
			Analytics.getInstance().event("ldw", "wids:" + sb.toString(), "refer:" + lr.refer, "tids:" + tids.toString());
		}
	}
	
	/**
	 * Uses the same scheme for lpw events under ldc, with cid#attr~ per event and every attribute
	 * except position passed as 0.
	 */
	public static void analyticsScanedCids() { 
		//获取已经暂存的视频
		List<LpwEvent> listRefer = LpwEventDao.getInstance().getBySendGroupByRefer();
		for (LpwEvent lr : listRefer) {
			StringBuilder sb = new StringBuilder();
			List<LpwEvent> ldws = LpwEventDao.getInstance().getBySend(lr.refer);
			for (LpwEvent ldw : ldws) {
				ldw.isSend = 1;
				LpwEventDao.getInstance().update(ldw);
				sb.append(ldw.cid).append("#");
				sb.append(CommonUtil.generalVideoAttr(ldw.position, 0, 0,0));
				sb.append("~");
			}
			Analytics.getInstance().event("ldc", "cids:" + sb.toString(), "refer:" + lr.refer);
		}
	}
}
