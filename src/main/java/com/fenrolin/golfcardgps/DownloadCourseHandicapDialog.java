/*
 * Works out a player's course handicap for the current local course and returns it to the calling
 * activity. The player's handicap index is fetched over the network by email address. The local
 * course, hole choice and tee names are mapped to a remote course and tee, and that mapping is
 * stored in shared preferences so it can be reused next time. Each network step runs in run() on a
 * worker thread selected by thread_mode, which startThread sets first. The worker reports back
 * through sendMessageToMainThread to thread_handler, which dismisses the progress dialog and opens
 * the next dialog in the chain. The fields are shared by the UI thread, the worker and the
 * dialogs, and they carry the state between steps.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

public class DownloadCourseHandicapDialog extends Activity implements Runnable
{
	/**
	 * Ids passed to showDialog and handled in onCreateDialog. They cover a plain message, a
	 * two-button question, a one-line text input and a selectable list.
	 */
	final private int MESSAGE_DIALOG_ID = 1;
	final private int QUESTION_DIALOG_ID = 2;
	final private int NAME_INPUT_DIALOG_ID = 3;
	final private int NAME_LIST_DIALOG_ID = 4;
	
	/**
	 * Values of text_mode. They decide whether the text input dialog edits the player's stored
	 * email or the course search keywords, and what its OK button does with the text.
	 */
	final private int TEXT_MODE_EMAIL = 5;
	final private int TEXT_MODE_KEYWORDS = 6;
	
	/**
	 * Values of alert_mode. They decide what the positive button of the question dialog does:
	 * start a keyword search, or discard the current tees and reassign them.
	 */
	final private int ASK_TO_ASSIGN_COURSE = 7;
	final private int ASK_TO_VERIFY_TEES = 8;
	
	/**
	 * Values of thread_mode. Each one selects the request that run() makes on the worker and the
	 * branch that thread_handler takes when the result arrives.
	 */
	final private int GET_MEMBER_INFO = 10;
	final private int CONFIRM_COURSE_AND_TEE = 11;
	final private int GET_COURSE_LIST = 12;
	final private int GET_TEE_LIST = 13;
	
	/**
	 * member_info is the member payload split on ':', with the handicap index at [1] and its
	 * suffix at [2]. Names ending in 1 hold the first (or only) nine's course and tee lookup, and
	 * names ending in 2 hold the back nine. num_tee_ids_collected chooses which slot is written.
	 */
	private String player_name, member_info, tee_id_key, keywords,								
						course1_list, course1_info, course2_list, course2_info, tee1_list, tee2_list, tee1_info, tee2_info;
	private String front_tee_name, back_tee_name;
	private int num_holes, course_id;
	/**
	 * 999 in course_handicap means nothing has been calculated yet. While it is 999 the slope,
	 * rating and handicap labels stay blank, Done is hidden and the handicap button reads "Get
	 * Handicap".
	 */
	private int course_handicap, slope;
	private float rating;	
	private boolean front_only;
	private	int text_mode;
	private int alert_mode;
	private	int thread_mode;
	private String ok_button_text, cancel_button_text, dialog_message;
	private String dialog_title;
	/**
	 * These two fields and dialog_title are set just before the list dialog is shown.
	 * onCreateDialog reads them to fill the list and to decide what a tap means.
	 */
	private String [] dialog_list_items = null;
	private boolean dialog_is_course_list = true;
	/**
	 * Counts the tees chosen in the current assignment: 0 before any, 1 after the first, 2 after
	 * the back nine. It selects which course and tee slot is read or written at each step.
	 */
	private int num_tee_ids_collected;
	private ProgressDialog progress_dialog;
	/**
	 * Local course found from course_id. Its location and name fields form the preference key for
	 * the stored tee mapping, and its facility is the default search keyword.
	 */
	private Course course;

