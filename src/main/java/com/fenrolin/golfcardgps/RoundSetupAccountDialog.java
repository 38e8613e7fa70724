/*
 * Edits the backup account email and password stored in the "GolfCard_Preferences" preferences
 * under backup_email_key and backup_password_key, and runs the online password actions. The email,
 * password and change-password buttons all open one input dialog, whose prefilled text, input
 * type, validation and save action depend on text_mode. Email and password entries are written
 * straight to preferences. A new password and the forgot-password request go to a worker thread,
 * and thread_mode tells run which HttpRequests call to make. The thread's result text returns
 * through thread_handler, which dismisses the progress dialog, shows the message and calls
 * updateButtons. updateButtons re-reads preferences each time, so the buttons always reflect what
 * is stored.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class RoundSetupAccountDialog extends Activity implements Runnable {

	// Constants
	private final int TEXT_MODE_EMAIL = 1;
	/**
	 * text_mode values; the click handlers set one before getName, because onCreateDialog and the
	 * OK handler branch on it.
	 */
	private final int TEXT_MODE_PASSWORD = 2;
	private final int TEXT_MODE_NEW_PASSWORD = 3;

	private final int CHANGE_PASSWORD = 10;
	/**
	 * thread_mode values; startThread sets one, and run and thread_handler read it.
	 */
	private final int SEND_PASSWORD = 11;

	private final int MESSAGE_DIALOG_ID = 1;
	private final int QUESTION_DIALOG_ID = 2;
	/**
	 * Ids for the managed dialogs; each selects one case in onCreateDialog.
	 */
	private final int NAME_INPUT_DIALOG_ID = 3;

	// Private data
	private int text_mode;
	private int thread_mode;
	private String dialog_message;
	/**
	 * Set by the OK handler just before startThread(CHANGE_PASSWORD), read on the worker thread,
	 * and cleared by thread_handler after the attempt.
	 */
	private String new_password;
	private String confirm_text;  // Text of the positive button of QUESTION_DIALOG_ID

	/**
	 * Refers to the text field of the input dialog built most recently; the OK and Cancel handlers
	 * set it back to null.
	 */
	private EditText name_edit;

	private ProgressDialog progress_dialog;

	// Widgets
	private ImageButton back_button;
	private Button email_button;
	private Button password_button;
	private Button forgot_password_button;
	private Button change_password_button;

	// Create an anonymous class to receive a response from the thread and dismiss dialog
	// When the thread calls sendMessage with the handler this method is called.
	// The message contains the message text that will be displayed in the dialog
	private Handler thread_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Called on the main thread for every message run sends, whether the request succeeded
			// or failed, so the progress dialog is always dismissed here.
			if (msg != null) {
				String message_text;

				Bundle bundle = msg.getData();

				message_text = bundle.getString("Message Text");

				// Dismiss the progress dialog
				progress_dialog.dismiss();

				// Show dialog with message
				dialog_message = message_text;
				removeDialog(MESSAGE_DIALOG_ID);
				showDialog(MESSAGE_DIALOG_ID);

				// Cleared only after a change attempt, since only that mode used it.
				if (thread_mode == CHANGE_PASSWORD) {
					new_password = null;
				}

				// run may have written a new password to preferences, so the masked display is
				// refreshed.
				updateButtons();
            }
		}
    };

    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// This turns off the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.round_setup_account_dialog);

		back_button = (ImageButton)findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		email_button = (Button)findViewById(R.id.email_button);
		email_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// text_mode must be set before getName, because the rebuilt dialog reads it.
				text_mode = TEXT_MODE_EMAIL;
				getName();
			}
		});

		password_button = (Button)findViewById(R.id.password_button);
		password_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text_mode = TEXT_MODE_PASSWORD;
				getName();
			}
		});
		
		forgot_password_button = (Button)findViewById(R.id.forgot_password_button);
		forgot_password_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The question dialog is built from dialog_message and confirm_text, so both are
				// set before it is shown; its positive button always starts SEND_PASSWORD.
				dialog_message = "If your email is registered in the GolfCard GPS database, then your password is stored online. If you tap 'Send' then it will be sent to the email above.";
				confirm_text = "Send";
				removeDialog(QUESTION_DIALOG_ID);
				showDialog(QUESTION_DIALOG_ID);
			}
		});
		
		change_password_button = (Button)findViewById(R.id.change_password_button);
		change_password_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text_mode = TEXT_MODE_NEW_PASSWORD;
				getName();
			}
		});
		
		updateButtons();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		System.gc();
		
		super.onResume();

		updateButtons();
	}

	// Populates the buttons with the user email and password that have already been entered.
	private void updateButtons() {
		// Reads preferences afresh on each call, so changes made by the input dialog or by the
		// worker thread show up on the next call.
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
		String backup_email = prefs.getString("backup_email_key", null);
		String backup_password = prefs.getString("backup_password_key", null);
		
		String display_password_string = "unset";
		
		// The password is shown as one asterisk per character (for example "abc" becomes "***"),
		// or as "unset" when the key holds null.
		if (backup_password != null) {
			display_password_string = "";
			for (int index = 0; index < backup_password.length(); index++) {
				display_password_string += "*";
			}
		}
		
		// A red background marks an unset value and a green one a stored value; the email text
		// falls back to "unset" the same way.
		email_button.setBackgroundResource(backup_email == null ? R.drawable.red_button_large : R.drawable.green_button_large);
		email_button.setText(backup_email != null ? backup_email : "unset");
		
		// Setting or recovering a password needs a stored email, and changing it needs a stored
		// password.
		password_button.setEnabled(backup_email != null);
		forgot_password_button.setEnabled(backup_email != null);
		change_password_button.setEnabled(backup_password != null);
		
		password_button.setBackgroundResource(backup_password != null ? R.drawable.green_button_large : R.drawable.red_button_large);
		password_button.setText(display_password_string);
	}
	
   /**
    * Only the text key is sent, because this screen's handler shows every result the same way.
    */
   static void sendMessageToMainThread(Handler handler, String message_text)
   {
      Message msg = new Message();
      Bundle bundle = new Bundle();
      
      bundle.putString("Message Text", message_text);
      msg.setData(bundle);
      
      handler.sendMessage(msg);
   }
	
	   
	// Worker thread function
	public void run() {
		// Stays null only if thread_mode matches neither case; startThread is only called with
		// CHANGE_PASSWORD or SEND_PASSWORD.
		String output_message = null;
		
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
		
		if (thread_mode == CHANGE_PASSWORD) {
			String backup_email = prefs.getString("backup_email_key", null);
			String backup_password = prefs.getString("backup_password_key", null);
			
			HttpRequests.CommunicationResponse response;
			// Sends the email and the currently stored password along with the new one; the stored
			// password is replaced only after the server reports success.
			response = HttpRequests.backupChangePassword(backup_email, backup_password, new_password);
			if (response.successful) {
				output_message = "Your password was successfully changed.";
				
				// Write the new password
				SharedPreferences.Editor prefs_editor = prefs.edit();
				prefs_editor.putString("backup_password_key", new_password);
				// commit writes synchronously, so the new value is stored before the handler's
				// updateButtons reads it.
				prefs_editor.commit();
			}
			else {
				// On failure the old password stays in preferences.
				output_message = "Failed: " + response.error_message;
			}
		}
		else if (thread_mode == SEND_PASSWORD) {
			String backup_email = prefs.getString("backup_email_key", null);
			
			HttpRequests.CommunicationResponse response;
			// Only the stored email is sent; the server is asked to email the password to it.
			response = HttpRequests.backupSendPassword(backup_email);
			if (response.successful) {
				output_message = "Your password was successfully emailed. Check your email to get it.";
			}
			else {
				output_message = "Failed: " + response.error_message;
			}
		}
		
		// Exactly one message is posted per run, which is what dismisses the progress dialog.
		sendMessageToMainThread(thread_handler, output_message);
	}

	private void startThread(int new_thread_mode)
	{
		// Set before the thread starts, so run sees the mode of this request.
		thread_mode = new_thread_mode;
		
		String progress_message = "Busy...";
		if (thread_mode == CHANGE_PASSWORD) {
			progress_message = "Changing password...";
		}
		else if (thread_mode == SEND_PASSWORD) {
			progress_message = "Sending password...";
		}
		
		// The progress dialog cannot be cancelled and stays up until thread_handler dismisses it.
		progress_dialog = ProgressDialog.show(RoundSetupAccountDialog.this, "", progress_message, true, false);
		Thread worker_thread = new Thread(RoundSetupAccountDialog.this);
		worker_thread.start();
	}

	
	// Show dialog to get the name
	private void getName() {
		// Removing first forces onCreateDialog to rebuild the dialog for the current text_mode
		// instead of showing a cached one set up for another field.
		removeDialog(NAME_INPUT_DIALOG_ID);
		showDialog(NAME_INPUT_DIALOG_ID);		
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {
			case MESSAGE_DIALOG_ID:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(dialog_message)
						.setCancelable(false)
						.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});
				final AlertDialog alert = builder.create();
				dialog = alert;
				break;
				
			case QUESTION_DIALOG_ID:
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setMessage(dialog_message)
						.setCancelable(false)
						.setPositiveButton(confirm_text, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								startThread(SEND_PASSWORD);
							}
						})
						.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});
				final AlertDialog alert2 = builder2.create();
				dialog = alert2;
				break;
			
			case NAME_INPUT_DIALOG_ID:
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.input_name_dialog, (ViewGroup)findViewById(R.id.layout_root));

				name_edit = (EditText)layout.findViewById(R.id.name_edit);
				Button ok_button = (Button)layout.findViewById(R.id.ok_button);
				Button cancel_button = (Button)layout.findViewById(R.id.cancel_button);
				TextView title_label = (TextView)layout.findViewById(R.id.title_label);
			
				// These "unknown" defaults remain only if text_mode matches none of the three
				// modes.
				String input_string = "unknown";
				String title_string = "unknown";

				SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);

				if (text_mode == TEXT_MODE_EMAIL) {
					input_string = prefs.getString("backup_email_key", null);
					title_string = "Email";
				}
				else if (text_mode == TEXT_MODE_PASSWORD) {
					input_string = prefs.getString("backup_password_key", null);
					title_string = "Password";
				}
				else if (text_mode == TEXT_MODE_NEW_PASSWORD) {
					// A new password always starts blank; it is never prefilled from preferences.
					input_string = null;
					title_string = "New Password";
				}

				title_label.setText(title_string);
				name_edit.setText(input_string);
				name_edit.setHint(title_string);
				
				// Only email mode shows plain text; both password modes use a masked input type.
				if (text_mode == TEXT_MODE_EMAIL) {
					name_edit.setInputType(InputType.TYPE_CLASS_TEXT
										 | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				}
				else {
					name_edit.setInputType(InputType.TYPE_CLASS_TEXT
										 | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
					
				ok_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						final String input_text = name_edit.getText().toString().trim();

						// Email and password entries may be blank, which clears the stored key; a
						// new password may not. For example, a blank entry in email mode passes
						// validation and removes the email.
						boolean is_empty_allowed = false;
						boolean is_email = false;
						boolean is_password = false;
						
						if (text_mode == TEXT_MODE_EMAIL) {
							is_empty_allowed = true;
							is_email = true;
						}
						else if (text_mode == TEXT_MODE_PASSWORD) {
							is_empty_allowed = true;
							is_password = true;
						}
						else if (text_mode == TEXT_MODE_NEW_PASSWORD) {
							is_password = true;
						}
						
						// A non-null result is treated as the error text: it is shown as a toast
						// and the dialog stays open for another try.
						String error_msg = MyTextUtils.validateInputText(input_text, is_empty_allowed, is_email, is_password, null, null);
						
						if (error_msg != null) {
							Toast.makeText(RoundSetupAccountDialog.this, error_msg, Toast.LENGTH_LONG).show();
						}
						else {
							dismissDialog(NAME_INPUT_DIALOG_ID);
							name_edit = null;

							if (text_mode == TEXT_MODE_EMAIL) {
								SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
								SharedPreferences.Editor prefs_editor = prefs.edit();
								
								// An empty entry is stored as null, so updateButtons treats the
								// key as unset and shows "unset" on a red background.
								if (input_text.equals("")) {
									prefs_editor.putString("backup_email_key", null);
								}
								else {
									prefs_editor.putString("backup_email_key", input_text);
								}
								prefs_editor.commit();
							}
							else if (text_mode == TEXT_MODE_PASSWORD) {
								SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
								SharedPreferences.Editor prefs_editor = prefs.edit();
								
								if (input_text.equals("")) {
									prefs_editor.putString("backup_password_key", null);
								}
								else {
									prefs_editor.putString("backup_password_key", input_text);
								}
								prefs_editor.commit();
							}
							else if (text_mode == TEXT_MODE_NEW_PASSWORD) {
								// Change the password online
								new_password = input_text;
								startThread(CHANGE_PASSWORD);
							}
							
							// When the entry is sent online this shows the old state;
							// thread_handler calls updateButtons again once the request finishes.
							updateButtons();
						}
					}
				});
					
				cancel_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Cancel closes the dialog without touching preferences.
						name_edit = null;
						dismissDialog(NAME_INPUT_DIALOG_ID);
					}
				});
					
				final AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
				builder3.setView(layout);
				// Not cancellable, so the dialog closes only through its own OK and Cancel
				// buttons, which also reset name_edit.
				builder3.setCancelable(false);
				final AlertDialog alert3 = builder3.create();
				dialog = alert3;
				break;

			default:
				dialog = null;
				break;
		}

		return dialog;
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
