/*
 * Lets the user set up one player for a round: pick or type a name, choose front and back tees for
 * the course, and set a course or tournament handicap, then hands those choices back to the
 * caller. Start-up values come from the launching intent's extras or, after recreation, from the
 * saved state under the same keys, and onSaveInstanceState writes them back. Every change from a
 * tee spinner, the plus or minus button, a name dialog or the handicap download result updates the
 * fields and then calls updateButtons, which redraws the screen and decides whether Next is
 * enabled. Next puts the name, tee indexes and handicap on the launching intent with
 * RESULT_FIRST_USER; the back button returns RESULT_CANCELED.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RoundPlayerDialog extends Activity
{
	private String title;
	private String player_name;
	private String registered_players;
	private boolean is_tournament;
	private int num_holes;
	private boolean front_only;
	private int course_id;
	/**
	 * Tee indexes are positions in course.tees, or -1 when unset; the matching spinner positions
	 * are one higher because of the leading "unset" entry.
	 */
	private int front_tee_index;
	private int back_tee_index;
	private int course_handicap;

	private Round.OverParAve ave_struct;
	private Course course;
	private String[] registered_player_list;
	/**
	 * Copy of the registered names; passed to the name list adapter when the name list dialog is
	 * built.
	 */
	private ArrayList<String> used_names;
	
	private ArrayAdapter<String> tee_spinner_adapter;
	
	private TextView player_title;
	private TextView front_tee_text;
	private TextView back_tee_text;
	private TextView details_text;
	private TextView course_handicap_text;
	private TextView course_handicap_title;

	private EditText name_edit;
	private Spinner front_tee_spinner;
	private Spinner back_tee_spinner;
	private Button handicap_button;
	private Button minus_button;
	private Button plus_button;

	private Button name_button;
	private ImageButton back_button;
	private Button next_button;
	
	/**
	 * Read only when the message dialog is built, so it is set just before that dialog is removed
	 * and shown again.
	 */
	private String dialog_message;
	/**
	 * Dialog ids are handed to showDialog, removeDialog and dismissDialog and picked apart in
	 * onCreateDialog, so each must be distinct.
	 */
	private final int MESSAGE_DIALOG_ID = 1;
	private final int NAME_INPUT_DIALOG_ID = 2;
	private final int NAME_LIST_DIALOG_ID = 3;
	
	/**
	 * Request code matched in onActivityResult to pick up the downloaded handicap.
	 */
	private final int ACTIVITY_DOWNLOAD_HANDICAP = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.round_player_dialog);
	    
	    // Checked before anything reads course or player data; the early return skips all view
	    // setup, so no listener is ever wired in that case.
	    if(GolfCardIO.golfcardDataLoaded() == false)
		{
			Toast.makeText(this, getString(R.string.load_error), Toast.LENGTH_LONG).show();
			
			Intent intent = getIntent();
			setResult(RESULT_CANCELED, intent);
			finish();
			return;
		}

	    if (savedInstanceState == null)
	    {
	    	Bundle extras = getIntent().getExtras();
	    	
	    	title = extras.getString("title");
	    	player_name = extras.getString("player_name");
	    	registered_players = extras.getString("registered_players");
	    	is_tournament = extras.getBoolean("is_tournament");
	    	num_holes = extras.getInt("num_holes");
	    	front_only = extras.getBoolean("front_only");
	    	course_id = extras.getInt("course_id");
	    	front_tee_index = extras.getInt("front_tee_index");
	    	back_tee_index = extras.getInt("back_tee_index");
	    	course_handicap = extras.getInt("course_handicap");
	    }
	    else
	    {
	    	// Same keys that onSaveInstanceState writes, so a recreated screen resumes with the
	    	// name, tees and handicap as last edited.
	    	title = savedInstanceState.getString("title");
	    	player_name = savedInstanceState.getString("player_name");
	    	registered_players = savedInstanceState.getString("registered_players");
	    	is_tournament = savedInstanceState.getBoolean("is_tournament");
	    	num_holes = savedInstanceState.getInt("num_holes");
	    	front_only = savedInstanceState.getBoolean("front_only");
	    	course_id = savedInstanceState.getInt("course_id");
	    	front_tee_index = savedInstanceState.getInt("front_tee_index");
	    	back_tee_index = savedInstanceState.getInt("back_tee_index");
	    	course_handicap = savedInstanceState.getInt("course_handicap");
	    }

	    course = Course.getCourseById(course_id);
	    
	    // A comma-separated list of names already taken in this round; "Ann,Bob" gives two
	    // entries, and both name dialogs reject an exact match with any of them.
	    registered_player_list = registered_players.split(",");
	    
	    used_names = new ArrayList<String>();
	    
	    for(int i=0; i<registered_player_list.length; i++)
	    {
	    	used_names.add(registered_player_list[i]);
	    }
	    
		// With no name there is no history to average; ave_struct is filled later by
		// setPlayerCourseHandicap, and updateButtons reads it only while a name is set.
		if(player_name != null)
		{
			ave_struct = Round.getAverageOverPar(player_name);
		}
		
		player_title = (TextView)findViewById(R.id.player_title);
		front_tee_text = (TextView)findViewById(R.id.front_tee_text);
		back_tee_text = (TextView)findViewById(R.id.back_tee_text);
		details_text = (TextView)findViewById(R.id.details_text);
		course_handicap_text = (TextView)findViewById(R.id.course_handicap_text);
		course_handicap_title = (TextView)findViewById(R.id.course_handicap_title);
		details_text = (TextView)findViewById(R.id.details_text);

		player_title.setText(title);
		course_handicap_title.setText(is_tournament ? "Tournament Handicap" : "Course Handicap");
		
		// back_button
		back_button = (ImageButton)findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener()
		{
	         @Override
	         public void onClick(View v)
	         {
	        	Intent intent = getIntent();
	 			setResult(RESULT_CANCELED, intent);
	 			finish();
	         }
		});
		
		// next_button
		next_button = (Button)findViewById(R.id.next_button);
		next_button.setOnClickListener(new View.OnClickListener()
		{
	         @Override
	         public void onClick(View v)
	         {
	        	// The launching intent is reused as the result, so the caller gets its own extras
	        	// back with these four overwritten.
	        	Intent intent = getIntent();
				intent.putExtra("player_name", player_name);
				intent.putExtra("front_tee_index", front_tee_index);
				intent.putExtra("back_tee_index", back_tee_index);
				intent.putExtra("course_handicap", course_handicap);

	        	setResult(RESULT_FIRST_USER, intent);
				finish();
	         }
		});
		
		// name_button
		name_button = (Button)findViewById(R.id.name_button);
		name_button.setOnClickListener(new View.OnClickListener()
		{
	         @Override
	         public void onClick(View v)
	         {
	        	 ArrayList<String> player_names = Round.getAllPlayerNames();
		    	 // The list is offered only when some player names exist; otherwise the user goes
		    	 // straight to typing a new name.
		    	 if(player_names.size() > 0)
		    	 {
		    		 // show a list of player names to choose from
		    		 removeDialog(NAME_LIST_DIALOG_ID);
		    		 // removeDialog first makes onCreateDialog build the dialog again, so it shows
		    		 // the current title and player name instead of a cached copy.
		    		 showDialog(NAME_LIST_DIALOG_ID); 
		    	 }
		    	 else
		    	 {
		    		 // no one to choose from: just show the name input dialog
		    		 removeDialog(NAME_INPUT_DIALOG_ID);
		    		 showDialog(NAME_INPUT_DIALOG_ID);
		    	 }
	         }
		});
		
		// setup the adapter shared by the front and back tee spinners
	    ArrayList<String> tee_list = new ArrayList<String>();
	    // Entries are laid out as "unset" at position 0, the course's tees at 1..n, and a help
	    // entry at n+1; with 3 tees that is 5 entries and position 4 is the help entry.
	    tee_list.add("unset");
	    
	    for(int i=0; i<course.tees.size(); i++)
		{
	    	Course.Tee tee = course.tees.get(i);
			tee_list.add(tee.name);
		}
	    tee_list.add("Missing or Incorrect Tees?");
	    
	    tee_spinner_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tee_list);
	    tee_spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    // front_tee_spinner
	    front_tee_spinner = (Spinner)findViewById(R.id.front_tee_spinner);
		front_tee_spinner.setAdapter(tee_spinner_adapter); 
		// Index -1 maps to position 0, so an unset tee shows "unset".
		front_tee_spinner.setSelection(front_tee_index+1);
		front_tee_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				int num_tees = course.tees.size();
				
				// Any position up to num_tees is a real tee or "unset". Only the trailing help
				// entry falls through; it leaves front_tee_index unchanged and the spinner goes
				// back to that tee.
				if(position <= num_tees)
				{
					// Position 0 gives -1 (unset) and position 2 gives tee index 1.
					front_tee_index = position-1;
					updateButtons();
				}
				else
				{
					dialog_message = "If the tee you need is not in the list, or tee information " +
			     				 	 "(par, yardage, or handicap) is incorrect, then you can easily fix this. Just " +
			     				 	 "download the desktop application called GolfCardGpsMGR to your PC or Mac. " +
			     				 	 "You can then create or modify any tee, upload it to the GolfCard GPS server, " +
			     				 	 "and then back in this app, just tap 'Get Updates' and you'll instantly have " +
			     				 	 "the correct tee information. GolfCardGpsMGR can be found at " +
			     				 	 "www.maker.example/GolfCard/GolfCardMGR.html";

					// Removing first rebuilds the dialog so it carries the message just set.
					removeDialog(MESSAGE_DIALOG_ID);
					showDialog(MESSAGE_DIALOG_ID);
					// Moving the selection back fires this listener again with a real position,
					// which only reapplies the same index.
					front_tee_spinner.setSelection(front_tee_index+1);
				} 
			} 

			@Override
			public void onNothingSelected(AdapterView<?> parent){}
		});
	    
	    // back_tee_spinner
	    back_tee_spinner = (Spinner)findViewById(R.id.back_tee_spinner);
		back_tee_spinner.setAdapter(tee_spinner_adapter); 
		back_tee_spinner.setSelection(back_tee_index+1);
		back_tee_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				int num_tees = course.tees.size();
				
				// Same position-to-index mapping as the front spinner. The help entry leaves
				// back_tee_index unchanged and goes back to that tee.
				if(position <= num_tees)
				{
					back_tee_index = position-1;
					updateButtons();
				}
				else
				{
					dialog_message = "If the tee you need is not in the list, or tee information " +
			     				 	 "(par, yardage, or handicap) is incorrect, then you can easily fix this. Just " +
			     				 	 "download the desktop application called GolfCardGpsMGR to your PC or Mac. " +
			     				 	 "You can then create or modify any tee, upload it to the GolfCard GPS server, " +
			     				 	 "and then back in this app, just tap 'Get Updates' and you'll instantly have " +
			     				 	 "the correct tee information. GolfCardGpsMGR can be found at " +
			     				 	 "www.maker.example/GolfCard/GolfCardMGR.html";

					removeDialog(MESSAGE_DIALOG_ID);
					showDialog(MESSAGE_DIALOG_ID);
					// Same restore as the front spinner: the help entry never becomes a stored
					// index.
					back_tee_spinner.setSelection(back_tee_index+1);
				}
			} 

			@Override
			public void onNothingSelected(AdapterView<?> parent){}
		});
		
		// handicap_button
		handicap_button = (Button)findViewById(R.id.handicap_button);
		handicap_button.setOnClickListener(new View.OnClickListener()
		{
	         @Override
	         public void onClick(View v)
	         {
	        	String front_tee_name = "unset";
	        	
	        	// The -1 check keeps course.tees.get from being called with an unset index; the
	        	// name "unset" is sent instead.
	        	if(front_tee_index != -1)
	        	{
	        		Course.Tee front_tee = course.tees.get(front_tee_index);
	        		front_tee_name = front_tee.name;
	        	}
	        	
	        	String back_tee_name = "unset";
	        	
	        	if(back_tee_index != -1)
	        	{
	        		Course.Tee back_tee = course.tees.get(back_tee_index);
	        		back_tee_name = back_tee.name;
	        	}
	        	
	        	Intent intent = new Intent(RoundPlayerDialog.this, DownloadCourseHandicapDialog.class);
	        	intent.putExtra("num_holes", num_holes);
	        	intent.putExtra("front_only", front_only);
	        	intent.putExtra("course_id", course_id);
	        	intent.putExtra("player_name", player_name);
	        	intent.putExtra("front_tee_name", front_tee_name);
	        	intent.putExtra("back_tee_name", back_tee_name);
	        	// The reply arrives in onActivityResult under ACTIVITY_DOWNLOAD_HANDICAP.
	        	startActivityForResult(intent, ACTIVITY_DOWNLOAD_HANDICAP);
	         }
		});
		
		// plus_button
		plus_button = (Button)findViewById(R.id.plus_button);
		plus_button.setOnClickListener(new View.OnClickListener()
		{
	         @Override
	         public void onClick(View v)
	         {
	        	// There is no range check here; updateButtons disables this button once the value
	        	// reaches 99 (and minus at -99).
	        	course_handicap++;
	        	updateButtons();
	         }
		});
		
		// minus_button
		minus_button = (Button)findViewById(R.id.minus_button);
		minus_button.setOnClickListener(new View.OnClickListener()
		{
	         @Override
	         public void onClick(View v)
	         {
	        	course_handicap--;
	        	updateButtons();
	         }
		});
		
		// The front spinner is shown for 18 holes or a front-nine round; for a back-nine round
		// only the back spinner remains.
		if(num_holes != 18 && front_only == false)
		{
			front_tee_text.setVisibility(View.GONE);
			front_tee_spinner.setVisibility(View.GONE);
		}
		else
		{
			// For a 9-hole front-only round the single visible spinner is labelled "Tee".
			front_tee_text.setText(num_holes == 9 ? "Tee" : "Front Tee");
		}
		
		// The back spinner is hidden only for a front-only round of other than 18 holes.
		if(num_holes == 18 || front_only == false)
		{
			back_tee_text.setText("Back Tee");
		}
		else
		{
			back_tee_text.setVisibility(View.GONE);
			back_tee_spinner.setVisibility(View.GONE);
		}

		// Sets the first enabled states and texts from the values just loaded.
		updateButtons();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
        super.onActivityResult(requestCode, resultCode, intent);
             
         switch(requestCode)
         {
            case ACTIVITY_DOWNLOAD_HANDICAP:
                 // The intent extras are read only on Done, so a cancelled download leaves the
                 // handicap as it was.
                 if(resultCode == Constants.DIALOG_RESULT_OK)
                 {
                	 Bundle bundle = intent.getExtras();

                	 // Replaces any value set with plus or minus; a cancelled download never
                	 // reaches this line.
                	 course_handicap = bundle.getInt("course_handicap");
                	                  
                     updateButtons();
                 }
                 break;
         }
	}
	
	/**
	 * Redraws the name button, handicap text and details from the current fields and decides which
	 * buttons may be used; every change to name, tees or handicap ends by calling it.
	 */
	private void updateButtons()
	{
		boolean has_name = (player_name != null) ? true : false;
		boolean has_front_tee = (front_tee_index != -1) ? true : false;
		boolean has_back_tee = (back_tee_index != -1) ? true : false;
		boolean has_tees = false;
		
		// 18 holes needs both tees, a 9-hole front round needs the front tee, a 9-hole back round
		// needs the back tee; any other hole count leaves has_tees false and Next disabled.
		if(num_holes == 18 && has_front_tee && has_back_tee)
			has_tees = true;
		else if(num_holes == 9 && front_only == true && has_front_tee)
			has_tees = true;
		else if(num_holes == 9 && front_only == false && has_back_tee)
			has_tees = true;

		next_button.setEnabled(has_name && has_tees);
		name_button.setBackgroundResource(has_name ? R.drawable.green_button_large : R.drawable.red_button_large);
	
		name_button.setText(has_name ? player_name : "unset");
		
		if(player_name != null)
		{
			course_handicap_text.setText("" + course_handicap);
		
			if(is_tournament)
			{
				details_text.setText("Ask your tournament leader what your handicap should be. All tournaments are based on net score and calculated from: (strokes-handicap)-par");
			}
			else
			{
				// One decimal place, e.g. an average of 3.46 over par shows as 3.5.
				DecimalFormat number_format = new DecimalFormat("0.0");
				
				// Zero rounds of history shows nothing; one round uses the singular wording.
				if(ave_struct.rounds == 0)
				{
					details_text.setText("");
				}
				else if(ave_struct.rounds == 1)
				{
					details_text.setText("Average over par for 1 round: " + number_format.format(ave_struct.ave) + "\n\n"); 
				}
				else
				{
					details_text.setText("Average over par for last " + (ave_struct.rounds) + " rounds: " + number_format.format(ave_struct.ave) + "\n\n"); 
				}
			}
			
			// Stepping stops at -99 and 99 by disabling the button at the limit, e.g. at 99 only
			// minus stays enabled.
			minus_button.setEnabled(course_handicap > -99);
			plus_button.setEnabled(course_handicap < 99);
			
			// A handicap download needs the tee names, so it is allowed only once the tees
			// required for this round are chosen.
			handicap_button.setEnabled(has_tees);
		}
		else
		{
			course_handicap_text.setText("");
			details_text.setText("");
		
			minus_button.setEnabled(false);
			plus_button.setEnabled(false);
				
			handicap_button.setEnabled(false);
		}
	}

	/**
	 * Resets the handicap whenever a new name is picked: 0 with no name, otherwise the average
	 * over par from past rounds cast to int, which cuts toward zero, so 12.7 gives 12 and -1.5
	 * gives -1. It also refreshes ave_struct, which updateButtons needs for the details text.
	 */
	private void setPlayerCourseHandicap()
	{
		if(player_name == null)
		{
			course_handicap = 0;
		}
		else
		{
			ave_struct = Round.getAverageOverPar(player_name);
			course_handicap = (int)ave_struct.ave;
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
		// Asks for a garbage collection before the screen resumes.
		System.gc();
		
		super.onResume();
	}
	
	/**
	 * Builds the three dialogs on demand from their ids; the ids are the class constants, so
	 * another id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		AlertDialog alert = null;
		LayoutInflater inflater = null;
		View dialogLayout = null;
		
		switch (id)
		{		  
			case MESSAGE_DIALOG_ID:
				builder = new AlertDialog.Builder(this);
				builder.setMessage(dialog_message)
				   .setCancelable(false)
				    .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener()
				    {
				    	public void onClick(DialogInterface dialog, int id)
				       	{
				    		// Closing the message dialog leaves the spinner selection as already
				    		// restored by its listener.
				    		dialog.cancel();
				       	}
				    });
			
				alert = builder.create();

				dialog = alert;
				break;

			case NAME_INPUT_DIALOG_ID:
			    inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    // The name entry layout is inflated fresh each time this dialog is built, and
			    // name_edit then points at the new field used by the OK handler.
			    dialogLayout = inflater.inflate(R.layout.input_name_dialog, (ViewGroup)findViewById(R.id.layout_root));
	
			    name_edit = (EditText)dialogLayout.findViewById(R.id.name_edit);
			    
			    Button ok_button = (Button)dialogLayout.findViewById(R.id.ok_button);
			    Button cancel_button = (Button)dialogLayout.findViewById(R.id.cancel_button);
			    
			    TextView title_label = (TextView)dialogLayout.findViewById(R.id.title_label); 
			    title_label.setText(title);
			    
			    // Prefilled with the current name so the user can edit it.
			    name_edit.setText(player_name);
			    name_edit.setHint("name");
			    name_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			    
			    ok_button.setOnClickListener(new View.OnClickListener()
				{
			         @Override
			         public void onClick(View v)
			         {
			        	// Trimmed before validation and before the duplicate check, so " Ann "
			        	// counts as "Ann".
			        	String text = name_edit.getText().toString().trim();
			        	
			        	String error_message = MyTextUtils.validateInputText(text, false, false, false, null, null);
			    		if(error_message != null)
			    		{
			    			Toast.makeText(RoundPlayerDialog.this, error_message, Toast.LENGTH_LONG).show();
			    		}
			    		else
			    		{
			    			// make sure name doesn't match a name already selected
			    			boolean found_name = false;
			    			
			    			// The match is exact and case-sensitive, so "ann" is not rejected when
			    			// "Ann" is registered.
			    			for(int i=0; i<registered_player_list.length; i++)
			    			{
			    				String used_name = registered_player_list[i];
			    				
			    				if(text.equals(used_name))
			    				{
			    					found_name = true;
			    					break;
			    				}
			    			}
			    			
			    			if(found_name)
			    			{
			    				Toast.makeText(RoundPlayerDialog.this, "Name already used by another player.", Toast.LENGTH_LONG).show();
			    			}
			    			else
			    			{
			    				// The dialog closes only on a valid, unused name; on any error it
			    				// stays open with the text for correction.
			    				dismissDialog(NAME_INPUT_DIALOG_ID);
			    				
			    				player_name = text;
			    				
			    				// player_name must be set first because setPlayerCourseHandicap
			    				// reads it; the history-based handicap then replaces any value
			    				// chosen before.
			    				setPlayerCourseHandicap();
			    				
			    				updateButtons();
			    			}
			    		}
			         }
				});
			    
			    cancel_button.setOnClickListener(new View.OnClickListener()
				{
			         @Override
			         public void onClick(View v)
			         {
			        	 // Cancelling goes back to the list when saved names exist, otherwise just
			        	 // closes.
			        	 dismissDialog(NAME_INPUT_DIALOG_ID);
			        	 
			        	 ArrayList<String> player_names = Round.getAllPlayerNames();
				    	 if(player_names.size() > 0)
				    	 {
				    		 // show a list of player names to choose from
				    		 showDialog(NAME_LIST_DIALOG_ID);
				    	 }
			         }
				});

			    builder = new AlertDialog.Builder(this);
			    builder.setView(dialogLayout);
			    builder.setCancelable(false);
			    alert = builder.create();
			    
			    dialog = alert;
			    break;
			    
			case NAME_LIST_DIALOG_ID:
				inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				dialogLayout = inflater.inflate(R.layout.name_list_dialog, (ViewGroup)findViewById(R.id.layout_root));
				
				ListView name_list = (ListView) dialogLayout.findViewById(R.id.name_list);
				Button new_name_button = (Button)dialogLayout.findViewById(R.id.new_name_button);
				Button cancel_button2 = (Button)dialogLayout.findViewById(R.id.cancel_button);

				title_label = (TextView)dialogLayout.findViewById(R.id.title_label); 
				title_label.setText(title);

				// fill the list view with all player names
				ArrayList<String> player_names = Round.getAllPlayerNames();
				// The adapter is given the list view and the names taken in this round.
				new NameListAdapter(this, name_list, player_names, used_names);

				name_list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// Fetched again and indexed by the clicked position, which relies on
						// getAllPlayerNames returning the same order as the list built above.
						ArrayList<String> player_names = Round.getAllPlayerNames();
						
						String name = player_names.get(position);
						
						// make sure name doesn't match a name already selected
		    			boolean found_name = false;
		    			
		    			for(int i=0; i<registered_player_list.length; i++)
		    			{
		    				String used_name = registered_player_list[i];
		    				
		    				if(name.equals(used_name))
		    				{
		    					found_name = true;
		    					break;
		    				}
		    			}
		    			
		    			if(found_name)
		    			{
		    				// A taken name leaves the list open so another can be chosen.
		    				Toast.makeText(RoundPlayerDialog.this, "Name already used by another player.", Toast.LENGTH_LONG).show();
		    			}
		    			else
		    			{
		    				player_name = name;
		    		    
		    		    	setPlayerCourseHandicap();
		    		    	
		    		    	updateButtons();
			    			
		    		    	dismissDialog(NAME_LIST_DIALOG_ID);
		    			}
					}
				});
				
				new_name_button.setOnClickListener(new View.OnClickListener()
				{
			         @Override
			         public void onClick(View v)
			         {
			        	dismissDialog(NAME_LIST_DIALOG_ID);
			    		// Switches from the list to typing a name; the list dialog is only
			    		// dismissed, so it can be shown again from the input dialog's cancel.
			    		showDialog(NAME_INPUT_DIALOG_ID);
			         }
				});

				cancel_button2.setOnClickListener(new View.OnClickListener()
				{
			         @Override
			         public void onClick(View v)
			         {
			        	 // Leaves the current name, tees and handicap unchanged.
			        	 dismissDialog(NAME_LIST_DIALOG_ID);
			         }
				});
				builder = new AlertDialog.Builder(this);
			    builder.setView(dialogLayout);
			    builder.setCancelable(false);
			    alert = builder.create();
			    
			    dialog = alert;
			    break;
		}
		
		return dialog;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Keys match those read in onCreate; dialog_message and open dialogs are not saved here.
		outState.putString("title", title);
		outState.putString("player_name", player_name);
		outState.putString("registered_players", registered_players);
    	outState.putBoolean("is_tournament", is_tournament);
    	outState.putInt("num_holes", num_holes);
    	outState.putBoolean("front_only", front_only);
    	outState.putInt("course_id", course_id);
    	outState.putInt("front_tee_index", front_tee_index);
    	outState.putInt("back_tee_index", back_tee_index);
    	outState.putInt("course_handicap", course_handicap);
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
