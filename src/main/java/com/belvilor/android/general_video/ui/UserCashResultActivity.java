/*
 * Displays the outcome of a withdrawal passed in as a CashResultContent: the applyWadiamond count,
 * the amount, the receiving account and the tips, plus taxes for one bank type. invoke serializes
 * the result into the intent, and initExtra reads it back. initView then fills the views, or
 * finishes at once when no result arrived.
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.BankAccount;
import com.belvilor.android.general_video.content.CashResultContent;

/*
 * 类名：UserCashResultActivity  
 * 功能：提现结果
 * 
 */
public class UserCashResultActivity extends BaseActivity {
	

	public static void invoke(Activity context, CashResultContent resultContent) {
		Intent intent = new Intent(context, UserCashResultActivity.class);
		intent.putExtra("result_content", resultContent);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_cash_result);
		initExtra();
		initView();
	}

	private void initExtra() {
		Intent intent = getIntent();
		if (intent != null) {
			mResultContent = (CashResultContent) intent.getSerializableExtra("result_content");
		}
	}


	private CashResultContent mResultContent;
	private TextView mDiamondCountTv,mMoneyTv,mCashAccountTv,mCashTaxTv,mResultTipsTv;
	private LinearLayout mCashTaxLayout;

	private void initView() {
		// The return after finish matters: without it, the lines below would read fields of a null
		// result.
		if(mResultContent == null){
			finish();
			return;
		}
		mTitleBar.mTitleContent.setText("蛙钻提现");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		
		mDiamondCountTv = (TextView) findViewById(R.id.tv_cash_wadiamond);
		mMoneyTv = (TextView) findViewById(R.id.tv_cash_money);
		mCashAccountTv = (TextView) findViewById(R.id.tv_cash_account);
		mCashTaxLayout = (LinearLayout) findViewById(R.id.ll_tax);
		mCashTaxTv = (TextView) findViewById(R.id.tv_taxes_money);
		mResultTipsTv = (TextView) findViewById(R.id.tv_cash_tips);
		mDiamondCountTv.setText(String.valueOf(mResultContent.applyWadiamond));
		// amount is held in hundredths of a yuan and divided by 100.0, so 5000 shows as "50.0元"
		// and 12345 as "123.45元".
		mMoneyTv.setText(String.valueOf(mResultContent.amount/100.0)+"元");
		// The account line shows the bank name above the card number, but only when a card number
		// is present; otherwise the line is left blank.
		mCashAccountTv.setText(StringUtil.isNotNull(mResultContent.cardNo) ? (mResultContent.bankName+"\n"+mResultContent.cardNo) : "");
		mResultTipsTv.setText(StringUtil.isNull(mResultContent.tips) ? "" : mResultContent.tips);

		// The tax row appears only for the TYPE_UNIN_PAY bank type, with taxes scaled from
		// hundredths in the same way as amount; every other type hides the row.
		if(BankAccount.TYPE_UNIN_PAY.equals(mResultContent.bankType)){
			mCashTaxLayout.setVisibility(View.VISIBLE);
			mCashTaxTv.setText(String.valueOf(mResultContent.taxes/100.0)+"元");
		}else{
			mCashTaxLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public String getRefer() {
		return "withdraw_suc";
	}


}
