/*
 * Screen where the user enters a registration code, then either verifies it with the server or
 * asks for the code to be emailed again. Buttons either open dialogs or call startThread, which
 * records the operation in thread_mode, shows a progress dialog and runs run() on a new worker
 * thread. run reads the stored backup email and password from shared preferences, makes the
 * request through HttpRequests and posts the outcome to thread_handler. The handler closes the
 * progress dialog and shows the result. After a "Registered" result, the message dialog's OK
 * button closes the activity.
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

/**
 * The activity is itself the Runnable given to each worker thread, so run() sees the same fields
 * as the UI, above all thread_mode and registration_code.
 */
public class RoundVerifyRegistrationDialog extends Activity implements Runnable {

	private ImageButton back_button;
	private Button code_button;
	private Button verify_button;
	private Button resend_button;

	private ProgressDialog progress_dialog;
	/**
	 * Null means no code has been entered yet. updateButtons then shows "unset" on a red button
	 * and disables verify, so verification is only reachable once a code is set.
	 */
	private String registration_code = null;

	private final int VERIFY_REGISTRATION = 10;
	private final int RESEND_VERIFICATION_CODE = 11;
	/**
	 * Written on the UI thread in startThread before thread.start(), so the new thread sees the
	 * value.
	 */
	private int thread_mode; // current mode of the thread

	/**
	 * Set by the handler only for a "Registered" result. The message dialog's OK button then
	 * finishes the activity.
	 */
	private boolean exit_when_dialog_closed = false; 

	// Dialogs for which we use removeDialog to ensure that it creates fresh
	// ones when requested (because we pass parameters into the dialogs, so we
	// don't want to reuse old ones).
	private final int MESSAGE_DIALOG_ID = 1;
	private final int QUESTION_DIALOG_ID = 2;
	private final int NAME_INPUT_DIALOG_ID = 3;

	// normal message and question dialogs.
	private String dialog_message;
	/**
	 * Label of the question dialog's positive button. Like dialog_message, it must be set before
	 * showDialog because onCreateDialog reads it.
	 */
	private String confirm_text;

