package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Activity shown as a dialog. The user switches on up to three side games in order and gives each
 * active one a distinct name, and the result goes back in the launching intent.
 */
public class RoundSideGamesDialog extends Activity
{
	/**
	 * Ids passed to showDialog, dismissDialog and removeDialog; onCreateDialog builds the dialog
	 * for each.
	 */
	private final int         MESSAGE_DIALOG_ID    = 1;
	private final int         NAME_INPUT_DIALOG_ID = 2;
	private final int         NAME_LIST_DIALOG_ID  = 3;

	private boolean           is_sg1_active;
	private boolean           is_sg2_active;
	private boolean           is_sg3_active;
	private String            sg1_name;
	private String            sg2_name;
	private String            sg3_name;

	private CheckBox          sg1_check;
	private CheckBox          sg2_check;
	private CheckBox          sg3_check;
	private Button            sg1_button;
	private Button            sg2_button;
	private Button            sg3_button;
	private Button            next_button;
	private ImageButton       back_button;

	private String            dialog_message;
	private EditText          name_edit;
	private int               side_game_index;

	public RoundSideGamesDialog()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before setContentView; Android rejects window features requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  // we don't need the default title bar

		setContentView(R.layout.round_side_games_dialog);

		// Check and make sure golfcard data is loaded
		//
		if (GolfCardIO.golfcardDataLoaded() == false)
		{
			// What can do... GolfCard needs to be restarted.
			Toast.makeText(this, getString(R.string.load_error), Toast.LENGTH_LONG).show();

			Intent intent = getIntent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}

		// This activity can be interrupted and killed by the system
		// (i.e. to change from portrait to landscape mode)
		// so we will remember our state for good measure
		//
		if (savedInstanceState == null)
		{
			// No saved state exists, so this activity is probably
			// being launched for the first time, read parameters from bundle
			//
			Bundle extras = getIntent().getExtras();

			is_sg1_active = extras.getBoolean("is_sg1_active");
			is_sg2_active = extras.getBoolean("is_sg2_active");
			is_sg3_active = extras.getBoolean("is_sg3_active");
			sg1_name = extras.getString("sg1_name");
			sg2_name = extras.getString("sg2_name");
			sg3_name = extras.getString("sg3_name");
			// Before any button is pressed, the dialogs refer to game 1.
			side_game_index = 1;
		}
		else
		{
			is_sg1_active = savedInstanceState.getBoolean("is_sg1_active");
			is_sg2_active = savedInstanceState.getBoolean("is_sg2_active");
			is_sg3_active = savedInstanceState.getBoolean("is_sg3_active");
			sg1_name = savedInstanceState.getString("sg1_name");
			sg2_name = savedInstanceState.getString("sg2_name");
			sg3_name = savedInstanceState.getString("sg3_name");
			// Saved so a dialog rebuilt after recreation still refers to the game being edited.
			side_game_index = savedInstanceState.getInt("side_game_index");
		}

