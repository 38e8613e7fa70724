/*
 * Robolectric tests walk the tournament screens against the local app server: creating a
 * tournament, entering and playing one, uploading hole scores from the card, viewing the
 * leaderboard, and mailing it. Flow stands for a screen that starts steps for result. next builds
 * the step it started, and answer hands that step's result back, so a wizard is walked by calling
 * next and answer in turn. Tests also call HttpRequests directly to set up or check server state.
 * Every leader name carries the suffix u so that tournaments left on the shared server by other
 * tests don't collide.
 */
package com.fenrolin.golfcardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import localserver.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Tournaments: create, enter and play, score uploads, leaderboards and e-mailed leaderboards. */
public class TournamentTest extends GolfCardTestBase {

	/**
	 * Base-36 text of nanoTime modulo 10^9, at most six characters, appended to leader names and
	 * addresses.
	 */
	private final String u = Long.toString(System.nanoTime() % 1000000000L, 36);

	/** A screen that starts steps for result, and the step it started last. */
	private static class Flow {
		/**
		 * The activity that started the steps and that receives their results.
		 */
		final Activity host;
		/**
		 * Intent of the step last returned by next. answer sends the result back under it, so each
		 * answer must follow its matching next.
		 */
		Intent started;

		Flow(Activity host) {
			this.host = host;
		}

		<T extends Activity> T next(Class<T> step) {
			// Consumes one started-for-result intent, so each step is built only once.
			ShadowActivity.IntentForResult started_step = shadowOf(host).getNextStartedActivityForResult();
			assertNotNull("nothing started after " + host.getClass().getSimpleName(), started_step);
			assertEquals(step.getName(), started_step.intent.getComponent().getClassName());
			started = started_step.intent;
			// setup runs create, start and resume, so the step is on screen when it is returned.
			return Robolectric.buildActivity(step, started).setup().get();
		}

		void answer(Activity step) {
			assertTrue(step.getClass().getSimpleName() + " did not finish", step.isFinishing());
			// Delivers the step's own result code and data to the host, as the system does when a
			// step finishes.
			shadowOf(host).receiveResult(started, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
		}
	}

	private static <T extends Activity> T opened(Activity from, Class<T> screen) {
		return openedScreen(from, screen).get();
	}

	private static <T extends Activity> ActivityController<T> openedScreen(Activity from, Class<T> screen) {
		Intent intent;
		// Plain started intents are read one by one, and others in the queue are dropped until the
		// wanted screen is found. If none is left, the test fails.
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			if (intent.getComponent().getClassName().equals(screen.getName()))
				return Robolectric.buildActivity(screen, intent).setup();
		}
		throw new AssertionError(screen.getSimpleName() + " was not opened");
	}

	private static GolfCard home() {
		GolfCard home = Robolectric.buildActivity(GolfCard.class).setup().get();
		waitForHomeChecks();
		return home;
	}

	private static RoundStartDialog rounds(GolfCard home) {
		click(home, R.id.rounds_button);
		return opened(home, RoundStartDialog.class);
	}

