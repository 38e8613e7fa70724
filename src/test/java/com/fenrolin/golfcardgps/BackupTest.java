/*
 * Drives online backup through the real screens, from Rounds out to PayPal checkout and back, with
 * app_server holding every mail the app triggers in its outbox. Helpers chain screens by taking
 * the next started intent from one activity and building the named activity from it, and they
 * return results with receiveResult. Most helpers end in idleUntilDone or message, which wait
 * until no ProgressDialog is showing, so each returns only after a server call has answered. State
 * lives in the shared preferences and the round store.
 */
package com.fenrolin.golfcardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPalActivity;

import localserver.AppServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Online backup from the Rounds screen: account, registration, purchase gate, sync, restore, online delete. */
public class BackupTest extends GolfCardTestBase {

	/**
	 * Ten characters, enough for the 8-character minimum the setup screen enforces; putting456 and
	 * wrongpass1 are ten characters as well.
	 */
	private static final String PASSWORD = "fairway123";
	/**
	 * System.nanoTime gives each test a new address, so the server has no account for it until
	 * createAccount makes one.
	 */
	private final String email = "golfer" + System.nanoTime() + "@mail.example";
	/**
	 * Controller for the Rounds screen; backToRounds resumes it, and reenterRounds replaces it
	 * with a fresh one.
	 */
	private ActivityController<RoundStartDialog> rounds;
	private Course course;
	/**
	 * The intent PaymentTypeScreen sent toward RemoveAdsScreen. buyBackup hands RemoveAdsScreen's
	 * result back under it, as the payment screen would receive it.
	 */
	private Intent to_purchase;

	@After
	public void unpaid() {
		// The paid answer is set by a static call, so it outlives the test's activities. Clearing
		// it after every test, including failing ones, keeps the next test unpaid.
		PayPalActivity.setAnswerPaidForTest(false);
	}

