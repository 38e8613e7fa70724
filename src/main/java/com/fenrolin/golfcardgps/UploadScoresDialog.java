/*
 * Lets the user pick a golfer from a saved round, set that golfer's email, match the round to a
 * course and tee known to a remote handicap service, and upload the scores. The Next button starts
 * a worker thread whose work is chosen by thread_mode; run() ends by posting a "Type:text" string
 * through sendMessageToMainThread to thread_handler, which picks the next step on the UI thread.
 * The steps go member lookup, then course search keywords, course list, tee list, saving the
 * chosen ids in preferences under tee_id_key, confirming those tees, and finally the upload. Every
 * dialog is built by onCreateDialog from fields such as dialog_message, dialog_list_items,
 * alert_mode and text_mode, so callers set those fields first. num_tee_ids_collected selects
 * whether the course1/tee1 or course2/tee2 fields are being filled, because an 18-hole round may
 * need separate front-nine and back-nine tees.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The activity is also the Runnable given to each worker thread, so run() and the UI callbacks
 * share the same fields; startThread sets thread_mode before the thread starts so run() and the
 * handler both know which step is in progress.
 */
public class UploadScoresDialog extends Activity implements Runnable {
	private TextView golfer_label;
	private TextView email_label;
	private Button player_button;
	private Button email_button;
	private Button sites_button;
	private Button advanced_button;
	private Button cancel_button;
	private Button next_button;
	private String golfer_name;
	private EditText name_edit;
	/**
	 * Course search keywords. They start as the round's facility name and are replaced by whatever
	 * the user last entered, so a re-prompt is prefilled with the previous search.
	 */
	private String keywords;
	
	private Round round;
	private Round.Player player;
	
	/**
	 * Tells the question dialogs what their buttons should do: ASK_TO_ASSIGN_COURSE leads to the
	 * keyword prompt, and ASK_TO_VERIFY_TEES leads to reassigning or uploading.
	 */
	private int alert_mode;
	private String ok_button_text;
	private String ok1_button_text;
	private String ok2_button_text;
	private String cancel_button_text;
	
	private String dialog_message;
	/**
	 * Entries shown by the list dialog. Each one is a single ";;;"-separated item from a course or
	 * tee list, with its own fields separated by ":::".
	 */
	private String[] dialog_list_items = null;
	/**
	 * Tells the shared list dialog and its adapter whether the items are courses (a pick fetches
	 * tees) or tees (a pick stores ids).
	 */
	private boolean dialog_is_course_list = true;
	private String dialog_title;
	
	/**
	 * Member data returned by the member lookup. It is passed unchanged to every upload request.
	 */
	private String member_info;
	/**
	 * 0 while the first course and tee are being chosen, 1 after the first tee is picked, and 2
	 * after a second (back nine) tee is picked.
	 */
	private int num_tee_ids_collected;
	/**
	 * Preferences key under which the chosen course and tee ids are remembered for this round's
	 * location, hole set and tee names. It is built in the handler after a successful member
	 * lookup.
	 */
	private String tee_id_key;
	/**
	 * Raw course list text for the first pass, with courses separated by ";;;". course2_list holds
	 * the second pass.
	 */
	private String course1_list;
	/**
	 * Selected course entry. Field 0 is the course id and field 6 is the service's hole count for
	 * that course, read when fetching tees and titling the tee dialog.
	 */
	private String course1_info;
	private String course2_list;
	private String course2_info;
	private String tee1_list;
	private String tee2_list;
	private String tee1_info;
	private String tee2_info;
	/**
	 * Tee details from the confirm step. The upload step sends them again, so an upload must
	 * follow a confirm.
	 */
	private String tee1_data;
	private String tee2_data;
	private boolean is_tournament;
	
	/**
	 * Selects what the text input dialog prompts for (email or keywords), how it is prefilled, and
	 * what its OK button does.
	 */
	private int text_mode;
	
	/**
	 * Shown by startThread and dismissed by the handler when the worker's message arrives.
	 */
	private ProgressDialog progress_dialog;
	/**
	 * Written on the UI thread before each worker starts, then read by run() and by the handler to
	 * route the result.
	 */
	private int thread_mode;
	
	/**
	 * Dialog ids passed to showDialog and removeDialog.
	 */
	private final int MESSAGE_DIALOG_ID = 1;
	private final int QUESTION_DIALOG_ID = 2;
	private final int NAME_INPUT_DIALOG_ID = 3;
	private final int NAME_LIST_DIALOG_ID = 4;
    private final int MULTI_QUESTION_DIALOG_ID = 5;
	private final int GOLFER_LIST_DIALOG_ID = 6;
	
	/**
	 * Values for text_mode.
	 */
	private final int TEXT_MODE_EMAIL = 5;
	private final int TEXT_MODE_KEYWORDS = 6;
	
	/**
	 * Values for alert_mode.
	 */
	private final int ASK_TO_ASSIGN_COURSE = 7;
	private final int ASK_TO_VERIFY_TEES = 8;
	
	/**
	 * Values for thread_mode, one per kind of worker request.
	 */
	private final int GET_MEMBER_INFO = 10;
	private final int CONFIRM_COURSE_AND_TEE = 11;
	private final int GET_COURSE_LIST = 12;
	private final int GET_TEE_LIST = 13;
	private final int UPLOAD_SCORES = 14;
	
