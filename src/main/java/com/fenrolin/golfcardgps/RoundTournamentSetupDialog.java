/*
 * Asks whether to create a new tournament or enter an existing one and reports the choice only as
 * a result code: DIALOG_RESULT_CREATE_TOURNAMENT, DIALOG_RESULT_ENTER_TOURNAMENT, or
 * RESULT_CANCELED from back. Every path hands back the starting intent unchanged and finishes
 * immediately, so the caller decides what happens next from the code.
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
 * This class is used to let the user pick if a new tournament is created or an existing one is
 * entered.
 * 
 */

public class RoundTournamentSetupDialog extends Activity
{
	private ImageButton back_button;
	private Button create_tournament_button;
	private Button enter_tournament_button;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		
		// window title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.round_tournament_setup_dialog);
		
		// Result codes: 12 to create a tournament, 13 to enter one, and RESULT_CANCELED for back.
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
		
		create_tournament_button = (Button)findViewById(R.id.create_tournament_button);
		create_tournament_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// create a new tournament
				Intent intent = getIntent();
				// No extras are added; whatever the caller put on the starting intent is all it
				// gets back.
				setResult(Constants.DIALOG_RESULT_CREATE_TOURNAMENT, intent);
				
				finish();
			}
		});
		
		enter_tournament_button = (Button)findViewById(R.id.enter_tournament_button);
		enter_tournament_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// enter an existing tournament
				Intent intent = getIntent();
				// Set before finish so that this code is the one delivered to the caller's
				// onActivityResult.
				setResult(Constants.DIALOG_RESULT_ENTER_TOURNAMENT, intent);
				
				finish();
			}
		});
	}
}
