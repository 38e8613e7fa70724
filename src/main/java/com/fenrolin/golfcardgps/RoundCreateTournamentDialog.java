package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * This class is for creating a tournament using an HTTP request. It allows the user to enter the leader of the tournament, the tournament name, and the number of holes.
 * 
 */

public class RoundCreateTournamentDialog extends Activity implements Runnable
{
	private int round_date;                    // the date for the round
	private String leader_name;                // the name of the tournament leader
	private String tournament_name;            // the name of the tournament
	private boolean save_and_exit;             // true if we should save all current settings and exit the activity
	private int num_holes;                     // the number of holes
	
	private Spinner holes_spinner;
	private Button leader_button;
	private Button name_button;
	private Button register_button;

	private String dialog_message;  // message for MESSAGE_DIALOG_ID dialog
	private final int MESSAGE_DIALOG_ID = 1;
	private final int NAME_INPUT_DIALOG_ID = 2;
	private final int NAME_LIST_DIALOG_ID = 3;
	
	private ArrayAdapter<String> num_holes_spinner_adapter;
	private ImageButton back_button;
	private ProgressDialog progress_dialog;
	private EditText name_edit;             // the input text for the NAME_INPUT_DIALOG_ID dialog
	private boolean name_is_for_leader;     // true if the tapped button was for the tournament leader, false if it was for the tournament name

	/**
	 * Default constructor. 
	 */
	public RoundCreateTournamentDialog()
	{
	}
		
