/*
 * Shows two message tabs, comments on me and praise of me, in a ViewPager driven by a sliding
 * indicator taken from the title bar, with an unread count badge on each tab. The counts are read
 * from two shared preference counters. They are redrawn when an IM message-change broadcast
 * reaches MessageChangeReceiver, which calls back into onReceiverCallBack. onCreate reads the
 * optional "tab" extra before initView so the right page can be preselected, then registers the
 * receiver, which onDestroy unregisters. Each page switch pauses the neighbouring fragments,
 * resumes the selected one, and reloads it when its counter is above zero.
 */
package com.belvilor.android.general_video.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.receiver.MessageChangeReceiver;
import com.belvilor.android.general_video.im.receiver.ReceiverCallBack;
import com.belvilor.android.general_video.ui.fragments.BaseFragment;
import com.belvilor.android.general_video.ui.fragments.CommentPraseFragment;
import com.belvilor.android.general_video.ui.widget.PageSlidingIndicator;

public class MyMsgActivity extends BaseActivity implements ReceiverCallBack{

    /**
     * Tab indexes used as badge positions in updateMsgCount; they match the slots of mFragments,
     * so 0 is the comment page and 1 the praise page.
     */
    public static final int COMMENT_ME = 0;

    public static final int PRAISE_ME = 1;

    private ViewPager mViewPager;
    private PageSlidingIndicator mIndicator;
    private TabPageIndicatorAdapter mTabAdapter;
    private BaseFragment[] mFragments;
    private int mTab = 0;//当前显示的Tab

    private MessageChangeReceiver mMsgChangeReceiver;

    public static void invoke(Context context){
        Intent intent = new Intent(context,MyMsgActivity.class);
        context.startActivity(intent);
    }

    /**
     * The tab value is only honoured in initView when it is 0 or 1; any other value leaves the
     * pager on its first page.
     */
    public static void invoke(Context context, int tab){
        Intent intent = new Intent(context,MyMsgActivity.class);
        intent.putExtra("tab", tab);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(R.layout.activity_my_msg_view);
        if(getIntent() != null){
            // getIntExtra falls back to 0 when no "tab" extra was given, so the plain invoke
            // overload opens the comment page.
            mTab = getIntent().getIntExtra("tab", 0);
        }
        initView();
        registerRecevier();
    }

    private void initView(){
        mTitleBar.setActionVisible(false);
        mTitleBar.mImageSearch.setVisibility(View.INVISIBLE);
        mIndicator = mTitleBar.getPageIndicatorMatch();
        mIndicator.setShouldExpand(true);
        mIndicator.setShowCount(true);
        mViewPager = (ViewPager) findViewById(R.id.v_view_pager);
        mTabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        mTabAdapter.mTitles = getResources().getStringArray(R.array.my_msg);
        // The array must be filled before setAdapter, because the adapter's getCount and getItem
        // read mFragments directly; while it is null the adapter reports zero pages.
        mFragments = new BaseFragment[2];
        mFragments[0] = CommentPraseFragment.getInstance(0);
        mFragments[1] = CommentPraseFragment.getInstance(1);
        mViewPager.setAdapter(mTabAdapter);
        mIndicator.setViewPager(mViewPager);
        // The initial page is resumed by hand here because the page change listener is only
        // attached afterwards, so this first selection never reaches onPageSelected; tab 0 passes
        // "pcomment" and tab 1 passes "ppme" to the fragment.
        if(mTab >= 0 && mTab <= 1) {
            mIndicator.setCurrentItem(mTab, false);
            ((CommentPraseFragment)mFragments[mTab]).onFragmentResume(mTab == 0 ? "pcomment" : "ppme", getReferSeq());
        }
        mIndicator.setOnPageChangeListener(new TabPageChangeListener());
        updateMsgCount();
    }

    private void registerRecevier(){
        mMsgChangeReceiver = new MessageChangeReceiver(this);
        // The filter admits only this action, and onReceiverCallBack checks the action again
        // before redrawing the badges.
        registerReceiver(mMsgChangeReceiver, new IntentFilter("action_im_message_change"));
    }

    private class UpdateMsgCountReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            updateMsgCount();
        }
    }

    /**
     * Both counters default to 0 when unset. The null check covers calls made before initView has
     * assigned mIndicator.
     */
    public void updateMsgCount(){
        if (mIndicator != null) {
            mIndicator.updateCountTv(MyMsgActivity.COMMENT_ME, PrefsUtil.getCommonIntPrefs("flag_update_comment_msg_count", 0));
            mIndicator.updateCountTv(MyMsgActivity.PRAISE_ME, PrefsUtil.getCommonIntPrefs("flag_update_praise_msg_count", 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the fragment at the pager's current position is resumed; the other page stays as it
        // is.
        mFragments[mViewPager.getCurrentItem()].onFragmentResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the currently visible fragment, not to both pages.
        if(mFragments[mViewPager.getCurrentItem()] != null){
            mFragments[mViewPager.getCurrentItem()].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering only when the receiver was created keeps onDestroy balanced with
        // registerRecevier.
        if (mMsgChangeReceiver != null) {
            unregisterReceiver(mMsgChangeReceiver);
        }
    }

    @Override
    public String getRefer() {
        return "pmm";
    }

    /**
     * Serves pages straight from the activity's mFragments array and titles from the my_msg string
     * array. saveState returns null, so the adapter keeps no page state of its own across
     * recreation.
     */
    private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
        public String[] mTitles;

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.length;
        }

        @Override
        public Fragment getItem(int pos) {
            return mFragments[pos];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only the pages at position - 1 and position + 1 are paused; with two pages that is
            // always the other page, for example selecting 1 pauses page 0.
            if(position - 1 >= 0){
                mFragments[position - 1].onFragmentPause();
            }
            if(position + 1 < mFragments.length) {
                mFragments[position + 1].onFragmentPause();
            }
            // The title bar action image is shown only on the comment tab and hidden on every
            // other tab.
            if(position == 0) {
                mTitleBar.mImageAction.setVisibility(View.VISIBLE);
            }else{
                mTitleBar.mImageAction.setVisibility(View.GONE);
            }
            mFragments[position].onFragmentResume(getReferSeq());

            // The page is reloaded only when its own counter is positive. For example, selecting
            // position 1 with a praise counter of 3 calls refreshData, while a comment counter of
            // 5 has no effect there.
            if(((position == 0 && PrefsUtil.getCommonIntPrefs("flag_update_comment_msg_count", 0) > 0) ||
                    (position == 1 && PrefsUtil.getCommonIntPrefs("flag_update_praise_msg_count", 0) > 0)) && mFragments[position] != null){
                mFragments[position].refreshData();
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void onReceiverCallBack(Intent intent) {
        // Intents with any other action, or a null intent, leave the badges untouched.
        if(intent != null){
            String action = intent.getAction();
            if("action_im_message_change".equals(action)){
                updateMsgCount();
            }
        }
    }
}
