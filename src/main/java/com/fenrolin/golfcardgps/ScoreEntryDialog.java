/*
 * Edits one hole's strokes, putts and up to three side-game values for every player of a round,
 * then saves them and, for tournament rounds, uploads them. When the screen first opens, each
 * player's values for the hole are copied from the per-hole lists into the player's temp fields.
 * The plus and minus buttons change only those temp fields, and updateButtons redraws the current
 * player after every change. Done copies all players' temp values back into the lists and saves
 * the round files. For a tournament it then runs run() on a worker thread, whose result reaches
 * thread_handler on the UI thread and either closes the screen or shows an error dialog.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolin.golfcardgps.HttpRequests.CommunicationResponse;
import com.fenrolin.golfcardgps.Round.Player;

import java.text.DecimalFormat;

/**
 * Implements Runnable so that startThread can pass the activity itself to a Thread, making run()
 * the upload body with access to the same round and handler.
 */
public class ScoreEntryDialog extends Activity implements Runnable {
	/**
	 * Dialog id shared by showDialog, removeDialog and onCreateDialog for the upload error
	 * message.
	 */
	private final int MESSAGE_DIALOG_ID = 1;
    private TextView player_text;
    private TextView hole_text;    
    private TextView par_text;
    private TextView distance_text;
    private TextView ave_strokes_text;
    private Button strokes_minus_button;
    private TextView strokes_value_text;
    private Button strokes_plus_button;
    private TextView ave_putts_text;
    private Button putts_minus_button;
    private TextView putts_value_text;
    private Button putts_plus_button;
    private LinearLayout sg1_layout;
    private TextView sg1_title;
    private TextView sg1_value_text;
    private Button sg1_minus_button;
    private Button sg1_plus_button;
    private LinearLayout sg2_layout;
    private TextView sg2_title;
    private TextView sg2_value_text;
    private Button sg2_minus_button;
    private Button sg2_plus_button;
    private LinearLayout sg3_layout;
    private TextView sg3_title;
    private TextView sg3_value_text;
    private Button sg3_minus_button;    
    private Button sg3_plus_button;
    private ImageButton prev_button;
    private ImageButton next_button;
    private Button done_button;
    private Button cancel_button;
    /**
     * Key passed to Round.getRoundByDate to find the round, read from the intent extras on first
     * launch and from the saved state after recreation.
     */
    private int round_date;
    /**
     * Index into round.players of the player on screen; the prev and next buttons keep it within 0
     * to size-1.
     */
    private int player_index;
    /**
     * Zero-based index into every per-hole array, such as score_list and par_list, and shown to
     * the user plus one.
     */
    private int hole_index;
    private Round round;
    /**
     * Set by any plus or minus press and restored after recreation; Done stays disabled until it
     * is true.
     */
    private boolean info_changed;
    
	/**
	 * Created in startThread and dismissed by thread_handler, which only receives messages from
	 * run(), so it exists before any message arrives.
	 */
	private ProgressDialog progress_dialog;
	/**
	 * Text that onCreateDialog puts into the error dialog; it must be set before showDialog is
	 * called.
	 */
	private String dialog_message;	
	private Handler thread_handler;	

	public ScoreEntryDialog () {
		super();
		// Built in the constructor with the no-argument Handler, so it binds to the Looper of the
		// thread creating the activity, and handleMessage runs there rather than on the upload
		// thread.
		thread_handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg == null)
					return;
				
				Bundle msg_data = msg.getData();
				String msg_type = msg_data.getString("Message Type");
				String msg_text = msg_data.getString("Message Text");
				// Both message types end the upload, so the progress dialog is closed before
				// either an error dialog is shown or the activity finishes.
				progress_dialog.dismiss();
				
