/*
 * Shows one row per month, each with a month label and a count of rounds. Every entry in
 * month_list is a comma string of the form "year,month,rounds", with the month from 1 to 12.
 * getView splits and parses the entry, so "2012,5,3" is shown as "May 2012" and "3 rounds". The
 * constructor attaches the adapter to the given list view and keeps the caller's list, reading it
 * on each call.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class MonthListAdapter extends BaseAdapter  
{
	private Activity activity;
	private ArrayList<String> month_list;

	public MonthListAdapter(
			Activity context, 
			ListView listview,
			ArrayList<String> month_list)
	{
		activity = context;
		this.month_list = month_list;
		listview.setAdapter(this);
	}

	public int getCount() 
	{
		int count = month_list.size();
		return count;
	}

	/**
	 * Returns the raw comma string, not the parsed values.
	 */
	public Object getItem(int index) 
	{
		String text = month_list.get(index);
		return text;
	}

	public long getItemId(int position) 
	{
		return position;
	}

	public View getView(int index, View item_view, ViewGroup parent) 
	{
		if (item_view == null)
		{
			// Inflate an XML file
			LayoutInflater xml_layout = LayoutInflater.from(activity);
			item_view = xml_layout.inflate(R.layout.month_list_row, null);
		}

		// Get GUI components
		TextView month_text = (TextView)item_view.findViewById(R.id.month_text);
		TextView rounds_text = (TextView)item_view.findViewById(R.id.rounds_text);

		// An entry with fewer than three parts or a part that is not a number throws here, while
		// the row is being drawn.
		String[] month_data = month_list.get(index).split(",");

		int year = Integer.parseInt(month_data[0]);
		int month = Integer.parseInt(month_data[1]);
		int num_rounds = Integer.parseInt(month_data[2]);

		String month_name;
		// Any month outside 1 to 11, including 0 or 13, falls through to "Dec".
		if (month == 1) month_name = "Jan";
		else if (month == 2) month_name = "Feb";
		else if (month == 3) month_name = "Mar";
		else if (month == 4) month_name = "Apr";
		else if (month == 5) month_name = "May";
		else if (month == 6) month_name = "Jun";
		else if (month == 7) month_name = "Jul";
		else if (month == 8) month_name = "Aug";
		else if (month == 9) month_name = "Sep";
		else if (month == 10) month_name = "Oct";
		else if (month == 11) month_name = "Nov";
		else month_name = "Dec";

		// Set month name
		month_text.setText(month_name + " " + year);

		// Set number of rounds
		if (num_rounds == 1)
			rounds_text.setText("1 round");
		else
			rounds_text.setText(num_rounds + " rounds");
		
		// Return the view
		return item_view;
	}
}
