/*
 * Exercises the purchase screens. PaymentTypeScreen routes to PayPal or to store billing,
 * RemoveAdsScreen runs a PayPal checkout, and InAppPurchase runs store billing. The static test
 * answers on PayPalActivity and MarketBilling decide whether a payment succeeds; a test flips them
 * to paid and the @After method puts them back. A paid purchase must set the item's per-year
 * preference flag and add exactly one payment on app_server, counted before and after. An unpaid
 * one must leave both untouched.
 */
package com.fenrolin.golfcardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.vending.billing.MarketBilling;
import com.paypal.android.MEP.PayPalActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class PurchaseTest extends GolfCardTestBase {

	/**
	 * Computed once per test instance, so each flag key below uses the same year the app is
	 * expected to write.
	 */
	private final int year = MyDateUtils.getYear(MyDateUtils.unixTime());

	/**
	 * The answers are static, so without this reset one paid test would make every later test
	 * paid.
	 */
	@After
	public void unpaid() {
		PayPalActivity.setAnswerPaidForTest(false);
		MarketBilling.setAnswerPaidForTest(false);
	}

	private static SharedPreferences prefs(Activity activity) {
		return activity.getSharedPreferences(Constants.GOLFCARD_PREFS, 0);
	}

	/** Opens RemoveAdsScreen for one item, taps the PayPal button and hands back what checkout answers. */
	private RemoveAdsScreen checkout(String item) {
		// The boolean extra named by item chooses which purchase the screen offers.
		RemoveAdsScreen screen = Robolectric.buildActivity(RemoveAdsScreen.class, new Intent().putExtra(item, true)).setup().get();
		((LinearLayout)screen.findViewById(R.id.button_layout)).getChildAt(1).performClick();
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		Activity paypal = Robolectric.buildActivity(PayPalActivity.class, started.intent).setup().get();
		// Robolectric does not pass results between separately built activities, so the PayPal
		// activity's result code and intent are delivered to the screen by hand.
		shadowOf(screen).receiveResult(started.intent, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
		return screen;
	}

	@Test
	public void paymentTypeScreenOpensTheChosenWayToPay() {
		PaymentTypeScreen screen = Robolectric.buildActivity(PaymentTypeScreen.class,
				new Intent().putExtra("purchase_online_backup", true)).setup().get();
		screen.findViewById(R.id.paypal_button).performClick();
		Intent paypal = shadowOf(screen).getNextStartedActivity();
		assertEquals(RemoveAdsScreen.class.getName(), paypal.getComponent().getClassName());
		// The chosen item's extra must travel on to the PayPal screen.
		assertTrue(paypal.getBooleanExtra("purchase_online_backup", false));

		RemoveAdsScreen remove_ads = Robolectric.buildActivity(RemoveAdsScreen.class, paypal).setup().get();
		assertEquals("Online Backup", ((android.widget.TextView)remove_ads.findViewById(R.id.title_label)).getText().toString());

		screen.findViewById(R.id.android_market_button).performClick();
		ShadowActivity.IntentForResult market = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(InAppPurchase.class.getName(), market.intent.getComponent().getClassName());
		// A cancelled store result leaves the chooser open; only an OK result finishes it.
		shadowOf(screen).receiveResult(market.intent, Constants.DIALOG_RESULT_CANCEL, null);
		assertFalse(screen.isFinishing());
		shadowOf(screen).receiveResult(market.intent, Constants.DIALOG_RESULT_OK, null);
		assertTrue(screen.isFinishing());

		// With no item requested, the screen finishes straight away.
		PaymentTypeScreen nothing = Robolectric.buildActivity(PaymentTypeScreen.class,
				new Intent().putExtra("purchase_remove_ads", false)).setup().get();
		assertTrue(nothing.isFinishing());
	}

	@Test
	public void unpaidPayPalCheckoutWritesAndRecordsNothing() {
		// Baseline count, so the check ignores payments recorded by earlier steps.
		int payments = app_server.getPayments().size();
		RemoveAdsScreen screen = checkout("purchase_remove_ads");
		// Runs work that the result posted to the main looper before anything is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(prefs(screen).getBoolean("Remove Ads Until End Of " + year, false));
		assertEquals(payments, app_server.getPayments().size());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void paidPayPalCheckoutSetsTheFlagRecordsItAndClosesWithResult10() {
		int payments = app_server.getPayments().size();
		PayPalActivity.setAnswerPaidForTest(true);
		RemoveAdsScreen screen = checkout("purchase_advanced_features");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(prefs(screen).getBoolean("Advanced Features Until End Of " + year, false));
		// The default of true makes this pass only if the pending-record flag was stored as false
		// after the payment reached app_server.
		assertFalse(prefs(screen).getBoolean("Need to Record Advanced Features Payment", true));
		assertEquals(payments + 1, app_server.getPayments().size());

		AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
		// The success dialog's negative button is what closes the screen with DIALOG_RESULT_OK.
		success.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Constants.DIALOG_RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void storeBillingUnpaidLetsTheUserChooseAgainAndPaidRecordsTheItem() {
		InAppPurchase store = Robolectric.buildActivity(InAppPurchase.class).setup().get();
		store.findViewById(R.id.buy_button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// An unpaid store answer already sets the cancel result before its dialog is answered.
		assertEquals(Constants.DIALOG_RESULT_CANCEL, shadowOf(store).getResultCode());
		assertFalse(prefs(store).getBoolean("Remove Ads Until End Of " + year, false));
		// Dismissing the failure dialog finishes the store screen, so the chooser behind it can
		// offer a payment again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(store.isFinishing());

		int payments = app_server.getPayments().size();
		MarketBilling.setAnswerPaidForTest(true);
		InAppPurchase paid = Robolectric.buildActivity(InAppPurchase.class).setup().get();
		((Spinner)paid.findViewById(R.id.item_choices)).setSelection(0);
		paid.findViewById(R.id.buy_button).performClick();
		// Checked without idling, because the paid path sets its result and finishes within the
		// click itself.
		assertEquals(Constants.DIALOG_RESULT_OK, shadowOf(paid).getResultCode());
		assertTrue(paid.isFinishing());
		assertTrue(prefs(paid).getBoolean("Remove Ads Until End Of " + year, false));
		assertEquals(payments + 1, app_server.getPayments().size());
	}
}
