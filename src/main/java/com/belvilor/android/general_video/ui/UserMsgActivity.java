/*
 * Shows the logged-in user's messages in a pull-to-refresh list and acts on a tapped message
 * according to its action string. onCreate builds the views and then either starts MsgLoader for
 * the first page or opens the login screen; onActivityResult loads after a successful login or
 * closes the activity. MsgLoader asks for 10 messages per page. On refresh (loadType 1) it
 * replaces the adapter list, and on load-more it appends, using the returned lastPos as the next
 * start and -1 as the end marker. Tapping a reply-type message opens an inline input whose target
 * stays in commentUserMsg until a send succeeds or the list is touched.
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.UserMsgContent;
import com.belvilor.android.general_video.live.selfmedia.activity.LiveDiamondIncomeActivity;
import com.belvilor.android.general_video.live.selfmedia.activity.PersonalInfoEditActivity;
import com.belvilor.android.general_video.live.selfmedia.model.PhotoAlbum;
import com.belvilor.android.general_video.ui.adapters.UserMsgAdapter;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.ScrollOverListView;

import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.WaquAPI;
import unnamed.ConfirmDialog;
import unnamed.CommentSender;
import unnamed.RenameConfirmListener;
import unnamed.RenameCancelListener;
import unnamed.FocusEditRunnable;
import com.belvilor.android.general_video.utils.ShortcutsUtil;
import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * 用户消息列表
 */
