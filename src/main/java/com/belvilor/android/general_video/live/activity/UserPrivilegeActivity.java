/*
 * Shows the user's privileges as four swipeable tabs whose fragments are built once in initView
 * and held in mFragments. initExtra runs first so the source refer from the launching intent
 * reaches each fragment. The pager adapter, the tab listener, onActivityResult and onBackPressed
 * all index mFragments, the last two at the pager's current item.
 */
package com.belvilor.android.general_video.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.fragment.UserBadgeFragment;
import com.belvilor.android.general_video.live.fragment.UserGradeAndCarsFragment;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.CustomViewPager;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.widget.PageSlidingIndicator;

public class UserPrivilegeActivity extends BaseActivity{

    public static String TYPE_GRADE = "type_grade";
    public static String TYPE_CARS = "type_cars";
    public static String TYPE_STARS = "type_stars";

    /**
     * Tab fragments in pager order: grade, stars, badge, cars. The adapter's count is this array's
     * length, and titles come from R.array.tab_privilege by the same index, so that array needs at
     * least as many entries.
     */
    private BaseFragment[] mFragments;
    private CustomViewPager mViewPager;

    /**
     * Source refer read from the launching intent, null when the extra is absent; passed to every
     * fragment and to Analytics.
     */
    private String mSourceRefer;


    /**
     * 跳转到我的特权界面
     */
    public static void invoke(Context context,String mSourceRefer) {
        Intent intent = new Intent(context,UserPrivilegeActivity.class);
        // Stored under "source_refer", the same key initExtra reads back.
        intent.putExtra("source_refer",mSourceRefer);
        context.startActivity(intent);
    }

    @Override
    public String getRefer(){
        return "my_right";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(R.layout.layer_privilege_view);
        // initExtra must run before initView so mSourceRefer is already set when the fragments are
        // created.
        initExtra();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, including returns from other screens, with this page's refer,
        // the source refer and getReferSeq().
        Analytics.getInstance().onPageStart("refer:"+getRefer(),"source:"+mSourceRefer,"rseq:"+getReferSeq());

    }

    private void initExtra(){
        Intent intent = getIntent();
        if(intent == null){
            finish();
        }else {
            mSourceRefer = intent.getStringExtra("source_refer");
        }
    }

    private void initView(){
        mTitleBar.mTitleContent.setText("我的特权");
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mFragments = new BaseFragment[4];
        mFragments[0] = UserGradeAndCarsFragment.getInstance(TYPE_GRADE,mSourceRefer);
        mFragments[1] = UserGradeAndCarsFragment.getInstance(TYPE_STARS,mSourceRefer);
        mFragments[2] = UserBadgeFragment.getInstance(mSourceRefer);
        mFragments[3] = UserGradeAndCarsFragment.getInstance(TYPE_CARS, mSourceRefer);
        PageSlidingIndicator indicator = (PageSlidingIndicator) findViewById(R.id.page_indicator);
        mViewPager = (CustomViewPager) findViewById(R.id.v_view_pager);
        final TabPageIndicatorAdapter mPagerAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        indicator.setViewPager(mViewPager);
        indicator.setShouldExpand(true);
        indicator.setTextSizeId(R.dimen.text_size_mid);
        // Page changes reach TabPageChangeListener through the indicator rather than through the
        // pager directly.
        indicator.setOnPageChangeListener(new TabPageChangeListener());
    }

    /**
     * Keeps only the visible tab's fragment active: on selection it pauses the neighbour on each
     * side and resumes the selected one. Example: selecting position 2 pauses fragments 1 and 3
     * and resumes 2; at position 0 only fragment 1 is paused, since no left neighbour exists.
     */
    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageSelected(int position) {
            if (position-1 >= 0) {
                mFragments[position-1].onFragmentPause();
            }
            if(position+1<mFragments.length){
                mFragments[position+1].onFragmentPause();
            }
            if (position == 0) {
                mFragments[position].onFragmentResume();
            } else {
                mFragments[position].onFragmentResume();
            }
        }

        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Serves fragments straight from mFragments; FragmentPagerAdapter calls getItem only when no
     * fragment for that position is already held by the FragmentManager.
     */
    public class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public String[] mTitles = getResources().getStringArray(R.array.tab_privilege);

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.length;
        }

        @Override
        public Fragment getItem(int index) {
            return mFragments[index];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to whichever fragment is at the pager's current item.
        mFragments[mViewPager.getCurrentItem()].onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The current fragment decides: the activity closes only when its onBackPressed returns
        // true, and false keeps the screen open.
        if (mFragments[mViewPager.getCurrentItem()].onBackPressed()) {
            super.onBackPressed();
        }
    }
}
