package com.fenrolin.golfcardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Tournaments: create, enter and play, score uploads, leaderboards and e-mailed leaderboards. */
public class TournamentTest extends GolfCardTestBase {

	private final String u = Long.toString(System.nanoTime() % 1000000000L, 36);

	/** A screen that starts steps for result, and the step it started last. */
	private static class Flow {
		final Activity host;
		Intent started;

		Flow(Activity host) {
			this.host = host;
		}

		<T extends Activity> T next(Class<T> step) {
			ShadowActivity.IntentForResult started_step = shadowOf(host).getNextStartedActivityForResult();
			assertNotNull("nothing started after " + host.getClass().getSimpleName(), started_step);
			assertEquals(step.getName(), started_step.intent.getComponent().getClassName());
			started = started_step.intent;
			return Robolectric.buildActivity(step, started).setup().get();
		}

		void answer(Activity step) {
			assertTrue(step.getClass().getSimpleName() + " did not finish", step.isFinishing());
			shadowOf(host).receiveResult(started, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
		}
	}

	private static <T extends Activity> T opened(Activity from, Class<T> screen) {
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			if (intent.getComponent().getClassName().equals(screen.getName()))
				return Robolectric.buildActivity(screen, intent).setup().get();
		}
		throw new AssertionError(screen.getSimpleName() + " was not opened");
	}

	private static GolfCard home() {
		GolfCard home = Robolectric.buildActivity(GolfCard.class).setup().get();
		waitFor(GolfCardIO::golfcardDataLoaded);
		return home;
	}

	private static RoundStartDialog rounds(GolfCard home) {
		click(home, R.id.rounds_button);
		return opened(home, RoundStartDialog.class);
	}

