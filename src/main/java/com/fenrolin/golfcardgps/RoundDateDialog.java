package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * This class is used to let the user pick a date.
 * 
 */

public class RoundDateDialog extends Activity
{
	/**
	 * Kept in MyDateUtils units; 0 means no date has been set yet.
	 */
	private int round_date;      // the current date to display, or the result
	private String title;        // title for the date calendar
	private ImageButton back_button;
	private Button next_button;
	private TextView date_title;
	private DatePicker date_picker;
		
	public RoundDateDialog()
	{
	}
	
	/**
	 * Called by the system when the activity is first created.
	 * @param savedInstanceState Save the instance state if it has been destroyed by the OS
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		
		// window title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.round_date_dialog);
		
		if (savedInstanceState == null)
		{
			// getting the date and title
			Bundle extras = getIntent().getExtras();
			round_date = extras.getInt("round_date");
			title = extras.getString("title");
		}
		else
		{
			// use saved data to restore activity
			round_date = savedInstanceState.getInt("round_date");
			title = savedInstanceState.getString("title");
		}
		
		// if the date is not yet set, then use the current date
		if (round_date == 0)
		{
			round_date = MyDateUtils.unixTime();
		}
		
		date_title = (TextView)findViewById(R.id.date_title);
		date_title.setText(title);
		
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
		
		next_button = (Button)findViewById(R.id.next_button);
		next_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// get the selected date unixtime
				int day = date_picker.getDayOfMonth();
				int month = date_picker.getMonth() + 1;   // added 1 because we want January = 1, not January = 0
				int year = date_picker.getYear();
				// Month and day are zero-padded to two digits, so month 3 and day 7 become "03"
				// and "07", which is the form YYYYMMDDToDate is given.
				String date_str = "" + year + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day;
				round_date = MyDateUtils.YYYYMMDDToDate(date_str);

				Intent intent = getIntent();
				intent.putExtra("round_date", round_date);
				// Result code 1 with the "round_date" extra means a date was picked. Back returns
				// RESULT_CANCELED.
				setResult(Constants.DIALOG_RESULT_NEXT, intent);
				
				finish();
			}
		});
		
		// Assigned after the next button's listener is set up. That listener reads date_picker
		// only when tapped, after onCreate has finished.
		date_picker = (DatePicker)findViewById(R.id.date_picker);
        int year = MyDateUtils.getYear(round_date);
    	int month = MyDateUtils.getMonth(round_date) - 1;   // we subtract 1 because DatePicker wants January = 0
    	int day = MyDateUtils.getDayOfMonth(round_date);
    	date_picker.updateDate(year, month, day);
	}
	
	/**
	 * Called by the system when the activity starts.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();		
	}
	
	/**
	 * Called by the system when the activity resumes.
	 */
	@Override
	protected void onResume()
	{
		// try and garbage collect
		System.gc();
		
		super.onResume();
	}
	
	/**
	 * Called by the system when we need to save data due to the activity being destroyed.
	 * @param bundle Pass in a bundle
	 */
	@Override
	protected void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		
		bundle.putInt("round_date", round_date);
		bundle.putString("title", title);
	}
		
	/**
	 * Called by the system when the activity needs to pause.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	/**
	 * Called by the system when the activity needs to stop.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Called by the system when the activity is being destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
