/*
 * Supplies list rows straight from the shared Course store by index, so the count and items follow
 * the in-memory list as soon as the adapter is notified. The constructor attaches it to its list
 * view, and setEditMode switches delete icons on or off. Each row shows a facility header only for
 * the first course at that facility, the address, and a summary of holes, marked holes, traced
 * holes and tees.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class CourseListAdapter extends BaseAdapter
{
		private boolean in_delete_mode;
		private Activity activity;
		
        public CourseListAdapter(Activity context, ListView listview)
        {
        	activity = context;
        	in_delete_mode = false;
        	listview.setAdapter(this);
        }
        
        @Override
		public int getCount()
		{
			int count = Course.courseCount();
			return(count);
		}
		
        @Override
		public Object getItem(int position)
		{
			Course course = Course.getCourseByIndex(position);
			return(course);
		}
		
        /**
         * The row position doubles as the item id.
         */
        @Override
		public long getItemId(int i)
		{
			return(i);
		}
		
		/**
		 * Notifying redraws the visible rows so delete icons appear or vanish at once.
		 */
		public void setEditMode(boolean is_in_delete_mode)
		{
			in_delete_mode = is_in_delete_mode;
			notifyDataSetChanged();
		}
		
        @Override
        public View getView(int position, View cell, ViewGroup parent)
        {
        		LinearLayout facility_layout;
            ImageView delete_image;
            TextView facility_text;
            TextView address_text;
            TextView course_text;
            TextView num_holes_text;
            
            // Recycled cells are reused, and a new row is inflated only when none is passed in.
            if (cell == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                cell = inflater.inflate(R.layout.course_list_row, null);
            }
            
            facility_layout = (LinearLayout)cell.findViewById(R.id.facility_layout);
            delete_image = (ImageView)cell.findViewById(R.id.delete_image);
            facility_text = (TextView)cell.findViewById(R.id.facility_text);
            address_text = (TextView)cell.findViewById(R.id.address_text);
            course_text = (TextView)cell.findViewById(R.id.course_text);
            num_holes_text = (TextView)cell.findViewById(R.id.num_holes_text);
            
            delete_image.setImageResource(R.drawable.delete);
            delete_image.setVisibility(in_delete_mode ? View.VISIBLE : View.GONE);
          
             Course course = Course.getCourseByIndex(position);
             
             facility_text.setText(course.facility);
             
             // Gives "country, state, city", or "country, city" when the state is empty.
             String address_str = course.country + ", " + course.state + ", ";
             address_str += course.city;
             if (course.state.equals("")) {
            	 	address_str = course.country + ", " + course.city;
             }
             address_text.setText(address_str);
             
             // Hiding the header on later courses groups consecutive courses under one facility
             // name.
             if (Course.firstCourseAtFacility(course)) {
               facility_layout.setVisibility(View.VISIBLE);
             }
             else {
               facility_layout.setVisibility(View.GONE);
             }
             
             course_text.setText(course.course);
             
             int num_traced_holes = RangeFinderUtils.numTracedHoles(course);
             int num_tees = (course.tees == null) ? 0 : course.tees.size();
             // A hole counts as marked when it has at least one marker.
             int num_marked_holes = 0;
             for (int hole_index = 0; hole_index < course.num_holes; hole_index++) {
            	 if (course.markers[hole_index].marker_list != null && course.markers[hole_index].marker_list.size() > 0)
            		 num_marked_holes++;
             }
             // E.g. "18 holes (12 marked, 10 traced, 1 tee)"; any count other than one, including
             // zero, gives "tees".
             String info_str = course.num_holes + " holes";
             info_str += " (" + num_marked_holes + " marked";
             info_str += ", " + num_traced_holes + " traced";
             info_str += ", " + num_tees + " tee" + ((num_tees != 1) ? "s)" : ")");
             num_holes_text.setText(info_str);
             
             return cell;
        }
}
