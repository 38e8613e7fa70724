/*
 * Lists the saved rounds for one year and month from Round.getRoundList. A tap either hands the
 * chosen round back to the caller or, in delete mode, asks whether to delete it locally or online
 * too. A local delete removes the round from round_list (the same list the adapter displays),
 * deletes its file, frees it and rewrites the round list file. An online delete then starts a
 * worker thread that calls HttpRequests.backupDeleteRound with the stored backup credentials. The
 * thread reports back through thread_handler, which dismisses the progress dialog and shows the
 * result text. The year, month, delete mode, pending position and dialog text survive activity
 * recreation through the saved instance state.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class RoundPreviousDateDialog extends Activity implements Runnable {

	// Constants
	private final int DELETE_CONFIRMATION_DIALOG_ID = 0;
	/**
	 * Dialog ids passed to showDialog and removeDialog; they must differ so each id maps to one
	 * case in onCreateDialog.
	 */
	private final int MESSAGE_DIALOG_ID = 2;

	// Private data
	private int year;
	private int month;
	/**
	 * -1 on a fresh start; set by an item click in delete mode and read by the confirmation
	 * dialog's buttons as an index into round_list.
	 */
	private int position_to_delete;  // Holds the position of the round that we will delete
	private boolean in_delete_mode;
	/**
	 * Copied out of the round before deleteLocalRound frees it, because run reads it later on the
	 * worker thread.
	 */
	private int round_date_to_delete;

	/**
	 * The adapter receives this same list, so deleteLocalRound removes from it and then passes it
	 * to updateRoundList.
	 */
	private ArrayList<Round> round_list;
	private RoundListAdapter round_list_adapter;

	private ProgressDialog progress_dialog;
	/**
	 * Read by onCreateDialog when MESSAGE_DIALOG_ID is built, so it must be set before showDialog;
	 * also saved across recreation.
	 */
	private String dialog_message;

	// Widgets
	private ListView table_view;
	private ImageButton back_button;
	private Button remove_button;

	
	// Create an anonymous class to receive a response from the thread and dismiss dialog
	// When the thread calls sendMessage with the handler this method is called.
	// The message contains the message type and the message text that will be displayed in the dialog
	private Handler thread_handler = new Handler() {

		@Override
		public void handleMessage(Message msg)
		{
			// Runs on the main thread because the Handler is created with the activity, so dialogs
			// can be touched here while run stays on the worker thread.
			if (msg != null) {
				String message_text;
				String message_type;
				
				Bundle bundle = msg.getData();
				
				message_type = bundle.getString("Message Type");
				message_text = bundle.getString("Message Text");

				// Dismiss the progress dialog
				progress_dialog.dismiss();

				if (message_type.equals("Done")) {
					// Show dialog with message
					dialog_message = message_text;
					// Removing first makes onCreateDialog rebuild the dialog with the new
					// dialog_message instead of reusing a cached one holding older text.
					removeDialog(MESSAGE_DIALOG_ID);
					showDialog(MESSAGE_DIALOG_ID);
				}
            }
		}
    };

    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// This turns off the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.round_previous_date_dialog);

		// Exit if the golf card data is not loaded
		if (GolfCardIO.golfcardDataLoaded() == false) {
			Toast.makeText(this, getString(R.string.load_error), Toast.LENGTH_LONG).show();
			finish();
		}
		
		// A fresh launch takes year and month from the caller's extras; a recreated activity takes
		// them, with the other state, from the bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			final Bundle extras = getIntent().getExtras();
			year = extras.getInt("year");
			month = extras.getInt("month");
			position_to_delete = -1;
			in_delete_mode = false;
			dialog_message = null;
		}
		else {
			year = savedInstanceState.getInt("year");
			month = savedInstanceState.getInt("month");
			position_to_delete = savedInstanceState.getInt("position_to_delete");
			in_delete_mode = savedInstanceState.getBoolean("in_delete_mode");
			dialog_message = savedInstanceState.getString("dialog_message");
		}

		// The round list itself is not saved; it is fetched again on every creation.
		round_list = Round.getRoundList(year, month);
		
		back_button = (ImageButton)findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		remove_button = (Button)findViewById(R.id.remove_button);
		remove_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				in_delete_mode = !in_delete_mode;
				// The adapter and the button label both follow in_delete_mode, so each toggle
				// updates both.
				round_list_adapter.setEditMode(in_delete_mode);
				populateWidgetFields();
			}
		});

		table_view = (ListView)findViewById(R.id.table_view);
		round_list_adapter = new RoundListAdapter(this, table_view, round_list);
		round_list_adapter.setEditMode(in_delete_mode);

		table_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// In delete mode a tap only records the position and opens the confirmation; the
				// round is removed by the dialog's buttons.
				if (in_delete_mode) {
					position_to_delete = position;
					removeDialog(DELETE_CONFIRMATION_DIALOG_ID);
					showDialog(DELETE_CONFIRMATION_DIALOG_ID);
				}
				else {
					// Get round at this position
					Round round = round_list.get(position);
					
					// The launching intent is reused as the result, so its year and month extras
					// go back along with round_date.
					final Intent intent = getIntent();
					// Return the round that the user selected to the caller
					intent.putExtra("round_date", round.round_date);
					setResult(Activity.RESULT_FIRST_USER, intent);
					finish();
				}
			}
		});

		populateWidgetFields();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		System.gc();
		
		super.onResume();

		populateWidgetFields();
	}

	// Deletes just the local round
	private void deleteLocalRound(Round round) {
		// Remove the round from the list
		round_list.remove(round);

		// Delete the round file
		GolfCardIO.deleteRoundFile(this, round);

		// Free the round
		Round.freeRound(round);

		// Write round list file
		GolfCardIO.saveRoundListFile(this);

		round_list_adapter.updateRoundList(round_list);

		// If we just deleted the last round exit edit mode
		if (round_list.size() == 0) {
			// Deletion is reached only through the confirmation dialog, which item clicks open
			// only in delete mode, so toggling here turns delete mode off once nothing is left.
			in_delete_mode = !in_delete_mode;
			round_list_adapter.setEditMode(in_delete_mode);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {
			case DELETE_CONFIRMATION_DIALOG_ID:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Tap 'Local Only' to delete the round from this device. Tap 'Online Also' to delete the round from this device, and also delete the round online if it exists in the backup database?")
						.setCancelable(false)
						.setPositiveButton("Local Only", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								Round round = round_list.get(position_to_delete);
								
								// Delete local round
								deleteLocalRound(round);

								populateWidgetFields();
							}
						})
						.setNeutralButton("Online Also", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								Round round = round_list.get(position_to_delete);
								
								// Read before deleteLocalRound, which frees the round.
								round_date_to_delete = round.round_date;
								
								// Delete local round
								deleteLocalRound(round);
								
								// Now delete online
								startThread();
								
								// Relabels and, when the list is now empty, disables the Remove
								// button, even though the online delete is still running.
								populateWidgetFields();
							}
						})
						.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});
				final AlertDialog alert = builder.create();
				dialog = alert;
				break;
					
			case MESSAGE_DIALOG_ID:
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setMessage(dialog_message)
						.setCancelable(false)
						.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});
				final AlertDialog alert2 = builder2.create();
				dialog = alert2;
				break;

			default:
				dialog = null;
				break;
		}

		return dialog;
	}
	
	
	
   /**
    * Packs the type and text under the same keys that handleMessage reads; sendMessage queues the
    * message on the handler's thread, so this can be called from the worker thread.
    */
   static void sendMessageToMainThread(Handler handler, String message_type, String message_text)
   {
      Message msg = new Message();
      Bundle bundle = new Bundle();
      
      bundle.putString("Message Type", message_type);
      bundle.putString("Message Text", message_text);
      msg.setData(bundle);
      
      handler.sendMessage(msg);
   }
	
	   
	// Worker thread function
	public void run() {
		// Get preferences to retrieve user credentials
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
		// Either value is null when it was never set, and it is passed to backupDeleteRound
		// unchanged.
		String backup_email = prefs.getString("backup_email_key", null);
		String backup_password = prefs.getString("backup_password_key", null);
		
		HttpRequests.CommunicationResponse response;
		// A blocking network call, which is why it runs on the worker thread rather than the main
		// thread.
		response = HttpRequests.backupDeleteRound(backup_email, backup_password, round_date_to_delete);
		if (response.successful) {
			// Both outcomes use the "Done" type, so the handler always shows a message; a failure
			// shows "Failed " followed by the error text.
			sendMessageToMainThread(thread_handler, "Done", response.response_data);
		}
		else {
			sendMessageToMainThread(thread_handler, "Done", "Failed " + response.error_message);
		}
	}

	private void startThread()
	{
		// The progress dialog is indeterminate and cannot be cancelled, so it stays up until the
		// handler dismisses it.
		progress_dialog = ProgressDialog.show(RoundPreviousDateDialog.this, "", "Deleting online round...", true, false);
		Thread worker_thread = new Thread(RoundPreviousDateDialog.this);
		worker_thread.start();
	}
	
	
	
	private void populateWidgetFields() {
		int num_rounds = round_list.size();

		remove_button.setText(in_delete_mode ? getString(R.string.Done) : getString(R.string.Remove));
		// With 0 rounds the button is disabled, so delete mode cannot be entered on an empty list.
		remove_button.setEnabled(num_rounds > 0);
		
		round_list_adapter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("year", year);
		outState.putInt("month", month);
		outState.putInt("position_to_delete", position_to_delete);
		outState.putBoolean("in_delete_mode", in_delete_mode);
		outState.putString("dialog_message", dialog_message);
		
		// Remove the delete confirmation dialog so it is not restored
		removeDialog(DELETE_CONFIRMATION_DIALOG_ID);
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
