/*
 * Lets the user choose which buddy name to follow, confirms with the server that it exists, then
 * opens the tracking screen. The name dialog validates the input, saves it under "Buddy Name" in
 * preferences, shows a progress dialog and starts a worker thread. The thread asks the server
 * about that saved name and signals a UI-thread handler. The handler either shows the error in the
 * message dialog or starts BuddyLocation, which reads the same preference. The message dialog also
 * shows the about text. It takes its text from dialog_message, which is kept with error_message in
 * the instance bundle across recreation.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

public class BuddySelect extends Activity implements Runnable
{
	/**
	 * Ids passed to showDialog/removeDialog and matched in onCreateDialog.
	 */
	private final int MESSAGE_DIALOG_ID = 1;
	private final int NAME_INPUT_DIALOG_ID = 2;
	
	private ImageButton back_button;
	private ImageButton buddy_button;
	private ImageButton details_button;

	private NumberView buddy_number_view;
	private Button about_button;

	/**
	 * Set when the name dialog is built and cleared when OK succeeds or Cancel is pressed.
	 */
	private EditText name_edit;		

	private String error_message;  //NULL implies no errors
	/**
	 * Text for the message dialog; it must be set before that dialog is rebuilt and shown.
	 */
	private String dialog_message;
	
	/**
	 * Created in checkIfBuddyNameExists and dismissed by thread_handler when the check returns.
	 */
	private ProgressDialog progress_dialog; 
	

	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.buddy_select);

		if (b == null)
		{
			error_message = "";  //NULL implies no errors			
			dialog_message = null;
		}
		else
		{
			
			error_message = b.getString("error_message");			
			dialog_message = b.getString("dialog_message");
		}
		
		name_edit = null;
		
		// get a reference to the ImageButton component in that layout
		this.back_button = (ImageButton) findViewById(R.id.back_button);
		// set a listener for the button clicks
			this.back_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// report that this Activity is finished
				BuddySelect.this.finish();
			}
		});

    buddy_button = (ImageButton) findViewById(R.id.buddy_button);
    buddy_button.setOnClickListener(new View.OnClickListener()
    {
        @Override
            public void onClick(View v)
        {
            removeDialog(NAME_INPUT_DIALOG_ID);  //cause dialog to get regenerated with the latest info
            showDialog(NAME_INPUT_DIALOG_ID);
        }
    });

    // Shows "On" or "Off" for this device's own buddy tracking flag.
    buddy_number_view = (NumberView) findViewById(R.id.buddy_number_view);

    details_button = (ImageButton) findViewById(R.id.details_button);
    details_button.setOnClickListener(new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(BuddySelect.this, BuddyDetails.class);
            startActivity(intent);
        }
    });
           
    about_button = (Button) findViewById(R.id.about_button);
    about_button.setOnClickListener(new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	// Stored in dialog_message because onCreateDialog reads the text from there when it
        	// rebuilds the dialog.
        	dialog_message = "WHAT IS IT\n" +
        		"Buddy tracking allows a golfer to publish their current location on a golf course, and also upload messages. " +
        		"Friends and family can watch them from anywhere including home or work. They can also see the latest messages " +
        		"published by the golfer.\n\n" + 
        		"PRIVACY\n" +
        		"Your location is only uploaded if the tracking is turned on, you're on the range finder screen, and only if " +
        		"you're within 1000 meters of the green of the current hole. You can see on the GolfCard GPS home screen if " +
        		"tracking is currently on or off. Once you leave the vicinity of the golf course, your location will NOT be " +
        		"uploaded even if you are on the range finder screen. So your privacy is protected.\n\n" +
        		"HOW OFTEN IS MY LOCATION PUBLISHED\n" +
        		"The location is published a few times a minute.\n\n" + 
        		"BUDDY NAMES\n" +
        		"Since we don't ask for your email or ask you to register, buddy names are open for anyone to use. So if you try to use a buddy name that is already established, then you may see the satellite image jump back and forth between golfers using the same buddy name. Respect buddy names and try not to use someone else's buddy name unless it appears to be inactive.\n\n" +
        		"BENEFITS\n" +
        	    "- Friends can watch you at great golf locations.\n" +
        	    "- Can monitor the pace in a tournament.\n" +
        	    "- Family can watch and know when your coming home.";
        	
        	removeDialog(MESSAGE_DIALOG_ID);  //cause dialog to get regenerated with the latest info
            showDialog(MESSAGE_DIALOG_ID);
        }
    });

		populateWidgetFields();		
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

		//make sure widget fields are updated here
		populateWidgetFields();
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch (id)
		{
		case MESSAGE_DIALOG_ID:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The text is fixed when the dialog is created, so each caller removes the dialog
			// first to get the current dialog_message.
			builder.setMessage(dialog_message)
				.setCancelable(false)
				.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
			dialog = builder.create();
			break;
			
		case NAME_INPUT_DIALOG_ID:
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		    View layout = inflater.inflate(R.layout.input_name_dialog,(ViewGroup) findViewById(R.id.layout_root));
		
		    name_edit = (EditText) layout.findViewById(R.id.name_edit);

		    Button ok_button = (Button) layout.findViewById(R.id.ok_button);
		    Button cancel_button = (Button) layout.findViewById(R.id.cancel_button);
					    
		    SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
		    String buddy_name = prefs.getString("Buddy Name", "");
		    // Prefilled with the currently saved name, empty if none.
		    name_edit.setText(buddy_name);
		    name_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		    
		    ok_button.setOnClickListener(new View.OnClickListener()
		    {
		        @Override
		        public void onClick(View v)
		        {
		        	//validate the text
		    		String text = name_edit.getText().toString().trim();
		    		boolean allow_empty = false;
		    		boolean is_email_input = false;
		    		boolean is_password_input = false;
		    		String error_message = MyTextUtils.validateInputText(text, allow_empty, is_email_input, is_password_input, null, null);
		    		if (error_message != null)
		    		{
		    			Toast.makeText(BuddySelect.this, error_message, Toast.LENGTH_LONG).show();
		    		}
		    		else
		    		{
				        // The dialog is dismissed before the name is saved and checked.
				        dismissDialog(NAME_INPUT_DIALOG_ID);
				        name_edit = null;
				        
				        //save buddy name into preferences
						SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
						SharedPreferences.Editor prefs_editor = prefs.edit();
						// Saved before the server check, so a name the server rejects still stays
						// stored.
						prefs_editor.putString("Buddy Name", text);
						prefs_editor.commit(); 
						
						//check if buddy exists on the server
						checkIfBuddyNameExists();
		    		}
		        }
		    });

		    cancel_button.setOnClickListener(new View.OnClickListener()
		    {
		        @Override
		        public void onClick(View v)
		        {
		            name_edit = null;
			        dismissDialog(NAME_INPUT_DIALOG_ID);
		        }
		    });
			
			builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setCancelable(false);
			dialog = builder.create();
			break;
			
		default:
			break;
		}

		return dialog;
	}	
	
	private void checkIfBuddyNameExists()
	{		
        // Indeterminate progress that cannot be cancelled (last argument false), so it stays up
        // until the handler dismisses it.
        progress_dialog = ProgressDialog.show(this, "", getString(R.string.Verifying_buddy_name), true, false);
        Thread worker_thread = new Thread(this);
        worker_thread.start();
	}
	
	public void run()
	{
		// Null means the name was found; either failure branch below sets a message.
		error_message = null;
		
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
		// Reads the name back from preferences, which the OK handler committed just before
		// starting this thread.
		String buddy_name = prefs.getString("Buddy Name", "");
		
		HttpRequests.CommunicationResponse response = HttpRequests.buddyNameExists(buddy_name);
		if (response.successful == true)
		{
			// Any reply other than exactly "YES" counts as the name not existing.
			if (!response.response_data.equals("YES"))  //NO
			{
				error_message = "Buddy name does not exist. Make sure you are using the correct name.";
			}
		}
		else
		{
			error_message = response.error_message;
		}
		
        // Hands the result to the UI thread, where dialogs and activities can be started.
        thread_handler.sendEmptyMessage(0);
	}	
	
	private Handler thread_handler = new Handler()
	{
		@Override
        public void handleMessage(Message msg)
		{
			// Dismissed first, whichever way the check turned out.
			progress_dialog.dismiss();
			
			if (error_message != null)
			{
				dialog_message = error_message;
				removeDialog(MESSAGE_DIALOG_ID);  //cause dialog to get regenerated with the latest info
				showDialog(MESSAGE_DIALOG_ID);				

				// Refreshes the On/Off tracking label after an error.
				populateWidgetFields();  //sets texts
			}
			else
			{
				
				// On success opens the tracking screen, which looks up the name just saved in
				// preferences.
				Intent intent = new Intent(BuddySelect.this, BuddyLocation.class);
			    startActivity(intent);
			}
        }
	};
	
	private void populateWidgetFields()
	{
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
		// Defaults to false, so the label reads "Off" until tracking is turned on.
		boolean buddy_tracking_active = prefs.getBoolean("buddy tracking active", false);
		buddy_number_view.setTextMessage(buddy_tracking_active ? "On" : "Off");
	}

    @Override
    protected void onSaveInstanceState(Bundle b)
    {
        super.onSaveInstanceState(b);
        // Restored in onCreate, so a pending message survives recreation.
        b.putString("error_message", error_message);        
    	b.putString("dialog_message", dialog_message);      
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
