/*
 * Walks the new-round wizard step by step under Robolectric. The Rounds screen starts
 * RoundTypeDialog for result, and that wizard starts each step for result in turn. step pulls the
 * wizard's next started intent and builds the screen, and answer or deliver finishes it and
 * replays its result into the wizard. Calls must alternate step then deliver, sharing started
 * between them. Tests cover step order, Back paths, name and course checks, the summary text, and
 * that the saved round survives an app restart.
 */
package com.fenrolin.golfcardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The new-round wizard, started from the home screen's Rounds button. */
public class RoundWizardTest extends GolfCardTestBase {

	private RoundStartDialog start;
	/**
	 * Kept so the wizard's own final result can be replayed into the Rounds screen.
	 */
	private ShadowActivity.IntentForResult wizard_started;
	private RoundTypeDialog wizard;
	/**
	 * The step most recently opened by step; deliver replies to it, and a test reads its
	 * round_date extra.
	 */
	private ShadowActivity.IntentForResult started;

	/** Starts the home screen and waits until its data load and message check are over. */
	static ActivityController<GolfCard> openHome() {
		ActivityController<GolfCard> home = Robolectric.buildActivity(GolfCard.class).setup();
		// setup runs the home screen through resume; waiting lets its data load and message check
		// finish before anything is asserted.
		waitForHomeChecks();
		Dialog welcome = ShadowDialog.getLatestDialog();
		// Closes any dialog the home start left showing, so it does not sit over the screens that
		// follow.
		if (welcome != null && welcome.isShowing()) welcome.dismiss();
		return home;
	}

	/** Taps the home screen's Rounds button and opens the screen it starts. */
	static RoundStartDialog openRounds(GolfCard home) {
		home.findViewById(R.id.rounds_button).performClick();
		// Rounds is a plain start, not for result.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(RoundStartDialog.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(RoundStartDialog.class, intent).setup().get();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling the main looper runs work the click posted before the caller checks the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tapRow(ListView list, int position) {
		// A fresh row view is built for the tap, and the row's position doubles as its id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void startWizard() {
		start = openRounds(openHome().get());
		click(start, R.id.start_new_round_button);
		// The wizard is started for result, so its final result code can be delivered back to the
		// Rounds screen later.
		wizard_started = shadowOf(start).getNextStartedActivityForResult();
		while (shadowOf(start).getNextStartedActivityForResult() != null) ;   // the home screen's own start
		wizard = Robolectric.buildActivity(RoundTypeDialog.class, wizard_started.intent).setup().get();
		// Normal round is the only type these tests take; it leads to the date step.
		click(wizard, R.id.normal_round_button);
	}

