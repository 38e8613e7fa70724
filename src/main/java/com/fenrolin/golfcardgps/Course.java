/*
 * Keeps an in-memory registry of golf courses in a static list, sorted by facility name and then
 * by course name. It also defines the per-course data: location, 18 hole slots of map markers and
 * traced feature outlines, and a list of tees. Courses enter the list through createCourse and are
 * looked up by index, id or descriptive fields. They are re-sorted with updateCourseSortOrder
 * after a name change and leave the list through freeCourse, which also nulls their contents.
 * createTempCourse builds the same object without registering it. Tee data arrives as a separated
 * score card string, which parseScoreCardProtocol1 checks against the course's hole count before
 * turning it into Tee objects.
 */
package com.fenrolin.golfcardgps;

import android.content.Context;

import java.util.ArrayList;

public class Course {
    public int course_id;
    public String country;
    public String state;
    public String city;
    public String facility;
    public String course;

    /**
     * num_holes is the count that parseScoreCardProtocol1 checks incoming data against. The
     * per-hole arrays keep 18 slots whatever its value.
     */
    public int num_holes;
    public int num_holes_traced;
    public int num_tees;
    public boolean is_visible;

    public double latitude;
    public double longitude;

    /**
     * createTempCourse fills all 18 slots with holders whose inner lists start as null. freeCourse
     * nulls those inner lists but keeps the holders.
     */
    public Markers[] markers = new Markers[18];
    public TraceObjects[] trace_objects = new TraceObjects[18];
    /**
     * This stays null until parseScoreCardProtocol1 gets past its header and count checks, and
     * clearTees resets it to null. If a later check fails, it holds the tees read so far.
     */
    ArrayList<Tee> tees;

    /**
     * This is a plain ArrayList with no locking; addCourseToList keeps it ordered by facility
     * name, then course name.
     */
    private static ArrayList <Course> L_course_list = new ArrayList<Course>();

    /**
     * Scans for the first entry that should sort after the new course: one with a larger facility
     * name, or the same facility with a larger course name. Inserting there keeps the order and
     * places an exact duplicate after its equals. For example, with [Alpha/East, Alpha/West], a
     * new Alpha/North passes East, stops at West and lands at index 1. compareTo is
     * case-sensitive, so upper-case names sort before lower-case ones.
     */
    private static void addCourseToList (Course new_course) {
        int insert_index = 0;
        for (int i = 0; i < L_course_list.size(); i++) {
            Course course = L_course_list.get(i);
            if ((new_course.facility.compareTo(course.facility) < 0) ||
                    ((new_course.facility.compareTo(course.facility) == 0)) &&
                            (new_course.course.compareTo(course.course) < 0)) {
                break;
            }
            insert_index++;
        }
        L_course_list.add(insert_index, new_course);
    }

    private static void removeCourseFromList (Course course) {
        // Course does not override equals, so this removes the first occurrence of this same
        // object.
        L_course_list.remove(course);
    }

    /**
     * Builds a fully initialized course without adding it to the list, so the lookup methods never
     * return it. Every hole slot gets empty marker and trace holders, and tees start as null.
     */
    public static Course createTempCourse (Context context, int course_id, String country, String state,
                                           String city, String facility_name, String course_name, int num_holes,
                                           int num_holes_traced, double latitude, double longitude, int num_tees) {
        Course course = new Course ();

        course.course_id = course_id;
        course.country = country;
        course.state = state;
        course.city = city;
        course.facility = facility_name;
        course.course = course_name;
        course.latitude = latitude;
        course.longitude = longitude;
        course.num_holes = num_holes;
        course.num_holes_traced = num_holes_traced;
        course.num_tees = num_tees;
        course.is_visible = true;
        for (int i = 0; i < 18; i++) {
            course.markers[i] = new Markers ();
            course.trace_objects[i] = new TraceObjects ();
        }
        course.tees = null;
        return (course);
    }

    public static Course createCourse (Context context, int course_id, String country, String state, String city, String facility_name,
                                       String course_name, int num_holes) {
        // Starts with zero traced holes, zero coordinates and zero tees. Adding the course to the
        // list is what makes it visible to the lookups and counts.
        Course course = createTempCourse (context, course_id, country, state, city, facility_name, course_name, num_holes, 0, 0, 0, 0);

        addCourseToList (course);
        return (course);
    }

    /**
     * Each current string is dereferenced for equals, so all five must be non-null; a course
     * passed through freeCourse throws a NullPointerException here. The list position is not
     * touched, so a change of facility or course name needs updateCourseSortOrder to restore the
     * order.
     */
    public static void updateCourse (Course course,  String country, String state, String city, String facility, String course_name, int num_holes) {
        if (!course.country.equals (country)) {
            course.country = country;
        }
        if (!course.state.equals (state)) {
            course.state = state;
        }
        if (!course.city.equals (city)) {
            course.city = city;
        }
        if (!course.facility.equals (facility)) {
            course.facility = facility;
        }
        if (!course.course.equals (course_name)) {
            course.course = course_name;
        }

        course.num_holes = num_holes;
    }

