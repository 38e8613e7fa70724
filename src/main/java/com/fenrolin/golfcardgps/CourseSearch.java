/*
 * Lets the user pick a country, then a state, then a course from lists fetched over HTTP, and
 * downloads the chosen course's range finder and score card data so it can be saved locally. Each
 * fetch starts run() on a new worker thread, with thread_mode choosing the branch. The worker
 * stores its result, or an error text, in shared fields and then posts to thread_handler. The
 * handler runs on the UI thread and fills the next spinner or the course list. The chain runs
 * country list, country selection, state list, state selection, course list, course tap, while
 * keyword text filters the list and GPS fixes sort it and add distances through
 * CourseSearchListAdapter.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public class CourseSearch extends Activity implements Runnable {
	/**
	 * These values match the item positions of the sort spinner (Distance, Facility, City), so the
	 * selected position is stored directly as current_sort_type.
	 */
	static final int SORT_BY_LOCATION = 0;
	static final int SORT_BY_FACILITY = 1;
	static final int SORT_BY_CITY = 2;
	
	/**
	 * These tell run() and thread_handler which download is under way; each is assigned to
	 * thread_mode just before its worker thread starts.
	 */
	static final int THREAD_MODE_GET_COUNTRY_LIST = 10;
	static final int THREAD_MODE_GET_STATE_LIST = 11;
	static final int THREAD_MODE_GET_COURSE_LIST = 12;
	static final int THREAD_MODE_GET_COURSE = 13;
	
	static final int MESSAGE_DIALOG_ID = 1;
	
	private ImageButton back_button;
	private Spinner country_spinner;
	private Spinner state_spinner;
	private Spinner sort_spinner;
	private EditText keywords_edit;
	private Button cant_find_button;
	private ListView course_list;
	
	private CourseSearchListAdapter course_list_adapter;
    private ProgressDialog progress_dialog;
	private Handler thread_handler;
	private int thread_mode;

	/**
	 * When a worker finishes with this non-null, the handler treats the step as failed and shows
	 * the text in a dialog instead of applying results; the can't-find button also uses it.
	 */
	private String dialog_message;
	private String keywords;
	private int current_sort_type = SORT_BY_LOCATION;
	
	private String active_country = null;
	private String active_state = null;
	/**
	 * This is the course being downloaded; while it is non-null, list taps are ignored, and run()
	 * clears it when the download ends.
	 */
	private Course active_course = null;
	/**
	 * This is the index of active_course in downloaded_course_list, counting hidden courses too,
	 * which the handler uses to drop the course after download; it stays -1 until a course is
	 * tapped.
	 */
	private int course_index;
	
	private String[] downloaded_country_list = null;
	private String[] downloaded_state_list = null;
	/**
	 * updateCourseSort replaces this list rather than changing it in place, so after every sort
	 * the adapter must be handed the new reference.
	 */
	private ArrayList<Course> downloaded_course_list = null;

	private LocationManager location_manager;
	private boolean got_current_location;
	private Location current_location;
	
	private final LocationListener location_listener = new LocationListener() {
		public void onLocationChanged(Location new_location) {
			boolean previously_had_location = got_current_location;
			
			got_current_location = true;
			current_location = new_location;
			
			// Update the course list sort order to match the values reported by the new location.
			if (previously_had_location == false) {
				// Only the first fix re-sorts, because before it distance sorting falls back to
				// facility names and the order changes; later fixes keep the order and only update
				// the distances the adapter shows. The sort builds a new list, hence the
				// setCurrentCourseList call.
				updateCourseSort();
				course_list_adapter.setCurrentCourseList(downloaded_course_list);
			}
			course_list_adapter.setCurrentLocation(true, current_location.getLatitude(), current_location.getLongitude());
			
			// Redraw all the fields based on the new location.
			populateWidgetFields();
		}
		
		public void onProviderDisabled(String provider) {
			// Losing the provider only turns off the distance text; the list order is left as it
			// was.
			got_current_location = false;
			course_list_adapter.setCurrentLocation(false, 0.0, 0.0);
			
			// Get rid of any displayed distance info.
			populateWidgetFields();
		}
		
		public void onProviderEnabled(String provider) {
			// Do nothing...the course list adapter will be updated once an event gives us a
			// valid location.
		}
		
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Do nothing...
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// requestWindowFeature must run before setContentView, or the platform throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.course_search);
        
        dialog_message = null;
        keywords = null;
        current_sort_type = SORT_BY_LOCATION;
    	active_country = null;
    	active_state = null;
    	active_course = null;
    	downloaded_country_list = null;
    	downloaded_state_list = null;
    	downloaded_course_list = null;
    	course_index = -1;
        
        if (!GolfCardIO.golfcardDataLoaded()) {
    		Toast.makeText(this, getString(R.string.load_error), Toast.LENGTH_LONG).show();
    		finish();
    	}
    	
        back_button = (ImageButton)findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        country_spinner = (Spinner)findViewById(R.id.country_spinner);
        state_spinner = (Spinner)findViewById(R.id.state_spinner);
        
        sort_spinner = (Spinner)findViewById(R.id.sort_spinner);
        ArrayList<String> sort_list = new ArrayList<String>();
    	current_sort_type = SORT_BY_LOCATION;
        sort_list.add(getString(R.string.Distance));
        sort_list.add(getString(R.string.Facility));
        sort_list.add(getString(R.string.City));
        ArrayAdapter<String> sort_spinner_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sort_list);
        sort_spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sort_spinner.setAdapter(sort_spinner_adapter);
        sort_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Spinner positions equal the SORT_BY_* values, so no mapping is needed.
				current_sort_type = position;
				updateCourseSort();
				course_list_adapter.setCurrentCourseList(downloaded_course_list);

				// Refresh the widgets, since the user may have changed the sort order.
				populateWidgetFields();
			}
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing...
			}
		});
        
        cant_find_button = (Button)findViewById(R.id.cant_find_button);
        cant_find_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog_message = getString(R.string.cant_find_course);
				// removeDialog discards the cached dialog so that onCreateDialog runs again and
				// shows the current dialog_message.
				removeDialog(MESSAGE_DIALOG_ID);
				showDialog(MESSAGE_DIALOG_ID);
			}	
		});
        
        course_list = (ListView)findViewById(R.id.course_list);
        course_list_adapter = new CourseSearchListAdapter(this, course_list);
        course_list.setOnItemClickListener(new ListView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        		// Taps are ignored while a course download is pending; run() resets active_course
        		// to null when it ends.
        		if (active_course == null) {
            		// Download course.
                    progress_dialog = ProgressDialog.show(CourseSearch.this, "", getString(R.string.Downloading_course), true, false);
                    Thread worker_thread = new Thread(CourseSearch.this);
                    int visible_index;
                    
                    active_course = null;
                    visible_index = 0;
                    int num_courses = downloaded_course_list.size();
                    // The tapped position counts only visible (keyword-matching) rows, so the loop
                    // walks the full list counting visible courses to find the course and its real
                    // index. Example: with A hidden, B, C hidden and D, tapping position 1 selects
                    // D with course_index 3.
                    for(int index=0; index<num_courses; index++) {
                    	Course course = downloaded_course_list.get(index);
                		if (course.is_visible) {
                			if (visible_index == position) {
                    			active_course = course;
                    			course_index = index;
                    			break;
                			}
                			visible_index++;
                		}
                    }
                    
                    // thread_mode is set before start() so that run() reads the right mode.
                    thread_mode = THREAD_MODE_GET_COURSE;
                    worker_thread.start();
        		}
        	}
        });
        
        keywords = "";
        keywords_edit = (EditText)findViewById(R.id.keywords_edit);
        keywords_edit.setText(keywords);
        keywords_edit.addTextChangedListener(new TextWatcher() {
        	public void afterTextChanged(Editable s) {
        		// Keywords are lower-cased here and the course fields are lower-cased in
        		// setCourseListVisibility, which makes matching case-insensitive; after trimming,
        		// input of only spaces shows every course.
        		keywords = keywords_edit.getText().toString().trim().toLowerCase();
        		
        		setCourseListVisibility();
        		course_list_adapter.notifyDataSetChanged();
        	}
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        		// Do nothing...
        	}
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        		// Do nothing...
        	}
        });
        
        // Get location data, to help sort possible courses list.
        got_current_location = false;
        location_manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setSpeedRequired(false);
        // Passing true limits the choice to enabled providers; if none fits, the name can be null,
        // requestLocationUpdates then throws, the catch below handles it, and the list simply
        // shows no distances.
        String location_provider_name = location_manager.getBestProvider(criteria, true);
        // These are the minimum time and movement between updates, passed to the location manager.
        int time_in_milliseconds = 5000;
        int distance_in_meters = 30;
        
        try
        {
        	location_manager.requestLocationUpdates(location_provider_name, time_in_milliseconds, distance_in_meters, location_listener);	
        }
        catch (IllegalArgumentException e)
        {
        	System.out.println("GolfCard: LOCATION SERVICE ERROR: Provider is null or doesn't exist, or listener is null.");
        }
        catch (RuntimeException e)
        {
        	System.out.println("GolfCard: LOCATION SERVICE ERROR: The calling thread has no Looper.");
        }

    	// The handler is created on the UI thread, so handleMessage runs there and may touch
    	// widgets. The worker posts only an empty message, and the handler reads the results from
    	// the fields run() filled, choosing its branch by the same thread_mode.
    	thread_handler = new Handler() {
			public void handleMessage(Message message) {
				progress_dialog.dismiss();

				// Any message left by run() counts as a failure, so the dialog is shown and no
				// results are applied.
				if (dialog_message != null) {
    				removeDialog(MESSAGE_DIALOG_ID);
					showDialog(MESSAGE_DIALOG_ID);
				}
				else {
					// After a successful course download, the course is removed from the results
					// by its real index so it is not offered again.
					if (thread_mode == THREAD_MODE_GET_COURSE) {
						// Remove the downloaded course from the search results.
						if (downloaded_course_list != null)
							downloaded_course_list.remove(course_index);
		            }
		            else if (thread_mode == THREAD_MODE_GET_COUNTRY_LIST) {
		        		if (downloaded_country_list == null) {
		        			Toast.makeText(CourseSearch.this, "Failed to get a valid list of countries", Toast.LENGTH_LONG).show();
		        			finish();
		        		}
		            	populateCountrySpinner();
		            }
		            else if (thread_mode == THREAD_MODE_GET_STATE_LIST) {
		        		if (downloaded_state_list == null) {
		        			Toast.makeText(CourseSearch.this, "Failed to get a valid list of states", Toast.LENGTH_LONG).show();
		        			finish();
		        		}
		            	populateStateSpinner();
		            }
		            else if (thread_mode == THREAD_MODE_GET_COURSE_LIST) {
		            	// New results are put in the current sort order before the adapter
		            	// receives them.
		            	updateCourseSort();
		            	
		            	// Apply the current keyword filter to the new course list.
                        setCourseListVisibility();
		            	
	            		course_list_adapter.setCurrentCourseList(downloaded_course_list);
		            }
				}
				
        		populateWidgetFields();
			}
		};
		
		// This starts the chain with the country list; later downloads start from spinner
		// selections.
		if (GolfCardIO.golfcardDataLoaded()) {
			progress_dialog = ProgressDialog.show(this, "", getString(R.string.Downloading_country_list), true, false);
			Thread worker_thread = new Thread(this);
			thread_mode = THREAD_MODE_GET_COUNTRY_LIST;
			worker_thread.start();
    	}
        
        // Now that all fields are populated with handler data, call this, to make sure any
        // visual items are "turned off", as-needed.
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
    
    /**
     * Builds a new list by insertion sort, placing each course before the first already-sorted
     * course it ranks strictly below, so ties keep their original order. Distances are recomputed
     * for each comparison, and nothing happens when no list is loaded.
     */
    private void updateCourseSort() {
    	if (downloaded_course_list != null) {
    		ArrayList<Course> sorted_list = new ArrayList<Course>();
    		int index;
    		int num_courses = downloaded_course_list.size();

    		for(index=0; index<num_courses; index++) {
	    		Course course = downloaded_course_list.get(index);
	    		float course_dist = 0.0f;
	
	    		if (got_current_location) {
	    			course_dist = RangeFinderUtils.gpsDistance(course.latitude, course.longitude, current_location.getLatitude(), current_location.getLongitude());
	    		}
	    		
	    		// Example with distance sort: if the sorted distances are 2, 5 and 9 km and the
	    		// course is at 5 km, it is not below 2 or 5 but is below 9, so it goes in at index
	    		// 2, after the earlier 5 km course.
	    		int insert_index = 0;
	    		int num_sorted_courses = sorted_list.size();
	    		for(int sort_idx=0; sort_idx<num_sorted_courses; sort_idx++, insert_index++) {
	    			Course sorted_course = sorted_list.get(sort_idx);
	    			
	    			if (current_sort_type == SORT_BY_LOCATION) {
		    			if (got_current_location) {
		    				float sorted_course_dist = RangeFinderUtils.gpsDistance(sorted_course.latitude, sorted_course.longitude, current_location.getLatitude(), current_location.getLongitude());

			    			if (course_dist < sorted_course_dist)
		    					break;
		    			}
		    			else {
		    				// Without a location, fall back to sorting by facility name.
		    				if (course.facility.compareTo(sorted_course.facility) < 0)
		    					break;
		    			}
	    			}
	    			else if (current_sort_type == SORT_BY_FACILITY) {
	    				if (course.facility.compareTo(sorted_course.facility) < 0)
	    					break;
	    			}
	    			else if (current_sort_type == SORT_BY_CITY) {
	    				// City sort orders courses by city name and uses facility name only to
	    				// order courses within the same city.
	    				if (course.city.equals(sorted_course.city)) {
	    					if (course.facility.compareTo(sorted_course.facility) < 0)
	    						break;
	    				}
	    				else {
	    					if (course.city.compareTo(sorted_course.city) < 0)
	    						break;
	    				}
	    			}
	    		}
	    		
	    		sorted_list.add(insert_index, course);
    		}
    		
    		downloaded_course_list = sorted_list;
    	}
    }
    
    /**
     * Marks each course visible when keywords is empty or appears in its lower-cased country,
     * state, city, facility or course name; the adapter shows only visible courses. It must run
     * after keywords change and after each new course list.
     */
    private void setCourseListVisibility() {
   		if (downloaded_course_list != null) {
   			int index;
   			int num_courses = downloaded_course_list.size();
   			for(index=0; index<num_courses; index++) {
   				Course course = downloaded_course_list.get(index);

   				course.is_visible = ((keywords.equals("")) ||
    				(course.country.toLowerCase().contains(keywords)) ||
    				(course.state.toLowerCase().contains(keywords)) ||
    				(course.city.toLowerCase().contains(keywords)) ||
    				(course.facility.toLowerCase().contains(keywords)) ||
    				(course.course.toLowerCase().contains(keywords)));
   			}
    	}
    	course_list_adapter.notifyDataSetChanged();
    }

    /**
     * Runs on a worker thread. Each branch fills its result field, or on failure sets
     * dialog_message and nulls the result, and the final message has thread_handler apply the
     * outcome on the UI thread.
     */
    public void run() {
		if (thread_mode == THREAD_MODE_GET_COUNTRY_LIST) {
			HttpRequests.CommunicationResponse server_response;
			
			server_response = HttpRequests.getCountryList();
			if (server_response.successful == true) {
				// Break response data up into an array of country names.
				downloaded_country_list = server_response.response_data.split(",");
			}
			else {
				dialog_message = server_response.error_message;
				downloaded_country_list = null;
			}
		}
		else if (thread_mode == THREAD_MODE_GET_STATE_LIST) {
			HttpRequests.CommunicationResponse server_response;
			
			server_response = HttpRequests.getStateList(active_country);
			if (server_response.successful == true) {
				// Break response data up into an array of state names.
				dialog_message = null;
				downloaded_state_list = server_response.response_data.split(",");
			}
			else {
				dialog_message = server_response.error_message;
				downloaded_state_list = null;
			}
		}
		else if (thread_mode == THREAD_MODE_GET_COURSE_LIST) {
			HttpRequests.CommunicationResponse server_response;
			
			server_response = HttpRequests.getCourseList(active_country, active_state);
			if (server_response.successful == true) {
				// Break response data up into an ArrayList objects, where each object represents a
				// course's details, which the user can select, before actually downloading.
    			downloaded_course_list = new ArrayList<Course>();
				
				// Records are separated by semicolons and fields by commas, with nine fields in
				// order: id, city, facility, course name, holes, traced holes, latitude,
				// longitude, tees. Example: "7,CityA,ClubB,Main,18,9,40.5,-75.1,3" gives a course
				// with id 7 and 18 holes.
				String[] course_data_list = server_response.response_data.split(";");
				int num_courses = course_data_list.length;
				// An empty answer or a malformed record fails to parse, and is reported as a server
				// error is, so the handler still runs.
				try {
					for(int index=0; index<num_courses; index++) {
						String[] course_data = course_data_list[index].split(",");
						int course_id = Integer.parseInt(course_data[0]);
					
						String city = course_data[1];
						String facility = course_data[2];
						String course_name = course_data[3];
						int num_holes = Integer.parseInt(course_data[4]);
						int num_holes_traced = Integer.parseInt(course_data[5]);
						double latitude = Double.parseDouble(course_data[6]);
						double longitude = Double.parseDouble(course_data[7]);
						int num_tees = Integer.parseInt(course_data[8]);
					
						// Courses already saved locally are left out of the search results.
						if (!Course.courseAlreadyDownloaded(course_id)) {
							Course course = Course.createTempCourse(this, course_id, active_country, active_state, city,
								facility, course_name, num_holes, num_holes_traced, latitude, longitude, num_tees);
		    				downloaded_course_list.add(course);
						}
					}
					dialog_message = null;
				}
				catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					dialog_message = "No courses could be read from the server's course list.";
					downloaded_course_list = null;
				}
			}
			else {
				dialog_message = server_response.error_message;
				downloaded_course_list = null;
			}
		}
		else if (thread_mode == THREAD_MODE_GET_COURSE) {
			// active_course is null here only when no visible course matched the tapped position.
			if (active_course == null) {
				dialog_message = "Lost course info. Try downloading again.";
			}
			else {
				HttpRequests.CommunicationResponse server_response = HttpRequests.getRangeFinderData(active_course);
				if (server_response.successful == true) {
					// Parse the range finder data.
					dialog_message = RangeFinderUtils.parseRangeFinderProtocol3(this, active_course, server_response.response_data);

					// If range finder parsing fails, don't bother calling score card data.
					if (dialog_message == null) {
						// Score card data is fetched only after the range finder data parsed
						// without error, and the course file and course list file are saved only
						// when both parse.
						server_response = HttpRequests.getScoreCardData(active_course);
						if (server_response.successful == true) {
							dialog_message = Course.parseScoreCardProtocol1(active_course, server_response.response_data);
							if (dialog_message == null) {
								Course.updateCourseSortOrder(active_course);
								GolfCardIO.saveCourseFile(this, active_course);
								GolfCardIO.saveCourseListFile(this);
							}
						}
						else
							dialog_message = server_response.error_message;
					}
				}
				else
					dialog_message = server_response.error_message;
				
				// Clearing active_course lets the list accept the next tap; course_index stays set
				// for the handler.
				active_course = null;
			}
		}

		thread_handler.sendEmptyMessage(0);
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	AlertDialog.Builder builder;
    	
    	switch(id) {
	    	case MESSAGE_DIALOG_ID:
	    		builder = new AlertDialog.Builder(this);
	    		// The message is fixed when the dialog is built, which is why callers remove the
	    		// dialog before showing it.
	    		builder.setMessage(dialog_message)
	    			.setCancelable(false)
	    			.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int id) {
	    					dialog.cancel();
	    				}
	    			});
	    		dialog = builder.create();
	    		break;
	    	default:
	    		break;
    	}
    	
    	return dialog;
    }
    
    private void populateCountrySpinner() {
        ArrayList<String> country_list = new ArrayList<String>();
        int num_countries = downloaded_country_list.length;
        
        // Position 0 holds a prompt, so downloaded_country_list[i] sits at spinner position i+1,
        // hence position-1 in the listener.
        country_list.add(getString(R.string.Select_Country));
        for(int idx=0; idx<num_countries; idx++)
        	country_list.add(downloaded_country_list[idx]);
        
        ArrayAdapter<String> country_spinner_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, country_list);
        country_spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        country_spinner.setAdapter(country_spinner_adapter);
        country_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				if (position > 0) {
					// 0 index is "Select Country..." entry
					active_country = downloaded_country_list[position-1];
					progress_dialog = ProgressDialog.show(CourseSearch.this, "", "Downloading state list for " + active_country + ".", true, false);
					Thread worker_thread = new Thread(CourseSearch.this);
					thread_mode = THREAD_MODE_GET_STATE_LIST;

					worker_thread.start();
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing...
			}
		});
        // The listener ignores position 0, so no state download starts until the user picks a
        // country.
        country_spinner.setSelection(0);
        
        // No country is selected yet.
    	active_country = null;
    }
    
    private void populateStateSpinner() {
        ArrayList<String> state_list = new ArrayList<String>();
        int num_states = downloaded_state_list.length;
        
        // With several states a prompt comes first, with one state that state fills position 0 as
        // well as position 1, and with none a placeholder is shown. In each case state i sits at
        // position i+1, matching position-1 in the listener.
        if (num_states > 1)
        	state_list.add(getString(R.string.Select_State));
        else if (num_states == 1)
        	state_list.add(downloaded_state_list[0]);
        else
        	state_list.add(getString(R.string.No_States));
        for(int idx=0; idx<num_states; idx++)
        	state_list.add(downloaded_state_list[idx]);
        
        ArrayAdapter<String> state_spinner_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, state_list);
        state_spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        state_spinner.setAdapter(state_spinner_adapter);
        state_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				if (position > 0) {
					// 0 index is "Select State..." entry
					active_state = downloaded_state_list[position-1];
					loadCourseList();
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing...
			}
		});

        // With zero or one state, populateWidgetFields keeps the spinner disabled, so the course
        // list loads at once instead of waiting for a selection.
        if (num_states > 1) {
			// Set to invalid active state here, so user will be forced to
			// select a state, before advancing to the next screen.
			active_state = null;
		}
		else {
			if (num_states == 1)
				// 0 index is the one and only state in the list.
				active_state = downloaded_state_list[0];
			else
				// 0 index is "No States" entry
				active_state = "";
			
			loadCourseList();
		}
    }
    
    private void loadCourseList() {
		progress_dialog = ProgressDialog.show(this, "", "Downloading course list.", true, false);
		Thread worker_thread = new Thread(this);
		thread_mode = THREAD_MODE_GET_COURSE_LIST;					
		worker_thread.start();
    }
    
    /**
     * Enables a control only when it has a choice to offer: the state spinner with more than one
     * state, the keyword box and sort spinner with more than one course, and the can't-find button
     * once any country is loaded. It then redraws the list.
     */
    private void populateWidgetFields() {
    	int num_countries = 0;
    	int num_states = 0;
    	int num_courses = 0;
    	
    	if (downloaded_country_list != null)
			num_countries = downloaded_country_list.length;
    	if (downloaded_state_list != null)
    		num_states = downloaded_state_list.length;
    	if (downloaded_course_list != null)
    		num_courses = downloaded_course_list.size();
    	
		state_spinner.setEnabled(num_states > 1);
		state_spinner.setFocusable(num_states > 1);

		keywords_edit.setEnabled(num_courses > 1);
		keywords_edit.setFocusable(num_courses > 1);
		
		sort_spinner.setEnabled(num_courses > 1);
		sort_spinner.setFocusable(num_courses > 1);
		
		cant_find_button.setEnabled(num_countries >= 1);
		cant_find_button.setFocusable(num_countries >= 1);
		
    	course_list_adapter.notifyDataSetChanged();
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
    	
    	// Stops location callbacks, which would otherwise keep updating this activity's adapter
    	// and widgets.
    	location_manager.removeUpdates(location_listener);
    	
    	downloaded_country_list = null;
    	downloaded_state_list = null;
    	downloaded_course_list = null;
    }
}
