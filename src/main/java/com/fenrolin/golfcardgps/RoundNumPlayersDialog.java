/*
 * Offers one button per player count and returns the chosen count under the num_players extra, on
 * the same intent that started the screen, so any extras the caller sent come back as well. Back
 * returns that intent without the extra.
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
 * This class is used to let the user pick the number of players in the round, 1 to
 * Constants.MAX_PLAYERS.
 * 
 */

public class RoundNumPlayersDialog extends Activity
{
	private ImageButton back_button;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		
		// window title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.round_num_players_dialog);
		
		// Result codes: 1 with the "num_players" extra, and RESULT_CANCELED (0) for back.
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
		
		// button i+1 picks i+1 players
		int[] button_ids = {R.id.one_button, R.id.two_button, R.id.three_button, R.id.four_button,
				R.id.five_button, R.id.six_button, R.id.seven_button, R.id.eight_button};
		for (int i = 0; i < Constants.MAX_PLAYERS; i++)
		{
			// Each pass makes a fresh final copy, so each listener keeps its own count: pass i=2
			// wires three_button to 3.
			final int num_players = i + 1;
			// Only the first Constants.MAX_PLAYERS ids in button_ids are looked up and wired.
			Button button = (Button)findViewById(button_ids[i]);
			button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = getIntent();
					intent.putExtra("num_players", num_players);
					setResult(Constants.DIALOG_RESULT_NEXT, intent);
					
					finish();
				}
			});
		}
	}
}
