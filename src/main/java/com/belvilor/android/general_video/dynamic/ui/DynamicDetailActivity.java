/*
 * Detail screen for one item, opened either with the whole DynamicInfo or with only its trId.
 * onCreate resolves the item, swapping in a locally stored picture payload when the passed one has
 * a non-zero publish status. It then hands the item to a comment list view that shows it along
 * with its comments. onResume reports a page-start event built from the refer, source, sequence,
 * position and ctag, and activity results are forwarded to the comment view.
 */
package com.belvilor.android.general_video.dynamic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.comment.view.CommentListView;
import com.belvilor.android.general_video.dynamic.model.DynamicInfo;
import com.belvilor.android.general_video.ui.SwipeBackActivity;

public class DynamicDetailActivity extends SwipeBackActivity {
    private CommentListView mCommentListView;
    private DynamicInfo mDynamicInfo;
    private String mCtag="";
    private int mPos;
    private String mSouceRefer;

    public static void invoke(Context context, DynamicInfo dynamicInfo, String sourceRefer, int pos) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("extra_dynamic", dynamicInfo);
        intent.putExtra("source_refer", sourceRefer);
        intent.putExtra("pos", pos);
        context.startActivity(intent);
    }

    /**
     * This variant sends no position, so onCreate falls back to 0 and builds a DynamicInfo that
     * holds only the trId.
     */
    public static void invoke(Context context,String rid, String sourceRefer) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("extra_dynamic_rid", rid);
        intent.putExtra("source_refer",sourceRefer);
        context.startActivity(intent);
    }

    public String getRefer() {
        return "dynamic_detail";
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(R.layout.layer_dynamic_detail);
        this.mDynamicInfo = (DynamicInfo) getIntent().getSerializableExtra("extra_dynamic");
        this.mSouceRefer = getIntent().getStringExtra("source_refer");
        this.mPos = getIntent().getIntExtra("pos", 0);
        // With neither a full object nor a non-empty rid extra, the screen finishes before
        // initView runs, so mCommentListView stays null, which onActivityResult checks for.
        if (this.mDynamicInfo == null) {
            String trId = getIntent().getStringExtra("extra_dynamic_rid");
            if (StringUtil.isNull(trId)) {
                finish();
                return;
            } else {
                this.mDynamicInfo = new DynamicInfo();
                this.mDynamicInfo.trId = trId;
            }
        } else if (!(this.mDynamicInfo.tuwen == null || this.mDynamicInfo.tuwen.publishStatus == 0)) {
            // This branch runs only for a picture item whose publishStatus is non-zero. The stored
            // copy is looked up by trId and replaces the passed payload only when a row is found.
            DynamicPic tvDp = DaoManager.getDao(DynamicPicDao.class).load(this.mDynamicInfo.trId);
            if (tvDp != null) {
                this.mDynamicInfo.tuwen = tvDp;
            }
        }
        initView();
    }

    protected void onResume() {
        super.onResume();
        // ctag is reported as an empty string when the item or its ctag is missing; for example, a
        // screen opened by rid alone logs "ctag:" with nothing after it.
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + this.mSouceRefer, "rseq:" + getReferSeq(), "pos:" + this.mPos, "ctag:" + ((this.mDynamicInfo == null || StringUtil.isNull(this.mDynamicInfo.ctag)) ? "" : this.mDynamicInfo.ctag));
    }

    private void initView() {
        this.mTitleBar.setNaviViewHide();
        this.mTitleBar.mTitleContent.setText(R.string.dynamic_detail);
        this.mCommentListView = (CommentListView) findViewById(R.id.v_comment);
        this.mCommentListView.initListView(getRefer(), "dynamic");
        this.mCommentListView.setDynamic(this.mDynamicInfo, true);
    }

    /**
     * Results go to the comment view first and then to the base class.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.mCommentListView != null) {
            this.mCommentListView.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
