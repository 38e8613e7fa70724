/*
 * Serves as the hub screen for rounds, with each button opening another screen. onActivityResult
 * passes the returned extras on to the next screen: leader name, then tournament list, then
 * leaderboard; month, then date, then scorecard; new round, then scorecard. Sync Online runs run()
 * on a background thread, which calls HttpRequests and reports each step through
 * sendMessageToMainThread to thread_handler; the handler updates the progress dialog and shows
 * result dialogs or screens on the UI thread. The fields thread_mode, dialog_message and
 * confirm_text are shared, so each must be set before startThread or showDialog reads it. On
 * creation, a reminder dialog also appears if rounds have waited two or more days without a
 * backup.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;

/**
 * The activity is itself the Runnable given to the sync thread, so run() reads the same instance's
 * fields and preferences.
 */
public class RoundStartDialog extends Activity implements Runnable {
	
	private ImageButton back_button;
	private Button start_new_round_button;
	private Button view_leaderboard_button;
	private Button previous_rounds_button;
	private Button sync_online_button;
	private Button setup_button;
	private TextView sync_label;
	private ProgressDialog progress_dialog;
	/**
	 * Set true when a sync begins so that repeated taps start only one thread. It is cleared by
	 * the Create_Account, Sync_Completed and Failed messages, and on every onResume.
	 */
	private boolean disable_subsequent_syncs = false;
	/**
	 * Text for the next MESSAGE_DIALOG_ID or QUESTION_DIALOG_ID dialog; it must be set before
	 * showDialog because onCreateDialog reads it when building the dialog.
	 */
	private String dialog_message;
	/**
	 * Label for the positive button of the question dialog.
	 */
	private String confirm_text;
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult to route each
	 * child screen's result.
	 */
	private final int ACTIVITY_LEADER_NAME = 20;
	private final int ACTIVITY_TOURNAMENT_LIST = 21;
	private final int ACTIVITY_PREVIOUS_MONTH = 22;
	private final int ACTIVITY_ROUND_LIST = 23;
	private final int ACTIVITY_NEW_ROUND = 24;
	/**
	 * Dialog ids used with showDialog, removeDialog and onCreateDialog.
	 */
	private final int MESSAGE_DIALOG_ID = 1;
	private final int QUESTION_DIALOG_ID = 2;
	/**
	 * Values of thread_mode that choose which branch run() executes.
	 */
	private final int VERIFY_ACCOUNT = 1;
	private final int CREATE_ACCOUNT = 2;
	/**
	 * Written on the UI thread in startThread before Thread.start, so the new thread sees the
	 * chosen mode.
	 */
	private int thread_mode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.round_start_dialog);
		
		// With no round data loaded there is nothing to show, so return right after finish() to
		// skip every view lookup and listener below.
		if(!GolfCardIO.golfcardDataLoaded()) {
			Toast.makeText(this, getString(R.string.load_error), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
				
		sync_label = (TextView)findViewById(R.id.sync_label);
		
		back_button = (ImageButton) findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		
		start_new_round_button = (Button) findViewById(R.id.start_new_round_button);
		start_new_round_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {		
				Intent i = new Intent(RoundStartDialog.this, RoundTypeDialog.class);
				startActivityForResult(i, ACTIVITY_NEW_ROUND);
			}
		});
		
		previous_rounds_button = (Button) findViewById(R.id.previous_rounds_button);
		previous_rounds_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(RoundStartDialog.this, RoundPreviousMonthDialog.class);
				startActivityForResult(i, ACTIVITY_PREVIOUS_MONTH);
			}
		});
		
		view_leaderboard_button = (Button) findViewById(R.id.view_leaderboard_button);
		view_leaderboard_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Get the last entered leader name
				SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
				// The value is null on first use because no leader name has been saved yet; it is
				// passed on as-is.
				String leader_name = prefs.getString("last_leader_name_key", null);
				
				// Display the Leader Name dialog
				Intent i = new Intent(RoundStartDialog.this, RoundTournamentLeaderDialog.class);
				i.putExtra("leader_name", leader_name);
				startActivityForResult(i, ACTIVITY_LEADER_NAME);
			}
		});
		
		
		sync_online_button = (Button) findViewById(R.id.sync_online_button);
		sync_online_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!disable_subsequent_syncs) {
					// Set before the thread is created so that a second tap arriving first is
					// ignored.
					disable_subsequent_syncs = true;
					startThread(VERIFY_ACCOUNT);
				}
			}
		});
		
		setup_button = (Button) findViewById(R.id.setup_button);
		setup_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(RoundStartDialog.this, RoundSetupAccountDialog.class);
				startActivity(i);
			}
		});
		
		// Button states depend on the saved account details and the round counts; they are
		// refreshed again in onResume and after a sync.
		updateButtons();
		
		// Runs only when the screen is created, not on each resume.
		checkIfTimeForSyncReminder();
	}
	
	/**
	 * Any result code other than the expected one does nothing and leaves the user here. The
	 * leader-name and previous-month results are forwarded to a further dialog under a new request
	 * code, so their chains return to this method step by step.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Inherit base class functionality
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ACTIVITY_LEADER_NAME) {
			if(resultCode == Constants.DIALOG_RESULT_NEXT)
			{
				// Extras are read only on the success code, where the child screen supplies them.
				Bundle extras = data.getExtras();
				String leader_name = extras.getString("leader_name");
				String tournament_data = extras.getString("tournament_data");
				
				// Save the leader name as a preference
				SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
				SharedPreferences.Editor prefs_editor = prefs.edit();
				// Saved so that the next leaderboard tap pre-fills this name.
				prefs_editor.putString("last_leader_name_key", leader_name);
				prefs_editor.commit();
				
				// Generate the list of tournaments
				Intent i = new Intent(RoundStartDialog.this, RoundTournamentListDialog.class);
				i.putExtra("leader_name", leader_name);
				i.putExtra("tournament_data", tournament_data);
				startActivityForResult(i, ACTIVITY_TOURNAMENT_LIST);
				
			}
		}
		else if (requestCode == ACTIVITY_TOURNAMENT_LIST) {
			if(resultCode == Constants.DIALOG_RESULT_NEXT)
			{
				// Show the leaderboard
				Intent i = new Intent(RoundStartDialog.this, LeaderboardScreen.class);
				startActivity(i);
			}
		}
		else if (requestCode == ACTIVITY_NEW_ROUND) {
			// The new round screen signals success with DIALOG_RESULT_OK, not DIALOG_RESULT_NEXT.
			if(resultCode == Constants.DIALOG_RESULT_OK)
			{
				Bundle extras = data.getExtras();
				// Bundle.getInt returns 0 if the key is absent.
				int round_date = extras.getInt("round_date");
				
				Intent i = new Intent(RoundStartDialog.this, ScoreCardScreen.class);
				i.putExtra("round_date", round_date);
				startActivity(i);
			}
		}
		else if (requestCode == ACTIVITY_PREVIOUS_MONTH) {
			if(resultCode == Constants.DIALOG_RESULT_NEXT)
			{
				Bundle extras = data.getExtras();
				int year = extras.getInt("year");
				int month = extras.getInt("month");
				
				Intent i = new Intent(RoundStartDialog.this, RoundPreviousDateDialog.class);
				i.putExtra("year", year);
				i.putExtra("month", month);
				// The date picked there comes back as ACTIVITY_ROUND_LIST and opens that round's
				// scorecard.
				startActivityForResult(i, ACTIVITY_ROUND_LIST);
			}
		}
		else if (requestCode == ACTIVITY_ROUND_LIST) {
			if(resultCode == Constants.DIALOG_RESULT_NEXT)
			{
				Bundle extras = data.getExtras();
				int round_date = extras.getInt("round_date");
				
				Intent i = new Intent(RoundStartDialog.this, ScoreCardScreen.class);
				i.putExtra("round_date", round_date);
				startActivity(i);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		// Free up some unused memory
		System.gc();
		
		super.onResume();

		// Allow syncs once again
		disable_subsequent_syncs = false;

		// Update the contents of dynamic buttons
		updateButtons();
	}
	
	
	/**
	 * Shows a backup reminder at most once every two days while rounds are waiting for backup. The
	 * countdown start date lives in preferences and is reset to now whenever nothing needs backup,
	 * so the two days count from the first time pending rounds are seen here. Example: start at
	 * day 0 with rounds pending; opening on day 1 gives days=1 and no dialog; on day 2 days=2, so
	 * the reminder shows and the start moves to day 2.
	 */
	private void checkIfTimeForSyncReminder() {
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
		SharedPreferences.Editor prefs_editor = prefs.edit();
		long now_milliseconds = System.currentTimeMillis();

		// Has the reminder countdown being started? If not, set countdown to current date/time
		boolean countdown_started = prefs.getBoolean("Sync Countdown Started", false);
		// On the first run, record now as the start date so the elapsed time is counted from this
		// point.
		if (!countdown_started) {
			prefs_editor.putBoolean("Sync Countdown Started", true);
			prefs_editor.putLong("Sync Countdown Start Date", now_milliseconds);
			prefs_editor.commit();
		}

		// Get the number of rounds that still need to be backed up
		int num_rounds_needing_backup = Round.numRoundsNeedingBackup();

		// If no rounds need a backup, restart the countdown from now
		if (num_rounds_needing_backup == 0) {
			prefs_editor.putLong("Sync Countdown Start Date", now_milliseconds);
			prefs_editor.commit();
		}
		else {
			// Get the date we started bugging them to backup
			long countdown_start_date_milliseconds = prefs.getLong("Sync Countdown Start Date", 0);
			// A value of 0 is the getLong default and means no start date was stored.
			if (countdown_start_date_milliseconds == 0) {
				// If we don't have a start date, use the current date as the start
				prefs_editor.putLong("Sync Countdown Start Date", now_milliseconds);
				prefs_editor.commit();
			}
			else {
				// Compute the number of days since countdown started
				long days = (now_milliseconds - countdown_start_date_milliseconds) / 1000 / 60 / 60 / 24;
				if (days >= 2) {
					// After 2 days, reset the countdown
					prefs_editor.putLong("Sync Countdown Start Date", now_milliseconds);
					prefs_editor.commit();

					// Prepare ending for message
					String message_ending = "Don't forget to tap 'Sync Online' to protect your rounds from a replaced device or reinstalled app.";
					String message;
					if (num_rounds_needing_backup == 1) {
						message = "1 round has not been backed up.\n\n" + message_ending;
					}
					else {
						message = num_rounds_needing_backup + " rounds have not been backed up.\n\n" + message_ending;
					}

					// Display the dialog
					dialog_message = message;
					// removeDialog makes onCreateDialog build a fresh dialog with the new message;
					// showDialog alone would reuse the cached dialog with its old text.
					removeDialog(MESSAGE_DIALOG_ID);
					showDialog(MESSAGE_DIALOG_ID);
				}
			}
		}		
	}
	
	/**
	 * Sync Online is enabled only when both email and password are saved, and its background turns
	 * red when any round is waiting for backup. Setup turns red when account details are missing,
	 * and Previous Rounds is disabled when there are no rounds. Example: 3 pending rounds give a
	 * red sync button and the label "3 rounds have not been backed up."
	 */
	private void updateButtons() {
		
		// Get the current backup account settings
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
		String email = prefs.getString("backup_email_key", null);
		String password = prefs.getString("backup_password_key", null);
		boolean has_account_info = false;
		if ((email != null) && (password != null))
			has_account_info = true;
		
		// Get the number of rounds that need to be backed up
		int num_rounds_not_backed_up = Round.numRoundsNeedingBackup();
		
		// Set the online sync button
		sync_online_button.setEnabled(has_account_info);
		int imageResID = R.drawable.green_button_large;
		if (num_rounds_not_backed_up != 0)
			imageResID = R.drawable.red_button_large;
		sync_online_button.setBackgroundResource(imageResID);
		
		
		// Set the setup button
		imageResID = R.drawable.green_button_large;
		if (has_account_info == false)
			imageResID = R.drawable.red_button_large;
		setup_button.setBackgroundResource(imageResID);
		
		
		// Enable or disable rounds button
		previous_rounds_button.setEnabled(Round.roundCount() > 0 ? true : false);
		
		// Set the text for sync label
		String number_str;
		String plural_str;
		if (num_rounds_not_backed_up != 0) {
			number_str = num_rounds_not_backed_up + " ";
			plural_str = num_rounds_not_backed_up == 1 ? "round has" : "rounds have";
			sync_label.setText(number_str + plural_str + " not been backed up.");
		}
		else {
			sync_label.setText("No rounds need to be backed up.");
		}
	}
	
	
	/**
	 * Packs a type and a text into the Message's Bundle so handleMessage can branch on the type.
	 * It is called from the worker thread, and the message is handled on the handler's own thread.
	 */
	static void sendMessageToMainThread(Handler mainThreadHandler, String message_type, String message_text) {
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("Message Type", message_type);
		b.putString("Message Text", message_text);
		m.setData(b); 
		mainThreadHandler.sendMessage(m);
	}
	
	
	/**
	 * Runs on the thread started by startThread and makes the network calls for thread_mode. It
	 * reports only through thread_handler and never touches views directly. VERIFY_ACCOUNT
	 * verifies the account, uploads pending rounds and restores the rounds the server returns;
	 * CREATE_ACCOUNT creates the account with a random pin.
	 */
	public void run() {
		String email;
		String password;
		String round_list;
		String date_list;
		
		int pin = 0;
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
		
		if(thread_mode == VERIFY_ACCOUNT)
		{
			sendMessageToMainThread(thread_handler, "Progress", "Verifying account...");
			email = prefs.getString("backup_email_key", null);
			password = prefs.getString("backup_password_key", null);
			
			HttpRequests.CommunicationResponse comm_response = HttpRequests.backupVerifyAccount(email, password);
			
			if(comm_response.successful) {
				sendMessageToMainThread(thread_handler, "Progress", "Syncing rounds...");
				// Sync rounds
				int num_restored = 0;
				int round_date;
				String round_data;
				int num_rounds;
				int index;
				
				// The pending count is taken before the sync and later reported as the number
				// backed up.
				date_list = Round.getRoundDateList();
				int num_updated = Round.numRoundsNeedingBackup();
				round_list = Round.getBackupRoundData();

				// Sends the local date list and the pending round data; the response lists the
				// rounds to restore on this device.
				comm_response = HttpRequests.backupSyncRounds(email, password, date_list, round_list);
				if(comm_response.successful) {
					boolean update_round_list = false;
					if (!comm_response.response_data.equals("")) {
						// As parsed here, entries are separated by ';' and each is "date:data"
						// with an integer date; two entries give num_restored 2.
						String [] round_entries = comm_response.response_data.split(";");
						num_restored = round_entries.length;
						for(index = 0; index < num_restored; index++) {
							round_entries = comm_response.response_data.split(";");
							String [] round_fields = round_entries[index].split(":");
							round_date = Integer.parseInt(round_fields[0]);
							round_data = round_fields[1];
							Round restored_round = Round.restoreRound(round_date, round_data);
							// A restored round is placed into sort order and saved as already
							// backed up, since it came from the server.
							Round.updateRoundSortOrder(restored_round);
							restored_round.needs_to_be_backed_up = false;
							GolfCardIO.saveRoundFile(this, restored_round);
							update_round_list = true;
						}
					}
					// Turn off the updated flag for all the rounds we just synced
					// with the server
					num_rounds = Round.roundCount();
					// After a successful sync, every round still flagged is treated as uploaded;
					// only those rounds are rewritten to disk.
					for(index = 0; index < num_rounds; index++) {
						Round round = Round.getRoundByIndex(index);
						if(round.needs_to_be_backed_up == true) {
							round.needs_to_be_backed_up = false;
							GolfCardIO.saveRoundFile(this, round);
							update_round_list = true;
						}
					}
					// The round list file is rewritten once, and only if any round file changed.
					if (update_round_list)
						GolfCardIO.saveRoundListFile(this);

					// Counts are sent as "updated,restored", for example "3,1", and split apart
					// again in the Sync_Completed branch.
					sendMessageToMainThread(thread_handler, "Sync_Completed", "" + num_updated + "," + num_restored);
				}
				else {
					sendMessageToMainThread(thread_handler, "Failed", comm_response.error_message);
				}
			}
			else if(comm_response.error_message.equals("No Account")) {
				sendMessageToMainThread(thread_handler, "Create_Account", "");
			}
			else if(comm_response.error_message.equals("Not Registered")) {
				sendMessageToMainThread(thread_handler, "Validate_Account", "");
			}
			else if(comm_response.error_message.equals("Subscription Expired")) {
				sendMessageToMainThread(thread_handler, "Renew_Subscription", "");
			}					
			else {
				sendMessageToMainThread(thread_handler, "Failed", comm_response.error_message);
			}
		}
		else if(thread_mode == CREATE_ACCOUNT)
		{
			sendMessageToMainThread(thread_handler, "Progress", "Creating account...");
			SecureRandom generator = new SecureRandom();
			pin = generator.nextInt();
			// SecureRandom.nextInt can be negative, so negative values are negated before the pin
			// is sent with the account request.
			if(pin < 0) pin = -pin;
			
			email = prefs.getString("backup_email_key", null);
			password = prefs.getString("backup_password_key", null);		
			
			HttpRequests.CommunicationResponse comm_response = HttpRequests.backupCreateAccount(email, password, pin);
			if(comm_response.successful) {
				// On success the user goes straight to the verification screen.
				sendMessageToMainThread(thread_handler, "Validate_Account", "");
			}
			else {
				sendMessageToMainThread(thread_handler, "Failed", comm_response.error_message);
			}
		}
	}
	
	/**
	 * Shows a progress dialog with no title that is indeterminate and can't be cancelled, then
	 * runs run() on a new thread. thread_handler dismisses the dialog when a final message type
	 * arrives.
	 */
	private void startThread(int in_mode) { 
        progress_dialog = ProgressDialog.show(this, "", "Busy...", true, false); 
        thread_mode = in_mode;
        Thread thread = new Thread(this); 
        thread.start();
	} 
	
	/**
	 * Created while the activity is constructed on the main thread, so messages from run() are
	 * handled on the UI thread, where views and dialogs can be changed. Progress only updates the
	 * dialog text; every other type ends the flow.
	 */
	private Handler thread_handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				Bundle b = msg.getData(); 
	            String message_type = b.getString("Message Type"); 
	            String message_text = b.getString("Message Text");
	            boolean stop_progress = false;
	            
	            if (message_type.equals("Progress")) {
	            	progress_dialog.setMessage(message_text);
	            }
	            else if(message_type.equals("Create_Account")) {
	            	SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
	            	String email = prefs.getString("backup_email_key", null);
	            	dialog_message = "A GolfCard GPS account does not exist for " + email + 
	            						"\n\nThere are three steps before you can backup your rounds:" +
	            						"\n1. Create account" +
	            						"\n2. Verify account" +
	            						"\n3. Purchase storage time" +
	            						"\n\nStart now by creating your account?";
	            	// Label for the question dialog's positive button, which starts
	            	// CREATE_ACCOUNT.
	            	confirm_text = "Send";
	            	removeDialog(QUESTION_DIALOG_ID);
	            	showDialog(QUESTION_DIALOG_ID);
	            	// Sync is allowed again; the account is created through the question dialog
	            	// instead.
	            	disable_subsequent_syncs = false;
	            	stop_progress = true;
	            }
	            else if(message_type.equals("Validate_Account")) {
	            	// disable_subsequent_syncs stays set here until onResume runs when this screen
	            	// is shown again.
	            	Intent i = new Intent(RoundStartDialog.this, RoundVerifyRegistrationDialog.class);
	            	startActivity(i);
	            	stop_progress = true;
	            }
	            else if(message_type.equals("Renew_Subscription")) {
	            	Intent i = new Intent(RoundStartDialog.this, PaymentTypeScreen.class);
	            	i.putExtra("purchase_online_backup", true);
	            	startActivity(i);
	            	stop_progress = true;
	            }
	            else if(message_type.equals("Sync_Completed")) {
	            	String message = "";
	            	String [] counts = message_text.split(",");
	            	int num_backed_up = Integer.parseInt(counts[0]);
	            	int num_restored = Integer.parseInt(counts[1]);
	            	
                    // Example: "2,0" gives "2 rounds backed up.\n0 rounds restored.\n", and "0,0"
                    // gives "All rounds synced."
                    if(num_backed_up == 0 && num_restored == 0) {
                    	message += "All rounds synced.";
                    }
                    else {
                    	if(num_backed_up == 1)
                    		message += "1 round backed up.\n";
                    	else
                    		message += num_backed_up + " rounds backed up.\n";
                    	
                    	if(num_restored == 1)
                    		message += "1 round restored.\n";
                    	else
                    		message += num_restored + " rounds restored.\n";
                    }
                    
                    // Save the number of rounds that were just backed up
        			SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
        			SharedPreferences.Editor prefs_editor = prefs.edit();
                    String current_version = getString(R.string.Current_Version);
                    // A running total is kept per version string, so each version starts counting
                    // from 0.
                    String key = "num_backed_up_rounds_for_version_" + current_version;
                    int total_backed_up = prefs.getInt(key, 0);
        			prefs_editor.putInt(key, total_backed_up + num_backed_up);
        			prefs_editor.commit();
                    
                    
                    // Display the message
                    dialog_message = message;
    	            removeDialog(MESSAGE_DIALOG_ID);
    	            showDialog(MESSAGE_DIALOG_ID);
    	            
    	            // Pending counts have changed, so the button colours and label are refreshed.
    	            updateButtons();
					disable_subsequent_syncs = false;
	            	stop_progress = true;
	            }
	            else if(message_type.equals("Failed")) {
	            	dialog_message = message_text;
	            	removeDialog(MESSAGE_DIALOG_ID);
    	            showDialog(MESSAGE_DIALOG_ID);
    	            disable_subsequent_syncs = false;
	            	stop_progress = true;
	            }
	            
	            // Progress messages leave the dialog up; every final type dismisses it.
	            if (stop_progress) {
	            	progress_dialog.dismiss();
	            }
			}
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    AlertDialog alert;
	    // Builds a dialog on the first showDialog for an id; callers run removeDialog first so the
	    // current dialog_message is used. Neither dialog can be cancelled, so each closes only
	    // through its buttons.
	    switch(id) {
	    case MESSAGE_DIALOG_ID:
	        AlertDialog.Builder alert_builder = new AlertDialog.Builder(this);
	        alert_builder.setMessage(dialog_message)
	        	.setCancelable(false)
	        	.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int id) {
	        				dialog.cancel();
	        			}
	        		});
	        alert = alert_builder.create();
	        return alert;
	    case QUESTION_DIALOG_ID:
	        alert_builder = new AlertDialog.Builder(this);
	        alert_builder.setMessage(dialog_message)
	        	.setCancelable(false)
	        	.setPositiveButton(confirm_text, new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int id) {
	        				// Starts the create-account thread, which shows a new progress dialog.
	        				startThread(CREATE_ACCOUNT);
	        			}
	        		})
	        	.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int id) {
	        				dialog.cancel();
	        			}
	        		});
	        alert = alert_builder.create();
	        return alert;
	    }
	    // Unknown ids give no dialog.
	    return null;
	}
	
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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
