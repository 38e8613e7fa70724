/*
 * Asks whether a nine-hole tournament uses the front or the back nine and answers only through the
 * result code, adding no extras: DIALOG_RESULT_FRONT_ONLY, DIALOG_RESULT_BACK_ONLY, or
 * RESULT_CANCELED from back. Each of the three buttons sets its code on the starting intent and
 * finishes at once, so the caller must decide from the code alone.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * This class is used to let the user pick if a 9 hole tournament is played on the front 9 or the
 * back 9.
 * 
 */

public class RoundTournamentHolesDialog extends Activity
{
	private ImageButton back_button;
	private Button front_nine_button;
	private Button back_nine_button;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		
		// window title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.round_tournament_holes_dialog);
		
		// Result codes: 8 for front 9, 9 for back 9, and RESULT_CANCELED for back.
		back_button = (ImageButton)findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// just return to the calling activity with no data
				Intent intent = getIntent();
				// Returning getIntent sends back whatever extras the caller put on it, together
				// with the code.
				setResult(Activity.RESULT_CANCELED, intent);
				
				finish();
			}
		});
		
		front_nine_button = (Button)findViewById(R.id.front_nine_button);
		front_nine_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// play the front 9
				Intent intent = getIntent();
				// setResult must come before finish, because a result set after finish is not
				// delivered to the caller.
				setResult(Constants.DIALOG_RESULT_FRONT_ONLY, intent);
				
				finish();
			}
		});
		
		back_nine_button = (Button)findViewById(R.id.back_nine_button);
		back_nine_button.setOnClickListener(new View.OnClickListener()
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
}
