/*
 * Lets the user pick one of three items in a spinner and buy it through
 * MarketBilling.requestPurchase, which answers at once with true or false. A true answer stamps
 * the purchase with the current year through RemoveAdsScreen.recordPurchase, sets the OK result
 * and closes the screen. A false answer sets the cancel result first, then keeps the screen open
 * under a dialog that can't be cancelled, whose OK button closes it, so the caller still receives
 * the cancel result.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.android.vending.billing.MarketBilling;

/**
 * This class is used to buy one item through the store's in-app billing. A paid purchase is
 * recorded as RemoveAdsScreen records a PayPal one and returns 10; anything else returns 11.
 * 
 */

public class InAppPurchase extends Activity
{
	private final int BILLING_NOT_SUPPORTED_DIALOG_ID = 1;
	
	// the items, in the order item_choices lists them:
	private final String[] item_names = {"Remove Ads", "Advanced Features", "Online Backup"};
	/**
	 * product_ids[i] is what gets bought for spinner row item_names[i], so the two arrays must
	 * keep the same length and order.
	 */
	private final String[] product_ids = {"remove_ads", "advanced_features", "online_backup"};
	
	private ImageButton back_button;
	private Spinner item_choices;
	private Button buy_button;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		
		// window title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.in_app_purchase);
		
		back_button = (ImageButton)findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = getIntent();
				setResult(Constants.DIALOG_RESULT_CANCEL, intent);    // purchase not completed
				
				finish();
			}
		});
		
		item_choices = (Spinner)findViewById(R.id.item_choices);
		item_choices.setAdapter(new ArrayAdapter<String>(this, R.layout.in_app_purchase_item_row, item_names));
		
		buy_button = (Button)findViewById(R.id.buy_button);
		buy_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int item = item_choices.getSelectedItemPosition();
				Intent intent = getIntent();
				
				// The answer comes back from this call directly; the true branch records and
				// finishes at once, with no later callback involved.
				if (MarketBilling.requestPurchase(product_ids[item]))
				{
					int current_year = MyDateUtils.getYear(MyDateUtils.unixTime());
					// Each flag is true for one row only: row 0 sets the first and row 1 the
					// second. Row 2 passes false for both, and row 1 gives (false, true).
					RemoveAdsScreen.recordPurchase(InAppPurchase.this, (item == 0), (item == 1), current_year);
					
					setResult(Constants.DIALOG_RESULT_OK, intent);    // purchase completed
					
					finish();
				}
				else
				{
					setResult(Constants.DIALOG_RESULT_CANCEL, intent);    // purchase not completed
					
					// removeDialog drops the cached instance, so onCreateDialog builds a fresh
					// dialog on every failed tap.
					removeDialog(BILLING_NOT_SUPPORTED_DIALOG_ID);
					showDialog(BILLING_NOT_SUPPORTED_DIALOG_ID);
				}
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		if (id == BILLING_NOT_SUPPORTED_DIALOG_ID)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Because the dialog can't be cancelled, its OK button, which calls finish, is the
			// only way out of it.
			builder.setView(getLayoutInflater().inflate(R.layout.billing_not_supported, null))
				.setCancelable(false)
				.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
						
						finish();    // the result was set when the store answered
					}
				});
			dialog = builder.create();
		}
		
		return dialog;
	}
}
