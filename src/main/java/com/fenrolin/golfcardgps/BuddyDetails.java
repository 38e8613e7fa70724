/*
 * Lets the user turn buddy tracking on or off, set a nickname and post a short message. All three
 * are kept in the "GolfCard_Preferences" shared preferences and shown in labels and button states.
 * Button clicks open managed dialogs, whose OK actions write preferences and then start a worker
 * thread running this activity's run method. That method picks its network job from thread_mode
 * and leaves any failure or warning text in error_message. It then pings thread_handler, which on
 * the UI thread closes the non-cancelable progress dialog, shows that text and refreshes the
 * screen.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BuddyDetails extends Activity implements Runnable
{
	// dialog ids
	private final int MESSAGE_DIALOG_ID = 1;
	private final int NAME_INPUT_DIALOG_ID = 2;
	private final int TEXT_MESSAGE_DIALOG_ID = 3;

	// worker thread modes
	private final int UPLOAD_MESSAGE = 1;
	private final int CHECK_NICKNAME = 2;

	// widgets
	private CheckBox buddy_tracking_checkbox;
	private TextView nickname_label;
	private TextView message_header_label;
	private TextView message_label;
	private Button new_nickname_button;
	private Button upload_message_button;
	private ImageButton back_button;
	private EditText name_edit;
	private EditText message_edit;

	// misc.
	private ProgressDialog progress_dialog;
	private String dialog_message;
	private int thread_mode;
	private String error_message;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buddy_details);
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
		boolean buddy_tracking_active = prefs.getBoolean("buddy tracking active", false);

		buddy_tracking_checkbox = (CheckBox) findViewById(R.id.buddy_tracking_checkbox);
		// The checkbox is set from the stored flag (default off) before its listener is attached,
		// so this call writes nothing back.
		buddy_tracking_checkbox.setChecked(buddy_tracking_active);
		buddy_tracking_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean is_checked)
			{
				// Saves the new state at once and re-evaluates the buttons, because the upload
				// button depends on this flag.
				SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefs_editor = prefs.edit();
				prefs_editor.putBoolean("buddy tracking active", is_checked);
				prefs_editor.commit();

				updateButtonSensitivities();
			}
		});

		nickname_label = (TextView) findViewById(R.id.nickname_label);
		message_header_label = (TextView) findViewById(R.id.message_header_label);
		message_label = (TextView) findViewById(R.id.message_label);

		back_button = (ImageButton) findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		new_nickname_button = (Button) findViewById(R.id.new_nickname_button);
		new_nickname_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Removing before showing discards the cached dialog, so onCreateDialog rebuilds
				// it and the name field is filled from the currently stored nickname.
				removeDialog(NAME_INPUT_DIALOG_ID);
				showDialog(NAME_INPUT_DIALOG_ID);
			}
		});

		upload_message_button = (Button) findViewById(R.id.upload_message_button);
		upload_message_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Same rebuild, so the message field starts empty each time.
				removeDialog(TEXT_MESSAGE_DIALOG_ID);
				showDialog(TEXT_MESSAGE_DIALOG_ID);
			}
		});

		populateWidgetFields();
		updateButtonSensitivities();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		System.gc();// encourage garbage collection at the system level (may be ignored)
		super.onResume();

		// Refills the labels from preferences each time the activity comes back to the front.
		populateWidgetFields();
	}

	private void checkIfNicknameExists()
	{
		// Indeterminate, non-cancelable progress dialog that stays up until thread_handler
		// dismisses it.
		progress_dialog = ProgressDialog.show(this, "", getString(R.string.Verifying_nickname), true, false);

		Thread worker_thread = new Thread(this);
		// run reads thread_mode on the new thread, so it must be set before start(); start() makes
		// this write visible to that thread.
		thread_mode = CHECK_NICKNAME;
		worker_thread.start();
	}

	private void uploadMessage()
	{
		progress_dialog = ProgressDialog.show(this, "", getString(R.string.Uploading_Message), true, false);

		Thread worker_thread = new Thread(this);
		thread_mode = UPLOAD_MESSAGE;
		worker_thread.start();
	}

	@Override
	public void run()
	{
		HttpRequests.CommunicationResponse response;

		// Runs on the worker thread. It only reads preferences and makes network calls, never
		// touches views, and reports through error_message.
		error_message = null;

		if( thread_mode == CHECK_NICKNAME )
		{
			SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
			String nickname = prefs.getString("Nickname", "");

			// A successful reply of exactly "YES" means the name is taken. That case fills
			// error_message with a warning although nothing failed, while any other successful
			// reply leaves it null. A failed request passes on the request's own error text.
			response = HttpRequests.buddyNameExists(nickname);
			if(response.successful)
			{
				if(response.response_data.equals("YES"))
				{
					error_message = "Nickname already exist. This is ok, but may collide with anyone else using the same nickname. I.E. on " +
										"the buddy tracker screen, the satellite image may jump back and forth between multiple golf locations." +
										" Try to use a unique name if posible.";
				}
			}
			else
			{
				error_message = response.error_message;
			}
		}
		else if ( thread_mode == UPLOAD_MESSAGE )
		{
			SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
			String nickname = prefs.getString("Nickname", "");
			// The stored message, timestamp prefix included, is what gets uploaded; a successful
			// upload reports nothing.
			String message = prefs.getString("Previous Message", "");

			response = HttpRequests.uploadBuddyMessage(nickname, message);
			if(!response.successful)
			{
				error_message = response.error_message;
			}
		}

		// Hands control back to the UI thread, where thread_handler does all widget work. The
		// message carries no data; the results travel in the fields.
		thread_handler.sendEmptyMessage(0);
	}
	/**
	 * Built with the no-argument Handler constructor while the activity is constructed, so it is
	 * bound to the main thread's looper and handleMessage runs there.
	 */
	private Handler thread_handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Every worker run ends here, so this is where the progress dialog opened by
			// checkIfNicknameExists or uploadMessage is closed.
			progress_dialog.dismiss();

			if(error_message != null)
			{
				dialog_message = error_message;
				// Removed and shown again so the alert is rebuilt with the new dialog_message
				// instead of a cached older text.
				removeDialog(MESSAGE_DIALOG_ID);
				showDialog(MESSAGE_DIALOG_ID);
			}

			// Refreshed after each job because the dialogs changed the nickname or message in
			// preferences before the worker started.
			populateWidgetFields();
			updateButtonSensitivities();
		}
	};

	private void updateButtonSensitivities()
	{
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
		boolean buddy_tracking_active = prefs.getBoolean("buddy tracking active", false);
		String nickname = prefs.getString("Nickname", "");
		boolean name_is_valid = true;
		if(nickname.equals("")) name_is_valid = false;

		// Uploading needs both tracking on and a nickname. For example, tracking on with no
		// nickname leaves the upload button disabled and the nickname button red.
		upload_message_button.setEnabled( (buddy_tracking_active && name_is_valid) ? true : false );

		if(nickname.equals(""))
		{
			new_nickname_button.setBackgroundResource(R.drawable.red_button);
		}
		else
		{
			new_nickname_button.setBackgroundResource(R.drawable.green_button);
		}
	}

	private void populateWidgetFields()
	{
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
		String nickname = prefs.getString("Nickname", "");

		if(nickname.equals(""))
		{
			// A missing or empty nickname shows the literal "unset".
			nickname_label.setText("unset");
		}
		else
		{
			nickname_label.setText(nickname);
		}

		String previous_message = prefs.getString("Previous Message", "");
		String date_text = "";

		//
		// These messages should look like "yyyyMMddHHmm:message text".
		// Extract the date, format it for the header and remove it from the message for display.
		//
		if (previous_message.indexOf(":") == 12)
		{
			// Only a first colon at index 12 marks a stamped message. For a stored value of twelve
			// digits, a colon, then "On the 9th", substring(0, 12) takes the digits and
			// substring(13) leaves "On the 9th". Colons inside the text don't matter, since
			// indexOf finds the first one. Empty or unstamped messages skip this block and show as
			// stored.
			String raw_date_text = previous_message.substring(0, 12);
			SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMddHHmm");

			try
			{
				Date message_date = date_format.parse(raw_date_text);
				SimpleDateFormat display_format;

				// Chooses 24-hour or 12-hour AM/PM display to match the device setting.
				if(DateFormat.is24HourFormat(this)) display_format = new SimpleDateFormat("MMM d yyyy, HH:mm");
				else display_format = new SimpleDateFormat("MMM d yyyy, hh:mm a");

				date_text = display_format.format(message_date);
			}
			catch (ParseException pe)
			{
				// if the date string was not as expected, nothing is displayed.
			}
			// The prefix is stripped even when parsing failed, so the header shows no date but the
			// text is still shown without the stamp.
			previous_message = previous_message.substring(13);
		}

		if(date_text.equals(""))
		{
			message_header_label.setText("Last Message");
		}
		else
		{
			message_header_label.setText("Last Message (" + date_text + ")");
		}
		message_label.setText(previous_message);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch(id)
		{
			case MESSAGE_DIALOG_ID:
			{
				// Plain alert showing dialog_message as it was when the dialog was built; its OK
				// button just cancels it.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(dialog_message).setCancelable(false)
						.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
							}
						});
				dialog = builder.create();
			}
			break;

			case NAME_INPUT_DIALOG_ID:
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.input_name_dialog, (ViewGroup) findViewById(R.id.layout_root));

				// Kept in a field so the OK listener can read it; both buttons clear it after
				// closing the dialog.
				name_edit = (EditText) layout.findViewById(R.id.name_edit);
				Button ok_button = (Button) layout.findViewById(R.id.ok_button);
				Button cancel_button = (Button) layout.findViewById(R.id.cancel_button);

				TextView title_label = (TextView) layout.findViewById(R.id.title_label);
				title_label.setText("Enter Nickname");

				SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
				String nickname = prefs.getString("Nickname", "");
				name_edit.setText(nickname);
				name_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

				ok_button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						String error_message = null;
						// Trimmed before validation, so a name of only spaces reaches the
						// validator as empty.
						String nickname = name_edit.getText().toString().trim();

						// A non-null result is the error text; it is shown as a toast and the
						// dialog stays open for correction.
						error_message = MyTextUtils.validateInputText(nickname, false, false, false, null, null);
						if (error_message != null)
						{
							Toast.makeText(BuddyDetails.this, error_message, Toast.LENGTH_LONG).show();
						}
						else
						{
							// On success the dialog closes and the trimmed name is saved. The
							// stored message is cleared so the label stops showing it, then the
							// server check starts. That check can only warn and never undoes the
							// saved name.
							dismissDialog(NAME_INPUT_DIALOG_ID);
							name_edit = null;

							SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
							SharedPreferences.Editor prefs_editor = prefs.edit();
							prefs_editor.putString("Nickname", nickname);// save the trimmed nickname
							prefs_editor.putString("Previous Message", "");// set the previous message to blank
							prefs_editor.commit();

							checkIfNicknameExists();
						}
					}
				});

				cancel_button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						name_edit = null;
						dismissDialog(NAME_INPUT_DIALOG_ID);
					}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(layout);
				// Not cancelable, so only the OK and Cancel buttons close the dialog.
				builder.setCancelable(false);

				dialog = builder.create();
			}
			break;

			case TEXT_MESSAGE_DIALOG_ID:
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.input_message_dialog, (ViewGroup) findViewById(R.id.layout_root));

				message_edit = (EditText) layout.findViewById(R.id.message_edit);
				Button upload_button = (Button) layout.findViewById(R.id.upload_button);
				Button cancel_button = (Button) layout.findViewById(R.id.cancel_button);

				message_edit.setText("");
				message_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

				upload_button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						String message = message_edit.getText().toString().trim();
						// Validation runs on the trimmed text; a non-null result keeps the dialog
						// open and shows that text as a toast.
						String error_message = MyTextUtils.validateMessageText(message);

						if (error_message != null)
						{
							Toast.makeText(BuddyDetails.this, error_message, Toast.LENGTH_LONG).show();
						}
						else
						{
							// Only non-empty text gets the twelve-digit yyyyMMddHHmm stamp and
							// colon that populateWidgetFields later splits off. If validation lets
							// an empty message through, it is saved and uploaded unstamped.
							if(!message.equals( "" ))
							{
								// Formats in the device's default time zone, as does the parser in
								// populateWidgetFields, so the shown time matches the time it was
								// written.
								SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMddHHmm");
								Date now = new Date();
								String date_text = date_format.format(now);
								message = date_text + ":" + message;
							}

							dismissDialog(TEXT_MESSAGE_DIALOG_ID);
							message_edit = null;

							// Committed before uploadMessage starts the worker, because run reads
							// the message back from preferences, not from this listener.
							SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
							SharedPreferences.Editor prefs_editor = prefs.edit();
							prefs_editor.putString("Previous Message", message);// date:text
							prefs_editor.commit();

							uploadMessage();
						}
					}
				});

				cancel_button.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						message_edit = null;
						dismissDialog(TEXT_MESSAGE_DIALOG_ID);
					}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(layout);
				builder.setCancelable(false);

				dialog = builder.create();
			}
			break;
		}
		// Unknown ids fall through the switch and return null.
		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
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
