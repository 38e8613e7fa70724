/*
 * Shows where the buddy named in preferences is, on a satellite map, together with that buddy's
 * facility, course, hole and latest message. While the screen is resumed, a handler timer fires
 * every 20 seconds and starts a worker thread. The thread fetches a comma-separated record from
 * the server and parses it into this activity's fields. It then messages a UI-thread handler,
 * which refreshes the labels, recentres the map and moves the golfer marker. The worker thread and
 * UI thread share these fields, which are also saved to and restored from the instance bundle. The
 * ad banner follows a preferences check, and a reminder dialog offers ad removal once two days
 * have passed since the stored countdown start.
 */
package com.fenrolin.golfcardgps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BuddyLocation extends MapActivity implements Runnable
{
//  PLUMBING
	private TextView buddy_label;
	private TextView course_label;
	private TextView message_header_label;
	private TextView message_label;
	private TextView updates_label;

	private MapView                satellite_view;
	private MyLocationOverlay      location_overlay;
	
	private ImageButton back_button;

	private AdView ad;
	
	private Button remove_ad_button;
	/**
	 * Dialog id passed to removeDialog/showDialog and matched in onCreateDialog to build the
	 * ad-removal reminder.
	 */
	static final int RECOMEND_AD_REMOVAL_DIALOG_ID = 3;

//  DATA
	private double  latitude;
	private double  longitude;
	private String  facility;
	private String  course;
	private int     hole;
	private String  message;
	/**
	 * An empty string means the last message carried no usable stamp; populateWidgetFields then
	 * shows the header without a date.
	 */
	private String  date_text;
	
	/**
	 * Copied from preferences once in onCreate and read by the worker thread on every fetch, so a
	 * name changed later is only picked up when the activity is created again.
	 */
	private String active_buddy_name;
	
//  TIMER
	private Handler             timer_handler = new Handler();
	/**
	 * Delay between fetches; the updates label derives its text from it, 20000 / 1000 = 20
	 * seconds.
	 */
	private long                frame_interval_in_millis = 20000;
	/**
	 * Read by one_shot_timer after each fetch to decide whether to schedule the next one.
	 */
	private boolean             timer_active;

//  INTERNET
	private String  error_message;  //NULL implies no errors

	
//  SATELLITE IMAGE STUFF
	protected boolean isRouteDisplayed()
	{
		// MapActivity requires this; false because no route is drawn on the map.
		return false;
	}

	protected boolean isLocationDisplayed()
	{
		return false;
	}

	
	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.buddy_location);
	
		timer_active = false;
		
		// On a fresh start, placeholder text shows until the first download, and
		// latitude/longitude of 0.0 centre the map at 0,0 until then.
		if (b == null)
		{
			message = "Downloading...";
			date_text = "";

			facility = "Downloading...";
			course = "";
			hole = 0;
			latitude = 0.0;
			longitude = 0.0;

			error_message = "";  //NULL implies no errors			
		}
		else
		{
			message = b.getString("message");
			date_text = b.getString("date_text");
			
			facility = b.getString("facility");
			course = b.getString("course");
			hole = b.getInt("hole");
			latitude = b.getDouble("latitude");
			longitude = b.getDouble("longitude");
			
			error_message = b.getString("error_message");
		}
		
		this.buddy_label = (TextView) findViewById(R.id.buddy_label);
		course_label = (TextView) findViewById(R.id.course_label);
		message_header_label = (TextView) findViewById(R.id.message_header_label);
		message_label = (TextView) findViewById(R.id.message_label);
		updates_label = (TextView) findViewById(R.id.updates_label);
		// Built from frame_interval_in_millis, so changing the interval keeps this text correct.
		updates_label.setText("Checking for updates every " + (frame_interval_in_millis / 1000) + " seconds.");
		
		//SATELLITE IMAGE STUFF
		satellite_view = (MapView) findViewById(R.id.satellite_view);
		satellite_view.setSatellite(true);
		satellite_view.setTraffic(false);
		satellite_view.setStreetView(false);
	    satellite_view.setBuiltInZoomControls(true);
	
	    List<Overlay> map_overlays = satellite_view.getOverlays();
	    // Reuses the overlay already attached to the map if there is one, otherwise adds a new
	    // one; the cast expects the first overlay to be a MyLocationOverlay.
	    if (map_overlays.size() == 0)
	    {
			location_overlay = new MyLocationOverlay();
			map_overlays.add(location_overlay);
	    }
	    else
	    {
			location_overlay = (MyLocationOverlay) map_overlays.get(0);
	    }

	    location_overlay.setGolferLocation(latitude, longitude);

		MapController map_controller = satellite_view.getController();
		map_controller.setZoom(18);
		// GeoPoint takes microdegrees, so 43.123456 becomes 43123456; the int cast truncates
		// toward zero.
		map_controller.animateTo(new GeoPoint((int)(latitude * 1.e6),(int)(longitude * 1.e6)));

		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
		// This name is saved by BuddySelect before it opens this screen; the default is an empty
		// string.
		String buddy_name = prefs.getString("Buddy Name", "");
		buddy_label.setText(buddy_name);
		active_buddy_name = buddy_name;

		// get a reference to the ImageButton component in that layout
		this.back_button = (ImageButton) findViewById(R.id.back_button);
		// set a listener for the button clicks
		this.back_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// report that this Activity is finished
				BuddyLocation.this.finish();
			}
		});
		
        remove_ad_button = (Button) findViewById(R.id.remove_ad_button);
        remove_ad_button.setOnClickListener(new View.OnClickListener()
		{
    		@Override
    		public void onClick(View v)
    		{
    			Intent intent = new Intent(BuddyLocation.this, PaymentTypeScreen.class);
    			intent.putExtra("purchase_remove_ads", true);
    			startActivity(intent);
    		}
    	});
		
		ad = (AdView) findViewById(R.id.ad);
		
		populateWidgetFields();
		
		boolean hide_ads = RemoveAdsScreen.hideAds(prefs);
		if (!hide_ads)
		{
			// The reminder is only considered while ads are shown.
			checkIfTimeForAdReminder();
		}
	}

	private void startTimer()
	{
		timer_active = true;
		// Removing any pending run before posting keeps a single timer chain even if startTimer is
		// called twice; post runs the first fetch immediately.
		timer_handler.removeCallbacks(one_shot_timer);
		timer_handler.post(one_shot_timer);
	}
	
	private void stopTimer()
	{
		// Clearing the flag stops a run already in progress from rescheduling itself.
		timer_active = false;
		timer_handler.removeCallbacks(one_shot_timer);        
	}

	private void checkIfTimeForAdReminder()
	{
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefs_editor = prefs.edit();

		long current_milliseconds = System.currentTimeMillis();
		boolean countdown_started = prefs.getBoolean("Ad Countdown Started", false);
		
		// The first check only records the start time, so the reminder can appear no earlier than
		// a later creation of this screen.
		if (!countdown_started)  //first time
		{
			//set countdown_started flag and start time to the current time
			prefs_editor.putBoolean("Ad Countdown Started", true);
			prefs_editor.putLong("Countdown Start Time", current_milliseconds);
			prefs_editor.commit();
		}
		else
		{
			long prev_milliseconds = prefs.getLong("Countdown Start Time", 0);
			// A stored start time of 0 is treated as missing and is replaced by now.
			if (prev_milliseconds == 0)
			{
				//set countdown start time to the current time
				prefs_editor.putLong("Countdown Start Time", current_milliseconds);
				prefs_editor.commit();
			}
			else
			{
				//check how many days have passed
				long millisecond_diff = current_milliseconds - prev_milliseconds;
				long second_diff = millisecond_diff / 1000;
				long minute_diff = second_diff / 60;
				long hour_diff = minute_diff / 60;
				long day_diff = hour_diff / 24;
				if (day_diff >= 2)
				{
					//set countdown start time to the current time
					prefs_editor.putLong("Countdown Start Time", current_milliseconds);
					prefs_editor.commit();

					//show dialog requesting the user to purchase an ad removal pass
					removeDialog(RECOMEND_AD_REMOVAL_DIALOG_ID);  //cause dialog to get regenerated with the latest info
					showDialog(RECOMEND_AD_REMOVAL_DIALOG_ID);				
				}
			}
		}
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
		
		// Each resume triggers an immediate fetch and then repeats every interval until onPause.
		startTimer();
	}

	private Runnable one_shot_timer = new Runnable()
	{
		public void run()
		{
			// The fetch runs on its own thread, and the next run is scheduled without waiting for
			// it to finish.
			getBuddyInfo();
			
			if (timer_active == true)
			{
				timer_handler.postDelayed(one_shot_timer, frame_interval_in_millis);
			}
		}
	};
	
	private void getBuddyInfo()
	{
        Thread worker_thread = new Thread(this);
        worker_thread.start();
	}
	
	public void run()  
	{
		// Null marks success; it is only set again when the request fails.
		error_message = null;
		
		// Expected data is latitude,longitude,facility,course,hole,message. Each of the first five
		// fields ends at the next comma, so only the message may contain commas. For example,
		// "43.1,-79.2,Oak Hills,North,7,Nice shot" yields hole 7 and message "Nice shot".
		HttpRequests.CommunicationResponse response = HttpRequests.getBuddyDetails(active_buddy_name);
		if (response.successful)
		{
			String data = response.response_data;
			
			//latitude
			int comma_index = data.indexOf(",");
			// Each leading field must be followed by a comma; otherwise indexOf returns -1 and
			// substring throws on this worker thread.
			latitude = Double.parseDouble(data.substring(0, comma_index));

			//longitude
			data = data.substring(comma_index + 1);
			comma_index = data.indexOf(",");
			longitude = Double.parseDouble(data.substring(0, comma_index));
			
			//-----------------------------
			
			//facility
			data = data.substring(comma_index + 1);
			comma_index = data.indexOf(",");
			facility = data.substring(0, comma_index);

			//course
			data = data.substring(comma_index + 1);
			comma_index = data.indexOf(",");
			course = data.substring(0, comma_index);
			
			//hole
			data = data.substring(comma_index + 1);
			comma_index = data.indexOf(",");
			hole = Integer.parseInt(data.substring(0, comma_index));

			//-----------------------------
			
			//date
			data = data.substring(comma_index + 1);
			int colon_index = data.indexOf(":");
			// The message part may start with a 12-digit "yyyyMMddHHmm" stamp and a colon. Without a
			// colon at index 12, the whole remainder is the message.
			if (colon_index == -1)  //message does not follow a date
			{
				date_text = "";
				message = data;
			}
			else if (colon_index != 12)  //no date stamp, the colon is part of the message
			{
				date_text = "";
				message = data;
			}
			else
			{
				//pull out the date text and convert to a date object
				String raw_date_text = data.substring(0, 12);
				// Parses the 12 characters before the colon; if they don't parse, date_text stays
				// empty and the message is still taken after the colon.
				SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMddHHmm");
				try
				{
					Date message_date = date_format.parse(raw_date_text);
					
					SimpleDateFormat display_format;
					// The display follows the device's 24-hour setting, so a stamp at 14:15 shows
					// as "14:15" or "02:15 PM".
					if (DateFormat.is24HourFormat(this))
					{
						display_format = new SimpleDateFormat("MMM d yyyy, HH:mm");
					}
					else
					{
						display_format = new SimpleDateFormat("MMM d yyyy, hh:mm a");							
					}
					this.date_text = display_format.format(message_date);
				}
				catch (ParseException e)
				{
					this.date_text = "";
				}

				// The colon sits at index 12, so the message starts at index 13.
				message = data.substring(colon_index + 1);				
			}
		}
		else
		{
			error_message = response.error_message;
		}
		
        // thread_handler was created with the activity on the UI thread, so the widget updates
        // below run there rather than on this worker thread.
        thread_handler.sendEmptyMessage(0);
	}
	
	private Handler thread_handler = new Handler()
	{
		@Override
        public void handleMessage(Message msg)
		{
			// A failed fetch is only logged; the fields keep their previous values, so the screen
			// continues to show the last successful data.
			if (error_message != null)
			{
				System.out.println("Error with getting buddy location: " + error_message);
			}
			
			populateWidgetFields();  //sets texts
			
			updateSatelliteView();
        }
	};

	private void updateSatelliteView()
	{
		MapController map_controller = satellite_view.getController();
		// Recentres on the buddy after every fetch, even if the user has panned away.
		map_controller.animateTo(new GeoPoint((int)(latitude * 1.e6),(int)(longitude * 1.e6)));

		location_overlay.setGolferLocation(latitude, longitude);
		
		// Forces a redraw so the overlay paints the marker at its new position.
		satellite_view.invalidate();
	}
	
	private void populateWidgetFields()
	{
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", Context.MODE_PRIVATE);
		boolean hide_ads = RemoveAdsScreen.hideAds(prefs);
		
		// Visibility is reapplied on every refresh, which also undoes the temporary hiding done by
		// the reminder's Cancel button.
		ad.setVisibility(hide_ads ? View.GONE : View.VISIBLE);
		remove_ad_button.setVisibility(hide_ads ? View.GONE : View.VISIBLE);

		// Hole 0 is the placeholder before the first download, so the hole number is left blank.
		if (this.hole == 0)
		{
			this.course_label.setText("Facility: " + this.facility + "\nCourse: " + this.course + "\nHole:");
		}
		else
		{
			this.course_label.setText("Facility: " + this.facility + "\nCourse: " + this.course + "\nHole: " + this.hole);
		}
		
		if (date_text.equals(""))
		{
			this.message_header_label.setText("Last Message");
		}
		else
		{
			this.message_header_label.setText("Last Message (" + this.date_text + ")");
		}

		this.message_label.setText(this.message);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch (id)
		{
		// Built only once per removeDialog call, which checkIfTimeForAdReminder makes before each
		// show.
		case RECOMEND_AD_REMOVAL_DIALOG_ID:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Remove the ad banner and button to free up more space for the satellite image?\n\nIf you select 'Cancel' then, as a demonstration, the ad will be removed temporarily.")
				.setCancelable(false)
				.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
		    			Intent intent = new Intent(BuddyLocation.this, PaymentTypeScreen.class);
		    			intent.putExtra("purchase_remove_ads", true);
		    			startActivity(intent);
					}
				})
				.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Hides the ad only until the next populateWidgetFields call, at the
						// latest the next timer refresh about 20 seconds later.
						BuddyLocation.this.ad.setVisibility(View.GONE);
						BuddyLocation.this.remove_ad_button.setVisibility(View.GONE);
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

	
	
	//ACTIVITY MANDATED STUFF
	@Override
	protected void onSaveInstanceState(Bundle b)
	{
		super.onSaveInstanceState(b);
		// These keys match those read back in onCreate when the activity is recreated.
		b.putString("message", message);	
		b.putString("date_text", date_text);		
		b.putString("facility", facility);
		b.putString("course", course);
		b.putInt("hole", hole);
		b.putDouble("latitude", latitude);
		b.putDouble("longitude", longitude);
		b.putString("error_message", error_message);		
	}

	@Override
	protected void onPause()
	{
		// Stops the fetch cycle so no requests are made while the screen is not in the foreground.
		stopTimer();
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
	

    /**
     * Map overlay that draws a rounded frame around the map and a golfer icon at the coordinates
     * last given to setGolferLocation.
     */
    protected class MyLocationOverlay extends Overlay
    {
        
        private double golfer_lat;
        private double golfer_lon;
        
        private void setGolferLocation(double latitude, double longitude)
        {
            this.golfer_lat = latitude;
            this.golfer_lon = longitude;
        }
       
        @Override
        public void draw(Canvas canvas, MapView map_view, boolean shadow)
        {
            super.draw(canvas, map_view, shadow);
            
            // draw is called once for the shadow pass and once for the normal pass; drawing only
            // in the normal pass avoids painting everything twice.
            if (!shadow)
            {
                Projection projection = map_view.getProjection();
                
                float h = map_view.getHeight();
                float w = map_view.getWidth();
                float radius = 50;
                // Frames the whole map view with a corner radius of 50 pixels.
                MyDrawingUtils.drawRoundedBorder(0, 0, w - 1, h - 1, radius, canvas, Color.BLACK);

                Paint golfer_paint = new Paint();
                golfer_paint.setAntiAlias(true);
                
                    Paint pen = new Paint();
                    pen.setAntiAlias(true);
                    pen.setStyle(Paint.Style.STROKE);
                    pen.setStrokeWidth(1);
                        
                    //Get position on screen.
                    Point screen_point = new Point();
                    // Converts the stored degrees to microdegrees, then to screen pixels with the
                    // current projection, so the icon follows panning and zooming.
                    projection.toPixels(new GeoPoint((int)(this.golfer_lat * 1.e6), (int)(this.golfer_lon * 1.e6)), screen_point);
                    float x = screen_point.x;
                    float y = screen_point.y;

                    //draw the golfer on the screen
                    Resources res = getResources();
                    Drawable drawable;

                    drawable = res.getDrawable(R.drawable.golfer);
                    float image_w = drawable.getIntrinsicWidth();
					float image_h = drawable.getIntrinsicHeight();

                    // Centres the icon on the point: a 40x60 image at (100,200) fills 80,170 to
                    // 120,230.
                    MyDrawingUtils.drawImage(drawable, new RectF(x - image_w / 2, y - image_h / 2, x + image_w / 2, y + image_h / 2), canvas);
            }
        }
    }
}
