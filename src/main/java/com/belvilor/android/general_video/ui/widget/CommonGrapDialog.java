/*
 * A bidding dialog in a live room: the user enters a wadiamond price for a mic seat and submits
 * it. It must be built with an AvLiveActivity context, which supplies the user info, live id and
 * mic helper. setSeatMember seeds the price with the seat minimum; plus and minus adjust it, and
 * minus refuses to go below that minimum. Submitting checks the network, the minimum and the
 * balance, deducts the price from the local balance up front, and starts a UserOnMicTask with this
 * dialog as callback. grapMicSuccess closes the dialog, grapMicFail restores the balance, and the
 * other OnLineMicListener callbacks do nothing.
 */
package com.belvilor.android.general_video.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.live.helper.LiveOnMicHelper;
import com.belvilor.android.general_video.live.liveinterface.OnLineMicListener;
import com.belvilor.android.general_video.live.model.OnLineMic;
import com.belvilor.android.general_video.live.model.SeatMember;
import com.belvilor.android.general_video.live.txy.AvLiveActivity;
import com.belvilor.android.general_video.live.txy.task.UserOnMicTask;
import com.belvilor.android.general_video.live.txy.view.LiveExistDialog;
import com.belvilor.android.general_video.pay.ui.PayActivity;

public class CommonGrapDialog extends Dialog implements View.OnClickListener,OnLineMicListener{

	private AvLiveActivity mAvLiveActivity;
	private SeatMember mSeatMember;
	private TextView mTitleTv;
	private TextView mMsgTv;
	private TextView mPositiveTv;
	private TextView mCancelTv;
	private String mTitle;
	private String mMessage;
	private ImageView mPlusBtn;
	private ImageView mMinusBtn;
	private EditText mCostDiamondEdt;
	/**
	 * Seat type forwarded to UserOnMicTask; it should be set through setSeatType before
	 * submitting.
	 */
	private String mSeatType;
	private LiveOnMicHelper mLiveOnLineHelper;
	/**
	 * Price captured at submit time; rollBack adds exactly this amount back to the local balance.
	 */
	private int costDiamondCount;
	/**
	 * Blocks double submission: set when a request starts, and cleared by either grap callback, by
	 * rollBack or by a new seat member.
	 */
	private boolean isSubmit;
	private LiveExistDialog mPayDialog;

	public CommonGrapDialog(Context context) {
		super(context, R.style.dialog_style);
		init(context);
	}

	public CommonGrapDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	private void init(Context context){
		// The cast throws ClassCastException for any other Context, so the dialog can only be
		// built from an AvLiveActivity.
		mAvLiveActivity = (AvLiveActivity) context;
		mLiveOnLineHelper = mAvLiveActivity.getLiveOnMicHelper();
		setContentView(R.layout.layer_common_grap_dialog);
		mTitleTv = (TextView)findViewById(R.id.tv_title);
		mMsgTv = (TextView)findViewById(R.id.tv_msg);
		mPositiveTv = (TextView)findViewById(R.id.tv_grap_true);
		mCancelTv = (TextView)findViewById(R.id.tv_grap_cancel);
		mPlusBtn = (ImageView)findViewById(R.id.iv_plus);
		mMinusBtn = (ImageView)findViewById(R.id.iv_minus);
		mCostDiamondEdt = (EditText)findViewById(R.id.tv_cost_wadiamond_count);
		mCancelTv.setOnClickListener(this);
		mPositiveTv.setOnClickListener(this);
		mPlusBtn.setOnClickListener(this);
		mMinusBtn.setOnClickListener(this);
		setCanceledOnTouchOutside(true);
	}

	public void setSeatMember(SeatMember seatMember){
		this.mSeatMember = seatMember;
		isSubmit = false;
		// The price starts at the seat minimum, and the cursor moves to the end of the text so
		// typing appends.
		mCostDiamondEdt.setText(String.valueOf(seatMember.minWadiamond));
		mCostDiamondEdt.setSelection(mCostDiamondEdt.getText().toString().length());
	}

	public void setSeatType(String seatType){
		this.mSeatType = seatType;
	}

	public void setTitle(String title){
		mTitle = title;
	}

	public void setMessage(String message){
		mMessage = message;
	}

	public void showDialog(){
		if(StringUtil.isNull(mMessage)){
			mMsgTv.setVisibility(View.GONE);
		} else {
			mMsgTv.setVisibility(View.VISIBLE);
			mMsgTv.setText(mMessage);
		}
		if (null != mAvLiveActivity && !mAvLiveActivity.isFinishing()) {
			super.show();
		}
	}

	private void rollBack() {
		isSubmit = false;
		if (mAvLiveActivity.getUserInfo() != null) {
			mAvLiveActivity.getUserInfo().payWadiamond += costDiamondCount;
		}
	}

	/**
	 * Empty text, or text Integer.valueOf cannot parse (letters, or anything above 2147483647),
	 * gives 0.
	 */
	private int getCurrentWaDiamond(){
		try {
			String costDiamond = mCostDiamondEdt.getText().toString();
			if(StringUtil.isNotNull(costDiamond)){
				return Integer.valueOf(costDiamond);
			}
		}catch (Exception e){
         LogUtil.e(e);
		}
		return 0;
	}

	private void addDiamondCost(){
		int costDiamond = getCurrentWaDiamond();
		// No upper limit is applied here; the balance is checked only at submit.
		costDiamond += 1;
		mCostDiamondEdt.setText(String.valueOf(costDiamond));
	}

