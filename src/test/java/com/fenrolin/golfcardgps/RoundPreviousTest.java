/*
 * Drives Previous Rounds under Robolectric. Rounds are stored for seeded course 201 and the app is
 * restarted from its files. The test then walks from the home screen's Rounds screen to the month
 * list, and on to one month's rounds. Each list screen is started for result by the Rounds screen:
 * open takes that pending intent and builds the screen, and deliver hands the finished screen's
 * result back. The two calls must therefore alternate, sharing started between them.
 */
package com.fenrolin.golfcardgps;

import static com.fenrolin.golfcardgps.RoundWizardTest.click;
import static com.fenrolin.golfcardgps.RoundWizardTest.openHome;
import static com.fenrolin.golfcardgps.RoundWizardTest.openRounds;
import static com.fenrolin.golfcardgps.RoundWizardTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Previous rounds: months, a month's rounds, opening one and deleting one. */
public class RoundPreviousTest extends GolfCardTestBase {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Kept so the delete test can pause, resume and destroy the home screen and read its rounds
	 * count label.
	 */
	private ActivityController<GolfCard> home;
	private RoundStartDialog start;

	/** Saves a one-player round on the stored 9-hole course 201, as the wizard's summary does. */
	private int saveRound(String yyyy_mm_dd) {
		Course course = Course.getCourseById(201);
		Round round = newRound(course, MyDateUtils.YYYYMMDDToDate(yyyy_mm_dd), 9, true);
		addPlayer(round, "Ann", 0, course.tees.get(0), null);
		// round_date is the round's key: tests look rounds up by it and name its file with it.
		storeRound(round);
		return round.round_date;
	}

	/** Stores the rounds, restarts the app from its files, and opens Previous Rounds' month list. */
	private RoundPreviousMonthDialog openMonths(String... dates) {
		storeSeedCourse(201);
		for (String date : dates) saveRound(date);
		// Dropping in-memory rounds and courses and marking data unloaded makes openHome read
		// everything back from the stored files, as a fresh app start would.
		Round.freeRounds();
		Course.freeCourses();
		GolfCardIO.setGolfcardDataUnLoaded();
		home = openHome();
		start = openRounds(home.get());
		// Previous Rounds is enabled here because rounds were stored; with none stored the wizard
		// test shows it disabled.
		assertTrue(start.findViewById(R.id.previous_rounds_button).isEnabled());
		click(start, R.id.previous_rounds_button);
		return open(RoundPreviousMonthDialog.class);
	}

	/**
	 * The last intent the Rounds screen started for result; deliver replies to it, so it must be
	 * the one open fetched.
	 */
	private ShadowActivity.IntentForResult started;

	private <T extends android.app.Activity> T open(Class<T> screen) {
		// Pops the next started-for-result intent from the Rounds screen's queue, so each call
		// consumes one start.
		started = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started.intent).setup().get();
	}

	private void deliver(android.app.Activity screen) {
		assertTrue(screen.isFinishing());
		// Replays the finished screen's result code and data into the Rounds screen as its
		// activity result, after which the next screen is waiting in the queue.
		shadowOf(start).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static String rowText(ListView list, int position, int id) {
		// Builds a fresh row view, with no recycled view, from the adapter and reads one text
		// field from it.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void monthsListTheirRoundsAndARoundOpensItsScoreCard() {
		// Three dates fall in two months, listed newest first: May 2023 with one round and March
		// 2023 with two.
		RoundPreviousMonthDialog months = openMonths("2023-03-05", "2023-05-02", "2023-03-20");
		ListView month_list = months.findViewById(R.id.table_view);
		assertEquals(2, month_list.getAdapter().getCount());
		assertEquals("May 2023", rowText(month_list, 0, R.id.month_text));
		assertEquals("1 round", rowText(month_list, 0, R.id.rounds_text));
		assertEquals("Mar 2023", rowText(month_list, 1, R.id.month_text));
		assertEquals("2 rounds", rowText(month_list, 1, R.id.rounds_text));
		tapRow(month_list, 1);
		deliver(months);

		RoundPreviousDateDialog rounds = open(RoundPreviousDateDialog.class);
		ListView round_list = rounds.findViewById(R.id.table_view);
		assertEquals(2, round_list.getAdapter().getCount());
		// Rounds are listed newest first, so row 0 is March 20 and row 1 is March 5.
		Round march_5 = (Round) round_list.getAdapter().getItem(1);
		assertEquals(5, MyDateUtils.getDayOfMonth(march_5.round_date));
		assertEquals("Links Course", rowText(round_list, 1, R.id.course_text));
		assertEquals("1 player: round not completed", rowText(round_list, 1, R.id.num_players_text));
		tapRow(round_list, 1);
		deliver(rounds);

		// The chosen round's score card is a plain start, not for result, and carries round_date
		// as its key.
		Intent score_card = shadowOf(start).getNextStartedActivity();
		assertEquals(ScoreCardScreen.class.getName(), score_card.getComponent().getClassName());
		assertEquals(march_5.round_date, score_card.getIntExtra("round_date", 0));
		// The score card stays open, so it found the round by its date after the restart.
		assertFalse(Robolectric.buildActivity(ScoreCardScreen.class, score_card).setup().get().isFinishing());
	}

	@Test
	public void removeLocalOnlyDeletesTheRoundFileAndTheHomeCountDrops() {
		RoundPreviousMonthDialog months = openMonths("2023-03-05", "2023-03-20");
		assertEquals("2", ((TextView) home.get().findViewById(R.id.rounds_count_label)).getText().toString().trim());
		// Both rounds are in March, the only month row.
		tapRow(months.findViewById(R.id.table_view), 0);
		deliver(months);
		RoundPreviousDateDialog rounds = open(RoundPreviousDateDialog.class);
		ListView round_list = rounds.findViewById(R.id.table_view);
		Round newest = (Round) round_list.getAdapter().getItem(0);
		int newest_date = newest.round_date;
		// Each round lives in its own file named by the key prefix plus its date.
		String newest_file = GolfCardIO.VER1_ROUND_KEY + newest_date;
		assertTrue(context.getFileStreamPath(newest_file).exists());

		// Remove puts the screen in delete mode, shown by the button reading Done; a row tap then
		// asks for confirmation instead of opening the round.
		click(rounds, R.id.remove_button);
		assertEquals(context.getString(R.string.Done), ((Button) rounds.findViewById(R.id.remove_button)).getText().toString());
		tapRow(round_list, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Tap 'Local Only' to delete the round from this device."));
		// The positive button is the Local Only choice; idling the looper lets the deletion and
		// list refresh run.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(context.getFileStreamPath(newest_file).exists());
		assertEquals(1, round_list.getAdapter().getCount());
		assertEquals(1, Round.roundCount());
		// Pausing and resuming the home screen refreshes its count label from the in-memory
		// rounds.
		home.pause().resume();
		assertEquals("1", ((TextView) home.get().findViewById(R.id.rounds_count_label)).getText().toString().trim());

		// Deleting the last round of the month leaves delete mode.
		tapRow(round_list, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Button remove = rounds.findViewById(R.id.remove_button);
		assertEquals(context.getString(R.string.Remove), remove.getText().toString());
		assertFalse(remove.isEnabled());

		// The saved list no longer names either round: a fresh start finds none.
		home.pause().stop().destroy();
		home = openHome();
		assertEquals("0", ((TextView) home.get().findViewById(R.id.rounds_count_label)).getText().toString().trim());
	}
}
