/*
 * Drives the app's GolfNet screens against the local golfnet_server: uploading a round's scores
 * from the score card, and fetching a course handicap from a round's player step. Each test saves
 * a round on seed course 101 with saveRoundAndStart, opens a screen, and answers its dialogs with
 * dialog, message, press, enter and pick, which act on the latest showing non-progress dialog.
 * Remembered course and tee mappings are read from the app's preferences under KEY_101 plus the
 * holes or nine and tee names. Sent scores are read from golfnet_server.getScores.
 */
package com.fenrolin.golfcardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.Locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GolfNetTest extends GolfCardTestBase {

	/**
	 * Prefix of the mapping keys for course 101: its country, state, city, facility and course
	 * name, each followed by a separator. Tests append the holes or nine and the tee names, as in
	 * KEY_101 + "18;Blue".
	 */
	private static final String KEY_101 = "United States;Washington;Cedar Falls;Cedar Ridge Golf Club;North Course;";

	/**
	 * Saves a round on seed course 101 filled as RoundTypeDialog fills it (a back-nine round keeps its tee
	 * in slot 0 and the holes 10-18 in list entries 0-8), with scores of par or par + 1, then starts the
	 * app so that it loads the round.
	 */
	private static Round saveRoundAndStart(int date, int holes, boolean front, String name, String tee1, String tee2) {
		Course course = storeSeedCourse(101);
		Round round = newRound(course, date, holes, front);
		Course.Tee front_tee = null, back_tee = null;
		// Tees are found by name. A null tee2 leaves back_tee null, which addPlayer never reads
		// for a 9-hole round.
		for (Course.Tee t : course.tees) {
			if (t.name.equals(tee1)) front_tee = t;
			if (t.name.equals(tee2)) back_tee = t;
		}
		Round.Player player = addPlayer(round, name, 0, front_tee, back_tee);
		for (int i = 0; i < holes; i++) {
			// The parity follows the course hole, not the list entry, so a hole scores the same
			// whichever nine the round covers: on a back-nine round entry 0 is course hole index
			// 9, odd, so par + 1.
			player.score_list[i] = player.par_list[i] + (i + (front ? 0 : 9)) % 2;
		}
		storeRound(round);
		// Memory is cleared so that the home screen started next loads the round from its file.
		Round.freeRounds();
		Course.freeCourses();
		GolfCardIO.setGolfcardDataUnLoaded();

		Robolectric.buildActivity(GolfCard.class).setup();
		waitForHomeChecks();
		shadowOf(Looper.getMainLooper()).idle();
		// Forgetting the home screen's dialogs keeps dialog() from returning one of them.
		ShadowDialog.reset();
		// The returned round is the one the app loaded, so a test that changes its scores changes
		// what the app will send.
		return Round.getRoundByDate(date);
	}

	/** The test's own stand-in for a completed purchase: the flag RemoveAdsScreen.recordPurchase writes. */
	private static void buyAdvancedFeatures() {
		// commit writes synchronously, so a screen resumed right after reads the flag.
		prefs().edit().putBoolean("Advanced Features Until End Of " + MyDateUtils.getYear(MyDateUtils.unixTime()), true).commit();
	}

	private static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE; the same file holds the purchase flag and the tee
		// mappings.
		return RuntimeEnvironment.getApplication().getSharedPreferences("GolfCard_Preferences", 0);
	}

	/** Score card, e-mail button, Upload: the screen the app starts. */
	private static ActivityController<UploadScoresDialog> openUpload(int date) {
		ScoreCardScreen card = Robolectric.buildActivity(ScoreCardScreen.class, new Intent().putExtra("round_date", date)).setup().get();
		card.findViewById(R.id.email_button).performClick();
		// The e-mail button first asks how to share the card; its neutral button is the upload
		// choice, whose started intent builds UploadScoresDialog here.
		assertTrue(message().startsWith("Send an email of your scorecard or upload"));
		press(DialogInterface.BUTTON_NEUTRAL);
		Intent started = shadowOf(card).getNextStartedActivity();
		assertEquals(UploadScoresDialog.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(UploadScoresDialog.class, started).setup();
	}

	/** The round's player step as RoundTypeDialog starts it, then its handicap button. */
	private static RoundPlayerDialog openPlayerStep(String name, int holes, boolean front, int front_tee, int back_tee) {
		// A tee index of -1 marks the nine not played: back-nine tests pass -1 as the front tee,
		// and front-only tests pass it as the back tee.
		Intent step = new Intent().putExtra("title", "Player").putExtra("player_name", name).putExtra("registered_players", "")
				.putExtra("is_tournament", false).putExtra("num_holes", holes).putExtra("front_only", front).putExtra("course_id", 101)
				.putExtra("front_tee_index", front_tee).putExtra("back_tee_index", back_tee).putExtra("course_handicap", 0);
		RoundPlayerDialog player = Robolectric.buildActivity(RoundPlayerDialog.class, step).setup().get();
		// The handicap button starts DownloadCourseHandicapDialog for a result; tests take that
		// intent from getNextStartedActivityForResult and later hand the result back with
		// receiveResult.
		player.findViewById(R.id.handicap_button).performClick();
		return player;
	}

	private static Dialog dialog() {
		// Runs the looper until the latest dialog is showing and is not a progress dialog, so a
		// helper never acts on a spinner a worker has up.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowDialog.getLatestDialog();
	}

	private static String message() {
		return String.valueOf(shadowOf((AlertDialog) dialog()).getMessage());
	}

	private static void press(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		// Idling after the click lets the button's handler, and any dialog it opens, run before
		// the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the app's text prompt (null keeps the text it offers) and presses OK. */
	private static void enter(String text) {
		Dialog d = dialog();
		if (text != null) ((EditText) d.findViewById(R.id.name_edit)).setText(text);
		d.findViewById(R.id.ok_button).performClick();
	}

	private static void pick(String title, String row) {
		Dialog d = dialog();
		assertEquals(title, ((TextView) d.findViewById(R.id.title_label)).getText().toString());
		ListView list = d.findViewById(R.id.name_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The first row whose text contains the fragment is clicked, so a fragment like
			// "5001:::" picks a row by its leading course id; with no match the test fails, naming
			// the row and the list title.
			if (list.getAdapter().getItem(i).toString().contains(row)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail("no row " + row + " in " + title);
	}

	private static void setEmail(Activity screen, String email) {
		// The e-mail button opens the text prompt, which enter fills and confirms.
		screen.findViewById(R.id.email_button).performClick();
		enter(email);
	}

	/** The e-mail set, Get Handicap, then a course search that picks GolfNet course 5001's Blue front-nine tee. */
	private static void pickBlueFrontTee(DownloadCourseHandicapDialog download, String email) {
		setEmail(download, email);
		download.findViewById(R.id.handicap_button).performClick();
		assertTrue(message().startsWith("To identify the correct course slope & course rating"));
		press(DialogInterface.BUTTON_POSITIVE);
		enter(null);
		pick("Select Course", "5001:::");
		pick("Select Tee", "70011:::front:::Men's Blue (front nine):::129:::");
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String gross(Round.Player player, int from) {
		StringBuilder text = new StringBuilder();
		// Joins nine scores starting at entry from with commas; from 9 gives entries 9-17, and two
		// calls joined by a comma form an 18-hole record.
		for (int i = from; i < from + 9; i++) text.append(i > from ? "," : "").append(player.score_list[i]);
		return text.toString();
	}

	private static void uploadAndWait(UploadScoresDialog screen) {
		// On the tee confirmation the neutral button starts the upload, and the screen finishes
		// once the upload's answer is handled.
		press(DialogInterface.BUTTON_NEUTRAL);
		waitFor(screen::isFinishing);
	}

	@Test
	public void uploadIsBehindThePurchaseThenSendsTheRoundAndLaterUpdatesIt() {
		int date = 1717000000;
		// An 18-hole front round on Blue for both nines, so a single 18-hole mapping is expected.
		Round round = saveRoundAndStart(date, 18, true, "Ann", "Blue", "Blue");
		Round.Player ann = round.players.get(0);
		ActivityController<UploadScoresDialog> controller = openUpload(date);
		UploadScoresDialog screen = controller.get();

		// Unpaid: only the advanced button, which opens the purchase of advanced features.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.advanced_button).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.email_button).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.next_button).getVisibility());
		// Unpaid, the advanced button starts PaymentTypeScreen with the purchase_advanced_features
		// extra set.
		screen.findViewById(R.id.advanced_button).performClick();
		Intent purchase = shadowOf(screen).getNextStartedActivity();
		assertEquals(PaymentTypeScreen.class.getName(), purchase.getComponent().getClassName());
		assertTrue(purchase.getBooleanExtra("purchase_advanced_features", false));
		// Sites lists the GolfNet-powered associations.
		screen.findViewById(R.id.sites_button).performClick();
		assertTrue(message().startsWith("The following are powered by GolfNet."));
		assertTrue(message().contains("  British Columbia Golf Assn\n"));
		press(DialogInterface.BUTTON_NEGATIVE);

		// Back from a completed purchase.
		buyAdvancedFeatures();
		// Pausing and resuming makes the screen read the purchase flag again; the next button then
		// exists but is still INVISIBLE at this point.
		controller.pause().resume();
		assertEquals(View.GONE, screen.findViewById(R.id.advanced_button).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.next_button).getVisibility());
		setEmail(screen, "alice.fairway@example.com");
		((CheckBox) screen.findViewById(R.id.tournament_check)).setChecked(true);
		// The checked tournament box makes the sent record end in Tournament; the later upload,
		// left unchecked, ends in Leisure.
		screen.findViewById(R.id.next_button).performClick();
		assertTrue(message().startsWith("To identify the correct course slope & course rating"));
		press(DialogInterface.BUTTON_POSITIVE);
		enter(null);
		pick("Select Course", "5001:::Cedar Ridge Golf Club");
		// Picking the tee stores the mapping 5001:70011:18 under the course, hole count and tee
		// name, and the later upload reuses it without a search.
		pick("Select Tee", "70011:::18:::Men's Blue:::130:::727:::72");
		assertEquals("5001:70011:18", prefs().getString(KEY_101 + "18;Blue", null));
		assertEquals("Your scores will be assigned to the following tee. If they are correct then tap 'Upload Scores'.\n\n"
				+ "Cedar Ridge Golf Club\n  Course: North Course\n  Holes: 18\n  Tee: Men's Blue\n  Slope: 130\n  Rating: 72.7\n  Par: 72", message());
		uploadAndWait(screen);
		// The handicap index in the toast comes from golfnet_server's reply for this member.
		assertEquals("Scores uploaded successfully. Current handicap index: 12.3 ", ShadowToast.getTextOfLatestToast());
		// Records are keyed by member, round date and holes, so a second upload of the same round
		// replaces this entry.
		String id = "GN10001-" + date + "-18 Holes";
		String played = "GN10001|" + MyDateUtils.dateToYYYYMMDD(date) + "|5001|70011|18 Holes|";
		assertEquals(played + gross(ann, 0) + "," + gross(ann, 9) + "|Tournament", golfnet_server.getScores().get(id));

		// A corrected score goes again through the stored mapping, as an update.
		ann.score_list[0] = 9;
		// The score change above was made on the app's own round object, so it reaches this second
		// upload.
		screen = openUpload(date).get();
		// The e-mail is remembered, and with a stored mapping the next button goes straight to the
		// tee confirmation.
		assertEquals("alice.fairway@example.com", ((Button) screen.findViewById(R.id.email_button)).getText().toString());
		screen.findViewById(R.id.next_button).performClick();
		assertTrue(message().startsWith("Your scores will be assigned to the following tee."));
		uploadAndWait(screen);
		assertEquals(played + gross(ann, 0) + "," + gross(ann, 9) + "|Leisure", golfnet_server.getScores().get(id));
	}

	@Test
	public void roundWithTwoTeesAsksForTheBackNineAndSendsEachNine() {
		int date = 1717100000;
		// Blue front nine and White back nine, so the mapping needs a front part and a back part.
		Round.Player bo = saveRoundAndStart(date, 18, true, "Bo", "Blue", "White").players.get(0);
		buyAdvancedFeatures();
		UploadScoresDialog screen = openUpload(date).get();
		setEmail(screen, "bob.bunker@example.com");
		screen.findViewById(R.id.next_button).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		enter(null);
		pick("Select Course", "5001:::");
		pick("Select Front 9 Tee", ":::front:::Men's Blue (front nine)");
		// After the front tee, a toast asks for the back nine and the search prompt opens again.
		assertEquals("Now need back nine course and tee.", ShadowToast.getTextOfLatestToast());
		enter(null);
		pick("Select Course", "5001:::");
		pick("Select Back 9 Tee", ":::back:::Men's White (back nine)");
		// Two mapping entries, front then back, are joined by a semicolon under a key naming both
		// tees.
		assertEquals("5001:70011:front;5001:70013:back", prefs().getString(KEY_101 + "18;Blue;White", null));
		String confirm = message();
		assertTrue(confirm.startsWith("Your scores will be assigned to the following tees."));
		assertTrue(confirm.contains("Back 9:\n  Cedar Ridge Golf Club\n  Course: North Course\n  Holes: 9\n  Tee: Men's White (back nine)\n  Slope: 126"));
		uploadAndWait(screen);
		// Bob has no official index, so no index is shown.
		assertEquals("Scores uploaded successfully.", ShadowToast.getTextOfLatestToast());
		// Each nine goes as its own record, with its own tee id and only its nine scores.
		String played = "GN10002|" + MyDateUtils.dateToYYYYMMDD(date) + "|5001|";
		assertEquals(played + "70011|Front 9|" + gross(bo, 0) + "|Leisure", golfnet_server.getScores().get("GN10002-" + date + "-Front 9"));
		assertEquals(played + "70013|Back 9|" + gross(bo, 9) + "|Leisure", golfnet_server.getScores().get("GN10002-" + date + "-Back 9"));
	}

	@Test
	public void courseHandicapForABackNineGoesToThePlayerStepAndItsMappingServesTheUpload() {
		int date = 1717200000;
		// A 9-hole back-nine round whose list entries 0-8 hold holes 10-18; no back tee name is
		// given.
		Round.Player cy = saveRoundAndStart(date, 9, false, "Cy", "Blue", null).players.get(0);
		// Front tee -1 and back tee 0 form the player step of a back-nine round.
		RoundPlayerDialog player = openPlayerStep("Cy", 9, false, -1, 0);
		Intent asked = shadowOf(player).getNextStartedActivityForResult().intent;
		DownloadCourseHandicapDialog download = Robolectric.buildActivity(DownloadCourseHandicapDialog.class, asked).setup().get();
		download.findViewById(R.id.sites_button).performClick();
		assertTrue(message().contains("  Montana State Golf Assn\n"));
		press(DialogInterface.BUTTON_NEGATIVE);

		setEmail(download, "alice.fairway@example.com");
		download.findViewById(R.id.handicap_button).performClick();
		assertTrue(message().startsWith("To identify the correct course slope & course rating"));
		press(DialogInterface.BUTTON_POSITIVE);
		enter(null);
		pick("Select Course", "5001:::");
		pick("Select Tee", "70011:::back:::Men's Blue (back nine):::131:::365:::36");
		// A back-nine mapping is stored under a key naming the nine rather than a hole count.
		assertEquals("5001:70011:back", prefs().getString(KEY_101 + "back;Blue", null));
		assertTrue(message().startsWith("Is the following correct?\n\nCedar Ridge Golf Club"));
		// In this prompt the negative button accepts the tees and the positive one rejects them,
		// as the rejected-tee test shows.
		press(DialogInterface.BUTTON_NEGATIVE);
		// 12.3 x 131 / 113 = 14.26
		assertEquals("12.3 ", text(download, R.id.handicap_index_text));
		assertEquals("131", text(download, R.id.slope_text));
		assertEquals("36.5", text(download, R.id.rating_text));
		assertEquals("14", text(download, R.id.course_handicap_text));
		// Asked again, the stored mapping is used.
		download.findViewById(R.id.handicap_button).performClick();
		// With the stored mapping the course search is skipped and only the confirmation is asked.
		assertTrue(message().startsWith("Is the following correct?"));
		press(DialogInterface.BUTTON_NEGATIVE);
		download.findViewById(R.id.done_button).performClick();
		// Hands the download screen's result code and intent back to the player step, which then
		// shows the same course handicap.
		shadowOf(player).receiveResult(asked, shadowOf(download).getResultCode(), shadowOf(download).getResultIntent());
		assertEquals("14", text(player, R.id.course_handicap_text));

		// The upload finds the same mapping: no course search.
		buyAdvancedFeatures();
		UploadScoresDialog screen = openUpload(date).get();
		// The upload reuses the back;Blue mapping, so the next button opens the confirmation with
		// the stored tee.
		screen.findViewById(R.id.next_button).performClick();
		assertTrue(message().contains("Tee: Men's Blue (back nine)\n  Slope: 131"));
		uploadAndWait(screen);
		assertEquals("GN10001|" + MyDateUtils.dateToYYYYMMDD(date) + "|5001|70011|Back 9|" + gross(cy, 0) + "|Leisure",
				golfnet_server.getScores().get("GN10001-" + date + "-Back 9"));

		// Opened before the app's data is loaded, the upload screen only closes.
		Round.freeRounds();
		// With the data marked unloaded, the upload screen is already finishing after create.
		GolfCardIO.setGolfcardDataUnLoaded();
		assertTrue(Robolectric.buildActivity(UploadScoresDialog.class, screen.getIntent()).create().get().isFinishing());
	}

	@Test
	public void plusIndexCourseHandicapIsRoundedToTheNearestStroke() {
		saveRoundAndStart(1717400000, 9, true, "Eve", "Blue", null);
		RoundPlayerDialog player = openPlayerStep("Eve", 9, true, 0, -1);
		Intent asked = shadowOf(player).getNextStartedActivityForResult().intent;
		DownloadCourseHandicapDialog download = Robolectric.buildActivity(DownloadCourseHandicapDialog.class, asked).setup().get();
		pickBlueFrontTee(download, "carol.chipper@example.com");
		// Accepting the Blue front-nine tee computes the handicap: -1.71 rounds to the nearest
		// stroke, -2, not toward zero.
		press(DialogInterface.BUTTON_NEGATIVE);
		// -1.5 x 129 / 113 = -1.71
		assertEquals("-2", text(download, R.id.course_handicap_text));
		download.findViewById(R.id.done_button).performClick();
		shadowOf(player).receiveResult(asked, shadowOf(download).getResultCode(), shadowOf(download).getResultIntent());
		// The player step receives the negative value unchanged.
		assertEquals("-2", text(player, R.id.course_handicap_text));
	}

	@Test
	public void anEntryWithoutATypeIsSkippedAndACommaLocaleReadsTheIndex() {
		Locale locale = Locale.getDefault();
		// The German default locale writes decimals with a comma, which checks that the index is
		// still read; the finally block restores the default so later tests are unaffected.
		Locale.setDefault(Locale.GERMANY);
		try {
			saveRoundAndStart(1717600000, 9, true, "Dan", "Blue", null);
			RoundPlayerDialog player = openPlayerStep("Dan", 9, true, 0, -1);
			DownloadCourseHandicapDialog download = Robolectric.buildActivity(DownloadCourseHandicapDialog.class,
					shadowOf(player).getNextStartedActivityForResult().intent).setup().get();
			pickBlueFrontTee(download, "dan.divot@example.com");
			press(DialogInterface.BUTTON_NEGATIVE);
			// 8.7 x 129 / 113 = 9.93
			assertEquals("10", text(download, R.id.course_handicap_text));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void rejectedTeesLoseTheirHandicapAndNewTeesReplaceTheMapping() {
		saveRoundAndStart(1717500000, 9, true, "Fay", "Blue", null);
		RoundPlayerDialog player = openPlayerStep("Fay", 9, true, 0, -1);
		DownloadCourseHandicapDialog download = Robolectric.buildActivity(DownloadCourseHandicapDialog.class,
				shadowOf(player).getNextStartedActivityForResult().intent).setup().get();
		pickBlueFrontTee(download, "alice.fairway@example.com");
		// "No" to the tees just picked, then a new search: the new tee replaces them.
		assertTrue(message().contains("Tee: Men's Blue (front nine)"));
		// The first positive press rejects the Blue tees, and the second starts a new course
		// search.
		press(DialogInterface.BUTTON_POSITIVE);
		press(DialogInterface.BUTTON_POSITIVE);
		enter(null);
		pick("Select Course", "5001:::");
		pick("Select Tee", "70013:::front:::Men's White (front nine):::124:::");
		// The White tee overwrites the mapping under the same front;Blue key.
		assertEquals("5001:70013:front", prefs().getString(KEY_101 + "front;Blue", null));
		assertTrue(message().contains("Tee: Men's White (front nine)\n  Slope: 124"));
		// Accepting the White tee computes the handicap; the exact quotient 12.3 x 124 / 113 is
		// 13.497, just under the half, so it rounds to 13.
		press(DialogInterface.BUTTON_NEGATIVE);
		// 12.3 x 124 / 113 = 13.50
		assertEquals("13", text(download, R.id.course_handicap_text));

		// Cancelling an e-mail edit drops the handicap, and Done with it.
		download.findViewById(R.id.email_button).performClick();
		// Cancelling the e-mail prompt is what clears the handicap checked below.
		dialog().findViewById(R.id.cancel_button).performClick();
		assertEquals("", text(download, R.id.course_handicap_text));
		assertEquals(View.INVISIBLE, download.findViewById(R.id.done_button).getVisibility());

		// "No" to the stored tees, then no course search: nothing of the rejected tees is kept.
		download.findViewById(R.id.handicap_button).performClick();
		// Rejecting the stored tees brings back the search prompt, and its negative button ends
		// without a search, leaving no handicap.
		assertTrue(message().startsWith("Is the following correct?"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(message().startsWith("To identify the correct course slope & course rating"));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("", text(download, R.id.course_handicap_text));
		assertEquals(View.INVISIBLE, download.findViewById(R.id.done_button).getVisibility());
	}

	@Test
	public void unknownEmailNoOfficialIndexAndUnmatchedSearchAreReported() {
		saveRoundAndStart(1717300000, 18, true, "Di", "White", "White");
		RoundPlayerDialog player = openPlayerStep("Di", 18, true, 1, 1);
		DownloadCourseHandicapDialog download = Robolectric.buildActivity(DownloadCourseHandicapDialog.class,
				shadowOf(player).getNextStartedActivityForResult().intent).setup().get();
		// An e-mail golfnet_server does not know yields the account-not-found message.
		setEmail(download, "nobody@example.com");
		download.findViewById(R.id.handicap_button).performClick();
		assertTrue(message().startsWith("Account not found. Make sure your account email is correct"));
		press(DialogInterface.BUTTON_NEGATIVE);

		setEmail(download, "bob.bunker@example.com");
		download.findViewById(R.id.handicap_button).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// This member has no official index, which already shows as No membership once the
		// positive press on the search prompt is handled.
		assertEquals("No membership", text(download, R.id.handicap_index_text));
		enter("Nowhere Dunes");
		// No match: the search is asked again with the keywords kept.
		assertEquals("Nowhere Dunes", ((EditText) dialog().findViewById(R.id.name_edit)).getText().toString());
		// The toast is checked after the prompt reopens, because the reopened prompt is the latest
		// dialog.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No courses found."));
		// Keywords beyond ASCII reach GolfNet as they were typed.
		enter("Érable");
		// The non-ASCII keyword finds course 5003 as the first row of the results.
		ListView found = dialog().findViewById(R.id.name_list);
		assertTrue(found.getAdapter().getItem(0).toString().startsWith("5003:::"));
		// Cancelling the result list returns to the search prompt, which the next enter fills.
		dialog().findViewById(R.id.cancel_button).performClick();
		// An 18-hole round on GolfNet's 9-hole course asks for the back nine too.
		enter("Pinecrest");
		// Both nines pick course 5002 and its Men's White tee; the confirmation then lists the
		// back nine with the front-nine tee.
		pick("Select Course", "5002:::Pinecrest Links");
		pick("Select Front 9 Tee", ":::Men's White");
		enter(null);
		pick("Select Course", "5002:::");
		pick("Select Back 9 Tee", ":::Men's White");
		assertTrue(message().contains("Back 9:\n  Pinecrest Links\n  Course: Pinecrest Nine\n  Holes: 9\n  Tee: Men's White (front nine)"));
		press(DialogInterface.BUTTON_NEGATIVE);
		// Accepting the tees without an official index ends with the no-handicap message, and Done
		// stays hidden.
		assertTrue(message().startsWith("You havn't played enough rounds to have a handicap index yet."));
		assertEquals(View.INVISIBLE, download.findViewById(R.id.done_button).getVisibility());
	}
}