	/** Opens the step the wizard started last, checking that it is the expected screen. */
	private <T extends Activity> T step(Class<T> screen) {
		// Reads the wizard's queue, not the Rounds screen's: every step is started by the wizard.
		started = shadowOf(wizard).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started.intent).setup().get();
	}

	/** Clicks a view that closes the step, and hands the step's result back to the wizard. */
	private void answer(Activity step, int id) {
		click(step, id);
		deliver(step);
	}

	private void deliver(Activity step) {
		// The clicked view must have finished the step; a step still open means the click was
		// refused and there is no result to replay.
		assertTrue(step.isFinishing());
		shadowOf(wizard).receiveResult(started.intent, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
	}

	private void date(int year, int month, int day) {
		RoundDateDialog date = step(RoundDateDialog.class);
		((DatePicker) date.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
		answer(date, R.id.next_button);
	}

	private void chooseCourse(int course_id) {
		CourseList list = step(CourseList.class);
		tapRow(list.findViewById(R.id.course_list), indexOf(course_id));
		deliver(list);
	}

	private static int indexOf(int course_id) {
		// The course's index in Course serves as its row position in the course list; an absent id
		// fails the test.
		for (int i = 0; i < Course.courseCount(); i++) {
			if (Course.getCourseByIndex(i).course_id == course_id) return i;
		}
		throw new AssertionError("no course " + course_id);
	}

	/** Types into the name input dialog and taps OK; returns the dialog. */
	static AlertDialog typeName(String name) {
		// The name input is the latest alert dialog; it is returned so callers can check whether a
		// rejected name kept it open.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.name_edit)).setText(name);
		dialog.findViewById(R.id.ok_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static void chooseTee(Activity player, int spinner_id, int tee_index) {
		((Spinner) player.findViewById(spinner_id)).setSelection(tee_index + 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills one player step: a typed name, the tees, then Next. */
	private void player(String name, int front_tee, int back_tee) {
		RoundPlayerDialog player = step(RoundPlayerDialog.class);
		click(player, R.id.name_button);
		typeName(name);
		chooseTee(player, R.id.front_tee_spinner, front_tee);
		chooseTee(player, R.id.back_tee_spinner, back_tee);
		answer(player, R.id.next_button);
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void normalRoundIsSavedAndItsScoreCardOpens() {
		// Course 101 has a holes step, unlike the 9-hole course 201.
		storeSeedCourse(101);
		startWizard();
		// With no rounds stored, Previous Rounds is disabled.
		assertFalse(start.findViewById(R.id.previous_rounds_button).isEnabled());
		date(2023, 6, 14);
		chooseCourse(101);
		answer(step(RoundHolesDialog.class), R.id.front_back_button);
		answer(step(RoundNumPlayersDialog.class), R.id.one_button);
		RoundPlayerDialog player = step(RoundPlayerDialog.class);
		click(player, R.id.name_button);
		typeName("Ann");
		chooseTee(player, R.id.front_tee_spinner, 0);
		chooseTee(player, R.id.back_tee_spinner, 1);
		// Each plus raises the course handicap by one, from 0 to 2.
		click(player, R.id.plus_button);
		click(player, R.id.plus_button);
		assertEquals("2", text(player, R.id.course_handicap_text));
		answer(player, R.id.next_button);
		RoundSideGamesDialog games = step(RoundSideGamesDialog.class);
		((CheckBox) games.findViewById(R.id.sg1_check)).setChecked(true);
		click(games, R.id.sg1_button);
		typeName("Skins");
		answer(games, R.id.next_button);
		RoundSummaryDialog summary = step(RoundSummaryDialog.class);
		String details = text(summary, R.id.details_text);
		assertTrue(details, details.contains("Course: North Course\nHoles: Front and Back"));
		// Front tee 0 shows as Blue and back tee 1 as White; front and back together give par 72.
		assertTrue(details, details.contains("Player: Ann\n    Course Handicap: 2\n    Front Tee: Blue\n    Back Tee: White\n    Total Par: 72"));
		assertTrue(details, details.contains("Side Game 1: Skins"));
		click(summary, R.id.play_button);
		// Play asks for confirmation; the positive button accepts and closes the summary.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		deliver(summary);
		assertTrue(wizard.isFinishing());
		// The wizard finishes with result code 10; replaying it into the Rounds screen makes that
		// screen open the score card.
		assertEquals(10, shadowOf(wizard).getResultCode());
		shadowOf(start).receiveResult(wizard_started.intent, 10, shadowOf(wizard).getResultIntent());

		Intent score_card = shadowOf(start).getNextStartedActivity();
		assertEquals(ScoreCardScreen.class.getName(), score_card.getComponent().getClassName());
		int round_date = score_card.getIntExtra("round_date", 0);
		// For June getMonth gives 6, and the literal "-0" pads it to "06".
		assertEquals("2023-06-14", MyDateUtils.getYear(round_date) + "-0" + MyDateUtils.getMonth(round_date) + "-" + MyDateUtils.getDayOfMonth(round_date));
		assertEquals(0, round_date % 60);  // the day's start, not the second it was picked at
		assertFalse(Robolectric.buildActivity(ScoreCardScreen.class, score_card).setup().get().isFinishing());

		// Saved: a fresh start of the app reads the round back from its files.
		Round.freeRounds();
		Course.freeCourses();
		GolfCardIO.setGolfcardDataUnLoaded();
		GolfCard home = openHome().get();
		assertEquals("1", ((TextView) home.findViewById(R.id.rounds_count_label)).getText().toString().trim());
		Round round = Round.getRoundByDate(round_date);
		assertEquals("Ann", round.players.get(0).name);
		assertEquals(2, round.players.get(0).course_handicap);
		assertEquals("White", round.players.get(0).tee_names[1]);
		assertEquals("Skins", round.sidegame1_name);
		// Previous Rounds is enabled now that a round is stored.
		assertTrue(openRounds(home).findViewById(R.id.previous_rounds_button).isEnabled());
	}

	@Test
	public void backNineRoundTakesAnEarlierNameAndTheBackNineTees() {
		storeSeedCourse(101);
		// An earlier round with Bob as a player puts his name in the list offered for the new
		// round.
		Round earlier = Round.createRound();
		earlier.round_date = MyDateUtils.YYYYMMDDToDate("2023-05-01");
		earlier.num_holes = 9;
		earlier.country = "United States";
		earlier.state = "Washington";
		earlier.city = "Cedar Falls";
		earlier.facility = "Cedar Ridge Golf Club";
		earlier.course = "North Course";
		Round.Player bob = new Round.Player();
		bob.name = "Bob";
		bob.tee_names[0] = "White";
		earlier.players.add(bob);
		storeRound(earlier);
		// Rounds are dropped from memory so the wizard's home start reloads them from files.
		Round.freeRounds();

		startWizard();
		date(2023, 6, 14);
		chooseCourse(101);
		answer(step(RoundHolesDialog.class), R.id.back_only_button);
		answer(step(RoundNumPlayersDialog.class), R.id.one_button);
		RoundPlayerDialog player = step(RoundPlayerDialog.class);
		// Back Only hides the front tee spinner.
		assertEquals(View.GONE, player.findViewById(R.id.front_tee_spinner).getVisibility());
		click(player, R.id.name_button);
		ListView names = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.name_list);
		assertEquals("Bob", names.getAdapter().getItem(0));
		tapRow(names, 0);
		assertEquals("Bob", ((Button) player.findViewById(R.id.name_button)).getText().toString());
		// Choosing a name alone leaves Next disabled until a back tee is chosen.
		assertFalse(player.findViewById(R.id.next_button).isEnabled());
		chooseTee(player, R.id.back_tee_spinner, 1);
		answer(player, R.id.next_button);
		answer(step(RoundSideGamesDialog.class), R.id.next_button);

		RoundSummaryDialog summary = step(RoundSummaryDialog.class);
		String details = text(summary, R.id.details_text);
		assertTrue(details, details.contains("Holes: Back Only"));
		// Back tee 1 is White, and nine back holes give par 36; the handicap stays at 0.
		assertTrue(details, details.contains("Player: Bob\n    Course Handicap: 0\n    Tee: White\n    Total Par: 36"));
		// The round already exists once the summary opens, found by the round_date extra the
		// summary was started with.
		Round.Player saved = Round.getRoundByDate(started.intent.getIntExtra("round_date", 0)).players.get(0);
		// The saved lists start at the first played hole, so index 0 is hole 10 and index 8 is
		// hole 18.
		assertEquals(322.0f, saved.distance_list[0], 0.0f);   // White, hole 10
		assertEquals(14, saved.handicap_list[8]);               // hole 18

		// Opened before the app's data is loaded, the summary only closes.
		Round.freeRounds();
		GolfCardIO.setGolfcardDataUnLoaded();
		// Only create runs; with data unloaded the summary finishes at once instead of showing a
		// round.
		assertTrue(Robolectric.buildActivity(RoundSummaryDialog.class, started.intent).create().get().isFinishing());
	}

	@Test
	public void playerStepAveragesTheTwentyNewestRounds() {
		Course course = storeSeedCourse(101);
		// Twenty-one rounds, each 86400 before the last, starting at 2023-05-01; k = 20 is the
		// oldest.
		for (int k = 0; k <= 20; k++) {
			Round round = newRound(course, MyDateUtils.YYYYMMDDToDate("2023-05-01") - k * 86400, 9, true);
			Round.Player ann = addPlayer(round, "Ann", 0, course.tees.get(0), null);
			// Every round is one over par on the first hole, except the oldest at 21 over.
			// Averaging the newest 20 gives 20 / 20 = 1.0, while including the oldest would give
			// 41 / 21, about 1.95.
			for (int i = 0; i < 9; i++) ann.score_list[i] = ann.par_list[i] + (i > 0 ? 0 : (k == 20) ? 21 : 1);
			storeRound(round);
		}
		Round.freeRounds();
		startWizard();
		date(2023, 6, 14);
		chooseCourse(101);
		answer(step(RoundHolesDialog.class), R.id.front_only_button);
		answer(step(RoundNumPlayersDialog.class), R.id.one_button);
		RoundPlayerDialog player = step(RoundPlayerDialog.class);
		click(player, R.id.name_button);
		// Ann is the only earlier name, so she is row 0.
		tapRow(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.name_list), 0);
		assertEquals("Average over par for last 20 rounds: 1.0\n\n", text(player, R.id.details_text));
	}

	@Test
	public void backReturnsToTheStepBefore() {
		storeSeedCourse(101);
		storeSeedCourse(201);
		startWizard();
		answer(step(RoundDateDialog.class), R.id.back_button);
		// Back on the date step returns to the type choice: no step is started and the wizard
		// stays open.
		assertNull(shadowOf(wizard).getNextStartedActivityForResult());
		assertFalse(wizard.isFinishing());
		click(wizard, R.id.normal_round_button);
		date(2023, 6, 14);
		// Back from the course list reopens the date step.
		answer(step(CourseList.class), R.id.back_button);
		date(2023, 6, 14);
		chooseCourse(201);                                        // 9 holes: no holes step
		// Back from players on a 9-hole course returns to the course list, with no holes step to
		// pass.
		answer(step(RoundNumPlayersDialog.class), R.id.back_button);
		chooseCourse(101);
		answer(step(RoundHolesDialog.class), R.id.back_button);
		chooseCourse(101);
		answer(step(RoundHolesDialog.class), R.id.front_back_button);
		// Back from players on course 101 returns to the holes step.
		answer(step(RoundNumPlayersDialog.class), R.id.back_button);
		answer(step(RoundHolesDialog.class), R.id.front_back_button);
		answer(step(RoundNumPlayersDialog.class), R.id.two_button);
		// Back from player 1 returns to the players-count step.
		answer(step(RoundPlayerDialog.class), R.id.back_button);
		answer(step(RoundNumPlayersDialog.class), R.id.two_button);
		player("Ann", 0, 0);
		RoundPlayerDialog second = step(RoundPlayerDialog.class);
		assertEquals("Player 2", text(second, R.id.player_title));
		// Back from player 2 reopens player 1 with Ann kept, so Next is already enabled.
		answer(second, R.id.back_button);
		RoundPlayerDialog first = step(RoundPlayerDialog.class);
		assertEquals("Ann", ((Button) first.findViewById(R.id.name_button)).getText().toString());
		assertTrue(first.findViewById(R.id.next_button).isEnabled());
		answer(first, R.id.next_button);
		player("Bob", 2, 2);
		// Back from side games reopens the last player with Bob kept.
		answer(step(RoundSideGamesDialog.class), R.id.back_button);
		second = step(RoundPlayerDialog.class);
		assertEquals("Player 2", text(second, R.id.player_title));
		assertEquals("Bob", ((Button) second.findViewById(R.id.name_button)).getText().toString());
		answer(second, R.id.next_button);
		answer(step(RoundSideGamesDialog.class), R.id.next_button);
		// The round is stored once side games finish and removed when the summary goes back, so
		// the count goes from 1 to 0.
		assertEquals(1, Round.roundCount());
		answer(step(RoundSummaryDialog.class), R.id.back_button);
		assertEquals(0, Round.roundCount());
		// Back from the summary reopens side games.
		step(RoundSideGamesDialog.class);
	}

	@Test
	public void courseWithoutTeesOrNineHolesForATournamentStaysOnTheList() {
		storeSeedCourse(101);
		storeSeedCourse(102);
		storeSeedCourse(201);
		startWizard();
		// Cleared after the wizard's start loaded the data, so the course list sees course 201
		// with no tees.
		Course.getCourseById(201).tees.clear();
		date(2023, 6, 14);
		CourseList list = step(CourseList.class);
		tapRow(list.findViewById(R.id.course_list), indexOf(201));
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.startsWith("This course does not yet contain any score card data"));
		// The refusal leaves the list open for another choice.
		assertFalse(list.isFinishing());

		// The course list as the wizard opens it for an 18-hole tournament.
		Intent intent = new Intent(wizard, CourseList.class).putExtra("need_tees", true).putExtra("need_18_holes", true);
		list = Robolectric.buildActivity(CourseList.class, intent).setup().get();
		tapRow(list.findViewById(R.id.course_list), indexOf(102));
		message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertEquals("Since you are playing a tournament that requires 18 holes, you must select an 18 hole course.", message);
		assertFalse(list.isFinishing());
	}

	@Test
	public void playerAndSideGameNamesAreChecked() {
		storeSeedCourse(101);
		startWizard();
		date(2023, 6, 14);
		chooseCourse(101);
		answer(step(RoundHolesDialog.class), R.id.front_only_button);
		answer(step(RoundNumPlayersDialog.class), R.id.two_button);
		RoundPlayerDialog player = step(RoundPlayerDialog.class);
		chooseTee(player, R.id.front_tee_spinner, 0);
		click(player, R.id.name_button);
		// A whitespace-only name counts as no text, and the input stays open.
		AlertDialog dialog = typeName("  ");
		assertEquals("No text yet.", ShadowToast.getTextOfLatestToast());
		typeName("Ann, Bob");
		assertEquals("A name can not contain a comma.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// Rejected names leave the name button at "unset" and Next disabled.
		assertEquals("unset", ((Button) player.findViewById(R.id.name_button)).getText().toString());
		assertFalse(player.findViewById(R.id.next_button).isEnabled());
		typeName("Ann");
		assertFalse(dialog.isShowing());
		answer(player, R.id.next_button);

		player = step(RoundPlayerDialog.class);
		click(player, R.id.name_button);
		// Player 2 may not reuse player 1's name.
		dialog = typeName("Ann");
		assertEquals("Name already used by another player.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertFalse(player.isFinishing());
		typeName("Bob");
		chooseTee(player, R.id.front_tee_spinner, 1);
		answer(player, R.id.next_button);

		RoundSideGamesDialog games = step(RoundSideGamesDialog.class);
		((CheckBox) games.findViewById(R.id.sg1_check)).setChecked(true);
		// A checked side game with no name keeps Next disabled.
		assertFalse(games.findViewById(R.id.next_button).isEnabled());
		click(games, R.id.sg1_button);
		typeName("Skins");
		((CheckBox) games.findViewById(R.id.sg2_check)).setChecked(true);
		click(games, R.id.sg2_button);
		// The second game may not reuse the first game's name.
		dialog = typeName("Skins");
		assertEquals("Side game name already used.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertFalse(games.findViewById(R.id.next_button).isEnabled());
		typeName("Nassau");
		answer(games, R.id.next_button);
		assertTrue(text(step(RoundSummaryDialog.class), R.id.details_text).contains("Side Game 2: Nassau"));
	}

	@Test
	public void aNewNameForTheSecondGameIsAskedUnderItsOwnTitle() {
		Course course = storeSeedCourse(101);
		Round earlier = newRound(course, MyDateUtils.YYYYMMDDToDate("2023-05-01"), 9, true);
		earlier.sidegame1_active = true;
		earlier.sidegame1_name = "Skins";
		storeRound(earlier);
		Round.freeRounds();
		// The home start loads the stored round, so its Skins name is offered when a side game
		// name is chosen.
		openHome();
		// The side games step is opened directly with both games active.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoundSideGamesDialog.class)
				.putExtra("is_sg1_active", true).putExtra("is_sg2_active", true);
		RoundSideGamesDialog games = Robolectric.buildActivity(RoundSideGamesDialog.class, intent).setup().get();
		click(games, R.id.sg1_button);
		// With earlier names to offer, the name button shows a chooser, and its new-name button
		// opens the typed input.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.new_name_button).performClick();
		typeName("Nassau");
		click(games, R.id.sg2_button);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.new_name_button).performClick();
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		// The input for game 2 takes game 2's title and starts empty, with nothing carried over
		// from game 1's Nassau.
		assertEquals("Side Game 2", ((TextView) input.findViewById(R.id.title_label)).getText().toString());
		assertEquals("", ((EditText) input.findViewById(R.id.name_edit)).getText().toString());
	}
}