//---------------------------------------------
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//this must come before setContentView
		setContentView(R.layout.download_course_handicap_dialog);
		
		if (!GolfCardIO.golfcardDataLoaded())
		{
			Toast.makeText(this, getString(R.string.load_error), Toast.LENGTH_LONG).show();
		
	    	Intent data = getIntent();
			setResult(RESULT_CANCELED,data);
	    	finish();    		
		}
				
		// A fresh launch reads the six inputs from the intent extras. A recreated activity reads
		// the same keys written by onSaveInstanceState. Lookup results are not restored and are
		// reset below.
		if (savedInstanceState == null)
		{
	    	Bundle extras = getIntent().getExtras();
		
	    	player_name = extras.getString("player_name");
			num_holes = extras.getInt("num_holes");
			front_only = extras.getBoolean("front_only");
			course_id = extras.getInt("course_id");
			front_tee_name = extras.getString("front_tee_name");
			back_tee_name = extras.getString("back_tee_name");
		}
		else
		{
	    	player_name = savedInstanceState.getString("player_name");
			num_holes = savedInstanceState.getInt("num_holes");
			front_only = savedInstanceState.getBoolean("front_only");
			course_id = savedInstanceState.getInt("course_id");
			front_tee_name = savedInstanceState.getString("front_tee_name");
			back_tee_name = savedInstanceState.getString("back_tee_name");
		}
		
		course = Course.getCourseById(course_id);

		// Every lookup result starts empty and course_handicap starts at the 999 "none" value, so
		// a recreated activity always needs a new Get Handicap.
		member_info = null;
		tee_id_key = null;
		num_tee_ids_collected = 0;
		keywords = course.facility;// default keywords to facility
		course1_list = null;
		course1_info = null;
		course2_list = null;
		course2_info = null;
		tee1_list = null;
		tee2_list = null;
		tee1_info = null;
		tee2_info = null;
		slope = 0;
		rating = 0.0f;
		course_handicap = 999;
		
		player_label = (TextView)findViewById(R.id.player_text);
		holes_label = (TextView)findViewById(R.id.holes_text);
		slope_label = (TextView)findViewById(R.id.slope_text);
		rating_label = (TextView)findViewById(R.id.rating_text);
		handicap_index_label = (TextView)findViewById(R.id.handicap_index_text);
		course_handicap_label = (TextView)findViewById(R.id.course_handicap_text);
		
		player_label.setText("Email for " + player_name);
		holes_label.setText("" + num_holes);
		
		sites_button = (Button)findViewById(R.id.sites_button);
		// The sites button only shows a fixed text in the message dialog.
		sites_button.setOnClickListener(new OnClickListener()
    			{
    				public void onClick(View view)
    				{
    					dialog_message =	"The following are powered by GolfNet.\n" +
												"\n" +
												"Golf Associations in the U.S.:\n" +
												"  Carolinas Golf Assn\n" +
												"  Golf Assn of Florida\n" +
												"  Arizona Golf Assn\n" +
												"  Southern Nevada Golf Assn\n" +
												"  South Carolina Golf Assn\n" +
												"  Maryland State Golf Assn\n" +
												"  Arizona Women‚Äôs Golf Assn\n" +
												"  Women‚Äôs S. Carolina Golf Assn\n" +
												"  Middle Atlantic PGA Section\n" +
												"  Louisiana Golf Assn\n" +
												"  Delaware State Golf Assn\n" +
												"  Keystone‚Äôs Premier Golf Assn\n" +
												"  Montana State Golf Assn\n" +
												"\n" +
												"Golf Associations in Canada:\n" +
												"  British Columbia Golf Assn\n" +
												"  Manitoba Golf Assn\n" +
												"  Golf New Brunswick\n" +
												"  Golf Assn of Ontario\n" +
												"  Alberta Golf Assn\n" +
												"  Qu√©bec Golf Assn\n" +
												"  Saskatchewan Golf Assn\n" +
												"  Newfoundland Labrador Assn\n" +
												"  Nova Scotia Golf Assn\n" +
												"  Prince Edwards Island Golf Assn\n" +
												"\n" +
												"Customer Sites:\n" +
												"  US Handicap\n" +
												"  GolfQ\n" +
												"  Stracka.com\n" +
												"  National Golf Network\n" +
												"  Golf.com Handicap Tracker\n" +
												"  Golf Galaxy Handicap Tracker\n" +
												"  Golfsmith Handicap Tracker\n" +
												"  GolfTown\n" +
												"  Cognizant Golf\n" +
												"  Colorado Golf Experience\n" +
												"  DFW Metro Golf\n" +
												"  Endless Golf\n" +
												"  Golf Partners Club\n" +
												"  Golf World Mall\n" +
												"  Golf Worm\n" +
												"  Golf.com World Am\n" +
												"  In The Hole Golf\n" +
												"  KC Metro Golf\n" +
												"  My Metro Golf\n" +
												"  MyGolfSpy\n" +
												"  ParTeeCup\n" +
												"  ShankMeister.com\n" +
												"  Tee To Green Golfer\n" +
												"  TeeTimes.Net\n" +
												"  The Gregarious Golfer";

						// Managed dialogs are cached after their first onCreateDialog. Removing
						// the dialog before showing it forces a rebuild, so the dialog picks up
						// the current dialog_message. The same pairing is used for every dialog
						// here.
						removeDialog(MESSAGE_DIALOG_ID);
						showDialog(MESSAGE_DIALOG_ID);
					}
    			}
    		);
		
		email_button = (Button)findViewById(R.id.email_button);
		email_button.setOnClickListener(new OnClickListener()
    			{
    				public void onClick(View view)
    				{
						// text_mode is set before getName so that the input dialog is built for
						// the stored email and saves the result back to preferences.
						text_mode = TEXT_MODE_EMAIL;

						getName();
					}
    			}
    		);
		
		get_handicap_button = (Button)findViewById(R.id.handicap_button);
		get_handicap_button.setOnClickListener(new OnClickListener()
    			{
    				public void onClick(View view)
    				{
						// Each request starts from scratch: tee collection restarts at 0 and any
						// earlier handicap is dropped before the member lookup begins.
						clearCalculation();

						startThread(GET_MEMBER_INFO);
    				}
    			}
    		);
				
		cancel_button = (Button)findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(new OnClickListener()
    			{
    				public void onClick(View view)
    				{
    					// Cancel hands back the original intent with
    					// Constants.DIALOG_RESULT_CANCEL and adds no handicap extra.
    					Intent data = getIntent();
    					
    					setResult(Constants.DIALOG_RESULT_CANCEL,data);
						finish();// exit
					}
    			}
    		);

		done_button = (Button)findViewById(R.id.done_button);
		done_button.setOnClickListener(new OnClickListener()
    			{
    				public void onClick(View view)
    				{
    					Intent data = getIntent();
    					
    					data.putExtra("course_handicap", course_handicap);
    					// Done returns course_handicap in the extras. Done is
    					// hidden while it is 999.
    					setResult(Constants.DIALOG_RESULT_OK,data);
						finish();// exit
					}
    			}
    		);
				
		// Called after all views are bound, because it sets the text and state of the email,
		// handicap and Done buttons.
		updateButtons();
	}
	
//---------------------------------------------
	
    private void getName()
    {
		// Shows the text input dialog for the current text_mode. Callers must set text_mode first.
		removeDialog(NAME_INPUT_DIALOG_ID);
		showDialog(NAME_INPUT_DIALOG_ID);
	}

//---------------------------------------------
	
    /**
     * Restarts tee collection and drops the slope, rating and course handicap of any earlier
     * calculation.
     */
    private void clearCalculation()
    {
		// The tee mapping stored in preferences is left alone. Only the in-progress collection and
		// the calculated values are reset.
		num_tee_ids_collected = 0;
		slope = 0;
		rating = 0.0f;
		course_handicap = 999;
	}

