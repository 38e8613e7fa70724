/*
 * Fills a list view with one row per marker of a single hole of a course, showing the marker's
 * name, its distance from the golfer and an arrow turned toward it. The constructor attaches the
 * adapter to the list. setCourseAndHoleIndex and setGolferValid then store the hole and the
 * golfer's position, which getCount and getView read on each redraw. Neither setter redraws the
 * list by itself.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class MarkerListAdapter extends BaseAdapter  
{
	private Activity activity;
	private Context my_context;
	private Course course;
	/**
	 * Index into course.markers; getCount treats a negative value as a hole with no rows.
	 */
	private int hole_index;
	/**
	 * When false, placed markers show an empty distance and no arrow, and golfer_lat and
	 * golfer_lon are not read.
	 */
	private boolean golfer_is_valid;
	private double golfer_lat;
	private double golfer_lon;


	public MarkerListAdapter(Activity context, ListView listview)
	{
		activity = context;
		my_context = context;
		course = null;
		hole_index = 0;
		golfer_is_valid = false;
		listview.setAdapter(this);
	}

	/**
	 * Returns zero when no course is set, the index is negative, or the hole has no marker list.
	 * getView dereferences these without checks, so with a zero count it is not asked for any row.
	 */
	public int getCount() 
	{
		if (course != null && hole_index >= 0)
		{
			Course.Markers markers = course.markers[hole_index];

			if (markers != null)
			{
				ArrayList<Course.Marker> marker_list = markers.marker_list;
				if (marker_list != null)
				{
					return marker_list.size();
				}
			}
		}

		return 0;
	}

	public void setCourseAndHoleIndex(Course course, int hole_index)
	{
		this.course = course;
		this.hole_index = hole_index;
	}

	public void setGolferValid(boolean golfer_is_valid, double golfer_lat, double golfer_lon)
	{
		this.golfer_is_valid = golfer_is_valid;
		this.golfer_lat = golfer_lat;
		this.golfer_lon = golfer_lon;
	}

	public Object getItem(int position) 
	{
		return null;
	}

	public long getItemId(int position) 
	{
		return position;
	}

	/**
	 * A recycled item_view still holds the previous row's arrow image, which is why arrow
	 * visibility is set on both branches at the end.
	 */
	public View getView(int index, View item_view, ViewGroup parent) 
	{
		if (item_view == null)
		{
			// Inflate an XML file
			LayoutInflater inflater = LayoutInflater.from(activity);
			item_view = inflater.inflate(R.layout.marker_list_row, null);
		}

		// Get GUI components
		TextView marker_name_view = (TextView)item_view.findViewById(R.id.marker_name_text);
		TextView distance_view = (TextView)item_view.findViewById(R.id.distance_text);
		ImageView arrow_view = (ImageView)item_view.findViewById(R.id.arrow_view);

		// Get text to display
		String distance_text = my_context.getString(R.string.unmarked);
		SharedPreferences prefs = my_context.getSharedPreferences(
				"GolfCard_Preferences", Context.MODE_PRIVATE);
		// Units are read from preferences for every row, so a changed setting shows at the next
		// redraw; yards are used if nothing is stored.
		int units = prefs.getInt("distance_units_key", 
				Constants.UNITS_YARDS);

		Course.Markers markers = course.markers[hole_index];
		ArrayList<Course.Marker> marker_list = markers.marker_list;
		Course.Marker marker = marker_list.get(index);

		float angle = 0f;
		boolean show_arrow = false;

		// A negative horizontal accuracy marks a marker with no position; its row keeps the
		// unmarked text and gets no arrow.
		if (marker.horizontal_accuracy >= 0.0)
		{
			if (golfer_is_valid)
			{
				double distance_from_golfer_in_meters = 
					RangeFinderUtils.gpsDistance(
							golfer_lat, golfer_lon, 
							marker.latitude, marker.longitude);

				distance_text = 
					RangeFinderUtils.distanceToText(
							(float)distance_from_golfer_in_meters, 
							units);

				// The arrow angle is measured against the first center-of-green marker of this
				// hole. If there is no such marker, no arrow is shown.
				Course.Marker green_marker = RangeFinderUtils.getMarker(
						course, hole_index, Constants.MARKER_CENTER_OF_GREEN, 0);
				if (green_marker != null)
				{
					angle = RangeFinderUtils.markerAngleFromGolfer(
							golfer_lon, golfer_lat,
							green_marker.longitude, green_marker.latitude,
							marker.longitude, marker.latitude);
					show_arrow = true;
				}
			}
			else
				distance_text = "";
		}

		// Set the marker's name
		marker_name_view.setText(
				RangeFinderUtils.getFullMarkerName(
						marker.type));

		// Set the distance to the marker
		distance_view.setText(distance_text);

		if (show_arrow)
		{
			// Red is the fallback for any type not listed below: the three green markers get
			// green, the furthest tee yellow, and the two fairway markers white.
			int arrow_resource_id = R.drawable.marker_arrow_red;
			if (marker.type == Constants.MARKER_CENTER_OF_GREEN ||
					marker.type == Constants.MARKER_BACK_OF_GREEN ||
					marker.type == Constants.MARKER_FRONT_OF_GREEN)
			{
				arrow_resource_id = R.drawable.marker_arrow_green;
			}
			else if (marker.type == Constants.MARKER_FURTHEST_TEE)
			{
				arrow_resource_id = R.drawable.marker_arrow_yellow;
			}
			else if (marker.type == Constants.MARKER_FAIRWAY1 ||
					marker.type == Constants.MARKER_FAIRWAY2)
			{
				arrow_resource_id = R.drawable.marker_arrow_white;
			}
			// The image is rotated by the negated angle, so an angle of 30 rotates the arrow
			// bitmap by -30.
			BitmapDrawable rotated_arrow_image =
				ImageUtils.rotateImage(
						my_context, 
						arrow_resource_id,
						-angle);

			arrow_view.setImageDrawable(rotated_arrow_image);
			// The other branch uses INVISIBLE rather than GONE, so the arrow's space stays in the
			// row layout.
			arrow_view.setVisibility(View.VISIBLE);
		}
		else
			arrow_view.setVisibility(View.INVISIBLE);

		// Return the view
		return item_view;
	}
}