	private CheckBox tournament_check;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.upload_scores_dialog);
        
		// exit if the golf card data hasn't been properly loaded
		if( !GolfCardIO.golfcardDataLoaded() ) {
	  		Toast.makeText(this, getString(R.string.load_error), Toast.LENGTH_LONG).show();
			Intent intent = getIntent();
			setResult(RESULT_CANCELED, intent);
			finish();
			return;
		}

        // get the date of the currently selected round
		int round_date;
		// On first launch the date comes from the starting intent. After a restart it comes from
		// the bundle written in onSaveInstanceState.
		if( savedInstanceState == null ) {
			round_date = getIntent().getExtras().getInt("round_date");
		}
		else {
			round_date = savedInstanceState.getInt("round_date");
		}
		round = Round.getRoundByDate(round_date);
		
        // clear status variables
        member_info = null;
		num_tee_ids_collected = 0;
        tee_id_key = null;
    	// Seeds the first course search with the facility name.
    	keywords = round.facility;
    	course1_list = null;
    	course1_info = null;
    	course2_list = null;
    	course2_info = null;
    	tee1_list = null;
    	tee2_list = null;
    	tee1_info = null;
    	tee2_info = null;
    	tee1_data = null;
    	tee2_data = null;
        is_tournament = false;
    	
    	golfer_name = null;
    	player = null;
    	// if only one golfer then go ahead and set the currently selected golfer now, else the user will set it later
    	if( round.players.size() == 1 ) {
    		player = round.players.get(0);
        	golfer_name = player.name;
    	}
    	
        // tournament checkbox setup
        tournament_check = (CheckBox)findViewById(R.id.tournament_check);
		tournament_check.setChecked(is_tournament);
		// The listener only copies the state into is_tournament. The upload step reads that field.
		tournament_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean is_checked) {
				is_tournament = is_checked;
			}
        });
    	
		// advanced features button setup
        advanced_button = (Button)findViewById(R.id.advanced_button);
        // Opens the purchase screen. When the user returns, onResume calls updateButtons, which
        // rereads the yearly flag and can reveal the upload controls.
        advanced_button.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
           		Intent intent = new Intent(UploadScoresDialog.this, PaymentTypeScreen.class);
           		intent.putExtra("purchase_advanced_features", true);
           		startActivity(intent);
            }
        });

        // sites button setup
        sites_button = (Button)findViewById(R.id.sites_button);
        sites_button.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
            	String message = 
            		"The following are powered by GolfNet.\n\n" +
            		"Golf Associations in the U.S.:\n" +
            		"  Carolinas Golf Assn\n" +
            		"  Golf Assn of Florida\n" +
            		"  Arizona Golf Assn\n" +
            		"  Southern Nevada Golf Assn\n" +
            		"  South Carolina Golf Assn\n" +
            		"  Maryland State Golf Assn\n" +
            		"  Arizona Women\u201a\u00c4\u00f4s Golf Assn\n" +
            		"  Women\u201a\u00c4\u00f4s S. Carolina Golf Assn\n" +
            		"  Middle Atlantic PGA Section\n" +
            		"  Louisiana Golf Assn\n" +
            		"  Delaware State Golf Assn\n" +
            		"  Keystone\u201a\u00c4\u00f4s Premier Golf Assn\n" +
            		"  Montana State Golf Assn\n\n" +
            		"Golf Associations in Canada:\n" +
            		"  British Columbia Golf Assn\n" +
            		"  Manitoba Golf Assn\n" +
            		"  Golf New Brunswick\n" +
            		"  Golf Assn of Ontario\n" +
            		"  Alberta Golf Assn\n" +
            		"  Qu\u221a\u00a9bec Golf Assn\n" +
            		"  Saskatchewan Golf Assn\n" +
            		"  Newfoundland Labrador Assn\n" +
            		"  Nova Scotia Golf Assn\n" +
            		"  Prince Edwards Island Golf Assn\n\n" +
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
				// The text is stored before the dialog is shown because onCreateDialog reads
				// dialog_message. removeDialog discards the cached dialog so it is rebuilt with
				// the new text.
				dialog_message = message;
				removeDialog(MESSAGE_DIALOG_ID);
				showDialog(MESSAGE_DIALOG_ID);
            }
        });
		
        // golfer label setup
        golfer_label = (TextView)findViewById(R.id.golfer_label);
        
        // email label setup
        email_label = (TextView)findViewById(R.id.email_label);
        
        // player button setup
        player_button = (Button)findViewById(R.id.golfer_button);
        player_button.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
            	// Removed first so the list is rebuilt from the current round's players.
            	removeDialog(GOLFER_LIST_DIALOG_ID);
            	showDialog(GOLFER_LIST_DIALOG_ID);
            }
        });

        // email button setup
        email_button = (Button)findViewById(R.id.email_button);
        email_button.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
            	// text_mode must be set before getName because onCreateDialog reads it to choose
            	// the prompt, the prefill and the email input type.
            	text_mode = TEXT_MODE_EMAIL;
            	getName();
            }
        });
        
        // cancel button setup
        cancel_button = (Button)findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
        
        // next button setup
        next_button = (Button)findViewById(R.id.next_button);
        next_button.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
            	// Starts each upload attempt from the first course and tee pass, whatever state an
            	// earlier cancelled attempt left.
            	num_tee_ids_collected = 0;
            	startThread(GET_MEMBER_INFO);
            }
        });
        
        // Runs last because it touches every button and label found above.
        updateButtons();
    }
	
	/**
	 * Rebuilds and shows the text input dialog. The caller must have set text_mode first.
	 */
	private void getName() {
		removeDialog(NAME_INPUT_DIALOG_ID);
		showDialog(NAME_INPUT_DIALOG_ID);
	}
	
	/**
	 * Syncs the controls with the current golfer and preferences. The email is stored per golfer
	 * under "GolfNet_email_for_" plus the name, so switching golfers changes which email shows.
	 */
	private void updateButtons() {
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
		String email = prefs.getString("GolfNet_email_for_" + golfer_name, null);

		// Choosing a golfer only makes sense with more than one player. A single player was
		// already fixed in onCreate.
		player_button.setEnabled( round.players.size() > 1 );
		player_button.setBackgroundResource(golfer_name == null ? R.drawable.red_button : R.drawable.green_button); 
		player_button.setText(golfer_name != null ? golfer_name : "unset");
		
		email_button.setEnabled(golfer_name != null);
		email_button.setBackgroundResource(email != null ? R.drawable.green_button : R.drawable.red_button); 
		email_button.setText(email != null ? email : "unset");
		
		// enable/disable certain controls depending on whether the Advanced Features flag has been set
		int current_year =  MyDateUtils.getYear(MyDateUtils.unixTime());
	  	// The flag key includes the current year, for example "Advanced Features Until End Of "
	  	// followed by the year, so a flag stored for one year does not enable the controls in a
	  	// later year.
	  	boolean use_advanced_features = prefs.getBoolean("Advanced Features Until End Of " + current_year, false);
	  	if( use_advanced_features ) {
	  		advanced_button.setVisibility(View.GONE);
	  		// Next stays invisible until the golfer has an email, so the member lookup started by
	  		// Next has an address to send.
	  		next_button.setVisibility(email == null ? View.INVISIBLE : View.VISIBLE);
	  		player_button.setVisibility(View.VISIBLE);
	  		email_button.setVisibility(View.VISIBLE);
	  		golfer_label.setVisibility(View.VISIBLE);
	  		email_label.setVisibility(View.VISIBLE);
	  		tournament_check.setVisibility(View.VISIBLE);
	  	}
	  	else {
	  		advanced_button.setVisibility(View.VISIBLE);
	  		player_button.setVisibility(View.GONE);
	  		email_button.setVisibility(View.GONE);
	  		next_button.setVisibility(View.GONE);
	  		golfer_label.setVisibility(View.GONE);
	  		email_label.setVisibility(View.GONE);
	  		tournament_check.setVisibility(View.GONE);
	  	}
	}
	
	/**
	 * Shows the course list for the current pass. It requires course1_list or course2_list to have
	 * been filled by a GET_COURSE_LIST result first.
	 */
	private void displayCourseListDialog() {
		String[] course_groups;

		if( num_tee_ids_collected == 0 ) {
			course_groups = course1_list.split(";;;");
		}
		else {
			course_groups = course2_list.split(";;;");
		}
		
		dialog_list_items = course_groups;
		dialog_is_course_list = true;
		dialog_title = "Select Course";
		
		removeDialog(NAME_LIST_DIALOG_ID);
		showDialog(NAME_LIST_DIALOG_ID);
	}
	
	/**
	 * Shows the tee list for the current pass, titled by which nine is being chosen. Example: an
	 * 18-hole round on a course whose field 6 is 9 gets "Select Front 9 Tee" on pass 0 and "Select
	 * Back 9 Tee" on pass 1. An 18-hole course with the same tee on both nines gets plain "Select
	 * Tee".
	 */
	private void displayTeeListDialog() {
		String[] tee_groups;
        int num_golfnet_holes;
		
		if( num_tee_ids_collected == 0 ) {
			tee_groups = tee1_list.split(";;;");
		}
		else {
			tee_groups = tee2_list.split(";;;");
		}
		
		dialog_title = "Select Tee";
		if( round.num_holes == 18 ) {
			// Reads the first course's entry even on the second pass, so the title follows the
			// first course's hole count.
			String[] data_groups = course1_info.split(":::");
	        num_golfnet_holes = Integer.parseInt(data_groups[6]);
	        
	        if( num_golfnet_holes != 18 || !player.tee_names[0].equals(player.tee_names[1]) ) {
				if( num_tee_ids_collected == 0 ) {
					dialog_title = "Select Front 9 Tee";
				}
				else {
					dialog_title = "Select Back 9 Tee";
				}
	        }
		}
		
		dialog_list_items = tee_groups;
		dialog_is_course_list = false;
		
		removeDialog(NAME_LIST_DIALOG_ID);
		showDialog(NAME_LIST_DIALOG_ID);
	}
	
	/**
	 * Confirms the ids already saved under tee_id_key by fetching their details on a worker
	 * thread.
	 */
	private void verifyPrevTeeIds() {
		startThread(CONFIRM_COURSE_AND_TEE);
	}
	
	/**
	 * Explains the one-time course and tee matching. Its OK button, in ASK_TO_ASSIGN_COURSE mode,
	 * opens the keyword prompt that starts the course search.
	 */
	private void assignTees() {
		dialog_message = "To identify the correct course slope & course rating, a GolfNet affiliated course and tee will need to be identified. This only needs to be done once. You won't need to enter the same information next time.\n\nThe next step is to search for the course by using keywords of the course name.";
		ok_button_text = "Course Search";
		cancel_button_text = "Cancel";
		alert_mode = ASK_TO_ASSIGN_COURSE;
		removeDialog(QUESTION_DIALOG_ID);
		showDialog(QUESTION_DIALOG_ID);
	}
	
	/**
	 * Created in a field initializer on the UI thread, so messages are handled there and may touch
	 * views and dialogs. It routes on thread_mode, not on anything in the message, so thread_mode
	 * must not change between the worker starting and its result arriving.
	 */
	private Handler thread_handler = new Handler() {
        public void handleMessage(Message msg) {
            if( msg != null ) {
                Bundle data = msg.getData();
                String message_type = data.getString("Message Type");
                String message_text = data.getString("Message Text");
                
                // Dismissed before any follow-up dialog or new worker, because startThread creates
                // a new progress dialog each time.
                progress_dialog.dismiss();
                
                if( thread_mode == GET_MEMBER_INFO ) {
	                if( message_type.equals("Got Member Info:") ) {
	                	member_info = message_text;
	                    
	                	// The key identifies the round's course and tees, so matching is
	                	// remembered per course. Example: a 9-hole back-nine round on tee "Red"
	                	// gives country;state;city;facility;course;back;Red, and an 18-hole round
	                	// on White front and Blue back ends in 18;White;Blue.
	                	String key = "";
	                	key += round.country + ";";
	                	key += round.state + ";";
	                	key += round.city + ";";
	                	key += round.facility + ";";
	                	key += round.course + ";";
	                	
	                	String holes_text = "18";
	                	if( round.num_holes == 9 ) {
	                		if( round.is_front ) {
	                			holes_text = "front";
	                		}
	                		else {
	                			holes_text = "back";
	                		}
	                	}
	                	key += holes_text + ";";

	        	    	// A 9-hole round, or an 18-hole round with one tee throughout, records one
	        	    	// tee name. Different front and back tees record both.
	        	    	if( round.num_holes == 9 ) {
	        	    		key += player.tee_names[0];
	        	    	}
	        	    	else if( player.tee_names[0].equals(player.tee_names[1]) ) {
	        	    		key += player.tee_names[0];
	        	    	}
	        	    	else {
	        	    		key += player.tee_names[0] + ";" + player.tee_names[1];
	        	    	}
	        	    	
	                	tee_id_key = key;
	                	
	            		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
	                	String golfnet_tee_list = prefs.getString(tee_id_key, null);
	                	
	                	// With no saved ids the user is walked through matching. Otherwise the
	                	// saved ids are confirmed before the upload.
	                	if( golfnet_tee_list == null ) {
	                		assignTees();
	                	}
	                	else {
	                		verifyPrevTeeIds();
	                	}
	                }
	                else if( message_type.equals("Failed:") ) {
	                	dialog_message = message_text;
            	    	removeDialog(MESSAGE_DIALOG_ID);
            	    	showDialog(MESSAGE_DIALOG_ID);
	                }
                }
                else if( thread_mode == GET_COURSE_LIST ) {
	                if( message_type.equals("Course List:") ) {
	                	// The result goes to the field for the current pass so a back-nine search
	                	// does not overwrite the front-nine list.
	                	if( num_tee_ids_collected == 0 ) {
	                		course1_list = message_text;
	                	}
	                	else {
	                		course2_list = message_text;
	                	}
	                    
	                	displayCourseListDialog();
	                }
	                else if( message_type.equals("Failed:") ) {
		                // A failed or empty search shows the reason and reopens the keyword prompt
		                // prefilled with the last keywords.
		                Toast.makeText(UploadScoresDialog.this, message_text, Toast.LENGTH_LONG).show();
		                
	                	// re-prompt for the course search keywords
	                    text_mode = TEXT_MODE_KEYWORDS;
	                	getName();
	                }
                }
                else if( thread_mode == GET_TEE_LIST ) {
                	if( message_type.equals("Tee List:") ) {
	                	if( num_tee_ids_collected == 0 ) {
	                		tee1_list = message_text;
	                	}
	                	else {
	                		tee2_list = message_text;
	                	}
	            		
	                	displayTeeListDialog();
                	}
	                else if( message_type.equals("Failed:") ) {
		                // Redisplays the course list already stored for this pass, so a different
		                // course can be picked without searching again.
		                Toast.makeText(UploadScoresDialog.this, "Failed to get tee.", Toast.LENGTH_LONG).show();
		                
	                	// re-display the course list so the course can be re-selected
	                	displayCourseListDialog();
	                }

                }
                else if( thread_mode == CONFIRM_COURSE_AND_TEE ) {
                	if( message_type.equals("Tee Details:") ) {
                		String tee_details = message_text;
                		// run() joins front and back nine details with a blank line, so two groups
                		// mean two tees and the message uses the plural wording.
                		String[] tee_detail_groups = tee_details.split("\n\n");
                		if( tee_detail_groups.length == 2 ) {
                			dialog_message = "Your scores will be assigned to the following tees. If they are correct then tap 'Upload Scores'.\n\n" + tee_details;
                		}
                		else {
                			dialog_message = "Your scores will be assigned to the following tee. If they are correct then tap 'Upload Scores'.\n\n" + tee_details;
                		}
	                	// In the three-button dialog, "Identify Tees" restarts matching, "Upload
	                	// Scores" starts the upload, and "Cancel" just closes it.
	                	alert_mode = ASK_TO_VERIFY_TEES;
	                	ok1_button_text = "Identify Tees";
	                	ok2_button_text = "Upload Scores";
	                	cancel_button_text = "Cancel";
	                	removeDialog(MULTI_QUESTION_DIALOG_ID);
	                	showDialog(MULTI_QUESTION_DIALOG_ID);
                	}
                	else if( message_type.equals("Failed:") ) {
                		// The Retry button, in ASK_TO_VERIFY_TEES mode, calls assignTees, so a
                		// failed confirmation leads to matching the tees again rather than
                		// repeating the same lookup.
                		dialog_message = message_text + "\n\nTry assigning tee's again?";
                		
	                	alert_mode = ASK_TO_VERIFY_TEES;
	                	ok_button_text = "Retry";
	                	cancel_button_text = "Cancel";
            	    	removeDialog(QUESTION_DIALOG_ID);
            	    	showDialog(QUESTION_DIALOG_ID);
                	}
                }
                else if( thread_mode == UPLOAD_SCORES ) {
	                // Both success types close the activity. "Handicap Index:" is sent instead
	                // when run() also fetched a current index after the upload.
	                if( message_type.equals("Scores Uploaded:") ) {
		                Toast.makeText(UploadScoresDialog.this, "Scores uploaded successfully.", Toast.LENGTH_LONG).show();
		                finish();
	                }
	                else if( message_type.equals("Handicap Index:") ) {
		                Toast.makeText(UploadScoresDialog.this, "Scores uploaded successfully. " + message_text, Toast.LENGTH_LONG).show();
		        		finish();
	                }
	                else {
	                	// Any other type here is a "Failed:" message from the upload and is shown
	                	// without closing the activity.
	                	dialog_message = message_text;
        	    		removeDialog(MESSAGE_DIALOG_ID);
        	    		showDialog(MESSAGE_DIALOG_ID);
	                }
                }
                
                // Refreshes the controls after every result, since the email and golfer may have
                // changed meanwhile.
                updateButtons();
            }
    	}
    };
    
    /**
     * Splits the worker's text at its first colon. The type keeps that colon and the text is
     * everything after it. Example: "Failed:Timeout: retry" gives type "Failed:" and text
     * "Timeout: retry", and "Scores Uploaded:" gives type "Scores Uploaded:" and empty text
     * (length 16 minus 15 plus 1 leaves 0 right chars).
     */
    static void sendMessageToMainThread(Handler thread_handler, String text_data) {
    	String[] data_array = text_data.split(":");
        String message_type = data_array[0];
        int num_right_chars = text_data.length() - (data_array[0].length() + 1);
        // Uses a length count rather than the split pieces so that colons inside the message text
        // are kept.
        String message_text = text_data.substring(text_data.length() - num_right_chars, text_data.length());
        
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("Message Type", message_type + ":");
        data.putString("Message Text", message_text);
        msg.setData(data);
        // sendMessage queues the message on the handler's thread, so the worker never touches
        // views directly.
        thread_handler.sendMessage(msg);
    }
    
    /**
     * Uploads one set of scores. It returns null on success, the bare string "Try Update" when the
     * parser reports that case, or "Failed:" plus a reason. Callers treat "Try Update" as a cue to
     * call again with try_update true.
     */
    static String privateUploadScores(String member_info, Round round, Round.Player player, int course_id, int tee_id, String tee_holes, int num_holes, boolean is_front, String tee_data, boolean is_tournament, boolean try_update) {
    	String error_message = null;
    	
    	HttpRequests.CommunicationResponse data = HttpRequests.golfnetUploadScores(member_info, round, player, course_id, tee_id, tee_holes, num_holes, is_front, tee_data, is_tournament, try_update);
        
        if( data.successful ) {
	        GolfNetXMLParsing.XMLResponse xml_response = GolfNetXMLParsing.parseUploadedScores(data.xml_data, course_id, tee_id);
	        if( !xml_response.successful ) {
	        	if( xml_response.error_message.equals("Try Update") ) {
	        		error_message = xml_response.error_message;
	        	}
	        	else {
	            	error_message = "Failed:" + xml_response.error_message;
	        	}
	        }
        }
        else {
        	error_message = "Failed:" + data.error_message;
        }

        return error_message;
    }
    
    /**
     * Worker thread body. One branch per thread_mode does the network request and parsing, and
     * every branch leaves a "Type:text" string in text_data that is posted once at the end.
     */
    public void run() {
        String text_data = null;
        
        if( thread_mode == GET_MEMBER_INFO ) {
    		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
			// Uses the email saved for the selected golfer, the same key updateButtons checks
			// before showing Next.
			String email = prefs.getString("GolfNet_email_for_" + golfer_name, null);
        	
        	HttpRequests.CommunicationResponse data = HttpRequests.golfnetMemberInfo(email);
            
            if( data.successful ) {
    	        GolfNetXMLParsing.XMLResponse xml_response = GolfNetXMLParsing.parseMemberInfo(data.xml_data);
    	        if( xml_response.successful ) {
    	        	text_data = "Got Member Info:" + xml_response.response_data;
    	        }
    	        else {
    	        	text_data = "Failed:" + xml_response.error_message;
    	        }
            }
            else {
            	text_data = "Failed:" + data.error_message;
            }
        }
        else if( thread_mode == GET_COURSE_LIST ) {
        	HttpRequests.CommunicationResponse data = HttpRequests.golfnetGetCourseList(keywords);
            
            if( data.successful ) {
    	        GolfNetXMLParsing.XMLResponse xml_response = GolfNetXMLParsing.parseCourseList(data.xml_data);
    	        if( xml_response.successful ) {
    	        	text_data = "Course List:" + xml_response.response_data;
    	        }
    	        else {
    	        	text_data = "Failed:" + xml_response.error_message;
    	        }
            }
            else {
            	text_data = "Failed:" + data.error_message;
            }
        }
        else if( thread_mode == GET_TEE_LIST ) {
        	String[] data_groups;
            int course_id;
            int num_golfnet_holes;
        	// Uses the course chosen in the current pass. Field 0 of the entry is the course id
        	// and field 6 is its hole count.
        	if( num_tee_ids_collected == 0 ) {
        		data_groups = course1_info.split(":::");
        	}
        	else {
        		data_groups = course2_info.split(":::");
        	}
        	
        	course_id = Integer.parseInt(data_groups[0]);
            num_golfnet_holes = Integer.parseInt(data_groups[6]);
            
            int num_tee_holes;
            // The tee list is asked for 9-hole tees when the round is 9 holes, when the course has
            // 9 holes, or when the front and back nines used different tee names. Example: an
            // 18-hole round on an 18-hole course with White on both nines gives 18, and White then
            // Blue gives 9.
            if( round.num_holes == 9 || num_golfnet_holes == 9 || !player.tee_names[0].equals(player.tee_names[1]) ) {
            	num_tee_holes = 9;
            }
            else {
            	num_tee_holes = 18;
            }
        	
        	HttpRequests.CommunicationResponse data = HttpRequests.golfnetGetTeeList(course_id);
        	
            if( data.successful ) {
    	        GolfNetXMLParsing.XMLResponse xml_response = GolfNetXMLParsing.parseTeeList(data.xml_data, course_id, num_tee_holes);
    	        if( xml_response.successful ) {
    	        	text_data = "Tee List:" + xml_response.response_data;
    	        }
    	        else {
    	        	text_data = "Failed:" + xml_response.error_message;
    	        }
            }
            else {
            	text_data = "Failed:" + data.error_message;
            }
        }
        else if( thread_mode == CONFIRM_COURSE_AND_TEE ) {
    		// The saved value holds one or two "course:tee:holes" entries separated by ";", for
    		// example "12:34:h;12:56:h", where h is the holes field from the chosen tee entry.
    		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
        	String golfnet_tee_list = prefs.getString(tee_id_key, null);
        	
        	String[] tee_id_list = golfnet_tee_list.split(";");
        	
        	String[] course_tee_list;
        	
        	String course_and_tee_id = tee_id_list[0];
        	course_tee_list = course_and_tee_id.split(":");
        	int course1_id = Integer.parseInt(course_tee_list[0]);
            int tee1_id = Integer.parseInt(course_tee_list[1]);
            String tee1_holes = course_tee_list[2];
        	
        	int course2_id = 0;
        	int tee2_id = 0;
        	String tee2_holes = null;
        	int num_tees = tee_id_list.length;
        	if( num_tees == 2 ) {
        		course_and_tee_id = tee_id_list[1];
        		course_tee_list = course_and_tee_id.split(":");
            	course2_id = Integer.parseInt(course_tee_list[0]);
            	tee2_id = Integer.parseInt(course_tee_list[1]);
                tee2_holes = course_tee_list[2];
        	}
        	
            // Fetches the course's whole tee list, and parseTeeInfo then picks the tee matching
            // the saved id and holes field.
            HttpRequests.CommunicationResponse data = HttpRequests.golfnetGetTeeList(course1_id);
	        
            if( data.successful ) {
    	        GolfNetXMLParsing.XMLResponse xml_response = GolfNetXMLParsing.parseTeeInfo(data.xml_data, course1_id, tee1_id, tee1_holes);
    	        if( xml_response.successful ) {
    	        	tee1_data = xml_response.response_data;
    	        }
    	        else {
    	        	text_data = "Failed:" + xml_response.error_message;
    	        }
            }
            else {
            	text_data = "Failed:" + data.error_message;
            }
            
            // The second tee is only looked up when the first succeeded, so text_data keeps the
            // first failure.
            if( text_data == null && num_tees == 2 ) {
            	data = HttpRequests.golfnetGetTeeList(course2_id);
    	        
                if( data.successful ) {
        	        GolfNetXMLParsing.XMLResponse xml_response = GolfNetXMLParsing.parseTeeInfo(data.xml_data, course2_id, tee2_id, tee2_holes);
        	        if( xml_response.successful ) {
        	        	tee2_data = xml_response.response_data;
        	        }
        	        else {
        	        	text_data = "Failed:" + xml_response.error_message;
        	        }
                }
                else {
                	text_data = "Failed:" + data.error_message;
                }
            }

            // A saved value with more than two entries is rejected so the user matches the tees
            // again.
            if( num_tees != 1 && num_tees != 2 ) {
            	text_data = "Failed:Failed to get tee assignments. Try assigning tees again.";
            }
            
            // Builds readable details from the ":::" fields of each tee: 0 facility, 1 course, 3
            // holes, 5 tee name, 6 slope, 7 rating in tenths and 8 par.
            if( text_data == null ) {
            	DecimalFormat number_format = new DecimalFormat("0.0");
            	String tee_details = "";
                
                String[] tee1_data_groups = tee1_data.split(":::");
                String facility1 = tee1_data_groups[0];
                String course1 = tee1_data_groups[1];
                String holes1 = tee1_data_groups[3];
                String tee_name1 = tee1_data_groups[5];
                int slope1 = Integer.parseInt(tee1_data_groups[6]);
                float rating1 = Integer.parseInt(tee1_data_groups[7]);
                // The rating is stored in tenths. Example: 721 becomes 72.1, and the "0.0" format
                // shows "72.1".
                rating1 /= 10;
                String par1 = tee1_data_groups[8];
        		// A par of 0 is shown as "unset".
        		if( Integer.parseInt(par1) == 0 ) {
        			par1 = "unset";
        		}
                
                if( num_tees == 1 ) {
                	tee_details += facility1 + "\n  Course: " + course1 + "\n  Holes: " + holes1 + "\n  Tee: " + tee_name1 + "\n  Slope: " + slope1 + "\n  Rating: " + number_format.format(rating1) + "\n  Par: " + par1;
                }
                else if( num_tees == 2 ) {
                    String[] tee2_data_groups = tee2_data.split(":::");
                    String facility2 = tee2_data_groups[0];
                    String course2 = tee2_data_groups[1];
                    String holes2 = tee2_data_groups[3];
                    String tee_name2 = tee2_data_groups[5];
                    int slope2 = Integer.parseInt(tee2_data_groups[6]);
                    float rating2 = Integer.parseInt(tee2_data_groups[7]);
                    rating2 /= 10;
                    String par2 = tee2_data_groups[8];
            		if( Integer.parseInt(par2) == 0 ) {
            			par2 = "unset";
            		}
                    
                    tee_details += "Front 9:\n  " + facility1 + "\n  Course: " + course1 + "\n  Holes: " + holes1 + "\n  Tee: " + tee_name1 + "\n  Slope: " + slope1 + "\n  Rating: " + number_format.format(rating1) + "\n  Par: " + par1;
                    tee_details += "\n\n";
                    tee_details += "Back 9:\n  " + facility2 + "\n  Course: " + course2 + "\n  Holes: " + holes2 + "\n  Tee: " + tee_name2 + "\n  Slope: " + slope2 + "\n  Rating: " + number_format.format(rating2) + "\n  Par: " + par2;
                }
                
            	text_data = "Tee Details:" + tee_details;
            }
        }
        else if( thread_mode == UPLOAD_SCORES ) {
    		// Re-reads the ids saved during matching and reuses tee1_data and tee2_data filled by
    		// the confirm step that must have run just before.
    		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
            
        	String golfnet_tee_list = prefs.getString(tee_id_key, null);
        	
        	String[] tee_id_list = golfnet_tee_list.split(";");
        	
        	String[] course_tee_list;
        	
        	String course_and_tee_id = tee_id_list[0];
        	course_tee_list = course_and_tee_id.split(":");
        	int course1_id = Integer.parseInt(course_tee_list[0]);
            int tee1_id = Integer.parseInt(course_tee_list[1]);
            String tee1_holes = course_tee_list[2];
        	
        	int course2_id = 0;
        	int tee2_id = 0;
        	String tee2_holes = null;

        	int num_tees = tee_id_list.length;
        	if( num_tees == 2 ) {
        		course_and_tee_id = tee_id_list[1];
        		course_tee_list = course_and_tee_id.split(":");
            	course2_id = Integer.parseInt(course_tee_list[0]);
            	tee2_id = Integer.parseInt(course_tee_list[1]);
                tee2_holes = course_tee_list[2];
        	}
        	
        	// With two tees the front nine goes first (9 holes, is_front true), and the back nine
        	// is only sent if the front succeeded. Each half is retried once with try_update true
        	// when the first call returns "Try Update".
        	if( num_tees == 2 ) {
        		text_data = privateUploadScores(member_info, round, player, course1_id, tee1_id, tee1_holes, 9, true, tee1_data, is_tournament, false);
        		if( text_data != null && text_data.equals("Try Update") ) {
        			text_data = privateUploadScores(member_info, round, player, course1_id, tee1_id, tee1_holes, 9, true, tee1_data, is_tournament, true);
        		}
        		if( text_data == null ) {
            		text_data = privateUploadScores(member_info, round, player, course2_id, tee2_id, tee2_holes, 9, false, tee2_data, is_tournament, false);
            		if( text_data != null && text_data.equals("Try Update") ) {
            			text_data = privateUploadScores(member_info, round, player, course2_id, tee2_id, tee2_holes, 9, false, tee2_data, is_tournament, true);
            		}
        		}
        	}
        	else {
        		// A single tee covers the whole round, sent with the round's own hole count.
        		text_data = privateUploadScores(member_info, round, player, course1_id, tee1_id, tee1_holes, round.num_holes, true, tee1_data, is_tournament, false);
        		if( text_data != null && text_data.equals("Try Update") ) {
        			text_data = privateUploadScores(member_info, round, player, course1_id, tee1_id, tee1_holes, round.num_holes, true, tee1_data, is_tournament, true);
        		}
        	}
        	
            // After a successful upload, the member data is fetched again to report the golfer's
            // index. If that fetch fails the result stays "Scores Uploaded:".
            if( text_data == null ) {
            	text_data = "Scores Uploaded:";

        		String email = prefs.getString("GolfNet_email_for_" + golfer_name, null);
        		
        		HttpRequests.CommunicationResponse data = HttpRequests.golfnetMemberInfo(email);
        		
        		if( data.successful ) {
        	        GolfNetXMLParsing.XMLResponse xml_response = GolfNetXMLParsing.parseMemberInfo(data.xml_data);
        	        if( xml_response.successful ) {
        	            // Member data is ":"-separated. Field 1 is the index text and field 2 a
        	            // suffix shown after it. Index texts "999" and "9999" are not shown.
        	            String[] data_groups = xml_response.response_data.split(":");
        	            String handicap_index_text = data_groups[1];
        		    	if( !handicap_index_text.equals("999") && !handicap_index_text.equals("9999") ) {
        		    		DecimalFormat number_format = new DecimalFormat("0.0");
        		    		float current_handicap = Float.parseFloat(handicap_index_text);
        		    		String suffix = data_groups[2];
        		    		// Example: index text "7" with suffix s gives "7.0 s".
        		    		String handicap_text = number_format.format(current_handicap) + " " + suffix;
        		    		text_data = "Handicap Index:" + "Current handicap index: " + handicap_text;
        		    	}
        	        }
        		}
            }
        }
        
        sendMessageToMainThread(thread_handler, text_data);
    }
    
    /**
     * Sets thread_mode before starting the thread so run() and the handler see the new step. It
     * then shows a non-cancelable progress dialog with text for that step and starts a new thread
     * for each call.
     */
    private void startThread(int new_thread_mode) {
    	String busy_text = "Busy...";
    	
    	thread_mode = new_thread_mode;
    	
    	if( thread_mode == GET_MEMBER_INFO ) {
        	busy_text = "Verifying Account...";
    	}
    	else if( thread_mode == CONFIRM_COURSE_AND_TEE ) {
        	busy_text = "Checking Course and Tee...";
    	}
        else if( thread_mode == GET_COURSE_LIST ) {
        	busy_text = "Getting Course List...";
        }
        else if( thread_mode == GET_TEE_LIST ) {
        	busy_text = "Getting Tee List...";
        }
        else if( thread_mode == UPLOAD_SCORES ) {
            busy_text = "Uploading Scores...";
        }
        
        progress_dialog = ProgressDialog.show(this, "", busy_text, true, false);
        Thread thread = new Thread(this);
        thread.start();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    /**
     * Refreshes the controls whenever the activity returns to the front, for example after the
     * purchase screen.
     */
    @Override
    protected void onResume() {
        System.gc();
    	super.onResume();

    	updateButtons();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        switch(id) {
        case MESSAGE_DIALOG_ID:
	    	{
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		// Plain message dialog whose only button closes it.
	    		builder.setMessage(dialog_message)
	    			   .setCancelable(false)
	    			   .setNegativeButton(getString(R.string.OK),
	    				   new DialogInterface.OnClickListener() {
	    			           public void onClick(DialogInterface dialog, int id) {
	    			                dialog.cancel();
	    			           }
	    		       });
	    		dialog = builder.create();
	    	}
	    	break;
        case QUESTION_DIALOG_ID:
	    	{
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		// Two-button question. The positive action depends on alert_mode, which the code
	    		// that showed the dialog set beforehand.
	    		builder.setMessage(dialog_message)
	    			   .setCancelable(false)
	    			   .setPositiveButton(ok_button_text,
	    				   new DialogInterface.OnClickListener() {
	    			           public void onClick(DialogInterface dialog, int id) {
	    			        	   // Removed rather than only closed, so the next show rebuilds it
	    			        	   // with new text.
	    			        	   removeDialog(QUESTION_DIALOG_ID);
	    			        	   if( alert_mode == ASK_TO_ASSIGN_COURSE ) {
	    			        		   text_mode = TEXT_MODE_KEYWORDS;
	   		    			        	getName();
	    			        	   }
	    			        	   else if( alert_mode == ASK_TO_VERIFY_TEES ) {
	    			        		   assignTees();
	    			        	   }
	    			           }
	    			       })
	    			   .setNegativeButton(cancel_button_text,
	    				   new DialogInterface.OnClickListener() {
	    			           public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
	    			           }
	    		       });
	    		dialog = builder.create();
	    	}
	    	break;
        case NAME_INPUT_DIALOG_ID:
	    	{
	    		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    		// Single-line text prompt shared by the email and keyword steps.
	    		View layout = inflater.inflate(R.layout.input_name_dialog, (ViewGroup)findViewById(R.id.layout_root));
	        	name_edit = (EditText)layout.findViewById(R.id.name_edit);
	        	Button ok_button = (Button)layout.findViewById(R.id.ok_button);
	        	Button cancel_button = (Button)layout.findViewById(R.id.cancel_button);
	        	TextView title_label = (TextView)layout.findViewById(R.id.title_label);
	        	
	        	String name = "unknown";
	        	String title = "unknown";
				SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
	        	// Email mode prefills the golfer's saved email, and keyword mode prefills the last
	        	// search keywords.
	        	if( text_mode == TEXT_MODE_EMAIL ) {
					name = prefs.getString("GolfNet_email_for_" + golfer_name, null);
		        	title = "Email";
	        	}
	        	else if( text_mode == TEXT_MODE_KEYWORDS ) {
	        		name = keywords;
	        		title = "Course Search Keywords";
	        	}
	        	title_label.setText(title);
	        	name_edit.setText(name);
	        	name_edit.setHint(title);
	        	
	        	if( text_mode == TEXT_MODE_EMAIL ) {
	        		int flags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
	        		name_edit.setInputType(flags);
	        	}
	        	
	    		ok_button.setOnClickListener(new android.view.View.OnClickListener() {
	                public void onClick(View v) {
	                	String text = name_edit.getText().toString().trim();

	                	// Both modes accept empty text. Email mode also passes is_email_input to
	                	// the validator. A non-null result from validateInputText is shown as a
	                	// toast and the dialog stays open.
	                	boolean allow_empty = false;
	                	boolean is_email_input = false;
	                	boolean is_password_input = false;
	            		if( text_mode == TEXT_MODE_EMAIL ) {
	                		is_email_input = true;
	                		allow_empty = true;
	            		}
	                	else if( text_mode == TEXT_MODE_KEYWORDS ) {
	                		allow_empty = true;
	                	}
	            		
	            		String error_message = MyTextUtils.validateInputText(text, allow_empty, is_email_input, is_password_input, null, null);
	            		if( error_message != null ) {
	            			Toast.makeText(UploadScoresDialog.this, error_message, Toast.LENGTH_LONG).show();
	            		}
	            		else {
	            			dismissDialog(NAME_INPUT_DIALOG_ID);
	            			name_edit = null;
	            			
		            	    if( text_mode == TEXT_MODE_EMAIL ) {
								SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
								SharedPreferences.Editor prefs_editor = prefs.edit();
			            		// Saving an empty email puts null, which removes the stored email,
			            		// so the email button returns to "unset" and Next is hidden.
			            		if( text.equals("") ) {
			            			prefs_editor.putString("GolfNet_email_for_" + golfer_name, null);
			            		}
			            		else {
			            			prefs_editor.putString("GolfNet_email_for_" + golfer_name, text);
			            		}
			            		prefs_editor.commit();
		                	}
		                	else if( text_mode == TEXT_MODE_KEYWORDS ) {
		                		// Keywords are kept so a re-prompt after a failed search is
		                		// prefilled, and the course search starts immediately.
		                		keywords = text;

		                		startThread(GET_COURSE_LIST);
		                	}
		            		
		            		updateButtons();
	            		}
	                }
	            });
	        	
	        	cancel_button.setOnClickListener(new android.view.View.OnClickListener() {
	                public void onClick(View v) {
	        			// Cancelling the prompt ends any matching in progress, so the next run
	        			// starts again from the first pass.
	        			name_edit = null;
	                	dismissDialog(NAME_INPUT_DIALOG_ID);
	                	num_tee_ids_collected = 0;
	                }
	            });
	        	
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
	        	
	        	// create the custom list adapter
	        	GolfnetListAdapter golfnet_list_adapter = new GolfnetListAdapter(this, name_list);
	        	golfnet_list_adapter.setListInfo( dialog_is_course_list, dialog_list_items );
	        	
	        	title_label.setText(dialog_title);
	        	
	        	name_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        			dismissDialog(NAME_LIST_DIALOG_ID);
	        			boolean start_upload = false;
	        			
	        			// Picking a course stores its entry for the current pass and then fetches
	        			// that course's tees.
	        			if( dialog_is_course_list ) {
	                		if( num_tee_ids_collected == 0 ) {
	                			course1_info = dialog_list_items[position];
	                		}
	                		else {
	                			course2_info = dialog_list_items[position];
	                		}

	                		startThread(GET_TEE_LIST);
	        			}
	        			else {
	        				// On the first tee pick the pass becomes 1. The code then either asks
	        				// for a second course and tee or goes on to save and upload.
	        				if (num_tee_ids_collected == 0) {
	            				tee1_info = dialog_list_items[position];
	            				num_tee_ids_collected = 1;

	            				// an 18 hole round needs a second course and tee when the course has 9 holes or the back nine used a different tee
	            				int num_golfnet_holes = Integer.parseInt(course1_info.split(":::")[6]);
	            				if( round.num_holes == 18 && (num_golfnet_holes == 9 || !player.tee_names[0].equals(player.tee_names[1])) ) {
	            					Toast.makeText(UploadScoresDialog.this, "Now need back nine course and tee.", Toast.LENGTH_LONG).show();
	            					text_mode = TEXT_MODE_KEYWORDS;
	            					getName();
	            				}
	            				else {
	            					start_upload = true;
	            				}
	        				}
	        				else {
	        					tee2_info = dialog_list_items[position];
	        					num_tee_ids_collected = 2;
	        					start_upload = true;
	        				}

	            			// Saves the chosen ids under tee_id_key so later uploads for the same
	            			// course and tees skip matching, then confirms them.
	            			if( start_upload ) {
								SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
							    SharedPreferences.Editor prefs_editor = prefs.edit();

								String[] data_groups;
								
								data_groups = course1_info.split(":::");
								String course1_id = data_groups[0];
								
								data_groups = tee1_info.split(":::");
								String tee1_id = data_groups[0];
								String tee1_holes = data_groups[1];
								
								// A 9-hole round, or an 18-hole round finished after one tee,
								// stores a single entry. Two picks store
								// "course1:tee1:holes1;course2:tee2:holes2", the format parsed by
								// the confirm and upload steps.
								if( round.num_holes == 9 ) {
					    	    	String golfnet_tee_list = course1_id + ":" + tee1_id + ":" + tee1_holes;
									prefs_editor.putString(tee_id_key, golfnet_tee_list);
								}
								else {
									if( num_tee_ids_collected == 1 ) {
						    	    	String golfnet_tee_list = course1_id + ":" + tee1_id + ":" + tee1_holes;
										prefs_editor.putString(tee_id_key, golfnet_tee_list);
									}
									else {
										data_groups = course2_info.split(":::");
									    String course2_id = data_groups[0];

										data_groups = tee2_info.split(":::");
										String tee2_id = data_groups[0];
										String tee2_holes = data_groups[1];
										
			        	    	    	String golfnet_tee_list = course1_id + ":" + tee1_id + ":" + tee1_holes + ";" + course2_id + ":" + tee2_id + ":" + tee2_holes;
				        	    	    prefs_editor.putString(tee_id_key, golfnet_tee_list);
									}
								}
								
							    prefs_editor.commit();
							    
		        				verifyPrevTeeIds();
	            			}
	        			}
	        		}
	            });

	        	cancel_button.setOnClickListener(new android.view.View.OnClickListener() {
	                public void onClick(View v) {
	        			dismissDialog(NAME_LIST_DIALOG_ID);
	        			// Cancelling steps back one stage: from the course list to the keyword
	        			// prompt, and from the tee list to the stored course list.
	        			if( dialog_is_course_list ) {
	        				text_mode = TEXT_MODE_KEYWORDS;
	        				getName();
	        			}
	        			else {
	        		        displayCourseListDialog();
	        			}
	                }
	            });
	        	
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	builder.setView(layout);
	        	builder.setCancelable(false);
	        	dialog = builder.create();
	    	}
	    	break;
        case MULTI_QUESTION_DIALOG_ID:
	    	{
	    		// Three-button dialog used only after tee details are confirmed, offering
	    		// reassignment, upload or cancel.
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		builder.setMessage(dialog_message)
	    			   .setCancelable(false)
	    			   .setPositiveButton(ok1_button_text,
	    				   new DialogInterface.OnClickListener() {
	    			           public void onClick(DialogInterface dialog, int id) {
	    			        	   removeDialog(MULTI_QUESTION_DIALOG_ID);
	    			        	   if( alert_mode == ASK_TO_VERIFY_TEES ) {
	    			        		   assignTees();
	    			        	   }
	    			           }
	    			       })
	    			   .setNeutralButton(ok2_button_text,
	    	    		   new DialogInterface.OnClickListener() {
	    			           public void onClick(DialogInterface dialog, int id) {
	    			                removeDialog(MULTI_QUESTION_DIALOG_ID);
		    			        	if( alert_mode == ASK_TO_VERIFY_TEES ) {
		    			        		startThread(UPLOAD_SCORES);
		    			        	}
	    			           }
	    		       })
	    		       .setNegativeButton(cancel_button_text,
	    		    	   new DialogInterface.OnClickListener() {
	    			           public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
	    			           }
	    		       });
	    		dialog = builder.create();
	    	}
	    	break;
        case GOLFER_LIST_DIALOG_ID:
	    	{
	    		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    		View layout = inflater.inflate(R.layout.name_list_dialog, (ViewGroup)findViewById(R.id.layout_root));
				ListView name_list = (ListView)layout.findViewById(R.id.name_list);
				Button new_name_button = (Button)layout.findViewById(R.id.new_name_button);
				Button cancel_button = (Button)layout.findViewById(R.id.cancel_button);
				TextView title_label = (TextView)layout.findViewById(R.id.title_label);
				
				title_label.setText("Select Golfer");
				
		    	new_name_button.setVisibility(View.GONE);
		    	
				// Names are added in round order so a list position indexes round.players
				// directly.
				ArrayList<String> golfer_names = new ArrayList<String>();
				for( int i = 0; i < round.players.size(); i ++ ) {
					Round.Player temp_player = round.players.get(i);
					int dst_index = golfer_names.size();
					golfer_names.add(dst_index, temp_player.name);
				}
				@SuppressWarnings("unused")
				NameListAdapter name_list_adapter = new NameListAdapter(this, name_list, golfer_names, null);
				
	        	name_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        			// Selecting a golfer also changes which saved email updateButtons shows
	        			// and whether Next appears.
	        			player = round.players.get(position);
	        			golfer_name = player.name;
	            		updateButtons();
	            		
	        			dismissDialog(GOLFER_LIST_DIALOG_ID);
	        		}
	            });

	        	cancel_button.setOnClickListener(new android.view.View.OnClickListener() {
	                public void onClick(View v) {
	        			dismissDialog(GOLFER_LIST_DIALOG_ID);
	                }
	            });

	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		builder.setView(layout);
	        	builder.setCancelable(false);
	        	dialog = builder.create();
	    	}
	    	break;
        default:
        	break;
        }
        
        return dialog;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        
        // save the date of the currently selected round
		state.putInt("round_date", round.round_date);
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