//---------------------------------------------
	
    private void updateButtons()
    {
		// The email is stored per player under "GolfNet_email_for_" plus player_name. While none
		// is stored, the email button is red and reads "unset", and Get Handicap is disabled.
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
	
		String email = prefs.getString("GolfNet_email_for_" + player_name, null);
		
		email_button.setBackgroundResource((email == null) ? R.drawable.red_button : R.drawable.green_button);
		email_button.setText((email != null) ? email : "unset");
		
		get_handicap_button.setEnabled(email != null);
		get_handicap_button.setText((course_handicap == 999) ? "Get Handicap" : "Get Handicap Again");
		
		if (member_info != null)
		{
			// The member payload uses two sentinel index values. "999" and "9999" become messages.
			// Any other value is shown to one decimal followed by field [2]: an index field of
			// 12.34 shows as "12.3" plus the suffix.
			String[] member_data = member_info.split(":");
			String handicap_index_text = member_data[1];
			
			if (handicap_index_text.equals("999"))
				handicap_index_label.setText("Not enough rounds");
			else if (handicap_index_text.equals("9999"))
				handicap_index_label.setText("No membership");
			else
			{
				float handicap_index = Float.parseFloat(handicap_index_text);
				String handicap_suffix = member_data[2];
				DecimalFormat number_format = new DecimalFormat("0.0");
				
				handicap_index_label.setText(number_format.format(handicap_index) + " " + handicap_suffix);
			}			
		}
		else
		{
			handicap_index_label.setText("");
		}
		
		// Slope, rating and course handicap are only shown once the worker has replaced the 999
		// value.
		if (course_handicap == 999)
		{
			slope_label.setText("");
			rating_label.setText("");
			course_handicap_label.setText("");
		}
		else
		{
			DecimalFormat number_format = new DecimalFormat("0.0");
			
			slope_label.setText("" + slope);
			rating_label.setText("" + number_format.format(rating));
			course_handicap_label.setText("" + course_handicap);
		}
		
		done_button.setVisibility((course_handicap == 999) ? View.INVISIBLE : View.VISIBLE);
	}
	
//---------------------------------------------
	
    private void displayCourseListDialog()
    {
    	String [] course_groups;

    	// Slot 0 holds the first or only course search, and slot 1 holds the back-nine search.
    	// Entries are separated by ";;;". Each entry is later kept whole as course info, and split
    	// on ":::" with the remote course id at [0] and its hole count at [6].
    	if (num_tee_ids_collected == 0)
    			course_groups = course1_list.split(";;;");
    	else
    			course_groups = course2_list.split(";;;");
    							
		dialog_list_items = course_groups;
		dialog_is_course_list = true;
		dialog_title = "Select Course";
		
		removeDialog(NAME_LIST_DIALOG_ID);
		showDialog(NAME_LIST_DIALOG_ID);
	}
	
//---------------------------------------------
	
    private void displayTeeListDialog()
    {
    	String [] tee_groups;

    	if (num_tee_ids_collected == 0)
    			tee_groups = tee1_list.split(";;;");
    	else
    			tee_groups = tee2_list.split(";;;");
    							
		dialog_title = "Select Tee";
		
		// For an 18-hole round, two tees are collected when the remote course has other than 18
		// holes or the local front and back tee names differ. In that case the title says which
		// nine is being chosen. The hole count is read from course1_info in both passes.
		if (num_holes == 18)
		{
			String [] course_data;
			int num_golfnet_holes;
			
			course_data = course1_info.split(":::");
			num_golfnet_holes = Integer.parseInt(course_data[6]);

			if (num_golfnet_holes != 18 || !front_tee_name.equals(back_tee_name))
			{			
				if (num_tee_ids_collected == 0)
					dialog_title = "Select Front 9 Tee";
				else
					dialog_title = "Select Back 9 Tee";
			}
		}
		
		dialog_list_items = tee_groups;
		dialog_is_course_list = false;
		
		removeDialog(NAME_LIST_DIALOG_ID);
		showDialog(NAME_LIST_DIALOG_ID);
	}
	
//---------------------------------------------
	
    private void verifyPrevTeeIds()
    {
    	// Runs the confirm step, which reads the mapping stored under tee_id_key and computes the
    	// handicap from it.
    	startThread(CONFIRM_COURSE_AND_TEE);
    }
    
//---------------------------------------------
	
    private void assignTees()
    {
	    // The positive button of this question leads to the keyword input dialog
	    // (ASK_TO_ASSIGN_COURSE). The negative button just closes it.
	    dialog_message =				"To identify the correct course slope & course rating, a GolfNet affiliated course and tee will need to be identified. " +
	   									"This only needs to be done once. You won't need to enter the same information next time." + "\n\n" +
	   									"The next step is to search for the course by using keywords of the course name.";
	    ok_button_text = "Course Search";
	    cancel_button_text = "Cancel";
	    alert_mode = ASK_TO_ASSIGN_COURSE;
	
	    removeDialog(QUESTION_DIALOG_ID);
	    showDialog(QUESTION_DIALOG_ID);
    }
	
