package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

/**
 * Stand-in for the PayPal Mobile Payments Library's CheckoutButton (not rebuilt): a plain button.
 */
public class CheckoutButton extends Button
{
	public CheckoutButton(Context context)
	{
		super(context);
		setText("Pay with PayPal");
	}

	/**
	 * The library reset its button after a checkout; this one has nothing to reset.
	 */
	public void updateButton()
	{
	}
}
