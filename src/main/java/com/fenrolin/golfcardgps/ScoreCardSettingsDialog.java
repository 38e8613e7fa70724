/*
 * Binds four spinners to four int preferences in the shared GolfCard preference file through
 * setupSpinner, which shows the stored value and writes each new pick back at once. Nothing goes
 * back to the caller: back only finishes with RESULT_CANCELED, and picks already made stay saved.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

/**
 * This class is used to let the user pick the score card settings. Each spinner shows and writes
 * one int preference; the score card redraws with them when it resumes.
 * 
 */

public class ScoreCardSettingsDialog extends Activity
{
	private ImageButton back_button;
	private SharedPreferences prefs;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		
		// window title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.score_card_settings_dialog);
		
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
		
		// The defaults are the ones the readers of each key use. The list positions are the stored
		// values: strokes 0 handicap differential, 1 full handicap, 2 none; size 0 to 3; contrast
		// 0 light, 1 dark; units 0 meters, 1 yards, 2 feet.
		prefs = getSharedPreferences(Constants.GOLFCARD_PREFS, MODE_PRIVATE);
		setupSpinner(R.id.strokes_method_spinner, R.array.strokes_method_list, "strokes_method_key", Constants.HANDICAP_DIFFERENTIAL);
		setupSpinner(R.id.font_size_spinner, R.array.font_size_list, "scorecard_size_key", Constants.FONT_SIZE_MEDIUM);
		setupSpinner(R.id.color_mode_spinner, R.array.color_mode_list, "scorecard_contrast_key", 0);
		setupSpinner(R.id.distance_units_spinner, R.array.distance_units_list, "distance_units_key", Constants.UNITS_YARDS);
	}
	
	/**
	 * Ties one spinner to one preference. The stored int is used directly as the list position,
	 * and the chosen position is stored as the int, so the order of the array resource defines
	 * what each stored value means.
	 */
	private void setupSpinner(int spinner_id, int list_id, final String key, int default_value)
	{
		Spinner spinner = (Spinner)findViewById(spinner_id);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, list_id, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// An unset key shows default_value. If the listener later reports this preset position, it
		// only writes back the value read here, which stores default_value for a key that was
		// unset.
		spinner.setSelection(prefs.getInt(key, default_value));
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
			{
				SharedPreferences.Editor prefs_editor = prefs.edit();
				prefs_editor.putInt(key, position);
				// commit writes synchronously, so the value is saved before the next pick arrives
				// or this screen finishes.
				prefs_editor.commit();
			}
			public void onNothingSelected(AdapterView<?> parent)
			{
				// Do nothing...
			}
		});
	}
}
