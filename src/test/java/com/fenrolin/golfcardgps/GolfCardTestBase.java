/*
 * Setup and helpers shared by every test class. Two local HTTP servers are started once and
 * published as system properties. The app's static course and round lists are reset before each
 * test. Helpers build courses and rounds the way the app's screens do and save them to files, and
 * waits run Robolectric's main looper while background workers post their answers. Tests build
 * data with storeSeedCourse, newRound, addPlayer and storeRound, then start a screen and call
 * waitFor or waitForHomeChecks before asserting.
 */
package com.fenrolin.golfcardgps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.function.BooleanSupplier;

import localserver.AppServer;
import localserver.GolfNetServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared set-up for the app's tests: one app server and one GolfNet replacement per class loader, the
 * settings pointed at them, and the app's static lists cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GolfCardTestBase {

	protected static AppServer app_server;
	protected static GolfNetServer golfnet_server;

	@Before
	public void setUpServersAndData() throws Exception {
		// The fields are static, so this branch runs only for the first test; later tests reuse
		// the running servers.
		if (app_server == null) {
			// The servers are created with port 0, and their base URLs are read only after start.
			app_server = new AppServer(0, new File("target/outbox.txt"));
			app_server.start();
			golfnet_server = new GolfNetServer(0);
			golfnet_server.start();
			System.setProperty("golfcard.server", app_server.getBaseUrl());
			System.setProperty("golfnet.server", golfnet_server.getBaseUrl());
		}
		// Runs before every test, because the shared app server would otherwise keep whatever
		// startup message an earlier test gave it.
		app_server.setStartupMessage(0, "");
		// Clearing the static lists and the loaded flag keeps one test's data from leaking into
		// the next.
		Round.freeRounds();
		Course.freeCourses();
		GolfCardIO.setGolfcardDataUnLoaded();
	}

	/**
	 * Stores one of the server's seed courses the way CourseSearch does (range-finder and score-card
	 * data parsed by the app's own code, then saved): 101 Cedar Ridge North Course (18 holes, US,
	 * Washington), 102 Pinecrest Nine (9 holes, US, Oregon, no traces), 201 Hafnarvik Links Course
	 * (9 holes, Iceland, no states).
	 */
	protected static Course storeSeedCourse(int course_id) {
		android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
		// A throwaway course carrying only the id is enough to ask the server for the details,
		// which come back as comma-separated fields: country, state, city, facility, course name
		// and hole count.
		Course info = Course.createTempCourse(context, course_id, "", "", "", "", "", 0, 0, 0, 0, 0);
		String[] fields = HttpRequests.getCourseInfo(info).response_data.split(",");
		Course course = Course.createTempCourse(context, course_id, fields[0], fields[1], fields[2], fields[3], fields[4],
				Integer.parseInt(fields[5]), 0, 0, 0, 0);
		String error = RangeFinderUtils.parseRangeFinderProtocol3(context, course, HttpRequests.getRangeFinderData(course).response_data);
		// The score card is parsed only if the range-finder data parsed; any error string fails
		// the test at once.
		if (error == null) error = Course.parseScoreCardProtocol1(course, HttpRequests.getScoreCardData(course).response_data);
		if (error != null) throw new AssertionError(error);
		Course.updateCourseSortOrder(course);
		GolfCardIO.saveCourseFile(context, course);
		GolfCardIO.saveCourseListFile(context);
		return course;
	}

	/** A round on the course as RoundTypeDialog starts one: the course's place and names, its holes and nine. */
	protected static Round newRound(Course course, int round_date, int num_holes, boolean is_front) {
		Round round = Round.createRound();
		round.round_date = round_date;
		round.num_holes = num_holes;
		round.is_front = is_front;
		round.country = course.country;
		round.state = course.state;
		round.city = course.city;
		round.facility = course.facility;
		round.course = course.course;
		return round;
	}

	/**
	 * Adds a player on the tees with their distances, pars and handicaps copied as RoundTypeDialog copies
	 * them: a 9-hole back-nine round takes the front tee's holes 10-18, an 18-hole round its second nine
	 * from the back tee.
	 */
	protected static Round.Player addPlayer(Round round, String name, int course_handicap, Course.Tee front_tee, Course.Tee back_tee) {
		Round.Player player = new Round.Player();
		player.name = name;
		player.course_handicap = course_handicap;
		// Worked case: a 9-hole back-nine round runs i from 0 to 8, all on the front tee and slot
		// 0, reading course hole indexes 9 to 17. An 18-hole front round switches to the back tee
		// and slot 1 at i = 9 and reads indexes 9 to 17 directly.
		for (int i = 0; i < round.num_holes; i++) {
			Course.Tee tee = i < 9 ? front_tee : back_tee;
			int hole = i + (round.is_front ? 0 : 9);
			player.tee_names[i / 9] = tee.name;
			player.tee_colors[i / 9] = tee.color_index;
			player.distance_list[i] = tee.distances[hole];
			player.par_list[i] = tee.pars[hole];
			player.handicap_list[i] = tee.handicaps[hole];
		}
		round.players.add(player);
		return player;
	}

	/** Saves the round and the round list as the new-round wizard's summary does. */
	protected static void storeRound(Round round) {
		android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
		Round.updateRoundSortOrder(round);
		GolfCardIO.saveRoundFile(context, round);
		GolfCardIO.saveRoundListFile(context);
	}

	/**
	 * Waits until the home screen has loaded its data and finished its message check: its progress
	 * dialog (the latest one shown) is only dismissed once the worker's last message, which also runs the
	 * rate prompt, is handled.
	 */
	protected static void waitForHomeChecks() {
		waitFor(() -> GolfCardIO.golfcardDataLoaded() && !progressShowing());
	}

	/** Whether the latest progress dialog shown is still up: a worker's answer is handled once it is dismissed. */
	protected static boolean progressShowing() {
		// Only the last ProgressDialog in show order counts, so an earlier one still open does not
		// hold up a later wait.
		ProgressDialog latest = null;
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) latest = (ProgressDialog) dialog;
		}
		return latest != null && latest.isShowing();
	}

	/** Runs the main looper until the condition holds, letting worker threads post their results. */
	protected static void waitFor(BooleanSupplier condition) {
		pollUntil(() -> {
			// Idling first lets results posted by worker threads run before the condition is
			// checked; each retry idles again.
			shadowOf(Looper.getMainLooper()).idle();
			return condition.getAsBoolean();
		});
	}

	/**
	 * Runs the main looper's tasks one at a time (a dialog button's click is one) until a worker of the screen
	 * has posted its answer to one of the screen's handlers, then turns the device to landscape: the answer is
	 * handled after the turn.
	 */
	protected static void turnWhenAnswered(ActivityController<? extends Activity> screen) {
		pollUntil(() -> {
			// Checked before any task runs, so the turn happens while the answer is still queued
			// and the answer is handled only after the configuration change.
			if (answerQueued(screen.get())) return true;
			// One task at a time, because idling the whole looper would also deliver the answer
			// before the turn.
			if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
			return false;
		});
		// A copy of the current configuration changed only in orientation, applied through the
		// controller so the activity goes through a configuration change.
		Configuration landscape = new Configuration(screen.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		screen.configurationChange(landscape);
	}

	private static boolean answerQueued(Activity activity) {
		// Reads the main queue's private chain of pending messages by reflection; a message counts
		// when its handler's class is declared inside the activity's class.
		Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
		for (; message != null; message = ReflectionHelpers.getField(message, "next")) {
			if (message.getTarget() != null && message.getTarget().getClass().getEnclosingClass() == activity.getClass()) return true;
		}
		return false;
	}

	/** Checks the condition every 20 ms, running nothing itself, until it holds; fails after 10 seconds. */
	private static void pollUntil(BooleanSupplier condition) {
		// 10000 ms of 20 ms sleeps allows about 500 checks; the timeout is raised only if the
		// condition still fails after the deadline has passed.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
