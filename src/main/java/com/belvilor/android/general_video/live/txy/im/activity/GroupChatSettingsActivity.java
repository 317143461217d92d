/*
 * Settings screen for an IM group, opened by invoke with a group id and name and started for a
 * result. onCreate binds the views and shows the passed-in name. It also reads the user's
 * receive-message option from TIMGroupManager to set the notice switch, and wires the switch to
 * change that option. Each onResume reloads the group through JoinGroupTask, and loadGroupSuccess
 * stores the owner id that rename, quit and report depend on. Ownership is decided the same way
 * everywhere: the Session user when logged in, otherwise JoinGroupTask.getUid(). Leaving the group
 * clears local group data, broadcasts action_exit_group and closes the screen.
 */
package com.belvilor.android.general_video.live.txy.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMGroupSelfInfo;
import com.tencent.TIMManager;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.im.manager.ImUserInfoManager;
import com.belvilor.android.general_video.live.txy.im.model.ImGroupInfo;
import com.belvilor.android.general_video.live.txy.task.JoinGroupTask;
import com.belvilor.android.general_video.live.txy.task.ReportUserTask;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.widget.SlipButton;

import unnamed.ConfirmDialog;


public class GroupChatSettingsActivity extends BaseActivity implements View.OnClickListener, JoinGroupTask.GroupLoadListener{

	TextView mGroupNameTv;
	private TextView mGroupMemberCountTv;
	private TextView mQuitGroupBtn;
	SlipButton mGroupTipBtn;
	private String mGroupName;
	/**
	 * Filled by loadGroupSuccess and null until the first load returns, which is why
	 * modifyGroupName falls back to mGroupName.
	 */
	private ImGroupInfo mGroupInfo;
	/**
	 * The owner id from the last successful load; it is compared with the current user to gate
	 * rename and quit, and it is the id sent when reporting.
	 */
	private String mOwnerID;
	String mGroupId;
	public static void invoke(Activity context, String groupId, String groupName) {
		Intent i = new Intent(context, GroupChatSettingsActivity.class);
		i.putExtra("groupId", groupId);
		i.putExtra("groupName", groupName);
		// 127 is the request code the caller gets back with this screen's result.
		context.startActivityForResult(i, 127);
	}