				if (msg_type.equals("Error")) {
					dialog_message = msg_text + "\n\nUploading your scores failed but an upload will automatically retry the next time you score a hole, or you can just go to the leaderboard view and tap the refresh icon.";
					// A managed dialog is cached after its first creation, so removing it first
					// makes onCreateDialog rebuild it with the current dialog_message.
					removeDialog(MESSAGE_DIALOG_ID);
					showDialog(MESSAGE_DIALOG_ID);
				} else if (msg_type.equals("Success")) {
					finish(); // Upload was successful so close the dialog
				}
			}
		};		
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);	// Disables title above dialog
    	setContentView(R.layout.score_entry_dialog);
    	
        /* Check that GolfCard data is loaded correctly. */
        if (!GolfCardIO.golfcardDataLoaded()) {
            Toast.makeText(this, this.getString(R.string.load_error), Toast.LENGTH_LONG).show();
            finish(); // Abort since data was not loaded correctly
            return;
        }
        
		// Only a fresh launch reloads the temp values from the saved lists. After recreation the
		// temp fields still hold the unsaved edits, because they live on the shared Player objects
		// rather than in the bundle.
		boolean init_players = false;
		
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();            
            round_date = extras.getInt("round_date");
            player_index = extras.getInt("player_index");
            hole_index = extras.getInt("hole_index");
            info_changed = false;
            init_players = true;
        } else {
            round_date = savedInstanceState.getInt("round_date");
            player_index = savedInstanceState.getInt("player_index");
            hole_index = savedInstanceState.getInt("hole_index");
            info_changed = savedInstanceState.getBoolean("info_changed");
        }
        
        /* Pull in the correct round object */
        round = Round.getRoundByDate(round_date);
        // A date that matches no loaded round leaves nothing to edit, so the screen closes before
        // any view is touched.
        if (round == null) {
            Toast.makeText(this, "Failed to find round information. Try restarting GolfCard.", Toast.LENGTH_LONG).show();
            finish(); // Abort since round select does not match any round in the round list
            return;
        }	
        
        /* Copy this hole's values into the temp variables that are edited until Done is pressed */
        if (init_players) {
	        // Copies every player's values, not just the first player's, so prev and next can move
	        // between players without losing edits before Done is pressed.
	        for (int i = 0; i < round.players.size(); ++i) {
	        	Player temp_player = round.players.get(i);
	            temp_player.temp_score = temp_player.score_list[hole_index];
	            temp_player.temp_putts = temp_player.putts_list[hole_index];
	            temp_player.temp_sg1 = temp_player.sg1_list[hole_index];
	            temp_player.temp_sg2 = temp_player.sg2_list[hole_index];
	            temp_player.temp_sg3 = temp_player.sg3_list[hole_index];
	        }
        }
        
        // Get pointers to all the objects
        player_text = (TextView)findViewById(R.id.player_text);
        hole_text = (TextView)findViewById(R.id.hole_text);        
        par_text = (TextView)findViewById(R.id.par_text);
        distance_text = (TextView)findViewById(R.id.distance_text);
        ave_strokes_text = (TextView)findViewById(R.id.ave_strokes_text);
        strokes_minus_button = (Button)findViewById(R.id.strokes_minus_button);
        strokes_value_text = (TextView)findViewById(R.id.strokes_value_text);
        strokes_plus_button = (Button)findViewById(R.id.strokes_plus_button);
        strokes_minus_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Player player = round.players.get(player_index);
				player.temp_score -= 1;
				// Strokes never go below 0, and 0 means no score yet, which updateButtons shows as
				// a blank field.
				if (player.temp_score < 0) player.temp_score = 0;
				info_changed = true;				
				updateButtons();
			}        	
        });
        strokes_plus_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Player player = round.players.get(player_index);
				// The first plus on an empty score jumps straight to par. For example, on a par-4
				// hole 0 becomes 4, and the next press gives 5. The value is capped at 99.
				if (player.temp_score == 0) { // just pressed plus for the first time (start at par)
					player.temp_score = player.par_list[hole_index];
				} else {
					player.temp_score += 1;
				}
				if (player.temp_score > 99) player.temp_score = 99;
				info_changed = true;
				updateButtons();
			}        	
        });
        ave_putts_text = (TextView)findViewById(R.id.ave_putts_text);
        putts_minus_button = (Button)findViewById(R.id.putts_minus_button);
        putts_value_text = (TextView)findViewById(R.id.putts_value_text);
        putts_plus_button = (Button)findViewById(R.id.putts_plus_button);
        putts_minus_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Player player = round.players.get(player_index);
				player.temp_putts -= 1;
				// Putts also stop at 0, but unlike strokes a 0 is shown as "0" rather than blank.
				if (player.temp_putts < 0) player.temp_putts = 0;
				info_changed = true;
				updateButtons();
			}	        	
        });
        putts_plus_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Player player = round.players.get(player_index);
				player.temp_putts += 1;
				if (player.temp_putts > 99) player.temp_putts = 99;
				info_changed = true;
				updateButtons();
			}        	
        });
        
        sg1_layout = (LinearLayout)findViewById(R.id.sg1_layout);
        sg1_title = (TextView)findViewById(R.id.sg1_title);
        sg1_value_text = (TextView)findViewById(R.id.sg1_value_text);
        sg1_minus_button = (Button)findViewById(R.id.sg1_minus_button);
        sg1_plus_button = (Button)findViewById(R.id.sg1_plus_button);
        if (!round.sidegame1_active) {
        	sg1_layout.setVisibility(View.GONE);
        } else {
        	sg1_title.setText(round.sidegame1_name);
        }
        sg1_minus_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Player player = round.players.get(player_index);
				player.temp_sg1 -= 1;
				// Side-game values are signed and are clamped to the range -99 to 99.
				if (player.temp_sg1 < -99) player.temp_sg1 = -99;
				info_changed = true;
				updateButtons();
			}        	
        });
        sg1_plus_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Player player = round.players.get(player_index);
				player.temp_sg1 += 1;
				if (player.temp_sg1 > 99) player.temp_sg1 = 99;
				info_changed = true;
				updateButtons();
			}	        	
        });
        
        sg2_layout = (LinearLayout)findViewById(R.id.sg2_layout);
        sg2_title = (TextView)findViewById(R.id.sg2_title);
        sg2_value_text = (TextView)findViewById(R.id.sg2_value_text);
        sg2_minus_button = (Button)findViewById(R.id.sg2_minus_button);
        sg2_plus_button = (Button)findViewById(R.id.sg2_plus_button);
        // The second side game is shown only if the first is also active, and the third needs all
        // three. This matches the nested checks in updateButtons.
        if (!round.sidegame1_active || !round.sidegame2_active) {
        	sg2_layout.setVisibility(View.GONE);
        } else {        	
        	sg2_title.setText(round.sidegame2_name);
        }
        sg2_minus_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Player player = round.players.get(player_index);
				player.temp_sg2 -= 1;
				if (player.temp_sg2 < -99) player.temp_sg2 = -99;
				info_changed = true;
				updateButtons();
			}        	
        });
        sg2_plus_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Player player = round.players.get(player_index);
				player.temp_sg2 += 1;
				if (player.temp_sg2 > 99) player.temp_sg2 = 99;
				info_changed = true;
				updateButtons();
			}	        	
        });
        
        sg3_layout = (LinearLayout)findViewById(R.id.sg3_layout);
        sg3_title = (TextView)findViewById(R.id.sg3_title);
        sg3_value_text = (TextView)findViewById(R.id.sg3_value_text);
        sg3_minus_button = (Button)findViewById(R.id.sg3_minus_button);
        sg3_plus_button = (Button)findViewById(R.id.sg3_plus_button);
        if (!round.sidegame1_active || !round.sidegame2_active || !round.sidegame3_active) {
        	sg3_layout.setVisibility(View.GONE);
        } else {        	
        	sg3_title.setText(round.sidegame3_name);
        }
        sg3_minus_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Player player = round.players.get(player_index);
				player.temp_sg3 -= 1;
				if (player.temp_sg3 < -99) player.temp_sg3 = -99;
				info_changed = true;
				updateButtons();
			}        	
        });
        sg3_plus_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Player player = round.players.get(player_index);
				player.temp_sg3 += 1;
				if (player.temp_sg3 > 99) player.temp_sg3 = 99;
				info_changed = true;
				updateButtons();
			}	        	
        });
        
        prev_button = (ImageButton)findViewById(R.id.prev_button);
        prev_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Both navigation buttons do nothing at the ends of the player list, and they
				// change only which player is shown, not any values.
				if (player_index > 0) {
					player_index -= 1;
					updateButtons();
				}
			}        	
        });
        next_button = (ImageButton)findViewById(R.id.next_button);
        next_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        if (player_index < round.players.size()-1) {
		        	player_index += 1;
		        	updateButtons();
		        }
			}        	
        });
        done_button = (Button)findViewById(R.id.done_button);
        done_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Writes back the temp values of every player, so edits made to several players in
				// one visit are all committed at once.
				for (int i = 0; i < round.players.size(); ++i) {
					Player player = round.players.get(i);
					player.score_list[hole_index] = player.temp_score;
					player.putts_list[hole_index] = player.temp_putts;
					player.sg1_list[hole_index] = player.temp_sg1;
					player.sg2_list[hole_index] = player.temp_sg2;
					player.sg3_list[hole_index] = player.temp_sg3;
				}
				
				// These flags are set before saving, so the written file records that a backup
				// and, for tournaments, an upload are still pending.
				round.needs_to_be_backed_up = true; // Relevant info has been changed so flag it for backup
				if (round.is_tournament) {
					round.needs_to_be_uploaded = true; // Flag the tournament scores for upload
				}
								
				// The scores are saved before any upload starts, so a failed upload loses nothing.
				// The flag needs_to_be_uploaded stays true in the saved file.
				GolfCardIO.saveRoundFile(ScoreEntryDialog.this, round);
				GolfCardIO.saveRoundListFile(ScoreEntryDialog.this);
				// Only tournament rounds upload; the screen stays open until thread_handler gets
				// the result.
				if (round.is_tournament) {
					startThread();
				} else {
					finish();
				}
			}        	
        });
        cancel_button = (Button)findViewById(R.id.cancel_button);        
        cancel_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cancel leaves the lists untouched. The temp fields may still hold edits, but the
				// next fresh launch copies over them from the lists.
				finish();
			}        	
        });
        
        updateButtons();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    protected void onResume() {
    	System.gc(); // Request a garbage collection
    	super.onResume();
    	updateButtons();
    }
        
    /**
     * Redraws everything for the player at player_index from that player's temp values and the
     * round's stored data. It is called after every button press, on resume, and once at the end
     * of onCreate.
     */
    private void updateButtons() {        
        Player player = round.players.get(player_index);
        
        // Get distance units and set text value and suffix
		SharedPreferences settings = this.getSharedPreferences("GolfCard_Preferences", 0);
		// Reads the unit setting and defaults to yards when none is stored; any value other than
		// meters or yards is labelled feet.
		int distance_units = settings.getInt("distance_units_key", Constants.UNITS_YARDS);
		String distance_str;
		if (distance_units == Constants.UNITS_METERS) {
			distance_str = "meters";
		} else if (distance_units == Constants.UNITS_YARDS) {
			distance_str = "yards";
		} else {
			distance_str = "feet";
		}

		float distance_in_m = player.distance_list[hole_index];
		// The int cast drops any fraction of the converted distance, so for example 152.9 is shown
		// as 152.
		int distance = (int)RangeFinderUtils.convertDistance(distance_units, distance_in_m);
		
		// Calculate averages
		float ave_strokes = Round.getAveStrokes(round, player, hole_index);
		float ave_putts = Round.getAvePutts(round, player, hole_index);
		
		// Format cell text using DecimalFormat class
		DecimalFormat number_format = new DecimalFormat("0.0");
		
        player_text.setText("Player: " + player.name);
        hole_text.setText("Hole: " + (hole_index + 1));        
        par_text.setText("Par: " + player.par_list[hole_index]);
        distance_text.setText(distance + " " + distance_str);
        strokes_value_text  = (TextView)findViewById(R.id.strokes_value_text);
        ave_strokes_text = (TextView)findViewById(R.id.ave_strokes_text);
        strokes_minus_button = (Button)findViewById(R.id.strokes_minus_button);
        strokes_plus_button = (Button)findViewById(R.id.strokes_plus_button);
        
        // The minus button is disabled, unfocusable and drawn inactive once the value reaches its
        // floor of 0.
        strokes_minus_button.setEnabled(player.temp_score > 0);
        strokes_minus_button.setFocusable(player.temp_score > 0);
        strokes_minus_button.setBackgroundResource(player.temp_score > 0 ? R.drawable.minus_button : R.drawable.minus_inactive);
        // A stroke count of 0 is shown as an empty field, while putts are shown whenever they are
        // 0 or more.
        strokes_value_text.setText(player.temp_score > 0 ? "" + player.temp_score : "");
        ave_strokes_text.setText(ave_strokes < 0 ? "-" : number_format.format(ave_strokes));
        
        putts_minus_button.setEnabled(player.temp_putts > 0);
        putts_minus_button.setFocusable(player.temp_putts > 0);
        putts_minus_button.setBackgroundResource(player.temp_putts > 0 ? R.drawable.minus_button : R.drawable.minus_inactive);
        putts_value_text.setText(player.temp_putts >= 0 ? "" + player.temp_putts : "");
        ave_putts_text.setText(ave_putts < 0 ? "-" : number_format.format(ave_putts));
        
        // The checks are nested in the same way the layouts were hidden in onCreate, so hidden
        // rows are never updated.
        if (round.sidegame1_active) {
        	sg1_minus_button.setEnabled(player.temp_sg1 > -99);
        	sg1_minus_button.setFocusable(player.temp_sg1 > -99);
        	sg1_minus_button.setBackgroundResource(player.temp_sg1 > -99 ? R.drawable.minus_button : R.drawable.minus_inactive);
        	sg1_value_text.setText("" + player.temp_sg1);
        	
        	if (round.sidegame2_active) {
	            sg2_minus_button.setEnabled(player.temp_sg2 > -99);
	            sg2_minus_button.setFocusable(player.temp_sg2 > -99);
	            sg2_minus_button.setBackgroundResource(player.temp_sg2 > -99 ? R.drawable.minus_button : R.drawable.minus_inactive);
	            sg2_value_text.setText("" + player.temp_sg2);
	            
	            if (round.sidegame3_active) {
	                sg3_minus_button.setEnabled(player.temp_sg3 > -99);
	                sg3_minus_button.setFocusable(player.temp_sg3 > -99);
	                sg3_minus_button.setBackgroundResource(player.temp_sg3 > -99 ? R.drawable.minus_button : R.drawable.minus_inactive);
	                sg3_value_text.setText("" + player.temp_sg3);
	            }
        	}
        }
        
        // Prev and next are disabled at the ends of the list, and Done is enabled only after at
        // least one value has changed.
        prev_button.setEnabled(player_index > 0);
        next_button.setEnabled(player_index < round.players.size()-1);
        done_button.setEnabled(info_changed);
    }

	/**
	 * Packs the type and text under the two Bundle keys that thread_handler reads. A type of
	 * "Error" or "Success" selects what the handler does.
	 */
	private void sendMessageToMainThread (Handler handler, String msg_type, String msg_text) {
		Message thread_message = new Message();
		Bundle message_bundle = new Bundle();
		message_bundle.putString("Message Type", msg_type);
		message_bundle.putString("Message Text", msg_text);
		thread_message.setData(message_bundle);
		handler.sendMessage(thread_message);
	}
	
	/**
	 * Runs on the worker thread and uploads each player in list order, stopping at the first
	 * failed response. Only when every upload succeeds does it clear needs_to_be_uploaded, save
	 * the files again and send "Success". A failure sends "Error" and leaves the flag set in the
	 * file saved by Done.
	 */
	public void run() {
		String msg_text = null;

		for (int i = 0; i < round.players.size(); ++i) {
			Player player = round.players.get(i);
			CommunicationResponse response = HttpRequests.uploadTournamentScores(round, player);
			if (!response.successful) {
				msg_text = "Error Uploading Scores:\n" + player.name + ": " + response.error_message;
				sendMessageToMainThread(thread_handler, "Error", msg_text);				
				break; // Stop uploading after the first failure
			}
		}

		// msg_text is still null only if no player's upload failed.
		if (msg_text == null) {
			round.needs_to_be_uploaded = false; // Uploads completed successfully, clear flag
			GolfCardIO.saveRoundFile(ScoreEntryDialog.this, round);
			GolfCardIO.saveRoundListFile(ScoreEntryDialog.this);
			sendMessageToMainThread(thread_handler, "Success", "");
		}
	}
	
	private void startThread() {
        //Create and show the progress dialog
        progress_dialog = ProgressDialog.show(this, "", "Uploading scores...", true, false);
						
		//Create a new thread that uploads the scores
		Thread upload_thread = new Thread(this);
	    // The new thread runs this activity's run() method.
	    upload_thread.start();
	}
	
    /**
     * Builds only the upload error dialog; any other id returns null.
     */
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog = null;
        
        switch(id) {
        case MESSAGE_DIALOG_ID:
            builder.setMessage(dialog_message)
            .setCancelable(false)
            .setNegativeButton(this.getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel(); // Hide this dialog
                    finish();
                }
            });
            dialog = builder.create();
            break;

        default:
            dialog = null;
        }
        return dialog;
    }
    
    @Override
    protected void onSaveInstanceState (Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// round.round_date is saved together with the index and change flag so that onCreate can
    	// find the same round and position again. The temp values themselves are not stored here.
    	outState.putInt("round_date", round.round_date);
    	outState.putInt("player_index", player_index);
    	outState.putInt("hole_index", hole_index);
    	outState.putBoolean("info_changed", info_changed);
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