//---------------------------------------------
	
    private Handler thread_handler = new Handler() 
    {
    	// The handler is created with the activity on the main thread, so its messages arrive
    	// there and can touch views. The message type still ends in ':', because
    	// sendMessageToMainThread adds it back. The progress dialog is dismissed first because
    	// every worker run posts exactly one message.
    	public void handleMessage(Message msg) 
    	{
    		if (msg != null) 
    		{
    			Bundle bundle = msg.getData();
    			String message_type = bundle.getString("Message Type");
    			String message_text = bundle.getString("Message Text");
    			
				progress_dialog.dismiss();

    			if (thread_mode == GET_MEMBER_INFO)
    			{
	    			if (message_type.equals("Got Member Info:"))
	    			{
	    				member_info = message_text;
	    				
    					String key = "";
    	    			String holes;
    	    		
    	           		// The preference key names this local course, hole selection and tee
    	           		// names, as country;state;city;facility;course;holes;tee, with a second
    	           		// tee name added when an 18-hole round has different front and back tees.
    	           		// run() reads the same key for CONFIRM_COURSE_AND_TEE.
    	           		key += course.country + ";";
    	    			key += course.state + ";";
    	    			key += course.city + ";";
    	    			key += course.facility + ";";
    	    			key += course.course + ";";
    	    			
    	    			// Worked keys: a 9-hole front-only round on tee "White" ends in
    	    			// ";front;White". An 18-hole round on "Blue" front and "White" back ends
    	    			// in ";18;Blue;White". The same tee on both nines ends in ";18;Blue".
    	    			holes = (num_holes == 9) ? ((front_only == true) ? "front" : "back") : "18";
    	    			key += holes + ";";
    	    			
    	    			if (num_holes == 9)
    	    				key += front_only ? front_tee_name : back_tee_name;
    	    			else
    	    				key += (front_tee_name.equals(back_tee_name)) ? front_tee_name : front_tee_name + ";" + back_tee_name;
    	    			
    	    			tee_id_key = key;

    	    			SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);

	    				String golfnet_tee_list = prefs.getString(tee_id_key, null);
	    				
	    				// When no mapping is stored for this key, the user must pick a remote
	    				// course and tee. Otherwise the stored choice is checked and used.
	    				if (golfnet_tee_list == null)
	    					assignTees();
	    				else
	    					verifyPrevTeeIds();
	    			}
	    			else 
	    			if (message_type.equals("Failed:"))
	    			{
	    				dialog_message = message_text;
	    				
						removeDialog(MESSAGE_DIALOG_ID);
						showDialog(MESSAGE_DIALOG_ID);
    				}
    			}
    			else
    			if (thread_mode == GET_COURSE_LIST)
    			{
	    			if (message_type.equals("Course List:"))
	    			{
	    				// The list goes into the current slot. displayCourseListDialog reads that
	    				// same slot.
	    				if (num_tee_ids_collected == 0)
    						course1_list = message_text;
	    				else
    						course2_list = message_text;
	    				
	    				displayCourseListDialog();
	    			}
	    			else 
	    			if (message_type.equals("Failed:"))
	    			{
	    				// A failed course search reopens the keyword input with the last keywords,
	    				// so the user can try different words.
	    				Toast.makeText(DownloadCourseHandicapDialog.this, message_text, Toast.LENGTH_LONG).show();
	    			
	    				text_mode = TEXT_MODE_KEYWORDS;
	    				getName();
    				}
    			}
    			else
    			if (thread_mode == GET_TEE_LIST)
    			{
	    			if (message_type.equals("Tee List:"))
	    			{
	    				if (num_tee_ids_collected == 0)
    						tee1_list = message_text;
	    				else
    						tee2_list = message_text;
	    				
	    				displayTeeListDialog();
	    			}
	    			else 
	    			if (message_type.equals("Failed:"))
	    			{
	    				// A failed tee lookup goes back to the course list already held for this
	    				// slot.
	    				Toast.makeText(DownloadCourseHandicapDialog.this, "Failed to get tee.", Toast.LENGTH_LONG).show();
	    			
	    				displayCourseListDialog();
    				}
    			}
    			else
    			if (thread_mode == CONFIRM_COURSE_AND_TEE)
				{
	    			if (message_type.equals("Tee Details:"))
	    			{
	    				String tee_details = message_text;
	    				
	    				dialog_message = "Is the following correct?\n\n" + tee_details;
	    				alert_mode = ASK_TO_VERIFY_TEES;
	    				// The positive button carries "No" so that it leads to assignTees. "Yes"
	    				// is the negative button and accepts the details.
	    				ok_button_text = "No";
	    				cancel_button_text = "Yes";
	    				    
	    				removeDialog(QUESTION_DIALOG_ID);
	    				showDialog(QUESTION_DIALOG_ID);
	    			}
	    			else 
	    			if (message_type.equals("Failed:"))
	    			{
	    				// Retry is the positive button under ASK_TO_VERIFY_TEES, so it clears the
	    				// calculation and restarts assignment. Because the cancel text is "Cancel"
	    				// rather than "Yes", the negative handler only closes the dialog.
	    				dialog_message = message_text + "\n\nTry assigning tee's again?";
	    				alert_mode = ASK_TO_VERIFY_TEES;
	    				ok_button_text = "Retry";
	    				cancel_button_text = "Cancel";
	    				    
	    				removeDialog(QUESTION_DIALOG_ID);
	    				showDialog(QUESTION_DIALOG_ID);
    				}
    			}
    			
    			// Runs after every branch, so the labels, the Done button and the handicap button
    			// text reflect any values the worker set.
    			updateButtons();
			}
		}
	};
	
//---------------------------------------------
	
    static void sendMessageToMainThread(Handler thread_handler, String text_data)
    {
		// The type is the text before the first ':' and the text is everything after it. For
		// example, "Failed:Timeout: 30s" gives type "Failed" and text "Timeout: 30s". Every
		// message built in run() starts with such a prefix.
		String message_type = text_data.split(":")[0];
	
//create message object
    	int num_right_chars = (text_data.length() - (message_type.length() + 1));
    	String message_text = text_data.substring((text_data.length() - num_right_chars), text_data.length());
    	
		Message msg = new Message();
		Bundle bundle = new Bundle();

		// The colon is put back on the type so that the handler can compare against strings like
		// "Failed:".
		bundle.putString("Message Type", message_type + ":");
		bundle.putString("Message Text",message_text);
		msg.setData(bundle);
		   
//send message to main thread
    	thread_handler.sendMessage(msg);
	}
	   
//---------------------------------------------
	
