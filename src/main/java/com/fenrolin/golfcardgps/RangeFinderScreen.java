/*
 * Runs the range finder for one hole of a course and shows it in one of four modes: settings, a
 * trace drawing, a satellite map with a drawn overlay, and a marker editor. Each mode is a cached
 * inflated view swapped into one layout. Golfer positions come from a location provider, a last
 * known fix or touches on the map in manual mode, and all pass through setCurrentLocation, which
 * forwards them to the active view and the header with distances to the green and a recorded ball.
 * The current hole, the tee and green coordinates reloaded per hole, the finger mode, the map
 * location mode and a shared preferences file form the state these methods share. onCreate
 * restores state, reads tee and green before choosing the map mode and then builds the screen;
 * onResume starts location updates; the location listener can launch run() on a worker thread to
 * upload the golfer's position.
 */
package com.fenrolin.golfcardgps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Map activity for the range finder; it implements Runnable so that run() can do the buddy
 * location upload on a thread started from the location listener.
 */
public class RangeFinderScreen  extends MapActivity implements Runnable  {
	/**
	 * Dialog ids for showDialog and onCreateDialog. Callers call removeDialog first so that
	 * onCreateDialog builds the dialog again and picks up the current dialog_message or
	 * dialog_question rather than reusing a cached dialog with old text.
	 */
	static final int OK_DIALOG_ID = 1;
	static final int YES_NO_DIALOG_ID = 2;
	static final int RECOMEND_AD_REMOVAL_DIALOG_ID = 3;
	static final int SELECT_HOLE_DIALOG_ID = 4;


	/**
	 * Hole number counted from 1. Views and marker lookups take actual_hole_number-1 as the hole
	 * index, and prev and next keep it between 1 and course.num_holes.
	 */
	private int actual_hole_number;
	/**
	 * Set from the launching intent; when true the back button shows the score image instead of
	 * its default one.
	 */
	private boolean started_by_scorecard;
	private Course course;
	/**
	 * Text for the OK dialog, read when onCreateDialog builds it; kept across recreation through
	 * the saved state.
	 */
	private String dialog_message;
	/**
	 * Text for the yes/no dialog that confirms recording the ball.
	 */
	private String dialog_question;
	
	/**
	 * Screen mode values. The chosen mode is stored under "range_finder_mode_key", so the screen
	 * reopens in the last mode used.
	 */
	static final int ScreenModeSettings = 0;
	static final int ScreenModeTrace = 1;
	static final int ScreenModeSatellite = 2;
	static final int ScreenModeEditor = 3;

	/**
	 * What a touch does on the map. In the satellite view the location button cycles through layup
	 * and zoom/pan, plus golfer when the location is set manually; the trace view toggles between
	 * layup and golfer.
	 */
	static final int FINGER_MODE_LAYUP = 0;
	static final int FINGER_MODE_ZOOM_PAN = 1;
	static final int FINGER_MODE_GOLFER = 2;

	/**
	 * Overlay modes, cycled 0 to 3 by the overlay button and stored in preferences. The map
	 * overlay reads the value on every draw to decide whether it shows markers and where it puts
	 * their distances.
	 */
	static final int OVERLAY_MODE_NONE = 0;
	static final int OVERLAY_MODE_MARKERS = 1;
	static final int OVERLAY_MODE_UNDER = 2;
	static final int OVERLAY_MODE_LEFT = 3;
	
	/**
	 * What the satellite map centres on. The values rise from here through tee and fairway to
	 * green, and updatePrevNextButtons relies on that order when it compares them.
	 */
	static final int LOCATION_IS_HERE = 0;
	static final int LOCATION_IS_TEE = 1;
	static final int LOCATION_IS_FAIRWAY = 2;
	static final int LOCATION_IS_GREEN = 3;

	/**
	 * One of the ScreenMode values; showScreenMode persists it and builds the matching view.
	 */
	private int screen_mode;
	private int finger_mode;
	/**
	 * Current LOCATION_IS value for the satellite map. It only changes to tee, fairway or green
	 * when the needed markers exist, because the radio listener refuses those choices otherwise.
	 */
	private int map_location_mode;
	/**
	 * When true, each valid fix in satellite mode moves the map to the golfer. It is only turned
	 * on in "here" mode with automatic location.
	 */
	private boolean auto_track_center;


	/**
	 * Last valid golfer fix. onCreate restores the coordinates but resets golfer_is_valid to
	 * false, so no distance uses them until a new fix arrives.
	 */
	private double golfer_lat, golfer_lon;
	private boolean golfer_is_valid;
	/**
	 * Golfer position captured when the ball button is pressed. The yes answer records this
	 * snapshot, not whatever position arrives while the dialog is open.
	 */
	private double current_golfer_lat, current_golfer_lon;
	private double golfer_accuracy;
	/**
	 * Non-null only between startLocationServices and shutDownLocationServices.
	 * askLocationManagerForUpdate tests it, and onResume starts updates when it is null.
	 */
	private LocationManager location_manager = null;
	private String location_provider_name;

	/**
	 * Recorded ball position; ball_is_valid is cleared on every hole change.
	 */
	private double ball_lat, ball_lon;
	private boolean ball_is_valid;
	/**
	 * Furthest tee of the current hole, reloaded by getTeeAndGreenLocation; 0.0 with tee_is_valid
	 * false when the hole has no such marker.
	 */
	private double tee_lat, tee_lon;
	private boolean tee_is_valid;
	/**
	 * Centre of green of the current hole, loaded the same way as the tee.
	 */
	private double green_lat, green_lon;
	private boolean green_is_valid;

	/**
	 * Starts at -1 on a fresh launch and is carried through the saved instance state.
	 */
	private int selected_marker_index;
	/**
	 * Screen wake lock created and acquired in onResume and released in onPause.
	 */
	private PowerManager.WakeLock wake_lock;
	/**
	 * True while an upload thread runs. The listener launches no new thread while it is set, and
	 * run() clears it when done.
	 */
	private boolean thread_is_running;
	/**
	 * Values copied just before an upload thread starts, so run() sends the fix and hole as they
	 * were at launch even if the fields change during the upload.
	 */
	private int thread_data_course_id;
	private int thread_data_hole;
	private double thread_data_latitude;
	private double thread_data_longitude;

	/**
	 * Time the last upload was launched, or the activity start. A new upload needs at least 20
	 * seconds since this time.
	 */
	private Date buddy_tracking_start_time;
	
	/**
	 * One inflated view per mode, created on the first visit and reattached on later ones, so each
	 * mode's widgets and map overlays keep their state between switches.
	 */
	private View settings_parent_view = null;
	private View trace_parent_view = null;
	private View satellite_parent_view = null;
	private View editor_parent_view = null;
	
	// Shared views
	private LinearLayout main_layout;
	/**
	 * Present only in the non-settings layouts; null while settings is shown.
	 */
	private RFHeaderView header_view;
	private AdView ad;
	private Button remove_ad_button;
	/**
	 * Hole on which the user declined ad removal, so the ad stays hidden there. 0 means no hole,
	 * since holes start at 1; a hole change resets it.
	 */
	private int ad_exempt_hole;
	private ImageButton settings_button;
	private ImageButton prev_button;
	private ImageButton next_button;
	private ImageButton ball_button;
	private ImageButton hole_button;
	private ImageButton back_button;
	
	// Location views
	private ImageButton location_button;
	private ImageButton overlay_button;

	// Mode buttons and trace view
	private ImageButton trace_button;
	private ImageButton satellite_button;
	private ImageButton editor_button;
	private TraceView trace_view;
	
	// Auto-center button and settings views
	private ImageButton auto_center_button;
	private CheckBox gps_while_sleeping_checkbox;
	private CheckBox show_circles_checkbox;
	private CheckBox show_header_checkbox;
	private CheckBox use_manual_location_checkbox;
	private Button units_button;
	private Button help_button;

	
	// Satellite views
	private MapView satellite_view;
	private MyLocationOverlay location_overlay;
	private RadioButton here_radio;
	private RadioButton tee_radio;
	private RadioButton fairway_radio;
	private RadioButton green_radio;

