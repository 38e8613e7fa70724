package com.paypal.android.MEP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the PayPal Mobile Payments Library's checkout activity (a payment service, not
 * rebuilt): it finishes at once answering unpaid (RESULT_CANCELED). Only a test's own call to
 * setAnswerPaidForTest(true) makes it answer paid: RESULT_OK with the extra
 * "com.paypal.android.PAY_KEY", the one RemoveAdsScreen reads.
 */
public class PayPalActivity extends Activity
{
	private static boolean answer_paid = false;

	public static void setAnswerPaidForTest(boolean paid)
	{
		answer_paid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (answer_paid)
		{
			Intent data = new Intent();
			data.putExtra("com.paypal.android.PAY_KEY", "TEST-PAY-KEY");
			setResult(RESULT_OK, data);
		}
		else
		{
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
