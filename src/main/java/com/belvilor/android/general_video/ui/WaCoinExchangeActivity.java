/*
 * Lets the user exchange an entered count against the diamond balance. The count divided by
 * exchangeRate, rounded up, gives the diamond cost, which is checked against the session user's
 * payWadiamond before an ExchangeRequest is sent. onCreate reads the source refer from the intent
 * and finds the views. It then starts WalletLoader, or shows status 2 when offline, and binds the
 * listeners, including a CountWatcher on the count input. Static accessors expose the private
 * views, rate, loading dialog and status update to outside code, and a recharge result with
 * request code 139 refreshes both balances.
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.WalletContent;
import com.belvilor.android.general_video.live.content.ResultInfoContent;
import com.belvilor.android.general_video.live.txy.view.LiveExistDialog;
import com.belvilor.android.general_video.pay.ui.PayActivity;
import com.belvilor.android.general_video.ui.extendviews.LoadStatusView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import unnamed.CountWatcher;
import unnamed.WalletLoader;
import unnamed.ExchangeRequest;
import unnamed.RechargeDialogListener;

/**
 * 蛙币兑换
 */
public class WaCoinExchangeActivity extends BaseActivity implements View.OnClickListener,
		 LoadStatusView.OnLoadErrorListener {
	
	private TextView userWacoinView;//账户蛙币
	private TextView diamondBalanceView;//账户蛙钻
	private TextView exchangeDiamondView;//兑换蛙钻
	private TextView exchangeAllView;//全部兑换
	private TextView rechargeView;//充值
	private TextView submitView;//兑换
	private EditText countInput;//输入数量
	private LoadStatusView statusView;
	private ScrollView contentView;
	private LiveExistDialog rechargeDialog;//充值窗口
	private ProgressDialog loadingDialog;//加载框
	/**
	 * Units per diamond; it stays 0 until set through setExchangeRate, and while it is 0
	 * calcExchangeCost returns 0.
	 */
	private int exchangeRate;//兑换率
	/**
	 * Taken from the sourceRefer extra and reported as the source when the page starts.
	 */
	private String sourceRefer;//来源

	public static int getExchangeCost(WaCoinExchangeActivity activity) {
		return activity.calcExchangeCost();
	}

	public static void setStatus(WaCoinExchangeActivity activity, int s) {
		activity.updateStatus(s);
	}

	public static void showLoading(WaCoinExchangeActivity activity, String text) {
		activity.showLoadingDialog(text);
	}

	/**
	 * Returns the same rate it stores.
	 */
	public static int setExchangeRate(WaCoinExchangeActivity activity, int rate) {
		activity.exchangeRate = rate;
		return rate;
	}

	public static TextView getExchangeDiamondView(WaCoinExchangeActivity activity) {
		return activity.exchangeDiamondView;
	}

	public static int getExchangeRate(WaCoinExchangeActivity activity) {
		return activity.exchangeRate;
	}

	public static EditText getCountInput(WaCoinExchangeActivity activity) {
		return activity.countInput;
	}

	public static TextView getUserWacoinView(WaCoinExchangeActivity activity) {
		return activity.userWacoinView;
	}

	public static TextView getDiamondBalanceView(WaCoinExchangeActivity activity) {
		return activity.diamondBalanceView;
	}

	public static void dismissLoading(WaCoinExchangeActivity activity) {
		activity.dismissLoadingDialog();
	}

	public static LiveExistDialog getRechargeDialog(WaCoinExchangeActivity activity) {
		return activity.rechargeDialog;
	}

	/**
	 * The source refer passed here is read back in readSourceRefer.
	 */
	public static void invoke(Activity a, String sourceRefer) {
		Intent intent = new Intent(a, WaCoinExchangeActivity.class);
		intent.putExtra("sourceRefer", sourceRefer);
		a.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_wacoin_exchange);
		enableAnalytics(false);
		// initViews must run before loadWallet, because an offline start calls updateStatus, which
		// uses statusView and contentView.
		readSourceRefer();
		initViews();
		loadWallet();
		bindListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getInstance().onPageStart(new String[]{"refer:"+getRefer(), "source:"+sourceRefer, "rseq:"+getReferSeq()});
	}
	
	/**
	 * 读取来源
	 */
	private void readSourceRefer() {
		Intent intent = getIntent();
		if(intent != null) {
			// Stays null when the activity was started without the extra.
			sourceRefer = intent.getStringExtra("sourceRefer");
		}
	}

	/**
	 * 初始化视图
	 * */
	private void initViews() {
		mTitleBar.titleView.setText("蛙币兑换");
		mTitleBar.rightTextView.setVisibility(View.VISIBLE);
		mTitleBar.rightTextView.setText("我的账单");
		mTitleBar.rightTextView.setTextColor(getResources().getColor(R.color.blue_normal));
		mTitleBar.rightView.setVisibility(View.GONE);
		
		submitView = (TextView) findViewById(R.id.tv_submit);
		userWacoinView = (TextView)findViewById(R.id.tv_user_has_wacoin);
		diamondBalanceView = (TextView) findViewById(R.id.tv_has_diamond);
		exchangeDiamondView = (TextView) findViewById(R.id.tv_exchange_diamond);
		exchangeAllView = (TextView) findViewById(R.id.tv_exchange_all);
		rechargeView = (TextView) findViewById(R.id.tv_recharge);
		submitView = (TextView) findViewById(R.id.tv_submit);
		countInput = (EditText) findViewById(R.id.ed_ex_wacoin_count);
		statusView = (LoadStatusView)findViewById(R.id.lsv_context);
		contentView = (ScrollView) findViewById(R.id.scroll_content);
	}
	
	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		rechargeView.setOnClickListener(this);
		submitView.setOnClickListener(this);
		exchangeAllView.setOnClickListener(this);
		mTitleBar.rightTextView.setOnClickListener(this);
		statusView.setLoadErrorListener(this);
		addInputWatcher();
	}

	/**
	 * 增加输入框监听
	 */
	private void addInputWatcher() {
		// CountWatcher receives the activity and is notified on every text change of the count
		// input.
		countInput.addTextChangedListener(new CountWatcher(this));
	}
	
	/**
	 * 获取输入的数量
	 */
	private int getInputCount() {
		// Empty input gives 0; input that does not parse as an int, including numbers beyond int
		// range, throws, is logged and also gives 0.
		try {
			String countStr = countInput.getText().toString();
			if(StringUtil.isNotNull(countStr)) {
				return Integer.valueOf(countStr);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return 0;
	}
	
	/**
	 * 计算兑换花费
	 */
	private int calcExchangeCost() {
		int exCount = getInputCount();
		if(exCount > 0 && exchangeRate > 0) {
			// Cost is count divided by rate, rounded up: count 25 at rate 10 gives 25%10=5, so
			// 2+1=3, while count 20 gives exactly 2.
			return exCount%exchangeRate == 0 ? exCount/exchangeRate :  exCount/exchangeRate + 1;
		}
		return 0;
	}
	
	/**
	 * 更新状态页面
	 */
	private void updateStatus(int s){
		statusView.setStatus(s, getRefer());
		// Only status 3 shows the scroll content; every other status hides it and shows the status
		// view.
		if(s == 3){
			contentView.setVisibility(View.VISIBLE);
			statusView.setVisibility(View.GONE);
		}else{
			contentView.setVisibility(View.GONE);
			statusView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载我的钱包
	 */
	private void loadWallet() {
		if(!NetworkUtil.isConnected(this)){
			updateStatus(2);
		}else{
			new WalletLoader(this).start(WalletContent.class);
		}
	}

	/**
	 * 获取蛙钻余额
	 */
	private long getDiamondBalance() {
		// The balance is 0 when there is no session user or reading it throws.
		long balance = 0;
		try {
			UserInfo userInfo = Session.getInstance().getUserInfo();
			if(userInfo != null) {
				balance = userInfo.payWadiamond;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return balance;
	}
	
	/**
	 * 显示加载框
	 */
	private void showLoadingDialog(String text){
		// Any earlier dialog is dismissed first, so at most one dialog from this method is
		// showing; the new one cannot be cancelled by the user.
		dismissLoadingDialog();
		loadingDialog = ProgressDialog.show(this, null, text, false, false);
	}

	/**
	 * 隐藏加载框
	 */
	private void dismissLoadingDialog() {
		// Dismissal is skipped while the activity is finishing.
		if(loadingDialog != null && !this.isFinishing()){
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * 提交兑换请求
	 */
	private void submitExchange() {
		if(!NetworkUtil.isConnected(this)) {
			CommonUtil.showToast(this, getString(R.string.no_net_error), Toast.LENGTH_SHORT);
			return;
		}
		// Checks run in order (network, positive count, then cost against balance), and the
		// request is sent only when all of them pass.
		int exCount = getInputCount();
		if(exCount <= 0) {
			CommonUtil.showToast(this, "请输入正确的兑换数量", Toast.LENGTH_SHORT);
			return;
		}
		int exchangeCost = calcExchangeCost();
		// If the rounded-up cost exceeds the diamond balance, the recharge dialog is shown
		// instead; cost 3 with balance 2 goes this way.
		if(exchangeCost > getDiamondBalance()) {
			showRechargeDialog();
			return;
		}

		// The request gets both the diamond cost and the entered count.
		new ExchangeRequest(this, exchangeCost, exCount).start(1, ResultInfoContent.class);
	}

	/**
	 * 显示充值窗口
	 */
	private void showRechargeDialog(){
		// One dialog instance is reused; if it is already showing, it is dismissed before being
		// shown again with the recharge prompt.
		if(rechargeDialog == null){
			rechargeDialog = new LiveExistDialog(this);
		}else{
			if(rechargeDialog.isShowing()){
				rechargeDialog.dismiss();
			}
		}
		Analytics.getInstance().event("chipps", new String[]{"refer:recharge_dia_top", "source:"+getRefer()});
		rechargeDialog.showDialog(-1, "蛙钻不足，是否去充值?", "去充值", "暂不充值", new RechargeDialogListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//充值成功  更新钻石数
		if(resultCode == RESULT_OK && requestCode == 139){
			try {
				UserInfo userInfo = Session.getInstance().getUserInfo();
				if(userInfo != null) {
					// Request code 139 matches the one onClick passes to PayActivity; both
					// balances are re-read from the session user and the stored total preference,
					// which defaults to 0.
					diamondBalanceView.setText(String.valueOf(userInfo.payWadiamond));
					userWacoinView.setText(String.valueOf(PrefsUtil.getCommonIntPrefs("sp_total_wacoin", 0)));
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	@Override
	public String getRefer() {
		return "pchange";
	}

	@Override
	public void onClick(View view){
		if (view == rechargeView) {
			PayActivity.invoke(this, "wadiamond", getRefer(), 139);
		}else if(view == exchangeAllView) {
			// Fills the input with the most the balance covers: balance 5 at rate 10 gives 50,
			// whose cost is exactly 5.
			countInput.setText(String.valueOf(getDiamondBalance() * exchangeRate));
		}else if(view == submitView) {
			submitExchange();
		}else if(view == mTitleBar.rightTextView) {
			UserBillActivity.invoke(this, getRefer());
		}
	}
	
	@Override
	public void onError() {
		// A retry from the status view reloads the wallet and shows status 2 again if still
		// offline.
		loadWallet();
	}

	@Override
	public void onEmptyError() {
		loadWallet();
	}
}
