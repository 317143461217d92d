package com.belvilor.android.general_video.comment.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.CardContent;
import com.belvilor.android.general_video.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.general_video.dynamic.model.DynamicInfo;
import com.belvilor.android.general_video.ui.adapters.HomeAdapter;
import com.belvilor.android.general_video.utils.ShortcutsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论页: 上面是被评论的内容和它的评论列表, 下面是评论输入条
 */
public class CommentListView extends LinearLayout implements DynamicActionListener, CommentSendView.SendCommentListener {

	private ListView mListView;
	private HomeAdapter mAdapter;
	private CommentSendView mCommentSendView;
	/** 评论的内容类别, 如 "dynamic" */
	private String mType;
	private DynamicInfo mDynamicInfo;

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mCommentSendView = new CommentSendView(context);
		addView(mCommentSendView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void initListView(String refer, String type) {
		mType = type;
		mAdapter = new HomeAdapter(getContext(), refer);
		mAdapter.setDynamicActionListener(this);
		mListView.setAdapter(mAdapter);
		mCommentSendView.setCommentType(type);
		mCommentSendView.setCommentActionListener(this);
	}

	/**
	 * 显示动态 (只有 trId 时等服务端答复补全), loadComments 为 true 时拉取它的评论
	 */
	public void setDynamic(DynamicInfo dynamicInfo, boolean loadComments) {
		mDynamicInfo = dynamicInfo;
		mCommentSendView.setDynamicInfo(dynamicInfo);
		if (dynamicInfo.tuwen != null || dynamicInfo.video != null || dynamicInfo.live != null) {
			CardContent.Card card = new CardContent.Card();
			card.ct = "trend";
			card.trend = dynamicInfo;
			List<CardContent.Card> cards = new ArrayList<>();
			cards.add(card);
			mAdapter.setList(cards);
			mAdapter.notifyDataSetChanged();
		}
		if (loadComments) {
			new LoadCommentTask().start(CardContent.class);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mCommentSendView.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void dynamicDeleteSuccess(String id) {
		// 动态删掉了, 它的评论页也就没有了
		((Activity) getContext()).finish();
	}

	@Override
	public void dynamicSendComment(DynamicInfo dynamicInfo, int position) {
		mCommentSendView.setDynamicInfo(dynamicInfo);
		ShortcutsUtil.showSoftInput(getContext(), mCommentSendView.getChildAt(0));
	}

	@Override
	public void commentSendSuccess(boolean isAudit) {
		new LoadCommentTask().start(CardContent.class);
	}

	private class LoadCommentTask extends GsonRequestWrapper<CardContent> {

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("type", mType);
			pb.append("rid", mDynamicInfo.trId);
			pb.append("start", 0);
			pb.append("size", 20);
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().COMMENT_LIST);
		}

		@Override
		protected void onSuccess(CardContent content) {
			if (content == null || CommonUtil.isEmpty(content.cards)) {
				return;
			}
			// 第一张是动态本身, 换上服务端的 (只有 trId 打开时由它补全)
			CardContent.Card first = content.cards.get(0);
			if ("trend".equals(first.ct) && first.trend != null) {
				mDynamicInfo = first.trend;
				mCommentSendView.setDynamicInfo(mDynamicInfo);
			}
			mAdapter.setList(content.cards);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			CommonUtil.showToast("评论加载失败");
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			CommonUtil.showToast("评论加载失败");
		}
	}
}
