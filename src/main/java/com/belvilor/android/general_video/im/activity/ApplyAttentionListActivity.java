/*
 * Shows the list of mutual-follow applications. invoke passes the source, which onCreate reads
 * before asking ApplyAttendView to set itself up and load its data. onResume reports the page
 * start with that source.
 */
package com.belvilor.android.general_video.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.view.ApplyAttendView;
import com.belvilor.android.general_video.ui.SwipeBackActivity;

/**
 *  申请列表 展示
 */
public class ApplyAttentionListActivity extends SwipeBackActivity {
    /**
     * Stays "" only when there is no intent; a missing extra makes it null.
     */
    private String mSourceRefer = "";

    public static void invoke(Context context, String source) {
        Intent intent = new Intent(context, ApplyAttentionListActivity.class);
        intent.putExtra("source_refer", source);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(R.layout.apply_attention_list_view);

        initExtra();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + mSourceRefer, "rseq:" + getReferSeq());
    }

    private void initExtra() {
        Intent intent = getIntent();
        if(intent != null) {
            mSourceRefer = intent.getStringExtra("source_refer");
        }
    }

    private void initView() {
        ApplyAttendView applyAttendView = (ApplyAttendView) findViewById(R.id.apply_base_view);
        // Setup runs before loadData so the view is ready when the data arrives.
        applyAttendView.initView(false);
        applyAttendView.loadData();
    }

    @Override
    public String getRefer() {
        return "apply_list";
    }
}
