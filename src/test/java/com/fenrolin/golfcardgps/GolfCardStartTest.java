package com.fenrolin.golfcardgps;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GolfCardStartTest extends GolfCardTestBase {

	@Test
	public void savedCoursesAndRoundsAreLoadedAndCounted() {
		Application app = RuntimeEnvironment.getApplication();
		storeSeedCourse(201);
		Round round = Round.createRound();
		round.round_date = 123456;
		round.num_holes = 9;
		round.country = "Iceland";
		round.state = "";
		round.city = "Hafnarvik";
		round.facility = "Hafnarvik Golf Club";
		round.course = "Links Course";
		Round.updateRoundSortOrder(round);
		GolfCardIO.saveRoundFile(app, round);
		GolfCardIO.saveRoundListFile(app);
		Round.freeRounds();
		Course.freeCourses();
		GolfCardIO.setGolfcardDataUnLoaded();

		GolfCard home = Robolectric.buildActivity(GolfCard.class).setup().get();
		NumberView courses = home.findViewById(R.id.course_count_label);
		NumberView rounds = home.findViewById(R.id.rounds_count_label);
		waitFor(() -> GolfCardIO.golfcardDataLoaded() && courses.getText().toString().trim().equals("1"));

		assertEquals("1", rounds.getText().toString().trim());
		Course course = Course.getCourseByIndex(0);
		assertEquals("Links Course", course.course);
		assertEquals(2, course.num_tees);
	}
}
