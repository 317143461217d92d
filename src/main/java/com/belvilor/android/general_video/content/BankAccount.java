package com.belvilor.android.general_video.content;

/**
 * 提现账户
 */
public class BankAccount {

	/**
	 * 银联: the only account type taxed on withdrawal.
	 */
	public static final String TYPE_UNIN_PAY = "unionpay";
}
