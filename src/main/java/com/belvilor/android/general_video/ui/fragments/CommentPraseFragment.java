/*
 * Lists the user's comment messages or praise messages, chosen by the int argument, inside the
 * base list fragment, with a presenter whose only data step is an MsgTask request. Loading is held
 * back until one of the onFragmentResume variants calls show. Until then onDataRefresh sends
 * nothing, and show starts the first refresh itself only if the root view already exists. MsgTask
 * builds a paged URL from the presenter's load type and the adapter's row count. It then hands the
 * rows and the end-of-list flag to the base list's listener methods.
 */
package com.belvilor.android.general_video.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.comment.ui.CommentDetailActivity;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.content.UserMsgContent;
import com.belvilor.android.general_video.dynamic.ui.DynamicDetailActivity;
import com.belvilor.android.general_video.presenter.BasePresenter;
import com.belvilor.android.general_video.ui.MyMsgActivity;
import com.belvilor.android.general_video.ui.adapters.AbsCardAdapter;
import com.belvilor.android.general_video.ui.adapters.UserMsgAdapter;

/**
 * 我的消息: 评论我的 (COMMENT_ME) 或赞我的 (PRAISE_ME); 标签第一次显示时才加载, 服务端把这一类记为已读,
 * 答复里两类的未读数存下后广播, 标签上的数字随之更新. 点一条评论打开它的详情 (可以回复).
 */
public class CommentPraseFragment extends BaseSOLVFragment<UserMsgContent.UserMsg> implements AdapterView.OnItemClickListener {

	private int mType;
	/**
	 * Set once by show and never cleared; it gates onDataRefresh, so any refresh before the page
	 * is first shown sends no request.
	 */
	private boolean mShown;

	public static CommentPraseFragment getInstance(int type) {
		CommentPraseFragment fragment = new CommentPraseFragment();
		Bundle args = new Bundle(1);
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void getExtras() {
		// The value put by getInstance; only MyMsgActivity.COMMENT_ME means comments, and any
		// other value is treated as praise both in getRefer and in the request's type parameter.
		mType = getArguments().getInt("type");
	}

	@Override
	protected AbsCardAdapter setAdapter() {
		return new UserMsgAdapter(mContext, mRefer);
	}

	@Override
	protected BasePresenter getPresenter() {
		return new BasePresenter<UserMsgContent.UserMsg>() {
			@Override
			protected void getData() {
				new MsgTask(this).start(UserMsgContent.class);
			}
		};
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		mListView.setOnItemClickListener(this);
	}

	public void onFragmentResume(String refer, long rseq) {
		Analytics.getInstance().onPageStart("refer:" + refer, "rseq:" + rseq);
		show();
	}

	@Override
	public void onFragmentResume(long rseq) {
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + rseq);
		show();
	}

	@Override
	public void onFragmentResume() {
		show();
	}

	/**
	 * If the view isn't created yet, only the flag is set; a later refresh is then let through by
	 * onDataRefresh.
	 */
	private void show() {
		if (!mShown) {
			mShown = true;
			if (mRootView != null) {
				onRefresh();
			}
		}
	}

	@Override
	protected void onDataRefresh() {
		if (mShown) {
			// The presenter's copy of the load type is what MsgTask.generalUrl reads to choose the
			// start offset.
			mPresenter.mLoadType = mLoadType;
			mPresenter.getData(this, mRefer);
		}
	}

	@Override
	protected void onDataMore() {
		// Paging takes the same path as a refresh; only the load type the base class set makes the
		// offset differ.
		onDataRefresh();
	}

	@Override
	protected String getRefer() {
		return mType == MyMsgActivity.COMMENT_ME ? "pcomment" : "ppme";
	}

	@Override
	protected void getFilterData() {
	}

	@Override
	protected void changeTopicFilter() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position counts header rows, so it is shifted to an adapter index, and taps on
		// headers or rows past the data are ignored.
		position -= mListView.getHeaderViewsCount();
		if (position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		UserMsgContent.UserMsg msg = mAdapter.getList().get(position);
		// A message carrying a comment opens the comment detail; otherwise only a "dynamic" with a
		// non-empty sId opens its page, and any other tap does nothing.
		if (msg.memberComment != null && msg.memberComment.comment != null) {
			CommentDetailActivity.invoke(mContext, msg.memberComment.comment, mRefer);
		} else if ("dynamic".equals(msg.sType) && StringUtil.isNotNull(msg.sId)) {
			DynamicDetailActivity.invoke(mContext, msg.sId, mRefer);
		}
	}

	private class MsgTask extends GsonRequestWrapper<UserMsgContent> {
		private BasePresenter<UserMsgContent.UserMsg> mOwner;

		MsgTask(BasePresenter<UserMsgContent.UserMsg> owner) {
			mOwner = owner;
		}

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("type", mType == MyMsgActivity.COMMENT_ME ? "comment" : "praise");
			pb.append("size", 20);
			// Load type 1 starts at 0; any other type continues after the rows already shown, e.g.
			// 40 rows give start=40 with size=20.
			pb.append("start", mOwner.mLoadType == 1 ? 0 : mAdapter.getCount());
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().COMMENT_PRAISE_MSG);
		}

		@Override
		protected void onSuccess(UserMsgContent response) {
			// A null reply leaves the stored counts untouched and ends the load as empty.
			if (response == null) {
				onEmpty();
				return;
			}
			// The counts are saved and broadcast before the data check, so a reply with no rows
			// still updates them.
			PrefsUtil.saveCommonIntPrefs("flag_update_comment_msg_count", response.newComment);
			PrefsUtil.saveCommonIntPrefs("flag_update_praise_msg_count", response.newPraise);
			WaquApplication.getInstance().sendBroadcast(new Intent("action_im_message_change"));
			if (CommonUtil.isEmpty(response.data)) {
				onEmpty();
			} else {
				// A lastPos of -1 is passed as the flag that no further page exists.
				onProvideVideos(response.data, response.lastPos == -1);
			}
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			// A network error ends the load the same way as an empty reply, and so does an auth
			// failure below.
			onEmpty();
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			onEmpty();
		}
	}
}
