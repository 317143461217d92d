/*
 * Shows the notice page for a scheduled live broadcast. It takes a Live or an lsid from the
 * launching Intent, fetches the current live info by lsid, and fills in the anchor, title, start
 * time and a countdown that refreshes every second. The countdown runs through mHandler:
 * setLeftTime reposts REFRESH_LEFT_TIME each second and reloads the data once the start time has
 * passed. Which buttons appear depends on whether the signed-in user owns the live; the owner can
 * start or cancel it, and others can follow the anchor. Starting as owner runs createChatRoom,
 * then startLive, then createRoom, and they share the pd progress dialog that cancleProgressDialog
 * closes.
 */
package com.belvilor.android.general_video.live.txy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.WaquApplication;
import com.belvilor.android.general_video.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.general_video.content.LiveUserInfoContent;
import com.belvilor.android.general_video.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.general_video.live.selfmedia.task.AttendMediaTask.AttendMediaListener;
import com.belvilor.android.general_video.live.txy.forecast_live.task.CancleForecastLiveTask;
import com.belvilor.android.general_video.live.txy.forecast_live.task.CancleForecastLiveTask.CancleForecastLiveListener;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.live.txy.invite_live.ApplyForAnchorActivity;
import com.belvilor.android.general_video.live.txy.invite_live.task.CloseLiveTask;
import com.belvilor.android.general_video.live.txy.invite_live.task.CloseLiveTask.CloseLiveListener;
import com.belvilor.android.general_video.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.general_video.live.txy.invite_live.task.LiveInfoTask.LiveInfoListener;
import com.belvilor.android.general_video.live.txy.invite_live.task.StartLiveTask;
import com.belvilor.android.general_video.live.txy.invite_live.task.StartLiveTask.StartLiveListener;
import com.belvilor.android.general_video.live.txy.task.JoinGroupTask;
import com.belvilor.android.general_video.live.txy.view.LiveExistDialog;
import com.belvilor.android.general_video.live.txy.view.LiveExistDialog.LiveDialogListener;
import com.belvilor.android.general_video.ui.BaseActivity;
import com.belvilor.android.general_video.ui.BlutoothShareActivity;
import com.belvilor.android.general_video.ui.LoginControllerActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_video.ui.widget.roundimage.CircularImage;

import java.util.ArrayList;

import com.belvilor.android.general_video.share.tencent.TencentAgent;

public class ForeLiveNoticeActivity extends BaseActivity implements View.OnClickListener,LoadStatusView.OnLoadErrorListener{