	private static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.isEnabled());
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	/** The message dialog that a worker's answer shows, once it shows. */
	private static AlertDialog awaitMessage() {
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
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int courseRow(int course_id) {
		for (int i = 0; i < Course.courseCount(); i++)
			if (Course.getCourseByIndex(i).course_id == course_id) return i;
		throw new AssertionError("course " + course_id + " not stored");
	}

	private static int tournamentId(String leader) {
		HttpRequests.CommunicationResponse list = HttpRequests.getTournamentList(leader);
		assertTrue(list.error_message, list.successful);
		return Integer.parseInt(list.response_data.split(",")[0]);
	}

	private static String leaderboard(int tournament_id) {
		HttpRequests.CommunicationResponse board = HttpRequests.getLeaderboard(tournament_id);
		assertTrue(board.error_message, board.successful);
		return board.response_data;
	}

	/** Rows of a leaderboard table as "rank name holes score". */
	private static List<String> rows(Activity screen) {
		TableLayout table = screen.findViewById(R.id.leaderboard_table);
		List<String> rows = new ArrayList<String>();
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
		Round round = Round.createRound();
		round.is_tournament = true;
		round.tournament_id = tournament_id;
		round.num_holes = 9;
		round.country = course.country;
		round.state = course.state;
		round.city = course.city;
		round.facility = course.facility;
		round.course = course.course;
		for (int k = 0; k < name_handicap_scores.length; k += 3) {
			Round.Player player = new Round.Player();
			player.name = (String)name_handicap_scores[k];
			player.course_handicap = (Integer)name_handicap_scores[k + 1];
			Course.Tee tee = course.tees.get(0);
			player.tee_names[0] = tee.name;
			player.tee_colors[0] = tee.color_index;
			int[] scores = (int[])name_handicap_scores[k + 2];
			for (int i = 0; i < 9; i++) {
				player.par_list[i] = tee.pars[i];
				player.handicap_list[i] = tee.handicaps[i];
				player.score_list[i] = (i < scores.length) ? scores[i] : 0;
			}
			round.players.add(player);
			assertTrue(HttpRequests.registerPlayer(round, player).successful);
			assertTrue(HttpRequests.uploadTournamentScores(round, player).successful);
		}
		return round;
	}

	// ------------------------------------------------------------------
	// 1. Create a tournament
	// ------------------------------------------------------------------
	@Test
	public void createTournamentRegistersItWithTheServerAndReturnsToSetup() {
		// An earlier tournament round gives a leader to pick.
		String leader = "Leader " + u;
		Round earlier = Round.createRound();
		earlier.round_date = 1600000000;
		earlier.is_tournament = true;
		earlier.leader_name = leader;
		earlier.tournament_name = "Old Cup";
		earlier.facility = earlier.course = earlier.country = earlier.state = earlier.city = "x";
		Round.updateRoundSortOrder(earlier);
		GolfCardIO.saveRoundFile(org.robolectric.RuntimeEnvironment.getApplication(), earlier);
		GolfCardIO.saveRoundListFile(org.robolectric.RuntimeEnvironment.getApplication());
		Round.freeRounds();

		Flow start = new Flow(rounds(home()));
		click(start.host, R.id.start_new_round_button);
		Flow wizard = new Flow(start.next(RoundTypeDialog.class));
		click(wizard.host, R.id.tournament_round_button);

		String date = null;
		for (int pass = 0; pass < 2; pass++) {
			RoundTournamentSetupDialog setup = wizard.next(RoundTournamentSetupDialog.class);
			click(setup, R.id.create_tournament_button);
			wizard.answer(setup);
			RoundDateDialog date_step = wizard.next(RoundDateDialog.class);
			assertEquals("Date of Tournament", text(date_step, R.id.date_title));
			click(date_step, R.id.next_button);
			wizard.answer(date_step);
			date = MyDateUtils.dateToYYYYMMDD(date_step.getIntent().getIntExtra("round_date", 0));

			RoundCreateTournamentDialog create = wizard.next(RoundCreateTournamentDialog.class);
			assertFalse(create.findViewById(R.id.register_button).isEnabled());
			click(create, R.id.leader_button);
			Dialog list = ShadowDialog.getLatestDialog();
			assertEquals("Tournament Leader", ((TextView)list.findViewById(R.id.title_label)).getText().toString());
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
			select(create, R.id.holes_spinner, 2);
			click(create, R.id.register_button);
			AlertDialog answer = awaitMessage();
			if (pass == 0) {
				assertTrue(message(answer), message(answer).startsWith("The tournament has been created."));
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
		assertTrue(list.response_data, list.response_data.matches("\\d+,Spring Cup," + date + ",18,0"));
	}

	// ------------------------------------------------------------------
	// 2. Enter a tournament and play it
	// ------------------------------------------------------------------
	/** Drives Rounds -> Start New Round -> Tournament -> Enter up to the course list; returns the wizard. */
	private Flow enterTournament(RoundStartDialog start_screen, String leader, Flow start) {
		click(start_screen, R.id.start_new_round_button);
		Flow wizard = new Flow(start.next(RoundTypeDialog.class));
		click(wizard.host, R.id.tournament_round_button);
		RoundTournamentSetupDialog setup = wizard.next(RoundTournamentSetupDialog.class);
		click(setup, R.id.enter_tournament_button);
		wizard.answer(setup);
		RoundTournamentLeaderDialog leader_step = wizard.next(RoundTournamentLeaderDialog.class);
		assertEquals("unset", text(leader_step, R.id.leader_button));
		assertFalse(leader_step.findViewById(R.id.next_button).isEnabled());
		click(leader_step, R.id.leader_button);
		type(leader);
		click(leader_step, R.id.next_button);
		waitFor(leader_step::isFinishing);
		wizard.answer(leader_step);
		RoundTournamentListDialog list_step = wizard.next(RoundTournamentListDialog.class);
		assertEquals("Tournament Leader: " + leader, text(list_step, R.id.leader_text));
		pickRow((ListView)list_step.findViewById(R.id.tournament_list), 0);
		wizard.answer(list_step);
		return wizard;
	}

	/** Fills the player step: typed name, the tee in the one shown spinner, handicap raised by plus. */
	private static void player(Flow wizard, String name, int tee_spinner, int plus) {
		RoundPlayerDialog step = wizard.next(RoundPlayerDialog.class);
		assertEquals("Tournament Handicap", text(step, R.id.course_handicap_title));
		click(step, R.id.name_button);
		type(name);
		select(step, tee_spinner, 1);
		for (int i = 0; i < plus; i++) click(step, R.id.plus_button);
		click(step, R.id.next_button);
		wizard.answer(step);
	}

	@Test
	public void enteringANineHoleTournamentRegistersThePlayersAndOpensTheScoreCard() {
		String leader = "Leader " + u;
		assertTrue(HttpRequests.createTournament(leader, "Nine Cup", 9, "2030-05-17").successful);
		int id = tournamentId(leader);
		GolfCard home = home();
		storeSeedCourse(101);
		storeSeedCourse(102);
		RoundStartDialog start_screen = rounds(home);
		Flow start = new Flow(start_screen);
		Flow wizard = enterTournament(start_screen, leader, start);

		CourseList courses = wizard.next(CourseList.class);
		assertFalse(courses.getIntent().getBooleanExtra("need_18_holes", true));
		pickRow((ListView)courses.findViewById(R.id.course_list), courseRow(101));
		wizard.answer(courses);
		// a 9-hole tournament on an 18-hole course asks which nine
		RoundTournamentHolesDialog holes = wizard.next(RoundTournamentHolesDialog.class);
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
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog entered = awaitMessage();
		assertTrue(message(entered), message(entered).startsWith("2 players have been entered into the online tournament."));
		press(entered, DialogInterface.BUTTON_NEGATIVE);
		wizard.answer(summary);
		start.answer(wizard.host);

		ScoreCardScreen card = opened(start_screen, ScoreCardScreen.class);
		Round round = Round.getRoundByDate(card.getIntent().getIntExtra("round_date", 0));
		assertEquals(id, round.tournament_id);
		assertEquals("Nine Cup", round.tournament_name);
		assertEquals(MyDateUtils.YYYYMMDDToDate("2030-05-17") / 86400, round.round_date / 86400);
		assertEquals(View.VISIBLE, card.findViewById(R.id.mode_button).getVisibility());
		assertEquals("Nine Cup", text(card, R.id.tournament_text));
		assertEquals(1, Round.roundCount());
		String[] players = leaderboard(id).split(";");
		assertEquals(2, players.length);
		assertEquals("Ann:Cedar Ridge Golf Club:North Course:United States:Washington:Cedar Falls:Blue:2:0:unused:-1:2:"
			+ "4,3,5,4,4,3,4,5,4:6,18,2,12,4,16,8,10,14:0,0,0,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0", players[0]);
		assertTrue(players[1], players[1].startsWith("Bob:"));
	}

	// ------------------------------------------------------------------
	// 6. Errors a new user meets
	// ------------------------------------------------------------------
	@Test
	public void errorsShowTheServersMessageAndStopTheStep() {
		String leader = "Leader " + u;
		assertTrue(HttpRequests.createTournament(leader, "Long Cup", 18, "2030-06-01").successful);
		int id = tournamentId(leader);
		GolfCard home = home();
		storeSeedCourse(101);
		storeSeedCourse(102);
		RoundStartDialog start_screen = rounds(home);
		Flow start = new Flow(start_screen);

		// A leader with no tournaments: the server's message shows in the leader dialog.
		click(start_screen, R.id.start_new_round_button);
		Flow wizard = new Flow(start.next(RoundTypeDialog.class));
		click(wizard.host, R.id.tournament_round_button);
		RoundTournamentSetupDialog setup = wizard.next(RoundTournamentSetupDialog.class);
		click(setup, R.id.enter_tournament_button);
		wizard.answer(setup);
		RoundTournamentLeaderDialog leader_step = wizard.next(RoundTournamentLeaderDialog.class);
		click(leader_step, R.id.leader_button);
		type("Nobody " + u);
		click(leader_step, R.id.next_button);
		AlertDialog none = awaitMessage();
		assertEquals("No tournaments found for leader Nobody " + u + ".", message(none));
		press(none, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(leader_step.isFinishing());
		click(leader_step, R.id.back_button);
		wizard.answer(leader_step);
		wizard.next(RoundTournamentSetupDialog.class).finish();
		wizard.host.finish();

		// An 18-hole tournament refuses a 9-hole course and skips the nine choice.
		wizard = enterTournament(start_screen, leader, start);
		CourseList courses = wizard.next(CourseList.class);
		assertTrue(courses.getIntent().getBooleanExtra("need_18_holes", false));
		ListView course_list = courses.findViewById(R.id.course_list);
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
		assertEquals(View.VISIBLE, step.findViewById(R.id.front_tee_spinner).getVisibility());
		click(step, R.id.name_button);
		type("Ann");
		select(step, R.id.front_tee_spinner, 2);
		select(step, R.id.back_tee_spinner, 2);
		click(step, R.id.next_button);
		wizard.answer(step);
		RoundSummaryDialog summary = wizard.next(RoundSummaryDialog.class);
		assertTrue(text(summary, R.id.details_text).contains("    Front Tee: White\n    Back Tee: White\n    Total Par: 72\n"));

		// Ann registered meanwhile from another device: Play shows the server's message and saves nothing.
		Round round = Round.getRoundByDate(summary.getIntent().getIntExtra("round_date", 0));
		assertTrue(HttpRequests.registerPlayer(round, round.players.get(0)).successful);
		click(summary, R.id.play_button);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog registered = awaitMessage();
		assertEquals("Ann is already registered in tournament Long Cup.\n\nBack up, fix the issue and try registering again.",
			message(registered));
		press(registered, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(summary.isFinishing());
		assertEquals(1, leaderboard(id).split(";").length);
	}
}
