/*
 * Shows the headline sub-topics of a given Topic as swipeable tabs. invoke passes the Topic as a
 * serializable extra and starts this screen for a result. onCreate reads the topic, sets up the
 * views and starts RequestDataTask. That task fetches headlineTopics JSON for the current profile
 * on a background thread and fills IndicatorAdapter with one HeadlineFragment per topic.
 * TabPageChangeListener then resumes the selected fragment and pauses the others near it, and
 * finish always reports RESULT_OK to the caller.
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.TopicContent;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.fragments.HeadlineFragment;
import com.belvilor.android.general_video.ui.widget.blur.BlurImageView;
import com.belvilor.android.general_video.ui.widget.indicator.TabPageIndicator;
import com.belvilor.android.general_video.ui.widget.indicator.TitleProvider;

import java.util.List;

public class HeadlineActivity extends BaseActivity implements LoadStatusView.OnLoadErrorListener{

	private Topic mTopic;
	private ViewPager mViewPager;
	private TabPageIndicator mPageIndicator;
	private LoadStatusView mStatusView;
	private IndicatorAdapter mAdapter;


	public static void invoke(Activity context, Topic topic){
		Intent intent = new Intent();
		intent.setClass(context, HeadlineActivity.class);
		intent.putExtra("topic", topic);
		// Request code 108 identifies this screen's result to the launching activity.
		context.startActivityForResult(intent, 108);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_headline_topic);
		// initExtra must run before initView, which reads mTopic.name, and initView must run
		// before requestData, whose task uses mStatusView and mAdapter.
		initExtra();
		initView();
		requestData();
		registListener();
	}

	private void initExtra() {
		// Without a "topic" extra this is null, and initView then throws on mTopic.name.
		mTopic = (Topic) getIntent().getSerializableExtra("topic");
	}

	private void initView() {
		mTitleBar.setTitleBgResource(R.color.transparent);
		mTitleBar.mTitleContent.setText(mTopic.name);
		mTitleBar.mImageMenu.setVisibility(View.GONE);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mTopicLike.setVisibility(View.GONE);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);

		BlurImageView bv = (BlurImageView) findViewById(R.id.blur_title_view);
		bv.doBlur(R.drawable.ic_headline);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mPageIndicator = (TabPageIndicator) findViewById(R.id.page_indicator);
		mAdapter = new IndicatorAdapter(getSupportFragmentManager());
	}

	private void registListener() {
		mStatusView.setLoadErrorListener(this);
	}

	@Override
	public void finish() {
		// Setting the result here covers every way of leaving, including the back button, which
		// finishes the activity.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Destroys each created fragment; this does nothing if the data never loaded, because
		// mFragments is still null.
		mAdapter.destory();
		super.onDestroy();
	}

	@Override
	public String getRefer() {
		return "pheadline";
	}

	@Override
	public void onError() {
		// Retry requested from the load-error view simply runs the whole fetch again.
		requestData();
	}

	private void requestData(){
		new RequestDataTask().execute();
	}

	private class RequestDataTask extends AsyncTask<Void, Void, String>{

		private String getRequestUrl() {
			ParamBuilder pb = new ParamBuilder();
			// The profile fills the %s slot, and WaquAPI.parseGetUrl combines the path with
			// ParamBuilder's parameter list.
			String path = String.format(WaquAPI.getInstance().getHost() + "v2.1/m/and/%s/headlineTopics.json", PrefsUtil.getProfile());
			String url = WaquAPI.parseGetUrl(pb.getParamList(), path);
			return url;
		}

		@Override
		protected void onPreExecute() {
			mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = getRequestUrl();
			// A blocking request, which is allowed here because doInBackground runs off the UI
			// thread.
			String json = ServiceManager.getNetworkService().getSync(url);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
			TopicContent tc = JsonUtil.fromJson(result, TopicContent.class);
			// An unparseable, failed or empty reply falls to the else branch, which shows an empty
			// state when online and a network error when offline.
			if(tc != null && !CommonUtil.isEmpty(tc.datas)){
				mAdapter.setList(tc.datas);
				// The adapter is attached only after setList, so the pager never sees a count of
				// 0. The indicator is bound after the pager has its adapter.
				mViewPager.setAdapter(mAdapter);
				mPageIndicator.setViewPager(mViewPager);
				mPageIndicator.setOnPageChangeListener(new TabPageChangeListener());
			}else{
				mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
			}
		}
	}
	private class TabPageChangeListener implements ViewPager.OnPageChangeListener{

		/**
		 * Starts at 0 because the pager opens on the first tab.
		 */
		private int mLastPosition = 0;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The pages next to the selected one are paused, as is the previously selected page
			// when it lies further away.
			mAdapter.mFragments[position].onFragmentResume();
			if(position - 1 >= 0){
				mAdapter.mFragments[position - 1].onFragmentPause();
			}
			if(position + 1 < mAdapter.mFragments.length){
				mAdapter.mFragments[position + 1].onFragmentPause();
			}
			// Example: jumping from tab 0 to tab 3 pauses tabs 2 and 4 as neighbours and tab 0
			// here. Moving from 2 to 3 skips this step, because tab 2 was already paused as a
			// neighbour.
			if(Math.abs(mLastPosition - position) > 1){
				mAdapter.mFragments[mLastPosition].onFragmentPause();
			}
			mLastPosition = position;
		}
	}

	public class IndicatorAdapter extends FragmentPagerAdapter implements TitleProvider{

		/**
		 * Null until setList runs, which is why getCount returns 0 and destory checks for null.
		 */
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
			return mFragments == null ? 0 : mFragments.length;
		}

		public void destory(){
			if(mFragments != null){
				for (BaseFragment bf : mFragments) {
					bf.destroy();
				}
			}
		}

		/**
		 * Titles and fragments are filled in the same loop, so index i in both arrays refers to
		 * list item i.
		 */
		public void setList(List<Topic> list){
			mTitles = new String[list.size()];
			mFragments = new BaseFragment[list.size()];
			for (int i = 0, len = list.size(); i < len; i++) {
				mTitles[i] = list.get(i).name;
				mFragments[i] = HeadlineFragment.getInstance(list.get(i));
			}
		}

		@Override
		public String getTitle(int position) {
			return mTitles[position];
		}
	}
}