	/**
	 * Message code for one countdown tick. setLeftTime removes any pending tick before sending a
	 * new one, so at most one tick is queued at a time.
	 */
	private static final int REFRESH_LEFT_TIME = 1001;
	/**
	 * Key passed to LiveInfoTask. If the launching Intent carried a Live, initExtra overwrites
	 * this with that Live's lsid.
	 */
	private String mLsid;
	private RelativeLayout mBackRl;
	private RelativeLayout mLiveStatusRl;
	private CircularImage mUserPicIv;
	private TextView mLiveStatusTv;
	private TextView mUserNickNameTv;
	private TextView mLiveTtitleTv;
	private TextView mLiveLeftDayTv;
	private TextView mLiveLeftHourTv;
	private TextView mLiveLeftMinuteTv;
	private TextView mLiveLeftSecondTv;
	private TextView mLiveStartTimeTv;
	private TextView mLikeUserTv;
	private TextView mLiveStartTv;
	private TextView mGroupTv;
	private ImageView mShareWeiboIv;
	private ImageView mShareQqTv;
	private ImageView mShareWeiChatTv;
	/**
	 * Replaced by each successful LiveInfoTask or StartLiveTask response. Most handlers below read
	 * it without a null check, so it must be set before the content and buttons can be used.
	 */
	Live mLive;
	private ProgressDialog pd;
	/**
	 * Share channel chosen last: 3 from the Weibo button, 2 from QQ, 0 from WeChat.
	 * onActivityResult reads it once and then resets it to 0.
	 */
	private int mShareType = 0;
	LoadStatusView mStatusView;
	RelativeLayout mContentRlayer;
	LinearLayout mNoticeLayout;
	/**
	 * Kept in a field so onBackPressed and the dialog's own listeners can dismiss the same
	 * instance.
	 */
	LiveExistDialog endLivedialog;
	/**
	 * Passes the whole Live as a serializable extra; initExtra takes the lsid from it, so the page
	 * still refetches fresh data.
	 */
	public static void invoke(Context context,Live live){
		Intent intent = new Intent(context,ForeLiveNoticeActivity.class);
		intent.putExtra("live", live);
		context.startActivity(intent);
	}
	
	
	/**
	 * Opens the page with only an lsid; nothing is shown until LiveInfoTask answers.
	 */
	public static void invoke(Context context,String lsid){
		Intent intent = new Intent(context,ForeLiveNoticeActivity.class);
		intent.putExtra("lsid", lsid);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.live_layer_fore_notice);
		// initView must run before registerListeners, which sets listeners on the views it finds,
		// and loadLiveData comes last because it drives mStatusView.
		initExtra();
		initView();
		registerListeners();
		loadLiveData();
	}
	@Override
	protected void onResume() {
		// Sends the lsid as page info, or an empty string when there is none.
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "info:"+ (StringUtil.isNotNull(mLsid) ? mLsid : ""), "rseq:"+getReferSeq());
		super.onResume();
	}
	private void initExtra() {
		Intent intent = getIntent();
		mLive = (Live)intent.getSerializableExtra("live");
		mLsid = intent.getStringExtra("lsid");
		// When both extras are present, the Live's lsid wins over the plain "lsid" extra.
		if (mLive != null) {
			mLsid = mLive.lsid;
		}
	}
	private void initView() {
		
		mContentRlayer = (RelativeLayout)findViewById(R.id.rlayer_content);
		mNoticeLayout = (LinearLayout)findViewById(R.id.ll_notice_content);
		mBackRl = (RelativeLayout)findViewById(R.id.rl_back_view);
		mLiveStatusRl = (RelativeLayout)findViewById(R.id.rl_live_status);
		mUserPicIv = (CircularImage)findViewById(R.id.iv_user_pic);
		mLiveStatusTv = (TextView)findViewById(R.id.tv_live_status);
		mUserNickNameTv = (TextView)findViewById(R.id.tv_live_user_name);
		mLiveTtitleTv = (TextView)findViewById(R.id.tv_live_title);
		mLiveLeftDayTv = (TextView)findViewById(R.id.tv_left_day);
		mLiveLeftHourTv = (TextView)findViewById(R.id.tv_left_hour);
		mLiveLeftMinuteTv = (TextView)findViewById(R.id.tv_left_minute);
		mLiveLeftSecondTv = (TextView)findViewById(R.id.tv_left_second);
		mLiveStartTimeTv = (TextView)findViewById(R.id.tv_live_start_time);
		mLikeUserTv = (TextView)findViewById(R.id.tv_live_attention);
		mLiveStartTv = (TextView)findViewById(R.id.tv_live_start);
		mGroupTv = (TextView)findViewById(R.id.tv_live_group);
		mShareWeiboIv = (ImageView)findViewById(R.id.iv_share_weibo);
		mShareQqTv = (ImageView)findViewById(R.id.iv_share_qq);
		mShareWeiChatTv = (ImageView)findViewById(R.id.iv_share_wechat);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
	}
	private void registerListeners() {
		mBackRl.setOnClickListener(this);
		mLiveStatusRl.setOnClickListener(this);
		mLikeUserTv.setOnClickListener(this);
		mLiveStartTv.setOnClickListener(this);
		mGroupTv.setOnClickListener(this);
		mShareWeiboIv.setOnClickListener(this);
		mShareQqTv.setOnClickListener(this);
		mShareWeiChatTv.setOnClickListener(this);
		mStatusView.setLoadErrorListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with request code 119 and RESULT_OK triggers a full reload of the live data.
		if (resultCode == RESULT_OK && requestCode == 119){
			loadLiveData();
		}
		// Forwards the result only to the SDK of the last share channel; type 0 is not forwarded.
		if (mShareType == 2){
			TencentAgent.getInstance().onActivityResult(requestCode, resultCode, data);
		} else if (mShareType == 3){
			SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
		} 
		mShareType = 0;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks so setLeftTime and loadLiveData do not run after the
		// activity is destroyed.
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	private void loadLiveData(){
		// A missing lsid gets status 4, the same status a failed fetch gets. Status 0 is set
		// before the request starts and 3 once a response arrives.
		if(StringUtil.isNull(mLsid)){
			mStatusView.setStatus(4,getRefer());
		} else {
			mStatusView.setStatus(0, getRefer());
			new LiveInfoTask(this, mLsid, false, new LiveInfoListener() {

				@Override
				public void onGetLiveInfoSuccess(LiveUserInfoContent liveUserInfoContent) {
					mStatusView.setStatus(3,getRefer());
					// A response without a live hides the content and shows the end dialog instead
					// of an empty page.
					if (liveUserInfoContent != null && liveUserInfoContent.live != null){
						mNoticeLayout.setVisibility(View.VISIBLE);
						mLive = liveUserInfoContent.live;
						setLiveData();
					} else {
						mContentRlayer.setVisibility(View.GONE);
						showLiveFinishDialog();
					}
				}
				
				@Override
				public void onGetLiveInfoFail() {
					mStatusView.setStatus(4,getRefer());
				}
			}).start(LiveUserInfoContent.class); 
		}
	}

	/**
	 * Renders only when liveStatus is 100 or 200; any other status hides the content and shows the
	 * end dialog. With a null anchor, the name, avatar and follow button are left as they were. An
	 * exception in the rest is logged and leaves the page partly filled.
	 */
	final void setLiveData() {
		if (mLive == null){
			return ;
		}
		if (mLive != null && 
				(mLive.liveStatus == 100 || mLive.liveStatus == 200)){
		mContentRlayer.setVisibility(View.VISIBLE);
		if (mLive.anchor != null){
			mUserNickNameTv.setText(StringUtil.isNull(mLive.anchor.nickName) ? "" : mLive.anchor.nickName);
			ImageLoaderUtil.loadImage(mLive.anchor.picAddress, mUserPicIv);
			setAttentionView();
		}
		try {
		mLiveTtitleTv.setText(mLive.name);
		//直播开始倒计时
		if(mLive.scheduleTime > 0){
			mLiveStartTimeTv.setVisibility(View.VISIBLE);
			// Formats the scheduled start time as month, day, hour and minute; a non-positive
			// scheduleTime hides this line.
			mLiveStartTimeTv.setText(DateUtil.formatDate(mLive.scheduleTime, "MM月dd日 HH:mm") );
		} else {
			mLiveStartTimeTv.setVisibility(View.GONE);
		}
		// Passing true means an already expired countdown does not reload. Without it, every load
		// that finds a past start time would start another load.
		setLeftTime(true);
		setLiveUserStatus();
		if (!StringUtil.isNull(mLive.thumbnailUrl)){
			// Fetches the thumbnail with no target view.
			ImageLoaderUtil.preLoadImage(mLive.thumbnailUrl, null);
		}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		} else {
			mContentRlayer.setVisibility(View.GONE);
			showLiveFinishDialog();
		}
	}
	
	/**
	 * The dialog cannot be cancelled by touch or back, so its two buttons are the only way out.
	 * Both dismiss it and finish the activity unless the activity is already finishing.
	 */
	final void showLiveFinishDialog(){
		 endLivedialog = new LiveExistDialog(mContext);
		 endLivedialog.setCanceledOnTouchOutside(false);
		 endLivedialog.setCancelable(false);
        endLivedialog.showDialog(-1, "此直播已结束，\n" + "继续观看其他精彩直播", "确定", "",
                new LiveDialogListener() {
        	
                    @Override
                    public void posListener() {
                    	if (!isFinishing() && endLivedialog != null){
                    	endLivedialog.dismiss();
                    	finish();
                    	}
                    }

                    @Override
                    public void cancleListener() {
                    	if (!isFinishing() && endLivedialog != null){
                        	endLivedialog.dismiss();
                        	finish();
                    	}
                    }
                });
	}

	/**
	 * bl is true when the signed-in user is the live's uid. The owner gets the start button, and
	 * mGroupTv is relabelled as the cancel-forecast button, which onClick handles. Others get the
	 * follow button and the status row. For status 100 the row shows user_live_start with the
	 * go-live arrow; for any other status it shows user_live_notice without the arrow.
	 */
	private void setLiveUserStatus() {
		boolean bl = Session.getInstance().isCurrentUser(mLive.uid);
		
		if (mLive.liveStatus == 100) {
			if (bl) {
				findViewById(R.id.iv_user_corner).setVisibility(View.GONE);
				mLiveStatusRl.setVisibility(View.GONE);
				mLiveStartTv.setVisibility(View.VISIBLE);
				mLikeUserTv.setVisibility(View.GONE);
				mGroupTv.setVisibility(View.VISIBLE);
				mGroupTv.setText("取消预告");
			} else {
				mLikeUserTv.setVisibility(View.VISIBLE);
				mLiveStartTv.setVisibility(View.GONE);
				mLiveStatusRl.setVisibility(View.VISIBLE);
				mLiveStatusTv.setText(R.string.user_live_start);
				findViewById(R.id.iv_go_live).setVisibility(View.VISIBLE);
				mGroupTv.setText("群组");
				mGroupTv.setVisibility(View.GONE);
			}
		} else {
			if (bl) {
				findViewById(R.id.iv_user_corner).setVisibility(View.GONE);
				mLiveStatusRl.setVisibility(View.GONE);
				mLiveStartTv.setVisibility(View.VISIBLE);
				mLikeUserTv.setVisibility(View.GONE);
				mGroupTv.setText("取消预告");
				mGroupTv.setVisibility(View.VISIBLE);
			} else {
				mLikeUserTv.setVisibility(View.VISIBLE);
				mLiveStartTv.setVisibility(View.GONE);
				mLiveStatusRl.setVisibility(View.VISIBLE);
				findViewById(R.id.iv_go_live).setVisibility(View.GONE);
				mLiveStatusTv.setText(R.string.user_live_notice);
				mGroupTv.setText("群组");
				mGroupTv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Assumes mLive.anchor is non-null. It is called again after AttendMediaTask succeeds, and the
	 * label changes only if anchor.isFocus has changed by then.
	 */
	final void setAttentionView() {
		if (mLive.anchor.isFocus) {
			mLikeUserTv.setText(R.string.app_btn_attended);
			mLikeUserTv.setBackgroundResource(R.drawable.bg_gray_solid_corner_5);
		} else {
			mLikeUserTv.setText("关注主播");
			mLikeUserTv.setBackgroundResource(R.drawable.bg_green_solid_corner_5);
		}
	}
	/**
	 * leftTime is scheduleTime minus now, in milliseconds. A positive value is formatted by
	 * DateUtil.getDayLeftTime and split on ':'; exactly four fields fill the day, hour, minute and
	 * second views and queue the next tick 1000 ms later. Any other field count, or a non-positive
	 * leftTime, shows 00 in all four views and stops ticking. Only a call from a tick (isStart
	 * false) then reloads the data.
	 */
	final void setLeftTime(boolean isStart) {
		if (mLive != null){
			long leftTime = mLive.scheduleTime - System.currentTimeMillis();
			if(leftTime > 0){
				String time = DateUtil.getDayLeftTime(leftTime);
				String timeStr [] = time.split(":");
				if (timeStr != null && timeStr.length == 4){
				mLiveLeftDayTv.setText(timeStr[0]);
				mLiveLeftHourTv.setText(timeStr[1]);
				mLiveLeftMinuteTv.setText(timeStr[2]);
				mLiveLeftSecondTv.setText(timeStr[3]);
				if (mHandler != null){
					mHandler.removeMessages(REFRESH_LEFT_TIME);
					mHandler.sendEmptyMessageDelayed(REFRESH_LEFT_TIME,1000);
				}
				} else {
					mLiveLeftDayTv.setText("00");
					mLiveLeftHourTv.setText("00");
					mLiveLeftMinuteTv.setText("00");
					mLiveLeftSecondTv.setText("00");
					if (!isStart){
						loadLiveData();
					}
				}
			} else {
				mLiveLeftDayTv.setText("00");
				mLiveLeftHourTv.setText("00");
				mLiveLeftMinuteTv.setText("00");
				mLiveLeftSecondTv.setText("00");
				if (!isStart){
					loadLiveData();
				}
			}
		}
	}
	 /**
	  * The Handler is built on the thread that constructs the activity, so its ticks run on that
	  * thread. Ticks call setLeftTime(false) so that expiry triggers a reload. A tick that arrives
	  * while the activity is finishing clears the queue instead.
	  */
	 public Handler mHandler = new Handler(){
		 	@Override
		 	public void handleMessage(Message msg) {
		 		super.handleMessage(msg);
		 		switch (msg.what) {
		 		case REFRESH_LEFT_TIME:
		 			if (isFinishing()){
		 				removeMessages(REFRESH_LEFT_TIME);
		 			} else {
		 				setLeftTime(false);
		 			}
		 			break;
		 		default:
		 			break;
		 		}
		 	}
	 };

	@Override
	public String getRefer() {
		// Constant refer tag used for analytics, LoadStatusView, the tasks and the screens opened
		// from here.
		return "lnotice";
	}
	
	@Override
	public void onBackPressed() {
		// Closes the end dialog before the default back handling finishes the activity.
		if (endLivedialog != null && endLivedialog.isShowing() && !isFinishing()){
			endLivedialog.dismiss();
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view identity. The status row, follow, start and group buttons all open
		// LoginControllerActivity first when no user is logged in. The status row acts only when
		// liveStatus is 100.
		if (mBackRl == v){
			finish();
		} else if (mLiveStatusRl == v){
			if (mLive != null && mLive.liveStatus == 100){
				if (!Session.getInstance().isLogined()){
					LoginControllerActivity.invoke(this, 0, getRefer());
				}else {
					goTolive();
				}
			}
		} else if (mLikeUserTv == v){
			if (!Session.getInstance().isLogined()){
				LoginControllerActivity.invoke(this, 0, getRefer());
			} else {
				new AttendMediaTask().doAction(this, mLive.anchor, getRefer(), new AttendMediaListener() {
					
					@Override
					public void onAttendMediaSuccess() {
						setAttentionView();
					}
				});
				
			}
		} else if (mLiveStartTv == v){
			if (mLive != null){
				if (!Session.getInstance().isLogined()){
					LoginControllerActivity.invoke(this, 0, getRefer());
			}else {
				goTolive();
			}
			}
		} else if (mGroupTv == v){
			if (!Session.getInstance().isLogined()){
				LoginControllerActivity.invoke(this, 0, getRefer());
		} else {
			// For the owner this button cancels the forecast. The failure callback is empty, so a
			// failed cancel shows nothing and keeps the page open; success shows a toast and
			// closes the page. For anyone else it joins or opens the anchor's group by groupId.
			if (Session.getInstance().isCurrentUser(mLive.uid)) {
				new CancleForecastLiveTask(this, mLive.uid, mLive.lsid,new CancleForecastLiveListener() {
					
					@Override
					public void onCancleForecastLiveFail() {
						
					}
					
					@Override
					public void onCancleSuccessLiveSuccess() {
						CommonUtil.showToast(ForeLiveNoticeActivity.this, "取消预告成功", Toast.LENGTH_SHORT);
						finish();
					}
				}).start(1, ResultInfoContent.class);
			} else {
				new JoinGroupTask().joinOrOpenGroup(mContext, mLive.anchor.groupId);
			}
		  }
		} else if (mShareWeiboIv == v){
			// The numbers passed here are the same codes stored in mShareType and checked in
			// onActivityResult.
			shareNotice(3);
		} else if (mShareQqTv == v){
			shareNotice(2);
		} else if (mShareWeiChatTv == v){
			shareNotice(0);
		}
	}
	

	/**
	 * Requests the start with the "tencent" argument. A null response, a null msg, or any msg not
	 * listed below shows a generic error. A returned live replaces mLive before the branches run.
	 * Success closes the dialog and calls createRoom. msg "101" and "105" show a toast and open
	 * ApplyForAnchorActivity, while "110" only shows a toast. "115" keeps the dialog open while
	 * CloseLiveTask runs and then calls startLive again.
	 */
	final void startLive() {
		new StartLiveTask(mContext, mLive, "tencent", new StartLiveListener() {

			@Override
			public void onStartLiveFail() {
				cancleProgressDialog();
				CommonUtil.showToast(mContext, "开启直播失败，请稍后重试", Toast.LENGTH_LONG);
			}

			@Override
			public void onStartLiveSuccess(LiveUserInfoContent liveUserInfoContent) {
				if (liveUserInfoContent == null) {
					cancleProgressDialog();
					CommonUtil.showToast(mContext, "出错了，请稍后尝试", Toast.LENGTH_LONG);
				} else {
					if (liveUserInfoContent.live != null) {
						mLive = liveUserInfoContent.live;
					}
					if (liveUserInfoContent.success) {
						cancleProgressDialog();
						createRoom();
					} else if (liveUserInfoContent.msg == null) {
						cancleProgressDialog();
						CommonUtil.showToast(mContext, "出错了，请稍后尝试", Toast.LENGTH_LONG);
					} else if (liveUserInfoContent.msg.equals("101")) {
						cancleProgressDialog();
						CommonUtil.showToast(mContext, "还未进行手机验证", Toast.LENGTH_LONG);
						ApplyForAnchorActivity.invoke(mContext);
					} else if (liveUserInfoContent.msg.equals("105")) {
						cancleProgressDialog();
						CommonUtil.showToast(mContext, "您尚无权限进行直播", Toast.LENGTH_LONG);
						ApplyForAnchorActivity.invoke(mContext);
					} else if (liveUserInfoContent.msg.equals("110")) {
						cancleProgressDialog();
						CommonUtil.showToast(mContext, "您的手机号已经被注册", Toast.LENGTH_LONG);
					} else if (liveUserInfoContent.msg.equals("115")) {
						// 先关闭已有直播，成功后重新开启
						new CloseLiveTask(mContext, mLive, null, true, new CloseLiveListener() {

							@Override
							public void onCloseLiveSuccess(LiveUserInfoContent content) {
								// Only a successful close retries the start. A "120" msg and every
								// other outcome show the same failure toast and close the dialog.
								if (content != null && content.success) {
									startLive();
								} else if (content != null && StringUtil.isNotNull(content.msg) && content.msg.equals("120")) {
									CommonUtil.showToast(mContext, "直播开启失败，请稍后重试", Toast.LENGTH_LONG);
									cancleProgressDialog();
								} else {
									CommonUtil.showToast(mContext, "直播开启失败，请稍后重试", Toast.LENGTH_LONG);
									cancleProgressDialog();
								}

							}

							@Override
							public void onCloseLiveFail() {
								CommonUtil.showToast(mContext, "直播开启失败，请稍后重试", Toast.LENGTH_LONG);
								cancleProgressDialog();
							}

							@Override
							public void onCloseLivePre() {

							}
						}).start(1, LiveUserInfoContent.class);
					} else {
						cancleProgressDialog();
						CommonUtil.showToast(mContext, "出错了，请稍后尝试", Toast.LENGTH_LONG);
					}
				}
			}
		}).start(1, LiveUserInfoContent.class);
	}

	/**
	 * Offline, only a toast appears and the page stays open. Online, it opens AvLiveActivity with
	 * true as the first flag and finishes this page.
	 */
	final void createRoom() {
		if (!NetworkUtil.isConnected(mContext)) {
			CommonUtil.showToast(mContext, R.string.net_error, Toast.LENGTH_LONG);
		} else {
			LogUtil.d("-----params---uid" + mLive.uid + "---lsid--"
					+ mLive.lsid + "--roomId--" + mLive.roomId + "groupId=="
					+ mLive.anchor.groupId);
		
			AvLiveActivity.invoke(mContext, true, mLive, getRefer(), 0);
			finish();
		}
	}

	/**
	 * Shows a non-cancellable progress dialog, then creates a "ChatRoom" group. The anchor's
	 * nickname is the only member and the current time in milliseconds is the group name. On
	 * success the returned id is stored in mLive.chatroomId before startLive, so mLive already
	 * holds it when it is passed to StartLiveTask.
	 */
	private void createChatRoom() {
		pd = new ProgressDialog(mContext);
		pd.setMessage("正在开启直播");
		pd.setCancelable(false);
		pd.show();
		ArrayList<String> members = new ArrayList<String>();
		members.add(mLive.anchor.nickName);
		TIMGroupManager.getInstance().createGroup("ChatRoom", members,
				String.valueOf(System.currentTimeMillis()),
				new TIMValueCallBack<String>() {

					@Override
					public void onError(int i, String s) {
						CommonUtil.showToast(mContext, "创建群失败,请稍后重试", Toast.LENGTH_SHORT);
						cancleProgressDialog();
						// Error codes 6013 and 6014 also send message 115 to the application's
						// main handler, if that handler exists.
						if (i == 6013 || i == 6014) {
							if (WaquApplication.getInstance().getMainMessageHandler() != null) {
								WaquApplication.getInstance().getMainMessageHandler()
										.sendEmptyMessage(115);
							}
						}
					}

					@Override
					public void onSuccess(String s) {
						mLive.chatroomId = s;
						startLive();
					}
				});
	}

	/**
	 * Setting pd to null makes repeated calls do nothing, which lets every branch of startLive
	 * call this without checking first.
	 */
	final void cancleProgressDialog() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}
	/**
	 * When WaquApplication.getInstance().isInLiveRoom() is true, no live page opens and only a toast is shown, picked
	 * by isLiveCreater.
	 */
	private void goTolive() {
		// 跳转直播页面
		if (WaquApplication.getInstance().isInLiveRoom()) {
			// Any exception while reading the user info is logged, and no toast is shown.
			try {
			if (Session.getInstance().getUserInfo().isLiveCreater) {
				CommonUtil.showToast(this, getString(R.string.has_create_live),
						Toast.LENGTH_SHORT);
			} else {
				CommonUtil.showToast(this, getString(R.string.has_look_live),
						Toast.LENGTH_SHORT);
			}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		} else {
			// The owner goes through group creation and the start request. Everyone else opens
			// AvLiveActivity directly, with false as the first flag in this branch.
			if (Session.getInstance().isCurrentUser(mLive.uid)) {
				createChatRoom();
			} else {
				AvLiveActivity.invoke(this, Session.getInstance().isCurrentUser(mLive.uid), mLive, getRefer(),0);
				finish();
			}

		}
	}

	private void shareNotice(int type) {
		// Stored before launching the share screen so that onActivityResult can route the result
		// to the matching SDK.
		this.mShareType = type;
		BlutoothShareActivity.liveShare(mLive, this, type,getRefer());
	}

	@Override
	public void onError() {
		loadLiveData();
	}

	@Override
	public void onEmptyError() {
		loadLiveData();
	}
}
