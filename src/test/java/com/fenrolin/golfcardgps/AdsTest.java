/*
 * Checks when the ad and its remove button show on RangeFinderScreen and BuddyLocation, building
 * the real activities under Robolectric after setting preferences. openRangeFinder seeds course
 * 201, lets the home screen load and finish its checks, then opens the range finder on hole 0 with
 * ScreenModeTrace stored, so each test only has to arrange its preferences first.
 */
package com.fenrolin.golfcardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AdsTest extends GolfCardTestBase {

	/**
	 * The same preference file the app reads, so values put here are seen by the screens the tests
	 * build.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.GOLFCARD_PREFS, 0);
	private final int year = MyDateUtils.getYear(MyDateUtils.unixTime());

	private RangeFinderScreen openRangeFinder() {
		prefs.edit().putInt("range_finder_mode_key", RangeFinderScreen.ScreenModeTrace).commit();
		storeSeedCourse(201);
		// The home screen loads the data first, as the range finder needs.
		Robolectric.buildActivity(GolfCard.class).setup();
		waitForHomeChecks();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RangeFinderScreen.class)
				.putExtra("course_id", 201).putExtra("hole_index", 0).putExtra("started_by_scorecard", false);
		RangeFinderScreen screen = Robolectric.buildActivity(RangeFinderScreen.class, intent).setup().get();
		waitFor(() -> true);
		return screen;
	}

	@Test
	public void reminderAfterTwoDaysAndCancelSparesTheCurrentHole() {
		// The GPS disclaimer has been shown its three times; the ad countdown began three days ago.
		prefs.edit().putInt("num_times_displayed_gps_disclaimer", 3).putBoolean("Ad Countdown Started", true)
				.putLong("Countdown Start Time", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000).commit();
		// Three days back is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, a full day past the two
		// days in the test name, so the reminder is due on opening and getLatestAlertDialog
		// returns it.
		RangeFinderScreen screen = openRangeFinder();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ad).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.remove_ad_button).getVisibility());
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(reminder);
		// The negative button cancels the reminder; the asserts that follow expect the ad and its
		// button hidden on this same screen.
		reminder.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertEquals(View.GONE, screen.findViewById(R.id.ad).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.remove_ad_button).getVisibility());
	}

	@Test
	public void aPurchaseHidesTheAdsOnRangeFinderAndBuddyMap() {
		prefs.edit().putBoolean("Remove Ads Until End Of " + year, true).commit();
		RangeFinderScreen screen = openRangeFinder();
		assertEquals(View.GONE, screen.findViewById(R.id.ad).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.remove_ad_button).getVisibility());

		// A second screen built afterwards reads the same preference, so its ad stays hidden too.
		BuddyLocation buddy_map = Robolectric.buildActivity(BuddyLocation.class).setup().get();
		assertEquals(View.GONE, buddy_map.findViewById(R.id.ad).getVisibility());
		assertEquals(View.GONE, buddy_map.findViewById(R.id.remove_ad_button).getVisibility());
	}

	@Test
	public void theBuddyMapShowsTheAdAndItsRemoveButtonUntilPaid() {
		BuddyLocation buddy_map = Robolectric.buildActivity(BuddyLocation.class).setup().get();
		assertEquals(View.VISIBLE, buddy_map.findViewById(R.id.ad).getVisibility());
		// While unpaid, the remove button starts PaymentTypeScreen with purchase_remove_ads set;
		// getNextStartedActivity yields that intent without launching it.
		buddy_map.findViewById(R.id.remove_ad_button).performClick();
		Intent payment = shadowOf(buddy_map).getNextStartedActivity();
		assertEquals(PaymentTypeScreen.class.getName(), payment.getComponent().getClassName());
		assertEquals(true, payment.getBooleanExtra("purchase_remove_ads", false));
	}
}