	private static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// A disabled control fails the test here instead of being clicked.
		assertTrue(view.isEnabled());
		view.performClick();
		// Idling the main looper runs the work the click posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	/** The message dialog that a worker's answer shows, once it shows. */
	private static AlertDialog awaitMessage() {
		// A progress dialog is itself an AlertDialog, so it is passed over while it shows. Dialogs
		// without a message are passed over too, and only the answer counts.
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)
				&& shadowOf(dialog).getMessage() != null;
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the shown name dialog and taps its OK. */
	private static void type(String text) {
		// Works on the latest dialog of any kind, which must be showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText)dialog.findViewById(R.id.name_edit)).setText(text);
		dialog.findViewById(R.id.ok_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void select(Activity activity, int spinner_id, int position) {
		Spinner spinner = activity.findViewById(spinner_id);
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickRow(ListView list, int position) {
		// The row view is built fresh from the adapter, and its position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The row is the course's index in Course's order, which the course list is taken to follow.
	 */
	private static int courseRow(int course_id) {
		for (int i = 0; i < Course.courseCount(); i++)
			if (Course.getCourseByIndex(i).course_id == course_id) return i;
		throw new AssertionError("course " + course_id + " not stored");
	}

	/**
	 * The list is made of records split by ";" with fields split by ",": the id comes first and
	 * the name second, as in "17,Spring Cup,2030-05-17,18,0".
	 */
	private static int tournamentId(String leader, String name) {
		HttpRequests.CommunicationResponse list = HttpRequests.getTournamentList(leader);
		assertTrue(list.error_message, list.successful);
		// An empty list, or a name that is not there, fails as not listed.
		for (String record : list.response_data.split(";"))
			if (record.split(",")[1].equals(name)) return Integer.parseInt(record.split(",")[0]);
		throw new AssertionError(name + " not listed");
	}

	/**
	 * Returns the raw leaderboard data, one record per player split by ";", for tests to match
	 * against.
	 */
	private static String leaderboard(int tournament_id) {
		HttpRequests.CommunicationResponse board = HttpRequests.getLeaderboard(tournament_id);
		assertTrue(board.error_message, board.successful);
		return board.response_data;
	}

	/** Rows of a leaderboard table as "rank name holes score". */
	private static List<String> rows(Activity screen) {
		TableLayout table = screen.findViewById(R.id.leaderboard_table);
		List<String> rows = new ArrayList<String>();
		// Children that are not TableRow are skipped, and each row's cells are joined by spaces,
		// for example "T4 Bob 3 +2".
		for (int i = 0; i < table.getChildCount(); i++) {
			if (!(table.getChildAt(i) instanceof TableRow)) continue;
			TableRow row = (TableRow)table.getChildAt(i);
			StringBuilder text = new StringBuilder();
			for (int j = 0; j < row.getChildCount(); j++)
				text.append(j == 0 ? "" : " ").append(((TextView)row.getChildAt(j)).getText());
			rows.add(text.toString());
		}
		return rows;
	}

	/** A 9-hole round on the front of course 102, with its players registered and scored on the server. */
	private static Round serverRound(int tournament_id, Course course, Object... name_handicap_scores) {
		// The date is 0 here; tests that need a dated round set it later, as tournamentCard does.
		Round round = newRound(course, 0, 9, true);
		round.is_tournament = true;
		round.tournament_id = tournament_id;
		for (int k = 0; k < name_handicap_scores.length; k += 3) {
			// Each triple is a name, a handicap and a strokes array, and every player plays tee 0.
			Round.Player player = addPlayer(round, (String)name_handicap_scores[k], (Integer)name_handicap_scores[k + 1], course.tees.get(0), null);
			int[] scores = (int[])name_handicap_scores[k + 2];
			for (int i = 0; i < 9; i++) {
				// Holes past the given array get 0, so new int[0] registers a player with no holes
				// played.
				player.score_list[i] = (i < scores.length) ? scores[i] : 0;
			}
			// Each player is registered before the upload, since the server refuses scores for a
			// player it does not know, as the upload test shows.
			assertTrue(HttpRequests.registerPlayer(round, player).successful);
			assertTrue(HttpRequests.uploadTournamentScores(round, player).successful);
		}
		return round;
	}

	// 1. Create a tournament
	@Test
	public void createTournamentRegistersItWithTheServerAndReturnsToSetup() {
		// An earlier tournament round gives a leader to pick.
		String leader = "Leader " + u;
		// This earlier tournament round, stored locally, gives the leader dialog one remembered
		// name at row 0.
		Round earlier = Round.createRound();
		earlier.round_date = 1600000000;
		earlier.is_tournament = true;
		earlier.leader_name = leader;
		earlier.tournament_name = earlier.facility = earlier.course = earlier.country = earlier.state = earlier.city = "Old";
		storeRound(earlier);

		Flow wizard = tournamentWizard(new Flow(rounds(home())));

		String date = null;
		// The same steps run twice: the first pass creates the tournament, and the second tries to
		// create it again and is refused.
		for (int pass = 0; pass < 2; pass++) {
			RoundTournamentSetupDialog setup = wizard.next(RoundTournamentSetupDialog.class);
			click(setup, R.id.create_tournament_button);
			wizard.answer(setup);
			RoundDateDialog date_step = wizard.next(RoundDateDialog.class);
			assertEquals("Date of Tournament", text(date_step, R.id.date_title));
			click(date_step, R.id.next_button);
			wizard.answer(date_step);
			// The tournament date, in the form the server uses, for the list record and the
			// refusal message.
			date = MyDateUtils.dateToYYYYMMDD(date_step.getIntent().getIntExtra("round_date", 0));

			RoundCreateTournamentDialog create = wizard.next(RoundCreateTournamentDialog.class);
			assertFalse(create.findViewById(R.id.register_button).isEnabled());
			click(create, R.id.leader_button);
			Dialog list = ShadowDialog.getLatestDialog();
			assertEquals("Tournament Leader", ((TextView)list.findViewById(R.id.title_label)).getText().toString());
			// Pass 0 and pass 1 reach the same leader by the two ways the dialog offers.
			if (pass == 0) {
				// picked from the earlier leaders
				pickRow((ListView)list.findViewById(R.id.name_list), 0);
			}
			else {
				// typed as a new name
				list.findViewById(R.id.new_name_button).performClick();
				type(leader);
			}
			assertEquals(leader, text(create, R.id.leader_button));
			click(create, R.id.name_button);
			type("Spring Cup");
			// Spinner position 2 gives an 18-hole tournament, which is the 18 in the list record
			// checked at the end.
			select(create, R.id.holes_spinner, 2);
			click(create, R.id.register_button);
			AlertDialog answer = awaitMessage();
			if (pass == 0) {
				assertTrue(message(answer), message(answer).startsWith("The tournament has been created."));
				// Dismissing the message lets the create step finish, and its result goes back.
				press(answer, DialogInterface.BUTTON_NEGATIVE);
				wizard.answer(create);
			}
			else {
				// The same tournament again: the server's refusal shows and the screen stays.
				assertEquals("Tournament Spring Cup already exists for " + leader + " on " + date + ".", message(answer));
				press(answer, DialogInterface.BUTTON_NEGATIVE);
				assertFalse(create.isFinishing());
			}
		}
		HttpRequests.CommunicationResponse list = HttpRequests.getTournamentList(leader);
		// There is exactly one record, because the second create was refused. It holds the picked
		// date and 18 holes.
		assertTrue(list.response_data, list.response_data.matches("\\d+,Spring Cup," + date + ",18,0"));
	}

	// 2. Enter a tournament and play it
	/** Rounds -> Start New Round -> Tournament. */
	private static Flow tournamentWizard(Flow start) {
		// The returned Flow is hosted by the type dialog, which starts the setup step next.
		click(start.host, R.id.start_new_round_button);
		Flow wizard = new Flow(start.next(RoundTypeDialog.class));
		click(wizard.host, R.id.tournament_round_button);
		return wizard;
	}

	/** Setup -> Enter -> leader typed -> Next. */
	private static RoundTournamentLeaderDialog leaderStep(Flow wizard, String leader) {
		RoundTournamentSetupDialog setup = wizard.next(RoundTournamentSetupDialog.class);
		click(setup, R.id.enter_tournament_button);
		wizard.answer(setup);
		RoundTournamentLeaderDialog step = wizard.next(RoundTournamentLeaderDialog.class);
		// Next stays off until a leader is given.
		assertFalse(step.findViewById(R.id.next_button).isEnabled());
		click(step, R.id.leader_button);
		type(leader);
		click(step, R.id.next_button);
		return step;
	}

	/** ... then the newest of the leader's tournaments, up to the course list; returns the wizard. */
	private static Flow enterTournament(Flow start, String leader, String newest) {
		Flow wizard = tournamentWizard(start);
		RoundTournamentLeaderDialog leader_step = leaderStep(wizard, leader);
		// The step finishes only after the server's list of tournaments has come back.
		waitFor(leader_step::isFinishing);
		wizard.answer(leader_step);
		RoundTournamentListDialog list_step = wizard.next(RoundTournamentListDialog.class);
		assertEquals("Tournament Leader: " + leader, text(list_step, R.id.leader_text));
		ListView list = list_step.findViewById(R.id.tournament_list);
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 holds the newest tournament, so callers name the one expected there.
		assertEquals(newest, ((TextView)row.findViewById(R.id.tournament_text)).getText().toString());
		pickRow(list, 0);
		wizard.answer(list_step);
		return wizard;
	}

	/** Fills the player step: typed name, the tee in the one shown spinner, handicap raised by plus. */
	private static void player(Flow wizard, String name, int tee_spinner, int plus) {
		RoundPlayerDialog step = wizard.next(RoundPlayerDialog.class);
		assertEquals("Tournament Handicap", text(step, R.id.course_handicap_title));
		click(step, R.id.name_button);
		type(name);
		// Takes position 1 of the given tee spinner; the nine-hole test shows it as Blue in the
		// summary.
		select(step, tee_spinner, 1);
		for (int i = 0; i < plus; i++) click(step, R.id.plus_button);
		click(step, R.id.next_button);
		wizard.answer(step);
	}

	@Test
	public void enteringANineHoleTournamentRegistersThePlayersAndOpensTheScoreCard() {
		String leader = "Leader " + u;
		// Of the two tournaments, Nine Cup has the later date, so it is listed first.
		assertTrue(HttpRequests.createTournament(leader, "Old Cup", 18, "2029-01-04").successful);
		assertTrue(HttpRequests.createTournament(leader, "Nine Cup", 9, "2030-05-17").successful);
		int id = tournamentId(leader, "Nine Cup");
		GolfCard home = home();
		storeSeedCourse(101);
		storeSeedCourse(102);
		RoundStartDialog start_screen = rounds(home);
		Flow start = new Flow(start_screen);
		Flow wizard = enterTournament(start, leader, "Nine Cup");

		CourseList courses = wizard.next(CourseList.class);
		// A nine-hole tournament accepts any course.
		assertFalse(courses.getIntent().getBooleanExtra("need_18_holes", true));
		pickRow((ListView)courses.findViewById(R.id.course_list), courseRow(101));
		wizard.answer(courses);
		// a 9-hole tournament on an 18-hole course asks which nine
		RoundTournamentHolesDialog holes = wizard.next(RoundTournamentHolesDialog.class);
		// Course 101 has 18 holes, so the player picks which nine to play.
		click(holes, R.id.back_nine_button);
		wizard.answer(holes);
		RoundNumPlayersDialog count = wizard.next(RoundNumPlayersDialog.class);
		click(count, R.id.two_button);
		wizard.answer(count);
		player(wizard, "Ann", R.id.back_tee_spinner, 2);
		player(wizard, "Bob", R.id.back_tee_spinner, 0);

		RoundSummaryDialog summary = wizard.next(RoundSummaryDialog.class);
		String details = text(summary, R.id.details_text);
		assertTrue(details, details.contains("Round Type: Tournament\n"));
		assertTrue(details, details.contains("Holes: Back Only\n"));
		assertTrue(details, details.contains("  Leader: " + leader + "\n  Name: Nine Cup\n"));
		assertTrue(details, details.contains("  Player: Ann\n    Course Handicap: 2\n    Tee: Blue\n    Total Par: 36\n"));
		click(summary, R.id.play_button);
		// Confirming play sends the registrations to the server.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog entered = awaitMessage();
		assertTrue(message(entered), message(entered).startsWith("2 players have been entered into the online tournament."));
		press(entered, DialogInterface.BUTTON_NEGATIVE);
		wizard.answer(summary);
		start.answer(wizard.host);

		ScoreCardScreen card = opened(start_screen, ScoreCardScreen.class);
		Round round = Round.getRoundByDate(card.getIntent().getIntExtra("round_date", 0));
		assertEquals(id, round.tournament_id);
		// Dates are compared in whole days of 86400 seconds, so the time of day on the round does
		// not matter.
		assertEquals(MyDateUtils.YYYYMMDDToDate("2030-05-17") / 86400, round.round_date / 86400);
		assertEquals("Nine Cup", text(card, R.id.tournament_text));
		// Marking the data unloaded makes the next home screen read the saved round from storage.
		GolfCardIO.setGolfcardDataUnLoaded();
		home(); // a fresh start loads the saved round
		assertEquals(1, Round.roundCount());
		assertEquals(id, Round.getRoundByIndex(0).tournament_id);
		String[] players = leaderboard(id).split(";");
		assertEquals(2, players.length);
		assertEquals("Ann:Cedar Ridge Golf Club:North Course:United States:Washington:Cedar Falls:Blue:2:0:unused:-1:2:"
			+ "4,3,5,4,4,3,4,5,4:6,18,2,12,4,16,8,10,14:0,0,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0", players[0]);
		assertTrue(players[1], players[1].startsWith("Bob:"));
	}

	// 6. Errors a new user meets
	@Test
	public void errorsShowTheServersMessageAndStopTheStep() {
		String leader = "Leader " + u;
		assertTrue(HttpRequests.createTournament(leader, "Long Cup", 18, "2030-06-01").successful);
		int id = tournamentId(leader, "Long Cup");
		GolfCard home = home();
		storeSeedCourse(101);
		storeSeedCourse(102);
		RoundStartDialog start_screen = rounds(home);
		Flow start = new Flow(start_screen);

		// A leader with no tournaments: the server's message shows in the leader dialog.
		Flow wizard = tournamentWizard(start);
		// This leader has no tournaments, so Next gets the server's message and the step stays
		// open.
		RoundTournamentLeaderDialog leader_step = leaderStep(wizard, "Nobody " + u);
		AlertDialog none = awaitMessage();
		assertEquals("No tournaments found for leader Nobody " + u + ".", message(none));
		press(none, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(leader_step.isFinishing());
		click(leader_step, R.id.back_button);
		wizard.answer(leader_step);
		// The setup step and the type dialog are closed by hand to end this wizard before the next
		// one starts.
		wizard.next(RoundTournamentSetupDialog.class).finish();
		wizard.host.finish();

		// An 18-hole tournament refuses a 9-hole course and skips the nine choice.
		wizard = enterTournament(start, leader, "Long Cup");
		CourseList courses = wizard.next(CourseList.class);
		// An 18-hole tournament asks the course list for 18-hole courses.
		assertTrue(courses.getIntent().getBooleanExtra("need_18_holes", false));
		ListView course_list = courses.findViewById(R.id.course_list);
		// Course 102 has nine holes and is refused. Course 101 then goes straight to the player
		// count, with no nine to choose.
		pickRow(course_list, courseRow(102));
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Since you are playing a tournament that requires 18 holes, you must select an 18 hole course.", message(refused));
		press(refused, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(courses.isFinishing());
		pickRow(course_list, courseRow(101));
		wizard.answer(courses);
		RoundNumPlayersDialog count = wizard.next(RoundNumPlayersDialog.class);
		click(count, R.id.one_button);
		wizard.answer(count);
		RoundPlayerDialog step = wizard.next(RoundPlayerDialog.class);
		click(step, R.id.name_button);
		type("Ann");
		// Position 2 in both tee spinners is White, as the summary shows.
		select(step, R.id.front_tee_spinner, 2);
		select(step, R.id.back_tee_spinner, 2);
		click(step, R.id.next_button);
		wizard.answer(step);
		RoundSummaryDialog summary = wizard.next(RoundSummaryDialog.class);
		assertTrue(text(summary, R.id.details_text).contains("    Front Tee: White\n    Back Tee: White\n    Total Par: 72\n"));

		// Ann registered meanwhile from another device: Play shows the server's message and saves nothing.
		Round round = Round.getRoundByDate(summary.getIntent().getIntExtra("round_date", 0));
		// Registering Ann directly, as another device would, makes the registration from Play
		// fail.
		assertTrue(HttpRequests.registerPlayer(round, round.players.get(0)).successful);
		click(summary, R.id.play_button);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog registered = awaitMessage();
		assertEquals("Ann is already registered in tournament Long Cup.\n\nBack up, fix the issue and try registering again.",
			message(registered));
		press(registered, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(summary.isFinishing());
		// Only the direct registration is on the board.
		assertEquals(1, leaderboard(id).split(";").length);
	}

	// 3. Scores reach the tournament
	/** Taps a player's score box for a hole on the drawn score card; returns the score entry opened. */
	private static ActivityController<ScoreEntryDialog> tapScore(ScoreCardScreen card, Round round, int player, int hole) {
		ScoreCardView view = card.findViewById(R.id.score_card_view);
		// Drawing on a canvas the size of the view puts the score boxes in place before the tap.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		RectF box = round.players.get(player).score_location_list[hole];
		long now = SystemClock.uptimeMillis();
		// Down and up land at the box centre, both stamped with the current uptime.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, box.centerX(), box.centerY(), 0));
		return openedScreen(card, ScoreEntryDialog.class);
	}

	/** Dates the round as the tournament, files it under its leader and name, and opens its score card. */
	private static ScoreCardScreen tournamentCard(Round round, String leader, String tournament, String date) {
		// The round takes the tournament's date and names.
		round.round_date = MyDateUtils.YYYYMMDDToDate(date);
		round.leader_name = leader;
		round.tournament_name = tournament;
		// Called after the date changes and before the card looks the round up by that date.
		Round.updateRoundSortOrder(round);
		return Robolectric.buildActivity(ScoreCardScreen.class,
			new Intent(RuntimeEnvironment.getApplication(), ScoreCardScreen.class).putExtra("round_date", round.round_date)).setup().get();
	}

	@Test
	public void holeScoresUploadAndAFailedUploadIsRetriedBeforeTheLeaderboard() {
		String leader = "Leader " + u;
		assertTrue(HttpRequests.createTournament(leader, "Club Cup", 9, "2030-07-01").successful);
		int id = tournamentId(leader, "Club Cup");
		home();
		// Ann is registered; Bob's registration has not reached the server.
		Round round = serverRound(id, storeSeedCourse(102), "Ann", 0, new int[0]);
		// Only Ann is registered on the server. Bob is added to the local round only, copying her
		// tee, pars and hole handicaps.
		Round.Player ann = round.players.get(0);
		Round.Player bob = new Round.Player();
		bob.name = "Bob";
		bob.tee_names[0] = ann.tee_names[0];
		bob.par_list = ann.par_list.clone();
		bob.handicap_list = ann.handicap_list.clone();
		round.players.add(bob);
		ScoreCardScreen card = tournamentCard(round, leader, "Club Cup", "2030-07-01");

		ScoreEntryDialog entry = tapScore(card, round, 0, 0).get();
		// Ann gets par 4 with 2 putts, and Bob's two presses give 5 on the same par 4.
		click(entry, R.id.strokes_plus_button);
		click(entry, R.id.putts_plus_button);
		click(entry, R.id.putts_plus_button);
		click(entry, R.id.next_button);
		click(entry, R.id.strokes_plus_button);
		click(entry, R.id.strokes_plus_button);
		click(entry, R.id.done_button);
		AlertDialog failed = awaitMessage();
		assertTrue(message(failed), message(failed).startsWith(
			"Error Uploading Scores:\nBob: Bob is not registered in tournament Club Cup.\n\nUploading your scores failed but an upload will automatically retry"));
		press(failed, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(entry.isFinishing());
		assertTrue(round.needs_to_be_uploaded);
		// The last record is Ann's: her 4 with 2 putts was uploaded even though Bob's upload
		// failed.
		assertTrue(leaderboard(id), leaderboard(id).endsWith(":4,0,0,0,0,0,0,0,0:2,0,0,0,0,0,0,0,0"));

		// Once Bob is registered, the leaderboard view uploads the pending scores first.
		assertTrue(HttpRequests.registerPlayer(round, bob).successful);
		// mode_button switches between the card and the leaderboard, and the pending scores go up
		// before the board fills.
		click(card, R.id.mode_button);
		waitFor(() -> rows(card).size() == 2);
		// Ann's 4 on the par 4 is E and Bob's 5 is +1, with one hole each.
		assertEquals(List.of("1 Ann 1 E", "2 Bob 1 +1"), rows(card));
		assertFalse(round.needs_to_be_uploaded);

		// Back on the card, a hole entered while all is well uploads and the entry closes.
		click(card, R.id.mode_button);
		entry = tapScore(card, round, 0, 1).get();
		// Hole 2 is a par 3, so one press gives 3.
		click(entry, R.id.strokes_plus_button);
		click(entry, R.id.done_button);
		waitFor(entry::isFinishing);
		assertFalse(round.needs_to_be_uploaded);
		assertTrue(leaderboard(id), leaderboard(id).startsWith("Ann:") && leaderboard(id).contains(":4,3,0,0,0,0,0,0,0:2,0,0,"));
	}

	@Test
	public void aScoreUploadClosesTheEntryInFrontWhenTheDeviceTurnsMeanwhile() {
		String leader = "Leader " + u;
		assertTrue(HttpRequests.createTournament(leader, "Turn Cup", 9, "2030-07-07").successful);
		int id = tournamentId(leader, "Turn Cup");
		home();
		Round round = serverRound(id, storeSeedCourse(102), "Ann", 0, new int[0]);
		ScoreCardScreen card = tournamentCard(round, leader, "Turn Cup", "2030-07-07");
		ActivityController<ScoreEntryDialog> entry = tapScore(card, round, 0, 0);
		click(entry.get(), R.id.strokes_plus_button);
		entry.get().findViewById(R.id.done_button).performClick();
		// Done is pressed without idling, and the entry then turns while the upload is answered.
		turnWhenAnswered(entry);
		waitFor(entry.get()::isFinishing);
		assertTrue(leaderboard(id), leaderboard(id).contains(":4,0,0,0,0,0,0,0,0:"));
	}

	// 4. Leaderboard
	/** Rounds -> View Leaderboard -> leader (typed, or as remembered) -> the first tournament. */
	private static ActivityController<LeaderboardScreen> viewLeaderboard(RoundStartDialog start_screen, String leader) {
		Flow start = new Flow(start_screen);
		click(start_screen, R.id.view_leaderboard_button);
		RoundTournamentLeaderDialog leader_step = start.next(RoundTournamentLeaderDialog.class);
		// A remembered leader is left as it is.
		if (!text(leader_step, R.id.leader_button).equals(leader)) {
			click(leader_step, R.id.leader_button);
			type(leader);
		}
		click(leader_step, R.id.next_button);
		waitFor(leader_step::isFinishing);
		start.answer(leader_step);
		RoundTournamentListDialog list_step = start.next(RoundTournamentListDialog.class);
		pickRow((ListView)list_step.findViewById(R.id.tournament_list), 0);
		start.answer(list_step);
		ActivityController<LeaderboardScreen> screen = openedScreen(start_screen, LeaderboardScreen.class);
		// Waits for rows or for a message dialog other than progress, so a tournament with no
		// players returns too.
		waitFor(() -> !rows(screen.get()).isEmpty() || ShadowAlertDialog.getLatestAlertDialog() != null
			&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return screen;
	}

	@Test
	public void leaderboardRanksNetScoresOverParMarksTiesAndRefreshes() {
		String leader = "Leader " + u;
		assertTrue(HttpRequests.createTournament(leader, "Club Cup", 9, "2030-07-01").successful);
		int id = tournamentId(leader, "Club Cup");
		RoundStartDialog start_screen = rounds(home());
		// Course 102: pars 4,3,5,4,4,3,4,5,4; hole handicaps 3,9,1,5,7,8,4,2,6.
		Round round = serverRound(id, storeSeedCourse(102),
			"Ann", 2, new int[] {5, 4, 6},      // a stroke on the third hole (handicap 1): +2
			"Bob", 0, new int[] {5, 4, 5},      // +2
			"Cy", -1, new int[] {4, 3, 3},      // gives a stroke back on the third hole: -1
			"Dee", 0, new int[0],              // no holes yet
			"Eve", 10, new int[] {6, 4, 6, 5, 5, 4, 5, 6, 6}); // one a hole, two on the third: +1

		// On the board, Dee with no holes ranks as even between Cy's -1 and Eve's +1. The tied
		// players share T4, with Bob above Ann.
		LeaderboardScreen screen = viewLeaderboard(start_screen, leader).get();
		assertEquals("Club Cup", text(screen, R.id.tournament_text));
		assertEquals(List.of("1 Cy 3 -1", "2 Dee 0 -", "3 Eve 9 +1", "T4 Bob 3 +2", "T4 Ann 3 +2"), rows(screen));

		// Dee scores; sync refreshes the board.
		Round.Player dee = round.players.get(3);
		dee.score_list[0] = 4;
		dee.score_list[1] = 3;
		dee.score_list[2] = 5;
		assertTrue(HttpRequests.uploadTournamentScores(round, dee).successful);
		click(screen, R.id.sync_button);
		// After Dee's upload, sync fetches the board again; her 12 on pars 4, 3 and 5 is E.
		waitFor(() -> rows(screen).contains("2 Dee 3 E"));

		click(screen, R.id.info_button);
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("LEADERBOARD\nThis is a real time leaderboard."));

		// The leader is remembered for the next look.
		click(start_screen, R.id.view_leaderboard_button);
		assertEquals(leader, text(opened(start_screen, RoundTournamentLeaderDialog.class), R.id.leader_button));
	}

	@Test
	public void theTournamentListReachesTheLeaderStepWhenTheDeviceTurnsWhileItIsFetched() {
		String leader = "Leader " + u;
		assertTrue(HttpRequests.createTournament(leader, "Turn Cup", 9, "2030-07-05").successful);
		RoundStartDialog start_screen = rounds(home());
		click(start_screen, R.id.view_leaderboard_button);
		Intent intent = shadowOf(start_screen).getNextStartedActivityForResult().intent;
		ActivityController<RoundTournamentLeaderDialog> leader_step = Robolectric.buildActivity(RoundTournamentLeaderDialog.class, intent).setup();
		click(leader_step.get(), R.id.leader_button);
		type(leader);
		leader_step.get().findViewById(R.id.next_button).performClick();
		// The turn comes while the leader's tournaments are being fetched.
		turnWhenAnswered(leader_step);
		waitFor(leader_step.get()::isFinishing);
	}

	@Test
	public void anEmailedLeaderboardIsReportedOnTheScreenInFrontWhenTheDeviceTurnsMeanwhile() {
		String leader = "Leader " + u;
		assertTrue(HttpRequests.createTournament(leader, "Turn Cup", 9, "2030-07-06").successful);
		int id = tournamentId(leader, "Turn Cup");
		RoundStartDialog start_screen = rounds(home());
		serverRound(id, storeSeedCourse(102), "Ann", 0, new int[] {4});
		ActivityController<LeaderboardScreen> screen = viewLeaderboard(start_screen, leader);
		click(screen.get(), R.id.email_button);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Dialog address = ShadowDialog.getLatestDialog();
		((EditText)address.findViewById(R.id.name_edit)).setText("turn" + u + "@example.com");
		address.findViewById(R.id.ok_button).performClick();
		turnWhenAnswered(screen);
		AlertDialog answer = awaitMessage();
		assertEquals("Email sent to turn" + u + "@example.com.", message(answer));
		assertSame(screen.get(), answer.getOwnerActivity());
	}

	// 5. E-mail the leaderboard
	/** Email -> format -> address typed (or kept) -> OK; returns the answer shown. */
	private static String email(LeaderboardScreen screen, int format, String address) {
		click(screen, R.id.email_button);
		// BUTTON_POSITIVE picks HTML and BUTTON_NEUTRAL picks CSV, as the mails show.
		press(ShadowAlertDialog.getLatestAlertDialog(), format);
		// null keeps the address offered, which is the last one used.
		if (address != null) type(address);
		else ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog answer = awaitMessage();
		press(answer, DialogInterface.BUTTON_NEGATIVE);
		return message(answer);
	}

	@Test
	public void leaderboardIsEmailedAsHtmlOrCsvToTheRememberedAddress() {
		String leader = "Leader " + u;
		assertTrue(HttpRequests.createTournament(leader, "Mail Cup", 9, "2030-08-02").successful);
		int id = tournamentId(leader, "Mail Cup");
		RoundStartDialog start_screen = rounds(home());
		serverRound(id, storeSeedCourse(102), "Ann", 0, new int[] {4, 3}, "Bob", 0, new int[] {4, 3});
		LeaderboardScreen screen = viewLeaderboard(start_screen, leader).get();
		String address = "mail" + u + "@example.com";
		// The subject carries the tournament date in the app's short form.
		String subject = "Tournament leaderboard for " + MyDateUtils.shortDateToString(MyDateUtils.YYYYMMDDToDate("2030-08-02"));

		assertEquals("Email sent to " + address + ".", email(screen, DialogInterface.BUTTON_POSITIVE, address));
		AppServer.Mail html = last(app_server.getOutbox());
		assertEquals(address, html.recipient);
		assertEquals(subject, html.subject);
		assertTrue(html.is_html);
		// Ann and Bob have the same scores, so both rank T1.
		assertTrue(html.body.contains("Tournament: Mail Cup<br>") && html.body.contains(">T1</td>") && html.body.contains(">Bob</td>"));

		// CSV, to the address offered again.
		assertEquals("Email sent to " + address + ".", email(screen, DialogInterface.BUTTON_NEUTRAL, null));
		AppServer.Mail csv = last(app_server.getOutbox());
		assertFalse(csv.is_html);
		assertEquals(address, csv.recipient);
		assertTrue(csv.body, csv.body.contains("Leader Name," + leader + "\nTournament Name,Mail Cup\nNumber of Holes,9\n"));
		// CSV rows go per player and per kind of value, with 0 for holes not played.
		assertTrue(csv.body, csv.body.contains("Ann,strokes,4,3,0,0,0,0,0,0,0\n"));

		// An address the server refuses: its answer shows.
		assertEquals("Invalid email address 'nobody'.", email(screen, DialogInterface.BUTTON_POSITIVE, "nobody"));

		// A tournament with no players yet: the server's answer shows, and there is nothing to mail.
		assertTrue(HttpRequests.createTournament("Other " + u, "Empty Cup", 9, "2030-08-03").successful);
		screen = viewLeaderboard(start_screen, "Other " + u).get();
		AlertDialog empty = awaitMessage();
		// An empty tournament's board answer is a message, and the email then has nothing to send.
		assertEquals("No players registered in tournament.", message(empty));
		press(empty, DialogInterface.BUTTON_NEGATIVE);
		click(screen, R.id.email_button);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("No leaderboard information yet. Try again later.", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	private static AppServer.Mail last(List<AppServer.Mail> outbox) {
		return outbox.get(outbox.size() - 1);
	}
}
