/*
 * Shows the item being commented on, its comment list, and a comment input bar below. The host
 * calls initListView first, then setDynamic, setArticle or setCommentAndLoadData; each sets the
 * input bar's target and can start loadComments. The list is always mHeadCards followed by
 * mCommentCards, rebuilt by refreshList whenever either changes. A load fetches the first 20
 * comments, may swap the dynamic for the server's copy, and updates the entrance count and praise.
 * For an article, the entrance bar stands in for the input until the user asks for it, and comes
 * back after a send.
 */
package com.belvilor.android.general_video.comment.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Comment;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.article.model.Article;
import com.belvilor.android.general_video.comment.ui.CommentDetailActivity;
import com.belvilor.android.general_video.comment.wrapper.CommentCardContent;
import com.belvilor.android.general_video.comment.wrapper.CommentWrapper;
import com.belvilor.android.general_video.comment.wrapper.OnCommentClickListener;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.dynamic.controller.DynamicActionController;
import com.belvilor.android.general_video.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.general_video.dynamic.model.DynamicInfo;
import com.belvilor.android.general_video.dynamic.view.DynamicPicTextView;
import com.belvilor.android.general_video.snap.ui.ChooseMaterialActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.utils.AppAdGetListener;
import com.belvilor.android.general_video.utils.ShortcutsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论页: 上面是被评论的内容 (动态、图文或一条评论) 和它的评论列表, 下面是评论输入条;
 * 图文的输入条平时收起, 换成评论入口 (评论数、赞、定位到评论).
 */
public class CommentListView extends LinearLayout implements DynamicActionListener, CommentSendView.SendCommentListener, OnCommentClickListener {

	/** 评论列表加载完成 (评论详情页用它刷新头部的那条评论) */
	public interface OnGetCommentSucListener {
		void onGetComment(CommentCardContent comments);
	}