	@Override
	public String getRefer() {
		return "pgroup_settings";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_group_chat_settings);
		initView();
	}

	private void initView() {
		mTitleBar.mTitleContent.setText(R.string.im_group_setting_title);
		mTitleBar.setActionVisible(true);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		// The title bar action is labelled as the report button; this activity becomes its click
		// listener further down.
		mTitleBar.mAction.setText(R.string.im_group_report);
		mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));
		
		mGroupNameTv = (TextView) findViewById(R.id.tv_group_name);
		mGroupTipBtn = (SlipButton) findViewById(R.id.sv_offline_notice);
		mGroupMemberCountTv = (TextView) findViewById(R.id.tv_group_member_count);
		mQuitGroupBtn = (TextView) findViewById(R.id.tv_quit_group);
		
		// The name from the intent is shown at once and replaced when loadGroupSuccess returns the
		// loaded name.
		mGroupId = this.getIntent().getStringExtra("groupId");
		mGroupName = this.getIntent().getStringExtra("groupName");
		mGroupNameTv.setText(mGroupName);
		
		mTitleBar.mAction.setOnClickListener(this);
		findViewById(R.id.rl_group_name).setOnClickListener(this);
		findViewById(R.id.rl_group_member).setOnClickListener(this);
		mQuitGroupBtn.setOnClickListener(this);
		
		// The switch is checked for every receive option except NotReceive; on error it keeps its
		// initial state and the error is only logged.
		TIMGroupManager.getInstance().getSelfInfo(mGroupId, new TIMValueCallBack<TIMGroupSelfInfo>() {

			@Override
			public void onSuccess(TIMGroupSelfInfo selfInfo) {
				LogUtil.d("---------mMessageOpt succ:" + selfInfo.getRecvOpt());
				mGroupTipBtn.setChecked(selfInfo.getRecvOpt() != TIMGroupReceiveMessageOpt.NotReceive);
			}

			@Override
			public void onError(int code, String des) {
				LogUtil.d("---------getSelfInfo error:" + code + ":" + des);
			}
		});
		
		mGroupTipBtn.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(View v, final boolean checkState) {
				// Checked maps to ReceiveAndNotify and unchecked to NotReceive, so turning the
				// switch on always sets notify mode, whatever receive mode was set before.
				TIMGroupReceiveMessageOpt opt = checkState ? TIMGroupReceiveMessageOpt.ReceiveAndNotify : TIMGroupReceiveMessageOpt.NotReceive;
				TIMGroupManager.getInstance().modifyReceiveMessageOpt(mGroupId, opt, new TIMCallBack() {

					@Override
					public void onSuccess() {
						LogUtil.d("---------modifyReceiveMessageOpt ok");
						
					}
					
					@Override
					public void onError(int code, String msg) {
						LogUtil.d("modifyReceiveMessageOpt error:" + code + ":" + msg);
						// On failure the switch is put back to its state before the toggle,
						// through setCheckedNoCallback rather than setChecked.
						mGroupTipBtn.setCheckedNoCallback(!checkState);
					}
				});
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the name, member count and owner after returning
		// from GroupMembersManagerActivity or any other screen.
		new JoinGroupTask().loadGroupInfo(this, mGroupId, true, this);
	}
	
	@Override
	public void loadGroupSuccess(ImGroupInfo groupInfo) {
		mGroupInfo = groupInfo;
		mOwnerID = mGroupInfo.ownerId;
		mGroupName = mGroupInfo.groupName;
		mGroupNameTv.setText(mGroupName);
		mGroupMemberCountTv.setText(String.valueOf(mGroupInfo.userNum));
		// The owner cannot quit, so the quit button is hidden for them; other members see it
		// labelled as quit group.
		if(Session.getInstance().isLogined()){
			if(Session.getInstance().isCurrentUser(mOwnerID)){
				mQuitGroupBtn.setVisibility(View.GONE);
			}else{
				mQuitGroupBtn.setText("退出群");
			}
		}else{
			// Without a login, the uid from JoinGroupTask identifies the user.
			if(JoinGroupTask.getUid().equals(mOwnerID)){
				mQuitGroupBtn.setVisibility(View.GONE);
			}else{
				mQuitGroupBtn.setText("退出群");
			}
		}
	}
	@Override
	public void loadGroupFail() {
		// No dialog is built once the activity is finishing, and the check repeats just before
		// show.
		if(!isFinishing()){
			ConfirmDialog.Builder dialog = new ConfirmDialog.Builder(this);
			dialog.setTitle("群组信息加载失败,请重试!");
			dialog.setPositiveButton(R.string.app_retry, new ConfirmDialog.OnButtonClickListener() {

				@Override
				public void onClick(DialogInterface dialog, String text) {
					// Retry repeats the same load with this activity as listener, so a second
					// failure brings this dialog back.
					new JoinGroupTask().loadGroupInfo(mContext, mGroupId, true, GroupChatSettingsActivity.this);
				}
			});
			dialog.setNegativeButton(R.string.app_cancel, new ConfirmDialog.OnButtonClickListener() {
				@Override
				public void onClick(DialogInterface dialog, String text) {
					// Cancel closes the settings screen instead of leaving it without group data.
					finish();
				}
			});
			if(!isFinishing()){
				dialog.create().show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_group_name:
			modifyGroupName();
			break;
		case R.id.btn_action:
			// Reports the group under its owner id, which comes from the last successful load.
			new ReportUserTask().report(mContext, "group", mOwnerID);
			break;
		case R.id.rl_group_member:
			GroupMembersManagerActivity.invoke(this, mGroupId, mOwnerID);
			break;
		case R.id.tv_quit_group:
			quitGroup();
			break;
		}
	}
	
	private void modifyGroupName() {
		// Only the owner may rename; for anyone else the click does nothing.
		boolean needShowEdit = Session.getInstance().isLogined()
				? Session.getInstance().isCurrentUser(mOwnerID)
				: JoinGroupTask.getUid().equals(mOwnerID);
		if(needShowEdit){
			ConfirmDialog.Builder dialog = new ConfirmDialog.Builder(this);
			dialog.setTitle("修改群名称");
			dialog.setInputText(mGroupInfo == null ? mGroupName : mGroupInfo.groupName);
			dialog.setPositiveButton(R.string.app_sure, new ConfirmDialog.OnButtonClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final String content) {
					try {
						// Names that are empty or only whitespace are rejected, but the untrimmed
						// text is what gets measured and sent.
						if(StringUtil.isNull(content.trim())){
							CommonUtil.showToast(mContext, "群名称不能为空", Toast.LENGTH_SHORT);
						}else if(content.getBytes("utf8").length > 30){
							CommonUtil.showToast(mContext, "群名称不能超过30个字节", Toast.LENGTH_SHORT);
						}else{
							TIMGroupManager.getInstance().modifyGroupName(mGroupId, content, new TIMCallBack() {
								@Override
								public void onError(int code, String desc) {
									LogUtil.d("---------修改群名称失败,code:" + code + ":" + desc);
									// Only error code 80001 gets a toast; every other failure is
									// only logged.
									if (code == 80001) {
										CommonUtil.showToast(mContext, "群名称中含有敏感词，请重新输入新的名称", Toast.LENGTH_SHORT);
									}
								}

								@Override
								public void onSuccess() {
									LogUtil.d("---------修改群名称成功!");
									// Updates the cached group entry, when one exists, so readers
									// of ImUserInfoManager see the new name.
									if(ImUserInfoManager.getInstance().getGroupInfo(mGroupId) != null){
										ImUserInfoManager.getInstance().getGroupInfo(mGroupId).groupName = content;
									}
									mGroupNameTv.setText(content);
								}
							});
					    }
					} catch (Exception e) {
						// Catches the checked exception that getBytes declares for an unknown
						// charset name, along with anything else thrown in the handler.
						LogUtil.e(e);
					}
				}
			});
			dialog.setNegativeButton(R.string.app_cancel, new ConfirmDialog.OnButtonClickListener() {
				@Override
				public void onClick(DialogInterface dialog, String text) {
					
				}
			});
			if(!isFinishing()){
				dialog.create().show();
			}
		}
	}

	private void quitGroup() {
		// Same ownership test as modifyGroupName. Disbanding is not supported, so the owner only
		// gets a toast and no quit dialog.
		boolean needShowEdit = Session.getInstance().isLogined()
				? Session.getInstance().isCurrentUser(mOwnerID)
				: JoinGroupTask.getUid().equals(mOwnerID);
		if (needShowEdit) {
			CommonUtil.showToast(this, "暂不支持解散群", Toast.LENGTH_SHORT);
		} else {
			ConfirmDialog.Builder dialog = new ConfirmDialog.Builder(this);
			dialog.setTitle("确定要退出当前群吗?");
			dialog.setPositiveButton(R.string.app_sure, new ConfirmDialog.OnButtonClickListener() {
				@Override
				public void onClick(DialogInterface dialog, String text) {
					TIMGroupManager.getInstance().quitGroup(mGroupId, new TIMCallBack() {

						@Override
						public void onError(int code, String desc) {
							// A failure shows the raw SDK code and description to the user as well
							// as logging them.
							CommonUtil.showToast(getBaseContext(), "quit group error:" + code + ":" + desc, Toast.LENGTH_SHORT);
							LogUtil.d("---------quit group error:" + code + ":" + desc);
						}

						@Override
						public void onSuccess() {
							LogUtil.d("---------quit group success");
							// After a successful quit, the cached group info and the group
							// conversation with its local messages are removed. Then
							// action_exit_group is broadcast and this screen closes.
							ImUserInfoManager.getInstance().deleteGroupInfo(mGroupId);
							TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, mGroupId);
							Intent intent = new Intent("action_exit_group");
							sendBroadcast(intent);
							finish();
						}
					});
				}
			});
			dialog.setNegativeButton(R.string.app_cancel, new ConfirmDialog.OnButtonClickListener() {
				@Override
				public void onClick(DialogInterface dialog, String text) {
					
				}
			});
			if(!isFinishing()){
				dialog.create().show();
			}
		}
	}

}
