/*
 * Shows one topic's videos in two swipeable tabs, recommendations and rankings, under a title bar
 * with a follow button, a blurred header image and a floating mute and feedback window. Callers
 * start it through the invoke overloads, which pass the topic and log the referral before starting
 * it for result. onCreate reads the extras, builds the pager and fragments, and picks the opening
 * tab from the stored liked state. Lifecycle calls, mute toggles and auto-play messages are
 * forwarded to whichever fragment is selected, and finish reports to the caller whether the liked
 * state differs from the one read at creation.
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.image.ImageCache;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.components.TopicLike;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.dialog.MAlertDialog;
import com.belvilor.android.general_video.feedback.FbFloatingWs;
import com.belvilor.android.general_video.share.sina.SinaAgent;
import com.belvilor.android.general_video.ui.extendviews.HorizontalScrollTopicsView;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.fragments.TopicOrdersBigModelFragment;
import com.belvilor.android.general_video.ui.fragments.TopicRecomBigModelFragment;
import com.belvilor.android.general_video.ui.widget.blur.BlurImageView;
import com.belvilor.android.general_video.ui.widget.indicator.TabPageIndicator;
import com.belvilor.android.general_video.ui.widget.indicator.TitleProvider;

import java.io.File;
import java.util.List;

public class TopicVideosActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Tab indices double as indices into the adapter's fragment array and as ViewPager positions,
	 * so they must match the order in which initView fills the array.
	 */
	public static final int TAB_REC = 0;
	public static final int TAB_RANK = 1;

	/**
	 * Liked state as read when the view was built; finish compares it with the stored state to
	 * tell the caller whether a refresh is needed.
	 */
	public boolean initLiked;

	private FbFloatingWs mFloatingWin;

	private Topic mTopic;
	private ViewPager mViewPager;
	/**
	 * Read from the intent and passed back unchanged to the caller in finish.
	 */
	private boolean backNoRefresh;
	/**
	 * Current liked state shown on the title-bar button, updated on clicks and after returning
	 * from child screens.
	 */
	private boolean topicLiked;

	private View mRecomTopicsView;

	private IndicatorAdapter mAdapter;
	/**
	 * Message 1 starts playback of the current video in the selected tab's list; the guard drops
	 * messages that arrive before the fragments exist.
	 */
	public Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(mAdapter == null || mAdapter.mFragments == null || mAdapter.mFragments.length == 0){
				return;
			}
			switch (msg.what) {
			case 1:
				// The list view is null-checked because the fragment may not have created its
				// views yet.
				if(getSelectTab() == TAB_REC && ((TopicRecomBigModelFragment)mAdapter.mFragments[TAB_REC]).mListView != null){
					((TopicRecomBigModelFragment)mAdapter.mFragments[TAB_REC]).mListView.playCurrentVideo();
				}else if(getSelectTab() == TAB_RANK && ((TopicOrdersBigModelFragment)mAdapter.mFragments[TAB_RANK]).mListView != null){
					((TopicOrdersBigModelFragment)mAdapter.mFragments[TAB_RANK]).mListView.playCurrentVideo();
				}
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Convenience overloads end in one of the two full invoke methods, defaulting backNoRefresh to
	 * false and referCid to null.
	 */
	public static void invoke(Activity context, Topic topic,String refer){
		invoke(context,topic,refer,false);
	}

	public static void invoke(Activity context, Topic topic,String refer,String referCid){
		invoke(context,topic,refer,false,referCid);
	}

	/**
	 * @param backNoRefresh 返回后是否不刷新当前专题
	 */
	public static void invoke(Activity context, Topic topic,String refer,boolean backNoRefresh){
		invoke(context,topic,refer,backNoRefresh,null);
	}

	/**
	 * @param backNoRefresh 是否是推荐专题页返回，不刷新
	 * @param referCid 来源专题id
	 */
	public static void invoke(Activity context, Topic topic,String refer,boolean backNoRefresh,String referCid){
		// Starts this screen with request code 103, so when this activity opens another instance,
		// the result arrives in the 103 branch of onActivityResult; referCid is only logged, not
		// passed.
		Intent intent = new Intent();
		intent.setClass(context, TopicVideosActivity.class);
		intent.putExtra("topic", topic);
		intent.putExtra("backNoRefresh", backNoRefresh);
		context.startActivityForResult(intent,103);
		Analytics.getInstance().event("ldcc","tid:"+ topic.cid,"refer:"+refer,"referCid:"+referCid);
	}

	public static void invoke(Context context, Topic topic, String refer, String referCid, int pos){
		invoke(context, topic, refer, referCid, pos, 0);
	}

	/**
	 * @param pos 来源列表中的位置
	 * @param type 来源类型(小视频处为4)
	 */
	public static void invoke(Context context, Topic topic, String refer, String referCid, int pos, int type){
		// This overload does not put backNoRefresh, so the new screen reads false, and it casts
		// the context to Activity to start for result.
		Intent intent = new Intent(context, TopicVideosActivity.class);
		intent.putExtra("topic", topic);
		((Activity) context).startActivityForResult(intent, 103);
		Analytics.getInstance().event("ldcc", "tid:" + topic.cid, "refer:" + refer, "referCid:" + referCid, "pos:" + pos, "type:" + type);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_topic_videos);
		enableAnalytics(false);
		// initExtra must run before initView and the event below, since both read mTopic.
		initExtra();
		initView();
		Analytics.getInstance().event("ec","tid:"+mTopic.cid);
	}

	@Override
	public String getRefer() {
		// Tab 0 gives one referral code and any other tab the other; the code is sent with like,
		// unlike and feedback events.
		return getSelectTab() == 0?"ptr":"pto";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the visible fragment is resumed or paused here; the hidden one is paused by the
		// page-change listener when tabs switch.
		mAdapter.mFragments[getSelectTab()].onFragmentResume();
		mFloatingWin.refreshMuteIv();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAdapter.mFragments[getSelectTab()].onFragmentPause();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initExtra() {
		mTopic = (Topic) getIntent().getSerializableExtra("topic");
		backNoRefresh = getIntent().getBooleanExtra("backNoRefresh", false);
	}

	public void play(Video video,int pos,String refer){
		PlayActivity.invoke(this, video, pos, refer, mTopic.cid);
	}

	private void initView(){
		mFloatingWin = new FbFloatingWs(this);
		mFloatingWin.showMuteIv();
		mFloatingWin.showBubbleTv();
		mFloatingWin.getMuteIv().setOnClickListener(this);
		mFloatingWin.getBubbleTv().setOnClickListener(this);

		mTitleBar.setTitleBgResource(R.color.transparent);
		mTitleBar.mTitleContent.setText(mTopic.name);
		mTitleBar.mImageMenu.setVisibility(View.GONE);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mTopicLike.setVisibility(View.VISIBLE);
		mTitleBar.mTopicLike.setOnClickListener(this);

		BlurImageView blurView = (BlurImageView)findViewById(R.id.blur_title_view);
		// The header is blurred from the cached topic image on disk: the file name is the cache
		// hash key of the topic image URL for this cid, plus a ".0" suffix.
		blurView.doBlur(new File(FileHelper.getImagesDir(),ImageCache.hashKeyForDisk(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, mTopic.cid)) + ".0"));

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mAdapter = new IndicatorAdapter(getSupportFragmentManager());
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.page_indicator);

		// The array is filled before setAdapter so the pager's first getCount call sees two
		// fragments rather than zero.
		mAdapter.mFragments = new BaseFragment[2];
		mAdapter.mFragments[TAB_REC] = TopicRecomBigModelFragment.getInstance(mTopic);
		mAdapter.mFragments[TAB_RANK] = TopicOrdersBigModelFragment.getInstance(mTopic);

		mAdapter.mTitles = getResources().getStringArray(R.array.topic_fragment_name);
		mViewPager.setAdapter(mAdapter);

		indicator.setViewPager(mViewPager);
		indicator.setOnPageChangeListener(new TabPageChangeListener());

		initLiked = topicLiked = TopicDao.getInstance().liked(mTopic.cid);
		// A followed topic opens on the recommendation tab, an unfollowed one on the ranking tab;
		// indicator and pager are both set so they agree.
		indicator.setCurrentItem(topicLiked?TAB_REC:TAB_RANK);
		mViewPager.setCurrentItem(topicLiked?TAB_REC:TAB_RANK);
		initTopicLike(topicLiked);
	}

	/**
	 * Sets text, background and text colour of the follow button for the given state; the click
	 * handlers apply the same three styles inline.
	 */
	private void initTopicLike(boolean isLiked){
		if(isLiked){
			mTitleBar.mTopicLike.setText(R.string.topic_liked);
			mTitleBar.mTopicLike.setBackgroundResource(R.drawable.bg_action_like_sel);
			mTitleBar.mTopicLike.setTextColor(getResources().getColor(R.color.text_color_gray));
		}else{
			mTitleBar.mTopicLike.setText(R.string.action_like_topic);
			mTitleBar.mTopicLike.setTextColor(getResources().getColor(R.color.white));
			mTitleBar.mTopicLike.setBackgroundResource(R.drawable.bg_action_like_normal_white);
		}
	}

	/**
	 * Refreshes the fragment on the tab that is not shown, so it holds fresh data when the user
	 * swipes to it.
	 */
	public void refreshOtherAdapter(){
		if(getSelectTab() == TAB_REC){
			mAdapter.mFragments[TAB_RANK].refreshData();
		}else{
			mAdapter.mFragments[TAB_REC].refreshData();
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mTitleBar.mTopicLike){
			// Unfollowing asks for confirmation and changes state only in the dialog's callback,
			// while following applies at once and then offers related topics.
			if(topicLiked){
				MAlertDialog.showAlert(mContext, "", R.string.app_cancel_unlike_topic,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						topicLiked = false;
						TopicLike.doUnlike(TopicVideosActivity.this.mTopic, true, TopicVideosActivity.this.getRefer(),TopicVideosActivity.this.mTopic.cid);
						TopicVideosActivity.this.mTitleBar.mTopicLike.setText(R.string.action_like_topic);
						TopicVideosActivity.this.mTitleBar.mTopicLike.setTextColor(TopicVideosActivity.this.getResources().getColor(R.color.white));
						TopicVideosActivity.this.mTitleBar.mTopicLike.setBackgroundResource(R.drawable.bg_action_like_normal_white);
					}
				});
			}else{
				topicLiked = true;
				TopicLike.doLike(mTopic, false, getRefer(),mTopic.cid);
				mTitleBar.mTopicLike.setText(R.string.topic_liked);
				mTitleBar.mTopicLike.setBackgroundResource(R.drawable.bg_action_like_sel);
				mTitleBar.mTopicLike.setTextColor(getResources().getColor(R.color.text_color_gray));
				showRecomTopics();
			}
		}else if(v == mFloatingWin.getMuteIv()){
			toggleMute(mFloatingWin.getMuteIv());
		}else if(v == mFloatingWin.getBubbleTv()){
			FeedbackCenterActivity.invoke(this);
			// Opening the feedback screen clears the unread count on the bubble.
			mFloatingWin.setCount(0);
			Analytics.getInstance().event("fec","refer:"+getRefer());
		}
	}

	public int getSelectTab(){
		return mViewPager.getCurrentItem();
	}

	/**
	 * Muting is handled by the selected tab's list view, which is given the icon to update.
	 */
	private void toggleMute(ImageView iv){
		switch (getSelectTab()) {
		case TAB_REC:
			((TopicRecomBigModelFragment)mAdapter.mFragments[0]).mListView.toggleMute(iv);
			break;
		case TAB_RANK:
			((TopicOrdersBigModelFragment)mAdapter.mFragments[1]).mListView.toggleMute(iv);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Fragments are destroyed before the superclass teardown.
		mAdapter.destory();
		super.onDestroy();
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("extra_topic_from_recom_like", backNoRefresh);
		// Reports a change when the stored state differs from the state at creation: liked at
		// start, unliked now gives true; liked, unliked and liked again gives false.
		data.putExtra("extra_topic_change_like", initLiked != TopicDao.getInstance().liked(mTopic.cid));
		setResult(Activity.RESULT_OK, data);
		// The floating window is removed here so it does not outlive this screen.
		if(mFloatingWin != null){
			mFloatingWin.remove();
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled; any other result goes straight to the share handler below.
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 100:
					/**播放页面返回**/
					topicLiked = TopicDao.getInstance().liked(mTopic.cid);
					initTopicLike(topicLiked);
					// With data present the switch breaks and the share handler runs; with no data
					// the method returns early and skips it.
					if(data != null){
						boolean isPlayOffline = data.getBooleanExtra("extra_play_offline",false);
						if(isPlayOffline){
							// After offline playback only the visible tab is reloaded.
							mAdapter.mFragments[mViewPager.getCurrentItem()].refreshData();
						}
						break;
					}
					return;
				case 103:
					/**来源页面更新专题状态**/
					// this topic may have been followed or not further on: its key is re-read, as after the play page
					topicLiked = TopicDao.getInstance().liked(mTopic.cid);
					initTopicLike(topicLiked);
					// Both tabs reload only when the child screen reports a changed liked state;
					// otherwise the method returns before the share handler.
					if(data != null && data.getBooleanExtra("extra_topic_change_like",false)){
						mAdapter.refresh();
						break;
					}
					return;
				default:
					break;
			}
		}
		/**微博分享所需方法**/
		SinaAgent.getInstance().shareSsoHandler(requestCode, resultCode, data);
	}

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Resumes the chosen fragment and pauses its neighbours; with two tabs, selecting 0
			// pauses 1 and selecting 1 pauses 0.
			mAdapter.mFragments[position].onFragmentResume();
			if(position-1 >= 0){
				mAdapter.mFragments[position-1].onFragmentPause();
			}
			if(position+1 < mAdapter.mFragments.length){
				mAdapter.mFragments[position+1].onFragmentPause();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Holds the fragments and tab titles; both arrays are assigned from outside after construction
	 * and are indexed by the same tab position.
	 */
	public class IndicatorAdapter extends FragmentPagerAdapter implements TitleProvider {

		public BaseFragment[] mFragments;
		public String[] mTitles;

		public IndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return mFragments[i];
		}

		@Override
		public int getCount() {
			// Returns zero while the array is unset, so the pager can query the adapter before it
			// is filled.
			return mFragments == null ? 0 : mFragments.length;
		}

		/**
		 * Calls destroy on every fragment; when the array is unset it does nothing.
		 */
		public void destory(){
			if(mFragments != null){
				for (BaseFragment bf : mFragments) {
					bf.destroy();
				}
			}
		}

		public void refresh(){
			if(mFragments != null){
				for (BaseFragment bf : mFragments) {
					bf.refreshData();
				}
			}
		}

		@Override
		public String getTitle(int position) {
			// Titles come from a string-array resource and must have at least as many entries as
			// there are fragments.
			return mTitles[position];
		}
	}

	/**
	 * Prefers the recommendation tab's related topics and falls back to the ranking tab's when
	 * that list is empty; returns null when neither tab's content has loaded.
	 */
	private List<Topic> getRecomTopics(){
		List<Topic> recomTopics = null;
		if(((TopicRecomBigModelFragment)mAdapter.mFragments[TAB_REC]).mVideosContent != null){
			recomTopics = ((TopicRecomBigModelFragment)mAdapter.mFragments[TAB_REC]).mVideosContent.getRecomTopics();
		}
		if(CommonUtil.isEmpty(recomTopics) && ((TopicOrdersBigModelFragment)mAdapter.mFragments[TAB_RANK]).mVideosContent != null){
			recomTopics = ((TopicOrdersBigModelFragment)mAdapter.mFragments[TAB_RANK]).mVideosContent.getRecomTopics();
		}
		return recomTopics;
	}

	/**
	 * Restores the floating window hidden by showRecomTopics and detaches the overlay from the
	 * window's content root.
	 */
	public void hideRecomTopics(){
		mFloatingWin.setVisibility(View.VISIBLE);
		((ViewGroup)getWindow().findViewById(android.R.id.content)).removeView(mRecomTopicsView);
	}

	/**
	 * 展示推荐专题
	 */
	private void showRecomTopics(){
		// Nothing is shown when there are no related topics, so following such a topic only
		// updates the button.
		List<Topic> recomTopics = getRecomTopics();
		if(!CommonUtil.isEmpty(recomTopics)){
			mFloatingWin.setVisibility(View.GONE);
			// The overlay is added to the window's content root so it covers the whole screen,
			// including the pager, and the floating window is hidden under it.
			mRecomTopicsView = LayoutInflater.from(mContext).inflate(R.layout.include_show_recom_topics, null);
			((ViewGroup)getWindow().findViewById(android.R.id.content)).addView(mRecomTopicsView);
			HorizontalScrollTopicsView hstView = (HorizontalScrollTopicsView) mRecomTopicsView.findViewById(R.id.hsl_recom_topics);
			hstView.setCurTopic(mTopic);
			hstView.setColseable(0);
			hstView.setRefer("pto_l");
			hstView.setTopics(recomTopics);
			// Tapping anywhere on the overlay dismisses it through hideRecomTopics.
			mRecomTopicsView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideRecomTopics();
				}
			});
		}
	}
}
