/*
 * Lists the stored courses and lets the user open one in the range finder, return one to the
 * calling screen as a scorecard choice, remove courses, search for new ones or refresh them all
 * from the server. onCreate takes its flags from the launching intent or from saved state, wires
 * the buttons and list, and populateWidgetFields re-syncs the controls and adapter after every
 * change. Dialogs are built by id in onCreateDialog from fields set just before showDialog. The
 * refresh runs in run() on a worker thread, which posts progress and a final summary through
 * thread_handler to the UI thread, where the progress dialog is updated and then dismissed.
 */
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

public class CourseList extends Activity implements Runnable
{
	private final int DELETE_CONFIRMATION_DIALOG_ID = 0;
	private final int GET_UPDATES_CONFIRMATION_DIALOG_ID = 1;
	private final int MESSAGE_DIALOG_ID = 2;
	/**
	 * Static mode read by both run() and thread_handler; it must be set before the worker starts
	 * so run() takes the refresh branch.
	 */
	private static int thread_mode;
	private final static int GET_UPDATES = 101;
	
	private ImageButton back_button;
	private Button download_button;
	private Button get_updates_button;
	private Button remove_button;
	private ListView course_list;
	private CourseListAdapter course_list_adapter;
	private ProgressDialog progress_dialog;

	/**
	 * Written by the worker thread and read by thread_handler; when it is non-null at the end, the
	 * handler shows a toast instead of the summary dialog.
	 */
	private String error_message;
	/**
	 * Text for MESSAGE_DIALOG_ID, set before each showDialog and saved in the instance state so a
	 * rebuilt dialog still has its text.
	 */
	private String dialog_message;
	/**
	 * List index picked in delete mode, or -1 when none; read both when the confirmation is built
	 * and again when Yes is pressed.
	 */
	private int position_to_delete;
	/**
	 * True when started to pick a course for a scorecard; it turns a row tap into returning a
	 * result instead of opening the range finder.
	 */
	private boolean need_tees;
	private boolean need_18_holes;
	private boolean in_delete_mode;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.course_list);
    
        // Without loaded course data the screen cannot show anything, so it warns and closes.
        if (!GolfCardIO.golfcardDataLoaded()) {
        		Toast.makeText(this, getString(R.string.load_error), Toast.LENGTH_LONG).show();
 	    	finish();
        }
        
        // On first creation the flags come from the intent extras; after recreation they come back
        // from onSaveInstanceState.
        if (savedInstanceState == null) {
    		Bundle extras = getIntent().getExtras(); 
    		need_tees = extras.getBoolean("need_tees");
    		need_18_holes = extras.getBoolean("need_18_holes");
    		in_delete_mode = false;
    		position_to_delete = -1;
    		error_message = "";
    		dialog_message = null;
        }
        else {
    		need_tees = savedInstanceState.getBoolean("need_tees");
    		need_18_holes = savedInstanceState.getBoolean("need_18_holes");
    		in_delete_mode = savedInstanceState.getBoolean("in_delete_mode");
    		position_to_delete = savedInstanceState.getInt("position_to_delete");
    		error_message = savedInstanceState.getString("error_message");
    		dialog_message = savedInstanceState.getString("dialog_message");
        }
        
        back_button = (ImageButton) findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				// Only a caller waiting for a result is told the choice was cancelled, using the
				// same intent it started with.
				if (need_tees) {
					Intent intent = getIntent();
					setResult(RESULT_CANCELED, intent);
				}
				finish();
			}
        });
        
        download_button = (Button) findViewById(R.id.download_button);
        download_button.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				Intent intent = new Intent(CourseList.this, CourseSearch.class);
				startActivity(intent);
			}
        });
        
        get_updates_button = (Button) findViewById(R.id.get_updates_button);
        get_updates_button.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				// Removing first makes onCreateDialog build the dialog again instead of reusing
				// the cached one.
				removeDialog(GET_UPDATES_CONFIRMATION_DIALOG_ID);
			    showDialog(GET_UPDATES_CONFIRMATION_DIALOG_ID);
			}
        });
        
        remove_button = (Button) findViewById(R.id.remove_button);
        remove_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Toggling makes the adapter show or hide delete icons, and populateWidgetFields
				// relabels this button and hides download and update while deleting.
				in_delete_mode = !in_delete_mode;
				course_list_adapter.setEditMode(in_delete_mode);
				populateWidgetFields();
			}
		});
        
        course_list = (ListView) findViewById(R.id.course_list);
    		// The adapter attaches itself to the list view in its constructor.
    		course_list_adapter = new CourseListAdapter(this, course_list);
    		course_list_adapter.setEditMode(in_delete_mode);
    		course_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
    		{
    			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
    				// In delete mode a tap only records the row and asks for confirmation.
    				if (in_delete_mode) {
    					position_to_delete = position;
    					removeDialog(DELETE_CONFIRMATION_DIALOG_ID);
    					showDialog(DELETE_CONFIRMATION_DIALOG_ID);
    				}
    				else {
	    				Course course = Course.getCourseByIndex(position);
	    				if (need_tees)
	    				{
	    					// A course picked for a scorecard needs at least one tee; otherwise an
	    					// explanation is shown and the screen stays open.
	    					if ((course.tees == null) || (course.tees.size() == 0))
	    					{
	    						dialog_message = "This course does not yet contain any score card data (tees with distance, pars, and handicap indices). You can easily add score card information in about 2 to 3 minutes using GolfCardGpsMGR (free PC/Mac application) from the comfort of your home. It's free, does not require registration or your email address, and is amazingly simple to use. Just download it to your PC or Mac from www.coursemanager.example/mgr.html" +
	    					"\n\n" +
	    					"If you don't have a few minutes to support the golf community, just wait a few days and try downloading it again, because someone else might have created the score card.\n\n" +
	    					"We thank you for your continued support of this free application.";
	    						removeDialog(MESSAGE_DIALOG_ID);
	    						showDialog(MESSAGE_DIALOG_ID);
	    					}
	    					else if (need_18_holes && (course.num_holes == 9))
	    					{
	    						dialog_message = "Since you are playing a tournament that requires 18 holes, you must select an 18 hole course.";
	    						removeDialog(MESSAGE_DIALOG_ID);
	    						showDialog(MESSAGE_DIALOG_ID);
	    					}
	    					else {
		    					// The chosen course id goes back on the calling intent with
		    					// DIALOG_RESULT_NEXT.
		    					Intent intent = getIntent();
		    					intent.putExtra("course_id", course.course_id);
		    					setResult(Constants.DIALOG_RESULT_NEXT, intent);
		    					finish();
	    					}
	    				}
	    				else {
	    					Intent intent;
	    					// Outside scorecard selection the course opens in the range finder at
	    					// its first hole, index 0.
	    					intent = new Intent(CourseList.this, RangeFinderScreen.class);
					    	intent.putExtra("course_id", course.course_id);
					    	intent.putExtra("hole_index", 0);
					    	intent.putExtra("started_by_scorecard", false);
						startActivity(intent);
	    				}
    				}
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
        // The course list may have changed while another screen was on top, so the controls and
        // rows are refreshed on every resume.
        populateWidgetFields();
    }
    
	/**
	 * Each dialog is built from the current field values; an unknown id yields null.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		
	 	switch(id) {
			case DELETE_CONFIRMATION_DIALOG_ID:
		    		AlertDialog.Builder delete_builder = new AlertDialog.Builder(this);
		    		// The prompt names the course at position_to_delete, e.g. the Delete string
		    		// followed by "Facility, Course?".
		    		Course course = Course.getCourseByIndex(position_to_delete);
		        String str = getString(R.string.Delete) + " " + course.facility + ", " + course.course + "?";
		        delete_builder.setMessage(str).setCancelable(false)
			       .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						// The course is looked up again at click time, its file deleted, it is
						// freed from the in-memory list, and the list file is rewritten.
						Course course = Course.getCourseByIndex(position_to_delete);
						
						GolfCardIO.deleteCourseFile(CourseList.this, course);
						Course.freeCourse(course);
					       GolfCardIO.saveCourseListFile(CourseList.this);
					       
					       // When the last course is gone, delete mode is turned off so the
					       // controls do not stay in deleting state with nothing to delete.
					       if (Course.courseCount() == 0) {
				        		in_delete_mode = ! in_delete_mode;
				        		course_list_adapter.setEditMode(in_delete_mode);
					       }
					       
						populateWidgetFields();
					}
			       })
			    .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int id) {
			             dialog.cancel();
			         }
		    });
			    dialog = delete_builder.create();
			    break;
			    
			case GET_UPDATES_CONFIRMATION_DIALOG_ID:
				AlertDialog.Builder get_updates_builder = new AlertDialog.Builder(this);
				get_updates_builder.setMessage(getString(R.string.get_updates_message)).setCancelable(false)
			       .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Yes starts the refresh on a worker thread.
						updateAllCourses();
					}
			       })
			    .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int id) {
			             dialog.cancel();
			         }
			    });
			    dialog = get_updates_builder.create();
			    break;
			    
			case MESSAGE_DIALOG_ID:
				AlertDialog.Builder message_builder = new AlertDialog.Builder(this);
				message_builder.setMessage(dialog_message).setCancelable(false)
			    .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int id) {
			             dialog.cancel();
			         }
			    });
			    dialog = message_builder.create();
			    break;
			    
			default:
				dialog = null;
		}
		
		return dialog;
	}
	
	private void updateAllCourses()
	{
		// Indeterminate and not cancelable, so it stays up until thread_handler dismisses it.
		progress_dialog = ProgressDialog.show(this, "", getString(R.string.Getting_current_course_data), true, false);
		
        Thread worker_thread = new Thread(this);
        thread_mode = GET_UPDATES;
        worker_thread.start();
	}
	
	/**
	 * Runs on the worker thread: for each course it fetches course info, then range finder data,
	 * then score card data, and stops at the first failure. Courses the server reports as not
	 * found are collected and skipped rather than treated as errors, and the outcome is posted as
	 * a final message.
	 */
	public void run()
	{
		if (thread_mode == GET_UPDATES) {
			
			error_message = null;
			int num_changed = 0;
			int num_gone = 0;
			int num_courses = Course.courseCount();
			String missing_courses = "";
			// A renamed course moves in the sorted list, so the courses are taken in their order before any update.
			Course[] courses = new Course[num_courses];
			for (int index = 0; index < num_courses; ++index)
				courses[index] = Course.getCourseByIndex(index);
			
			for (int index = 0; index < num_courses; ++index) {
				
				Course course = courses[index];
				
				String progress_message = getString(R.string.Updating) + " " + course.facility + ", " + course.course;
				// Each course posts a "progress_message" bundle, which the handler uses only to
				// change the progress dialog text.
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("progress_message", progress_message);
				message.setData(bundle);
				thread_handler.sendMessage(message);
				
				HttpRequests.CommunicationResponse response = HttpRequests.getCourseInfo(course);
		        if (response.successful) {
		        		
		        		// Six comma-separated fields in fixed order: country, state, city,
		        		// facility, course name and hole count.
		        		String course_fields[] = response.response_data.split(",");
		        		int next_field = 0;
		        	    String country = course_fields[next_field++];
		        	    String state = course_fields[next_field++];
		        	    String city = course_fields[next_field++];
		        	    String facility = course_fields[next_field++];
		        	    String course_name = course_fields[next_field++];
		        	    int num_holes = Integer.parseInt(course_fields[next_field++]);
		        	    
		        	    response = HttpRequests.getRangeFinderData(course);
			    	    if (response.successful) {
				    	    	
				    	    // The course record changes only after the range finder data arrives,
				    	    // so a failure here leaves the old names and hole count in place.
				    	    Course.updateCourse(course, country, state, city, facility, course_name, num_holes);
				    	    // Re-sorting after a rename is why the courses were copied into the
				    	    // array before the loop.
				    	    Course.updateCourseSortOrder(course);
				    	    
				    	    error_message = RangeFinderUtils.parseRangeFinderProtocol3(this, course, response.response_data);
				    	    if (error_message == null) {
						    	response = HttpRequests.getScoreCardData(course);
						        if (response.successful) {
						        	
						    	    error_message = Course.parseScoreCardProtocol1(course, response.response_data);
					    	    	if (error_message == null) {
							    		// Traced-hole and tee counts are recomputed from the new
							    		// data before the course file is saved.
							    		course.num_holes_traced = RangeFinderUtils.numTracedHoles(course);
							    		course.num_tees = (course.tees == null) ? 0 : course.tees.size();
							    		GolfCardIO.saveCourseFile(this, course);
							    		++num_changed;
					    	    	}
						    }
						    else {
						    		error_message = response.error_message;
						    }
				    	    }
			    	    }
			    	    else {
			    		    error_message = response.error_message;
			    	    }
		        }
		        else if (response.error_message.equals("Could not find the specified course.")) {
		        		++num_gone;
		        		if (num_gone > 1) {
		        			missing_courses += ", ";
		        		}
		        		missing_courses += course.facility + ":" + course.course;
		        }
		        else {
	        			error_message = response.error_message;
		        }
		        
		        // The first failure ends the loop, leaving the remaining courses untouched.
		        if (error_message != null) {
					break;
				}
			}
			
			
			String full_message;
			// E.g. 3 of 10 updated before a failure gives "Updated 3 of 10 courses. Stopped after
			// failure: ..."; error_message is then cleared so the handler shows this dialog
			// instead of a toast.
			if (error_message != null) {
				full_message = "Updated " + num_changed + " of " + num_courses + " courses." +
					" Stopped after failure: " + error_message;
				error_message = null;
			}
			else {
				full_message = "Updated " + num_changed + " courses.";
			}
			
			if (num_gone > 0) {
				full_message += "\n\n";
				full_message += "The following courses are no longer in the server database: " + missing_courses;
				full_message += "\n\n";
				full_message += "You don't need to remove them unless you downloaded more recent courses with the same name. In that case, just remove the old courses. Sorry for this inconvenience.";
			}
		    
			// The final bundle has no "progress_message" key, which tells the handler the work is
			// finished.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("final_message", full_message);
			message.setData(bundle);
			thread_handler.sendMessage(message);
		}
	}
	
	/**
	 * Created as a field on the UI thread, so its messages run there and may touch views. Progress
	 * messages only update text and return; any other message ends the refresh.
	 */
	private Handler thread_handler = new Handler() {
		
		@Override
		public void handleMessage(Message message) {
			
			String final_message = null;
			
			if ( (thread_mode == GET_UPDATES) && (message != null) )
			{
				Bundle bundle = message.getData();
				String progress_message = bundle.getString("progress_message");
				
				if (progress_message != null) {
					progress_dialog.setMessage(progress_message);
					return;
				}
				
				final_message = bundle.getString("final_message");
			}
			
			// Reached only for the final message, so the progress dialog goes away before the
			// result is shown.
			progress_dialog.dismiss();
			if (error_message != null) {
				Toast.makeText(CourseList.this, error_message, Toast.LENGTH_LONG).show();
			}
			else if (thread_mode == GET_UPDATES) {
				// The summary is shown in the message dialog, and the list is refreshed for
				// renamed or re-sorted courses.
				dialog_message = final_message;
				removeDialog(MESSAGE_DIALOG_ID);
				showDialog(MESSAGE_DIALOG_ID);
				populateWidgetFields();
			}
		}
	};
    
    /**
     * Remove and update are disabled with no courses, download and update are hidden in delete
     * mode, and download turns red when the list is empty and green otherwise.
     */
    private void populateWidgetFields()
    {
    	int num_courses = Course.courseCount();

    	remove_button.setText(in_delete_mode ? getString(R.string.Done) : getString(R.string.Remove));
    	remove_button.setEnabled(num_courses > 0);
    	
    	download_button.setVisibility(in_delete_mode ? View.INVISIBLE : View.VISIBLE);
    	
    	if (num_courses == 0) {
    		download_button.setBackgroundResource(R.drawable.red_button);
    	}
    	else {
    		download_button.setBackgroundResource(R.drawable.green_button);
    	}

    	get_updates_button.setVisibility(in_delete_mode ? View.INVISIBLE : View.VISIBLE);
    	get_updates_button.setEnabled((num_courses > 0));    	

    	course_list_adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("position_to_delete", position_to_delete);
        outState.putBoolean("need_tees", need_tees);
        outState.putBoolean("need_18_holes", need_18_holes);
        outState.putBoolean("in_delete_mode", in_delete_mode);
        outState.putString("error_message", error_message);
        outState.putString("dialog_message", dialog_message);
        // Dropping the delete confirmation keeps it from being restored automatically when the
        // activity is recreated.
        removeDialog(DELETE_CONFIRMATION_DIALOG_ID);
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
