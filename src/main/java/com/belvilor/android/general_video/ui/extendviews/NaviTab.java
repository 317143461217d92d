/*
 * Bottom navigation bar with four tabs (recom, topic, offline, me) kept in step with a ViewPager.
 * Each tab view carries its page index as a tag. A click only moves the pager to that index, and
 * the pager's onPageSelected callback then repaints the tabs, so the highlight follows the pager
 * rather than the click. setViewPager registers this view as the pager's listener, and every page
 * event is forwarded to one optional outside listener, which must be given through
 * setOnPageChangeListener rather than set on the pager. The selected icons and colour depend on
 * the stored profile.
 */
package com.belvilor.android.general_video.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;

public class NaviTab extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private TextView mTvRecom;
	private TextView mTvTopic;
	private TextView mTvOffline;
	private TextView mTvMe;
	
	private TextView mTipDot;

	private int mSelectedTab;
	/**
	 * Maps tab index 0 to 3 to its TextView, so setSelectTab can go from a pager position to a
	 * view.
	 */
	private SparseArray<TextView> mTabCache;

	/**
	 * Drawable ids for the selected state of each tab; the unselected icons are fixed inside the
	 * set*Selected methods.
	 */
	private int mTabRecomRes;
	private int mTabTopicRes;
	private int mTabOfflineRes;
	private int mTabMeRes;
	/**
	 * A colour resource id, not a colour value; it is resolved through getResources() each time a
	 * tab is painted.
	 */
	private int mSelectColor;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mPageChangeListener;

	public NaviTab(Context context) {
		super(context);
		init();
	}

	public NaviTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

    @TargetApi(11)
    public NaviTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_tab, this);

		mTvRecom = (TextView) findViewById(R.id.tv_tab_recom);
		mTvTopic = (TextView) findViewById(R.id.tv_tab_topic);
		mTvOffline = (TextView) findViewById(R.id.tv_tab_offline);
		mTvMe = (TextView) findViewById(R.id.tv_tab_me);
		
		mTipDot = (TextView)findViewById(R.id.tv_tip_dot);

		mTvMe.setOnClickListener(this);
		mTvOffline.setOnClickListener(this);
		mTvTopic.setOnClickListener(this);
		mTvRecom.setOnClickListener(this);

		// The tag values are the pager page indexes, so the pager's pages must come in the order
		// recom, topic, offline, me.
		mSelectedTab = 0;
		mTvRecom.setTag(0);
		mTvTopic.setTag(1);
		mTvOffline.setTag(2);
		mTvMe.setTag(3);

		mTabCache = new SparseArray<TextView>();
		mTabCache.put((Integer) mTvRecom.getTag(), mTvRecom);
		mTabCache.put((Integer) mTvTopic.getTag(), mTvTopic);
		mTabCache.put((Integer) mTvOffline.getTag(), mTvOffline);
		mTabCache.put((Integer) mTvMe.getTag(), mTvMe);
		
		mTabRecomRes = R.drawable.ic_tab_home_sel;
		mTabTopicRes = R.drawable.ic_tab_channel_sel;
		mTabOfflineRes = R.drawable.ic_tab_offline_sel;
		mTabMeRes = R.drawable.ic_tab_me_sel;
		mSelectColor = R.color.blue_normal;
		
		// general_women swaps in the _wm icons and red; general_aged and general_child change only
		// the text colour; any other value, null included, keeps the default icons and blue.
		String profile = PrefsUtil.getProfile();
		if("general_women".equals(profile)) {
			mTabRecomRes = R.drawable.ic_tab_home_sel_wm;
			mTabTopicRes = R.drawable.ic_tab_channel_sel_wm;
			mTabOfflineRes = R.drawable.ic_tab_offline_sel_wm;
			mTabMeRes = R.drawable.ic_tab_me_sel_wm;
			mSelectColor = R.color.red_normal;
		} else if ("general_aged".equals(profile)) {
			mSelectColor = R.color.yellow_normal;
		} else if ("general_child".equals(profile)) {
			mSelectColor = R.color.green_normal;
		}
	}

	/**
	 * Selected means the profile's icon and colour, unselected means the gray default icon; the
	 * three methods below do the same for the other tabs.
	 */
	private void setRecomSelected(boolean isSelected) {
		if(isSelected) {
			mTvRecom.setCompoundDrawablesWithIntrinsicBounds(0, mTabRecomRes, 0, 0);
			mTvRecom.setTextColor(getResources().getColor(mSelectColor));
		} else {
			mTvRecom.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_home, 0, 0);
			mTvRecom.setTextColor(getResources().getColor(R.color.text_color_gray));
		}
	}

	private void setTopicSelected(boolean isSelected) {
		if(isSelected) {
			mTvTopic.setCompoundDrawablesWithIntrinsicBounds(0, mTabTopicRes, 0, 0);
			mTvTopic.setTextColor(getResources().getColor(mSelectColor));
		} else {
			mTvTopic.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_channel, 0, 0);
			mTvTopic.setTextColor(getResources().getColor(R.color.text_color_gray));
		}
	}

	private void setOfflineSelected(boolean isSelected) {
		if(isSelected) {
			mTvOffline.setCompoundDrawablesWithIntrinsicBounds(0, mTabOfflineRes, 0, 0);
			mTvOffline.setTextColor(getResources().getColor(mSelectColor));
		} else {
			mTvOffline.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_offline, 0, 0);
			mTvOffline.setTextColor(getResources().getColor(R.color.text_color_gray));
		}
	}

	private void setMeSelected(boolean isSelected) {
		if(isSelected) {
			mTvMe.setCompoundDrawablesWithIntrinsicBounds(0, mTabMeRes, 0, 0);
			mTvMe.setTextColor(getResources().getColor(mSelectColor));
		} else {
			mTvMe.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_me, 0, 0);
			mTvMe.setTextColor(getResources().getColor(R.color.text_color_gray));
		}

	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		if(mViewPager != null) {
			// Replaces whatever listener the pager had; passing null leaves the old pager's
			// listener in place.
			mViewPager.setOnPageChangeListener(this);
		}
	}

	/**
	 * Also repaints directly, so the highlight is right even when no pager is set.
	 */
	public void setCurrentTab(int currentTab) {
		if(mViewPager != null) {
			mViewPager.setCurrentItem(currentTab, false);
		}
		setSelectTab(currentTab);
	}
	
	/**
	 * The dot is shown only for counts above zero; for example 0 hides it, though its text is
	 * still set to "0".
	 */
	public void setTipDotCount(int count){
		if (count > 0){
			mTipDot.setVisibility(View.VISIBLE);
		}else {
			mTipDot.setVisibility(View.GONE);
		}
		mTipDot.setText(count+"");
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mPageChangeListener = listener;
	}

	/**
	 * An index outside 0 to 3 finds no cached view, so the lookup gives null, no branch matches
	 * and the highlight is left unchanged.
	 */
	private void setSelectTab(int tab) {
		if(mTabCache.get(tab) == mTvRecom) {
			setRecomSelected(true);
			setTopicSelected(false);
			setOfflineSelected(false);
			setMeSelected(false);
		} else if(mTabCache.get(tab) == mTvTopic) {
			setRecomSelected(false);
			setTopicSelected(true);
			setOfflineSelected(false);
			setMeSelected(false);
		} else if(mTabCache.get(tab) == mTvOffline) {
			setRecomSelected(false);
			setTopicSelected(false);
			setOfflineSelected(true);
			setMeSelected(false);
		} else if(mTabCache.get(tab) == mTvMe) {
			setRecomSelected(false);
			setTopicSelected(false);
			setOfflineSelected(false);
			setMeSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Only moves the pager; repainting waits for onPageSelected. With no pager set, a click
		// updates mSelectedTab but changes nothing on screen.
		mSelectedTab = (Integer)v.getTag();
		if(mViewPager != null) {
			mViewPager.setCurrentItem(mSelectedTab, false);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(mPageChangeListener != null) {
			mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Repaints before forwarding, so the outside listener sees the bar already updated.
		mSelectedTab = position;
		setSelectTab(mSelectedTab);
		if(mPageChangeListener != null) {
			mPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if(mPageChangeListener != null) {
			mPageChangeListener.onPageScrollStateChanged(state);
		}
	}
}
