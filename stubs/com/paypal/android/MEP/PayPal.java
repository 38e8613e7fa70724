package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the PayPal Mobile Payments Library's PayPal object (a payment service, not
 * rebuilt): checkout only hands back an Intent for the stand-in PayPalActivity, which takes no
 * payment.
 */
public class PayPal
{
	private static PayPal instance;

	public static PayPal getInstance()
	{
		return instance;
	}

	public static PayPal initWithAppID(Context context, String app_id, int server)
	{
		instance = new PayPal();
		return instance;
	}

	public void setShippingEnabled(boolean enabled)
	{
	}

	/**
	 * This stub ignores button_type and text_type, which in the PayPal library set the button's
	 * size and wording.
	 */
	public CheckoutButton getCheckoutButton(Context context, int button_type, int text_type)
	{
		return new CheckoutButton(context);
	}

	public Intent checkout(PayPalPayment payment, Context context)
	{
		return new Intent(context, PayPalActivity.class);
	}
}