	private ListView mListView;
	/**
	 * One adapter renders every card: the dynamic's own card, head cards and comments.
	 */
	private HomeAdapter mAdapter;
	private CommentSendView mCommentSendView;
	private CommentEntranceView mCommentEntranceView;
	private String mRefer;
	/** 评论的内容类别: "dynamic", "article", 或 "detail" (一条评论的回复) */
	private String mType;
	/**
	 * May start with only trId filled in, until a load swaps in the server's copy.
	 */
	private DynamicInfo mDynamicInfo;
	private DynamicPicTextView mDynamicHeader;
	private Article mArticle;
	private Comment mComment;
	private AppAdGetListener mAdGetListener;
	private OnGetCommentSucListener mOnGetCommentSucListener;
	/** 评论之前的卡片 (相关图文和评论入口), 评论 */
	private List<CardContent.Card> mHeadCards = new ArrayList<>();
	private List<CardContent.Card> mCommentCards = new ArrayList<>();
	/**
	 * The total from the last load. It is 0 before any load, so updatePraise then falls back to
	 * the article's own commentCount.
	 */
	private int mTotalComment;

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mListView = new ListView(context);
		// Height 0 with weight 1 lets the list take all the room the bars below leave.
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mCommentSendView = new CommentSendView(context);
		addView(mCommentSendView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mCommentEntranceView = new CommentEntranceView(context);
		// Hidden by default; only initListView shows it, and only for articles.
		mCommentEntranceView.setVisibility(GONE);
		addView(mCommentEntranceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void addCommentHeaderView(View headerView) {
		mListView.addHeaderView(headerView);
	}

	public void setAddGetListener(AppAdGetListener listener) {
		mAdGetListener = listener;
	}

	public void setOnGetCommentSucListener(OnGetCommentSucListener listener) {
		mOnGetCommentSucListener = listener;
	}

	/**
	 * Must run before setDynamic, setArticle or setCommentAndLoadData, which use mAdapter and the
	 * send view's type. setAddGetListener must come earlier still, because the listener is handed
	 * to the adapter only here.
	 */
	public void initListView(String refer, String type) {
		mRefer = refer;
		mType = type;
		mAdapter = new HomeAdapter(getContext(), refer, mAdGetListener);
		mAdapter.setDynamicActionListener(this);
		mAdapter.setOnCommentClickListener(this);
		mListView.setAdapter(mAdapter);
		mCommentSendView.setCommentType(type);
		mCommentSendView.setCommentActionListener(this);
		if ("article".equals(type)) {
			// 图文: 入口代替输入条, 点它才弹出输入条
			mCommentSendView.setVisibility(GONE);
			mCommentEntranceView.setVisibility(VISIBLE);
			mCommentEntranceView.setCommentListView(refer, this);
			mCommentEntranceView.showCommentLocateBtn(true);
		}
	}

	/**
	 * 显示动态 (只有 trId 时等服务端答复补全), loadComments 为 true 时拉取它的评论
	 */
	public void setDynamic(DynamicInfo dynamicInfo, boolean loadComments) {
		mDynamicInfo = dynamicInfo;
		mCommentSendView.setDynamicInfo(dynamicInfo);
		// A picture-text dynamic goes into a list header, while a video or live one becomes the
		// single trend card. Note that setList replaces the whole list, head cards included.
		if (dynamicInfo.tuwen != null) {
			showDynamicHeader(dynamicInfo);
		} else if (dynamicInfo.video != null || dynamicInfo.live != null) {
			List<CardContent.Card> cards = new ArrayList<>();
			cards.add(trendCard(dynamicInfo));
			mAdapter.setList(cards);
			mAdapter.notifyDataSetChanged();
		}
		if (loadComments) {
			loadComments();
		}
	}

	/** 图文动态以详情的样子放在列表头部: 点图看大图, 不再列出它的最新评论 */
	private void showDynamicHeader(DynamicInfo dynamicInfo) {
		// The header is added once; later calls only refresh its content.
		if (mDynamicHeader == null) {
			mDynamicHeader = new DynamicPicTextView(getContext());
			// 竖排, 如列表里的卡片 (layer_item_dynamic_pic 设为竖排)
			mDynamicHeader.setOrientation(VERTICAL);
			mDynamicHeader.hideCommentLayout(true);
			mDynamicHeader.setRefer(mRefer);
			mDynamicHeader.setDynamicActionListener(this);
			// 旧版 ListView 设了 adapter 后不收头部
			mListView.setAdapter(null);
			mListView.addHeaderView(mDynamicHeader);
			// The same adapter goes back on, so the cards it already holds are kept.
			mListView.setAdapter(mAdapter);
		}
		mDynamicHeader.setDynamicValue(dynamicInfo);
	}

	/** 动态本身的卡片 */
	private static CardContent.Card trendCard(DynamicInfo dynamicInfo) {
		CardContent.Card card = new CardContent.Card();
		card.ct = "trend";
		card.trend = dynamicInfo;
		return card;
	}

	/**
	 * 图文详情: 评论它, refresh 为 true 时 (第一次和重试) 拉取它的评论
	 */
	public void setArticle(Article article, boolean refresh) {
		mArticle = article;
		// The null reply id and prefix make this a plain comment on the article, not a reply.
		mCommentSendView.setCommentTarget(article.articleId, null, null);
		if (refresh) {
			loadComments();
		}
	}

	/**
	 * 评论详情: 头部是这条评论, 列表是它的回复, 输入条回复它
	 */
	public void setCommentAndLoadData(Comment comment) {
		mComment = comment;
		// The input bar targets this comment, so sends become replies to it.
		replyTo(comment);
		loadComments();
	}

	/** 更新评论入口上的评论数和赞 */
	public void updatePraise(String type) {
		if ("article".equals(type) && mArticle != null) {
			// Before any load, an article with commentCount 12 shows 12; after a load reporting 15
			// it shows 15. A load reporting 0 also falls back to commentCount.
			mCommentEntranceView.setPraiseCount(mTotalComment > 0 ? mTotalComment : mArticle.commentCount, mArticle.upvoteNum);
			mCommentEntranceView.setPraiseStatus(mArticle.isUpvoted);
		}
	}

	/** 在评论前插入卡片 (相关图文、评论入口) */
	public void addAll2CommentList(int index, List<CardContent.Card> cards) {
		// The index is clamped to 0..size: index 5 with 2 head cards appends at 2, and a negative
		// index inserts first.
		mHeadCards.addAll(Math.max(0, Math.min(index, mHeadCards.size())), cards);
		refreshList();
	}

	private void refreshList() {
		// A fresh list is built each time, so the adapter never holds mHeadCards or mCommentCards
		// themselves.
		List<CardContent.Card> all = new ArrayList<>(mHeadCards);
		all.addAll(mCommentCards);
		mAdapter.setList(all);
		mAdapter.notifyDataSetChanged();
	}

	public void showCommentSendView() {
		if (mArticle != null) {
			// The target is reset to the article, dropping any reply target left from before.
			mCommentSendView.setCommentTarget(mArticle.articleId, null, null);
		}
		mCommentEntranceView.setVisibility(GONE);
		mCommentSendView.showInput();
	}

	/** 跳到第一条评论 */
	public void locateHotComment() {
		// Head cards come before the comments, so the first comment is at adapter index
		// mHeadCards.size(). With 1 header view and 2 head cards, row 3 is selected.
		int pos = mHeadCards.size();
		if (CommonUtil.isEmpty(mCommentCards)) {
			// 没有评论时停在评论入口上
			pos = Math.max(0, pos - 1);
		}
		mListView.setSelection(mListView.getHeaderViewsCount() + pos);
	}

	/** 赞或取消赞图文 */
	public void doPraise() {
		if (mArticle == null) {
			return;
		}
		// The controller gets the state before the toggle. The local count and flag then flip at
		// once, without waiting for the server.
		DynamicActionController.getInstance().didDynamicPraise(getContext(), mArticle.articleId, "article", mArticle.isUpvoted, mRefer);
		if (mArticle.isUpvoted) {
			// The count never drops below 0.
			mArticle.upvoteNum = Math.max(0, mArticle.upvoteNum - 1);
		} else {
			mArticle.upvoteNum++;
		}
		mArticle.isUpvoted = !mArticle.isUpvoted;
		updatePraise("article");
	}

	/** 拍一段 (先登录) */
	public void createSnap() {
		if (!Session.getInstance().isLogined()) {
			LoginControllerActivity.invoke(getContext(), 0, mRefer, getContext().getString(R.string.login_tip_upload_video), "clive");
		} else {
			ChooseMaterialActivity.invoke(getContext(), mRefer, "");
		}
	}

	/**
	 * 点一条评论: 评论详情页里回复它, 其他页面打开它的详情 (它的回复)
	 */
	@Override
	public void onCommentClick(CommentWrapper wrapper, Comment comment) {
		if (comment == null) {
			return;
		}
		// On a detail page a tap retargets the input to that comment; anywhere else it opens the
		// comment's detail page.
		if ("detail".equals(mType)) {
			replyTo(comment);
			mCommentSendView.showInput();
		} else {
			CommentDetailActivity.invoke(getContext(), comment, mRefer);
		}
	}

	private void replyTo(Comment comment) {
		// The comment's id serves as both target and reply id, and the prefix names the user being
		// answered.
		mCommentSendView.setCommentTarget(comment.id, comment.id, "回复 " + comment.nickName + "：");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mCommentSendView.onActivityResult(requestCode, resultCode, data);
		// 从这里登录回来 (动态详情把结果都交给这里): 动态与评论按登录的用户重取
		if (requestCode == 119 && resultCode == Activity.RESULT_OK) {
			// The reload starts again from the first page and replaces the comment cards.
			loadComments();
		}
	}

	@Override
	public void dynamicDeleteSuccess(String id) {
		// 动态删掉了, 它的评论页也就没有了
		((Activity) getContext()).finish();
	}

	@Override
	public void dynamicSendComment(DynamicInfo dynamicInfo, int position) {
		// The input is retargeted to the tapped dynamic, and the keyboard opens on the bar's first
		// child.
		mCommentSendView.setDynamicInfo(dynamicInfo);
		ShortcutsUtil.showSoftInput(getContext(), mCommentSendView.getChildAt(0));
	}

	@Override
	public void commentSendSuccess(boolean isAudit) {
		if ("article".equals(mType)) {
			// On an article, the input folds back into the entrance after a send.
			mCommentSendView.setVisibility(GONE);
			mCommentEntranceView.setVisibility(VISIBLE);
		} else if (mComment != null) {
			// On a detail page, the target goes back from the answered reply to the main comment.
			replyTo(mComment);
		}
		// Reloading from the start shows the new comment.
		loadComments();
	}

	private void loadComments() {
		new LoadCommentTask().start(CommentCardContent.class);
	}

	private class LoadCommentTask extends GsonRequestWrapper<CommentCardContent> {

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("type", mType);
			// A comment takes priority and lists its replies by cid. Otherwise rid is the article
			// id, or else the dynamic's trId, so one of mComment, mArticle or mDynamicInfo must be
			// set before a load.
			if (mComment != null) {
				pb.append("cid", mComment.id);
			} else {
				pb.append("rid", mArticle != null ? mArticle.articleId : mDynamicInfo.trId);
			}
			// Only the first 20 comments are requested; there is no paging here.
			pb.append("start", 0);
			pb.append("size", 20);
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().COMMENT_LIST);
		}

		@Override
		protected void onSuccess(CommentCardContent content) {
			// A null reply leaves the list and counts unchanged.
			if (content == null) {
				return;
			}
			mTotalComment = content.totalCommentNum;
			if (mOnGetCommentSucListener != null) {
				mOnGetCommentSucListener.onGetComment(content);
			}
			List<CardContent.Card> cards = content.cards == null ? new ArrayList<CardContent.Card>() : content.cards;
			// 第一张是动态本身, 换上服务端的 (只有 trId 打开时由它补全)
			if (!cards.isEmpty() && "trend".equals(cards.get(0).ct) && cards.get(0).trend != null) {
				mDynamicInfo = cards.get(0).trend;
				mCommentSendView.setDynamicInfo(mDynamicInfo);
				if (mDynamicInfo.tuwen != null) {
					// A picture-text dynamic is taken out of the list and shown as the header; any
					// other trend card stays as the first item.
					showDynamicHeader(cards.remove(0).trend);
				}
			}
			// 服务端还没有的 (发送中/发送失败) 图文动态: 头部留着本地的那一份
			mCommentCards = cards;
			// 评论入口的条数跟着评论走
			for (CardContent.Card card : mHeadCards) {
				if ("comment_entrance".equals(card.ct)) {
					// Each entrance card takes the new total in tempInt.
					card.tempInt = mTotalComment;
				}
			}
			refreshList();
			// Only articles update the entrance; for other types this call does nothing.
			updatePraise(mType);
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			// On failure the previous list stays on screen and only a toast appears.
			CommonUtil.showToast("评论加载失败");
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			CommonUtil.showToast("评论加载失败");
		}
	}
}