    public static Course getCourseByIndex (int index) {
        Course course = null;
        // Returns null for an index at or past the end. The index must not be negative, because
        // ArrayList.get throws for it.
        if (index < L_course_list.size ()) {
            course = L_course_list.get (index);
        }
        return (course);
    }

    /**
     * Linear search that returns the first course with this id, or null.
     */
    public static Course getCourseById (int course_id) {
        Course course;
        for (int i = 0; i < L_course_list.size (); i++) {
            course = L_course_list.get (i);
            if (course.course_id == course_id) {
                return (course);
            }
        }

        return (null);
    }

    public static Course getCourseByDetails (int num_holes, String country, String state, String city,
                                             String facility_name, String course_name) {

        Course course;
        for (int i = 0; i < L_course_list.size (); i++) {
            course = L_course_list.get (i);
            // Matches any course with at least the requested number of holes, so asking for 9 can
            // return an 18-hole course with the same names. String matches are exact and
            // case-sensitive.
            if ((course.num_holes >= num_holes) && course.country.equals (country) && course.state.equals (state) &&
                    course.city.equals (city) && course.facility.equals (facility_name) && course.course.equals (course_name)) {
                return (course);
            }
        }

        return (null);
    }

    public static int courseCount () {
        return (L_course_list.size ());
    }

    public static boolean courseAlreadyDownloaded (int course_id) {
        Course course;
        for (int i = 0; i < L_course_list.size (); i++) {
            course = L_course_list.get (i);
            if (course.course_id == course_id) {
                return (true);
            }
        }

        return (false);
    }

    /**
     * Relies on the sorted list: the first entry with this facility name is the facility's first
     * course, and the answer is whether that entry is this very object. A course not in the list
     * gets false if a listed course shares its facility, and true otherwise.
     */
    public static boolean firstCourseAtFacility (Course course) {
        boolean first = true;
        for (int i = 0; i < L_course_list.size (); i++) {
            Course search_course = L_course_list.get (i);
            if (search_course.facility.equals(course.facility)) {
                if (course != search_course)
                    first = false;
                break;
            }
        }
        return (first);
    }

    /**
     * Removes and reinserts the course so that one whose names changed moves to its sorted place.
     */
    public static void updateCourseSortOrder (Course course) {
        removeCourseFromList (course);
        addCourseToList (course);
    }

    /**
     * Unregisters the course and drops its strings, per-hole lists and tees. The Markers and
     * TraceObjects holders stay, so every slot is non-null with a null list.
     */
    public static void freeCourse (Course course) {

        removeCourseFromList (course);

        course.country = null;
        course.state = null;
        course.city = null;
        course.facility = null;
        course.course = null;

        for (int j = 0; j < 18; j++) {
            course.markers[j].marker_list = null;
            course.trace_objects[j].object_list = null;
        }

        course.tees = null;
    }

    public static void freeCourses () {
        // Each freeCourse call removes index 0, which is what lets this loop end.
        while (L_course_list.size () > 0) {
            Course course = L_course_list.get (0);
            freeCourse (course);
        }
    }

    /**
     * Score card data for one tee box: a name, a color code from Constants, and per-hole distance,
     * par and handicap arrays sized for 18 holes. On construction the arrays are zeroed and the
     * color is unset.
     */
    public static class Tee {
        String name;
        int color_index;
        float[] distances = new float[18];
        int[] pars = new int[18];
        int[] handicaps = new int[18];

        Tee () {
            name = null;
            color_index = Constants.TEE_NO_COLOR;
            for (int hole = 0; hole < 18; hole++) {
                distances[hole] = 0;
                pars[hole] = 0;
                handicaps[hole] = 0;
            }
        }
    }

    public static class Marker {
        int type;
        double latitude; // This is the position of this marker
        double longitude;
        double altitude;
        double vertical_accuracy; // This is the vertical accuracy of the altitude reading
        double horizontal_accuracy; // This is the horizontal accuracy of the reading
    }

    /**
     * Per-hole holder whose list starts null, not empty.
     */
    public static class Markers {
        ArrayList <Marker> marker_list = null;
    }

    public static class TracePoint {
        double latitude;
        double longitude;
        boolean curved;
    }

    /**
     * Outline of one feature on a hole; each instance gets its own empty point list.
     */
    public static class ObjectTrace {
        int object_type;
        ArrayList <TracePoint> trace_point_list;

        ObjectTrace () {
            trace_point_list = new ArrayList<TracePoint> ();
        }
    }

    public static class TraceObjects {
        ArrayList<ObjectTrace> object_list = null;
    }

