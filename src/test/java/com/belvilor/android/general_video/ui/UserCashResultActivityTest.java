/*
 * Checks how the withdrawal result page shows a CashResultContent. Each case builds the intent
 * with the page's own invoke helper, starts the page from that intent under Robolectric, and reads
 * its text views. The expected texts show that amounts are stored in hundredths and shown in yuan.
 * The tax row is visible only for the UnionPay bank type, and a null result makes the page finish
 * as soon as it starts.
 */
package com.belvilor.android.general_video.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.general_video.R;
import com.belvilor.android.general_video.content.BankAccount;
import com.belvilor.android.general_video.content.CashResultContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 蛙钻提现's result page (opened by its own invoke; no first-commit page calls it). */
@RunWith(RobolectricTestRunner.class)
public class UserCashResultActivityTest {

	/**
	 * The intent that invoke starts from a plain host Activity is taken off the shadow and used
	 * unchanged to build the page, so the extras are exactly what invoke packs.
	 */
	private static UserCashResultActivity open(CashResultContent result) {
		Activity from = Robolectric.setupActivity(Activity.class);
		UserCashResultActivity.invoke(from, result);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(UserCashResultActivity.class, intent).setup().get();
	}

	/**
	 * Casts without checking, so an id that is not a TextView fails with a ClassCastException
	 * instead of an assertion.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The amounts in yuan, the card on two lines, and the tax row for a UnionPay card alone; no result closes the page */
	@Test
	public void theWithdrawalShowsItsAmountsAndTaxOnlyForUnionPay() {
		CashResultContent result = new CashResultContent();
		result.applyWadiamond = 500;
		// Stored in hundredths: 12345 is shown as "123.45元", and taxes 250 is shown as "2.5元" with
		// the trailing zero dropped.
		result.amount = 12345;
		result.taxes = 250;
		result.bankType = BankAccount.TYPE_UNIN_PAY;
		result.bankName = "招商银行";
		result.cardNo = "6225 **** 1234";
		result.tips = "预计两个工作日到账";
		UserCashResultActivity activity = open(result);
		assertEquals("500", text(activity, R.id.tv_cash_wadiamond));
		assertEquals("123.45元", text(activity, R.id.tv_cash_money));
		// The bank name and card number are joined by a newline, which puts the card on two lines.
		assertEquals("招商银行\n6225 **** 1234", text(activity, R.id.tv_cash_account));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_tax).getVisibility());
		assertEquals("2.5元", text(activity, R.id.tv_taxes_money));
		assertEquals("预计两个工作日到账", text(activity, R.id.tv_cash_tips));

		// The same result object is reused: a type other than UnionPay hides the tax row, and a
		// null card number leaves the account text empty rather than printing "null".
		result.bankType = "alipay";
		result.cardNo = null;
		activity = open(result);
		assertEquals(View.GONE, activity.findViewById(R.id.ll_tax).getVisibility());
		assertEquals("", text(activity, R.id.tv_cash_account));

		// With no result the page ends itself during setup.
		assertTrue(open(null).isFinishing());
	}
}
