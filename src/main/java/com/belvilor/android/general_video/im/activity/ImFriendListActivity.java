/*
 * Shows the contact list for private chat, built in code instead of from a layout, and sends a
 * page-start analytics event on every resume. The source refer arrives as an intent extra set by
 * invoke and is included in that event.
 */
package com.belvilor.android.general_video.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.general_video.im.view.ImFriendListView;
import com.belvilor.android.general_video.ui.BaseActivity;

/**
 * 私聊页面 - 联系人列表
 */
public class ImFriendListActivity extends BaseActivity {

    private String mSourceRefer = "";

    public static void invoke(Context context, String sourceRefer) {
        Intent intent = new Intent(context, ImFriendListActivity.class);
        intent.putExtra("source_refer", sourceRefer);
        context.startActivity(intent);
    }

    @Override
    public String getRefer() {
        return "follow_list";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Automatic analytics are turned off before super.onCreate runs, so the base class starts
        // with them disabled. This page then reports its own event in onResume.
        enableAnalytics(false);
        super.onCreate(savedInstanceState);
        initExtra();
        ImFriendListView mImFriendListView = new ImFriendListView(this);
        setContentView(mImFriendListView);
        // initView must come before loadData so the list is set up before rows arrive. False is
        // passed as the first argument, and this page's refer is passed as the second.
        mImFriendListView.initView(false, getRefer());
        mImFriendListView.loadData();
    }

    private void initExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            mSourceRefer = intent.getStringExtra("source_refer");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on first creation, so each visit is
        // counted.
        Analytics.getInstance().onPageStart("refer:" + getRefer(),
                "source:" + mSourceRefer, "rseq:" + getReferSeq());
    }
}
