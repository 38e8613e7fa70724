/*
 * Main menu screen: it shows course and round counts and the buddy-tracking state, opens the other
 * screens, and runs background work on a worker thread. The activity is its own Runnable, and
 * thread_mode tells run() which job to do. run() reports back through thread_handler, which runs
 * on the main thread, so dialogs and views are only touched there. On first creation the data load
 * runs first, and its completion starts a message check. onResume later starts a message check by
 * itself, at most once every twelve hours, and only when no worker is busy.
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
import android.widget.ImageButton;
import android.widget.Toast;

public class GolfCard extends Activity implements Runnable {
	
	private NumberView courses_number_view;
	private NumberView rounds_number_view;
	private NumberView buddy_number_view;

	private ImageButton courses_button;
	private ImageButton rounds_button;
	private ImageButton buddy_tracker_button;
	private ImageButton info_button;
	
	static final int MESSAGE_DIALOG_ID = 1;
	static final int RATE_APP_DIALOG_ID = 2;
	/**
	 * Text for the shared message dialog; it is saved in onSaveInstanceState so a dialog rebuilt
	 * after recreation shows the same text.
	 */
	private String dialog_message;
	
	static final int CHECK_WELCOME_MESSAGE = 22;
	static final int LOAD_GOLFCARD_DATA = 23;
	
	/**
	 * Set before each worker starts and read again by the handler after it finishes, so both sides
	 * must agree on which job ran.
	 */
	private int thread_mode;
	private boolean thread_function_successful;
	/**
	 * Guards against starting a second worker while one runs and makes populateWidgetFields show
	 * zeros while data may be half loaded.
	 */
	private boolean thread_is_busy;
	private ProgressDialog progress_dialog;
	/**
	 * Zero means no check has run in this instance, which makes onResume check at once.
	 */
	private long prev_check_for_message_date = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.main); 
        
        // Only the dialog text is restored; worker state is not, so a recreated activity decides
        // about loading again below.
        if (savedInstanceState == null) {
        	dialog_message = null;
        } else {
        	dialog_message = savedInstanceState.getString("dialog_message");
        }
       
        courses_number_view = (NumberView)findViewById(R.id.course_count_label);
        rounds_number_view = (NumberView)findViewById(R.id.rounds_count_label);
        buddy_number_view = (NumberView)findViewById(R.id.buddy_number_view);
       
        courses_button = (ImageButton)findViewById(R.id.courses_button);
        courses_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(GolfCard.this, CourseList.class);
				// Both filters are turned off so the course list shows every course, not only ones
				// with tees or eighteen holes.
				i.putExtra("need_tees", false);
				i.putExtra("need_18_holes", false);
				startActivity(i);
			}
		});
        
        rounds_button = (ImageButton)findViewById(R.id.rounds_button);
        rounds_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        Intent i = new Intent(GolfCard.this, RoundStartDialog.class);
		        startActivity(i);
			}
		});
        
        buddy_tracker_button = (ImageButton)findViewById(R.id.buddy_tracker_button);
        buddy_tracker_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(GolfCard.this, BuddySelect.class);
				startActivity(i);
			}
		});
       
        info_button = (ImageButton)findViewById(R.id.info_button);
        info_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(GolfCard.this, InfoScreen.class);
				startActivity(i);
			}
		});
        
        thread_is_busy = false;
        
        // thread_is_busy becomes true before onResume runs, so onResume will not also start a
        // message check. The handler starts that check once loading ends.
        if (GolfCardIO.golfcardDataLoaded() == false) {
            progress_dialog = ProgressDialog.show(this, "", "Loading data", true, false);
            Thread worker_thread = new Thread(this);
            thread_is_busy = true;
            thread_mode = LOAD_GOLFCARD_DATA;
            worker_thread.start();
        }
        
        // Runs while the worker may still be loading, so it shows zero counts until the handler
        // refreshes it.
        populateWidgetFields();

    }
    
    public void run() { //function executed in worker thread
    	
		// Clears any partly loaded rounds and courses and marks the data unloaded before reading
		// it again. Round data is read only if course data loaded.
		if (thread_mode == LOAD_GOLFCARD_DATA) {
			
			Round.freeRounds();
			Course.freeCourses();
			GolfCardIO.setGolfcardDataUnLoaded();
			
			thread_function_successful = GolfCardIO.loadCourseData(this);
			
			if (thread_function_successful) {
				thread_function_successful = GolfCardIO.loadRoundData(this);
			}
			
		}
		else if (thread_mode == CHECK_WELCOME_MESSAGE) {
			// The version string is part of several preference keys, so each app version gets its
			// own first-use and message flags.
			String version = getString(R.string.Current_Version);
			
			SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
			boolean first_time_used = prefs.getBoolean("First Time Used", true);
			boolean upgraded = prefs.getBoolean("First Time Used Using Version " + version, true);
			
			// Both flags default to true, so a fresh install reports first use and new-version use
			// until a successful upload clears them below.
			HttpRequests.CommunicationResponse response = HttpRequests.uploadStartupInfo(first_time_used, upgraded, version);
			
			if (response.successful) {
				
				SharedPreferences.Editor prefs_editor = prefs.edit();
				
				if (response.response_data != null && !response.response_data.equals("")) {
					// The reply is "version:text". For "3:Hi: all", message_version is "3" and the
					// substring starts at index 2, giving "Hi: all", so later colons stay in the
					// text.
					String message_version = response.response_data.split(":")[0];
					String welcome_message = response.response_data.substring(message_version.length() + 1);
					
					// Each message version is shown once; the flag is stored in the same commit as
					// the first-use flags below.
					boolean displayed_welcome_message = prefs.getBoolean("Displayed Welcome Message " + message_version, false);
					
					if (!displayed_welcome_message) {
						prefs_editor.putBoolean("Displayed Welcome Message " + message_version, true);
						
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("Message Type", "Welcome Message");
						bundle.putString("Welcome Message", welcome_message);
						message.setData(bundle);
	            		
						// Sent to the handler so the dialog is shown on the main thread. The
						// "Message Type" key tells this from the final completion message.
						thread_handler.sendMessage(message);
					}
				}
				
				// These flags are cleared only after a successful upload, so a failed attempt is
				// repeated on the next check.
				prefs_editor.putBoolean("First Time Used", false);
				prefs_editor.putBoolean("First Time Used Using Version " + version, false);
				prefs_editor.commit();
			} else {
				System.out.println("Error when getting welcome message: " + response.error_message);
			}
			
			// The pending flag is cleared only after the server confirms, so an unrecorded payment
			// is retried on every later check.
			boolean record_payment = prefs.getBoolean("Need to Record Ad Payment", false);
			if (record_payment) {
	            response = HttpRequests.uploadPaidToRemoveAd(version);
	            
	            if (response.successful) {
	            	SharedPreferences.Editor prefs_editor = prefs.edit();
	            	prefs_editor.putBoolean("Need to Record Ad Payment", false);
	            	prefs_editor.commit();
	            } else {
					System.out.println("Error when recording paypal payment (payment did succeed): " + response.error_message);
	            }
			}
			
			boolean record_advanced_payment = prefs.getBoolean("Need to Record Advanced Features Payment", false);
			if (record_advanced_payment) {
	            response = HttpRequests.uploadPaidAdvancedFeatures(version);
	            
	            if (response.successful) {
	            	SharedPreferences.Editor prefs_editor = prefs.edit();
	            	prefs_editor.putBoolean("Need to Record Advanced Features Payment", false);
	            	prefs_editor.commit();
	            } else {
					System.out.println("Error when recording paypal payment (payment did succeed): " + response.error_message);
	            }
			}
			
			// Zero means nothing is pending; any other value is the year the backup was bought
			// for.
			int backup_for_year = prefs.getInt("Need to Record Backup Payment for year", 0);
			if (backup_for_year != 0) {
				int current_year = MyDateUtils.getYear(MyDateUtils.unixTime());
				
				// A pending record from an earlier year is left untouched and never sent.
				if (backup_for_year == current_year) {
					String email = prefs.getString("backup_email_key", null);
					String password = prefs.getString("backup_password_key", null);
					
					// Stored backup credentials are needed to record the purchase; without both
					// nothing is sent or shown.
					if (email != null && password != null) {
			            
						response = HttpRequests.backupCompletedPurchase(email, password, current_year);
						
						String results_message;
			            // The user is told the result either way. On success the pending year is
			            // reset to zero so it is not sent again.
			            if (response.successful) {
			            	SharedPreferences.Editor prefs_editor = prefs.edit();
			            	prefs_editor.putInt("Need to Record Backup Payment for year", 0);
			            	prefs_editor.commit();
			            	results_message = "Your purchase for backing up rounds online has been recorded. You can now go to 'Round & Tournaments' and tap 'Sync Online'.";
			            } else {
			            	results_message = "Your purchase for backing up rounds online has not yet been recorded. Error message: " + response.error_message;
			            }
			            
			        	Message message = new Message();
			        	Bundle bundle = new Bundle();
			        	bundle.putString("Message Type", "Backup Purchase");
			        	bundle.putString("Backup Message", results_message);
			        	message.setData(bundle);
	            		
	            		thread_handler.sendMessage(message);
				            
					}
				}
				
			}
		}
        
    	// An empty message has an empty data bundle, so its message type is null; the handler
    	// treats that as the worker having finished.
    	thread_handler.sendEmptyMessage(0);
    }
    
    /**
     * Created on the main thread with the default looper, so handleMessage runs on the UI thread
     * even though run() sends from the worker.
     */
    private Handler thread_handler = new Handler() {
    	
    	@Override
    	public void handleMessage(Message message) {
    		
    		if (message != null) {
    			Bundle bundle = message.getData();
    			String message_type = bundle.getString("Message Type");
    			
    			if (message_type != null) {
    				if (message_type.equals("Welcome Message")) {
    					dialog_message = bundle.getString("Welcome Message");
    					
    					// showDialog reuses a dialog it already built; removing it first makes
    					// onCreateDialog build it again with the current dialog_message.
    					removeDialog(MESSAGE_DIALOG_ID);
    					showDialog(MESSAGE_DIALOG_ID);
    					
    				} else if (message_type.equals("Backup Purchase")) {
    					dialog_message = bundle.getString("Backup Message");
    					
    					removeDialog(MESSAGE_DIALOG_ID);
    					showDialog(MESSAGE_DIALOG_ID);
    				}
    				
    			} else {
    				
            	    // Completion branch. The progress dialog shown when this worker started is
            	    // closed, and the busy flag is cleared before counts are read.
            	    progress_dialog.dismiss();
            	    thread_is_busy = false;
            	    
            	    if (thread_function_successful == false) {
                	    Toast.makeText(GolfCard.this, getString(R.string.Failed_to_load_all_GolfCard_data), Toast.LENGTH_LONG).show();
            	    }
            	    
            	    populateWidgetFields();
            	    
        			// The rate prompt is considered only after a message check, not after a data
        			// load.
        			if (thread_mode == CHECK_WELCOME_MESSAGE) {
             		    rateThisApp();
        			}

            	    // Chains the message check after the first load, so the two workers never run
            	    // at once. The check time is stored so onResume does not repeat it within
            	    // twelve hours.
            	    if (thread_mode == LOAD_GOLFCARD_DATA) {
                	    
                	    progress_dialog = ProgressDialog.show(GolfCard.this, "", "Checking for messages", true, false);
                	    prev_check_for_message_date = System.currentTimeMillis();
                        Thread worker_thread = new Thread(GolfCard.this);
                        thread_is_busy = true;
                        thread_mode = CHECK_WELCOME_MESSAGE;
                        worker_thread.start();
            	    }
            	    
    			}
    		}
    	}
    };
    
    /**
     * Prompts for a rating once per app version, after enough use recorded in preferences.
     */
    private void rateThisApp() {
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
		String version = getString(R.string.Current_Version);
		String backed_up_rounds_key = "num_backed_up_rounds_for_version_" + version;
		String traced_holes_key = "traced_holes_played_for_version_" + version;
		String rate_this_app_key = "rated_app_for_version_" + version;
		
		boolean has_rated_app = prefs.getBoolean(rate_this_app_key, false);
		if (has_rated_app) return;
		
		int num_rounds_backed_up = prefs.getInt(backed_up_rounds_key, 0);
		int traced_holes_played = prefs.getInt(traced_holes_key, 0);
		int num_traced_holes_played = 0;
		// Counts the set bits of the traced-holes value, so each bit stands for one hole. For
		// 0b1011 the loop counts 3.
		while (traced_holes_played > 0) {
			if ((traced_holes_played & 1) != 0) ++num_traced_holes_played;
			traced_holes_played >>= 1;
		}
		
		// Needs at least nine holes traced or at least five rounds backed up, both counted for
		// this version.
		if (num_traced_holes_played >= 9 || num_rounds_backed_up >= 5) {
			removeDialog(RATE_APP_DIALOG_ID);
			showDialog(RATE_APP_DIALOG_ID);
		}
    }
    
    private void populateWidgetFields() {
    	
    	int num_courses = 0;
    	int num_rounds = 0;
    	
    	// While a worker runs, the data may be only partly loaded, so zeros are shown instead of
    	// reading it.
    	if (thread_is_busy == false) {
    		
        	num_courses = Course.courseCount();
        	num_rounds = Round.roundCount();
    		
    	}
    	
    	courses_number_view.setNumber(num_courses);
        rounds_number_view.setNumber(num_rounds);
        
        SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
        boolean buddy_tracking_active = prefs.getBoolean("buddy tracking active", false);
       
        buddy_number_view.setTextMessage(buddy_tracking_active ? "On": "Off");
    }
    
    /**
     * Builds a dialog each time showDialog is called after removeDialog. Any unknown id gives
     * null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        
        switch(id) {
        case MESSAGE_DIALOG_ID:
        	builder = new AlertDialog.Builder(this);
        	// Reads dialog_message when the dialog is built, which is why callers remove the old
        	// dialog before showing it again.
        	builder.setMessage(dialog_message)
        	       .setCancelable(false)
        	       .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
        	                dialog.cancel();
        	           }
        	       });
        	AlertDialog alert = builder.create();
        	dialog = alert;
        	break;
        case RATE_APP_DIALOG_ID:
        	builder = new AlertDialog.Builder(this);
        	
        	builder.setTitle("Thank you for using GolfCard GPS")
        	       .setMessage("Please take a moment to rate this application. Simply go to the Android Market app, tap 'Downloads', tap 'GolfCard GPS', and rate it.")
        	       .setCancelable(false)
        	       .setPositiveButton("Remind Me Later", new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
        	    			SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
        	    			SharedPreferences.Editor prefs_editor = prefs.edit();
        	    			
        	    			String version = getString(R.string.Current_Version);
        	    			String backed_up_rounds_key = "num_backed_up_rounds_for_version_" + version;
        	    			String traced_holes_key = "traced_holes_played_for_version_" + version;
        	    			
        	    			prefs_editor.putInt(backed_up_rounds_key, 0);
        	    			prefs_editor.putInt(traced_holes_key, 0);
        	    			prefs_editor.commit();
        	           }
        	       })
        	       .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
        	    			SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
        	    			SharedPreferences.Editor prefs_editor = prefs.edit();
        	    			
        	    			String version = getString(R.string.Current_Version);
        	    			String rate_this_app_key = "rated_app_for_version_" + version;
        	    			
        	    			prefs_editor.putBoolean(rate_this_app_key, true);
        	    			prefs_editor.commit();
        	           }
        	       });
        	alert = builder.create();
        	dialog = alert;
        	break;
        	
        default:
            dialog = null;
        }
        
        return dialog;
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    protected void onResume() {
        
        System.gc();
        
        super.onResume();
        
        // Skipped while a worker runs, which includes the first load started in onCreate.
        if (thread_is_busy == false) {
        	
        	long now_in_milliseconds = System.currentTimeMillis();
        	
        	boolean need_to_check;
        	if (prev_check_for_message_date == 0) {
        		need_to_check = true;	
        	}
        	else {
       
        		// Elapsed time is in whole seconds; twelve hours is 43200 seconds, so a check runs
        		// only when more than that has passed.
        		int elapsed_time_in_seconds = (int)((now_in_milliseconds - prev_check_for_message_date) / 1000L);
        		int twelve_hours_in_seconds = 60 * 60 * 12;
        		
        		if (elapsed_time_in_seconds > twelve_hours_in_seconds) {
        			need_to_check = true;
        		} else {
        			need_to_check = false;
        		}
        	}
                        	
        	if (need_to_check) {
	            progress_dialog = ProgressDialog.show(this, "", "Checking for messages", true, false);
	            // Stored before the worker starts, so a quick later resume will not start another
	            // check.
	            prev_check_for_message_date = now_in_milliseconds;
	            Thread worker_thread = new Thread(this);
	            thread_is_busy = true;
	            thread_mode = CHECK_WELCOME_MESSAGE;
	            worker_thread.start();
        	}
        }
        
        populateWidgetFields();
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString("dialog_message", dialog_message);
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
    	
        // Frees the loaded data and marks it unloaded, so the next onCreate loads it again with a
        // progress dialog.
        Round.freeRounds();
        Course.freeCourses();
        GolfCardIO.setGolfcardDataUnLoaded();
    }

}