		// Set up the handler for the back button
		//
		back_button = (ImageButton) findViewById(R.id.back_button);
		back_button.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Cancelling returns the launching intent untouched, so the caller keeps its
				// previous settings.
				Intent intent = getIntent();
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		});

		// Set up the handler for the next button
		//
		next_button = (Button) findViewById(R.id.next_button);
		next_button.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = getIntent();
				intent.putExtra("is_sg1_active", is_sg1_active);
				intent.putExtra("is_sg2_active", is_sg2_active);
				intent.putExtra("is_sg3_active", is_sg3_active);
				intent.putExtra("sg1_name", sg1_name);
				intent.putExtra("sg2_name", sg2_name);
				intent.putExtra("sg3_name", sg3_name);

				// RESULT_FIRST_USER tells the caller the settings were accepted. Names of inactive
				// games are passed back unchanged and may be null.
				setResult(Activity.RESULT_FIRST_USER, intent);
				finish();
			}
		});

		// Set up the handler for the side game 1 button
		//
		sg1_button = (Button) findViewById(R.id.sg1_button);
		sg1_button.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				side_game_index = 1;
				getSideGameName();
			}
		});

		// Set up the handler for the side game 2 button
		//
		sg2_button = (Button) findViewById(R.id.sg2_button);
		sg2_button.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				side_game_index = 2;
				getSideGameName();
			}
		});

		// Set up the handler for the side game 3 button
		//
		sg3_button = (Button) findViewById(R.id.sg3_button);
		sg3_button.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				side_game_index = 3;
				getSideGameName();
			}
		});

		// Get the checkboxes
		//
		sg1_check = (CheckBox) findViewById(R.id.sg1_check);
		sg2_check = (CheckBox) findViewById(R.id.sg2_check);
		sg3_check = (CheckBox) findViewById(R.id.sg3_check);

		// Set the side game active states
		//
		sg3_check.setChecked(is_sg3_active);
		sg2_check.setChecked(is_sg2_active);
		sg1_check.setChecked(is_sg1_active);

		sg1_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean is_checked)
			{
				is_sg1_active = is_checked;

				// disallow inconsistent settings for side games
				//
				if (is_sg1_active == false)
				{
					is_sg2_active = false;
					is_sg3_active = false;
					sg2_check.setChecked(false);
					sg3_check.setChecked(false);
				}

				updateButtons();
			}
		});

		sg2_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean is_checked)
			{
				is_sg2_active = is_checked;

				if (is_sg2_active == false)
				{
					is_sg3_active = false;
					sg3_check.setChecked(false);
				}

				updateButtons();
			}
		});

		sg3_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean is_checked)
			{
				is_sg3_active = is_checked;

				updateButtons();
			}
		});

		// Update sg buttons given checkbox state
		//
		updateButtons();
	}

	/**
	 * Offers the stored names when there are any; otherwise goes straight to typing a new one.
	 */
	private void getSideGameName()
	{
		ArrayList<String> side_game_names;
		side_game_names = Round.getAllSideGameNames();

		if (side_game_names.size() > 0)
		{
			// Show let user pick side game name from a list (create a new
			// one using button if desired)
			//
			removeDialog(NAME_LIST_DIALOG_ID);
			showDialog(NAME_LIST_DIALOG_ID);
		}
		else
		{
			// Show only the dialog to create a new side game name
			//
			removeDialog(NAME_INPUT_DIALOG_ID);
			showDialog(NAME_INPUT_DIALOG_ID);
		}
	}
	
	/**
	 * Names of the other two games only, with nulls skipped. Re-entering the name the current game
	 * already has is therefore not rejected as a duplicate.
	 */
	private ArrayList<String> getSideGamesAlreadyRegistered()
	{
		// Get list of side games (excluding side game that
		// is being configured)
		//
		ArrayList<String> name_list = new ArrayList<String>();
		if ( (side_game_index != 1) && (sg1_name != null) )
		{
			name_list.add(sg1_name);
		}
		if ( (side_game_index != 2) && (sg2_name != null) )
		{
			name_list.add(sg2_name);
		}
		if ( (side_game_index != 3) && (sg3_name != null) )
		{
			name_list.add(sg3_name);
		}
		
		return name_list;
	}

	/**
	 * Called after every change to an active flag or a name, so enabled states, colours, labels
	 * and the Next button always match the fields.
	 */
	private void updateButtons()
	{
		sg1_button.setEnabled(is_sg1_active);
		// A checkbox is enabled only while the game before it is active, so games can only be
		// switched on in order 1, 2, 3.
		sg2_check.setEnabled(is_sg1_active);
		sg2_button.setEnabled(is_sg2_active);
		sg3_check.setEnabled(is_sg2_active);
		sg3_button.setEnabled(is_sg3_active);

		// Red marks a game that is active but still unnamed; an inactive game stays green even
		// with a null name.
		sg1_button.setBackgroundResource(((is_sg1_active == true) && (sg1_name == null)) ? R.drawable.red_button_large
				: R.drawable.green_button_large);
		sg1_button.setText((sg1_name == null) ? "unset" : sg1_name);
		sg2_button.setBackgroundResource(((is_sg2_active == true) && (sg2_name == null)) ? R.drawable.red_button_large
				: R.drawable.green_button_large);
		sg2_button.setText((sg2_name == null) ? "unset" : sg2_name);
		sg3_button.setBackgroundResource(((is_sg3_active == true) && (sg3_name == null)) ? R.drawable.red_button_large
				: R.drawable.green_button_large);
		sg3_button.setText((sg3_name == null) ? "unset" : sg3_name);

		// Next is enabled only when every active game has a name. Example: game 1 named and game 2
		// active but unnamed disables it.
		boolean next_enabled = true;
		next_enabled = ((is_sg1_active == true) && (sg1_name == null)) ? false : next_enabled;
		next_enabled = ((is_sg2_active == true) && (sg2_name == null)) ? false : next_enabled;
		next_enabled = ((is_sg3_active == true) && (sg3_name == null)) ? false : next_enabled;
		next_button.setEnabled(next_enabled);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		System.gc();

		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		AlertDialog.Builder builder;

		switch (id)
		{
			case MESSAGE_DIALOG_ID:
			{
				builder = new AlertDialog.Builder(this);
				// The message is read when the dialog is first built.
				builder.setMessage(dialog_message).setCancelable(false).setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});

				dialog = builder.create();
				break;
			}
			case NAME_INPUT_DIALOG_ID:
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.input_name_dialog, (ViewGroup) findViewById(R.id.layout_root));

				// Get references to dialog items
				//
				name_edit = (EditText) layout.findViewById(R.id.name_edit);
				Button ok_button = (Button) layout.findViewById(R.id.ok_button);
				Button cancel_button = (Button) layout.findViewById(R.id.cancel_button);
				TextView title_label = (TextView) layout.findViewById(R.id.title_label);

				// Determine the name of side game being edited
				//
				String title = "Side Game " + side_game_index;
				// An index outside 1..3 leaves the name null, so the edit field starts empty.
				String side_game_name = null;
				if (side_game_index == 1)
				{
					side_game_name = sg1_name;
				}
				else if (side_game_index == 2)
				{
					side_game_name = sg2_name;
				}
				else if (side_game_index == 3)
				{
					side_game_name = sg3_name;
				}

				title_label.setText(title);
				name_edit.setText(side_game_name);

				name_edit.setHint("side game");
				name_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

				// Set click listener for ok button
				ok_button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						boolean allow_empty = false;
						boolean is_email_input = false;
						boolean is_password_input = false;
						// Surrounding spaces are trimmed before validation and before the
						// duplicate check. A null error message means the name is accepted.
						String sg_name = name_edit.getText().toString().trim();
						String error_message = MyTextUtils.validateInputText(sg_name, allow_empty, is_email_input, is_password_input, null, null);
						if ( error_message == null )
						{
							// Make sure side game name doesn't match
							// any of the already registered side games
							//
							boolean found = false;
							ArrayList<String> registered_games = getSideGamesAlreadyRegistered();
							for(int i = 0 ; i < registered_games.size(); i++)
							{
								if ( sg_name.equals(registered_games.get(i)) )
								{
									found = true;
									break;
								}
							}

							// Returning here leaves the input dialog open with the text intact.
							// The comparison is exact and case-sensitive, after trimming.
							if ( found == true )
							{
								Toast.makeText(RoundSideGamesDialog.this, "Side game name already used.", Toast.LENGTH_LONG).show();
								return;
							}
							
							// Dismissed, not removed. The next open through getSideGameName
							// removes and rebuilds it.
							dismissDialog(NAME_INPUT_DIALOG_ID);

							// Update the side game that is being edited
							//
							if (side_game_index == 1)
							{
								sg1_name = sg_name;
							}
							else if (side_game_index == 2)
							{
								sg2_name = sg_name;
							}
							else if (side_game_index == 3)
							{
								sg3_name = sg_name;
							}

							updateButtons();
						}
						else
						{
							Toast.makeText(RoundSideGamesDialog.this, error_message, Toast.LENGTH_LONG).show();
						}
					}
				});

				// Set click listener for cancel button
				cancel_button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Cancel returns to the list only when stored names exist; otherwise it
						// just closes.
						dismissDialog(NAME_INPUT_DIALOG_ID);

						// Go back to list of side games if they already exist
						//
						ArrayList<String> side_game_names;
						side_game_names = Round.getAllSideGameNames();
						if (side_game_names.size() > 0)
						{
							showDialog(NAME_LIST_DIALOG_ID);
						}
					}
				});

				builder = new AlertDialog.Builder(this);
				builder.setView(layout);
				builder.setCancelable(false);

				dialog = builder.create();
				break;
			}
			case NAME_LIST_DIALOG_ID:
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.name_list_dialog, (ViewGroup) findViewById(R.id.layout_root));

				// Get references to dialog items
				//
				ListView name_list = (ListView) layout.findViewById(R.id.name_list);
				Button new_name_button = (Button) layout.findViewById(R.id.new_name_button);
				Button cancel_button = (Button) layout.findViewById(R.id.cancel_button);
				TextView title_label = (TextView) layout.findViewById(R.id.title_label);

				// Determine the name of side game being edited
				//
				String title = "Side Game " + side_game_index;
				title_label.setText(title);

				// Add side game names to a list
				//
				ArrayList<String> side_game_names;
				side_game_names = Round.getAllSideGameNames();
				
				ArrayList<String> registered_games;
				registered_games = getSideGamesAlreadyRegistered();
				
				NameListAdapter name_list_adapter = new NameListAdapter(this, name_list, side_game_names, registered_games);

				// Set item click listener for name list
				name_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						ArrayList<String> side_game_names;
						side_game_names = Round.getAllSideGameNames();

						// position indexes a fresh copy of the list, so it must be in the same
						// order as the list given to the adapter.
						String sg_name = side_game_names.get(position);
						
						// Make sure the side game name doesn't match
						// one of the side games already registered
						//
						boolean found = false;
						ArrayList<String> registered_games = getSideGamesAlreadyRegistered();
						
						for(int i = 0 ; i < registered_games.size(); i++)
						{
							if ( sg_name.equals(registered_games.get(i)) )
							{
								found = true;
								break;
							}
						}

						// On a duplicate the list stays open so another name can be picked.
						if ( found == true )
						{
							Toast.makeText(RoundSideGamesDialog.this, "Side game name already used.", Toast.LENGTH_LONG).show();
						}
						else
						{
							// Set the side game that is being edited
							//
							if (side_game_index == 1)
							{
								sg1_name = sg_name;
							}
							else if (side_game_index == 2)
							{
								sg2_name = sg_name;
							}
							else if (side_game_index == 3)
							{
								sg3_name = sg_name;
							}

							updateButtons();

							dismissDialog(NAME_LIST_DIALOG_ID);
						}
					}
				});

				// Set click listener for the new name button
				new_name_button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						dismissDialog(NAME_LIST_DIALOG_ID);

						// Rebuilt, so the input dialog shows the title and name of the game
						// being edited now.
						removeDialog(NAME_INPUT_DIALOG_ID);
						showDialog(NAME_INPUT_DIALOG_ID);
					}
				});

				// Set click listener for cancel button
				cancel_button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Closes without changing the name of the game being edited.
						dismissDialog(NAME_LIST_DIALOG_ID);
					}
				});

				builder = new AlertDialog.Builder(this);
				builder.setView(layout);
				builder.setCancelable(false);

				dialog = builder.create();
				break;
			}
			default:
			{
				dialog = null;
				break;
			}
		}

		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Keys match the launch extras, so onCreate reads both sources the same way.
		outState.putBoolean("is_sg1_active", is_sg1_active);
		outState.putBoolean("is_sg2_active", is_sg2_active);
		outState.putBoolean("is_sg3_active", is_sg3_active);
		outState.putString("sg1_name", sg1_name);
		outState.putString("sg2_name", sg2_name);
		outState.putString("sg3_name", sg3_name);
		outState.putInt("side_game_index", side_game_index);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

}