	// Editor views
	private ListView marker_list;
	private MarkerListAdapter marker_list_adapter;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		int time_elapsed;
		boolean displaying_dialog;
		long now_miliseconds, prev_date_miliseconds;

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.range_finder);
        
    	// Without loaded course data nothing below can work, so the activity reports an error and
    	// closes before any field is set.
    	if(!GolfCardIO.golfcardDataLoaded())
    	{
    		Toast.makeText(this, getString(R.string.load_error), Toast.LENGTH_LONG).show();
    		finish();
    		return;
    	}

		// Makes sure at most one of the GPS disclaimer and the ad reminder is shown on a single
		// launch.
		displaying_dialog = false;
		
		// Starting the clock here means the first buddy upload waits at least 20 seconds after the
		// screen opens.
		buddy_tracking_start_time = new Date();

		
		// A null bundle means a fresh launch. The intent extras give the course id, the hole as a
		// 0-based index and whether the scorecard started this screen.
		if (savedInstanceState == null) {
			// Being started for the first time. Initialize
			Bundle extras = getIntent().getExtras();
			int course_id;

			course_id = extras.getInt("course_id");
			int hole_index = extras.getInt("hole_index");
			started_by_scorecard = extras.getBoolean("started_by_scorecard");
			course = Course.getCourseById(course_id);
			// Converts the 0-based index to a hole number, e.g. index 0 gives hole 1.
			actual_hole_number = hole_index + 1;

			dialog_message = null;
			selected_marker_index = -1;

			ball_is_valid = false;

		}
		else
		{
			// Returned from being destroyed. Restore all data from last time
			int course_id;
			
			// Restore path. Each key must match the one written in onSaveInstanceState, or the
			// value comes back as the default.
			course_id = savedInstanceState.getInt("course_id");
			course = Course.getCourseById(course_id);
			actual_hole_number = savedInstanceState.getInt("actual_hole_number");
			started_by_scorecard = savedInstanceState.getBoolean("started_by_scorecard");
			dialog_message = savedInstanceState.getString("dialog_message");
			dialog_question = savedInstanceState.getString("dialog_question");
			golfer_lat = savedInstanceState.getDouble("golfer_lat");
			golfer_lon = savedInstanceState.getDouble("golfer_lon");
			golfer_accuracy = savedInstanceState.getDouble("golfer_accuracy");
			current_golfer_lat = savedInstanceState.getDouble("current_golfer_lat");
			current_golfer_lon = savedInstanceState.getDouble("current_golfer_lon");
			selected_marker_index = savedInstanceState.getInt("selected_marker_index");
			ball_is_valid = savedInstanceState.getBoolean("ball_is_valid");
			ball_lat = savedInstanceState.getDouble("ball_lat");
			ball_lon = savedInstanceState.getDouble("ball_lon");
		}
		
		// Reset on both paths. Tee and green validity are recomputed below, and the golfer fix has
		// to be confirmed by a new location before distances are shown.
		golfer_is_valid = false;
		location_provider_name = null;
		green_is_valid = false;
		tee_is_valid = false;
		finger_mode = FINGER_MODE_LAYUP;
		auto_track_center = false;
		ad_exempt_hole = 0;

		// Preferences file that every read and write in this class uses.
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
		// Order matters: tee and green must be loaded before getBestMapLocation judges their
		// validity, and both must run before showScreenMode reads map_location_mode.
		getTeeAndGreenLocation();
		map_location_mode = getBestMapLocation();
		// Reopens in the last mode used; settings is the default.
		screen_mode = prefs.getInt("range_finder_mode_key", ScreenModeSettings);

		// main_layout must be found before showScreenMode, which empties it and adds the mode's
		// view.
		main_layout = (LinearLayout) findViewById(R.id.main_layout);
		showScreenMode();

		// Shows legal disclaimer about how the gps may be inaccurate
		int num_times_displayed = prefs.getInt("num_times_displayed_gps_disclaimer", 0);
		if (num_times_displayed < 3) 
		{
			boolean need_to_check;

			need_to_check = true;
			now_miliseconds = System.currentTimeMillis();
			
			// 0 means the disclaimer was never shown, so need_to_check stays true and it appears
			// now.
			prev_date_miliseconds = prefs.getLong("prev_date_displayed_gps_disclaimer", 0);

			if (prev_date_miliseconds != 0)
			{
				// Elapsed time in whole seconds. 43200 seconds is 12 hours: shown 10 hours ago
				// gives 36000, so no dialog; shown 13 hours ago gives 46800, so it shows.
				time_elapsed = (int)((now_miliseconds-prev_date_miliseconds)/1000);
				if (time_elapsed > 43200) 			// checks to see if it has been more than 12 hours since the last time this was displayed
					need_to_check = true;
				else
					need_to_check = false;
			}

			if (need_to_check)
			{
				// The count and time are committed as soon as the dialog is scheduled, so this
				// display counts toward the three.
				SharedPreferences.Editor prefs_editor = prefs.edit();
				prefs_editor.putLong("prev_date_displayed_gps_disclaimer", now_miliseconds);
				prefs_editor.putInt("num_times_displayed_gps_disclaimer", num_times_displayed + 1);
				prefs_editor.commit();
			
				String message;
				message = "This range finder requires accurate GPS hardware and a clear signal to the satellites in the sky. If either of these is not high quality then your current location or accuracy may not be acceptable. This is no fault of the GolfCard software, since the accuarcy is controlled by the GPS hardware.";
			
				// Remaining displays after this one. The first display (count 0) gives 3-1 = 2, "2
				// more times"; the third (count 2) gives 0, "will not show again".
				int n_more_times = 3 - (num_times_displayed + 1);
				if (n_more_times <= 0)
					message += "This message will not show again.";
				else if (n_more_times == 1)
					message += "This message will show 1 more time.";
				else
					message += "This message will show " + n_more_times + " more times.";
			
				displaying_dialog = true;

				dialog_message = message;
				// Removing first forces onCreateDialog to build the OK dialog again with the new
				// dialog_message.
				removeDialog(OK_DIALOG_ID); showDialog(OK_DIALOG_ID);
			}
		}
		
		// The ad reminder is checked only when no disclaimer was shown and ads are not already
		// hidden.
		if (displaying_dialog == false) {
			// If there was no dialog displayed then check whether it is time for the ad reminder.
			boolean hide_ads = RemoveAdsScreen.hideAds(prefs);
			if (hide_ads == false)
				checkIfTimeForAdReminder();
		}
    }

    
    /**
     * On the first call it only starts a countdown and shows nothing. Later calls show the ad
     * removal reminder once at least two whole days have passed since the countdown start, and
     * then restart the countdown.
     */
    private void checkIfTimeForAdReminder() {
    	boolean is_countdown_started;
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
		SharedPreferences.Editor prefs_editor = prefs.edit();

		long now_miliseconds = System.currentTimeMillis();

		is_countdown_started = prefs.getBoolean("Ad Countdown Started", false);
		if (is_countdown_started == false)
		{
			// After 2 days then remind them of the ad
			prefs_editor.putBoolean("Ad Countdown Started", true);
			prefs_editor.putLong("Countdown Start Time", now_miliseconds);
			prefs_editor.commit();
		}
		else
		{
			// A set flag with no stored start time falls back to starting the countdown now
			// instead of reading an elapsed time from 0.
			long prev_miliseconds = prefs.getLong("Countdown Start Time", 0);
			if (prev_miliseconds == 0)
			{
				prefs_editor.putLong("Countdown Start Time", now_miliseconds);
				prefs_editor.commit();
			}
			else
			{
    	    	// Whole days by integer division: 47 hours gives 1 and shows nothing, 49 hours
    	    	// gives 2 and shows the reminder.
    	    	long number_of_days = ((now_miliseconds-prev_miliseconds)/1000L)/60L/60L/24L;
				
       	    	if (number_of_days >= 2)
       	    	{
    				// More than n days has elapsed since we last reminded them about the ad.
    				// Let them decide now what to do and then remind about the ad
    				// again in n more days.
    				prefs_editor.putLong("Countdown Start Time", now_miliseconds);
    				prefs_editor.commit();
    				
				    removeDialog(RECOMEND_AD_REMOVAL_DIALOG_ID); showDialog(RECOMEND_AD_REMOVAL_DIALOG_ID);
           	    }
			}
		}
    }
	/**
	 * Overrides the map activity requires: no route is displayed, and a location is reported as
	 * displayed.
	 */
	@Override protected boolean isRouteDisplayed() { return false; }
	@Override protected boolean isLocationDisplayed() { return true; }

	/**
	 * Picks the widest useful view for the markers present: tee and green give the fairway, green
	 * alone the green, tee alone the tee, and neither the golfer's own position.
	 */
	private int getBestMapLocation() {
		if (tee_is_valid && green_is_valid)
			return LOCATION_IS_FAIRWAY;
		else if (green_is_valid)
			return LOCATION_IS_GREEN;
		else if (tee_is_valid)
			return LOCATION_IS_TEE;
		else
			return LOCATION_IS_HERE;
	}
	
	
	/**
	 * Turns off the GPS-while-sleeping checkbox when the location is set manually, since no GPS
	 * runs then. It needs the settings view, the only one with that checkbox.
	 */
	private void updateSwitchSensitivities() {
		boolean set_location_manually;
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
		set_location_manually = prefs.getBoolean("set_location_manually_key", false);
		
		gps_while_sleeping_checkbox.setEnabled(!set_location_manually);
	}

	/**
	 * Builds the units label from the stored units: the yards and feet constants get their names,
	 * and any other value shows meters. It needs the settings view, which holds both widgets it
	 * touches.
	 */
	private void setUnitsButtonLabel() {
		int distance_units;
		String units_name;
		
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
		distance_units = prefs.getInt("distance_units_key", Constants.UNITS_YARDS);
		
		if (distance_units == Constants.UNITS_YARDS)
			units_name = getString(R.string.yards);
		else if (distance_units == Constants.UNITS_FEET)
			units_name = getString(R.string.feet);
		else
			units_name = getString(R.string.meters);
		units_button.setText(getString(R.string.Units) + ": " + units_name);
		
		// The 50-unit step in this label matches the spacing of the distance circles the map
		// overlay draws.
		show_circles_checkbox.setText("Show distance circles\n(every 50 " + units_name + ")");
	}
	
	/**
	 * Persists the mode, empties the main layout, clears every widget field, reattaches or
	 * inflates the mode's view, then finds its widgets, wires their listeners and asks for a
	 * location. Clearing the fields means a widget left in a detached view is no longer reached
	 * through them, and the ad checks elsewhere rely on null for "not in this view".
	 */
	private void showScreenMode() {
		final SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
		SharedPreferences.Editor prefs_editor = prefs.edit();
		// Saved on every switch so that onCreate reopens this mode next time.
		prefs_editor.putInt("range_finder_mode_key", screen_mode);
		prefs_editor.commit();

		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View parent_view;
		
		finger_mode = FINGER_MODE_LAYUP;		// reset layup mode back to layup mode whenever we change views
		boolean set_location_manually = prefs.getBoolean("set_location_manually_key", false);

		//
		// If we've already got a view and we want to switch to that view then do so.
		// Otherwise create the view on demand.
		//

		parent_view = null;
		
		// The layout holds one mode view at a time; the old one must be removed before the new or
		// cached one is added.
		while (main_layout.getChildCount() > 0)
			main_layout.removeViewAt(0);

		// Widgets that the new mode lacks stay null from here on; code such as the ad visibility
		// updates tests for null before use.
		trace_button = null;
		satellite_button = null;
		editor_button = null;
		show_circles_checkbox = null;
		use_manual_location_checkbox = null;
		gps_while_sleeping_checkbox = null;
		show_header_checkbox = null;
		units_button = null;
		help_button = null;
		trace_view = null;
		satellite_view = null;
		location_overlay = null;
		auto_center_button = null;
		here_radio = null;
		tee_radio = null;
		fairway_radio = null;
		green_radio = null;
		marker_list = null;
		header_view = null;
		prev_button = null;
		next_button = null;
		back_button = null;
		settings_button = null;
		location_button = null;
		overlay_button = null;
		ball_button = null;
		hole_button = null;
		remove_ad_button = null;
		ad = null;
		// Inflates each mode's view only once. A cached view keeps its widget state and map
		// overlays, but its listeners below are attached again on every switch because they are
		// set on whatever view is current.
		if (screen_mode == ScreenModeSettings)
		{
			if (settings_parent_view == null)
				settings_parent_view = inflater.inflate(R.layout.rf_settings_view, null);
			parent_view = settings_parent_view;
		}
		else if (screen_mode == ScreenModeTrace)
		{
			if (trace_parent_view == null)
				trace_parent_view = inflater.inflate(R.layout.rf_trace_view, null);
			parent_view = trace_parent_view;
		}
		else if (screen_mode == ScreenModeSatellite)
		{
			if (satellite_parent_view == null)
				satellite_parent_view = inflater.inflate(R.layout.rf_satellite_view, null);
			parent_view = satellite_parent_view;
		}
		else if (screen_mode == ScreenModeEditor)
		{
			if (editor_parent_view == null)
				editor_parent_view = inflater.inflate(R.layout.rf_editor_view, null);
			parent_view = editor_parent_view;
		}
		
		// Even if we're using a cached view, we need to attach to the
		// current layout.
		main_layout.addView(parent_view, 0);

		
		// Every layout has a back button, which closes this activity; the settings view keeps it
		// but hides it.
		back_button = (ImageButton)parent_view.findViewById(R.id.back_button);
		if (started_by_scorecard)
    		back_button.setImageResource(R.drawable.gold_score);
		if (screen_mode == ScreenModeSettings)
			back_button.setVisibility(View.INVISIBLE);
		back_button.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View v) {
			 finish();
		 }});
		
		if (screen_mode == ScreenModeSettings)
		{
			// The mode icons are only in the settings view.
			trace_button = (ImageButton)parent_view.findViewById(R.id.trace_button);
			// Switching to trace resets the finger mode to layup and rebuilds the screen.
			trace_button.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
		    	finger_mode = FINGER_MODE_LAYUP; 	// reset layup mode back to layup mode whenever we change views
				screen_mode = ScreenModeTrace; showScreenMode();
			 }});

			satellite_button = (ImageButton)parent_view.findViewById(R.id.satellite_button);
			satellite_button.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
		    	finger_mode = FINGER_MODE_LAYUP; 	// reset layup mode back to layup mode whenever we change views
		    	// The satellite map recomputes its best centre on every entry, so an earlier radio
		    	// choice is not kept across mode switches.
		    	map_location_mode = getBestMapLocation();
				screen_mode = ScreenModeSatellite; showScreenMode();
			 }});

			editor_button = (ImageButton)parent_view.findViewById(R.id.editor_button);
			editor_button.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				screen_mode = ScreenModeEditor; showScreenMode();
			 }});

			
			show_circles_checkbox = (CheckBox)parent_view.findViewById(R.id.show_circles_checkbox);
			// Each checkbox is set from its preference before its listener is attached, so setting
			// the initial state does not trigger a write or restart location services.
			show_circles_checkbox.setChecked(prefs.getBoolean("show_circles_key", false));
			show_circles_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    	@Override public void onCheckedChanged(CompoundButton buttonView, boolean is_checked) {
		    		final SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
		    		SharedPreferences.Editor prefs_editor = prefs.edit();
		    		prefs_editor.putBoolean("show_circles_key", is_checked);
		    		prefs_editor.commit();
		    	}
		    });

			use_manual_location_checkbox = (CheckBox)parent_view.findViewById(R.id.use_manual_location_checkbox);
			use_manual_location_checkbox.setChecked(prefs.getBoolean("set_location_manually_key", false));
			// Changing manual location commits the choice, then starts or stops GPS updates and
			// enables or disables the sleep checkbox to match.
			use_manual_location_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    	@Override public void onCheckedChanged(CompoundButton buttonView, boolean is_checked) {
					final SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
					SharedPreferences.Editor prefs_editor = prefs.edit();
					prefs_editor.putBoolean("set_location_manually_key", is_checked);
					prefs_editor.commit();
					
					updateLocationServices();
					updateSwitchSensitivities();
		    	}
		    });

			gps_while_sleeping_checkbox = (CheckBox)parent_view.findViewById(R.id.gps_while_sleeping_checkbox);
			gps_while_sleeping_checkbox.setChecked(prefs.getBoolean("gps_on_while_sleeping_key", false));
			gps_while_sleeping_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    	@Override public void onCheckedChanged(CompoundButton buttonView, boolean is_checked) {
		    		final SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
		    		SharedPreferences.Editor prefs_editor = prefs.edit();
		    		prefs_editor.putBoolean("gps_on_while_sleeping_key", is_checked);
		    		prefs_editor.commit();
		    	}
		    });

			show_header_checkbox = (CheckBox)parent_view.findViewById(R.id.show_header_checkbox);
			show_header_checkbox.setChecked(prefs.getBoolean("show_range_finder_header_key", true));
			show_header_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    	@Override public void onCheckedChanged(CompoundButton buttonView, boolean is_checked) {
		    		final SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
		    		SharedPreferences.Editor prefs_editor = prefs.edit();
		    		prefs_editor.putBoolean("show_range_finder_header_key", is_checked);
		    		prefs_editor.commit();
		    	}
		    });
			
			units_button = (Button)parent_view.findViewById(R.id.units_button);
			// Cycles the stored units with (u+1)%3 through the values 0, 1 and 2, e.g. 2 wraps to
			// 0, and then refreshes the label.
			units_button.setOnClickListener(new View.OnClickListener() {
	       	 public void onClick(View v) {
	    		int distance_units;
	    		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
	    		distance_units = prefs.getInt("distance_units_key", Constants.UNITS_YARDS);
	    		SharedPreferences.Editor prefs_editor = prefs.edit();
	    		distance_units = (distance_units + 1) % 3;
	    		prefs_editor.putInt("distance_units_key", distance_units);
	    		prefs_editor.commit();
	    		
	    		setUnitsButtonLabel();
	        	 }});

			help_button = (Button)parent_view.findViewById(R.id.help_button);
			// Shows a fixed help text about correcting course data through the OK dialog.
			help_button.setOnClickListener(new View.OnClickListener() {
	       	 public void onClick(View v) {
	       		String message;
	       		message = "If the range finder data is incorrect or needs slight modifications, then you can easily fix this. ";
	       		message += "Just download the desktop application called GolfCardGpsMGR to your PC or Mac. ";
	       		message += "You can then modify the data, upload it to the GolfCard GPS server, and then back in this app, just tap 'Get Updates' and you'll instantly have the updated information. ";
	       		message += "GolfCardGpsMGR can be found at www.golfcard-manager.example/GolfCard/GolfCardMGR.html";
	       		dialog_message = message;
	        	removeDialog(OK_DIALOG_ID); showDialog(OK_DIALOG_ID);
	        	 }});

			// The settings view has no ad, so the field stays null for the null checks elsewhere.
			ad = null;
		}

		if (screen_mode != ScreenModeSettings)
		{	
			// All views have the header and 'prev' & 'next' buttons, except for the Settings screen   
			header_view = (RFHeaderView)parent_view.findViewById(R.id.header_view);
			header_view.setHole(actual_hole_number);
			boolean show_range_finder_header = prefs.getBoolean("show_range_finder_header_key", true);
			header_view.setVisibility(show_range_finder_header ? View.VISIBLE : View.GONE);

			prev_button = (ImageButton)parent_view.findViewById(R.id.prev_button);
			prev_button.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				// Moves back one hole but not below 1. On hole 1 the refresh still runs and clears
				// the ball.
				actual_hole_number--;
				if (actual_hole_number < 1)
					actual_hole_number = 1;
				refreshScreenForNewHoleNumber();
			 }});

			next_button = (ImageButton)parent_view.findViewById(R.id.next_button);
			next_button.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				// Moves forward one hole but not past course.num_holes.
				int total_holes;
				total_holes = course.num_holes;
				actual_hole_number++;
				if (actual_hole_number > total_holes)
					actual_hole_number = total_holes;
				refreshScreenForNewHoleNumber();
			 }});

			settings_button = (ImageButton)parent_view.findViewById(R.id.settings_button);
			settings_button.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				screen_mode = ScreenModeSettings; showScreenMode();
			 }});

			// Provide a place to enter the ball location which both the trace and satellite view use
			ball_button = (ImageButton)parent_view.findViewById(R.id.ball_button);
			ball_button.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				setBallLocation();
			 }});

			// Provide a place to select the hole number which both the trace and satellite view use
			hole_button = (ImageButton)parent_view.findViewById(R.id.hole_button);
			hole_button.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
	        	// The hole picker is rebuilt on each press.
	        	removeDialog(SELECT_HOLE_DIALOG_ID); showDialog(SELECT_HOLE_DIALOG_ID);
			 }});

			// Provide a button to remove ads which both the trace and satellite view use
			remove_ad_button = (Button)parent_view.findViewById(R.id.remove_ad_button);
			remove_ad_button.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				// Opens the payment screen with the ad removal purchase preselected.
				Intent intent = new Intent(RangeFinderScreen.this, PaymentTypeScreen.class);
				intent.putExtra("purchase_remove_ads", true);
				startActivity(intent);
			 }});
			
			ad = (AdView)parent_view.findViewById(R.id.ad);

			// Ad and its button show only when ads are not hidden and this hole is not exempt;
			// e.g. with ad_exempt_hole 5, both are gone while hole 5 is shown.
			boolean hide_ads = RemoveAdsScreen.hideAds(prefs);
			ad.setVisibility((hide_ads == false && ad_exempt_hole != actual_hole_number) ? View.VISIBLE : View.GONE);
			remove_ad_button.setVisibility((hide_ads == false && ad_exempt_hole != actual_hole_number) ? View.VISIBLE : View.GONE);

			// Runs before the satellite radios are looked up, so in satellite mode it depends on
			// map_location_mode already equalling the best mode, which both entry paths set; the
			// radio branch is then not taken.
			updatePrevNextButtons();
		}
		
		if (screen_mode == ScreenModeTrace || screen_mode == ScreenModeSatellite)
		{
			// Both the trace view and the satellite view use the location_button
			location_button = (ImageButton)parent_view.findViewById(R.id.location_button);
			location_button.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				// The preference is read on each press because the user may have changed it in
				// settings after this listener was attached.
				boolean set_location_manually = prefs.getBoolean("set_location_manually_key", false);

				if (screen_mode == ScreenModeSatellite)
				{
					// Cycle length depends on manual location: with it, 3 modes (layup, zoom/pan,
					// golfer); without it, 2. E.g. zoom/pan without manual location gives (1+1)%2
					// = 0, back to layup.
					int total = FINGER_MODE_GOLFER+1;
					if (set_location_manually == false) total = FINGER_MODE_ZOOM_PAN+1;
					finger_mode = (finger_mode + 1) % total;
					// Changing the finger mode drops any layup point drawn so far.
					location_overlay.clearLayupPosition();
					satellite_view.invalidate();	// Update the location indicators
					setButtonImages();
				}
				else if (screen_mode == ScreenModeTrace)
				{
					// The trace view toggles layup and golfer, but automatic location forces
					// layup; setButtonImages hides the button in that case.
					if (finger_mode == FINGER_MODE_LAYUP)
						finger_mode = FINGER_MODE_GOLFER;
					else
						finger_mode = FINGER_MODE_LAYUP;

					// Force layup mode if locations are acquired automatically
					if (set_location_manually == false)
						finger_mode = FINGER_MODE_LAYUP;

					trace_view.setLayupMode((finger_mode == FINGER_MODE_LAYUP));
					setButtonImages();
				}
			 }});
			
			overlay_button = (ImageButton)parent_view.findViewById(R.id.overlay_button);
			overlay_button.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				SharedPreferences.Editor prefs_editor = prefs.edit();
				int mode = prefs.getInt("range_finder_overlay_mode_key", OVERLAY_MODE_NONE);
				// Overlay order on each press: none, markers, under, left, then back to none.
				mode = (mode + 1) % 4;
				prefs_editor.putInt("range_finder_overlay_mode_key", mode);
				prefs_editor.commit();
				
				if (screen_mode == ScreenModeSatellite)
					satellite_view.invalidate();	// Update the overlay display
				else if (screen_mode == ScreenModeTrace)
					trace_view.invalidate();		// Update the overlay display
				setButtonImages();
			 }});
		}

		if (screen_mode == ScreenModeTrace)
		{
			// The trace view is given this activity and the 0-based hole index.
			trace_view = (TraceView)parent_view.findViewById(R.id.trace_view);
			trace_view.setParent(RangeFinderScreen.this);
			trace_view.setHoleInfo(course, (actual_hole_number-1));
			trace_view.setLayupMode((finger_mode == FINGER_MODE_LAYUP));
		}
			
		if (screen_mode == ScreenModeSatellite)
		{
			satellite_view = (MapView)parent_view.findViewById(R.id.satellite_view);
			satellite_view.setSatellite(true);
			satellite_view.setTraffic(false);
			satellite_view.setStreetView(false);
			satellite_view.setBuiltInZoomControls(true);

			// The overlay list stays with the cached map view, so the overlay at index 0 is reused
			// on later visits instead of stacking another one; its layup point and golfer position
			// carry over.
			List<Overlay> map_overlays = satellite_view.getOverlays();
			if (map_overlays.size() == 0) {
				location_overlay = this.new MyLocationOverlay();
				map_overlays.add(location_overlay);
			}
			else {
				location_overlay = (MyLocationOverlay)map_overlays.get(0);
			}

			location_overlay.setHoleInfo(course, (actual_hole_number-1));

			auto_center_button = (ImageButton)parent_view.findViewById(R.id.auto_center_button);
			auto_center_button.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				// Turning auto-centre on fetches a position at once so the map jumps to the golfer
				// without waiting for the next fix.
				auto_track_center = !auto_track_center;
				updateAutoCenterIcons();
				if (auto_track_center)
				{
					boolean set_location_manually = prefs.getBoolean("set_location_manually_key", false);
					if (set_location_manually)
						location_overlay.updateManualLocation();
					else
						askLocationManagerForUpdate();
				}
			 }});
			
			here_radio = (RadioButton)parent_view.findViewById(R.id.here_radio);
			tee_radio = (RadioButton)parent_view.findViewById(R.id.tee_radio);
			fairway_radio = (RadioButton)parent_view.findViewById(R.id.fairway_radio);
			green_radio = (RadioButton)parent_view.findViewById(R.id.green_radio);
			// The radio matching the current map mode is checked before the listeners are
			// attached.
			if (map_location_mode == LOCATION_IS_HERE)
				here_radio.setChecked(true);
			else if (map_location_mode == LOCATION_IS_TEE)
				tee_radio.setChecked(true);
			else if (map_location_mode == LOCATION_IS_FAIRWAY)
				fairway_radio.setChecked(true);
			else
				green_radio.setChecked(true);
			here_radio.setOnClickListener(radio_listener);
			tee_radio.setOnClickListener(radio_listener);
			fairway_radio.setOnClickListener(radio_listener);
			green_radio.setOnClickListener(radio_listener);

			// Centres and zooms the map for the current mode. In manual mode the overlay then
			// publishes its stored golfer position so the header and distances update.
			setMapLocation();
			if (set_location_manually) 
				location_overlay.updateManualLocation();
			
			// Sets auto-centre and its button for the current map mode and location setting.
			setAutoCenterMode();
		}

		if (screen_mode == ScreenModeEditor)
		{
			// A new adapter is made on each visit and given the course and 0-based hole.
			marker_list = (ListView)parent_view.findViewById(R.id.marker_list);
			marker_list_adapter = new MarkerListAdapter(this, marker_list);
			marker_list_adapter.setCourseAndHoleIndex(course, actual_hole_number-1);
		}
		
		if (screen_mode == ScreenModeTrace || screen_mode == ScreenModeSatellite)
			setButtonImages();
		
		if (screen_mode == ScreenModeSettings)
		{
			setUnitsButtonLabel();
			updateSwitchSensitivities();
		}
		
		// Fills the new view with a position right away: the view's stored manual position, or the
		// provider's last known fix. The editor gets nothing in manual mode.
		if (screen_mode == ScreenModeTrace)
		{
			// Acquire current location and update Trace view
			if (set_location_manually)
				trace_view.updateManualLocation();
			else
				askLocationManagerForUpdate();
		}
		else if (screen_mode == ScreenModeSatellite)
		{
			// Acquire current location and update Satellite view
			if (set_location_manually) 
				location_overlay.updateManualLocation();
			else 
				askLocationManagerForUpdate();
		}
		else if (screen_mode == ScreenModeEditor)
		{
			// Acquire current location for Editor view
			if (set_location_manually == false) 
				askLocationManagerForUpdate();
		}
	}
	
	/**
	 * Applies a hole change. It forgets the ball, drops the ad exemption, shows ads again unless
	 * they are hidden, updates prev/next, tee and green, and the header, then gives the active
	 * view the new hole and a position. It needs a non-settings mode, since header_view is null in
	 * settings.
	 */
	private void refreshScreenForNewHoleNumber() {
		final SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
		ball_is_valid = false;

		ad_exempt_hole = 0; // Remove the exemption from the ad after they switch to a new hole.
		boolean hide_ads = RemoveAdsScreen.hideAds(prefs);
		if (ad != null)
			ad.setVisibility(hide_ads ? View.GONE : View.VISIBLE);
		if (remove_ad_button != null)
			remove_ad_button.setVisibility(hide_ads ? View.GONE : View.VISIBLE);

		// Read once here for the branches below.
		boolean set_location_manually = prefs.getBoolean("set_location_manually_key", false);

		updatePrevNextButtons();

		// refresh header info
		header_view.setHole(actual_hole_number);
		// Refreshes the header distances against the new green; in manual mode location_manager is
		// null and nothing happens.
		askLocationManagerForUpdate();
		
		if (screen_mode == ScreenModeEditor)
		{
			// The editor gets the new 0-based hole and redraws its marker list.
			marker_list_adapter.setCourseAndHoleIndex(course, actual_hole_number-1);
			marker_list_adapter.notifyDataSetChanged();		// Update the Editor markers
		}
		else if (screen_mode == ScreenModeSatellite)
		{
			// The overlay gets the new hole, which also clears its layup point, before the map is
			// moved and a position is pushed.
			location_overlay.setHoleInfo(course, (actual_hole_number-1));
			setMapLocation();

			// Acquire current location and update satellite view
			if (set_location_manually) 
				location_overlay.updateManualLocation();
			else 
				askLocationManagerForUpdate();
		}
		else if (screen_mode == ScreenModeTrace)
		{
			trace_view.setHoleInfo(course, (actual_hole_number-1));
			
			// Acquire current location and update trace view
			if (set_location_manually)
				trace_view.updateManualLocation();
			else
				askLocationManagerForUpdate();
		}
	}

	/**
	 * Moves and zooms the map for map_location_mode. Positions become microdegree integers, e.g.
	 * 37.4219983 × 1E6 truncates to 37421998. "Here" with no fix leaves the point at (0,0) with
	 * zoom 1, a whole-world view.
	 */
	private void setMapLocation() {
		GeoPoint point = new GeoPoint(0, 0);
		int map_zoom = 1;
		if (map_location_mode == LOCATION_IS_HERE)
		{
			if (golfer_is_valid)
			{
				point = new GeoPoint((int)(golfer_lat*1E6), (int)(golfer_lon*1E6));
				map_zoom = 18;
			}
		}
		else if (map_location_mode == LOCATION_IS_TEE)
		{
			point = new GeoPoint((int)(tee_lat*1E6), (int)(tee_lon*1E6));
			map_zoom = 19;
		}
		else if (map_location_mode == LOCATION_IS_FAIRWAY)
		{
			// Midpoint between tee and green, e.g. tee latitude 10.000 and green 10.004 give
			// 10.002.
			double center_lat = tee_lat + (green_lat - tee_lat)/2.0;
			double center_lon = tee_lon + (green_lon - tee_lon)/2.0;
			point = new GeoPoint((int)(center_lat*1E6), (int)(center_lon*1E6));
			// Zooms out a level for longer holes: a tee-to-green distance below 310 gives zoom 18,
			// anything longer gives 17.
			if (RangeFinderUtils.gpsDistance(tee_lat, tee_lon, green_lat, green_lon) < 310)
				map_zoom = 18;
			else
				map_zoom = 17;
		}
		else
		{
			point = new GeoPoint((int)(green_lat*1E6), (int)(green_lon*1E6));
			map_zoom = 19;
		}

		// Zoom is set before the pan, so the animation moves at the new scale.
		final MapController map_controller = satellite_view.getController();
		map_controller.setZoom(map_zoom);
		map_controller.animateTo(point);
	}

	/**
	 * Loads the centre-of-green and furthest-tee markers for the current hole. A missing marker
	 * sets its valid flag false and its coordinates to 0.0.
	 */
	private void getTeeAndGreenLocation() {
		Course.Marker marker_info;

		marker_info = RangeFinderUtils.getMarker(course, (actual_hole_number - 1), Constants.MARKER_CENTER_OF_GREEN, 0);
		green_is_valid = (marker_info != null);
		green_lat = (marker_info != null) ? marker_info.latitude : 0.0;
		green_lon = (marker_info != null) ? marker_info.longitude  : 0.0;

		marker_info = RangeFinderUtils.getMarker(course, (actual_hole_number - 1), Constants.MARKER_FURTHEST_TEE, 0);
		tee_is_valid = (marker_info != null);
		tee_lat = (marker_info != null) ? marker_info.latitude : 0.0;
		tee_lon = (marker_info != null) ? marker_info.longitude : 0.0;
	}
	
	/**
	 * Hides next on the last hole and prev on hole 1; INVISIBLE keeps their space so the layout
	 * does not shift. It also reloads tee and green, and in satellite mode it can move the map
	 * mode when the new hole lacks the markers it needs.
	 */
	private void updatePrevNextButtons() {
    	int total_holes;

		total_holes = course.num_holes;
		next_button.setVisibility((actual_hole_number < total_holes) ? View.VISIBLE : View.INVISIBLE);
		prev_button.setVisibility((actual_hole_number > 1) ? View.VISIBLE : View.INVISIBLE);
		
		getTeeAndGreenLocation();
		if (screen_mode == ScreenModeSatellite)
		{
			int new_map_location_mode = getBestMapLocation();
			// The LOCATION_IS values are ordered here → tee → fairway → green. A lower-numbered
			// best mode, or a tee or fairway view on a hole without a tee, moves the radio
			// selection, and the map's mode and auto-centre follow it as the radio's own click
			// would make them.
			if (new_map_location_mode < map_location_mode || (!tee_is_valid &&
					(map_location_mode == LOCATION_IS_TEE || map_location_mode == LOCATION_IS_FAIRWAY)))
			{
				if (new_map_location_mode == LOCATION_IS_HERE)
					here_radio.setChecked(true);
				else if (new_map_location_mode == LOCATION_IS_TEE)
					tee_radio.setChecked(true);
				else if (new_map_location_mode == LOCATION_IS_FAIRWAY)
					fairway_radio.setChecked(true);
				else
					green_radio.setChecked(true);
				// Only this branch changes the mode; otherwise the user's choice stands for the
				// new hole.
				map_location_mode = new_map_location_mode;
				setAutoCenterMode();
			}
		}
	}

	/**
	 * With automatic location, auto-centre and its button are on exactly in "here" mode. With
	 * manual location, auto-centre is off and the button is hidden in every mode.
	 */
	private void setAutoCenterMode() {
		boolean set_location_manually;

		final SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
		set_location_manually = prefs.getBoolean("set_location_manually_key", false);

		if (set_location_manually == false)
		{
			auto_center_button.setVisibility(map_location_mode == LOCATION_IS_HERE ? View.VISIBLE : View.INVISIBLE);
			auto_track_center = (map_location_mode == LOCATION_IS_HERE);
			updateAutoCenterIcons();
		}
		else
		{
			auto_track_center = false;
			auto_center_button.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Pans to the golfer without changing zoom; nothing happens without a valid fix.
	 */
	private void recenterMap() {
   		if (golfer_is_valid)
   		{
   	   		GeoPoint point = new GeoPoint((int)(golfer_lat*1E6), (int)(golfer_lon*1E6));
   	   		MapController map_controller = satellite_view.getController();
   			map_controller.animateTo(point);
   		}
	}
	/**
	 * Shows whether auto-centre is on.
	 */
	private void updateAutoCenterIcons() {
		if (auto_track_center)
			auto_center_button.setImageResource(R.drawable.auto_center_on);
		else
			auto_center_button.setImageResource(R.drawable.auto_center_off);
	}
	
	/**
	 * Sets the location and overlay button icons from the finger mode and stored overlay mode. It
	 * needs the trace or satellite view, where both buttons exist; the trace view shows the
	 * location button only in manual mode.
	 */
	private void setButtonImages() {
		int mode;
		boolean set_location_manually;
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);

		if (screen_mode == ScreenModeTrace)
		{
			set_location_manually = prefs.getBoolean("set_location_manually_key", false);
			location_button.setVisibility(set_location_manually ? View.VISIBLE : View.INVISIBLE);
		}
		
		if (finger_mode == FINGER_MODE_LAYUP)
			location_button.setImageResource(R.drawable.gold_layup);
		else if (finger_mode == FINGER_MODE_ZOOM_PAN)
			location_button.setImageResource(R.drawable.gold_zoom_pan);
		else
			location_button.setImageResource(R.drawable.gold_golfer);
		
		// A stored value outside the first three overlay modes shows the "left" icon.
		mode = prefs.getInt("range_finder_overlay_mode_key", OVERLAY_MODE_NONE);
		if (mode == OVERLAY_MODE_NONE)
			overlay_button.setImageResource(R.drawable.gold_overlay_none);
		else if (mode == OVERLAY_MODE_MARKERS)
			overlay_button.setImageResource(R.drawable.gold_overlay_marker);
		else if (mode == OVERLAY_MODE_UNDER)
			overlay_button.setImageResource(R.drawable.gold_overlay_under);
		else 
			overlay_button.setImageResource(R.drawable.gold_overlay_left);
	}

	/**
	 * Receives every position: provider fixes, last known locations, map touches and manual
	 * positions. Coordinates are stored only when valid, so the last good fix survives an invalid
	 * report, but the active view gets the raw arguments either way.
	 */
	private void setCurrentLocation(boolean is_valid, double accuracy, double latitude, double longitude) {
		boolean golfer_was_valid = golfer_is_valid;
		
		golfer_is_valid = is_valid;
		if (golfer_is_valid)
		{
			golfer_lat = latitude;
			golfer_lon = longitude;
			golfer_accuracy = accuracy;
		}
		
		if (screen_mode == ScreenModeTrace)
			trace_view.gotLocationInfo(golfer_is_valid, accuracy, latitude, longitude);
		else if (screen_mode == ScreenModeSatellite)
		{
			location_overlay.gotLocationInfo(golfer_is_valid, accuracy, latitude, longitude);
			// With auto-centre, the first valid fix after an invalid state does a full centre and
			// zoom; later fixes only pan.
			if (auto_track_center && is_valid)
			{
				if (golfer_was_valid)
					recenterMap();
				else
					setMapLocation();
			}
		}
		else if (screen_mode == ScreenModeEditor)
		{
			// The editor gets the stored fix, which is still the last valid one when this report
			// is invalid.
			marker_list_adapter.setGolferValid(golfer_is_valid, golfer_lat, golfer_lon);
			marker_list_adapter.notifyDataSetChanged();
		}

		if (screen_mode != ScreenModeSettings)
		{
			// -1 tells the header that a distance is unknown.
			double distance_to_green = -1.0;			// distance from golfer to green
			double distance_to_ball = -1.0;				// distance from golfer to ball
			
			// The green distance needs both a valid fix and a green marker.
			if (is_valid && green_is_valid)
			{
				distance_to_green = RangeFinderUtils.gpsDistance(green_lat, green_lon, latitude, longitude);
			}
			
			if (ball_is_valid)
				distance_to_ball = RangeFinderUtils.gpsDistance(ball_lat, ball_lon, latitude, longitude);
			
			// Header only exists outside settings, hence the mode check.
			header_view.updateLocation(is_valid, accuracy, distance_to_green, distance_to_ball);
		}
	}

	/**
	 * Public entry the map overlay uses to publish touched or manual golfer positions as if they
	 * came from the location provider.
	 */
	public void simulatorGotLocationInfo(boolean is_valid, double accuracy, double latitude, double longitude) {
		setCurrentLocation(is_valid, accuracy, latitude, longitude);
	}

	/**
	 * Runs on a worker thread; it uses only preferences and the thread_data copies, and touches no
	 * views.
	 */
	public void run() {
		final SharedPreferences prefs;

		prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
		// Empty when no nickname is set; the listener only starts this thread when one exists.
		String nickname = prefs.getString("Nickname", "");

		HttpRequests.CommunicationResponse response;

		double latitude = thread_data_latitude;
		double longitude = thread_data_longitude;
		int course_id = thread_data_course_id;
		int hole_number = thread_data_hole;
		response = HttpRequests.uploadBuddyLocation(nickname, latitude, longitude, course_id, hole_number);
    	
		// Success needs no action; a failure is only written to standard output.
		if (response.successful)
		{
			// Data has been uploaded to the server.
		}
		else
			System.out.println("Error uploading buddy location: " + response.error_message);

		// Clearing the flag lets the listener launch the next upload.
		thread_is_running = false;
	}

	/**
	 * Stops updates and nulls the manager, so askLocationManagerForUpdate does nothing and
	 * onResume knows to start updates again.
	 */
	private void shutDownLocationServices() {
		location_manager.removeUpdates(location_listener);
		location_manager = null;
		location_provider_name = null;
	}
	
	/**
	 * Picks a provider and asks for updates as often as possible. The criteria request fine
	 * accuracy, high power and no cost; getBestProvider's answer is then replaced by the last
	 * enabled matching provider that reports fine accuracy, so with two fine providers listed the
	 * later one wins.
	 */
	private void startLocationServices() {
		location_manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		criteria.setSpeedRequired(false);
		location_provider_name = location_manager.getBestProvider(criteria, true);
		
		List<String> location_provider_names = location_manager.getProviders(criteria, true);
		System.out.println("Number of qualified providers = " + location_provider_names.size());
		for (int i=0; i<location_provider_names.size(); i++)
		{
			String provider_name = location_provider_names.get(i);
			LocationProvider provider = location_manager.getProvider(provider_name);
			if (provider.getAccuracy() == Criteria.ACCURACY_FINE)
				location_provider_name = provider_name;
		}

		// Zero time and zero distance ask for every update the provider produces.
		int minTime = 0;      // request it as fast as possible
		int minDistance = 0;  // doesn't matter how far it moves between updates
		try {
			location_manager.requestLocationUpdates(location_provider_name, minTime, minDistance, location_listener);
		}
		catch (IllegalArgumentException e) {  Toast.makeText(this, "GolfCard: LOCATION SERVICE ERROR: Provider is null or doesn't exist, or listener is null.", Toast.LENGTH_LONG).show(); }
		catch (RuntimeException e) { Toast.makeText(this, "GolfCard: LOCATION SERVICE ERROR: The calling thread has no Looper.", Toast.LENGTH_LONG).show(); }
	}

	/**
	 * Applies the manual location setting: manual stops GPS updates, automatic starts them.
	 */
	private void updateLocationServices() {
		boolean set_location_manually;
		
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
		set_location_manually = prefs.getBoolean("set_location_manually_key", false);

		if (set_location_manually)
			shutDownLocationServices();
		else
			startLocationServices();
	}

	/**
	 * Uses the provider's last known location, which may be old. No stored location is reported as
	 * invalid with -1 values; without a running provider nothing is reported.
	 */
	private void askLocationManagerForUpdate() {
		// Use the last known location of the provider, if there is one
		if ((location_manager != null) && (location_provider_name != null))
		{
			Location location = location_manager.getLastKnownLocation(location_provider_name);
			if (location == null)
				setCurrentLocation(false, -1, -1, -1);
			else
				setCurrentLocation(true, location.getAccuracy(), location.getLatitude(), location.getLongitude());
		}
	}
	
	/**
	 * Needs a valid fix. It snapshots the position first so the yes answer records where the
	 * golfer was when asked.
	 */
	private void setBallLocation() {
		if (golfer_is_valid == false)
			Toast.makeText(this, "Your current location has not been acquired yet. Try again in a moment.", Toast.LENGTH_LONG).show();
		else
		{
			current_golfer_lat = golfer_lat;
			current_golfer_lon = golfer_lon;
			dialog_question = "Record ball location?";
			removeDialog(YES_NO_DIALOG_ID); showDialog(YES_NO_DIALOG_ID);
		}
	}
	/**
	 * The ball is placed at the snapshot, which is where the golfer stood, so the header is told
	 * the distance to it is 0.
	 */
	private void recordBallLocation() {
		ball_lat = current_golfer_lat;
		ball_lon = current_golfer_lon;
		ball_is_valid = true;
		if (screen_mode != ScreenModeSettings)
		{
			double distance_to_ball = 0;

			header_view.updateBallLocation(distance_to_ball);
		}
	}

	/**
	 * Builds a dialog for the given id. Callers remove it first, so each show builds it again with
	 * the current texts and course.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;

	    switch(id) {
	    // Not cancelable with back; only OK closes it.
	    case OK_DIALOG_ID:
	        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
	        builder1.setMessage(dialog_message)
	               .setCancelable(false)
	               .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	                   }
	               });
	        dialog = builder1.create();
	    	break;
	    // Ad reminder. Yes opens the payment screen; Cancel exempts the current hole and hides the
	    // ad and its button until the hole changes, when refreshScreenForNewHoleNumber resets the
	    // exemption.
	    case RECOMEND_AD_REMOVAL_DIALOG_ID:
	        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
	        builder2.setMessage("Remove the ad banner and button underneath the display area?\n\nIf you select 'Cancel' then, as a demonstration, the ad will be removed while viewing the current hole.")
	               .setCancelable(false)
	               .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	       				Intent intent = new Intent(RangeFinderScreen.this, PaymentTypeScreen.class);
	       				intent.putExtra("purchase_remove_ads", true);
	       				startActivity(intent);
	                   }
	               })
	               .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
		       				// Visibility checks elsewhere compare this hole number, so the ad
		       				// stays hidden on this hole when the screen resumes.
		       				ad_exempt_hole = actual_hole_number;
		       				if (ad != null)
		       					ad.setVisibility(View.GONE);
		       				if (remove_ad_button != null)
		       					remove_ad_button.setVisibility(View.GONE);
		                    dialog.cancel();
	                   }
	               });

	        dialog = builder2.create();
	    	break;
	    // Confirms recording the ball at the position captured by setBallLocation.
	    case YES_NO_DIALOG_ID:
	        AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
	        builder3.setMessage(dialog_question)
	               .setCancelable(false)
	               .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	    	        	   recordBallLocation();
	                   }
	               })
	               .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	                   }
	               });

	        dialog = builder3.create();
	    	break;
	    // Hole picker with 18 buttons in a custom layout, built with the course known.
	    case SELECT_HOLE_DIALOG_ID:
	    	LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	        View layout = inflater.inflate(R.layout.select_hole_dialog, (ViewGroup)findViewById(R.id.layout_root));

	        Button hole1_button = (Button)layout.findViewById(R.id.hole1_button);
	        Button hole2_button = (Button)layout.findViewById(R.id.hole2_button);
	        Button hole3_button = (Button)layout.findViewById(R.id.hole3_button);
	        Button hole4_button = (Button)layout.findViewById(R.id.hole4_button);
	        Button hole5_button = (Button)layout.findViewById(R.id.hole5_button);
	        Button hole6_button = (Button)layout.findViewById(R.id.hole6_button);
	        Button hole7_button = (Button)layout.findViewById(R.id.hole7_button);
	        Button hole8_button = (Button)layout.findViewById(R.id.hole8_button);
	        Button hole9_button = (Button)layout.findViewById(R.id.hole9_button);
	        Button hole10_button = (Button)layout.findViewById(R.id.hole10_button);
	        Button hole11_button = (Button)layout.findViewById(R.id.hole11_button);
	        Button hole12_button = (Button)layout.findViewById(R.id.hole12_button);
	        Button hole13_button = (Button)layout.findViewById(R.id.hole13_button);
	        Button hole14_button = (Button)layout.findViewById(R.id.hole14_button);
	        Button hole15_button = (Button)layout.findViewById(R.id.hole15_button);
	        Button hole16_button = (Button)layout.findViewById(R.id.hole16_button);
	        Button hole17_button = (Button)layout.findViewById(R.id.hole17_button);
	        Button hole18_button = (Button)layout.findViewById(R.id.hole18_button);
	        
	    	LinearLayout hole_layout1 = (LinearLayout)layout.findViewById(R.id.hole_layout1);
	    	LinearLayout hole_layout2 = (LinearLayout)layout.findViewById(R.id.hole_layout2);
	    	LinearLayout hole_layout3 = (LinearLayout)layout.findViewById(R.id.hole_layout3);
	    	
	    	// Courses that do not have 18 holes get three row layouts hidden.
	    	if (course.num_holes != 18) {
	    		hole_layout1.setVisibility(View.GONE);
	    		hole_layout2.setVisibility(View.GONE);
	    		hole_layout3.setVisibility(View.GONE);
	    	}

	    	// hole1_button
	    	hole1_button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dismissDialog(SELECT_HOLE_DIALOG_ID);
		    		actual_hole_number = 1;
		    		refreshScreenForNewHoleNumber();
	    		}
	    	});
	    	
	    	// hole2_button
	    	hole2_button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dismissDialog(SELECT_HOLE_DIALOG_ID);
		    		actual_hole_number = 2;
		    		refreshScreenForNewHoleNumber();
	    		}
	    	});

	    	// hole3_button
	    	hole3_button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dismissDialog(SELECT_HOLE_DIALOG_ID);
		    		actual_hole_number = 3;
		    		refreshScreenForNewHoleNumber();
	    		}
	    	});

	    	// hole4_button
	    	hole4_button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dismissDialog(SELECT_HOLE_DIALOG_ID);
		    		actual_hole_number = 4;
		    		refreshScreenForNewHoleNumber();
	    		}
	    	});

	    	// hole5_button
	    	hole5_button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dismissDialog(SELECT_HOLE_DIALOG_ID);
		    		actual_hole_number = 5;
		    		refreshScreenForNewHoleNumber();
	    		}
	    	});

	    	// hole6_button
	    	hole6_button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dismissDialog(SELECT_HOLE_DIALOG_ID);
		    		actual_hole_number = 6;
		    		refreshScreenForNewHoleNumber();
	    		}
	    	});

	    	// hole7_button
	    	hole7_button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dismissDialog(SELECT_HOLE_DIALOG_ID);
		    		actual_hole_number = 7;
		    		refreshScreenForNewHoleNumber();
	    		}
	    	});

	    	// hole8_button
	    	hole8_button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dismissDialog(SELECT_HOLE_DIALOG_ID);
		    		actual_hole_number = 8;
		    		refreshScreenForNewHoleNumber();
	    		}
	    	});

	    	// hole9_button
	    	hole9_button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dismissDialog(SELECT_HOLE_DIALOG_ID);
		    		actual_hole_number = 9;
		    		refreshScreenForNewHoleNumber();
	    		}
	    	});
	    	
	    	// hole10_button
	    	hole10_button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dismissDialog(SELECT_HOLE_DIALOG_ID);
		    		actual_hole_number = 10;
		    		refreshScreenForNewHoleNumber();
	    		}
	    	});

	    	// hole11_button
	    	hole11_button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dismissDialog(SELECT_HOLE_DIALOG_ID);
		    		actual_hole_number = 11;
		    		refreshScreenForNewHoleNumber();
	    		}
	    	});

	    	// hole12_button
	    	hole12_button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dismissDialog(SELECT_HOLE_DIALOG_ID);
		    		actual_hole_number = 12;
		    		refreshScreenForNewHoleNumber();
	    		}
	    	});

	    	// hole13_button
	    	hole13_button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dismissDialog(SELECT_HOLE_DIALOG_ID);
		    		actual_hole_number = 13;
		    		refreshScreenForNewHoleNumber();
	    		}
	    	});

	    	// hole14_button
	    	hole14_button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dismissDialog(SELECT_HOLE_DIALOG_ID);
		    		actual_hole_number = 14;
		    		refreshScreenForNewHoleNumber();
	    		}
	    	});

	    	// hole15_button
	    	hole15_button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dismissDialog(SELECT_HOLE_DIALOG_ID);
		    		actual_hole_number = 15;
		    		refreshScreenForNewHoleNumber();
	    		}
	    	});

	    	// hole16_button
	    	hole16_button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dismissDialog(SELECT_HOLE_DIALOG_ID);
		    		actual_hole_number = 16;
		    		refreshScreenForNewHoleNumber();
	    		}
	    	});

	    	// hole17_button
	    	hole17_button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dismissDialog(SELECT_HOLE_DIALOG_ID);
		    		actual_hole_number = 17;
		    		refreshScreenForNewHoleNumber();
	    		}
	    	});

	    	// hole18_button
	    	hole18_button.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dismissDialog(SELECT_HOLE_DIALOG_ID);
		    		actual_hole_number = 18;
		    		refreshScreenForNewHoleNumber();
	    		}
	    	});

	        // Not cancelable, so the picker closes only when a hole is chosen.
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setView(layout);
	        builder.setCancelable(false);
	        dialog = builder.create();
	    	break;
	    default:
	    	// Unknown ids produce no dialog.
	    	dialog = null;
	    }
	    
		return dialog;
	}

	/**
	 * Public so other views can show a message in the OK dialog.
	 */
	public void displayMessage(String message) {
		dialog_message = message;
		removeDialog(OK_DIALOG_ID); showDialog(OK_DIALOG_ID);
	}

	/**
	 * Keys must match the ones read in onCreate. Tee and green are not saved because onCreate
	 * reloads them, and the screen mode comes from preferences.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("course_id", course.course_id);
		savedInstanceState.putInt("actual_hole_number", actual_hole_number);
		savedInstanceState.putBoolean("started_by_scorecard", started_by_scorecard);
		savedInstanceState.putString("dialog_message", dialog_message);
		savedInstanceState.putString("dialog_question", dialog_question);
		savedInstanceState.putDouble("golfer_lat", golfer_lat);
		savedInstanceState.putDouble("golfer_lon", golfer_lon);
		savedInstanceState.putDouble("golfer_accuracy", golfer_accuracy);
		savedInstanceState.putDouble("current_golfer_lat", current_golfer_lat);
		savedInstanceState.putDouble("current_golfer_lon", current_golfer_lon);
		savedInstanceState.putInt("selected_marker_index", selected_marker_index);
		savedInstanceState.putBoolean("ball_is_valid", ball_is_valid);
		savedInstanceState.putDouble("ball_lat", ball_lat);
		savedInstanceState.putDouble("ball_lon", ball_lon);
	}

    /**
     * Releases the screen lock. GPS updates stop here unless the location is set manually, when
     * none run, or the user asked to keep GPS on while sleeping.
     */
    @Override
    protected void onPause() {
		boolean set_location_manually;
		boolean gps_on_while_sleeping;
		
        super.onPause();
        
		if (wake_lock != null && wake_lock.isHeld() == true)
			wake_lock.release();
		
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
		set_location_manually = prefs.getBoolean("set_location_manually_key", false);

		if (set_location_manually == false)
		{
			gps_on_while_sleeping = prefs.getBoolean("gps_on_while_sleeping_key", false);

			if (gps_on_while_sleeping == false)
				shutDownLocationServices();
		}
    }

    /**
     * A new wake lock is made on each resume; the two flags are separate bits, so adding them
     * equals combining them. The lock keeps the screen bright while shown and, after release,
     * keeps it on briefly.
     */
    @Override
    protected void onResume() {
		boolean set_location_manually;
		boolean hide_ads;
		
		System.gc();

        super.onResume();

		PowerManager power_manager = (PowerManager)getSystemService(Context.POWER_SERVICE);
    	wake_lock = power_manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK+PowerManager.ON_AFTER_RELEASE, "GolfCard Tag");
        if (wake_lock.isHeld() == false)
        	wake_lock.acquire();

		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
		
		set_location_manually = prefs.getBoolean("set_location_manually_key", false);
		// With GPS kept on through the pause the manager is still set, so no second listener is
		// registered.
		if (set_location_manually == false)
		{
			if (location_manager == null)
				startLocationServices();
		}
		
		if (screen_mode == ScreenModeSatellite)
		{
			// Redraws the overlay, which reads units, circles and overlay mode from preferences
			// when it draws.
			satellite_view.invalidate();
		}

		if (screen_mode != ScreenModeSettings)
		{
			// Ad visibility is worked out again on return, e.g. from the payment screen, with the
			// same rule showScreenMode uses.
			hide_ads = RemoveAdsScreen.hideAds(prefs);
			if (ad != null)
				ad.setVisibility((hide_ads == false && ad_exempt_hole != actual_hole_number) ? View.VISIBLE : View.GONE);
			if (remove_ad_button != null)
				remove_ad_button.setVisibility((hide_ads == false && ad_exempt_hole != actual_hole_number) ? View.VISIBLE : View.GONE);
		}
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

	/**
	 * When GPS was kept on through onPause, its listener is still registered and is removed here;
	 * otherwise onPause already removed it.
	 */
	@Override
	protected void onDestroy() {
		boolean set_location_manually;
		boolean gps_on_while_sleeping;

		super.onDestroy();

		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
		set_location_manually = prefs.getBoolean("set_location_manually_key", false);

		if (set_location_manually == false)
		{
			gps_on_while_sleeping = prefs.getBoolean("gps_on_while_sleeping_key", false);

			if (gps_on_while_sleeping == true)
				shutDownLocationServices();
		}
	}

	/**
	 * Handles the map location radios. A click on the mode already shown does nothing. A mode
	 * whose markers are missing gets an explanation and the radios are set back; any other mode
	 * becomes current and the map moves.
	 */
	private final View.OnClickListener radio_listener = new View.OnClickListener() {
		public void onClick(View v) {
			boolean location_changed;
			int new_mode;
			
			new_mode = 0;
			location_changed = false;
	    	// new_mode is meaningful only when location_changed is set, since its initial 0
	    	// equals LOCATION_IS_HERE.
	    	if (here_radio.isChecked())
	        {
	    		if (map_location_mode != LOCATION_IS_HERE) { 
	    			location_changed = true;
	    			new_mode = LOCATION_IS_HERE;
	    		}
	        }
	    	else if (tee_radio.isChecked())
	        {
	    		if (map_location_mode != LOCATION_IS_TEE) { 
	    			location_changed = true;
	    			new_mode = LOCATION_IS_TEE;
	    		}
	        }
	    	else if (fairway_radio.isChecked())
	        {
	    		if (map_location_mode != LOCATION_IS_FAIRWAY) { 
	    			location_changed = true;
	    			new_mode = LOCATION_IS_FAIRWAY;
	    		}
	        }
	    	else 
	    	{
	    		if (map_location_mode != LOCATION_IS_GREEN) { 
	    			location_changed = true;
	    			new_mode = LOCATION_IS_GREEN;
	    		}
	    	}

	    	if (location_changed)
	    	{
	    		// Whenever someone switches location modes then erase the previous layup path.
	    		location_overlay.clearLayupPosition();

	    		// If they are forcing showing a location that isn't available then show a dialog about how to enter the required information for that location.
	    		boolean need_to_show_dialog = false;
	    		// Base advice; a mode-specific first sentence is prepended below.
	    		String message = "Do this now by using GolfCardGpsMGR (free desktop application) to easily mark out a course from your home. Get it from www.golfcard-manager.example/GolfCard/GolfCardMGR.html";
	    		// Tee needs the tee, fairway needs both tee and green, green needs the green;
	    		// "here" needs no markers.
	    		if ((new_mode == LOCATION_IS_TEE && tee_is_valid == false) ||
	    			(new_mode == LOCATION_IS_FAIRWAY && (green_is_valid == false || tee_is_valid == false)) ||
	    			(new_mode == LOCATION_IS_GREEN && green_is_valid == false)) 
	    		{
    				// Show dialog about how to enter the required information (by using the free PC app)
	    			need_to_show_dialog = true;
	    		}
	    		if (need_to_show_dialog) 
	    		{
	    			if (new_mode == LOCATION_IS_TEE)
	    				message = "To see a map of the tee area, you must mark the tee. " + message;
	    			else if (new_mode == LOCATION_IS_FAIRWAY)
	    				message = "To see a map of the fairway, you must mark the tee and center of green. " + message;
	    			else if (new_mode == LOCATION_IS_GREEN)
	    				message = "To see a map of the green, you must mark the center of green. " + message;
		    		dialog_message = message;
		        	removeDialog(OK_DIALOG_ID); showDialog(OK_DIALOG_ID);

		        	// Force the radio button to be back at the way it was before this change was attempted
		    		if (map_location_mode == LOCATION_IS_HERE)
		    			here_radio.setChecked(true);
		    		else if (map_location_mode == LOCATION_IS_TEE)
		    			tee_radio.setChecked(true);
		    		else if (map_location_mode == LOCATION_IS_FAIRWAY)
		    			fairway_radio.setChecked(true);
		    		else
		    			green_radio.setChecked(true);
	    		}
	    		else
	    		{
	    			// Accepted change: store it, move and zoom the map, and set auto-centre, which
	    			// is on only for "here" with automatic location.
	    			map_location_mode = new_mode;
	    			setMapLocation();
		    		setAutoCenterMode();
	    		}
	    	}
		}
	};
	
	/**
	 * Receives provider updates. Each fix goes to setCurrentLocation; with buddy tracking on, a
	 * nickname set and a green marker on this hole, it may also start an upload.
	 */
	private final LocationListener location_listener = new LocationListener() {
		public void onLocationChanged(Location location) { 
			setCurrentLocation(true, location.getAccuracy(), location.getLatitude(), location.getLongitude());
			
    		final SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", 0);
    		boolean buddy_tracking_active = prefs.getBoolean("buddy tracking active", false);
    		if (buddy_tracking_active) {
				long prev_miliseconds, current_miliseconds;
        		
    			boolean user_has_nickname;
    			String nickname = prefs.getString("Nickname", "");
				// An empty nickname turns uploads off.
				user_has_nickname = (nickname.equals("") == false);
				
				if (user_has_nickname && green_is_valid) {
					// Only allow uploads about every 20 seconds if the user is within 1km of the green
					double distance_to_green = RangeFinderUtils.gpsDistance(green_lat, green_lon, location.getLatitude(), location.getLongitude());

					// Compares the golfer's distance to the green with the buddy tracking limit.
					if (distance_to_green < Constants.BUDDY_TRACKING_DISTANCE)
					{
						// Make sure to not upload location too quickly.
						prev_miliseconds = buddy_tracking_start_time.getTime();
						Date current_date = new Date();
	        			current_miliseconds = current_date.getTime();
	        			// Whole seconds since the last launch: 19.5 seconds gives 19 and no
	        			// upload; 20.2 seconds gives 20 and an upload.
	        			if ((current_miliseconds-prev_miliseconds)/1000 >= 20)
	        			{
	        				// If the previous upload is still running this fix is skipped; the
	        				// timer is not reset, so the next fix can try again.
	        				if (thread_is_running == false) {
	        					// launch a thread to upload the location
	        					buddy_tracking_start_time = current_date;
	        		            Thread thread = new Thread(RangeFinderScreen.this);
	        		            
	        		        	// Make copies of all of the local variables before we start up the thread so they don't change during the upload
	        		        	thread_data_course_id = course.course_id;
	        		        	thread_data_hole = actual_hole_number;
	        		        	thread_data_latitude = location.getLatitude();
	        		        	thread_data_longitude = location.getLongitude();
	        		        	
								thread_is_running = true;
	        		            thread.start();            	
	        				}
	        			}
					}
				}
    		}
		}
		// A disabled provider is reported as an invalid fix with -1 values; the last valid
		// coordinates stay stored. Enabling and status changes need no action, since new fixes
		// come through onLocationChanged.
		public void onProviderDisabled(String provider) { setCurrentLocation(false, -1, -1, -1); }
		public void onProviderEnabled(String provider) { }
		public void onStatusChanged(String provider, int status, Bundle extras) { }
	};
    
	/**
	 * Map overlay for the satellite view. It keeps its own course, 0-based hole, golfer position
	 * and layup point, handles touches according to the activity's finger mode, and draws markers,
	 * fairway lines, distance circles, layup lines and the golfer.
	 */
	protected class MyLocationOverlay extends Overlay {
    	private Course course = null;
    	private int hole_index;

		/**
		 * Golfer position the overlay draws, set by gotLocationInfo and, in manual mode, by
		 * setHoleInfo.
		 */
		private boolean has_golfer_position = false;
    	private double golfer_lat, golfer_lon;
    	private double golfer_accuracy;
    	/**
    	 * Set on a press inside this overlay, so move and up events without a matching down are
    	 * ignored.
    	 */
    	private boolean mouse_button_down = false;
    	/**
    	 * Whether a layup point exists; cleared on hole changes, mode changes and finger mode
    	 * changes.
    	 */
    	private boolean has_layup_point = false;
    	/**
    	 * Layup point in screen pixels for drawing; finger_latitude and finger_longitude hold the
    	 * geographic position of the last touch, used for distances.
    	 */
    	private RangeFinderUtils.MyPointF layup_point;
    	private double finger_latitude, finger_longitude;

		/**
		 * Returns true to consume the touch and false to let the map pan and zoom, which happens
		 * in zoom/pan mode. In other modes the point is moved 80 pixels above the finger so the
		 * finger does not hide it, e.g. a touch at (200, 500) is used as (200, 420).
		 */
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {
    		boolean swallow = true;
    		
    		if (finger_mode == FINGER_MODE_ZOOM_PAN) {
    			swallow = false;	// pass on events to mapview	
    		}
    		else {    		
	    		int finger_vertical_offset = 80;   // the location is placed 80 pixels above where the finger touches
				float x = event.getX();
				float y = event.getY() - finger_vertical_offset;
	    		
	    		// Convert from x,y in pixel coordinates to latitude and longitude
	    		Projection projection = satellite_view.getProjection();
	    		// The projection gives microdegrees; dividing by 1E6 gives degrees.
	    		GeoPoint point = projection.fromPixels((int)x, (int)y);
	    		finger_latitude = point.getLatitudeE6() / 1E6;
	    		finger_longitude = point.getLongitudeE6() / 1E6;
	    		
	    		if(event.getAction() == MotionEvent.ACTION_DOWN) {
	    		    // finger putting down on the screen
	    			mouse_button_down = true;
	    			
		    		// Layup mode starts a layup point. Golfer mode publishes the touched place as
		    		// a fix with accuracy 0, which comes back through setCurrentLocation to
		    		// gotLocationInfo.
		    		if (finger_mode == FINGER_MODE_LAYUP) {
		    			layup_point = RangeFinderUtils.MyPointFMake(x, y);
		    			has_layup_point = true;
		    		}
		    		else {
		    			// user must have simulated a current position
						boolean simulator_is_valid = true;
						double simulator_lat = finger_latitude;
						double simulator_lon = finger_longitude;
						double simulator_accuracy = 0;
		    			simulatorGotLocationInfo(simulator_is_valid, simulator_accuracy, simulator_lat, simulator_lon);
		    		}
	    		}
	    		else if(event.getAction() == MotionEvent.ACTION_MOVE) {
	    		    // finger moving on the screen
	    		    if (mouse_button_down) {
			    		// Dragging moves the layup point or the golfer position with the finger.
			    		if (finger_mode == FINGER_MODE_LAYUP) {
			    			layup_point = RangeFinderUtils.MyPointFMake(x, y);
			    		}
			    		else {
			    			// user must have simulated a current position
							boolean simulator_is_valid = true;
							double simulator_lat = finger_latitude;
							double simulator_lon = finger_longitude;
							double simulator_accuracy = 0;
			    			simulatorGotLocationInfo(simulator_is_valid, simulator_accuracy, simulator_lat, simulator_lon);
			    		}
	    		    }
	    		}
	    		else if(event.getAction() == MotionEvent.ACTION_UP) {
	    		    // finger leaving the screen
	    			if (mouse_button_down) {
		    			// Lifting ends the press and sets the final point.
		    			mouse_button_down = false;
			    		if (finger_mode == FINGER_MODE_LAYUP) {
			    			layup_point = RangeFinderUtils.MyPointFMake(x, y);
			    		}
			    		else {
			    			// user must have simulated a current position
							boolean simulator_is_valid = true;
							double simulator_lat = finger_latitude;
							double simulator_lon = finger_longitude;
							double simulator_accuracy = 0;
			    			simulatorGotLocationInfo(simulator_is_valid, simulator_accuracy, simulator_lat, simulator_lon);
			    		}
	    			}
	    		}
    		}
    		    		
    		return swallow;
    	}

    	/**
    	 * Publishes the stored golfer position, such as the tee placed by setHoleInfo, through the
    	 * activity, so the header, map and other listeners update just as for a touch.
    	 */
    	private void updateManualLocation() {
    		// Treat this just like it was a simluated golfer location
    		boolean simulator_is_valid = has_golfer_position;
			double simulator_lat = golfer_lat;
			double simulator_lon = golfer_lon;
			double simulator_accuracy = 0;
    		simulatorGotLocationInfo(simulator_is_valid, simulator_accuracy, simulator_lat, simulator_lon);
    	}

    	private void clearLayupPosition() {
    		// If they switched views and back we don't want to leave the layup point hanging around 
    		has_layup_point = false;
    	}

    	/**
    	 * Ignores positions until a valid course and hole index are set. After that it stores the
    	 * coordinates even for invalid reports, with has_golfer_position false.
    	 */
    	private void gotLocationInfo(boolean is_valid, double new_accuracy, double latitude, double longitude) {
    		if (course == null || hole_index < 0 || hole_index >= course.num_holes)
    			return;
    		
   			has_golfer_position = is_valid;
   			golfer_lat = latitude;
   			golfer_lon = longitude;
   			golfer_accuracy = new_accuracy;
    	}

    	/**
    	 * Sets the hole and drops the layup point. In manual mode the golfer is placed on the new
    	 * hole's furthest tee with accuracy 0, or has no position if the hole has no tee; with
    	 * automatic location the position is left alone.
    	 */
    	private void setHoleInfo(Course course, int hole_index) {
    		boolean set_location_manually = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE).getBoolean("set_location_manually_key", false);
    		has_layup_point = false;
    		
    		if (set_location_manually) {
    			has_golfer_position = false;
    		}

    		this.course = course;
    		this.hole_index = hole_index;

    		if (set_location_manually && (course != null)) {
	    		// set our latest golfer position to the tee
				Course.Marker marker_info = RangeFinderUtils.getMarker(course, hole_index, Constants.MARKER_FURTHEST_TEE, 0);

	    		if (marker_info != null) {
	    			has_golfer_position = true;
	    			golfer_accuracy = 0;
	        		this.golfer_lat = marker_info.latitude;
	        		this.golfer_lon = marker_info.longitude;
	    		}
    		}
    	}
    	
        /**
         * Draws the overlay. The map calls it for a shadow pass and a normal pass; everything is
         * drawn on the normal pass only.
         */
        @Override
    	public void draw(Canvas canvas, MapView map_view, boolean shadow) {
    		super.draw(canvas, map_view, shadow);
    		
    		if (shadow)
    			return;
    		
    		Projection projection;
    		projection = map_view.getProjection();
    		
    		SharedPreferences prefs;
    		int distance_units;
			prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
			distance_units = prefs.getInt("distance_units_key", Constants.UNITS_YARDS);
        	
			float screen_width = map_view.getWidth();
			float screen_height = map_view.getHeight();
        	float half_screen_width = screen_width/2;

			float tx = 0;
			float ty = 0;
			float border_radius = 50;
	    	// The border is drawn before the course check so an empty map is still framed, and
	    	// again at the end over everything else.
	    	MyDrawingUtils.drawRoundedBorder(tx, ty, screen_width-1, screen_height-1, border_radius, canvas, Color.BLACK);

	    	if (course == null)
	    		return;
	    	
            Paint brush = new Paint();
            brush.setAntiAlias(true);
            
        	Paint line_brush = new Paint();
        	line_brush.setAntiAlias(true);
        	line_brush.setStyle(Paint.Style.STROKE);
        	line_brush.setStrokeWidth(1);

    		// Draw difference size text fonts based on whether the screen is in portrait mode or landscape mode
    		float longer_side;
			// Text sizes scale with the longer side, e.g. 800 × 480 gives 48 for marker text, 32
			// for messages and 80 for layup text.
			if (screen_height >= screen_width)
				longer_side = screen_height;
			else
				longer_side = screen_width;
			float text_font_size = 0.06f * longer_side;
			float message_font_size = 0.04f * longer_side;
			float layup_font_size = 0.1f * longer_side;

    		Course.Marker marker_info;

    		boolean green_is_valid;
    		double green_lat, green_lon;
			// Tee and green are looked up for the overlay's own hole index, separately from the
			// activity's fields.
			marker_info = RangeFinderUtils.getMarker(course, hole_index, Constants.MARKER_CENTER_OF_GREEN, 0);
			green_is_valid = (marker_info != null);
			green_lat = (marker_info != null) ? marker_info.latitude : 0.0;
			green_lon = (marker_info != null) ? marker_info.longitude : 0.0;

			boolean tee_is_valid;
			double tee_lat, tee_lon;
			marker_info = RangeFinderUtils.getMarker(course, hole_index, Constants.MARKER_FURTHEST_TEE, 0);
			tee_is_valid = (marker_info != null);
			tee_lat = (marker_info != null) ? marker_info.latitude : 0.0;
			tee_lon = (marker_info != null) ? marker_info.longitude : 0.0;
			
	    	float green_x, green_y;
	        Point point = new Point();
	    	// Points are projected even when invalid; each is drawn only when its valid flag is
	    	// set.
	    	projection.toPixels(new GeoPoint((int)(green_lat*1E6), (int)(green_lon*1E6)), point);
        	green_x = point.x;
        	green_y = point.y;
			
	    	float tee_x, tee_y;
	    	projection.toPixels(new GeoPoint((int)(tee_lat*1E6), (int)(tee_lon*1E6)), point);
        	tee_x = point.x;
        	tee_y = point.y;
        	
	    	float my_x, my_y;
	    	projection.toPixels(new GeoPoint((int)(golfer_lat*1E6), (int)(golfer_lon*1E6)), point);
        	my_x = point.x;
        	my_y = point.y;
        	
        	// Determine how many meters in a pixel (so we can size the accuracy and distance measures appropriately)
        	double my_screen_x, my_screen_y;
        	my_screen_x = 0;
        	my_screen_y = (int)(screen_height/2);
        	GeoPoint geopoint = projection.fromPixels((int)my_screen_x, (int)my_screen_y);
        	double pixel_latitude = geopoint.getLatitudeE6() / 1E6;
        	double pixel_longitude = geopoint.getLongitudeE6() / 1E6;

        	geopoint = map_view.getMapCenter();
        	double center_latitude = geopoint.getLatitudeE6() / 1E6;
        	double center_longitude = geopoint.getLongitudeE6() / 1E6;
        	float distance_screen_center_to_pixel = RangeFinderUtils.gpsDistance(center_latitude, center_longitude, pixel_latitude, pixel_longitude);

        	// Draw a circle at the current GPS location
        	float meters, pixel_radius;
			if (has_golfer_position) 
			{
				// Draw a circle (sized by accuracy) around the golfer's position
				if (golfer_accuracy > 0) 
				{
	        		// E.g. width 480 gives 240 pixels; a centre-to-edge distance of 120 gives 2
	        		// pixels per unit; accuracy 10 gives pixel_radius 20 and a circle of radius
	        		// 10.
	        		pixel_radius = (float)((double)half_screen_width / distance_screen_center_to_pixel * golfer_accuracy);
	           		brush.setColor(0x400000FF);	// translucent blue
				    canvas.drawCircle(my_x, my_y, pixel_radius/2, brush);

				    line_brush.setStrokeWidth(2);
				    line_brush.setColor(0x33FFFFFF);  		// translucent white
					canvas.drawCircle(my_x, my_y, pixel_radius/2, line_brush);
				    line_brush.setStrokeWidth(1);
				}
				
	    	    // Draw an image indicating the golfer's current location
				Drawable drawable = getResources().getDrawable(R.drawable.golfer);
				RectF rect = new RectF();
			    float drawable_width = drawable.getIntrinsicWidth();
			    float drawable_height = drawable.getIntrinsicHeight();
			    rect.left = my_x - drawable_width/2;
			    rect.right = my_x + drawable_width/2;
			    rect.top = my_y - drawable_height/2;
			    rect.bottom = my_y + drawable_height/2;
			    MyDrawingUtils.drawImage(drawable, rect, canvas);
			}

			// Determine how the markers should appear (left, under, not at all)
			int mode = prefs.getInt("range_finder_overlay_mode_key", OVERLAY_MODE_NONE);
			if (mode != OVERLAY_MODE_NONE)
			{
				// Show golf markers on top of satellite image
				double marker_lat, marker_lon;
	        	float distance;
	        	String message;
	        	
				// Draws the fairway as a line from the tee through fairway 2, then fairway 1, to
				// the green, skipping missing markers: with only fairway 1 present the segments
				// are tee to fairway 1 and fairway 1 to green. Each segment is a 5-pixel dark
				// green line under a 3-pixel lime line, which gives an outline.
				if (tee_is_valid && green_is_valid) 
				{
					// Draw fairway lines (if available) for user to see						
					boolean fairway_one_is_valid;
					double fairway_one_lat, fairway_one_lon;
					marker_info = RangeFinderUtils.getMarker(course, hole_index, Constants.MARKER_FAIRWAY1, 0);
					fairway_one_is_valid = (marker_info != null);
					fairway_one_lat = (marker_info != null) ? marker_info.latitude : 0.0;
					fairway_one_lon = (marker_info != null) ? marker_info.longitude : 0.0;

					boolean fairway_two_is_valid;
					double fairway_two_lat, fairway_two_lon;
					marker_info = RangeFinderUtils.getMarker(course, hole_index, Constants.MARKER_FAIRWAY2, 0);
					fairway_two_is_valid = (marker_info != null);
					fairway_two_lat = (marker_info != null) ? marker_info.latitude : 0.0;
					fairway_two_lon = (marker_info != null) ? marker_info.longitude : 0.0;

					float fairway_one_x, fairway_one_y;
					projection.toPixels(new GeoPoint((int)(fairway_one_lat*1E6), (int)(fairway_one_lon*1E6)), point);
		        	fairway_one_x = point.x;
		        	fairway_one_y = point.y;

					float fairway_two_x, fairway_two_y;
					projection.toPixels(new GeoPoint((int)(fairway_two_lat*1E6), (int)(fairway_two_lon*1E6)), point);
		        	fairway_two_x = point.x;
		        	fairway_two_y = point.y;
					
					float target_x, target_y;
					target_x = tee_x;
					target_y = tee_y;
		        	
		        	if (fairway_two_is_valid)
		        	{
		        		line_brush.setColor(0xff008000);       // WebKit "Green"
		        		line_brush.setStrokeWidth(5);
				    	canvas.drawLine(fairway_two_x, fairway_two_y, target_x, target_y, line_brush);
						line_brush.setColor(0xff00ff00);       // Lime
						line_brush.setStrokeWidth(3);
			        	canvas.drawLine(fairway_two_x, fairway_two_y, target_x, target_y, line_brush);
				        line_brush.setStrokeWidth(1);
	
				        target_x = fairway_two_x;
				        target_y = fairway_two_y;
		        	}
		        	
		        	if (fairway_one_is_valid)
		        	{
		        		line_brush.setColor(0xff008000);       // WebKit "Green"
		        		line_brush.setStrokeWidth(5);
				    	canvas.drawLine(fairway_one_x, fairway_one_y, target_x, target_y, line_brush);
						line_brush.setColor(0xff00ff00);       // Lime
						line_brush.setStrokeWidth(3);
			        	canvas.drawLine(fairway_one_x, fairway_one_y, target_x, target_y, line_brush);
				        line_brush.setStrokeWidth(1);
	
				        target_x = fairway_one_x;
				        target_y = fairway_one_y;
		        	}
		        	
	        		line_brush.setColor(0xff008000);       // WebKit "Green"
	        		line_brush.setStrokeWidth(5);
			    	canvas.drawLine(green_x, green_y, target_x, target_y, line_brush);
					line_brush.setColor(0xff00ff00);       // Lime
					line_brush.setStrokeWidth(3);
		        	canvas.drawLine(green_x, green_y, target_x, target_y, line_brush);
			        line_brush.setStrokeWidth(1);
				}
				
	    	    // Draw all the markers
	        	Course.Markers markers;
	        	// Markers of this hole; a null list is treated as empty.
	        	markers = course.markers[hole_index];
	        	ArrayList<Course.Marker> marker_list = markers.marker_list;
	        	int n = 0;
	        	if (marker_list != null)
	        		n = marker_list.size();
	        	
	        	for (int i=0; i<n; i++) 
	        	{
	        		marker_info = marker_list.get(i);

	        		// Only draw if the accuracy has been determined so it isn't displaying on the initial programmatic location 0,0
	        		if (marker_info.horizontal_accuracy >= 0)
	        		{
		    			marker_lat = marker_info.latitude;
		            	marker_lon = marker_info.longitude;
		            	
		            	// Draw the marker on the map
		                point = new Point();
		            	projection.toPixels(new GeoPoint((int)(marker_lat*1E6), (int)(marker_lon*1E6)), point);
		            	float x = point.x;
		            	float y = point.y;
		            	
		            	// The green and tee markers are drawn separately with their own images
		            	if (marker_info.type != Constants.MARKER_CENTER_OF_GREEN && marker_info.type != Constants.MARKER_FURTHEST_TEE)
		            	{
			        		Drawable image;
			        		// Green edge markers, fairway markers and all other types each get
			        		// their own icon.
			        		if (marker_info.type == Constants.MARKER_BACK_OF_GREEN || marker_info.type == Constants.MARKER_FRONT_OF_GREEN)
			        			image = getResources().getDrawable(R.drawable.green_marker);
			        		else if (marker_info.type == Constants.MARKER_FAIRWAY1 || marker_info.type == Constants.MARKER_FAIRWAY2)
			        			image = getResources().getDrawable(R.drawable.fairway_marker);
			        		else
			        			image = getResources().getDrawable(R.drawable.red_marker);
			            	
							RectF rect = new RectF();
						    float drawable_width = image.getIntrinsicWidth();
						    float drawable_height = image.getIntrinsicHeight();
						    rect.left = x - drawable_width/2;
						    rect.right = x + drawable_width/2;
						    rect.top = y - drawable_height/2;
						    rect.bottom = y + drawable_height/2;
							MyDrawingUtils.drawImage(image, rect, canvas);
		            	}
						
			        	// Draw the distance to the marker
				    	if (has_golfer_position && (mode == OVERLAY_MODE_UNDER || mode == OVERLAY_MODE_LEFT))
				    	{
				        	// Determine distance and display it.
							distance = RangeFinderUtils.gpsDistance(marker_lat, marker_lon, golfer_lat, golfer_lon);

				        	message = RangeFinderUtils.distanceToText(distance, distance_units);

				        	float rf_width = screen_width;
				        	float rf_height = text_font_size;
							if (mode == OVERLAY_MODE_UNDER)
							{
						    	// Under: the text box is the full screen width, centred on the
						    	// marker and starting at its y.
						    	MyDrawingUtils.drawOutlinedText(message, (int)(x-rf_width/2), (int)y, (int)rf_width, (int)rf_height, MyDrawingUtils.ALIGNMENT_CENTER, text_font_size, canvas, Color.WHITE);
							}
							else if (mode == OVERLAY_MODE_LEFT)
							{
								// Left: a line runs from the marker to the left edge, and the text
								// sits just above it at 5 pixels from the edge.
								float left = 5;

					    		// Draw a line from the text to the marker
					            line_brush.setColor(Color.BLACK);
					            line_brush.setStrokeWidth(1);
					        	canvas.drawLine(x, y, left, y, line_brush);

						    	MyDrawingUtils.drawOutlinedText(message, (int)left, (int)(y-rf_height), (int)rf_width, (int)rf_height, MyDrawingUtils.ALIGNMENT_LEFT, text_font_size, canvas, Color.WHITE);
							}
				    	}	
	        		}
	            }
			}
	        	
        	// Draw the distance circles around the green
        	boolean show_circles;
        	show_circles = prefs.getBoolean("show_circles_key", false);
        	
    		float green_circle_distance = 50.0f;
			// Six circles round the green at 50, 100, … 300 in the chosen units, converted to
			// meters and scaled like the accuracy circle. Each has a translucent black 3-pixel
			// outline under a 1-pixel coloured line: green for the first, red, white and light
			// blue for the next three, and green again for the last two.
			if (green_is_valid && show_circles)
			{
               	for (int i = 0; i < 6; i++) {
	        		meters = RangeFinderUtils.convertDistanceToMeters(distance_units, green_circle_distance);
	    	    	pixel_radius = (float)((double)half_screen_width / distance_screen_center_to_pixel * meters);

	    	    	line_brush.setStrokeWidth(3);
	    	    	line_brush.setColor(0x55000000);  // Black with ~33% opacity (in hex, alpha goes from 00 = fully transparent to ff = fully opqaue)
	    			canvas.drawCircle(green_x, green_y, pixel_radius, line_brush); 

      	        		line_brush.setColor(0xff00ff00);  // non-transparent Green
      		    		if (i == 1)
      		    			line_brush.setColor(0xffff0000);
      		    		else if (i == 2)
      		    			line_brush.setColor(0xffffffff);
      		    		else if (i == 3)
      		    			line_brush.setColor(0xff7f7fff);
			        line_brush.setStrokeWidth(1);
			        canvas.drawCircle(green_x, green_y, pixel_radius, line_brush); 

	    			green_circle_distance += 50.0f;
               	}
			}

			// Draw the layup lines from the green to the layup point and from there to the golfer
			if (green_is_valid && has_layup_point && has_golfer_position)
			{
    			line_brush.setColor(0x55000000);  // Black with ~33% opacity (in hex, alpha goes from 00 = fully transparent to ff = fully opqaue)
				line_brush.setStrokeWidth(4);
				canvas.drawLine(green_x, green_y, layup_point.x, layup_point.y, line_brush);
				canvas.drawLine(layup_point.x, layup_point.y, my_x, my_y, line_brush);
		        line_brush.setColor(Color.WHITE);
				line_brush.setStrokeWidth(2);
		        canvas.drawLine(green_x, green_y, layup_point.x, layup_point.y, line_brush);
				canvas.drawLine(layup_point.x, layup_point.y, my_x, my_y, line_brush);
		        
				// Draw green-to-layup-point distance and golfer-to-layup-point distance 
				float distance_from_green_to_layup_point;
				float distance_from_layup_point_to_golfer;
		    	// Distances use the last touched geographic position together with the green and
		    	// the golfer.
		    	distance_from_green_to_layup_point = RangeFinderUtils.gpsDistance(green_lat, green_lon, finger_latitude, finger_longitude);
		    	distance_from_layup_point_to_golfer = RangeFinderUtils.gpsDistance(finger_latitude, finger_longitude, golfer_lat, golfer_lon);

		       	String message1 = RangeFinderUtils.distanceToText(distance_from_green_to_layup_point, distance_units);
		       	String message2 = RangeFinderUtils.distanceToText(distance_from_layup_point_to_golfer, distance_units);

				float y1, y2, x1, x2;
				float rf_width = screen_width;
				float rf_height = layup_font_size;
				// Labels sit two text heights above and one below the layup point, e.g. y 400 with
				// height 80 gives 240 and 480. When the tee is above the green on screen they
				// swap, which puts the green distance below the point, on the green's side.
				y1 = layup_point.y - 2*rf_height;
				y2 = layup_point.y + 1*rf_height;
				x1 = 5;
				x2 = 5;
				if (tee_y < green_y)
				{
					float temp = y1; y1 = y2; y2 = temp;
				}
               
		    	MyDrawingUtils.drawOutlinedText(message1, (int)x1, (int)y1, (int)rf_width, (int)rf_height, MyDrawingUtils.ALIGNMENT_LEFT, layup_font_size, canvas, Color.WHITE);
		    	MyDrawingUtils.drawOutlinedText(message2, (int)x2, (int)y2, (int)rf_width, (int)rf_height, MyDrawingUtils.ALIGNMENT_LEFT, layup_font_size, canvas, Color.WHITE);

    	    	// Draw an image indicating the golfer's layup location
				Drawable layup_image = getResources().getDrawable(R.drawable.layup_normal);
				
				RectF rect = new RectF();
			    float drawable_width = layup_image.getIntrinsicWidth();
			    float drawable_height = layup_image.getIntrinsicHeight();
			    rect.left = layup_point.x - drawable_width/2;
			    rect.right = layup_point.x + drawable_width/2;
			    rect.top = layup_point.y - drawable_height/2;
			    rect.bottom = layup_point.y + drawable_height/2;
				MyDrawingUtils.drawImage(layup_image, rect, canvas);
			}
			
			// Flag icon centred on the green.
			if (green_is_valid)
			{
	    	    // Draw an image indicating the green location
				Drawable drawable = getResources().getDrawable(R.drawable.flag);
				RectF rect = new RectF();
			    float drawable_width = drawable.getIntrinsicWidth();
			    float drawable_height = drawable.getIntrinsicHeight();
			    rect.left = green_x - drawable_width/2;
			    rect.right = green_x + drawable_width/2;
			    rect.top = green_y - drawable_height/2;
			    rect.bottom = green_y + drawable_height/2;
			    MyDrawingUtils.drawImage(drawable, rect, canvas);
			}

            // Tee icon centred on the tee.
            if (tee_is_valid)
            {
    	    	// Draw an image indicating the tee location
				Drawable drawable = getResources().getDrawable(R.drawable.tee);
				RectF rect = new RectF();
			    float drawable_width = drawable.getIntrinsicWidth();
			    float drawable_height = drawable.getIntrinsicHeight();
			    rect.left = tee_x - drawable_width/2;
			    rect.right = tee_x + drawable_width/2;
			    rect.top = tee_y - drawable_height/2;
			    rect.bottom = tee_y + drawable_height/2;
			    MyDrawingUtils.drawImage(drawable, rect, canvas);
            }
            
            // With neither tee nor green marker, a translucent banner at the top explains how to
            // get the markers.
            if ((tee_is_valid == false) && (green_is_valid == false))
            {
        		String line1, line2;
        		float top;
        		
        		line1 = "Need tee and green markers.";
        		line2 = "Tap 'Settings' & 'Download' to download.";
        		
        		float line_height;
        		line_height = message_font_size*1.2f;
        		
        		top = 5; float roundrect_right, radius; roundrect_right = screen_width-10;
            	radius = 7;
    	    	brush.setColor(0xaa000000);	// translucent black
    	    	canvas.drawRoundRect(new RectF(5, top, roundrect_right, top+2*line_height), radius, radius, brush);
            	
            	brush.setColor(Color.WHITE);
            	MyDrawingUtils.drawText(line1, new RectF(5, top, roundrect_right, top+line_height), MyDrawingUtils.ALIGNMENT_CENTER, message_font_size, false, canvas, brush);
            	MyDrawingUtils.drawText(line2, new RectF(5, top+line_height, roundrect_right, top+2*line_height), MyDrawingUtils.ALIGNMENT_CENTER, message_font_size, false, canvas, brush);
            }
        	
	    	MyDrawingUtils.drawRoundedBorder(tx, ty, screen_width-1, screen_height-1, border_radius, canvas, Color.BLACK);
    	}

    }
}
