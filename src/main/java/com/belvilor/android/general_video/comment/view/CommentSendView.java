/*
 * A horizontal bar of an input and a send label that posts its trimmed text through CommentSender.
 * setDynamicInfo sets the default target, which is the dynamic's trId, and setCommentTarget can
 * then switch to another rid or to a reply; each may clear the draft when the target changes. A
 * tap on send checks the target and the text, then disables the label until CommentSender answers.
 * On success it clears the input and tells the SendCommentListener. The value from setCommentType
 * goes into each request as last set.
 */
package com.belvilor.android.general_video.comment.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.dynamic.model.DynamicInfo;
import com.belvilor.android.general_video.utils.ShortcutsUtil;

import unnamed.CommentSender;

/**
 * 评论输入条: 输入框和发送按钮, 把评论发给 setDynamicInfo 设定的内容
 */
public class CommentSendView extends LinearLayout implements View.OnClickListener {

	private EditText mCommentEt;
	private TextView mSendTv;
	/** 评论的内容类别, 如 "dynamic" */
	private String mCommentType;
	private DynamicInfo mDynamicInfo;
	/** 评论的对象 id, 和回复的那条评论的 id (不是回复时为空) */
	private String mRid;
	/**
	 * Null means a plain comment on mRid; a non-null value makes the send a reply to that comment.
	 */
	private String mPid;
	private SendCommentListener mSendCommentListener;

	public interface SendCommentListener {
		void commentSendSuccess(boolean isAudit);
	}

	public CommentSendView(Context context) {
		this(context, null);
	}

	public CommentSendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mCommentEt = new EditText(context);
		mCommentEt.setHint("写评论...");
		// Width 0 with weight 1 gives the input all the width the send label leaves.
		addView(mCommentEt, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mSendTv = new TextView(context);
		mSendTv.setText(R.string.label_send);
		addView(mSendTv);
		mSendTv.setOnClickListener(this);
	}

	public void setCommentType(String commentType) {
		mCommentType = commentType;
	}

	public void setCommentActionListener(SendCommentListener listener) {
		mSendCommentListener = listener;
	}

	public void setDynamicInfo(DynamicInfo dynamicInfo) {
		// 另一条动态时清掉在写的评论; 同一条 (如重取后的新副本) 留着
		if (!TextUtils.equals(mDynamicInfo == null ? null : mDynamicInfo.trId, dynamicInfo == null ? null : dynamicInfo.trId)) {
			resetCommentStatus();
		}
		mDynamicInfo = dynamicInfo;
		// The target goes back to the dynamic itself and any reply target is dropped, even when
		// the same dynamic is set again.
		mRid = dynamicInfo == null ? null : dynamicInfo.trId;
		mPid = null;
	}

	/**
	 * 评论 rid; pid 不为空时是回复那条评论, hint 写在输入框里 (为空时用默认的)
	 */
	public void setCommentTarget(String rid, String pid, String hint) {
		// The draft is cleared when leaving a reply or starting one, for example going from a
		// reply on comment A to a reply on B, or from a reply back to a plain comment. Going from
		// one plain comment to another keeps the text.
		if (!StringUtil.isNull(mPid) || !StringUtil.isNull(pid)) {
			resetCommentStatus();
		}
		mRid = rid;
		mPid = pid;
		mCommentEt.setHint(StringUtil.isNull(hint) ? "写评论..." : hint);
	}

	/** 显示输入条时 (如动态列表上点了评论) 弹出键盘, 收起时收起键盘 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == VISIBLE) {
			ShortcutsUtil.showSoftInput(getContext(), mCommentEt);
		} else {
			ShortcutsUtil.hideSoftInput(getContext(), mCommentEt);
		}
	}

	/** 弹出键盘开始输入 */
	public void showInput() {
		setVisibility(VISIBLE);
		// Focus is taken so the shown keyboard types into this input.
		mCommentEt.requestFocus();
		ShortcutsUtil.showSoftInput(getContext(), mCommentEt);
	}

	/** 清空输入, 收起键盘 */
	public void resetCommentStatus() {
		mCommentEt.setText("");
		ShortcutsUtil.hideSoftInput(getContext(), mCommentEt);
	}

	/** 这个输入条只发文字, 不自己选图, 所以转来的选图结果里没有它的 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {
		if (v != mSendTv) {
			return;
		}
		// With no target (setDynamicInfo never called or given null), the send fails here before
		// the text is read.
		if (StringUtil.isNull(mRid)) {
			CommonUtil.showToast("评论发送失败,请重试");
			return;
		}
		// Trimmed so text of only spaces counts as empty and is not sent.
		String content = mCommentEt.getText().toString().trim();
		if (StringUtil.isNull(content)) {
			CommonUtil.showToast("请输入评论内容");
			return;
		}
		// 发送中不再发: 答复回来 (成功或失败) 前点不了
		mSendTv.setEnabled(false);
		// mRid and mPid are read at tap time, so the request goes to whatever target was set last.
		new CommentSender().send(getContext(), mCommentType, mRid, null, null, mPid, content, null, new CommentSender.Listener() {
			@Override
			public void sendCommentSuccess(boolean hasTicketAward) {
				// The label is enabled again before the reset so the next comment can be sent; the
				// draft is cleared only after a successful send.
				mSendTv.setEnabled(true);
				resetCommentStatus();
				if (mSendCommentListener != null) {
					// 服务端的答复不带审核状态, 评论都直接发出
					mSendCommentListener.commentSendSuccess(false);
				}
			}

			@Override
			public void sendCommentFail() {
				// On failure the text stays in the input so the user can tap send again.
				mSendTv.setEnabled(true);
			}
		});
	}
}