	private void minusDiamondCost(){
		int costDiamond = getCurrentWaDiamond();
		costDiamond -= 1;
		// Example: with minimum 10 and field 10, 9 is below 10, so a toast appears and the field
		// keeps 10. An unparsable field gives -1, which is refused the same way.
		if(costDiamond < mSeatMember.minWadiamond){
			CommonUtil.showToast(mAvLiveActivity , "不能更低啦" , Toast.LENGTH_SHORT);
		}else{
			mCostDiamondEdt.setText(String.valueOf(costDiamond));
		}
	}

	private void submitSeatPrice(){
		// The network check runs even while a request is pending; the minimum and balance checks
		// run only when no request is in flight.
		if(!NetworkUtil.isConnected(mAvLiveActivity)){
			CommonUtil.showToast(mAvLiveActivity,mAvLiveActivity.getString(R.string.no_net_error),Toast.LENGTH_SHORT);
		}else if (!isSubmit) {
			costDiamondCount = getCurrentWaDiamond();
			if (costDiamondCount < mSeatMember.minWadiamond) {
				CommonUtil.showToast(mAvLiveActivity, "出价必须不能少于" + mSeatMember.minWadiamond + "蛙钻", Toast.LENGTH_SHORT);
			}else if (mAvLiveActivity.getUserInfo() != null && costDiamondCount > mAvLiveActivity.getUserInfo().payWadiamond){
				rechargeWaDiamond();
			}else {
				isSubmit = true;
				if (mAvLiveActivity.getUserInfo() != null) {
					// Example: a balance of 100 and a price of 30 leave 70 locally before the
					// server answers; grapMicFail adds the 30 back.
					mAvLiveActivity.getUserInfo().payWadiamond -= costDiamondCount;
				}
				// The live id falls back to an empty string when there is no live object.
				String lsId = mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid;
				new UserOnMicTask(mLiveOnLineHelper, lsId, mSeatType, getCurrentWaDiamond(), "grapMic", this).doActionOnMic();
			}
		}
	}

	private void rechargeWaDiamond() {
		// The pay dialog is created once and reused; if it is already showing, it is dismissed
		// first so showDialog starts afresh.
		if (mPayDialog == null) {
			mPayDialog = new LiveExistDialog(mAvLiveActivity);
		} else if (mPayDialog.isShowing()) {
			mPayDialog.dismiss();
		}

		Analytics.getInstance().event("chipps", "refer:" + "recharge_dia_mic", "source:"+mAvLiveActivity.getSourceRefer());
		mPayDialog.showDialog(-1, "蛙钻不足，是否去充值?", "去充值", "暂不充值",
				new LiveExistDialog.LiveDialogListener() {

					@Override
					public void posListener() {
						if (null != mAvLiveActivity && !mAvLiveActivity.isFinishing()) {
							mPayDialog.dismiss();
						}
						// Opens the pay screen for wadiamond with the activity refer plus "_top";
						// this runs even when the dismiss above was skipped.
						PayActivity.invoke(mAvLiveActivity, "wadiamond", mAvLiveActivity.getRefer() + "_top", 138);
						Analytics.getInstance().event("btncli", "refer:" + "recharge_dia_mic", "type:" + "recharge", "source:" + mAvLiveActivity.getSourceRefer());
					}

					@Override
					public void cancleListener() {
						if (null != mAvLiveActivity && !mAvLiveActivity.isFinishing()) {
							mPayDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Dismisses only while the host activity is alive, matching the check in showDialog.
	 */
	private void dissmissDialog(){
		if (null != mAvLiveActivity && !mAvLiveActivity.isFinishing()) {
			super.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		if(view == mPositiveTv){
			submitSeatPrice();
		}else if(view == mCancelTv){
			dissmissDialog();
		}else if(view == mPlusBtn){
			addDiamondCost();
		}else if(view == mMinusBtn){
			minusDiamondCost();
		}
	}

	@Override
	public void onLineMicSuccess(OnLineMic onLineMic, String extra) {

	}

	@Override
	public void onLineMicFail(String msg, String extra) {

	}

	@Override
	public boolean closeMic() {
		return false;
	}

	@Override
	public boolean openMic() {
		return false;
	}

	@Override
	public void offLineMicSuccess(OnLineMic onLineMic, String extra) {

	}

	@Override
	public void offLineMicFail(String msg, String extra) {

	}

	@Override
	public void grapMicSuccess(OnLineMic onLineMic, String extra) {
		// Clears the pending flag, lets the helper update the seats, then closes; the deduction
		// made at submit is kept.
		isSubmit = false;
		if (mLiveOnLineHelper != null) {
			mLiveOnLineHelper.grapMicSuccess(onLineMic, extra);
		}
		dissmissDialog();
		CommonUtil.showToast(mAvLiveActivity,"抢麦成功",Toast.LENGTH_SHORT);
	}

	@Override
	public void grapMicFail(String msg, String extra) {
		isSubmit = false;
		if (mLiveOnLineHelper != null) {
			mLiveOnLineHelper.grapMicFail(msg, extra);
		}
		// rollBack adds costDiamondCount back to the balance. The generic failure toast appears
		// only when msg is empty, so a non-empty msg produces no toast here.
		rollBack();
		if (StringUtil.isNull(msg)) {
			CommonUtil.showToast(mAvLiveActivity, "抢麦失败,请稍后重试", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void banMicSuccess(OnLineMic onLineMic, String extra) {

	}

	@Override
	public void unBanMicSuccess(OnLineMic onLineMic, String extra) {

	}

	@Override
	public void onLineMicUpdate(OnLineMic onLineMic) {

	}
}
