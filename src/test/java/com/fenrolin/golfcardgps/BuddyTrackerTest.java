/*
 * Drives the buddy-tracking screens end to end under Robolectric: the home screen's button leads
 * to a select screen, which opens a details screen and a location screen. On the details screen a
 * user sets a nickname, turns tracking on and uploads messages, and the location screen polls a
 * buddy's position. Tests share state only through the app's preferences and the buddy server
 * reached by HttpRequests, so names are made unique and tracking is turned back off where a test
 * turned it on. Asynchronous answers are awaited with waitFor, and the main looper's clock is
 * advanced by hand to check the twenty-second polling.
 */
package com.fenrolin.golfcardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BuddyTrackerTest extends GolfCardTestBase {

	/**
	 * Opens the app's preference file in private mode (0), so tests can seed and read the tracking
	 * flag, nickname, buddy name and previous message directly.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("GolfCard_Preferences", 0);
	}

	/**
	 * Appends the last nine decimal digits of System.nanoTime, so a run does not reuse a name that
	 * an earlier run left on the shared server.
	 */
	private static String unique(String base) {
		return base + System.nanoTime() % 1000000000L;
	}

	/** Opens the home screen, waits for its load, and follows its Buddy Tracker button. */
	private static ActivityController<BuddySelect> openBuddySelect() {
		// setup runs create, start and resume, and waitForHomeChecks lets the home screen's load
		// finish before its button is clicked.
		GolfCard home = Robolectric.buildActivity(GolfCard.class).setup().get();
		waitForHomeChecks();
		home.findViewById(R.id.buddy_tracker_button).performClick();
		// The click only records the intent with the shadow, so the next activity is built from
		// that intent by hand; the controller is returned so callers can drive its lifecycle.
		return Robolectric.buildActivity(BuddySelect.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	/**
	 * getNextStartedActivity consumes the recorded intent, so each start can be followed only
	 * once; the class check fails the test if a different screen was started.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Types into the open input dialog's field and presses its first button (OK / Upload). */
	private static void enter(int edit_id, int button_id, String text) {
		// Acts on the latest dialog of any kind, so it must follow the click that opens the input
		// dialog; when a check keeps the dialog open, a second call reuses it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(edit_id)).setText(text);
		dialog.findViewById(button_id).performClick();
	}

	private static String shownMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when there is no alert dialog or the latest one is dismissed, which lets
		// waitFor poll until a message appears.
		return (dialog == null || !dialog.isShowing()) ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String serverDetails(String name) {
		// Asks the server directly for a nickname's record; a failed request gives null, which the
		// waitFor loops treat as not uploaded yet.
		HttpRequests.CommunicationResponse response = HttpRequests.getBuddyDetails(name);
		return response.successful ? response.response_data : null;
	}

	@Test
	public void selectShowsTrackingStateAndAbout() {
		// The flag persists in preferences across tests, so it is forced off before the label is
		// read.
		prefs().edit().putBoolean("buddy tracking active", false).commit();
		ActivityController<BuddySelect> select_screen = openBuddySelect();
		BuddySelect select = select_screen.get();
		assertEquals("Off", text(select, R.id.buddy_number_view).trim());

		select.findViewById(R.id.details_button).performClick();
		BuddyDetails details = follow(select, BuddyDetails.class);
		((CheckBox) details.findViewById(R.id.buddy_tracking_checkbox)).performClick();
		// The checkbox writes the flag to preferences at once, before the details screen is left.
		assertTrue(prefs().getBoolean("buddy tracking active", false));
		details.findViewById(R.id.back_button).performClick();
		assertTrue(details.isFinishing());
		// The label is read again only after a pause and resume, which is the path the select
		// screen takes when the details screen closes over it.
		select_screen.pause().resume();
		assertEquals("On", text(select, R.id.buddy_number_view).trim());

		select.findViewById(R.id.about_button).performClick();
		assertTrue(shownMessage().startsWith("WHAT IS IT\nBuddy tracking allows a golfer"));
		// Resets the flag so that later tests start with tracking off.
		prefs().edit().putBoolean("buddy tracking active", false).commit();
	}

	@Test
	public void detailsSetNicknameAndUploadDatedMessage() {
		String nickname = unique("Walker");
		// An empty nickname shows as "unset" and keeps upload disabled.
		prefs().edit().putBoolean("buddy tracking active", false).putString("Nickname", "").commit();
		BuddySelect select = openBuddySelect().get();
		select.findViewById(R.id.details_button).performClick();
		BuddyDetails details = follow(select, BuddyDetails.class);
		Button upload = details.findViewById(R.id.upload_message_button);
		assertEquals("unset", text(details, R.id.nickname_label));
		assertFalse(upload.isEnabled());

		details.findViewById(R.id.new_nickname_button).performClick();
		// The surrounding spaces must be trimmed before the name is stored and shown, as the label
		// check below requires.
		enter(R.id.name_edit, R.id.ok_button, "  " + nickname + " ");
		// The nickname check runs asynchronously, so the test waits for the dialog to close before
		// reading the result.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shownMessage());  // a free name gives no warning
		assertEquals(nickname, text(details, R.id.nickname_label));
		assertFalse(upload.isEnabled());  // tracking still off

		((CheckBox) details.findViewById(R.id.buddy_tracking_checkbox)).performClick();
		// Upload is enabled only once there is a nickname and tracking is on.
		assertTrue(upload.isEnabled());
		upload.performClick();
		enter(R.id.message_edit, R.id.upload_button, "On the 3rd tee, running late");
		// Both the server write and the dialog dismissal finish asynchronously, so the test waits
		// for both.
		waitFor(() -> serverDetails(nickname) != null && !ShadowDialog.getLatestDialog().isShowing());
		// Without a location, the record holds zeros and empty fields, then a twelve-digit
		// timestamp, a colon and the message text.
		assertTrue(serverDetails(nickname).matches("0,0,,,0,\\d{12}:On the 3rd tee, running late"));
		// The header shows the upload time as a three-letter month, the day, a four-digit year and
		// then the time.
		assertTrue(text(details, R.id.message_header_label).matches("Last Message \\(\\w{3} \\d+ \\d{4}, .+\\)"));
		assertEquals("On the 3rd tee, running late", text(details, R.id.message_label));
		((CheckBox) details.findViewById(R.id.buddy_tracking_checkbox)).performClick();
		// Turning tracking off is saved at once and disables upload again.
		assertFalse(prefs().getBoolean("buddy tracking active", true));
		assertFalse(upload.isEnabled());
	}

	@Test
	public void takenNicknameWarnsButIsKept() {
		String taken = unique("Taken");
		// Uploading an empty message makes the name exist on the server before the screen checks
		// it.
		HttpRequests.uploadBuddyMessage(taken, "");  // someone else already uses it
		// A stored previous message must be cleared when the nickname changes, as the last two
		// assertions check.
		prefs().edit().putString("Previous Message", "201901011200:old news").commit();
		BuddyDetails details = Robolectric.buildActivity(BuddyDetails.class).setup().get();
		details.findViewById(R.id.new_nickname_button).performClick();
		enter(R.id.name_edit, R.id.ok_button, taken);
		// The warning appears, yet the name is still saved, as the next assertion checks.
		waitFor(() -> shownMessage() != null && shownMessage().startsWith("Nickname already exist. This is ok"));
		assertEquals(taken, text(details, R.id.nickname_label));
		assertEquals("Last Message", text(details, R.id.message_header_label));
		assertEquals("", text(details, R.id.message_label));
	}

	@Test
	public void watchBuddyShowsLocationAndMessageAndPollsEveryTwentySeconds() {
		String buddy = unique("Pro");
		HttpRequests.uploadBuddyLocation(buddy, 47.5151, -121.8846, 101, 1);
		HttpRequests.uploadBuddyMessage(buddy, "202406151430:Birdie, finally");
		BuddySelect select = openBuddySelect().get();
		select.findViewById(R.id.buddy_button).performClick();
		enter(R.id.name_edit, R.id.ok_button, buddy);
		// The location screen starts only after the server has confirmed the name, so the test
		// waits for the recorded start.
		waitFor(() -> shadowOf(select).peekNextStartedActivity() != null);
		BuddyLocation location = follow(select, BuddyLocation.class);
		assertEquals(buddy, text(location, R.id.buddy_label));
		// The first poll is asynchronous, so the label is awaited before its full text is
		// compared.
		waitFor(() -> text(location, R.id.course_label).endsWith("Hole: 1"));
		assertEquals("Facility: Cedar Ridge Golf Club\nCourse: North Course\nHole: 1", text(location, R.id.course_label));
		assertTrue(text(location, R.id.message_header_label).startsWith("Last Message (Jun 15 2024, "));
		assertEquals("Birdie, finally", text(location, R.id.message_label));
		assertEquals("Checking for updates every 20 seconds.", text(location, R.id.updates_label));
		GeoPoint center = ((MapView) location.findViewById(R.id.satellite_view)).getMapCenter();
		// The map centre is in microdegrees: 47.5151 × 1,000,000 = 47515100, with a tolerance of 1
		// for rounding.
		assertEquals(47515100, center.getLatitudeE6(), 1);
		assertEquals(-121884600, center.getLongitudeE6(), 1);

		// The buddy moves on; the screen asks again only after 20 seconds.
		HttpRequests.uploadBuddyLocation(buddy, 47.5134, -121.8838, 101, 2);
		// Nineteen seconds on the main looper runs no poll, and waitFor(() -> true) drains pending
		// work, so an unchanged hole 1 shows that nothing was fetched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		waitFor(() -> true);
		assertTrue(text(location, R.id.course_label).endsWith("Hole: 1"));
		// One more second reaches the twenty-second mark, so the next poll shows hole 2 and moves
		// the centre to 47513400 microdegrees.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> text(location, R.id.course_label).endsWith("Hole: 2"));
		assertEquals(47513400, ((MapView) location.findViewById(R.id.satellite_view)).getMapCenter().getLatitudeE6(), 1);

		// A name the server does not know opens nothing.
		select.findViewById(R.id.buddy_button).performClick();
		enter(R.id.name_edit, R.id.ok_button, unique("Nobody"));
		waitFor(() -> shownMessage() != null && shownMessage().startsWith("Buddy name does not exist"));
		// No activity start is recorded for a name the server does not know.
		assertNull(shadowOf(select).getNextStartedActivity());
	}

	@Test
	public void aTakenNicknameIsWarnedOnTheScreenThatAskedWhenTheDeviceTurnsMeanwhile() {
		String taken = unique("Taken");
		HttpRequests.uploadBuddyMessage(taken, "");
		ActivityController<BuddyDetails> details = Robolectric.buildActivity(BuddyDetails.class).setup();
		details.get().findViewById(R.id.new_nickname_button).performClick();
		enter(R.id.name_edit, R.id.ok_button, taken);
		// The assertSame below requires the warning's owner to be the activity the controller
		// holds after the turn, not the one that asked.
		turnWhenAnswered(details);
		waitFor(() -> shownMessage() != null);
		assertTrue(shownMessage().startsWith("Nickname already exist. This is ok"));
		assertSame(details.get(), ShadowAlertDialog.getLatestAlertDialog().getOwnerActivity());
	}

	@Test
	public void anUnknownBuddyIsReportedOnTheScreenThatAskedWhenTheDeviceTurnsMeanwhile() {
		ActivityController<BuddySelect> select_screen = openBuddySelect();
		BuddySelect select = select_screen.get();
		select.findViewById(R.id.buddy_button).performClick();
		enter(R.id.name_edit, R.id.ok_button, unique("Nobody"));
		turnWhenAnswered(select_screen);
		waitFor(() -> shownMessage() != null);
		// The error must be owned by the activity that exists after the turn.
		assertSame(select_screen.get(), ShadowAlertDialog.getLatestAlertDialog().getOwnerActivity());
		assertTrue(shownMessage().startsWith("Buddy name does not exist"));
	}

	@Test
	public void rangeFinderPublishesMyLocationNearTheGreenAtMostEveryTwentySeconds() throws Exception {
		String nickname = unique("Golfer");
		// Stores course 101 and clears both the loaded courses and the loaded flag, so the home
		// screen reads course data back from storage.
		storeSeedCourse(101);
		Course.freeCourses();
		GolfCardIO.setGolfcardDataUnLoaded();
		prefs().edit().putBoolean("buddy tracking active", true).putString("Nickname", nickname).commit();
		// The home screen is set up only so that its load runs before the range finder opens.
		Robolectric.buildActivity(GolfCard.class).setup();
		waitForHomeChecks();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RangeFinderScreen.class);
		intent.putExtra("course_id", 101);
		intent.putExtra("hole_index", 0);
		intent.putExtra("started_by_scorecard", false);
		Robolectric.buildActivity(RangeFinderScreen.class, intent).setup();
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);

		// Hole 1's green is at 47.515113,-121.884648; its tee 350 m away, 47.530 about 1.7 km away.
		fix(manager, 47.512, -121.884);  // no upload in the first 20 seconds on the screen
		// A real sleep of 20.5 seconds passes the screen's first twenty seconds; fix stamps each
		// location with System.currentTimeMillis.
		Thread.sleep(20500);
		prefs().edit().putBoolean("buddy tracking active", false).commit();
		fix(manager, 47.512, -121.884);  // tracking off
		prefs().edit().putBoolean("buddy tracking active", true).commit();
		fix(manager, 47.530, -121.884);  // too far from the green
		// None of the three refused fixes created the nickname on the server.
		assertFalse(HttpRequests.buddyNameExists(nickname).response_data.equals("YES"));
		fix(manager, 47.512, -121.884);
		// This fix is near the green, with tracking on and twenty seconds passed, so it uploads.
		waitFor(() -> serverDetails(nickname) != null);
		fix(manager, 47.513, -121.884);  // within 20 seconds of the last upload
		// The record still holds the first fix, because the second came within twenty seconds; the
		// trailing comma leaves the message part empty.
		assertEquals("47.512,-121.884,Cedar Ridge Golf Club,North Course,1,", serverDetails(nickname));

		// A second user watching my nickname sees me there.
		prefs().edit().putString("Buddy Name", nickname).commit();
		// Because Buddy Name is set in preferences, the location screen opens on this nickname
		// without the select screen.
		BuddyLocation watcher = Robolectric.buildActivity(BuddyLocation.class).setup().get();
		waitFor(() -> text(watcher, R.id.course_label).endsWith("Hole: 1"));
		assertEquals("Facility: Cedar Ridge Golf Club\nCourse: North Course\nHole: 1", text(watcher, R.id.course_label));
		prefs().edit().putBoolean("buddy tracking active", false).commit();
	}

	/**
	 * Builds a GPS fix with 5 m accuracy and the current time, delivers it through the shadow
	 * location manager, runs pending main-looper work and then sleeps 300 ms in real time.
	 */
	private static void fix(LocationManager manager, double latitude, double longitude) throws InterruptedException {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);  // lets an upload thread, if one started, reach the server
	}

	@Test
	public void inputChecksShowTheirMessageAndSendNothing() {
		// The seeded nickname was never uploaded, so the last check can confirm that no rejected
		// input reached the server.
		prefs().edit().putBoolean("buddy tracking active", true).putString("Nickname", unique("Quiet"))
				.putString("Previous Message", "").putString("Buddy Name", "").commit();
		String nickname = prefs().getString("Nickname", "");
		BuddyDetails details = Robolectric.buildActivity(BuddyDetails.class).setup().get();
		details.findViewById(R.id.new_nickname_button).performClick();
		// Blank input is rejected after trimming with a toast, and the dialog stays open for the
		// next entry.
		enter(R.id.name_edit, R.id.ok_button, "   ");
		assertEquals("No text yet.", ShadowToast.getTextOfLatestToast());
		enter(R.id.name_edit, R.id.ok_button, "Smith, John");
		assertEquals("A name can not contain a comma.", ShadowToast.getTextOfLatestToast());
		// Neither rejected name replaced the stored nickname.
		assertEquals(nickname, prefs().getString("Nickname", ""));
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();

		details.findViewById(R.id.upload_message_button).performClick();
		enter(R.id.message_edit, R.id.upload_button, "I am <b>here</b>");
		assertEquals("A message can not contain a '<'.", ShadowToast.getTextOfLatestToast());
		// A rejected message keeps the dialog open and saves nothing as the previous message.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", prefs().getString("Previous Message", ""));

		BuddySelect select = Robolectric.buildActivity(BuddySelect.class).setup().get();
		select.findViewById(R.id.buddy_button).performClick();
		enter(R.id.name_edit, R.id.ok_button, "");
		assertEquals("No text yet.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(select).getNextStartedActivity());
		// The server still answers NO for the nickname, so none of the rejected entries created
		// it.
		assertEquals("NO", HttpRequests.buddyNameExists(nickname).response_data);
		prefs().edit().putBoolean("buddy tracking active", false).commit();
	}
}