public class UserMsgActivity extends SwipeBackActivity implements
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		CommentSender.Listener, LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnPullDownListener{

	private ScrollOverListView slvMsg;
	private LoadStatusView lsvStatus;
	private UserMsgAdapter msgAdapter;
	/**
	 * Last page received; its lastPos drives both the next start parameter and whether the footer
	 * and onMore allow another page.
	 */
	private UserMsgContent msgContent;
	/**
	 * True from onPreExecute until the response or error is handled; onRefresh checks it so a
	 * pull-down does not start a second load while one is running.
	 */
	private boolean isLoading;
	private EditText etComment;
	private TextView tvSend;
	private LinearLayout llayoutCommentInput;
	/**
	 * Hint shown in the reply input; hideReplyInput resets it to an empty string.
	 */
	private String commentHint;
	/**
	 * Message being replied to; it is non-null only while the reply input is open, and onClick
	 * sends only when it is set.
	 */
	private UserMsgContent.UserMsg commentUserMsg;

	/**
	 * Exposes the private comment input to code outside the activity that is handed this activity
	 * instance.
	 */
	public static EditText getCommentInput(UserMsgActivity activity) {
		return activity.etComment;
	}

	public static void invoke(Context c) {
		Intent intent = new Intent(c, UserMsgActivity.class);
		c.startActivity(intent);
	}
	
	@Override
	public String getRefer() {
		return "pmessage";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_user_msg);
		initViews();
		checkLoginAndLoad();
	}
	
	/**
	 * 初始化视图
	 * */
	private void initViews() {
		mTitleBar.setNaviViewHide();
		mTitleBar.titleView.setText(R.string.app_comment);
		llayoutCommentInput = (LinearLayout)findViewById(R.id.llayout_comment_input);
		etComment = (EditText)findViewById(R.id.et_comment);
		tvSend = (TextView)findViewById(R.id.tv_send_comment);
		lsvStatus = (LoadStatusView)findViewById(R.id.lsv_status);
		slvMsg = (ScrollOverListView)findViewById(R.id.slv_msg);
		msgAdapter = new UserMsgAdapter(this, getRefer());
		slvMsg.setAdapter(msgAdapter);
		slvMsg.setShowHeader();

		tvSend.setOnClickListener(this);
		lsvStatus.setLoadErrorListener(this);
		slvMsg.setOnPullDownListener(this);
		slvMsg.setOnItemClickListener(this);
		slvMsg.addTouchListener(this);
	}

	/**
	 * 验证用户登录 并加载数据
	 * */
	private void checkLoginAndLoad() {
		boolean isLogin = Session.getInstance().isLogined();
		if(isLogin){
			// A refresh-type load (loadType 1) asks for the first page without a start parameter.
			new MsgLoader(1).start(UserMsgContent.class);
		}else{
			LoginControllerActivity.invoke(UserMsgActivity.this, 0, getRefer(), getString(R.string.login_tip_commmon), "");
		}
	}

	@Override
	public void onRefresh() {
		if(!isLoading){
			new MsgLoader(1).start(UserMsgContent.class);
		}
	}

	@Override
	public void onMore() {
		// Load-more is skipped before the first page arrives and once lastPos is -1; after a page
		// with lastPos 20 it requests from start 20.
		if(msgContent != null && msgContent.lastPos != -1){
			new MsgLoader(2).start(UserMsgContent.class);
		}
	}

	@Override
	public void onError() {
		// Called by the status view's retry; it always reloads from the first page.
		new MsgLoader(1).start(UserMsgContent.class);
	}

	@Override
	public void onEmptyError() {
		new MsgLoader(1).start(UserMsgContent.class);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 119) {
			// With RESULT_OK the first page loads; with any other result the activity
			// closes, because the list needs a logged-in user.
			if(resultCode == Activity.RESULT_OK) {
				new MsgLoader(1).start(UserMsgContent.class);
			}else{
				CommonUtil.showToast(this, "登录后才能查看消息", Toast.LENGTH_SHORT);
				finish();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The list shows a header view, so the adapter index is the row position minus the
			// header count; a tap on the header gives a negative index, and that exception, like
			// any other here, is only logged.
			position = position - slvMsg.getHeaderViewsCount();
			UserMsgContent.UserMsg userMsg = (UserMsgContent.UserMsg) msgAdapter.getList().get(position);
			if("renameQudan".equals(userMsg.action)){
				// A rename dialog needs the click text, id and current title; a message missing
				// any of them does nothing.
				if(StringUtil.isNotNull(userMsg.clickText)
						&& StringUtil.isNotNull(userMsg.sId)
						&& StringUtil.isNotNull(userMsg.sTitle)){
					showRenameDialog(userMsg);
				}
			}else if("diamond".equals(userMsg.action)) {
				//转向id主播的钻石收益
				if(StringUtil.isNotNull(userMsg.cid)) {
					LiveDiamondIncomeActivity.invoke(this, userMsg.cid, getRefer());
				}
			} else if ("opinion_r".equals(userMsg.action)) {
				showReplyInput(userMsg);
			} else if("userCheck".equals(userMsg.action)) {
				UserInfo userInfo = Session.getInstance().getUserInfo();
				// Profile editing opens only for users that are not sid users, with an Anchor
				// filled from the session user and an empty album list.
				if(null != userInfo && !userInfo.isSidUser()){
					//转向编辑资料界面
					Anchor anchor = new Anchor();
					anchor.gender = userInfo.gender;
					anchor.nickName = userInfo.nickName;
					anchor.autograph = userInfo.signature;
					anchor.picAddress = userInfo.picAddress;
					PersonalInfoEditActivity.invoke(this, anchor, new ArrayList<PhotoAlbum>());
				}
			}else if("redirect".equals(userMsg.action)) {
				Message message = new Message();
				message.title = userMsg.title;
				// For redirect messages the cid field carries the page address, and the message
				// title becomes the page title.
				message.url = userMsg.cid;
				message.refer = getRefer();
				message.source = getRefer();
				CommonWebviewActivity.invoke(mContext, message);
			}else if("userIncome".equals(userMsg.action)) {
				UserBillActivity.invoke(this, getRefer(), UserBillActivity.TYPE_INCOME);
			}
		}catch(Exception e) {
			LogUtil.e(e);
		}
	}
	/**
	 * 显示重命名
	 */
	private void showRenameDialog(UserMsgContent.UserMsg userMsg) {
		// Nothing is shown for a null message or while the activity is finishing; the confirm and
		// cancel handlers receive the activity, and the confirm one also receives the message.
		if(userMsg != null){
			ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
			builder.setTitle("修改趣单名称");
			builder.setMessage(userMsg.sTitle);
			builder.setHint("请输入新趣单名称");
			builder.setPositiveButton(R.string.app_sure, new RenameConfirmListener(this, userMsg));
			builder.setNegativeButton(R.string.app_cancel, new RenameCancelListener(this));
			if(!isFinishing()) {
				builder.create().show();
			}
		}
	}

	/**
	 * 显示回复评论输入框
	 */
	private void showReplyInput(UserMsgContent.UserMsg userMsg) throws Exception {
		if(userMsg != null){
			//如果自己回复自己的评论，不显示输入框
			if(userMsg.memberComment != null && userMsg.memberComment.comment != null
					&& Session.getInstance().isCurrentUser(userMsg.memberComment.comment.uid)) {
				CommonUtil.showToast(this, "不能回复自己的评论", Toast.LENGTH_SHORT);
			} else {
				// Stored before the hint is built so onClick later knows which comment the reply
				// belongs to.
				commentUserMsg = userMsg;
				if("opinion_r".equals(commentUserMsg.action)) {
					if(commentUserMsg.memberComment != null && commentUserMsg.memberComment.comment != null) {
						commentHint = "回复 " + commentUserMsg.memberComment.comment.nickName + "：";

					}
				}
				// The input opens only when a hint exists; for a comment by nickname X the hint
				// reads 回复 X：.
				if(!StringUtil.isNull(commentHint)) {
					llayoutCommentInput.setVisibility(View.VISIBLE);
					etComment.setText("");
					etComment.setHint(commentHint);
					// Focus is requested 100 ms later through a posted runnable rather than at
					// once, after the input has been made visible.
					etComment.postDelayed(new FocusEditRunnable(this), 100);
				}
			}
		}
	}

	/**
	 * 隐藏回复评论输入框
	 */
	private void hideReplyInput() {
		// Clears the reply target and text, restores the default hint and hides the soft keyboard,
		// so a later tap on send does nothing until a new reply is opened.
		llayoutCommentInput.setVisibility(View.GONE);
		commentUserMsg = null;
		commentHint = "";
		etComment.setText(commentHint);
		etComment.setHint(R.string.send_comment_hint);
		etComment.clearFocus();
		ShortcutsUtil.hideSoftInput(this, etComment);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the list closes the reply input; returning false leaves the event to the
		// list so scrolling and item clicks still work.
		hideReplyInput();
		return false;
	}

	@Override
	public void onClick(View v) {
		if(v == tvSend){
			if(commentUserMsg != null && "opinion_r".equals(commentUserMsg.action)) {
				// Trimmed before validation, so input of spaces alone counts as empty.
				String comment = etComment.getText().toString().trim();
				if(!isValidReply(comment)) {
					return;
				}
				if(commentUserMsg.memberComment != null && commentUserMsg.memberComment.comment != null) {
					// The replied-to comment's id is sent as the parent id along with the
					// message's sType, sId, sTitle and cid; this activity is the listener that
					// receives sendCommentSuccess.
					String pid = commentUserMsg.memberComment.comment.id;
					new CommentSender().send(this, commentUserMsg.sType, commentUserMsg.sId, commentUserMsg.sTitle, commentUserMsg.cid, pid, comment, getRefer(), this);
				}
			}
		}
	}

	/**
	 * 回复内容是否合法
	 */
	private boolean isValidReply(String comment) {
		if(StringUtil.isNull(comment)) {
			CommonUtil.showToast(this, "回复内容不能为空", Toast.LENGTH_SHORT);
			return false;
		}
		// Length is counted in chars after trimming; " a " becomes "a" with length 1 and is
		// rejected.
		if(comment.length() < 2) {
			CommonUtil.showToast(this, "回复不能少于2个字", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	@Override
	public void sendCommentSuccess(boolean hasTicketAward) {
		// After a successful send the input closes and the reply target is cleared.
		hideReplyInput();
	}

	/**
	 * 加载用户消息
	 */
	class MsgLoader extends GsonRequestWrapper{

		// 1 刷新，其他为加载更多
		private int loadType;

		private MsgLoader(int loadType){
			this.loadType = loadType;
		}

		@Override
		protected void onPreExecute() {
			isLoading = true;
			// The loading status appears only for a refresh into an empty list, so a refresh over
			// existing rows keeps them on screen.
			if(loadType == 1 && msgAdapter.getCount() == 0){
				lsvStatus.setStatus(0, getRefer());
			}
		}

		@Override
		protected String generalUrl() {
			ParamBuilder builder = new ParamBuilder();
			// Page size is fixed at 10; start is added only for load-more once a page exists, so a
			// second page after lastPos 10 sends size 10 and start 10.
			builder.append("size", 10);
			if(msgContent != null){
				if(loadType != 1){
					builder.append("start", msgContent.lastPos);
				}
			}
			return WaquAPI.parseGetUrl(builder.getParamList(), WaquAPI.getInstance().USER_MSG);
		}

		@Override
		protected void onSuccess(Object o) {
			UserMsgContent result = (UserMsgContent) o;
			handleResult(result);
		}

		@Override
		protected void onError(int type, VolleyError error) {
			// Ends both the pull-down and load-more indicators and hides the footer whatever the
			// load type, so a failed load-more simply stops.
			isLoading = false;
			slvMsg.refreshComplete();
			slvMsg.onLoadMoreComplete();
			lsvStatus.setStatus(3, getRefer());
			slvMsg.setHideFooter();
			
			if(loadType == 1
					&& msgAdapter.getCount() == 0){
				// For a refresh with nothing shown, status 1 is set when the network is connected
				// and status 2 when it is not.
				int stype = NetworkUtil.isConnected(mContext)?1:2;
				lsvStatus.setStatus(stype, getRefer());
			}
		}

		@Override
		protected void onAuthFailure(int type) {
			// Auth failures take the same path as network errors, with a null error.
			onError(type, null);
		}

		protected void handleResult(UserMsgContent result){
			isLoading = false;
			// Stored before the list is updated; updateFooter and onMore read lastPos from it.
			msgContent = result;
			slvMsg.refreshComplete();
			slvMsg.onLoadMoreComplete();
			if(loadType == 1){
				lsvStatus.setStatus(3, getRefer());
			}
			
			if(UserMsgActivity.this.msgContent != null 
					&& !CommonUtil.isEmpty(UserMsgActivity.this.msgContent.data)){
				// Refresh replaces the adapter list and load-more appends to it.
				if(loadType == 1){
					msgAdapter.setList(UserMsgActivity.this.msgContent.data);
				}else{
					msgAdapter.addAll(UserMsgActivity.this.msgContent.data);
				}
				msgAdapter.notifyDataSetChanged();
				updateFooter();
			}else{
				// An empty or missing page hides the footer; only a refresh with an empty adapter
				// also sets status 1.
				slvMsg.setHideFooter();
				if(loadType == 1
						&& msgAdapter.getCount() == 0){
					lsvStatus.setStatus(1, getRefer());
				}
			}
		}
		
		/**
		 * 更新footerView
		 * */
		private void updateFooter(){
			//-1表示没有更多
			if(msgContent.lastPos == -1){
				slvMsg.setHideFooter();
			}else{
				slvMsg.setShowFooter();
			}
		}
	}
}
