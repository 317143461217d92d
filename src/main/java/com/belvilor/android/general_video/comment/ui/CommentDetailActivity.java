/*
 * Shows one comment and its replies on a detail screen. invoke packs the comment and a source
 * refer into intent extras, and onCreate reads them back; it closes the screen if the comment is
 * missing, and otherwise builds the title bar and list, starts loading replies for that comment,
 * and fills the header card from the intent's comment. When the list reports loaded data through
 * onGetComment, the header is redrawn from the returned commentInfo. Activity results and comment
 * clicks are handed on to the list view.
 */
package com.belvilor.android.general_video.comment.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvilor.android.framework.store.model.Comment;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.comment.view.CommentListView;
import com.belvilor.android.general_video.comment.wrapper.CommentCardContent;
import com.belvilor.android.general_video.comment.wrapper.CommentWrapper;
import com.belvilor.android.general_video.comment.wrapper.OnCommentClickListener;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.card.CardCommentView;

/**
 * 评论详情
 *
 */
public class CommentDetailActivity extends BaseActivity implements CommentListView.OnGetCommentSucListener, OnCommentClickListener{

    private Comment mCurComment;
    private CommentListView mCommentListView;
    private String mSourceRefer;
    private CardCommentView mCommentHeaderView;

    /**
     * getExtra reads these two extras back by the same keys, and the comment with
     * getSerializableExtra, so keys and type must stay in step with it.
     */
    public static void invoke(Context context, Comment comment, String sRefer) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("extra_comment", comment);
        intent.putExtra("source", sRefer);
        context.startActivity(intent);
    }

    @Override
    public String getRefer() {
        return "comm_detail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_comment_detail);
        getExtra();
        // With no comment there is nothing to load, so the screen closes; initView is skipped
        // because it dereferences mCurComment.floor.
        if (null == mCurComment) {
            finish();
        } else {
            initView();
            // initView must run first because it creates mCommentListView and the header view used
            // here and in setCommentHeaderView.
            mCommentListView.setCommentAndLoadData(mCurComment);
            setCommentHeaderView();
        }
    }

    private void getExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            mCurComment = (Comment) intent.getSerializableExtra("extra_comment");
            mSourceRefer=getIntent().getStringExtra("source");
        }
    }

    private void initView() {

        // floor serves as the reply count in the title: zero or negative gives plain "详情", while
        // floor 5 gives "详情(5条回复)".
        if(mCurComment.floor<=0){
            mTitleBar.mTitleContent.setText("详情");
        }else {
            mTitleBar.mTitleContent.setText(String.format("详情(%1$s条回复)", mCurComment.floor));
        }
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mCommentListView = (CommentListView) findViewById(R.id.lsv_comments);
        // The header card is added to the list before initListView and the success listener are
        // set.
        mCommentHeaderView = new CardCommentView(this, getRefer(), this);
        mCommentHeaderView.setIsHeaderView(true);
        mCommentListView.addCommentHeaderView(mCommentHeaderView);
        mCommentListView.initListView(getRefer(), "detail");
        mCommentListView.setOnGetCommentSucListener(this);
    }

    private void setCommentHeaderView() {
        CardContent.Card card = new CardContent.Card();
        card.ct = "comment";
        CommentWrapper wrapper = new CommentWrapper();
        wrapper.currentComment = mCurComment;
        card.comment = wrapper;
        // The header first shows the comment from the intent, wrapped as a card with ct "comment";
        // onGetComment later replaces it with server data.
        mCommentHeaderView.setCardContent(card, -1, null);
    }


    @Override
    public void onGetComment(CommentCardContent comments) {
        // These checks keep the intent-built header in place when the response or its commentInfo
        // is null.
        if(mCommentHeaderView!=null&&comments!=null&&comments.commentInfo!=null){
            mCommentHeaderView.setCardContent(comments.commentInfo, -1, null);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is null when onCreate finished early, so results are only forwarded once it
        // exists.
        if (mCommentListView != null) {
            mCommentListView.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onCommentClick(CommentWrapper wrapper, Comment comment) {
        // The list view handles the click; before initView nothing happens.
        if(mCommentListView != null) {
            mCommentListView.onCommentClick(wrapper, comment);
        }
        
    }

}
