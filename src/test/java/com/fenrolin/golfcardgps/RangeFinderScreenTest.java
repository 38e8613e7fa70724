/*
 * Drives RangeFinderScreen end to end: GPS fixes go in through the shadow LocationManager, and
 * results are read back from what its views draw. The static helpers build the state in order.
 * home stores a seed course and runs the home that loads it, open reaches the screen through
 * CourseList, and start closes the GPS disclaimer. After that, fix, tap and click push input and
 * idle the main looper. draw renders a view into a recording Canvas, so the tests can compare
 * drawn text, shape counts and image positions with distances computed by RangeFinderUtils.
 * Preferences, the static disclaimer and the latest shadow dialog are shared between helpers,
 * which is why start resets the dialog shadow first.
 */
package com.fenrolin.golfcardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives real Bitmap and Canvas objects for draw to render into.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RangeFinderScreenTest extends GolfCardTestBase {

	// ---- helpers -------------------------------------------------------------------------------

	/** What a view drew: its text, arcs, circles, lines and the centres of its images. */
	static class Drawn {
		/**
		 * Every string passed to drawText, in drawing order.
		 */
		final List<String> text = new ArrayList<String>();
		/**
		 * Each entry holds the Bitmap, then the centre x and centre y of its destination
		 * rectangle.
		 */
		final List<Object[]> images = new ArrayList<Object[]>();
		int arcs, circles, lines;

		/**
		 * Looks up a drawable's Bitmap and matches it by identity, so it finds an image only if
		 * the view drew that same Bitmap object. Returns the centre {x, y}, or null when the image
		 * was not drawn.
		 */
		float[] at(View v, int drawable_id) {
			Bitmap b = ((BitmapDrawable) v.getResources().getDrawable(drawable_id)).getBitmap();
			for (Object[] image : images) if (image[0] == b) return new float[] {(Float) image[1], (Float) image[2]};
			return null;
		}
	}

	/**
	 * Idles first so posted updates reach the view, then draws it once into a bitmap of the view's
	 * size. The overrides record each call without calling super, so those calls paint nothing.
	 * Only these overloads are recorded; other drawBitmap or drawText overloads are neither seen
	 * nor counted.
	 */
	static Drawn draw(View v) {
		idle();
		Drawn d = new Drawn();
		// A view of zero width or height would make createBitmap throw, so the view must already
		// be laid out.
		Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override public void drawText(String s, float x, float y, Paint p) { d.text.add(s); }
			@Override public void drawArc(RectF r, float a, float s, boolean c, Paint p) { d.arcs++; }
			@Override public void drawCircle(float x, float y, float r, Paint p) { d.circles++; }
			@Override public void drawLine(float x1, float y1, float x2, float y2, Paint p) { d.lines++; }
			@Override public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p) {
				d.images.add(new Object[] {b, dst.exactCenterX(), dst.exactCenterY()});
			}
		};
		v.draw(canvas);
		return d;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A down and an up at the same point, both timed 0, form a tap. Idling afterwards lets the
	 * screen finish handling it before the caller asserts.
	 */
	static void tap(View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static void click(RangeFinderScreen a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Stores the seed course and starts the app's home, which loads it. */
	static Course home(int course_id) {
		// The home is built only so that it loads the stored course. Tests may then edit the
		// returned Course, such as removing markers, before opening the screen.
		storeSeedCourse(course_id);
		Robolectric.buildActivity(GolfCard.class).setup();
		waitForHomeChecks();
		return Course.getCourseById(course_id);
	}

	/** Opens CourseList as the home's courses button does and taps the course: the range finder at hole 1. */
	static ActivityController<RangeFinderScreen> open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CourseList.class);
		// Without tees, the list's item click opens the range finder directly.
		i.putExtra("need_tees", false);
		CourseList list = Robolectric.buildActivity(CourseList.class, i).setup().get();
		((ListView) list.findViewById(R.id.course_list)).performItemClick(null, 0, 0);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(RangeFinderScreen.class.getName(), started.getComponent().getClassName());
		// Confirms the list really started RangeFinderScreen, then builds it from that exact
		// intent so its extras match the app's own flow.
		return start(started);
	}

	/**
	 * Static and overwritten by every start: null when no dialog showed, otherwise the latest
	 * dialog's message.
	 */
	static String disclaimer;

	/** Starts the range finder; the GPS disclaimer, when it shows, is kept in disclaimer and closed. */
	static ActivityController<RangeFinderScreen> start(Intent intent) {
		// Reset so that a dialog from an earlier screen is not taken for this one's disclaimer.
		ShadowDialog.reset();
		ActivityController<RangeFinderScreen> c = Robolectric.buildActivity(RangeFinderScreen.class, intent).setup();
		disclaimer = dialogMessage();
		// Only the disclaimer is closed here; any other dialog is left showing for the test.
		if (disclaimer != null && disclaimer.startsWith("This range finder requires accurate GPS")) answer(DialogInterface.BUTTON_NEGATIVE);
		return c;
	}

	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// null when there is no dialog or it has been closed, so tests can assert that nothing is
		// asking.
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	static void answer(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	static void fix(double lat, double lon, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(accuracy);
		// Stamped with the current time, then idled so the screen has handled the fix before the
		// caller draws.
		l.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(l);
		idle();
	}

	static Course.Marker marker(int course_id, int hole, int type) {
		// Hole numbers here count from 1, but getMarker takes a 0-based hole index. Type 0 is used
		// as the green and type 1 as the tee throughout.
		return RangeFinderUtils.getMarker(Course.getCourseById(course_id), hole - 1, type, 0);
	}

	static String yards(double lat1, double lon1, double lat2, double lon2) {
		// The 1 gives yards text such as "320y". The meter check in the first test uses 0 instead.
		return RangeFinderUtils.distanceToText(RangeFinderUtils.gpsDistance(lat1, lon1, lat2, lon2), 1);
	}

	static String yardsToGreen(int course_id, int hole, double lat, double lon) {
		Course.Marker g = marker(course_id, hole, 0);
		return yards(g.latitude, g.longitude, lat, lon);
	}

	static List<String> header(RangeFinderScreen a) {
		return draw(a.findViewById(R.id.header_view)).text;
	}

	static int imageOf(RangeFinderScreen a, int id) {
		// Gives the resource id the ImageView's current drawable was created from, which lets
		// button states be compared with R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.GOLFCARD_PREFS, 0);
	}

	static Set<String> distances(List<String> text) {
		Set<String> set = new HashSet<String>();
		// Keeps only whole-yard labels like "320y", so hole numbers, words and meter or feet text
		// drop out. The accuracy label "4y" would match too.
		for (String s : text) if (s.matches("\\d+y")) set.add(s);
		return set;
	}

	// ---- 1. distances from a GPS fix -----------------------------------------------------------

	@Test
	public void headerShowsAccuracyDistanceToGreenAndHoleFromAFix() {
		home(101);
		RangeFinderScreen a = open().get();
		// the first opening shows the GPS disclaimer, counting down its showings
		assertTrue(disclaimer.endsWith("This message will show 2 more times."));
		// When the screen opens on settings, there is no back button to press.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.back_button).getVisibility());	// settings screen first
		// The trace button leaves settings for the trace view, whose header the following checks
		// read.
		click(a, R.id.trace_button);

		List<String> text = header(a);
		// "1" is the hole number; "Acquiring…" shows until the first fix arrives.
		assertTrue(text.contains("1"));
		assertTrue(text.contains("Acquiring…"));

		fix(47.5125, -121.8841, 4);
		Drawn d = draw(a.findViewById(R.id.header_view));
		// A 4 m accuracy shows as 4y, and 20 m shows as 21y below, because 20 m is 21.87 yd and
		// the shown figure drops the fraction.
		assertTrue(d.text.contains("4y"));
		assertTrue(d.text.contains("320y"));			// about 293 m to the centre of hole 1's green
		assertEquals(12 + 2 * 5, d.arcs);				// three box borders and five bars

		fix(47.5130, -121.8842, 20);
		d = draw(a.findViewById(R.id.header_view));
		assertTrue(d.text.contains("21y"));
		assertTrue(d.text.contains(yardsToGreen(101, 1, 47.5130, -121.8842)));
		assertEquals(12 + 2, d.arcs);					// one bar for a poor fix

		// in meters once chosen in the settings
		click(a, R.id.settings_button);
		click(a, R.id.units_button);
		click(a, R.id.units_button);
		click(a, R.id.trace_button);
		Course.Marker green = marker(101, 1, 0);
		// Format 0 gives the same distance in meters.
		assertTrue(header(a).contains(RangeFinderUtils.distanceToText(RangeFinderUtils.gpsDistance(green.latitude, green.longitude, 47.5130, -121.8842), 0)));
		assertTrue(header(a).contains("20m"));

		// Turning the GPS provider off sends the header back to "Acquiring…".
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle();
		assertTrue(header(a).contains("Acquiring…"));

		click(a, R.id.back_button);
		// Back closes the range finder when it was opened from the course list.
		assertTrue(a.isFinishing());
	}

	@Test
	public void openedBeforeTheDataIsLoadedSaysSoAndCloses() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RangeFinderScreen.class);
		i.putExtra("course_id", 101);
		i.putExtra("hole_index", 0);
		// Only create is run, with no home loaded first, so the course data is missing. The screen
		// must toast the load error and finish.
		ActivityController<RangeFinderScreen> c = Robolectric.buildActivity(RangeFinderScreen.class, i).create();
		assertTrue(c.get().isFinishing());
		assertEquals(c.get().getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
		// Destroyed by hand because the controller was never run further than create.
		c.destroy();
	}

	// ---- 2. change holes -----------------------------------------------------------------------

	@Test
	public void prevNextAndHoleDialogStayWithinANineHoleCourse() {
		// Course 201 has nine holes.
		home(201);
		RangeFinderScreen a = open().get();
		click(a, R.id.trace_button);
		// Hole 1 hides the previous button.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.prev_button).getVisibility());
		fix(64.0450, -22.0190, 3);
		assertTrue(header(a).contains(yardsToGreen(201, 1, 64.0450, -22.0190)));

		click(a, R.id.next_button);
		List<String> text = header(a);
		assertTrue(text.contains("2"));
		assertTrue(text.contains(yardsToGreen(201, 2, 64.0450, -22.0190)));
		click(a, R.id.prev_button);
		// The second press, made on hole 1, must not go below hole 1.
		click(a, R.id.prev_button);
		assertTrue(header(a).contains("1"));

		click(a, R.id.hole_button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A nine-hole course hides the first and third rows of hole buttons in the hole dialog.
		assertEquals(View.GONE, dialog.findViewById(R.id.hole_layout1).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.hole_layout3).getVisibility());
		dialog.findViewById(R.id.hole9_button).performClick();
		idle();
		// Picking a hole closes the dialog.
		assertFalse(dialog.isShowing());
		assertTrue(header(a).contains("9"));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.next_button).getVisibility());
		// On the last hole, next is hidden and a click does nothing, so the hole and its green
		// distance stay unchanged.
		click(a, R.id.next_button);
		assertTrue(header(a).contains("9"));
		assertTrue(header(a).contains(yardsToGreen(201, 9, 64.0450, -22.0190)));
	}

	@Test
	public void openedFromAScoreCardHoleNumberAndBackReturnsToTheCard() {
		home(101);
		// A one-player round on course 101, in the text form that Round.restoreRound reads.
		StringBuilder data = new StringBuilder("0,18,1,United States,Washington,Cedar Falls,Cedar Ridge Golf Club,North Course,0,1,Pat,0,Blue,2,Blue,2");
		// Appends eight lists of 18 values: list 3 is all 4s, list 4 holds the hole numbers 1 to
		// 18, and the others are zeros.
		for (int list = 0; list < 8; list++) for (int h = 0; h < 18; h++) data.append(list == 3 ? ",4" : list == 4 ? "," + (h + 1) : ",0");
		Round round = Round.restoreRound(1700000000, data.toString());
		Round.updateRoundSortOrder(round);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ScoreCardScreen.class);
		// The same date key that restored the round tells the score card which round to show.
		i.putExtra("round_date", 1700000000);
		ScoreCardScreen card = Robolectric.buildActivity(ScoreCardScreen.class, i).setup().get();
		View card_view = card.findViewById(R.id.score_card_view);
		// The card is drawn before the tap. hole_location_list[4] is the fifth hole's rectangle,
		// and its centre is where the tap lands.
		draw(card_view);
		RectF hole5 = round.hole_location_list[4];
		tap(card_view, hole5.centerX(), hole5.centerY());

		RangeFinderScreen a = start(shadowOf(card).getNextStartedActivity()).get();
		click(a, R.id.trace_button);
		assertTrue(header(a).contains("5"));
		// Opened from a score card, the back button shows the score-card image and takes the user
		// back to that card.
		assertEquals(R.drawable.gold_score, imageOf(a, R.id.back_button));

		// an 18-hole course offers all rows of the hole dialog
		click(a, R.id.hole_button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// All three rows show on an 18-hole course, and hole 18 then hides next.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.hole_layout3).getVisibility());
		dialog.findViewById(R.id.hole18_button).performClick();
		idle();
		assertTrue(header(a).contains("18"));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.next_button).getVisibility());

		click(a, R.id.back_button);
		assertTrue(a.isFinishing());
		// Only the range finder closes; the score card below it stays open.
		assertFalse(card.isFinishing());
	}

	// ---- 3. trace view -------------------------------------------------------------------------

	@Test
	public void traceViewDrawsTheTracedHoleUpwardWithLayupOverlaysAndCircles() {
		home(101);
		RangeFinderScreen a = open().get();
		click(a, R.id.trace_button);
		View trace = a.findViewById(R.id.trace_view);
		fix(47.5125, -121.8841, 4);

		Drawn d = draw(trace);
		float[] flag = d.at(trace, R.drawable.flag), tee = d.at(trace, R.drawable.tee);
		// Smaller y is higher on screen, so the tee sits below the flag.
		assertTrue(flag[1] < tee[1]);					// the green is above the tee
		assertNotNull(d.at(trace, R.drawable.golfer));
		assertNotNull(d.at(trace, R.drawable.tree));		// hole 1's traced trees
		assertFalse(d.text.contains("SIMULATED IMAGE"));
		// Stored as one bit per hole: hole 1 gives 1, and after hole 2 the value is 3.
		String key = "traced_holes_played_for_version_1.0";
		assertEquals(1, prefs().getInt(key, 0));		// hole 1 counts towards the rate prompt

		// the overlay button cycles none → markers → under → left → none
		int[] images = {R.drawable.gold_overlay_marker, R.drawable.gold_overlay_under, R.drawable.gold_overlay_left, R.drawable.gold_overlay_none};
		// The yard distances of every hole-1 marker from the fix. They must all appear when an
		// overlay mode shows marker distances.
		Set<String> marker_distances = new HashSet<String>();
		for (Course.Marker m : Course.getCourseById(101).markers[0].marker_list) marker_distances.add(yards(m.latitude, m.longitude, 47.5125, -121.8841));
		// Mode is stored as mode % 4: 1 markers, 2 under, 3 left, and the fourth press stores 0,
		// which is none. Only modes 2 and 3 draw every marker distance.
		for (int mode = 1; mode <= 4; mode++) {
			click(a, R.id.overlay_button);
			assertEquals(mode % 4, prefs().getInt("range_finder_overlay_mode_key", -1));
			assertEquals(images[mode - 1], imageOf(a, R.id.overlay_button));
			Set<String> shown = distances(draw(trace).text);
			assertEquals(mode == 2 || mode == 3, shown.containsAll(marker_distances));
		}

		// a tap sets a layup point: its distances from the green and from the golfer are drawn
		Set<String> before = distances(draw(trace).text);
		// The tap is 80 px below the centre of the view.
		tap(trace, trace.getWidth() / 2f, trace.getHeight() / 2f + 80);
		d = draw(trace);
		Set<String> layup = distances(d.text);
		layup.removeAll(before);
		assertEquals(2, layup.size());
		int sum = 0;
		for (String s : layup) sum += Integer.parseInt(s.replace("y", ""));
		// Golfer to layup plus layup to green can never be shorter than the 320y straight path.
		// The minus 2 allows for rounding each label down.
		assertTrue(sum >= 320 - 2);
		assertNotNull(d.at(trace, R.drawable.layup_normal));

		// distance circles when turned on in the settings
		int circles = d.circles;
		click(a, R.id.settings_button);
		((CheckBox) a.findViewById(R.id.show_circles_checkbox)).setChecked(true);
		click(a, R.id.trace_button);
		// Turning circles on adds 12 circles to the drawing.
		assertEquals(circles + 12, draw(trace).circles);

		// Playing hole 2 sets its bit, so the stored value goes from 1 to 3.
		click(a, R.id.next_button);
		draw(trace);
		assertEquals(3, prefs().getInt(key, 0));
	}

	@Test
	public void untracedHoleIsSimulatedAndSaysSoOnceIn12Hours() {
		// Course 102 has no traced holes, so its image is simulated.
		home(102);
		RangeFinderScreen a = open().get();
		click(a, R.id.trace_button);
		View trace = a.findViewById(R.id.trace_view);
		// Reset so the next check sees only the dialog caused by drawing the simulated hole.
		ShadowDialog.reset();
		assertTrue(draw(trace).text.contains("SIMULATED IMAGE"));
		assertTrue(dialogMessage().startsWith("This image is simulated, but is still based on correct marker locations."));
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Simulated holes are not counted towards the rate prompt.
		assertEquals(0, prefs().getInt("traced_holes_played_for_version_1.0", 0));

		ShadowDialog.reset();
		click(a, R.id.next_button);
		assertTrue(draw(trace).text.contains("SIMULATED IMAGE"));
		// A second simulated hole, shown soon after the first, shows no dialog.
		assertNull(dialogMessage());
	}

	// ---- 4. satellite view ---------------------------------------------------------------------

	static void assertCentre(MapView map, double lat, double lon) {
		// The expected centre is cut to integer E6 units the same way as the map's GeoPoint.
		assertEquals((int) (lat * 1E6), map.getMapCenter().getLatitudeE6());
		assertEquals((int) (lon * 1E6), map.getMapCenter().getLongitudeE6());
	}

	@Test
	public void satelliteRadiosCentreTheMapAndTheOverlayDrawsGolferMarkersAndLayup() {
		home(101);
		RangeFinderScreen a = open().get();
		click(a, R.id.satellite_button);
		MapView map = a.findViewById(R.id.satellite_view);
		Course.Marker tee = marker(101, 1, 1), green = marker(101, 1, 0);
		assertTrue(((RadioButton) a.findViewById(R.id.fairway_radio)).isChecked());
		// The fairway view is the default and centres on the midpoint between tee and green.
		assertCentre(map, tee.latitude + (green.latitude - tee.latitude) / 2, tee.longitude + (green.longitude - tee.longitude) / 2);
		click(a, R.id.tee_radio);
		assertCentre(map, tee.latitude, tee.longitude);
		// The auto-centre button is shown only in Here mode.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.auto_center_button).getVisibility());
		click(a, R.id.green_radio);
		assertCentre(map, green.latitude, green.longitude);

		// Here: auto-centre follows the golfer until it is turned off
		click(a, R.id.here_radio);
		assertEquals(View.VISIBLE, a.findViewById(R.id.auto_center_button).getVisibility());
		assertEquals(R.drawable.auto_center_on, imageOf(a, R.id.auto_center_button));
		fix(47.5125, -121.8841, 4);
		assertCentre(map, 47.5125, -121.8841);
		fix(47.5130, -121.8842, 4);
		assertCentre(map, 47.5130, -121.8842);
		click(a, R.id.auto_center_button);
		assertEquals(R.drawable.auto_center_off, imageOf(a, R.id.auto_center_button));
		// With auto-centre off, new fixes no longer move the map.
		fix(47.5135, -121.8843, 4);
		assertCentre(map, 47.5130, -121.8842);

		// overlay in "under" mode: golfer and each marker's distance
		click(a, R.id.overlay_button);
		click(a, R.id.overlay_button);
		Drawn d = draw(map);
		assertNotNull(d.at(map, R.drawable.golfer));
		// The golfer still follows GPS while auto-centre is off, so distances come from the last
		// fix at 47.5135, -121.8843.
		for (Course.Marker m : Course.getCourseById(101).markers[0].marker_list)
			assertTrue(d.text.contains(yards(m.latitude, m.longitude, 47.5135, -121.8843)));

		// a tap in layup mode draws the layup lines and their two distances
		Set<String> before = distances(d.text);
		// In layup mode, as in the trace view, a tap 80 px below centre sets a layup point.
		tap(map, map.getWidth() / 2f, map.getHeight() / 2f + 80);
		d = draw(map);
		Set<String> layup = distances(d.text);
		layup.removeAll(before);
		assertEquals(2, layup.size());
		assertNotNull(d.at(map, R.drawable.layup_normal));

		// without manual location the finger modes are layup and zoom/pan
		assertEquals(R.drawable.gold_layup, imageOf(a, R.id.location_button));
		click(a, R.id.location_button);
		assertEquals(R.drawable.gold_zoom_pan, imageOf(a, R.id.location_button));
		click(a, R.id.location_button);
		assertEquals(R.drawable.gold_layup, imageOf(a, R.id.location_button));

		// the tee follows the hole
		click(a, R.id.next_button);
		// After next, the tee radio centres on hole 2's tee.
		click(a, R.id.tee_radio);
		assertCentre(map, marker(101, 2, 1).latitude, marker(101, 2, 1).longitude);
	}

	@Test
	public void radioWhoseMarkersAreMissingExplainsWhy() {
		Course course = home(101);
		// Removes hole 1's green marker from the loaded course before the screen opens.
		course.markers[0].marker_list.remove(RangeFinderUtils.getMarker(course, 0, 0, 0));	// hole 1 without its green
		RangeFinderScreen a = open().get();
		click(a, R.id.satellite_button);
		RadioButton tee = a.findViewById(R.id.tee_radio);
		// Without a green, the screen opens on the tee view instead of the fairway.
		assertTrue(tee.isChecked());
		click(a, R.id.fairway_radio);
		// A refused radio explains what is missing and leaves the tee radio checked.
		assertTrue(dialogMessage().startsWith("To see a map of the fairway, you must mark the tee and center of green."));
		assertTrue(tee.isChecked());
		answer(DialogInterface.BUTTON_NEGATIVE);
		click(a, R.id.green_radio);
		assertTrue(dialogMessage().startsWith("To see a map of the green, you must mark the center of green."));
		assertTrue(tee.isChecked());
	}

	@Test
	public void nextToAHoleWithoutMarkersFollowsTheGolferInHereMode() {
		// Course 103 has a tee and green on hole 1 only.
		home(103);	// tee and green marked on hole 1 only
		RangeFinderScreen a = open().get();
		click(a, R.id.satellite_button);
		MapView map = a.findViewById(R.id.satellite_view);
		// This fix arrives before moving to a hole without markers, so the map has a golfer to
		// centre on.
		fix(46.7610, -121.9702, 4);
		assertTrue(((RadioButton) a.findViewById(R.id.fairway_radio)).isChecked());
		click(a, R.id.next_button);
		// With nothing to show on hole 2, the screen switches to Here, centres on the golfer and
		// keeps following new fixes.
		assertTrue(((RadioButton) a.findViewById(R.id.here_radio)).isChecked());
		assertCentre(map, 46.7610, -121.9702);
		assertEquals(View.VISIBLE, a.findViewById(R.id.auto_center_button).getVisibility());
		fix(46.7615, -121.9704, 4);
		assertCentre(map, 46.7615, -121.9704);
	}

	@Test
	public void teeViewNextToAHoleWithoutItsTeeTakesTheGreenView() {
		Course course = home(101);
		// Removes hole 2's tee, so the tee view cannot be used after next.
		course.markers[1].marker_list.remove(RangeFinderUtils.getMarker(course, 1, 1, 0));	// hole 2 without its tee
		RangeFinderScreen a = open().get();
		click(a, R.id.satellite_button);
		MapView map = a.findViewById(R.id.satellite_view);
		click(a, R.id.tee_radio);
		click(a, R.id.next_button);
		// The tee view falls back to the green view and centres on hole 2's green.
		assertTrue(((RadioButton) a.findViewById(R.id.green_radio)).isChecked());
		assertCentre(map, marker(101, 2, 0).latitude, marker(101, 2, 0).longitude);
	}

	// ---- 5. marker list ------------------------------------------------------------------------

	@Test
	public void markerListShowsEachMarkersDistanceAndArrow() {
		Course course = home(101);
		ArrayList<Course.Marker> markers = course.markers[0].marker_list;
		// Accuracy -1 marks the last marker as not set.
		markers.get(markers.size() - 1).horizontal_accuracy = -1;		// one marker not set
		RangeFinderScreen a = open().get();
		click(a, R.id.editor_button);
		ListView list = a.findViewById(R.id.marker_list);
		// Unset markers still get a row, so the list is as long as the marker list.
		assertEquals(markers.size(), list.getAdapter().getCount());

		fix(47.5125, -121.8841, 4);
		for (int i = 0; i < markers.size(); i++) {
			// Each row is built straight from the adapter with no view to reuse. An unset marker
			// shows "unmarked" and a hidden arrow.
			View row = list.getAdapter().getView(i, null, list);
			Course.Marker m = markers.get(i);
			boolean unmarked = i == markers.size() - 1;
			assertEquals(RangeFinderUtils.getFullMarkerName(m.type), ((TextView) row.findViewById(R.id.marker_name_text)).getText().toString());
			assertEquals(unmarked ? "unmarked" : yards(m.latitude, m.longitude, 47.5125, -121.8841),
					((TextView) row.findViewById(R.id.distance_text)).getText().toString());
			assertEquals(unmarked ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.arrow_view).getVisibility());
		}
	}

	// ---- 6. settings ---------------------------------------------------------------------------

	@Test
	public void settingsAreStoredAndTheChosenViewIsKeptForNextTime() {
		home(101);
		ActivityController<RangeFinderScreen> rc = open();
		RangeFinderScreen a = rc.get();
		Button units = a.findViewById(R.id.units_button);
		assertEquals("Units: yards", units.getText().toString());
		// Default settings: yards and this circles label.
		assertEquals("Show distance circles\n(every 50 yards)", ((CheckBox) a.findViewById(R.id.show_circles_checkbox)).getText().toString());
		units.performClick();
		assertEquals("Units: feet", units.getText().toString());
		units.performClick();
		assertEquals("Units: meters", units.getText().toString());
		// After yards → feet → meters the stored unit is 0. A further press wraps back to yards.
		assertEquals(0, prefs().getInt("distance_units_key", -1));
		units.performClick();
		assertEquals("Units: yards", units.getText().toString());

		click(a, R.id.help_button);
		assertTrue(dialogMessage().contains("GolfCardGpsMGR"));
		answer(DialogInterface.BUTTON_NEGATIVE);

		CheckBox manual = a.findViewById(R.id.use_manual_location_checkbox);
		CheckBox sleeping = a.findViewById(R.id.gps_while_sleeping_checkbox);
		// Manual location disables GPS while sleeping; unchecking enables it again.
		manual.setChecked(true);
		assertFalse(sleeping.isEnabled());
		manual.setChecked(false);
		assertTrue(sleeping.isEnabled());
		((CheckBox) a.findViewById(R.id.show_circles_checkbox)).setChecked(true);
		((CheckBox) a.findViewById(R.id.show_header_checkbox)).setChecked(false);
		// Checkbox changes are saved straight to the preferences, with no separate save step.
		assertTrue(prefs().getBoolean("show_circles_key", false));

		click(a, R.id.satellite_button);
		// With the header turned off, it is gone in the satellite view.
		assertEquals(View.GONE, a.findViewById(R.id.header_view).getVisibility());
		// A full teardown, so the next open starts a fresh activity from the saved preferences.
		rc.pause().stop().destroy();

		// next time: the satellite view again, without the disclaimer within 12 hours
		RangeFinderScreen b = open().get();
		// The disclaimer does not come back this soon after it was shown.
		assertNull(disclaimer);
		// The last chosen view, satellite, is restored along with the header and circle settings.
		assertNotNull(b.findViewById(R.id.satellite_view));
		assertEquals(View.GONE, b.findViewById(R.id.header_view).getVisibility());
		click(b, R.id.settings_button);
		assertTrue(((CheckBox) b.findViewById(R.id.show_circles_checkbox)).isChecked());
		assertFalse(((CheckBox) b.findViewById(R.id.show_header_checkbox)).isChecked());
	}

	@Test
	public void gpsKeepsRunningWhileAsleepOnlyWhenChosen() {
		home(101);
		ActivityController<RangeFinderScreen> rc = open();
		RangeFinderScreen a = rc.get();
		click(a, R.id.trace_button);
		// While paused with the default settings, fixes are not taken, so the header still says
		// "Acquiring…".
		rc.pause();
		fix(47.5125, -121.8841, 4);
		assertTrue(header(a).contains("Acquiring…"));
		rc.resume();

		click(a, R.id.settings_button);
		((CheckBox) a.findViewById(R.id.gps_while_sleeping_checkbox)).setChecked(true);
		click(a, R.id.trace_button);
		// With GPS while sleeping on, a fix made while paused still reaches the header: 320y to
		// the green.
		rc.pause();
		fix(47.5125, -121.8841, 4);
		assertTrue(header(a).contains("320y"));
	}

	// ---- 7. ball distance ----------------------------------------------------------------------

	@Test
	public void ballLocationRecordedThenDistanceWalkedUntilANewHole() {
		home(101);
		RangeFinderScreen a = open().get();
		click(a, R.id.trace_button);
		click(a, R.id.ball_button);
		// Before any fix, the ball button only shows a toast.
		assertEquals("Your current location has not been acquired yet. Try again in a moment.", ShadowToast.getTextOfLatestToast());

		fix(47.5125, -121.8841, 4);
		click(a, R.id.ball_button);
		assertEquals("Record ball location?", dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		// Right after recording, the distance walked from the ball is 0y.
		assertTrue(header(a).contains("0y"));
		fix(47.5130, -121.8842, 4);
		String walked = yards(47.5125, -121.8841, 47.5130, -121.8842);
		assertTrue(header(a).contains(walked));

		// A new hole clears the ball, so the walked distance is no longer shown.
		click(a, R.id.next_button);
		fix(47.5130, -121.8842, 4);
		assertFalse(header(a).contains(walked));
	}

	// ---- 8. manual location --------------------------------------------------------------------

	@Test
	public void manualLocationStartsAtTheTeeAndAFingerSetsTheGolfer() {
		home(101);
		RangeFinderScreen a = open().get();
		((CheckBox) a.findViewById(R.id.use_manual_location_checkbox)).setChecked(true);
		click(a, R.id.trace_button);
		Course.Marker tee = marker(101, 1, 1);
		// With manual location, the golfer starts at the tee, so the header shows the tee-to-green
		// distance.
		String from_tee = yardsToGreen(101, 1, tee.latitude, tee.longitude);
		List<String> text = header(a);
		assertTrue(text.contains("Locating"));
		assertTrue(text.contains("Manually"));
		assertTrue(text.contains(from_tee));
		// GPS is ignored, so this fix changes nothing.
		fix(47.5130, -121.8842, 4);					// GPS is off
		assertTrue(header(a).contains(from_tee));

		// trace view: the location button switches to golfer mode; a tap on the flag puts the golfer there
		assertEquals(View.VISIBLE, a.findViewById(R.id.location_button).getVisibility());
		click(a, R.id.location_button);
		assertEquals(R.drawable.gold_golfer, imageOf(a, R.id.location_button));
		View trace = a.findViewById(R.id.trace_view);
		float[] flag = draw(trace).at(trace, R.drawable.flag);
		// The tap is 80 px below the flag, yet the golfer ends within 0–5y of the green, so the
		// golfer is placed above the touch point.
		tap(trace, flag[0], flag[1] + 80);
		assertTrue(header(a).stream().anyMatch(s -> s.matches("[0-5]y")));

		// satellite view: golfer at the tee; layup → zoom/pan → golfer; a tap on the green moves the golfer
		click(a, R.id.settings_button);
		click(a, R.id.satellite_button);
		assertTrue(header(a).contains(from_tee));
		// With manual location there are three finger modes, cycling layup → zoom/pan → golfer.
		// The first press here starts from layup, and the loop ends in golfer mode.
		int[] images = {R.drawable.gold_zoom_pan, R.drawable.gold_golfer, R.drawable.gold_layup, R.drawable.gold_zoom_pan, R.drawable.gold_golfer};
		for (int image : images) {
			click(a, R.id.location_button);
			assertEquals(image, imageOf(a, R.id.location_button));
		}
		MapView map = a.findViewById(R.id.satellite_view);
		Course.Marker green = marker(101, 1, 0);
		// Projects the green's E6 point to map pixels, then taps 80 px below it, as in the trace
		// view.
		Point p = map.getProjection().toPixels(new GeoPoint((int) (green.latitude * 1E6), (int) (green.longitude * 1E6)), null);
		tap(map, p.x, p.y + 80);
		assertTrue(header(a).stream().anyMatch(s -> s.matches("[0-5]y")));
	}

	// ---- 9. rotation ---------------------------------------------------------------------------

	/** Destroys the activity with its saved state and makes a new one from it, as a rotation does. */
	static ActivityController<RangeFinderScreen> rotate(ActivityController<RangeFinderScreen> rc) {
		Bundle state = new Bundle();
		// The saved Bundle is filled before teardown and given to the new activity's create,
		// restore and postCreate, in the order a real rotation uses.
		rc.saveInstanceState(state).pause().stop().destroy();
		return Robolectric.buildActivity(RangeFinderScreen.class, rc.getIntent())
				.create(state).start().restoreInstanceState(state).postCreate(state).resume().visible();
	}

	@Test
	public void rotationKeepsTheHoleThePendingBallQuestionAndTheBall() {
		home(101);
		ActivityController<RangeFinderScreen> rc = open();
		click(rc.get(), R.id.trace_button);
		click(rc.get(), R.id.next_button);
		// On hole 2, a fix is taken and the ball button is pressed, leaving the question open
		// across the rotation.
		fix(47.5150, -121.8835, 4);
		click(rc.get(), R.id.ball_button);

		rc = rotate(rc);
		RangeFinderScreen a = rc.get();
		// the platform reopens a managed dialog that was showing; the host's showDialog stand-in does not
		a.showDialog(RangeFinderScreen.YES_NO_DIALOG_ID);
		idle();
		assertEquals("Record ball location?", dialogMessage());
		// The hole survives the rotation.
		assertTrue(header(a).contains("2"));
		fix(47.5140, -121.8836, 4);
		answer(DialogInterface.BUTTON_POSITIVE);		// records where the golfer stood when asked
		// A second fix makes the header show the distance from the recorded ball.
		fix(47.5140, -121.8836, 4);
		// The ball is where the golfer stood when asked (47.5150), not where the answer was given
		// (47.5140).
		String walked = yards(47.5150, -121.8835, 47.5140, -121.8836);
		assertTrue(header(a).contains(walked));

		// A second rotation keeps the recorded ball, so the walked distance is still drawn.
		a = rotate(rc).get();
		fix(47.5140, -121.8836, 4);
		assertTrue(header(a).contains(walked));
	}
}