public void run()
{
		// Runs on the worker thread started by startThread and builds one prefixed result string
		// for thread_mode. Besides the message, the confirm step writes slope, rating and
		// course_handicap, which the handler reads after the message arrives.
		String message = null;
		
		if (thread_mode == GET_MEMBER_INFO)
		{
    		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);

    		// The email is read from preferences again. Get Handicap is only enabled while one is
    		// stored.
    		String email = prefs.getString("GolfNet_email_for_" + player_name, null);
    	
    		HttpRequests.CommunicationResponse response = HttpRequests.golfnetMemberInfo(email);
    	
    		if (response.successful)
    		{
    			GolfNetXMLParsing.XMLResponse xml_response = GolfNetXMLParsing.parseMemberInfo(response.xml_data); 
    	    	
    			if (xml_response.successful)
        			message = "Got Member Info:" + xml_response.response_data;
    			else
    				message = "Failed:" + xml_response.error_message;
    		}
    		else
    			message = "Failed:" + response.error_message;
		}
		else
		if (thread_mode == GET_COURSE_LIST)
		{
	    	// keywords holds either the course facility or the text last entered in the keyword
	    	// dialog.
	    	HttpRequests.CommunicationResponse response = HttpRequests.golfnetGetCourseList(keywords);
	    	
    		if (response.successful)
    		{
		    	GolfNetXMLParsing.XMLResponse xml_response = GolfNetXMLParsing.parseCourseList(response.xml_data);
		
		    	if (xml_response.successful)
		    	{
		    		message = "Course List:" + xml_response.response_data;
			    }
				else
					message = "Failed:" + xml_response.error_message;
	    	}
	    	else
	    		message = "Failed:" + response.error_message;
		}
		else
		if (thread_mode == GET_TEE_LIST)
		{
	    	String [] course_data;
	    	int course_id;
	    	int num_golfnet_holes;
	    	int num_tee_holes;
	    	
	    	// The current slot's course entry supplies the remote course id at [0] and its hole
	    	// count at [6].
	    	course_data = (num_tee_ids_collected == 0) ? course1_info.split(":::") : course2_info.split(":::");
	    	
	    	course_id = Integer.parseInt(course_data[0]);
	    	num_golfnet_holes = Integer.parseInt(course_data[6]);
	    	
	    	// Nine-hole tees are requested when the round is 9 holes, when the remote course has 9
	    	// holes, or when the front and back tees differ. Otherwise 18-hole tees are requested.
	    	// For example, an 18-hole round with the same tee names on an 18-hole course gives 18,
	    	// and with different tee names it gives 9.
	    	num_tee_holes = ((num_holes == 9) || (num_golfnet_holes == 9) || !front_tee_name.equals(back_tee_name)) ? 9 : 18;			
	    	
	    	HttpRequests.CommunicationResponse response = HttpRequests.golfnetGetTeeList(course_id);
	    	
    		if (response.successful)
    		{
		    	GolfNetXMLParsing.XMLResponse xml_response = GolfNetXMLParsing.parseTeeList(response.xml_data, course_id, num_tee_holes);
		
		    	if (xml_response.successful)
		    	{
		    		message = "Tee List:" + xml_response.response_data;
			    }
				else
					message = "Failed:" + xml_response.error_message;
	    	}
	    	else
	    		message = "Failed:" + response.error_message;
		}
		else
		if (thread_mode == CONFIRM_COURSE_AND_TEE)
		{
    		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);

			// The stored mapping, written when the last tee was chosen, is one or two entries
			// joined by ';'. Each entry is course id, tee id and a holes field joined by ':'.
			String golfnet_tee_list = prefs.getString(tee_id_key, null);	    				

			String[] tee_id_list = golfnet_tee_list.split(";");

			String course_and_tee_id1, course_and_tee_id2;
			String[] course_tee_list1, course_tee_list2;
			int course1_id, tee1_id;
			int course2_id = 0, tee2_id = 0;
			String tee1_data = null, tee2_data = null; 
			int num_tees = tee_id_list.length;
			String tee1_holes, tee2_holes = null;

			course_and_tee_id1 = tee_id_list[0];
			course_tee_list1 = course_and_tee_id1.split(":");

			course1_id = Integer.parseInt(course_tee_list1[0]);
			tee1_id = Integer.parseInt(course_tee_list1[1]);
			tee1_holes = course_tee_list1[2];

			// A second entry exists only for a front and back pair. For a single tee, course2_id
			// and tee2_id stay 0 and are not used.
			if (num_tees == 2)
			{
				course_and_tee_id2 = tee_id_list[1];
				course_tee_list2 = course_and_tee_id2.split(":");
		
				course2_id = Integer.parseInt(course_tee_list2[0]);
				tee2_id = Integer.parseInt(course_tee_list2[1]);
				tee2_holes = course_tee_list2[2];
			}
			
	    	// The tee list for the stored course is fetched again, and parseTeeInfo picks out the
	    	// stored tee. The second nine is only fetched when the first succeeded, because
	    	// message is still null.
	    	HttpRequests.CommunicationResponse response = HttpRequests.golfnetGetTeeList(course1_id);
		
	    	if (response.successful)
	    	{
			    GolfNetXMLParsing.XMLResponse xml_response = GolfNetXMLParsing.parseTeeInfo(response.xml_data, course1_id, tee1_id, tee1_holes);
			
			    if (xml_response.successful)
					tee1_data = xml_response.response_data; 
				else
					message = "Failed:" + xml_response.error_message;
	    	}
	    	else
				message = "Failed:" + response.error_message;
	
			if (message == null)
			{
				if (num_tees == 2)
				{
			    	response = HttpRequests.golfnetGetTeeList(course2_id);
				
			    	if (response.successful)
			    	{
		    			GolfNetXMLParsing.XMLResponse xml_response = GolfNetXMLParsing.parseTeeInfo(response.xml_data, course2_id, tee2_id, tee2_holes);
			
			    		if (xml_response.successful)
							tee2_data = xml_response.response_data; 
			    		else
							message = "Failed:" + xml_response.error_message;
			    	}
			    	else
						message = "Failed:" + response.error_message;
				}
			}
			
			// Any mapping with other than one or two entries replaces whatever result was built
			// with a failure that asks for reassignment.
			if (num_tees != 1 && num_tees != 2)
				message = "Failed:Failed to get tee assignments. Try assigning tees again.";
			
			if (message == null)
			{
				String [] tee1_data_list, tee2_data_list;
				String tee_details = "";
				String facility1, facility2, course1, course2;
				String holes1, holes2, tee_name1, tee_name2;
				int slope1, slope2;
				float rating1, rating2;
				String par1_text, par2_text;
				
	    		DecimalFormat number_format = new DecimalFormat("0.0");
	
	    		// Tee fields separated by ":::" are read by position: facility [0], course [1],
	    		// holes text [3], tee name [5], slope [6], rating in tenths [7] and par [8]. A
	    		// rating field of 712 becomes 71.2, and a par of 0 is shown as "unset".
	    		tee1_data_list = tee1_data.split(":::");
		
				facility1 = tee1_data_list[0];
				course1 = tee1_data_list[1];// such as "Arrowhead"
				holes1 = tee1_data_list[3];// such as "9-hole"
				tee_name1 = tee1_data_list[5];
				slope1 = Integer.parseInt(tee1_data_list[6]);
				rating1 = Integer.parseInt(tee1_data_list[7]) / 10.0f;
				par1_text = tee1_data_list[8];
				par1_text = (Integer.parseInt(par1_text) == 0) ? "unset": par1_text;
				
				if (num_tees == 1)
				{
					tee_details += facility1;
					tee_details += "\n  Course: " + course1;
					tee_details += "\n  Holes: " + holes1;
					tee_details += "\n  Tee: " + tee_name1;
					tee_details += "\n  Slope: " + slope1;
					tee_details += "\n  Rating: " + number_format.format(rating1);
					tee_details += "\n  Par: " + par1_text;
		
					// A single tee's slope and rating are used as they stand for the round.
					slope = slope1;
					rating = rating1;
				}
				else if (num_tees == 2)
				{
	    			tee2_data_list = tee2_data.split(":::");
			
					facility2 = tee2_data_list[0];
					course2 = tee2_data_list[1];// such as "Arrowhead"
					holes2 = tee2_data_list[3];// such as "9-hole"
					tee_name2 = tee2_data_list[5];
					slope2 = Integer.parseInt(tee2_data_list[6]);
					rating2 = Integer.parseInt(tee2_data_list[7]) / 10.0f;
					par2_text = tee2_data_list[8];
					par2_text = (Integer.parseInt(par2_text) == 0) ? "unset": par2_text;
					
					tee_details += "Front 9:\n  " + facility1;
					tee_details += "\n  Course: " + course1;
					tee_details += "\n  Holes: " + holes1;
					tee_details += "\n  Tee: " + tee_name1;
					tee_details += "\n  Slope: " + slope1;
					tee_details += "\n  Rating: " + number_format.format(rating1);
					tee_details += "\n  Par: " + par1_text;

					tee_details += "\n\n";

					tee_details += "Back 9:\n  " + facility2;
					tee_details += "\n  Course: " + course2;
					tee_details += "\n  Holes: " + holes2;
					tee_details += "\n  Tee: " + tee_name2;
					tee_details += "\n  Slope: " + slope2;
					tee_details += "\n  Rating: " + number_format.format(rating2);
					tee_details += "\n  Par: " + par2_text;
		
					slope = (slope1 + slope2) / 2;//here slope1 & slope2 are integers, so result will be truncated
					// Two nine-hole ratings add up to an 18-hole rating. For example, 35.6 and
					// 36.1 give 71.7, while slopes of 125 and 130 give 127 above.
					rating = rating1 + rating2;
				}
	    		// When the member payload has a sentinel index ("999" or "9999"), no handicap can
	    		// be computed. course_handicap stays 999, but the tee details are still sent so
	    		// the user can confirm the mapping.
	    		String handicap_index_text = member_info.split(":")[1];

				if (handicap_index_text.equals("999") || handicap_index_text.equals("9999"))
				{
					course_handicap = 999;
					
					message =	"Tee Details:" + tee_details;
				}
	    		else
				{
		    		float handicap_index = Float.parseFloat(handicap_index_text);

		    		// The index is scaled by slope over 113. An index of 10.4 on slope 130 gives
		    		// 10.4 × 130 / 113 ≈ 11.96.
		    		float USGA_handicap_index = handicap_index * (slope / 113.0f);
		    	    
					// Adding 0.5 away from zero then casting rounds to the nearest whole number for
					// both signs: 11.96 becomes 12, 11.4 becomes 11, a plus index's -1.71 becomes -2.
					course_handicap = (int)((USGA_handicap_index < 0 ? -0.5F : 0.5F) + USGA_handicap_index);// round to nearest
   				
					message =	"Tee Details:" + tee_details;
				}
			}
		}

		// Hands the result to thread_handler, which runs the next step on the main thread.
		sendMessageToMainThread(thread_handler, message);		
	}
	
