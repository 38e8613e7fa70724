package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * This class shows the app's info screen with its version.
 * 
 */

public class InfoScreen extends Activity
{
	private ImageButton back_button;
	private TextView version_text;
		
	public InfoScreen()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		
		// window title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.info);
		
		back_button = (ImageButton)findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		version_text = (TextView)findViewById(R.id.version_text);
		version_text.setText(getString(R.string.Current_Version));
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
