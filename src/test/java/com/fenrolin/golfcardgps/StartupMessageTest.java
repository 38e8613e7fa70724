/*
 * Robolectric tests cover what the home screen does at startup with the local app server. A
 * startup message shows once per version and is asked for at most once in twelve hours, and it
 * lands on the activity in front after a device turn. A pending purchase record is sent and its
 * flag cleared.
 */
package com.fenrolin.golfcardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StartupMessageTest extends GolfCardTestBase {

	private static String shownMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog, or only a dismissed one, is there.
		if (dialog == null || !dialog.isShowing()) return null;
		return String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
	}

	private static ActivityController<GolfCard> startHome() {
		ActivityController<GolfCard> controller = Robolectric.buildActivity(GolfCard.class).setup();
		waitForHomeChecks();
		return controller;
	}

	@Test
	public void messageShowsOncePerVersionAndNotAgainWithinTwelveHours() {
		app_server.setStartupMessage(3, "Welcome to the new season");
		ActivityController<GolfCard> first = startHome();
		assertEquals("Welcome to the new season", shownMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// A newer message within 12 hours of the last check is not asked for.
		app_server.setStartupMessage(4, "Course closed on Monday");
		// Reset so that the dialog from the first start cannot count as shown again.
		ShadowDialog.reset();
		// Resuming the same activity comes within the twelve hours, so the newer message is not
		// fetched.
		first.pause().resume();
		waitFor(() -> true);
		assertNull(shownMessage());
		first.pause().stop().destroy();

		// A fresh start asks again: the new version shows, then not a second time.
		startHome();
		assertEquals("Course closed on Monday", shownMessage());
		ShadowDialog.reset();
		ActivityController<GolfCard> third = startHome();
		assertNull(shownMessage());
		// The shown version is recorded under a preference key that carries its number.
		assertTrue(third.get().getSharedPreferences(Constants.GOLFCARD_PREFS, 0).getBoolean("Displayed Welcome Message 4", false));
	}

	@Test
	public void messageShowsOnTheHomeScreenInFrontWhenTheDeviceTurnsWhileItLoads() {
		storeSeedCourse(102);
		Course.freeCourses();
		app_server.setStartupMessage(3, "Welcome to the new season");
		// Started without waiting, so the turn can come while the startup requests are being
		// answered.
		ActivityController<GolfCard> home = Robolectric.buildActivity(GolfCard.class).create().start().resume();
		turnWhenAnswered(home);
		waitForHomeChecks();
		assertEquals("Welcome to the new season", shownMessage());
		assertSame(home.get(), ShadowAlertDialog.getLatestAlertDialog().getOwnerActivity());
		// The course stored before the start was loaded exactly once.
		assertEquals(1, Course.courseCount());
	}

	@Test
	public void pendingPurchaseRecordIsSentAndItsFlagCleared() {
		int before = app_server.getPayments().size();
		SharedPreferences prefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(Constants.GOLFCARD_PREFS, 0);
		// commit writes synchronously, so the flag is set before home starts.
		prefs.edit().putBoolean("Need to Record Ad Payment", true).commit();
		startHome();
		waitFor(() -> !prefs.getBoolean("Need to Record Ad Payment", true));
		assertFalse(prefs.getBoolean("Need to Record Ad Payment", true));
		assertEquals(before + 1, app_server.getPayments().size());
	}
}