	// The name input dialog.
	private EditText name_edit; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.round_verify_registration_dialog);

		back_button = (ImageButton) findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		code_button = (Button)findViewById(R.id.code_button);
		code_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removing first makes showDialog call onCreateDialog again, so the edit field is
				// prefilled with the current registration_code instead of a cached dialog's text.
				removeDialog(NAME_INPUT_DIALOG_ID);
				showDialog(NAME_INPUT_DIALOG_ID);
			}
		});
		
		verify_button = (Button)findViewById(R.id.verify_button);
		verify_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startThread(VERIFY_REGISTRATION);
			}
		});
		
		resend_button = (Button)findViewById(R.id.resend_button);
		resend_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fields are filled before showing because the freshly created dialog reads
				// them.
				dialog_message = "Resend your registration code?";
				confirm_text = "Send";
				removeDialog(QUESTION_DIALOG_ID);
				showDialog(QUESTION_DIALOG_ID);
			}
		});
		
		// On first creation registration_code is null, so the screen starts with a red "unset"
		// button and verify disabled.
		updateButtons();
	} //onCreate
	
	protected void onStart() {
		super.onStart();
	}

	protected void onResume() {
		System.gc();

		super.onResume();
		
		updateButtons();
	}

	/**
	 * For example, with null the button is red and reads "unset" and verify is disabled; with
	 * "AB12" it is green, reads "AB12" and verify is enabled.
	 */
	private void updateButtons() {
		code_button.setBackgroundResource(
			registration_code == null ? R.drawable.red_button_large : R.drawable.green_button_large);
		code_button.setText(registration_code != null ? registration_code : "unset");
		verify_button.setEnabled(registration_code != null);
	}

	// Receives messages from the worker thread and shows the result to the user.
	private Handler thread_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The type keys must match those written by sendMessageToMainThread. "Registered" arms
			// the exit flag, while "Message" and "Failed" only show their text.
			if (msg != null) {
				Bundle bundle = msg.getData();
				String message_type = bundle.getString("Message Type");
				String message_text = bundle.getString("Message Text");

				if (message_type.equals("Registered"))	exit_when_dialog_closed = true;

				// startThread shows this progress dialog before starting the thread, so it exists
				// when any result arrives.
				progress_dialog.dismiss(); // remove progress dialog
				dialog_message = message_text;
				removeDialog(MESSAGE_DIALOG_ID);
				showDialog(MESSAGE_DIALOG_ID);
			}
		}
	};

	// Send a message to the main thread via the handler, to notify it of something.
	static void sendMessageToMainThread(Handler handler, String type, String text) {
		// The bundle keys here are the ones handleMessage reads back. The handler delivers the
		// message on the thread it was created on, the UI thread.
		Message msg = new Message();
		Bundle msg_bundle = new Bundle();

		msg_bundle.putString("Message Type", type);
		msg_bundle.putString("Message Text", text);
		msg.setData(msg_bundle);
		handler.sendMessage(msg);
	}

	//Runs the registration operation specified in the thread mode variable.
	public void run() {
		// Runs on the worker thread. The credentials come from preferences written elsewhere and
		// are null if those keys are absent.
		SharedPreferences settings = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
		HttpRequests.CommunicationResponse response;

		if (thread_mode == VERIFY_REGISTRATION) {
			String backup_email = settings.getString("backup_email_key", null);
			String backup_password = settings.getString("backup_password_key", null);
			response = HttpRequests.backupVerifyRegistration(backup_email, backup_password, registration_code);

			// On success the "Registered" type makes the activity close once the user taps OK. On
			// failure the server's error text is shown as is.
			if (response.successful)
				sendMessageToMainThread(thread_handler, "Registered", 
					"Your account was successfully verified. Now tap 'Sync Online' again to purchase the ability to do backups.");
			else
				sendMessageToMainThread(thread_handler, "Failed", response.error_message); 
		}
		else if (thread_mode == RESEND_VERIFICATION_CODE) {
			String backup_email = settings.getString("backup_email_key", null);
			String backup_password = settings.getString("backup_password_key", null);
			// Resending needs only the stored credentials, not the entered code.
			response = HttpRequests.backupEmailRegistrationCode(backup_email, backup_password);
			
			if (response.successful)
				sendMessageToMainThread(thread_handler, "Message", 
					"Your registration code was successfully emailed. Check your email to get it.");
			else
				sendMessageToMainThread(thread_handler, "Failed", response.error_message); 
		} //if-else
		
	} //run() - operation

	// Do the specified registration operation on a worker thread.
	// @param the_mode [in] - which operation to do (verify the registration, or resend the code).
	private void startThread(int the_mode) {
		// Must be assigned before the thread starts, since run() branches on it.
		thread_mode = the_mode;
		String message = "Busy...";
		if (thread_mode == VERIFY_REGISTRATION)	message = "Verifying registration...";
		else if (thread_mode == RESEND_VERIFICATION_CODE)	message = "Emailing registration code...";
		// Indeterminate and not cancelable, so the user cannot dismiss it; only the handler's
		// dismiss removes it.
		progress_dialog = ProgressDialog.show(this, "", message, true, false);

		// Each request gets its own thread, which ends when run() returns.
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Called by showDialog. Every show in this class is preceded by removeDialog, so each call
	 * builds a new dialog from the current field values.
	 */
	@Override protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case MESSAGE_DIALOG_ID:
			AlertDialog.Builder message_builder = new AlertDialog.Builder(this);
			message_builder.setMessage(dialog_message)
				.setCancelable(false)
				.setNegativeButton(getString(R.string.OK), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// Closes the activity after a successful verification; otherwise only
							// the dialog closes.
							if (exit_when_dialog_closed)
								finish();
						}
					});
			dialog = message_builder.create();
			break;
		case QUESTION_DIALOG_ID:
			AlertDialog.Builder question_builder = new AlertDialog.Builder(this);
			question_builder.setMessage(dialog_message)
				.setCancelable(false)
				.setPositiveButton(confirm_text, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							startThread(RESEND_VERIFICATION_CODE);
						}
					})
				.setNegativeButton(getString(R.string.Cancel), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			dialog = question_builder.create();
			break;
		// Uses a custom layout with its own OK and Cancel buttons instead of the builder's
		// buttons.
		case NAME_INPUT_DIALOG_ID:
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.input_name_dialog, 
				(ViewGroup) findViewById(R.id.layout_root));

			name_edit = (EditText)layout.findViewById(R.id.name_edit);
			Button ok_button = (Button)layout.findViewById(R.id.ok_button);
			Button cancel_button = (Button)layout.findViewById(R.id.cancel_button);
			
			TextView title_label = (TextView) layout.findViewById(R.id.title_label);	
			title_label.setText("Registration Code");
			name_edit.setText(registration_code);
			name_edit.setHint("Registration Code");
			name_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			
			ok_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String error_message = null;

					// Surrounding spaces are dropped, so "  AB12 " becomes "AB12".
					String code = name_edit.getText().toString().trim();

					boolean email_input = false, password_input = false;
					// A non-null result is an error text. The toast shows it and the dialog stays
					// open for correction; both false flags mean the text is checked as neither an
					// email nor a password.
					error_message = MyTextUtils.validateInputText(code, false, email_input, password_input, null, null);
					if (error_message != null) {
						Toast.makeText(RoundVerifyRegistrationDialog.this, error_message, Toast.LENGTH_LONG).show();
						return;
					} //if

					// Close the dialog (it was just removed, so it will be
					// destroyed and recreated again next time it is requested).
					dismissDialog(NAME_INPUT_DIALOG_ID);
					name_edit = null;

					// Storing the code, then updateButtons, turns the code button green and
					// enables verify.
					registration_code = code;
					
					updateButtons();

				} //onClick()
			});

			cancel_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//don't handle the text edit view, just dismiss (it gets refreshed next time).
					name_edit = null;
					// Cancelling leaves registration_code unchanged.
					dismissDialog(NAME_INPUT_DIALOG_ID);
				}
			});

			AlertDialog.Builder name_dialog_builder = new AlertDialog.Builder(this);
			name_dialog_builder.setView(layout);
			name_dialog_builder.setCancelable(false);
			dialog = name_dialog_builder.create();
			break;
		default:
			// Unknown ids produce no dialog.
			dialog = null;
		} //switch

		return dialog;
	} //onCreateDialog()


	
	
	protected void onSaveInstanceState(Bundle outState) {
		// Nothing extra is put into outState, so registration_code is not carried into a recreated
		// instance.
		super.onSaveInstanceState(outState); //remember to maintain parent calls
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

} //RoundVerifyRegistrationDialog class
