package com.android.vending.billing;

/**
 * Stand-in for the store's in-app billing service (Android Market billing, not rebuilt): every
 * purchase request answers unpaid. Only a test's own call to setAnswerPaidForTest(true) makes it
 * answer paid.
 */
public class MarketBilling
{
	private static boolean answer_paid = false;

	public static void setAnswerPaidForTest(boolean paid)
	{
		answer_paid = paid;
	}

	/**
	 * Returns true only when the purchase of product_id was paid.
	 */
	public static boolean requestPurchase(String product_id)
	{
		return answer_paid;
	}
}
