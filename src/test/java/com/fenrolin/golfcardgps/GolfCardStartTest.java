/*
 * Checks that a cold start reads saved courses and rounds from their files: a round is saved on
 * seed course 201, memory is cleared, and the home screen must count one of each and hold the
 * course with its two tees.
 */
package com.fenrolin.golfcardgps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GolfCardStartTest extends GolfCardTestBase {

	@Test
	public void savedCoursesAndRoundsAreLoadedAndCounted() {
		storeRound(newRound(storeSeedCourse(201), 123456, 9, true));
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