    /**
     * Maps a color code to its drawable. Any unmatched value, including TEE_WHITE, TEE_NO_COLOR
     * and out-of-range codes, gets the white icon.
     */
    public static final int getTeeIcon (int color_index) {
        int tee_icon = R.drawable.tee_white;
        if (color_index == Constants.TEE_RED) {
            tee_icon = R.drawable.tee_red;
        } else if (color_index == Constants.TEE_PURPLE) {
            tee_icon = R.drawable.tee_purple;
        } else if (color_index == Constants.TEE_BLUE) {
            tee_icon = R.drawable.tee_blue;
        } else if (color_index == Constants.TEE_LIGHT_BLUE) {
            tee_icon = R.drawable.tee_light_blue;
        } else if (color_index == Constants.TEE_GREEN) {
            tee_icon = R.drawable.tee_green;
        } else if (color_index == Constants.TEE_YELLOW) {
            tee_icon = R.drawable.tee_yellow;
        } else if (color_index == Constants.TEE_ORANGE) {
            tee_icon = R.drawable.tee_orange;
        } else if (color_index == Constants.TEE_BROWN) {
            tee_icon = R.drawable.tee_brown;
        } else if (color_index == Constants.TEE_GRAY) {
            tee_icon = R.drawable.tee_gray;
        } else if (color_index == Constants.TEE_BLACK) {
            tee_icon = R.drawable.tee_black;
        }

        return (tee_icon);
    }

    //  Pathway For Handling Tees and Score Cards

    private static void clearTees (Course course) {

        // Removes the old tees one at a time, then drops the reference; when tees is already null,
        // nothing happens.
        if (course.tees != null) {
            while (course.tees.size() > 0) {
                Tee tee = course.tees.get(0);
                course.tees.remove(tee);
            }

            course.tees = null;
        }
    }

    /**
     * Returns null on success or on empty input, and an error message otherwise. After the fixed
     * header comes a count group of "tees,holes", then one ';'-separated group per tee: name,
     * color, then num_holes distances, num_holes pars and num_holes handicaps.
     */
    public static String parseScoreCardProtocol1 (Course course, String data) {
        // The old tees are dropped before any checks, so rejected data leaves the course with no
        // tees, or only those parsed before the error.
        clearTees (course);

        if (data.equals ("")) {
            return (null);
        }

        String header = "version_1_golfcard_score_card_data;";
        if (!data.startsWith (header)) {
            return ("Invalid score card data.");
        }
        String data_without_header = data.substring (header.length ());

        String[] tee_groups = data_without_header.split (";");
        String counts_string = tee_groups[0];
        // split drops trailing empty strings, so a trailing ';' adds no group; the count group is
        // not counted as a tee.
        int num_tee_groups = tee_groups.length - 1;

        String[] data_list = counts_string.split (",");
        // Malformed counts throw NumberFormatException instead of returning a message, and a count
        // group without a comma throws ArrayIndexOutOfBoundsException.
        int num_tees = Integer.parseInt (data_list[0]);
        int num_holes = Integer.parseInt (data_list[1]);
        if (num_holes != course.num_holes) {
            return ("The score card data contains data for the incorrect number of holes.");
        }
        if (num_tees != num_tee_groups) {
            return ("The score card data contains the incorrect number of tees.");
        }

        course.tees = new ArrayList <Tee> ();
        for (int t = 1; t <= num_tee_groups; t++) {
            String tee_string = tee_groups[t];
            String [] tee_data = tee_string.split (",");
            // Each tee needs num_holes * 3 + 2 fields; for example, 18 holes needs 54 + 2 = 56
            // fields, and 9 holes needs 29.
            if (tee_data.length != ((course.num_holes * 3) + 2)) {
                return ("Incomplete data for tee");
            }

            String tee_name = tee_data[0];
            int tee_color_index = Integer.parseInt (tee_data[1]);
            // These arrays are always 18 long; for a 9-hole course, slots 9 to 17 stay zero.
            float[] tee_distances = new float[18];
            int[] tee_pars = new int[18];
            int[] tee_handicaps = new int[18];
            int data_index = 2;
            for (int hole = 0; hole < course.num_holes; hole++) {
                tee_distances[hole] = Float.parseFloat (tee_data[data_index++]);
            }
            for (int hole = 0; hole < course.num_holes; hole++) {
                tee_pars[hole] = Integer.parseInt (tee_data[data_index++]);
            }
            for (int hole = 0; hole < course.num_holes; hole++) {
                tee_handicaps[hole] = Integer.parseInt (tee_data[data_index++]);
            }

            Tee tee = new Tee ();
            tee.name = tee_name;
            tee.color_index = tee_color_index;
            tee.distances = tee_distances;
            tee.pars = tee_pars;
            tee.handicaps = tee_handicaps;

            // Appends at the end, so the tees keep the order they have in the string.
            course.tees.add(course.tees.size (), tee);
        }

        return (null);
    }

}
