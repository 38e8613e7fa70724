/*
 * Exercises the course list screen through Robolectric. Each test writes course files the way the
 * app would, restarts the app from those files with openCourseList, and checks what the list
 * shows. rows flattens every adapter row into one string, so a whole screen is checked with one
 * assertEquals. tapRow and answer click the list and its alert dialogs, then run the main looper
 * so the work they post is done before the next assertion.
 */
package com.fenrolin.golfcardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class CourseListTest extends GolfCardTestBase {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Starts the app afresh (courses loaded from their files) and taps its Courses button. */
	private static CourseList openCourseList() {
		// Clearing the in-memory courses and the loaded flag makes the new home screen read
		// everything back from the files the test just saved.
		Course.freeCourses();
		GolfCardIO.setGolfcardDataUnLoaded();
		GolfCard home = Robolectric.buildActivity(GolfCard.class).setup().get();
		// The courses button is clicked only after the home screen has loaded its data and closed
		// its progress dialog; the intent it starts then builds the list screen.
		waitForHomeChecks();
		home.findViewById(R.id.courses_button).performClick();
		return Robolectric.buildActivity(CourseList.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private Course storeLocalCourse(int id, String facility, String name) {
		// A course made locally rather than fetched from the server, so it has no marks, traces or
		// tees and its row shows 0 of each.
		Course course = Course.createCourse(context, id, "United States", "Washington", "Cedar Falls", facility, name, 9);
		GolfCardIO.saveCourseFile(context, course);
		// The list file is rewritten too, or a restart would not find the new course.
		GolfCardIO.saveCourseListFile(context);
		return course;
	}

	/** Each row as "header shown|facility|address|course|holes|delete mark shown". */
	private static List<String> rows(CourseList list) {
		ListView view = list.findViewById(R.id.course_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Passing null as the recycled view makes the adapter inflate a fresh row, so each row
			// is read on its own.
			View row = view.getAdapter().getView(i, null, view);
			rows.add((row.findViewById(R.id.facility_layout).getVisibility() == View.VISIBLE) + "|" + text(row, R.id.facility_text) + "|"
					+ text(row, R.id.address_text) + "|" + text(row, R.id.course_text) + "|" + text(row, R.id.num_holes_text) + "|"
					+ (row.findViewById(R.id.delete_image).getVisibility() == View.VISIBLE));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tapRow(CourseList list, int position) {
		((ListView) list.findViewById(R.id.course_list)).performItemClick(null, position, position);
		// A condition that holds at once still idles the main looper once, which finishes whatever
		// the click posted.
		waitFor(() -> true);
	}

	private static AlertDialog shownDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so it has to be excluded by name; null means no
		// question is on screen.
		return (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) ? null : dialog;
	}

	private static String answer(int button) {
		AlertDialog dialog = shownDialog();
		// The message is read before the click because the click dismisses the dialog.
		String message = String.valueOf(shadowOf(dialog).getMessage());
		dialog.getButton(button).performClick();
		waitFor(() -> true);
		return message;
	}

	@Test
	public void coursesAreListedByFacilityWithHeadersAndATapOpensTheRangeFinderAtHoleOne() {
		// Stored out of list order, so the assertion shows the screen's own sort: by facility,
		// then course name, with a header only on the first row of each facility (the second Cedar
		// Ridge row starts with false).
		storeSeedCourse(201);
		storeSeedCourse(102);
		storeSeedCourse(101);
		storeLocalCourse(901, "Cedar Ridge Golf Club", "East Course");
		CourseList list = openCourseList();
		assertEquals("[true|Cedar Ridge Golf Club|United States, Washington, Cedar Falls|East Course|9 holes (0 marked, 0 traced, 0 tees)|false, "
				+ "false|Cedar Ridge Golf Club|United States, Washington, Cedar Falls|North Course|18 holes (18 marked, 4 traced, 3 tees)|false, "
				+ "true|Hafnarvik Golf Club|Iceland, Hafnarvik|Links Course|9 holes (9 marked, 3 traced, 2 tees)|false, "
				+ "true|Pinecrest Links|United States, Oregon, Bend Hollow|Pinecrest Nine|9 holes (9 marked, 0 traced, 2 tees)|false]",
				rows(list).toString());

		// Row 1 is seed course 101, which must open at hole index 0.
		tapRow(list, 1);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(RangeFinderScreen.class.getName(), started.getComponent().getClassName());
		assertEquals(101, started.getIntExtra("course_id", -1));
		assertEquals(0, started.getIntExtra("hole_index", -1));
	}

	@Test
	public void aPartlyMarkedCourseShowsHowManyOfItsHolesAreMarked() {
		storeSeedCourse(103);	// tee and green marked on hole 1 only
		CourseList list = openCourseList();
		assertEquals("[true|Mountain View Golf|United States, Washington, Ashford|Meadow Course|9 holes (1 marked, 0 traced, 0 tees)|false]",
				rows(list).toString());
	}

	@Test
	public void getUpdatesRefreshesEveryCourseAndNamesTheOnesTheServerNoLongerKnows() {
		// Stored copies that differ from the server's: one renamed so that the update moves it in the list.
		Course cedar = storeSeedCourse(101);
		// Blanking the tees, the last hole's markers and the first trace makes the stored copy
		// differ from the server's, so the update has to bring them back.
		cedar.tees = null;
		cedar.markers[17].marker_list = null;
		cedar.trace_objects[0].object_list = null;
		GolfCardIO.saveCourseFile(context, cedar);
		Course links = storeSeedCourse(201);
		links.facility = "Aardvark Golf Club";
		links.num_holes = 3;
		GolfCardIO.saveCourseFile(context, links);
		// Course 999 is unknown to the server, so it is the one named in the summary; the count of
		// 2 covers 101 and 201.
		storeLocalCourse(999, "Gone Golf Club", "Old Course");

		CourseList list = openCourseList();
		list.findViewById(R.id.get_updates_button).performClick();
		// Two dialogs in turn: the confirmation's positive button starts the update, and the
		// summary is closed with its negative button.
		waitFor(() -> shownDialog() != null);
		assertEquals(list.getString(R.string.get_updates_message), answer(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> shownDialog() != null);
		String summary = answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(summary, summary.startsWith("Updated 2 courses.\n\nThe following courses are no longer in the server database: "
				+ "Gone Golf Club:Old Course\n\n"));

		// Saved: a fresh start reads the server's data back from the files.
		list = openCourseList();
		// After the restart the renamed course has its server name and 9 holes again and sorts
		// after Gone Golf Club, 101 has its tees, markers and traces back, and the unknown course
		// is still listed rather than deleted.
		assertEquals("[true|Cedar Ridge Golf Club|United States, Washington, Cedar Falls|North Course|18 holes (18 marked, 4 traced, 3 tees)|false, "
				+ "true|Gone Golf Club|United States, Washington, Cedar Falls|Old Course|9 holes (0 marked, 0 traced, 0 tees)|false, "
				+ "true|Hafnarvik Golf Club|Iceland, Hafnarvik|Links Course|9 holes (9 marked, 3 traced, 2 tees)|false]",
				rows(list).toString());
		assertTrue(Course.getCourseById(101).markers[17].marker_list.size() > 0);
	}

	@Test
	public void removeModeDeletesConfirmedCoursesAndEndsWhenNoneIsLeft() {
		storeSeedCourse(101);
		storeSeedCourse(201);
		CourseList list = openCourseList();
		Button remove = list.findViewById(R.id.remove_button);
		// Delete mode relabels the remove button Done, hides the download button and shows each
		// row's delete mark.
		remove.performClick();
		assertEquals(list.getString(R.string.Done), remove.getText().toString());
		assertEquals(View.INVISIBLE, list.findViewById(R.id.download_button).getVisibility());
		assertTrue(rows(list).get(0).endsWith("|true"));

		tapRow(list, 0);
		// The negative answer keeps the course; the positive one then deletes it together with its
		// file, named from VER1_COURSE_KEY and the id.
		assertEquals("Delete Cedar Ridge Golf Club, North Course?", answer(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(2, rows(list).size());
		tapRow(list, 0);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, rows(list).size());
		assertFalse(list.getFileStreamPath(GolfCardIO.VER1_COURSE_KEY + 101).exists());

		// The list file was saved without it; removing the last course ends delete mode by itself.
		list = openCourseList();
		// One course after a restart shows the list file was rewritten when the course was
		// deleted.
		assertEquals(1, rows(list).size());
		remove = list.findViewById(R.id.remove_button);
		remove.performClick();
		tapRow(list, 0);
		assertEquals("Delete Hafnarvik Golf Club, Links Course?", answer(DialogInterface.BUTTON_POSITIVE));
		assertEquals(0, rows(list).size());
		// With no course left the mode ends without a Done click: the button reads Remove again
		// and is disabled, and the download button is back.
		assertEquals(list.getString(R.string.Remove), remove.getText().toString());
		assertFalse(remove.isEnabled());
		assertEquals(View.VISIBLE, list.findViewById(R.id.download_button).getVisibility());
		assertFalse(list.getFileStreamPath(GolfCardIO.VER1_COURSE_KEY + 201).exists());
	}
}
