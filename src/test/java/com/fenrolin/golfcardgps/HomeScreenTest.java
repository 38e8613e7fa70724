/*
 * Checks the home screen's rate prompt and its info button by driving GolfCard through Robolectric
 * and reading the shared GolfCard preferences. Each rate test seeds per-version counters, starts
 * the home, finds the prompt and answers it. The counters and the rated flag written back then
 * decide whether a later start shows the prompt again.
 */
package com.fenrolin.golfcardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeScreenTest extends GolfCardTestBase {

	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.GOLFCARD_PREFS, 0);

	private GolfCard startHome() {
		GolfCard home = Robolectric.buildActivity(GolfCard.class).setup().get();
		waitForHomeChecks();
		return home;
	}

	/**
	 * Returns the latest alert dialog only when it is showing and has the thank-you title. Any
	 * other dialog, or none at all, gives null, which the tests assert to mean there is no prompt.
	 */
	private static AlertDialog ratePrompt() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing()
				&& "Thank you for using GolfCard GPS".equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
	}

	@Test
	public void ratePromptAfterNineTracedHolesRemindLaterResetsBothCounts() {
		// 0x1ff has nine low bits set, one per traced hole, as the trace test's stored values 1
		// and 3 show. With four backups, that is enough for the prompt.
		prefs.edit().putInt("traced_holes_played_for_version_1.0", 0x1ff).putInt("num_backed_up_rounds_for_version_1.0", 4).commit();
		startHome();
		ratePrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// The -1 default tells a missing key from a stored 0, so these checks pass only if the
		// click wrote both zeros.
		assertEquals(0, prefs.getInt("traced_holes_played_for_version_1.0", -1));
		assertEquals(0, prefs.getInt("num_backed_up_rounds_for_version_1.0", -1));

		// Eight traced holes and four backed-up rounds are not enough.
		prefs.edit().putInt("traced_holes_played_for_version_1.0", 0xff).putInt("num_backed_up_rounds_for_version_1.0", 4).commit();
		// Clears the first start's dialog, which would otherwise still be the latest one that
		// ratePrompt finds.
		ShadowDialog.reset();
		startHome();
		assertNull(ratePrompt());
	}

	@Test
	public void ratePromptAfterFiveBackupsDismissStopsItForThisVersion() {
		prefs.edit().putInt("num_backed_up_rounds_for_version_1.0", 5).commit();
		startHome();
		ratePrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertTrue(prefs.getBoolean("rated_app_for_version_1.0", false));
		ShadowDialog.reset();
		startHome();
		assertNull(ratePrompt());
	}

	@Test
	public void infoButtonOpensInfoScreenWithTheVersion() {
		GolfCard home = startHome();
		home.findViewById(R.id.info_button).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		InfoScreen info = Robolectric.buildActivity(InfoScreen.class, intent).setup().get();
		assertTrue(((TextView)info.findViewById(R.id.version_text)).getText().toString().contains("1.0"));
		assertFalse(info.isFinishing());
	}
}