//---------------------------------------------
	
	private void startThread(int new_thread_mode)
	{
		String busy_text = "Busy...";
		
		// thread_mode must be set before the worker starts, because run() and later the handler
		// both branch on it.
		thread_mode = new_thread_mode;

		if (thread_mode == GET_MEMBER_INFO)
			busy_text = "Getting Handicap Index...";
		else
		if (thread_mode == CONFIRM_COURSE_AND_TEE)
		{
			busy_text = "Calculating Course Handicap...";
		}
		else
		if (thread_mode == GET_COURSE_LIST)
			busy_text = "Getting Course List...";
		else
		if (thread_mode == GET_TEE_LIST)
			busy_text = "Getting Tee List...";
		
		// The progress dialog is indeterminate and cannot be cancelled by the user. It stays up
		// until the handler dismisses it when the worker's message arrives.
		progress_dialog = ProgressDialog.show(this, "", busy_text, true, false);
		
		// Each request gets a new thread that runs this activity's run().
		Thread worker_thread = new Thread(this);
	   
		worker_thread.start();
	}
	
//---------------------------------------------
	
	protected void onStart()
	{
		super.onStart();
	}

//---------------------------------------------
	
	protected void onResume()
	{
		System.gc();
		super.onResume();
	}

//---------------------------------------------
	
	protected Dialog onCreateDialog(int id)
	{
		// Each case reads the shared fields (dialog_message, button texts, dialog_list_items) at
		// build time. That is why callers remove the dialog before showing it again.
		Dialog dialog = null;
		
		switch(id) {
			case MESSAGE_DIALOG_ID:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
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
			}
				break;
				
			case QUESTION_DIALOG_ID:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setMessage(dialog_message)
							.setCancelable(false)
							.setPositiveButton(ok_button_text, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									// The question dialog is removed rather than just closed, so
									// the next question is built from new texts.
									removeDialog(QUESTION_DIALOG_ID);

									if (alert_mode == ASK_TO_ASSIGN_COURSE)
									{
										text_mode = TEXT_MODE_KEYWORDS;
										
										getName();
									}
									else
									if (alert_mode == ASK_TO_VERIFY_TEES)
			    					{
										// Reassigning starts a new course search from the first
										// tee, and the handicap from the rejected tees is dropped.
										// The stored mapping is overwritten once new tees are chosen.
										clearCalculation();
										updateButtons();
										assignTees();
									}
								}
							})
							.setNegativeButton(cancel_button_text, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.cancel();

			    					// Accepting keeps the slope, rating and course_handicap
			    					// computed by the worker. 999 after accepted tee details means
			    					// there was no handicap index, so the reason is explained before
			    					// the user returns. Cancelling a failed lookup shows nothing more.
			    					if (alert_mode == ASK_TO_VERIFY_TEES && cancel_button_text.equals("Yes"))
			    					{
			    						if (course_handicap == 999)
			    						{		    	    	
			    			    		    // The message dialog is rebuilt with this text.
			    			    		    // Cancelling here leaves course_handicap at 999, so
			    			    		    // Done stays hidden.
			    			    		    dialog_message =	"You havn't played enough rounds to have a handicap index yet. Typically 5 rounds are required. Once you have a valid handicap index, then the course handicap can be calculated. Cancel out of this dialog so you can manually set the course handicap.";
											removeDialog(MESSAGE_DIALOG_ID);
											showDialog(MESSAGE_DIALOG_ID);
			    						}
			    		    		}				
								}
							});
				
				dialog = builder.create();
			}
				break;
				
			case NAME_INPUT_DIALOG_ID:
			{
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.input_name_dialog, (ViewGroup)findViewById(R.id.layout_root));
				
				name_edit = (EditText)layout.findViewById(R.id.name_edit);
				Button ok_button = (Button)layout.findViewById(R.id.ok_button);
				Button cancel_button = (Button)layout.findViewById(R.id.cancel_button);
				TextView title_label = (TextView)layout.findViewById(R.id.title_label);
				String name = "unknown";
				String title = "unknown";
				
				SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
				
		    	// In email mode the field is prefilled with the stored email. In keyword mode it
		    	// is prefilled with the current keywords, which are the facility at first or the
		    	// last search.
		    	if (text_mode == TEXT_MODE_EMAIL)
	    		{
					name = prefs.getString("GolfNet_email_for_" + player_name, null);
					title = "Email";
				}
		    	else
			    if (text_mode == TEXT_MODE_KEYWORDS)
	    		{
		    		name = keywords;
		    		title = "Course Search Keywords";
				}
				
				title_label.setText(title);
				name_edit.setText(name);
				name_edit.setHint(title);
				
				// The email keyboard is only requested for email input. Keywords use the layout's
				// default input type.
				if (text_mode == TEXT_MODE_EMAIL)
					name_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	        	
				ok_button.setOnClickListener(new OnClickListener()
	    			{
						public void onClick(View view)
	    				{
							// Both modes accept empty text. Any message returned by
							// MyTextUtils.validateInputText is shown as a toast, and the dialog
							// stays open for correction.
							String text = name_edit.getText().toString().trim();

							boolean allow_empty = false;
				    		boolean is_email_input = false;
				    		boolean is_password_input = false;
							
				    		if (text_mode == TEXT_MODE_EMAIL)
			    			{
			    				allow_empty = true;
			    				is_email_input = true;
			    			}
			    			else
			    			if (text_mode == TEXT_MODE_KEYWORDS)
			    				allow_empty = true;
			    		
			    			String error_message = MyTextUtils.validateInputText(text, allow_empty, is_email_input, is_password_input, null, null);
						    
						    if (error_message != null)
						    {
						    	Toast.makeText(DownloadCourseHandicapDialog.this, error_message, Toast.LENGTH_LONG).show();			    				
						    }
							else
							{									
		    					// name_edit is cleared once the dialog closes, so it only refers
		    					// to the field of the open input dialog.
		    					dismissDialog(NAME_INPUT_DIALOG_ID);
		    					name_edit = null;
		    					
		    					if (text_mode == TEXT_MODE_EMAIL)
		    					{
			    					SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
			    					SharedPreferences.Editor prefs_editor = prefs.edit(); 
		
			    					// Android treats putString with null as removing the key. An
			    					// empty entry therefore clears the player's email, which turns
			    					// the button red and disables Get Handicap.
			    					if (text.equals(""))
			    						prefs_editor.putString("GolfNet_email_for_" + player_name, null);
			    					else
			    						prefs_editor.putString("GolfNet_email_for_" + player_name, text);	    				
			    					
			    					// commit writes synchronously, so the updateButtons below
			    					// already sees the new email.
			    					prefs_editor.commit();
			    				}
		    					else
				    			if (text_mode == TEXT_MODE_KEYWORDS)
			    				{
			    					// New keywords are kept so the next keyword dialog is
			    					// prefilled with them, and the course search starts at once.
			    					keywords = text;
		    						startThread(GET_COURSE_LIST);
			    				}
				
			    				updateButtons();
							}
		    			}
	    			}
	    		);
				
				cancel_button.setOnClickListener(new OnClickListener()
	    			{
	    				public void onClick(View view)
	    				{
	    					// Cancelling the input at any point, including mid-way through a
	    					// back-nine search, abandons the calculation.
	    					name_edit = null;
	    					dismissDialog(NAME_INPUT_DIALOG_ID);
	    					
	    					clearCalculation();
	    					updateButtons();
						}
	    			}
	    		);
			    
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setView(layout);
			    builder.setCancelable(false);
			    dialog = builder.create();
			}
				break;
				
			case NAME_LIST_DIALOG_ID:
			{
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.golfnet_list_dialog, (ViewGroup)findViewById(R.id.layout_root));
	        	
				ListView name_list = (ListView)layout.findViewById(R.id.name_list);
				Button cancel_button = (Button)layout.findViewById(R.id.cancel_button);
				TextView title_label = (TextView)layout.findViewById(R.id.title_label);
			
				// The adapter gets the entries and whether they are courses or tees, and fills the
				// list view from them.
				GolfnetListAdapter golfnet_list_adapter = new GolfnetListAdapter(this, name_list);
				
				golfnet_list_adapter.setListInfo(dialog_is_course_list, dialog_list_items);
				
				title_label.setText(dialog_title);
				
				name_list.setOnItemClickListener(new OnItemClickListener()
	        		{
	    			    public void onItemClick(AdapterView<?> parent, View view,int position, long id)
	    			    {
	    					dismissDialog(NAME_LIST_DIALOG_ID);
	
	    					// A course pick keeps the whole entry in the current slot and fetches
	    					// that course's tees.
	    					if (dialog_is_course_list)
	    					{
	    						if (num_tee_ids_collected == 0)
	    							course1_info = dialog_list_items[position];
	    						else
	    							course2_info = dialog_list_items[position];
	    						
	    						startThread(GET_TEE_LIST);
	    					}
	    					else
	    					{
			    				boolean calculate_course_handicap = false;
			    				
			    				if (num_tee_ids_collected == 0)
			    				{
			    					// After the first tee, an 18-hole round with a 9-hole remote
			    					// course or differing tee names needs a second search for the
			    					// back nine. Every other case can calculate straight away.
			    					tee1_info = dialog_list_items[position];
			    					num_tee_ids_collected = 1;
			    					
			    					int num_golfnet_holes = Integer.parseInt(course1_info.split(":::")[6]);
			    					
//if this is 18 hole and just got 9 hole | or if this is an 18 hole and the front/backs tees are not the same, then need to insure they set the back nine course
			    		    		if (num_holes == 18 && (num_golfnet_holes == 9 || !front_tee_name.equals(back_tee_name)))
			    		    		{
			    		    			Toast.makeText(DownloadCourseHandicapDialog.this, "Now need back nine course and tee.", Toast.LENGTH_LONG).show();
			    		    			
			    		    			text_mode = TEXT_MODE_KEYWORDS;
			    		    			getName();
			    		    		}
			    		    		else
			    		    			calculate_course_handicap = true;
			    				}
			    				else
			    				{
			    					tee2_info = dialog_list_items[position];
			    					
			    					num_tee_ids_collected = 2;
			    		    		
			    		    		calculate_course_handicap = true;
			    				}
			    				
			    				if (calculate_course_handicap)
			    				{
			    					// The chosen ids are saved under tee_id_key before confirming,
			    					// because the confirm step in run() reads them back from
			    					// preferences. For example, course 101 tee 7 followed by
			    					// course 205 tee 3 is stored as "101:7:" plus the holes field,
			    					// then ";205:3:" plus the second holes field.
			    					SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
		    	    				SharedPreferences.Editor prefs_editor = prefs.edit(); 
		
		    	    				String [] course_data;
		    	    				String golfnet_tee_list = null;
		    	    				
		    	    				String course1_id, tee1_id, course2_id, tee2_id;

		    	    				course_data = course1_info.split(":::");
		    	    				course1_id = course_data[0];
		    	    				course_data = tee1_info.split(":::");
		    	    				tee1_id = course_data[0];
		    	    				String tee1_holes = course_data[1];

		    	    				if (num_holes == 9)
		    	    					golfnet_tee_list = course1_id + ":" + tee1_id + ":" + tee1_holes;
		    	    				else
		    	    				{
		    			    			// An 18-hole round that needed only one pick has a single
		    			    			// entry, and that 18-hole tee covers both nines.
		    			    			if (num_tee_ids_collected == 1)
		    			    				golfnet_tee_list = course1_id + ":" + tee1_id + ":" + tee1_holes;
		    			    			else
		    			    			{
		    	    	    				course_data = course2_info.split(":::");
		    	    	    				course2_id = course_data[0];
		    	    	    				course_data = tee2_info.split(":::");
		    	    	    				tee2_id = course_data[0];
		    	    	    				String tee2_holes = course_data[1];
		    	    				
		    			    				golfnet_tee_list = course1_id + ":" + tee1_id + ":" + tee1_holes + ";" + course2_id + ":" + tee2_id + ":" + tee2_holes;
		    			    			}
		    	    				}

		    	    				prefs_editor.putString(tee_id_key, golfnet_tee_list);

		    	    				prefs_editor.commit();
		    	    				
		    	    				verifyPrevTeeIds();
		    					}
	    					}
	    			    }
	        		}
				);
				
				cancel_button.setOnClickListener(new OnClickListener()
	    			{
	    				public void onClick(View view)
	    				{
	    					// Backing out of a course list returns to the keyword input. Backing
	    					// out of a tee list returns to the course list for the same slot.
	    					dismissDialog(NAME_LIST_DIALOG_ID);
	    					
	    					if (dialog_is_course_list)
	    					{
		    					text_mode = TEXT_MODE_KEYWORDS;
	    						
	    						getName();
	    					}
	    					else
	    						displayCourseListDialog();
	    				}
	    			}
				);
	
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setView(layout);
				builder.setCancelable(false);
				dialog = builder.create();
			}
				break;
		}
		
		return dialog;
	}
		
//---------------------------------------------
	
	@Override    
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		// Only the six launch inputs are saved. onCreate resets every lookup result whether or not
		// a saved state exists.
		outState.putString("player_name", player_name);
		outState.putInt("num_holes", num_holes);
		outState.putBoolean("front_only", front_only);
		outState.putInt("course_id", course_id);
		outState.putString("front_tee_name", front_tee_name);
		outState.putString("back_tee_name", back_tee_name);
	}

//---------------------------------------------
	
	protected void onPause()
	{
		super.onPause();
	}

//---------------------------------------------

	protected void onStop()
	{
		super.onStop();
	}

//---------------------------------------------

	protected void onDestroy()
	{
		super.onDestroy();	
	}

//---------------------------------------------

	private TextView player_label, holes_label, slope_label, rating_label, handicap_index_label, course_handicap_label;
	/**
	 * The views are bound in onCreate. name_edit is set in onCreateDialog and refers to the input
	 * dialog's field only while that dialog is open.
	 */
	private Button sites_button, email_button, get_handicap_button, cancel_button, done_button;
	private EditText name_edit;
}
