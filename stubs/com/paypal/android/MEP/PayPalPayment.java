package com.paypal.android.MEP;

import java.math.BigDecimal;

/**
 * Stand-in for the PayPal Mobile Payments Library's PayPalPayment (not rebuilt): takes the
 * payment's details and keeps none, since the stand-in checkout takes no payment.
 */
public class PayPalPayment
{
	public void setSubtotal(BigDecimal subtotal)
	{
	}

	public void setPaymentType(int payment_type)
	{
	}

	public void setCurrencyType(String currency)
	{
	}

	public void setRecipient(String recipient)
	{
	}

	public void setMerchantName(String merchant_name)
	{
	}

	public void setDescription(String description)
	{
	}

	public void setMemo(String memo)
	{
	}
}
