/*
 * Tests course downloading through the real screen path: from the home screen to the course list,
 * then to a search screen with country, state and sort spinners over a results list. Spinner picks
 * are driven by selection, and each pick waits until any progress dialog has closed. Rows are read
 * back from the list adapter as joined strings. Stored courses are checked in memory through
 * Course and on disk through GolfCardIO files, and again after clearing loaded data to force a
 * reload. A marker-data round trip, a server error and the help text are covered as well.
 */
package com.fenrolin.golfcardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class CourseDownloadTest extends GolfCardTestBase {

	/**
	 * Sets up the home screen, waits for its load, clicks the courses button and builds the course
	 * list from the recorded intent, returning its controller.
	 */
	private static ActivityController<CourseList> openCourseList() {
		GolfCard home = Robolectric.buildActivity(GolfCard.class).setup().get();
		waitForHomeChecks();
		home.findViewById(R.id.courses_button).performClick();
		return Robolectric.buildActivity(CourseList.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	private static CourseSearch openSearch() {
		CourseList list = openCourseList().get();
		list.findViewById(R.id.download_button).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		CourseSearch search = Robolectric.buildActivity(CourseSearch.class, intent).setup().get();
		Spinner countries = search.findViewById(R.id.country_spinner);
		// The country spinner is filled by a download, and a count above one is taken to mean it
		// has arrived.
		waitFor(() -> countries.getCount() > 1);
		return search;
	}

	private static void pick(Activity activity, int spinner_id, String item) {
		Spinner spinner = activity.findViewById(spinner_id);
		// Items are matched with equals against the spinner's items, and if no item matches the
		// test fails with "no " followed by the name.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (item.equals(spinner.getItemAtPosition(i))) {
				// Announced once, at the next layout (robolectric.useRealSpinnerSelection), as on a device; then
				// whatever download the pick starts is waited for.
				spinner.setSelection(i);
				waitFor(() -> !progressShowing());
				return;
			}
		}
		throw new AssertionError("no " + item);
	}

	/** Each shown row as "facility|course|city|distance". */
	private static List<String> rows(CourseSearch search) {
		ListView list = search.findViewById(R.id.course_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time, so reading rows
			// does not depend on what the ListView has laid out.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.facility_text) + "|" + text(row, R.id.course_text) + "|" + text(row, R.id.city_text) + "|"
					+ text(row, R.id.distance_text));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A ProgressDialog is also an AlertDialog, so it is excluded here; this lets waitFor wait
		// through a download until the real message appears.
		if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) return null;
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private static int[] counts(Course course) {
		// Sums marker and trace-object counts over all holes, skipping holes with null lists, and
		// adds the tee count, so the course can be compared before and after a reload.
		int markers = 0, traces = 0;
		for (int hole = 0; hole < course.num_holes; hole++) {
			if (course.markers[hole].marker_list != null) markers += course.markers[hole].marker_list.size();
			if (course.trace_objects[hole].object_list != null) traces += course.trace_objects[hole].object_list.size();
		}
		return new int[] { markers, traces, course.tees.size() };
	}

	@Test
	public void tappedCourseIsStoredDropsOutOfTheSearchAndIsKeptAfterRestart() {
		CourseSearch search = openSearch();
		pick(search, R.id.country_spinner, "United States");
		Spinner states = search.findViewById(R.id.state_spinner);
		// Picking the country starts a state download, and three items is the count expected from
		// the server's list.
		waitFor(() -> states.getCount() == 3);
		pick(search, R.id.state_spinner, "Washington");
		ListView results = search.findViewById(R.id.course_list);
		waitFor(() -> results.getAdapter().getCount() == 3);
		// The distance column is empty because no location fix has arrived yet.
		int row = rows(search).indexOf("Cedar Ridge Golf Club|North Course|Cedar Falls|");
		// The click downloads and stores the course, after which the results drop from three rows
		// to two.
		results.performItemClick(null, row, row);
		waitFor(() -> results.getAdapter().getCount() == 2);

		assertFalse(String.join(";", rows(search)).contains("Cedar Ridge"));
		Course course = Course.getCourseById(101);
		assertEquals("United States/Washington/Cedar Falls", course.country + "/" + course.state + "/" + course.city);
		int[] counts = counts(course);
		assertTrue(counts[0] > 0 && counts[1] > 0 && counts[2] == 3);
		// The course file is named with the VER1_COURSE_KEY prefix followed by the course id.
		assertTrue(search.getFileStreamPath(GolfCardIO.VER1_COURSE_KEY + 101).exists());

		// A restart loads it from its file, with the same markers, traces and tees.
		Course.freeCourses();
		GolfCardIO.setGolfcardDataUnLoaded();
		CourseList list = openCourseList().get();
		assertEquals(1, ((ListView) list.findViewById(R.id.course_list)).getAdapter().getCount());
		Course loaded = Course.getCourseById(101);
		assertEquals("Cedar Ridge Golf Club, North Course, 18", loaded.facility + ", " + loaded.course + ", " + loaded.num_holes);
		assertEquals(java.util.Arrays.toString(counts), java.util.Arrays.toString(counts(loaded)));
		assertEquals("Blue", loaded.tees.get(0).name);
	}

	@Test
	public void markerDataWrittenForACourseWithUnmarkedHolesReadsBack() {
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		Course course = storeSeedCourse(103);	// tee and green marked on hole 1 only
		// Serialises the markers, parses them into an empty temporary course with the same header,
		// and then expects a null result, two markers on hole 1 and identical data when serialised
		// again.
		String data = RangeFinderUtils.createCourseMarkerData(course);
		Course copy = Course.createTempCourse(context, 103, course.country, course.state, course.city, course.facility, course.course,
				course.num_holes, 0, 0, 0, 0);
		assertEquals(null, RangeFinderUtils.parseRangeFinderProtocol3(context, copy, data));
		assertEquals(2, copy.markers[0].marker_list.size());
		assertEquals(data, RangeFinderUtils.createCourseMarkerData(copy));
	}

	@Test
	public void searchListLeavesOutStoredCoursesFiltersByKeywordsAndSorts() {
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		// Course 104 is already stored, so the search must leave it out and show two rows instead
		// of three.
		storeSeedCourse(104);
		CourseSearch search = openSearch();
		pick(search, R.id.country_spinner, "United States");
		pick(search, R.id.state_spinner, "Washington");
		ListView results = search.findViewById(R.id.course_list);
		waitFor(() -> results.getAdapter().getCount() == 2);
		// No GPS fix yet: distance sort falls back to facility, and no distance is shown.
		assertEquals("[Cedar Ridge Golf Club|North Course|Cedar Falls|, Mountain View Golf|Meadow Course|Ashford|]",
				rows(search).toString());

		// The first fix sorts by distance, shown in miles by default, in kilometres for units 0.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(46.7615);
		fix.setLongitude(-121.97025);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) search.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// waitFor(() -> true) runs the pending work that the fix queued, so the rows are re-sorted
		// before they are read.
		waitFor(() -> true);
		assertEquals("[Mountain View Golf|Meadow Course|Ashford|0 miles, Cedar Ridge Golf Club|North Course|Cedar Falls|52 miles]",
				rows(search).toString());
		context.getSharedPreferences(Constants.GOLFCARD_PREFS, 0).edit().putInt("distance_units_key", 0).commit();
		// Rows built after the units preference changes show kilometres without a new fix; the
		// same course reads 52 miles before the change and 83 kilometres after it.
		assertEquals("Cedar Ridge Golf Club|North Course|Cedar Falls|83 kilometers", rows(search).get(1));

		pick(search, R.id.sort_spinner, context.getString(R.string.Facility));
		assertTrue(rows(search).get(0).startsWith("Cedar Ridge"));
		pick(search, R.id.sort_spinner, context.getString(R.string.City));
		assertTrue(rows(search).get(0).startsWith("Mountain View"));

		EditText keywords = search.findViewById(R.id.keywords_edit);
		assertTrue(keywords.isEnabled());
		// Keyword matching ignores case and surrounding spaces, and it applies as soon as the text
		// changes.
		keywords.setText(" FALLS ");
		assertEquals(1, rows(search).size());
		assertTrue(rows(search).get(0).startsWith("Cedar Ridge"));
		keywords.setText("");
		assertEquals(2, rows(search).size());
	}

	@Test
	public void countryWithoutStatesListsItsCoursesAtOnce() {
		CourseSearch search = openSearch();
		pick(search, R.id.country_spinner, "Iceland");
		ListView results = search.findViewById(R.id.course_list);
		waitFor(() -> results.getAdapter().getCount() == 1);
		assertEquals("[Hafnarvik Golf Club|Links Course|Hafnarvik|]", rows(search).toString());
		// A country without states disables the state spinner and lists its courses directly.
		assertFalse(search.findViewById(R.id.state_spinner).isEnabled());
	}

	@Test
	public void unknownCountryShowsTheServerErrorAndStoresNothing() {
		CourseSearch search = openSearch();
		// The server's list changed since it was fetched: the user picks a country it no longer knows.
		String[] countries = ReflectionHelpers.getField(search, "downloaded_country_list");
		countries[0] = "Atlantis";
		pick(search, R.id.country_spinner, "Iceland");
		waitFor(() -> dialogText() != null);
		assertEquals("No courses found for Atlantis.", dialogText());
		assertEquals(0, ((ListView) search.findViewById(R.id.course_list)).getAdapter().getCount());
		// After the error, no course is held in memory and no course list file is written.
		assertEquals(0, Course.courseCount());
		assertFalse(search.getFileStreamPath(GolfCardIO.VER1_COURSE_LIST_KEY).exists());
	}

	@Test
	public void cantFindMyCourseShowsItsHelpText() {
		CourseSearch search = openSearch();
		// The help text is compared with the cant_find_course string resource.
		search.findViewById(R.id.cant_find_button).performClick();
		waitFor(() -> dialogText() != null);
		assertEquals(search.getString(R.string.cant_find_course), dialogText());
	}
}
