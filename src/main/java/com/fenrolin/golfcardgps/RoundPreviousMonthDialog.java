/*
 * Lists the months that have saved rounds, as Round.getRoundMonthYearList reports them, and
 * returns the tapped row's year and month as int extras on the starting intent. Back returns that
 * intent unchanged.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * This class is used to let the user pick a month that has saved rounds.
 * 
 */

public class RoundPreviousMonthDialog extends Activity
{
	private ImageButton back_button;
	private ListView table_view;
	private ArrayList<String> month_list;   // entries are "year,month,rounds"
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		
		// window title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.round_previous_month_dialog);
		
		// Result codes: 1 with the "year" and "month" (1-12) extras, and RESULT_CANCELED for back.
		back_button = (ImageButton)findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// just return to the calling activity with no data
				Intent intent = getIntent();
				setResult(Activity.RESULT_CANCELED, intent);
				
				finish();
			}
		});
		
		// Kept in a field because the click listener maps a row position straight back to this
		// list.
		month_list = Round.getRoundMonthYearList();
		table_view = (ListView)findViewById(R.id.table_view);
		// The adapter is not kept, and setAdapter is not called here; only its constructor
		// receives table_view.
		new MonthListAdapter(this, table_view, month_list);
		table_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Only parts 0 and 1 are read, and the round count in part 2 is ignored.
				// Integer.parseInt throws if either part is not a plain integer.
				String[] month_data = month_list.get(position).split(",");
				
				Intent intent = getIntent();
				intent.putExtra("year", Integer.parseInt(month_data[0]));
				intent.putExtra("month", Integer.parseInt(month_data[1]));
				setResult(Constants.DIALOG_RESULT_NEXT, intent);
				
				finish();
			}
		});
	}
}