	// This handles the message received from the worker thread.
	private Handler thread_handler = new Handler()
	{
		@Override
		public void handleMessage(Message ui_message)
		{
			if (ui_message != null)
			{
				Bundle bundle = ui_message.getData();
				String message_type = bundle.getString("Message Type");
				String message_text = bundle.getString("Message Text");
				
				// when we get the message, then we don't need the progress bar
				progress_dialog.dismiss();
				
				// The bundle always holds both keys because sendMessageToMainThread puts them.
				// Only "Failed" and "Success" are acted on; any message still closes the progress
				// dialog above.
				if (message_type.equals("Failed"))
				{
					// set the dialog to display the error message
					dialog_message = message_text;
					// With save_and_exit false, OK on the message dialog only closes it, so the
					// user stays here and can change the fields and register again.
					save_and_exit = false;

					// display the dialog for the user to view the full message
					removeDialog(MESSAGE_DIALOG_ID);
					// Shown after removeDialog so that onCreateDialog builds it again with the new
					// dialog_message; a kept managed dialog would show its old text.
					showDialog(MESSAGE_DIALOG_ID);
				}
				else if (message_type.equals("Success"))
				{
					// set the dialog for the user
					dialog_message = "The tournament has been created. Now you can enter the tournament by tapping 'Enter Tournament'. For " +
									 "anyone else who you want to enter the tournament, let them know the leader name and tournament name.";
					// With save_and_exit true, OK on the message dialog finishes this activity
					// with result code 1.
					save_and_exit = true;

					// display the dialog for the user to view the full message
					removeDialog(MESSAGE_DIALOG_ID);
					showDialog(MESSAGE_DIALOG_ID);
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// window title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.round_create_tournament_dialog);
		
		// On a fresh start the caller must pass extras; getInt returns 0 if "round_date" is
		// missing.
		if (savedInstanceState == null)
		{
			// getting the round date
			round_date = getIntent().getExtras().getInt("round_date");
			leader_name = null;
			tournament_name = null;
			num_holes = 0;
			name_is_for_leader = false;
			save_and_exit = false;
		}
		else
		{
			// use saved data to restore activity
			round_date = savedInstanceState.getInt("round_date");
			leader_name = savedInstanceState.getString("leader_name");
			tournament_name = savedInstanceState.getString("tournament_name");
			num_holes = savedInstanceState.getInt("num_holes");
			name_is_for_leader = savedInstanceState.getBoolean("name_is_for_leader");
			// Restored so that if the activity is recreated while the success message is up, OK on
			// it still exits with result code 1.
			save_and_exit = savedInstanceState.getBoolean("save_and_exit");
		}
		
		// setting up the back button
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
		
		// setting up the register button
		register_button = (Button)findViewById(R.id.register_button);
		// This button is enabled only when leader, tournament name and holes are all set (see
		// updateButtons).
		register_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// create the tournament
				startThread();
			}
		});
		
		// setting up the leader button
		leader_button = (Button)findViewById(R.id.leader_button);
		leader_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// name_is_for_leader tells the shared name dialogs which field to fill, and it is
				// saved with the instance state.
				name_is_for_leader = true;
				getName();
			}
		});
		
		// setting up the tournament name button
		name_button = (Button)findViewById(R.id.name_button);
		name_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				name_is_for_leader = false;
				getName();
			}
		});
		
		// setting up number of holes spinner
		ArrayList<String> holes_list = new ArrayList<String>(); 
		// Keep this order: the selection listener maps position 0 to 0, 1 to 9 and 2 to 18.
		holes_list.add("unset");
		holes_list.add("9");
		holes_list.add("18");
		
		num_holes_spinner_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, holes_list);
		num_holes_spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		holes_spinner = (Spinner)findViewById(R.id.holes_spinner);
		holes_spinner.setAdapter(num_holes_spinner_adapter);
		
		holes_spinner.setSelection(0);
		
		holes_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, int selected_position, long id)
			{
				if (selected_position == 1)
				{
					num_holes = 9;
				}
				else if (selected_position == 2)
				{
					num_holes = 18;
				}
				else
				{
					// num_holes stays 0 for "unset", which keeps the register button disabled.
					num_holes = 0;  // "unset"
				}
				
				updateButtons();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
		
		// Sets the initial colours, texts and register state from the fields, including restored
		// ones.
		updateButtons();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();		
	}
	
	@Override
	protected void onResume()
	{
		// try and garbage collect
		System.gc();
		
		super.onResume();
	}
	
	// update the text of the buttons
	private void updateButtons()
	{
		leader_button.setBackgroundResource((leader_name == null ? R.drawable.red_button_large : R.drawable.green_button_large));
		leader_button.setText((leader_name == null ? "unset" : leader_name));
		
		name_button.setBackgroundResource((tournament_name != null ? R.drawable.green_button_large : R.drawable.red_button_large));
		name_button.setText((tournament_name == null ? "unset" : tournament_name));
		
		// A null name or num_holes of 0 keeps registration off.
		register_button.setEnabled(leader_name != null && tournament_name != null && num_holes != 0);
	}
	
	// get the tournament leader or the tournament name
	private void getName()
	{
		// Only the leader can be picked from earlier names. The tournament name always uses text
		// input, as does a null or empty leader list.
		ArrayList<String> name_list = null;
		
		if (name_is_for_leader)
		{
			// get the list of previous tournament leaders
			name_list = Round.getAllLeaderNames();
		}
		
		if (name_list != null && name_list.size() > 0)
		{
			// get name from the list
			removeDialog(NAME_LIST_DIALOG_ID);
			showDialog(NAME_LIST_DIALOG_ID);
		}
		else
		{
			// text input
			removeDialog(NAME_INPUT_DIALOG_ID);
			showDialog(NAME_INPUT_DIALOG_ID);
		}
	}
	
	// Send a message from the worker thread to the main UI thread.
	static void sendMessageToMainThread(Handler handler, String message_type, String message_text)
	{
		// Static, so the worker thread can call it. thread_handler was created with the activity,
		// so handleMessage runs on the UI thread. The keys must match the ones read there.
		Message ui_message = new Message();
		Bundle data = new Bundle();
		data.putString("Message Type",  message_type);
		data.putString("Message Text",  message_text);
		ui_message.setData(data);
		handler.sendMessage(ui_message);
	}
	
	/**
	 * This method is implemented for the Runnable parent and is called when the new worker thread is started.
	 */
	public void run()
	{
		// Runs on the worker thread and reads fields set on the UI thread before startThread. The
		// request takes the date as a string made from round_date.
		String date_str = MyDateUtils.dateToYYYYMMDD(round_date);
		
		HttpRequests.CommunicationResponse response = HttpRequests.createTournament(leader_name, tournament_name, num_holes, date_str);
		
		// Exactly one message is sent in either case, so the progress dialog is always dismissed.
		if (response.successful)
		{
			sendMessageToMainThread(thread_handler, "Success", "");
		}
		else
		{
			sendMessageToMainThread(thread_handler, "Failed", response.error_message);
		}
	}
	
	// create a worker thread for HTTP requests
	private void startThread()
	{
		// Indeterminate and not cancelable: the user can't tap register again while the request
		// runs.
		progress_dialog = ProgressDialog.show(this, "", "Creating tournament...", true, false);

		Thread thread = new Thread(this);
		
		thread.start();
	}
	
	// just exit with a return code telling the caller that the tournament was created
	private void saveAndExitDialog()
	{
		// exit with result code 1
		Intent intent = getIntent();
		// Result code 1 tells the caller the tournament was created. The back button returns
		// RESULT_CANCELED instead.
		setResult(Constants.DIALOG_RESULT_NEXT, intent);
		
		// finish this activity
		finish();
	}

	// create all of the dialogs that can be shown here
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		AlertDialog alert = null;
		
		switch(id)
		{
		case MESSAGE_DIALOG_ID:    // a message dialog for the user
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			// Not cancelable, so the OK button is the only way out, and it is what triggers the
			// exit on success.
			builder.setMessage(dialog_message)
			       .setCancelable(false)
			       .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener()
			    {
			    	public void onClick(DialogInterface dialog, int id)
			    	{
			    		dialog.cancel();
			    		
			    		// if requested here, then exit with the result code
			    		if (save_and_exit)
			    		{
			    			saveAndExitDialog();
			    		}
			    	}
			    });
			alert = builder.create();

			dialog = alert;
			break;
		case NAME_INPUT_DIALOG_ID:  // name input dialog
	    	LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.input_name_dialog, (ViewGroup)findViewById(R.id.layout_root));

			name_edit = (EditText)layout.findViewById(R.id.name_edit);
			Button ok_button = (Button)layout.findViewById(R.id.ok_button);
			Button cancel_button = (Button)layout.findViewById(R.id.cancel_button);
			TextView title_label = (TextView)layout.findViewById(R.id.title_label);
			
			// name initialization
			if (name_is_for_leader)
			{
				// Pre-filled with the current value; a null name leaves the field empty and shows
				// the hint.
				name_edit.setText(leader_name);
				title_label.setText("Tournament Leader");
			}
			else
			{
				name_edit.setText(tournament_name);
				title_label.setText("Tournament Name");
			}
			
			// text settings
			name_edit.setHint("name");
			name_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			
			// ok button
			ok_button.setOnClickListener(new android.view.View.OnClickListener()
			{
				public void onClick(View v)
				{
					// validate the text
					String input_text = name_edit.getText().toString().trim();
					// Empty input is rejected; a non-null fail_message means the input was
					// refused.
					boolean allow_empty_input = false;
					boolean is_email_input = false;
					boolean is_password_input = false;
					String fail_message = MyTextUtils.validateInputText(input_text, allow_empty_input, is_email_input, is_password_input, null, null);
					
					if (fail_message != null)
					{
						// On failure the dialog stays open so the user can correct the text.
						Toast.makeText(RoundCreateTournamentDialog.this, fail_message, Toast.LENGTH_LONG).show();
					}
					else
					{
						// remove the dialog
						dismissDialog(NAME_INPUT_DIALOG_ID);
						
						// set the value
						if (name_is_for_leader)
						{
							leader_name = input_text;
						}
						else
						{
							tournament_name = input_text;
						}
						
						// update the buttons
						updateButtons();
					}
				}
			});
			
			// cancel button
			cancel_button.setOnClickListener(new android.view.View.OnClickListener()
			{
				public void onClick(View v)
				{
					// remove the dialog
					dismissDialog(NAME_INPUT_DIALOG_ID);
					
					// for the tournament leader, if there's a list of old names, then show it, giving the user other options
					if (name_is_for_leader)
					{
						// Cancel on the leader input goes back to the list of earlier leaders when
						// there are any.
						ArrayList<String> name_list = Round.getAllLeaderNames();
						if (name_list.size() > 0)
						{
							showDialog(NAME_LIST_DIALOG_ID);
						}
					}
				}
			});
			
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setView(layout);
			builder2.setCancelable(false);
			dialog = builder2.create();
			break;
		case NAME_LIST_DIALOG_ID:  // name list dialog
			// setting up the dialog	
			LayoutInflater inflater3 = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout3 = inflater3.inflate(R.layout.name_list_dialog, (ViewGroup)findViewById(R.id.layout_root));

			ListView name_list = (ListView)layout3.findViewById(R.id.name_list);
			Button new_name_button = (Button)layout3.findViewById(R.id.new_name_button);
			Button cancel_button3 = (Button)layout3.findViewById(R.id.cancel_button);
			TextView title_label3 = (TextView)layout3.findViewById(R.id.title_label);
			
			// name initialization
			title_label3.setText("Tournament Leader");

			// list setup; the adapter attaches itself to the ListView
			ArrayList<String> name_list_data = Round.getAllLeaderNames();
			new NameListAdapter(this, name_list, name_list_data, null);
			name_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, android.view.View v, int item_index, long id)
				{
					// just get the previous name, set the leader name of this RoundCreateTournamentDialog
					ArrayList<String> name_list_data = Round.getAllLeaderNames();
					// The list is read again here; item_index is correct only if it comes back in
					// the same order as the list used to fill the adapter.
					leader_name = name_list_data.get(item_index);
					
					// update stuff
					updateButtons();
					dismissDialog(NAME_LIST_DIALOG_ID);
				}
			});
			
			// new name button
			new_name_button.setOnClickListener(new android.view.View.OnClickListener()
			{
				public void onClick(View v)
				{
					// remove the dialog
					dismissDialog(NAME_LIST_DIALOG_ID);
					
					// switch to new name dialog
					showDialog(NAME_INPUT_DIALOG_ID);
				}
			});
			
			// cancel button
			cancel_button3.setOnClickListener(new android.view.View.OnClickListener()
			{
				public void onClick(View v)
				{
					// remove the dialog
					dismissDialog(NAME_LIST_DIALOG_ID);
				}
			});
			
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setView(layout3);
			builder3.setCancelable(false);
			dialog = builder3.create();
			break;
		}
		
        // Null for an unknown id.
        return dialog;
	}
	
	/**
	 * Save all of the data that we need to restore the activity.
	 * @param bundle Pass in a bundle
	 */
	@Override
	protected void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		
		// Keys must match the ones read in onCreate when savedInstanceState is non-null.
		bundle.putInt("round_date", round_date);
		bundle.putString("leader_name", leader_name);
		bundle.putString("tournament_name", tournament_name);
		bundle.putInt("num_holes", num_holes);
		bundle.putBoolean("name_is_for_leader", name_is_for_leader);
		bundle.putBoolean("save_and_exit", save_and_exit);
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
