/*
 * Shows one group's members as a pull-to-refresh list, lets the user tick rows, and deletes the
 * ticked members through TIMGroupManager. GroupMembersRequestTask fetches each page and writes
 * back into this activity. It reads mGroupId and mFansContent.last_pos, stores the new
 * AnchorContent in mFansContent, and fills mAdapter, mListView and mStatusView. Each tap on a row
 * toggles that member's uid in mMemberIdList, and the title action shows how many are ticked. Rows
 * leave the adapter only after the server's success callback. Whether the current user is
 * mGroupOwnerId decides if the delete buttons and the action are shown.
 */
package com.belvilor.android.general_video.live.txy.im.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberResult;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.selfmedia.adapter.LiveFansAdapter;
import com.belvilor.android.general_video.live.content.AnchorContent;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.belvilor.android.general_video.dialog.MProgressDialog;

public class GroupMembersManagerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnPullDownListener{
	
	String mGroupId;
	private String mGroupOwnerId;
	
	public List<String> mMemberIdList;
	
	ScrollOverListView mListView;
	LiveFansAdapter mAdapter;
	LoadStatusView mStatusView;

	AnchorContent mFansContent;
	
	/**
	 * The extra keys "groupId" and "ownerId" must match the ones read in initExtra. The activity
	 * is started for a result with request code 128.
	 */
	public static void invoke(Activity ct, String groupId, String groupOwnerId) {
		Intent in = new Intent(ct, GroupMembersManagerActivity.class);
		in.putExtra("groupId", groupId);
		in.putExtra("ownerId", groupOwnerId);
		ct.startActivityForResult(in, 128);
	}
	
	@Override
	public String getRefer() {
		return "pim_group_member";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_relate_pl);
		// initExtra must run before initView, because initView checks mGroupOwnerId for ownership.
		// The first request comes after initView, because the task touches the list, adapter and
		// status view.
		initExtra();
		initView();
		new GroupMembersRequestTask(this, GroupMembersRequestTask.LOAD_TYPE_NEW).start(AnchorContent.class);
	}

	private void initExtra() {
		Intent in = getIntent();
		mGroupId = in.getStringExtra("groupId");
		mGroupOwnerId = in.getStringExtra("ownerId");
	}
	
	private void initView() {
		// The selection list is created here, so it exists before any tap or delete can read it.
		mMemberIdList = new ArrayList<String>();
		mTitleBar.mTitleContent.setText("群成员");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.setActionVisible(true);
		mTitleBar.mAction.setText("删除");
		
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mListView = (ScrollOverListView) findViewById(R.id.lv_relate_pl_of_pl);
		mAdapter = new LiveFansAdapter(this, getRefer());
		
		// Only the group owner gets per-row delete buttons and the title action. For anyone else
		// the action stays hidden, so deleteMember cannot be reached through onClick.
		if (Session.getInstance().isCurrentUser(mGroupOwnerId)) {
			mAdapter.setShowDelBtn(true);
			mTitleBar.setActionVisible(true);
		} else {
			mTitleBar.setActionVisible(false);
			mAdapter.setShowDelBtn(false);
		}
		
		mListView.setAdapter(mAdapter);
		mListView.setShowHeader();
		mTitleBar.mAction.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnPullDownListener(this);
		mStatusView.setLoadErrorListener(this);
	}
	
	@Override
	public void onRefresh() {
		new GroupMembersRequestTask(this, GroupMembersRequestTask.LOAD_TYPE_NEW).start(AnchorContent.class);
	}

	@Override
	public void onMore() {
		mListView.setShowFooter();
		// A null mFansContent means no page has loaded yet, and last_pos -1 marks the last page.
		// In either case load-more is finished and the footer hidden without sending a request.
		if(mFansContent == null || mFansContent.last_pos == -1) {
			mListView.loadMoreComplete();
			mListView.setHideFooter();
			return;
		}
		new GroupMembersRequestTask(this, GroupMembersRequestTask.LOAD_TYPE_MORE).start(AnchorContent.class);
	}

	/**
	 * Both retry callbacks from the status view reload the first page rather than continuing
	 * paging.
	 */
	@Override
	public void onError() {
		new GroupMembersRequestTask(this, GroupMembersRequestTask.LOAD_TYPE_NEW).start(AnchorContent.class);
	}

	@Override
	public void onEmptyError() {
		new GroupMembersRequestTask(this, GroupMembersRequestTask.LOAD_TYPE_NEW).start(AnchorContent.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has a header (setShowHeader), so the click position counts header views. With
		// one header, position 1 maps to adapter item 0.
		AnchorContent.AnchorCard anchorCard = (AnchorContent.AnchorCard) mAdapter.getList().get(position - mListView.getHeaderViewsCount());
		// This toggles the uid in the selection, so repeated taps never add the same uid twice: a
		// first tap adds it and a second tap removes it.
		if (mMemberIdList.contains(anchorCard.anchor.uid)) {
			mMemberIdList.remove(anchorCard.anchor.uid);
		} else {
			mMemberIdList.add(anchorCard.anchor.uid);
		}
		
		if (CommonUtil.isEmpty(mMemberIdList)) {
			mTitleBar.mAction.setText("删除");
		} else {
			// With three members ticked, the action reads 删除(3). An empty selection restores the
			// plain label above.
			mTitleBar.mAction.setText("删除" + "(" + mMemberIdList.size() + ")");
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.mAction) {
			deleteMember();
		}
	}
	
	private void deleteMember() {
		// An empty selection does nothing, and no progress dialog is shown.
		if (!CommonUtil.isEmpty(mMemberIdList)) {
			final ProgressDialog dialog = MProgressDialog.dialog(mContext, "正在删除...");
			TIMGroupManager.getInstance().deleteGroupMember(mGroupId, mMemberIdList, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
				
				@Override
				public void onError(int code, String desc) {
					// The dialog is dismissed only while the activity is still alive. On failure
					// the selection and the list stay as they were, so the user can try again.
					if (!mContext.isFinishing() && dialog != null) {
						dialog.dismiss();
					}
					CommonUtil.showToast(mContext, "删除失败!", Toast.LENGTH_SHORT);
				}
				
				@Override
				public void onSuccess(List<TIMGroupMemberResult> result) {
					// Rows are dropped only after the server reports success: every card whose uid
					// is in the selection is removed. The selection is then cleared, so the next
					// pick starts from zero, and the action reads 删除 again.
					Iterator iterator = mAdapter.getList().iterator();
					while(iterator.hasNext()) {
						AnchorContent.AnchorCard card = (AnchorContent.AnchorCard) iterator.next();
						if(mMemberIdList.contains(card.anchor.uid)) {
							iterator.remove();
						}
					}
					
					mMemberIdList.clear();
					mTitleBar.mAction.setText("删除");
					mAdapter.notifyDataSetChanged();
					
					CommonUtil.showToast(mContext, "删除成功!", Toast.LENGTH_SHORT);
					// The toast is shown before the dialog is dismissed, and the finishing check
					// guards against dismissing after the activity has closed.
					if (!mContext.isFinishing() && dialog != null) {
						dialog.dismiss();
					}
				}
			});
			
		}
	}
	
}
