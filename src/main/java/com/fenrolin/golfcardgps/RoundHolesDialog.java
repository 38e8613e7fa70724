package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * This class is used to let the user pick if the hole scoring should be the front 9, the back 9, 
 * or the front 9 and back 9.
 * 
 */

public class RoundHolesDialog extends Activity
{
	private ImageButton back_button;
	private Button front_back_button;
	private Button front_only_button;
	private Button back_only_button;
		
	public RoundHolesDialog()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		
		// window title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.round_holes_dialog);
		
		// Result codes: 7 for front and back 9, 8 for front 9 only, 9 for back 9 only, and
		// RESULT_CANCELED for back. The caller must check these same numbers.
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
		
		front_back_button = (Button)findViewById(R.id.front_back_button);
		front_back_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// play the front and back 9
				Intent intent = getIntent();
				setResult(Constants.DIALOG_RESULT_FRONT_AND_BACK, intent);
				
				finish();
			}
		});
		
		front_only_button = (Button)findViewById(R.id.front_only_button);
		front_only_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// play the front 9
				Intent intent = getIntent();
				setResult(Constants.DIALOG_RESULT_FRONT_ONLY, intent);
				
				finish();
			}
		});
		
		back_only_button = (Button)findViewById(R.id.back_only_button);
		back_only_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// play the back 9
				Intent intent = getIntent();
				setResult(Constants.DIALOG_RESULT_BACK_ONLY, intent);
				
				finish();
			}
		});
	}
	
	/**
	 * Called by the system when the activity is started.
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
	 * @param bundle This is a bundle passed in
	 */
	@Override
	protected void onSaveInstanceState(Bundle bundle)
	{
		// Nothing else is saved, because the choice is returned at once and there is no state to
		// restore.
		super.onSaveInstanceState(bundle);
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
	 * Called by the system when the activity stops.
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
