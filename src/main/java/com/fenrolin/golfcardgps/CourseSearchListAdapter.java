/*
 * Shows only the courses whose is_visible flag is set, from a list shared by reference with
 * CourseSearch, mapping each row position to the n-th visible course by scanning from the start.
 * Each row shows facility, course, city and hole counts, plus the distance from the last location
 * given to setCurrentLocation, in kilometers or miles according to a saved preference. The
 * activity must call setCurrentCourseList again whenever it replaces the list.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class CourseSearchListAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<Course> course_list;
	private boolean got_current_location;
	private double current_latitude;
	private double current_longitude;
	
	/**
	 * The adapter attaches itself to the given list view, so the caller does not call setAdapter.
	 */
	public CourseSearchListAdapter(Activity context, ListView listview) {
		super();
	
		activity = context;
		got_current_location = false;
		listview.setAdapter(this);
	}
	
	/**
	 * Passing false hides distances on rows drawn afterwards, and the coordinates are then unused.
	 */
	public void setCurrentLocation(boolean got_location, double latitude, double longitude) {
		current_latitude = latitude;
		current_longitude = longitude;
		got_current_location = got_location;
	}
	
	/**
	 * Keeps the reference rather than a copy, so visibility flags set by the activity show on the
	 * next redraw.
	 */
	public void setCurrentCourseList(ArrayList<Course> downloaded_course_list) {
		course_list = downloaded_course_list;
	}
	
	/**
	 * Counts only visible courses and rescans the whole list on every call; it returns zero when
	 * no list is set.
	 */
	public int getCount() {
		int count = 0;
		if (course_list != null) {
			int index;
			int num_courses = course_list.size();
			
			for(index=0; index<num_courses; index++) {
				Course course = course_list.get(index);
				if (course.is_visible)
					count++;
			}
		}
		return count;
	}

	/**
	 * Uses the same visible-position scan as getView and returns null when no visible course has
	 * that position.
	 */
	public Object getItem(int index) {
		Object retval = null;
		
		if (course_list != null) {
			int visible_index;
			int num_courses = course_list.size();
			visible_index = 0;
			for(int idx=0; idx<num_courses; idx++) {
				Course course = course_list.get(idx);
            	    			
				if (course.is_visible) {
					if (visible_index == index) {
						retval = course;
                		break;
					}
					visible_index++;
				}
			}
		}
		return retval;
	}

	/**
	 * Returns the visible position itself, not a course id.
	 */
	public long getItemId(int i) {
		return i;
	}

	public View getView(int index, View item_view, ViewGroup parent) {
		// A recycled row view is reused, and only its texts are overwritten below.
		if (item_view == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			item_view = inflater.inflate(R.layout.course_search_list_row, null);
		}

		TextView facility_text = (TextView)item_view.findViewById(R.id.facility_text);
		TextView course_text = (TextView)item_view.findViewById(R.id.course_text);
		TextView holes_text = (TextView)item_view.findViewById(R.id.holes_text);
		TextView distance_text = (TextView)item_view.findViewById(R.id.distance_text);
		TextView city_text = (TextView)item_view.findViewById(R.id.city_text);
		Course course = null;
		
		// Retrieve our current Course, based on the List element index.
		if (course_list != null) {
			int visible_index;
			int num_courses = course_list.size();
			visible_index = 0;
			for(int idx=0; idx<num_courses; idx++) {
				Course cur_course = course_list.get(idx);
            	
				if (cur_course.is_visible) {
					if (visible_index == index) {
						course = cur_course;
						break;
					}
					visible_index++;
				}
			}
		}
		
		facility_text.setText(course.facility);
		course_text.setText(course.course);
		city_text.setText(course.city);

		holes_text.setText(String.valueOf(course.num_holes) + " holes (" +
			course.num_holes + " marked, " +
			course.num_holes_traced + " traced, " +
			course.num_tees + " tee" + ((course.num_tees != 1) ? "s)" : ")"));
		
    	if (got_current_location) {
    		SharedPreferences user_preferences = activity.getSharedPreferences("GolfCard_Preferences", Activity.MODE_PRIVATE);
    		// If the preference is missing it defaults to 1, so miles are shown unless kilometers
    		// were chosen.
    		int units_index = user_preferences.getInt("distance_units_key", 1);
    		float dist;

    		dist = RangeFinderUtils.gpsDistance(course.latitude, course.longitude, current_latitude, current_longitude);
    		// The distance is treated as meters: it is divided by 1000 for kilometers, then scaled
    		// for miles, and both are truncated. Example: 12500 gives "12 kilometers", or 12.5 ×
    		// 0.6213712 ≈ 7.77, shown as "7 miles".
    		dist /= 1000.0f;
    		// Units index 0 shows kilometers, anything else shows miles.
        	if (units_index == 0)
        		distance_text.setText(String.valueOf((int)dist) + " kilometers");
        	else {
        		dist *= 0.6213712f;
        		distance_text.setText(String.valueOf((int)dist) + " miles");
        	}
    	}
    	else {
    		distance_text.setText("");
    	}
    	
		return item_view;
	}
}
