/*
 * Shows the info layout with a back button that only finishes, and fills version_text from the
 * Current_Version string resource, so the shown version changes only when that resource does.
 */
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
		// No result is ever set, so a caller that started this screen for a result gets
		// RESULT_CANCELED.
		version_text.setText(getString(R.string.Current_Version));
	}
}