	// --- helpers ---------------------------------------------------------------------------------

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("GolfCard_Preferences", 0);
	}

	private static void idleUntilDone() {
		// Shown dialogs stay in getShownDialogs after they close, so only a ProgressDialog that is
		// still showing counts as busy; ShadowDialog.reset empties the list.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	/** The message of the dialog shown last, once no worker is busy. */
	private static String message() {
		idleUntilDone();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails the test if the latest alert has already closed, so a stale message is never
		// returned.
		assertTrue(dialog.isShowing());
		// String.valueOf turns a missing message into the text null instead of throwing.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The message dialog showing now, or null. */
	private static String shownMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so a busy spinner can be the latest alert and is
		// ruled out here. Unlike message, nothing waits first.
		if (dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing()) return null;
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Waits afterwards because a button may start a server call.
		idleUntilDone();
	}

	private static void type(View opener, String text) {
		// The opener shows an entry dialog with name_edit and ok_button; the e-mail, password,
		// change-password and code entries all share that shape.
		opener.performClick();
		waitFor(() -> true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.name_edit)).setText(text);
		dialog.findViewById(R.id.ok_button).performClick();
		waitFor(() -> true);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so each started intent is used
		// only once. The screen is built from that same intent, so its extras arrive.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Starts the app, waits for its load and message check, then opens Rounds. */
	private void openRounds() {
		GolfCard home = Robolectric.buildActivity(GolfCard.class).setup().get();
		idleUntilDone();
		home.findViewById(R.id.rounds_button).performClick();
		rounds = started(home, RoundStartDialog.class);
	}

	private void backToRounds() {
		// Pausing and resuming makes Rounds run onResume again. The tests rely on this to see
		// changes made on other screens, such as Sync turning enabled once an account is stored.
		rounds.pause().resume();
	}

	private void sync() {
		// Reset first so that getLatestAlertDialog and idleUntilDone see only the dialogs this
		// sync shows.
		ShadowDialog.reset();
		rounds.get().findViewById(R.id.sync_online_button).performClick();
		idleUntilDone();
	}

	private RoundSetupAccountDialog setupScreen() {
		rounds.get().findViewById(R.id.setup_button).performClick();
		return started(rounds.get(), RoundSetupAccountDialog.class).get();
	}

	private void enterAccount(String password) {
		RoundSetupAccountDialog setup = setupScreen();
		type(setup.findViewById(R.id.email_button), email);
		type(setup.findViewById(R.id.password_button), password);
		setup.findViewById(R.id.back_button).performClick();
		backToRounds();
	}

	private String mailed(String subject) {
		String body = null;
		for (AppServer.Mail mail : app_server.getOutbox())
			if (mail.recipient.equals(email) && mail.subject.equals(subject)) body = mail.body;
		return body;
	}

	private String mailedCode() {
		// Every non-digit is stripped, so a body reading code 12-34 gives 1234. A missing mail
		// makes this throw NullPointerException.
		return mailed("GolfCard GPS registration code").replaceAll("\\D", "");
	}

	/** Sync Online with a new e-mail: the "No Account" question, Send, then the verify screen. */
	private RoundVerifyRegistrationDialog createAccount() {
		sync();
		assertTrue(message().startsWith("A GolfCard GPS account does not exist for " + email));
		// The positive button sends the registration mail and starts the verify screen, which
		// started() then builds.
		press(DialogInterface.BUTTON_POSITIVE);
		return started(rounds.get(), RoundVerifyRegistrationDialog.class).get();
	}

	private void createVerifiedAccount() {
		enterAccount(PASSWORD);
		RoundVerifyRegistrationDialog verify = createAccount();
		type(verify.findViewById(R.id.code_button), mailedCode());
		verify.findViewById(R.id.verify_button).performClick();
		assertTrue(message().startsWith("Your account was successfully verified."));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(verify.isFinishing());
		backToRounds();
	}

	/** Sync meets "Subscription Expired" and opens the payment choice for the online backup. */
	private ActivityController<PaymentTypeScreen> paymentScreen() {
		sync();
		ActivityController<PaymentTypeScreen> payment = started(rounds.get(), PaymentTypeScreen.class);
		// The extra marks this payment as the online backup purchase, as opposed to the
		// purchase_remove_ads one.
		assertTrue(payment.getIntent().getBooleanExtra("purchase_online_backup", false));
		return payment;
	}

	/** PaymentTypeScreen -> PayPal -> RemoveAdsScreen -> checkout, the stand-in answering as told. */
	private RemoveAdsScreen payPal(ActivityController<PaymentTypeScreen> payment, boolean paid) {
		payment.get().findViewById(R.id.paypal_button).performClick();
		to_purchase = shadowOf(payment.get()).getNextStartedActivity();
		RemoveAdsScreen screen = Robolectric.buildActivity(RemoveAdsScreen.class, to_purchase).setup().get();
		ViewGroup buttons = screen.findViewById(R.id.button_layout);
		for (int i = 0; i < buttons.getChildCount(); i++)
			if (buttons.getChildAt(i) instanceof CheckoutButton) buttons.getChildAt(i).performClick();
		Intent to_paypal = shadowOf(screen).getNextStartedActivity();
		// The paid answer is set only while PayPalActivity is built and cleared at once, so no
		// later screen sees it.
		PayPalActivity.setAnswerPaidForTest(paid);
		PayPalActivity paypal = Robolectric.buildActivity(PayPalActivity.class, to_paypal).setup().get();
		PayPalActivity.setAnswerPaidForTest(false);
		// Reset so that the purchase outcome dialog is the latest one that message and
		// shownMessage find.
		ShadowDialog.reset();
		// receiveResult calls RemoveAdsScreen's onActivityResult with PayPal's code and intent, as
		// returning from checkout would.
		shadowOf(screen).receiveResult(to_paypal, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
		waitFor(() -> true);
		return screen;
	}

	private void buyBackup() {
		ActivityController<PaymentTypeScreen> payment = paymentScreen();
		RemoveAdsScreen screen = payPal(payment, true);
		assertEquals("The purchase has completed. You can now backup your golf rounds online.", message());
		press(DialogInterface.BUTTON_NEGATIVE);
		// RemoveAdsScreen finishes with 10 after a paid checkout, and passing that 10 back is what
		// leaves the payment screen finishing.
		assertEquals(10, shadowOf(screen).getResultCode());
		shadowOf(payment.get()).receiveResult(to_purchase, 10, shadowOf(screen).getResultIntent());
		assertTrue(payment.get().isFinishing());
		backToRounds();
	}

	/** A saved 18-hole round at course 101, built as RoundTypeDialog builds it. */
	private Round saveRound(int minutes_ago, int extra_strokes) {
		if (course == null) course = storeSeedCourse(101);
		// The round date is minutes_ago minutes in the past. Distinct values keep rounds' dates
		// apart, and getRoundByDate looks rounds up by date.
		Round round = newRound(course, MyDateUtils.unixTime() - minutes_ago * 60, 18, true);
		Round.Player player = addPlayer(round, "Ann", 12, course.tees.get(0), course.tees.get(0));
		for (int i = 0; i < 18; i++) {
			// Score is par plus (i + extra_strokes) mod 3. With extra_strokes 1, hole 0 is par + 1
			// and hole 2 is par + 0, so two rounds of a test differ. Putts alternate 1 and 2.
			player.score_list[i] = player.par_list[i] + (i + extra_strokes) % 3;
			player.putts_list[i] = 1 + i % 2;
		}
		// Flagged so that the next sync counts it among the rounds to back up.
		round.needs_to_be_backed_up = true;
		Round.fixRoundDate(round);
		storeRound(round);
		return round;
	}

	/** Previous Rounds -> this month -> Remove -> the round -> the chosen delete button; returns the round list. */
	private ActivityController<RoundPreviousDateDialog> removeRound(Round round, int button) {
		rounds.get().findViewById(R.id.previous_rounds_button).performClick();
		Intent to_month = shadowOf(rounds.get()).getNextStartedActivity();
		Activity month = Robolectric.buildActivity(RoundPreviousMonthDialog.class, to_month).setup().get();
		ListView months = month.findViewById(R.id.table_view);
		// Taps the first month row; the rounds these tests save are only minutes old.
		months.performItemClick(null, 0, 0);
		shadowOf(rounds.get()).receiveResult(to_month, shadowOf(month).getResultCode(), shadowOf(month).getResultIntent());
		ActivityController<RoundPreviousDateDialog> list_screen = started(rounds.get(), RoundPreviousDateDialog.class);
		RoundPreviousDateDialog list = list_screen.get();
		// Uses the same Round.getRoundList query for the round's year and month, so the tap lands
		// on this round's row.
		int position = Round.getRoundList(MyDateUtils.getYear(round.round_date), MyDateUtils.getMonth(round.round_date)).indexOf(round);
		list.findViewById(R.id.remove_button).performClick();
		// Reset so that the latest alert after the tap is the delete question.
		ShadowDialog.reset();
		((ListView) list.findViewById(R.id.table_view)).performItemClick(null, position, position);
		waitFor(() -> true);
		// BUTTON_POSITIVE deletes from the phone only, so a later sync restores the round;
		// BUTTON_NEUTRAL also deletes it from the online backup.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Returned so that a test can turn the list screen while the online delete is still out.
		return list_screen;
	}

	private String syncSummary() {
		sync();
		String summary = message();
		press(DialogInterface.BUTTON_NEGATIVE);
		backToRounds();
		return summary;
	}

	private static int backedUpCounter() {
		// Counts rounds backed up so far; a restored round does not add to it.
		return prefs().getInt("num_backed_up_rounds_for_version_1.0", 0);
	}

	// --- 1. account setup ---------------------------------------------------------------------------

	@Test
	public void setupStoresAccountAndForgotAndChangePasswordReachTheServer() {
		openRounds();
		assertFalse(rounds.get().findViewById(R.id.sync_online_button).isEnabled());
		enterAccount(PASSWORD);
		assertEquals(email, prefs().getString("backup_email_key", null));
		assertEquals(PASSWORD, prefs().getString("backup_password_key", null));
		assertTrue(rounds.get().findViewById(R.id.sync_online_button).isEnabled());
		// Making the server account is enough here, so the verify screen is closed unverified.
		createAccount().finish();
		backToRounds();

		RoundSetupAccountDialog setup = setupScreen();
		assertEquals(email, ((Button) setup.findViewById(R.id.email_button)).getText().toString());
		assertEquals("**********", ((Button) setup.findViewById(R.id.password_button)).getText().toString());
		setup.findViewById(R.id.forgot_password_button).performClick();
		waitFor(() -> true);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Your password was successfully emailed. Check your email to get it.", message());
		// The server mails the stored password back to the account address.
		assertEquals("Your GolfCard GPS backup password is " + PASSWORD + ".", mailed("GolfCard GPS password"));

		type(setup.findViewById(R.id.change_password_button), "putting456");
		assertEquals("Your password was successfully changed.", message());
		// A successful change also updates the password kept on the phone, which the next mail
		// confirms.
		assertEquals("putting456", prefs().getString("backup_password_key", null));
		setup.findViewById(R.id.forgot_password_button).performClick();
		waitFor(() -> true);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Your GolfCard GPS backup password is putting456.", mailed("GolfCard GPS password"));
	}

	@Test
	public void setupRejectsBadInputAndShowsServerRefusals() {
		openRounds();
		RoundSetupAccountDialog setup = setupScreen();
		type(setup.findViewById(R.id.email_button), email);
		// Five characters is below the minimum: a toast shows, nothing is stored, and change
		// password stays disabled.
		type(setup.findViewById(R.id.password_button), "short");
		assertEquals("A password must be at least 8 characters.", ShadowToast.getTextOfLatestToast());
		assertNull(prefs().getString("backup_password_key", null));
		assertFalse(setup.findViewById(R.id.change_password_button).isEnabled());

		// No account on the server for this e-mail: both calls show its refusal.
		setup.findViewById(R.id.forgot_password_button).performClick();
		waitFor(() -> true);
		press(DialogInterface.BUTTON_POSITIVE);
		// The server has no account for this address, because createAccount is never run in this
		// test.
		assertEquals("Failed: No Account", message());
		type(setup.findViewById(R.id.password_button), PASSWORD);
		type(setup.findViewById(R.id.change_password_button), "putting456");
		assertEquals("Failed: No Account", message());
		// A refused change leaves the stored password as it was.
		assertEquals(PASSWORD, prefs().getString("backup_password_key", null));

		// An empty e-mail clears the stored one.
		type(setup.findViewById(R.id.email_button), "");
		assertNull(prefs().getString("backup_email_key", null));
		assertFalse(setup.findViewById(R.id.forgot_password_button).isEnabled());
	}

	@Test
	public void passwordMailAnswerReachesTheSetupScreenWhenTheDeviceTurnsMeanwhile() {
		openRounds();
		rounds.get().findViewById(R.id.setup_button).performClick();
		ActivityController<RoundSetupAccountDialog> setup = started(rounds.get(), RoundSetupAccountDialog.class);
		type(setup.get().findViewById(R.id.email_button), email);
		setup.get().findViewById(R.id.forgot_password_button).performClick();
		waitFor(() -> true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// setup.get() is read after turnWhenAnswered, so the owner check compares against the
		// screen instance current after the turn.
		turnWhenAnswered(setup);
		assertEquals("Failed: No Account", message());
		assertSame(setup.get(), ShadowAlertDialog.getLatestAlertDialog().getOwnerActivity());
	}

	// --- 2. create and verify ---------------------------------------------------------------------

	@Test
	public void newEmailCreatesAccountAndMailedCodeVerifiesIt() {
		openRounds();
		enterAccount(PASSWORD);
		RoundVerifyRegistrationDialog verify = createAccount();
		String code = mailedCode();
		assertFalse(code.isEmpty());
		assertFalse(verify.findViewById(R.id.verify_button).isEnabled());

		verify.findViewById(R.id.resend_button).performClick();
		waitFor(() -> true);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Your registration code was successfully emailed. Check your email to get it.", message());
		press(DialogInterface.BUTTON_NEGATIVE);
		// Two mails reach this address: the first registration mail and the resend. The code in
		// them must match.
		assertEquals(2, app_server.getOutbox().stream().filter(m -> m.recipient.equals(email)).count());
		assertEquals(code, mailedCode());

		// Appending a digit makes the code certain to be wrong.
		type(verify.findViewById(R.id.code_button), code + "1");
		verify.findViewById(R.id.verify_button).performClick();
		assertEquals("The registration code is not correct. Check the code in your email and try again.", message());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(verify.isFinishing());

		type(verify.findViewById(R.id.code_button), code);
		verify.findViewById(R.id.verify_button).performClick();
		assertEquals("Your account was successfully verified. Now tap 'Sync Online' again to purchase the ability to do backups.", message());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(verify.isFinishing());
	}

	@Test
	public void syncBeforeVerifyingReopensVerifyAndRefusalsAreShown() {
		openRounds();
		enterAccount(PASSWORD);
		// Cancel on the "No Account" question creates nothing.
		sync();
		// The negative button answers the question; mailed returns null because no registration
		// mail went out.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertNull(mailed("GolfCard GPS registration code"));
		createAccount().finish();
		backToRounds();

		// Not Registered: the verify screen opens again.
		sync();
		// An unverified account makes Sync start the verify screen again instead of the payment
		// screen.
		started(rounds.get(), RoundVerifyRegistrationDialog.class).get().finish();
		backToRounds();

		// A wrong password on the phone: the server's message, and Sync can be tapped again.
		enterAccount("wrongpass1");
		// The phone now holds wrongpass1, while the server keeps the first password; a second sync
		// then gets the same answer.
		sync();
		assertEquals("The password is not correct for " + email + ".", message());
		press(DialogInterface.BUTTON_NEGATIVE);
		sync();
		assertEquals("The password is not correct for " + email + ".", message());
	}

	// --- 3. purchase gate ---------------------------------------------------------------------------

	@Test
	public void purchaseGateOpensPaymentAndOnlyAPaidCheckoutRecordsTheYear() {
		openRounds();
		createVerifiedAccount();

		// The stand-in answers unpaid: no message, nothing recorded, the gate stays.
		RemoveAdsScreen screen = payPal(paymentScreen(), false);
		assertNull(shownMessage());
		assertFalse(screen.isFinishing());
		// No pending year is stored either; that happens only when a paid checkout cannot be
		// recorded.
		assertEquals(0, prefs().getInt("Need to Record Backup Payment for year", 0));
		backToRounds();
		// Sync still opens the payment screen, so the gate is unchanged.
		paymentScreen();

		// A paid answer records the year: Sync now goes through.
		backToRounds();
		buyBackup();
		assertEquals(0, prefs().getInt("Need to Record Backup Payment for year", 0));
		assertEquals("All rounds synced.", syncSummary());
	}

	@Test
	public void purchaseNotRecordedIsSentAtTheNextStart() {
		openRounds();
		createVerifiedAccount();
		ActivityController<PaymentTypeScreen> payment = paymentScreen();

		// The phone's password goes wrong before checkout, so recording the purchase fails.
		enterAccount("wrongpass1");
		// Checkout is paid, but recording it under the wrong password fails.
		payPal(payment, true);
		assertTrue(message().startsWith("The PayPal purchase has completed, but the communication to your GolfCard GPS account was incomplete."));
		int year = MyDateUtils.getYear(MyDateUtils.unixTime());
		// The unrecorded year is kept so that a later start can send it.
		assertEquals(year, prefs().getInt("Need to Record Backup Payment for year", 0));

		// With the right password again, the next start sends the pending record.
		enterAccount(PASSWORD);
		ShadowDialog.reset();
		// A fresh start of the home screen is what sends the pending record.
		Robolectric.buildActivity(GolfCard.class).setup();
		idleUntilDone();
		// Searches every dialog shown since the reset, not just the latest, so the check holds
		// whatever else the start shows.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith("Your purchase for backing up rounds online has been recorded.")));
		assertEquals(0, prefs().getInt("Need to Record Backup Payment for year", 0));
		assertEquals("All rounds synced.", syncSummary());
	}

	// --- 4. sync and restore ------------------------------------------------------------------------

	@Test
	public void syncBacksUpRoundsAndRestoresOneDeletedLocally() {
		openRounds();
		createVerifiedAccount();
		buyBackup();
		Round kept = saveRound(1, 0);
		Round lost = saveRound(2, 1);
		// Copies are kept because this round object is deleted and a new one is restored in its
		// place.
		int[] lost_scores = lost.players.get(0).score_list.clone();
		int[] lost_putts = lost.players.get(0).putts_list.clone();
		int lost_date = lost.round_date;
		backToRounds();

		assertEquals("2 rounds backed up.\n0 rounds restored.\n", syncSummary());
		assertEquals(2, backedUpCounter());
		assertEquals(0, Round.numRoundsNeedingBackup());
		assertFalse(kept.needs_to_be_backed_up);

		// Deleted from the phone only, so the online copy survives for the next sync.
		removeRound(lost, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> true);
		assertNull(Round.getRoundByDate(lost_date));
		assertEquals("0 rounds backed up.\n1 round restored.\n", syncSummary());
		Round restored = Round.getRoundByDate(lost_date);
		assertNotNull(restored);
		assertEquals(course.facility, restored.facility);
		assertEquals("Ann", restored.players.get(0).name);
		assertTrue(java.util.Arrays.equals(lost_scores, restored.players.get(0).score_list));
		assertTrue(java.util.Arrays.equals(lost_putts, restored.players.get(0).putts_list));
		// The restored round is not flagged for backup, so it is not sent again and the count
		// stays at 2.
		assertFalse(restored.needs_to_be_backed_up);
		assertEquals(2, backedUpCounter());
		assertEquals("All rounds synced.", syncSummary());
	}

	@Test
	public void aRoundBackedUpUnderACommaLocaleIsRestoredWithItsDistances() {
		java.util.Locale locale = java.util.Locale.getDefault();
		// The German locale writes decimals with a comma, so float distances must survive that
		// format on the way out and back, matching exactly.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			openRounds();
			createVerifiedAccount();
			buyBackup();
			Round lost = saveRound(1, 0);
			float[] distances = lost.players.get(0).distance_list.clone();
			backToRounds();
			syncSummary();
			removeRound(lost, DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> true);
			assertEquals("0 rounds backed up.\n1 round restored.\n", syncSummary());
			assertTrue(java.util.Arrays.equals(distances, Round.getRoundByDate(lost.round_date).players.get(0).distance_list));
		} finally {
			// Locale.setDefault is process-wide, so the old default is put back even if an assert
			// fails.
			java.util.Locale.setDefault(locale);
		}
	}

	// --- 5. delete online -----------------------------------------------------------------------------

	@Test
	public void onlineAlsoDeletesTheRoundFromPhoneAndServer() {
		openRounds();
		createVerifiedAccount();
		buyBackup();
		saveRound(1, 0);
		Round gone = saveRound(2, 1);
		int gone_date = gone.round_date;
		backToRounds();
		assertEquals("2 rounds backed up.\n0 rounds restored.\n", syncSummary());

		// Neutral deletes the round from the phone and the online backup in one step.
		removeRound(gone, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("The round was deleted from your online backup.", message());
		assertNull(Round.getRoundByDate(gone_date));
		// The sync finds nothing to restore, so the round stays gone and one round remains.
		assertEquals("All rounds synced.", syncSummary());
		assertNull(Round.getRoundByDate(gone_date));
		assertEquals(1, Round.roundCount());
	}

	@Test
	public void onlineDeleteAnswerReachesTheRoundListWhenTheDeviceTurnsMeanwhile() {
		openRounds();
		// No account or purchase is set up, so the online delete is refused with a message
		// starting Failed.
		Round gone = saveRound(1, 0);
		backToRounds();
		ActivityController<RoundPreviousDateDialog> list = removeRound(gone, DialogInterface.BUTTON_NEUTRAL);
		turnWhenAnswered(list);
		assertTrue(message().startsWith("Failed "));
		assertSame(list.get(), ShadowAlertDialog.getLatestAlertDialog().getOwnerActivity());
	}

	// --- 6. sync reminder ---------------------------------------------------------------------------

	private void moveReminderStartBackTwoDays() {
		long start = prefs().getLong("Sync Countdown Start Date", 0);
		// Moves the start back 2 × 24 × 60 × 60 × 1000 + 60000 = 172,860,000 ms, one minute past
		// two days, so the reminder is due.
		prefs().edit().putLong("Sync Countdown Start Date", start - 2 * 24 * 60 * 60 * 1000L - 60000L).commit();
	}

	private void reenterRounds() {
		// The old screen is taken down fully, so the new one runs onCreate again and shows fresh
		// dialogs only.
		rounds.pause().stop().destroy();
		ShadowDialog.reset();
		rounds = Robolectric.buildActivity(RoundStartDialog.class).setup();
		waitFor(() -> true);
	}

	@Test
	public void reminderShowsAfterTwoDaysWithRoundsWaiting() {
		openRounds();
		assertTrue(prefs().getBoolean("Sync Countdown Started", false));

		// Nothing waiting: no reminder, and the countdown starts over.
		moveReminderStartBackTwoDays();
		reenterRounds();
		assertNull(shownMessage());

		saveRound(1, 0);
		reenterRounds();
		// A round now waits, but the countdown restarted on the previous visit, so no reminder
		// shows yet.
		assertNull(shownMessage());

		moveReminderStartBackTwoDays();
		reenterRounds();
		// Due again with one round waiting, the reminder states the count; once it has shown, the
		// countdown restarts and the next visit stays quiet.
		assertEquals("1 round has not been backed up.\n\nDon't forget to tap 'Sync Online' to protect your rounds from a replaced device or reinstalled app.", message());
		press(DialogInterface.BUTTON_NEGATIVE);

		// Showing it restarts the countdown.
		reenterRounds();
		assertNull(shownMessage());
	}
}
