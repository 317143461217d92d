/*
 * Lets an anchor sign up for a PK. getPkSignTime fetches the start time and rule text with a GET
 * request; on success showDialog splits the four-character time into four labels and shows the
 * dialog if the context is an Activity that is not finishing. Tapping the sign label posts the
 * join request while a progress dialog is up. Each request outcome hides the progress dialog and
 * shows a toast. When a response object is parsed, its next status is passed to the helper and
 * this dialog closes.
 */
package com.belvilor.android.general_video.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.JSONObjectRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.config.ParamBuilder;
import com.belvilor.android.general_video.config.PostParams;
import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.live.helper.LiveWaCoinPkHelper;

import org.json.JSONObject;

/**
 * 主播Pk报名对话框.
 */
public class LivePkSignDialog extends Dialog implements View.OnClickListener{
	/**
	 * Used to build the progress dialog and to check the Activity's finishing state before showing
	 * or dismissing.
	 */
	private Context mContext;

	private TextView mSignPkTv;
	private TextView mFirstTimeLableTv;//第一位
	private TextView mSecondTimeLableTv;//第二位
	private TextView mThirdTimeLableTv;//第三位
	private TextView mForthTimeLableTv;//第四位
	private TextView mPkRuleTv;

	private ProgressDialog mPkSignProBar;
	/**
	 * Only the helper constructor sets this; with the theme constructor it stays null and the
	 * status update after sign-up is skipped.
	 */
	private LiveWaCoinPkHelper mPkHelper;

	public LivePkSignDialog(Context context,int theme){
		super(context, R.style.dialog_style);
		init(context);
	}
	
	public LivePkSignDialog(Context context,LiveWaCoinPkHelper pkHelper){
		super(context, R.style.dialog_style);
		init(context);
		mPkHelper = pkHelper;
	}

	/**
	 * 初始化.
	 * @param context
	 */
	private void init(Context context){
		mContext = context;
		this.setContentView(R.layout.layer_live_pk_sign_dialog);

		mSignPkTv = (TextView)findViewById(R.id.tv_pk_sign);
		mFirstTimeLableTv = (TextView)findViewById(R.id.tv_time_first);
		mSecondTimeLableTv = (TextView)findViewById(R.id.tv_time_second);
		mThirdTimeLableTv = (TextView)findViewById(R.id.tv_time_third);
		mForthTimeLableTv = (TextView)findViewById(R.id.tv_time_forth);
		mPkRuleTv = (TextView)findViewById(R.id.tv_pk_rule);

		mSignPkTv.setOnClickListener(this);
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * 显示dialog.
	 */
	public void showDialog(String startTime,String ruleDes){
		// A null time or any length other than 4 returns without showing; for example "1234" puts
		// 1, 2, 3 and 4 into the four labels, one character each.
		if (StringUtil.isNull(startTime) || startTime.length() != 4) {
			return;
		}
		mFirstTimeLableTv.setText(String.valueOf(startTime.charAt(0)));
		mSecondTimeLableTv.setText(String.valueOf(startTime.charAt(1)));
		mThirdTimeLableTv.setText(String.valueOf(startTime.charAt(2)));
		mForthTimeLableTv.setText(String.valueOf(startTime.charAt(3)));
		mPkRuleTv.setText(ruleDes);
		if(mContext != null && mContext instanceof Activity){
			if(!((Activity)mContext).isFinishing()){
				show();
			}
		}
	}

	/**
	 * 获取报名时间.
	 */
	public void getPkSignTime(){
		// Every failure path below shows the same toast and leaves the dialog hidden.
		new JSONObjectRequestWrapper() {

			@Override
			protected String generalUrl() {
				ParamBuilder paramBuilder = new ParamBuilder();
				return WaquAPI.getInstance()
						.parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().LIVE_BEFORE_JOIN_PK_URL);
			}

			@Override
			protected void onAuthFailure(int errorType) {
				CommonUtil.showToast("获取PK信息失败,请稍后重试");
			}

			@Override
			protected void onError(int errorType, VolleyError error) {
				CommonUtil.showToast("获取PK信息失败,请稍后重试");
			}

			@Override
			protected void onSuccess(JSONObject json) {
				// optBoolean gives false when the field is missing, so a response without
				// "success" counts as failure; a missing timeStr then fails the length check in
				// showDialog and nothing is shown.
				boolean success = json.optBoolean("success");
				if (success) {
					String timeStr = json.optString("timeStr");
					String remark = json.optString("remark");		
					LivePkSignDialog.this.showDialog(timeStr, remark);	
				} else {
					CommonUtil.showToast("获取PK信息失败,请稍后重试");
				}
			}
		}.start();
	}

	/**
	 * 报名Pk.
	 */
	private void livePkSignAction(){
		// The progress dialog appears before the request starts, and each callback hides it first,
		// whether it reports auth failure, error or success.
		showProDialog();		
		new GsonRequestWrapper<ResultInfoContent>() {

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().LIVE_PK_JOIN_URL;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				return PostParams.getPostParams();
			}

			@Override
			protected void onAuthFailure(int errorType) {
				hideProDialog();
				CommonUtil.showToast("报名失败,请稍后重试");
			}

			@Override
			protected void onError(int errorType, VolleyError error) {
				hideProDialog();
				CommonUtil.showToast("报名失败,请稍后重试");
			}

			@Override
			protected void onSuccess(ResultInfoContent t) {
				hideProDialog();
				// A null parsed result shows the failure toast and returns without updating the
				// helper or closing the dialog.
				if (t == null ) {
					CommonUtil.showToast("报名失败,请稍后重试");
					return;
				}
				if(t.success){
					CommonUtil.showToast("报名成功");				
				}else{
					// The server's msg is shown when present; otherwise the generic failure text
					// is used.
					CommonUtil.showToast(StringUtil.isNull(t.msg) ? "报名失败,请稍后重试" : t.msg);
				}	
				// Runs for both a true and a false success flag, passing the server's nextStatus
				// on.
				if(mPkHelper != null){
					mPkHelper.updatePkNextStatus(t.nextStatus);
				}
				hidDialog();
			}
		}.start(Request.Method.POST, ResultInfoContent.class);
	}

	/**
	 * 隐藏加载进度滚动条.
	 */
	private void hideProDialog(){
		// Dismisses only when the progress dialog exists, the context is an Activity that is not
		// finishing, and the dialog is currently showing.
		if(mPkSignProBar != null && mContext instanceof Activity){
			if(!((Activity)mContext).isFinishing()){
				if(mPkSignProBar.isShowing()){
					mPkSignProBar.dismiss();
				}
			}
		}
	}

	/**
	 * 显示加载进度滚动条.
	 */
	private void showProDialog(){
		if(mContext instanceof Activity){
			if(!((Activity)mContext).isFinishing()){
				// The first call creates the dialog with ProgressDialog.show, with no title and
				// not cancelable; later calls show the same instance again.
				if(mPkSignProBar == null){					
					mPkSignProBar = ProgressDialog.show(mContext, null, "正在报名...", false, false);
				}else{
					mPkSignProBar.show();
				}
			}
		}
	}

	public void hidDialog(){
		if(mContext != null && mContext instanceof Activity){
			if(!((Activity)mContext).isFinishing()){
				dismiss();
			}
		}
	}
	@Override
	public void onClick(View view) {
		// Only the sign label triggers the request, because init registers this listener on that
		// view alone.
		if(view == mSignPkTv){
			livePkSignAction();
		}

	}
}
