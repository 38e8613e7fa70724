/*
 * Shows a tournament leaderboard, fetched and emailed on a background thread, with the player
 * records turned into ranked rows in a table. startThread records which job to run, shows a
 * progress dialog and starts a thread whose body is run(). run() makes the HTTP call and posts a
 * typed Bundle to thread_handler, which dismisses the progress dialog on the UI thread. On a
 * successful fetch it then rebuilds the list and table; otherwise it shows a message dialog. To
 * email, the user picks HTML or CSV, which builds email_body, then enters an address that is
 * committed to preferences before the SEND_EMAIL thread reads it back.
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
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The activity is its own Runnable, so every worker thread runs run() on this instance and shares
 * its fields; thread_mode decides which job that run performs.
 */
public class LeaderboardScreen extends Activity implements Runnable {
	private ImageButton back_button;
	private ImageButton sync_button;
	private ImageButton email_button;
	private ImageButton info_button;
	private TextView tournament_text;
	private EditText name_edit;
	private ProgressDialog progress_dialog;
	/**
	 * These strings are read only when onCreateDialog builds a dialog, so callers set them first
	 * and then remove and re-show the dialog to rebuild it with the new text.
	 */
	private String dialog_message;
	private String confirm_text1;
	private String confirm_text2;
	/**
	 * Raw server response, written by the worker thread: player records separated by ";" with
	 * fields separated by ":", per-hole values comma separated.
	 */
	private String leaderboard_data;
	/**
	 * Ranked rows built by updateLeaderBoardList, each "rank,tiedFlag,overPar,holesPlayed,name";
	 * updateLeaderboard and the HTML email read this format.
	 */
	private String[] leaderboard_text_list;
	/**
	 * Stays null until a format button builds a body; getEmailName checks it before asking for an
	 * address.
	 */
	private String email_body = null;
	private boolean is_html;
	private TableLayout leaderboard_table;
	private final int MESSAGE_DIALOG_ID = 1;
	private final int QUESTION_DIALOG_ID = 2;
	private final int NAME_INPUT_DIALOG_ID = 3;
	/**
	 * Set on the UI thread in startThread before Thread.start, which makes the value visible to
	 * the worker when run() begins.
	 */
	private int thread_mode;
	private final int GET_LEADERBOARD = 1;
	private final int SEND_EMAIL = 2;
	
	//========================================================================
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature request must come before setContentView, so these two lines keep this
		// order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leader_board_screen);

		// get settings
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
		String tournament_name = prefs.getString("last_tournament_name_key", null);

		// setup UI elements
		tournament_text = (TextView)findViewById(R.id.tournament_text);
		tournament_text.setText(tournament_name);
		back_button = (ImageButton)findViewById(R.id.back_button);
		back_button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		sync_button = (ImageButton)findViewById(R.id.sync_button);
		sync_button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				startThread(GET_LEADERBOARD);
			}
		});
		email_button = (ImageButton)findViewById(R.id.email_button);
		email_button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// display message
				dialog_message =
					"Which type of email do you want to send:\n\n" +
					"HTML - The same information you see on the screen in a nice format that you can share with friends.\n\n" +
					"CSV - All hole by hole information for every player in a format that can be used in a spreadsheet. Good for league or tournament leaders who need to track competitions.\n\n" +
					"The next step will ask for a single email. We don't use your contacts list to protect your privacy. You can send the email to yourself, and then forward it to anyone you'd like.";
				confirm_text1 = "HTML";
				confirm_text2 = "CSV";
				// showDialog alone would reuse the cached dialog with its old message; removing it
				// first makes onCreateDialog build it again with the labels just set.
				removeDialog(QUESTION_DIALOG_ID);
				showDialog(QUESTION_DIALOG_ID);
			}
		});
		info_button = (ImageButton)findViewById(R.id.info_button);
		info_button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				dialog_message =
					"LEADERBOARD\n" +
					"This is a real time leaderboard. Each time you go to this screen, it will automatically update. Tap the sync icon to refresh it at any time. It's fun to score a hole and then go to this screen to see how you compare against the other players.\n\n" +
					"HANDICAP\n" +
					"The stroke method for all tournaments is based on full tournament handicap. You should contact the leader to ask if you should enter your course handicap or if it's a handicap differential based on the player with the lowest course handicap. If the tournament handicap is based on course handicap then you can use negative numbers. Once a player registers, they can not change thier tournament handicap.\n\n" +
					"SCORE CALCULATION\n" +
					"A player's score is equal to:\n" +
					"  (score - tournament_handicap) - par\n" +
					"The player's tournament handicap will only take effect for holes where the handicap value falls within their tournament handicap.\n\n" +
					"SCORING\n" +
					"It's up to the honor system that each player input their correct scores. Only the player who registered in the tournament can modify a score. Scores can be modified at any time by that player. The tournament leader does not have access to modify any player's scores.\n";
				removeDialog(MESSAGE_DIALOG_ID);
				showDialog(MESSAGE_DIALOG_ID);
			}
		});
		// display the leader board
		leaderboard_text_list = null;
		leaderboard_data = null;
		leaderboard_table = (TableLayout)findViewById(R.id.leaderboard_table);
		// The first fetch starts as soon as the screen is created; the table is filled later, when
		// thread_handler receives "Success".
		startThread(GET_LEADERBOARD);
	}

	// -----------------------------
	// activity callbacks
	
	protected void onStart() {
		super.onStart();
	}
	
	protected void onResume() {
		System.gc();
		super.onResume();
	}
	
	// -----------------------------
	// build list for display
	
	private void updateLeaderBoardList() {
		// Rebuilds leaderboard_text_list from leaderboard_data: it totals each player's
		// handicap-adjusted strokes, inserts the player in score order, then assigns ranks and tie
		// flags and redraws the table.
		leaderboard_text_list = null;
		if (leaderboard_data == null) {
			updateLeaderboard();
			return;
		}
		// load prefs
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
		// Defaults to 0 holes when no tournament has been stored.
		int num_holes = prefs.getInt("last_tournament_num_holes_key", 0);
		// construct a list we can sort
		String[] temp_list = leaderboard_data.split(";");
		ArrayList<String> temp_leaderboard_list = new ArrayList<String>();
		for(int i = 0; i < temp_list.length; ++i) {
			String data_text = temp_list[i];
			// The limit of -1 keeps trailing empty fields, so a record ending in empty fields
			// still counts all its positions. Fields used: 0 name, 11 course handicap, 12 pars, 13
			// hole handicaps, 14 scores.
			String[] data_list = data_text.split(":", -1);
			// Records with fewer than 15 fields are dropped entirely, unlike a bad hole list,
			// which still lists the player with zero totals.
			if (data_list.length < 15)
				continue;
			String player_name = data_list[0];
			String[] par_list = data_list[12].split(",");
			String[] handicap_list = data_list[13].split(",");
			String[] score_list = data_list[14].split(",");
			int holes_played = 0;
			int total_par = 0;
			int total_score = 0;
			// check the length of the hole data lists
			if (par_list.length != num_holes || handicap_list.length != num_holes || score_list.length != num_holes) {
				// mismatched hole data leaves the player's totals at zero
			} else {
				try {
					int course_handicap = Integer.parseInt(data_list[11]);
					// calc strokes per hole based on course handicap
					boolean[] hole_marked = new boolean[num_holes];
					int[] bonus_list = new int[num_holes];
					for(int j = 0; j < num_holes; ++j) {
						hole_marked[j] = false;
						bonus_list[j] = 0;
					}
					boolean has_negative_handicap = false;
					if (course_handicap < 0)
						has_negative_handicap = true;
					// Widened to long before taking the absolute value so Integer.MIN_VALUE does
					// not overflow; the sign is applied again after the strokes are spread.
					long total_strokes = Math.abs((long)course_handicap);
					int bonus_strokes = 0;
					// Guards the division and modulo against a zero hole count; with 0 holes
					// bonus_strokes stays 0 and the loop below is skipped.
					if (num_holes > 0) {
						// every full pass over the course gives each hole one extra stroke
						int full_passes = (int)(total_strokes / num_holes);
						for(int j = 0; j < num_holes; ++j)
							bonus_list[j] = full_passes;
						// Example: 18 holes and handicap 22 give every hole 1 stroke (22 / 18),
						// leaving 4 strokes (22 % 18) for the four holes with the lowest handicap
						// values.
						bonus_strokes = (int)(total_strokes % num_holes);
					}
					int holes_marked = 0;
					// Each pass gives one leftover stroke to the unmarked hole with the smallest
					// handicap value. Marking keeps a hole from getting two leftover strokes, and
					// the strict comparison gives ties to the earliest hole.
					while (bonus_strokes != 0) {
						int hole_index = -1;
						int min_handicap = -1;
						if (holes_marked == num_holes) {
							// mark all holes available for extra strokes
							for(int j = 0; j < num_holes; ++j)
								hole_marked[j] = false;
							holes_marked = 0;
						}
						for(int j = 0; j < num_holes; ++j) {
							if (!hole_marked[j]) {
								// get handicap for this hole
								int handicap = Integer.parseInt(handicap_list[j]);
								if (hole_index == -1 || handicap < min_handicap) {
									min_handicap = handicap;
									hole_index = j;
								}
							}
						}
						// mark this hole as having received an extra stroke
						bonus_list[hole_index] = bonus_list[hole_index] + 1;
						hole_marked[hole_index] = true;
						holes_marked = holes_marked + 1;
						--bonus_strokes;
					}
					// give player strokes
					if (has_negative_handicap) {
						for(int j = 0; j < num_holes; ++j)
							bonus_list[j] = -bonus_list[j];
					}
					// iterate through each hole score and calc total
					for(int j = 0; j < num_holes; ++j) {
						int par = Integer.parseInt(par_list[j]);
						int score = Integer.parseInt(score_list[j]);
						int bonus = bonus_list[j];
						// A score of 0 or less marks an unplayed hole and is left out of all three
						// totals. Example: score 5, par 4, one stroke counts as 4 against par 4,
						// which is even.
						if (score > 0) {
							total_score += (score - bonus);
							total_par += par;
							holes_played += 1;
						}
					}
				} catch (NumberFormatException e) {
					// unreadable hole data leaves the player's totals at zero
					holes_played = 0;
					total_par = 0;
					total_score = 0;
				}
			}
			// create string to represent this players data
			int over_par = total_score - total_par;
			String item_text = over_par + "," + holes_played + "," + player_name;
			// place player into correct place
			int j = 0;
			for(/**/; j < temp_leaderboard_list.size(); ++j) {
				String entry_text = temp_leaderboard_list.get(j);
				String[] entry_data = entry_text.split(",");
				int over_par2 = Integer.parseInt(entry_data[0]);
				if (over_par <= over_par2)
					break;
			}
			temp_leaderboard_list.add(j, item_text);
		}
		// iterate list, assign ranks and detect ties
		int previous_rank = 0;
		int current_rank = 0;
		// The sentinel is far below any real total, so the first player never matches it as a tie.
		int previous_score = -99999999;
		ArrayList<String> temp_leaderboard_list2 = new ArrayList<String>();
		for(int j = 0; j < temp_leaderboard_list.size(); ++j) {
			String player1_text = temp_leaderboard_list.get(j);
			String[] player1_data = player1_text.split(",");
			int over_par1 = Integer.parseInt(player1_data[0]);
			String player2_text = null;
			int over_par2 = 0;
			if (j < temp_leaderboard_list.size() - 1) {
				player2_text = temp_leaderboard_list.get(j+1);
				String[] player2_data = player2_text.split(",");
				over_par2 = Integer.parseInt(player2_data[0]);
			}
			++current_rank;
			boolean is_tied = false;
			// A player equal to the previous score is tied and keeps the earlier rank; otherwise
			// the player starts a new rank and is tied only if the next player has the same score.
			if (over_par1 == previous_score) {
				is_tied = true;
			} else {
				previous_score = over_par1;
				previous_rank = current_rank;
				if (player2_text != null && over_par1 == over_par2)
					is_tied = true;
			}
			// Prefixes rank and a 1/0 tie flag to "overPar,holes,name", giving the five fields
			// updateLeaderboard splits.
			String item_text = previous_rank + "," + (is_tied ? 1 : 0) + "," + player1_text;
			temp_leaderboard_list2.add(j, item_text);
		}
		// recreate main list
		leaderboard_text_list = new String[temp_leaderboard_list2.size()];
		for(int j = 0; j < temp_leaderboard_list2.size(); ++j) {
			leaderboard_text_list[j] = temp_leaderboard_list2.get(j);
		}
		// update display
		updateLeaderboard();
	}
	
	/**
	 * Adds one text cell to a row; callers pass the matching header's width so the row's columns
	 * line up with the header row.
	 */
	private void addTableItem(String text, int width, int text_size, int text_color, int bg_color, int gravity, TableRow table_row) {
		TextView text_view = new TextView(this);
		text_view.setText(text);
		text_view.setTextColor(text_color);
		text_view.setBackgroundColor(bg_color);
		text_view.setTextSize(text_size);
		text_view.setWidth(width);
		text_view.setGravity(gravity);
		TableRow.LayoutParams layout_params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		layout_params.setMargins(0, 0, 0, 0);
		table_row.addView(text_view, layout_params);
	}

	private void addSeparator(TableLayout table) {
		View separator = new View(this);
		ViewGroup.LayoutParams layout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		separator.setLayoutParams(layout_params);
		// A 1-pixel-high grey line spanning the table's width, placed after each player row.
		separator.setBackgroundColor(0xff909090);
		table.addView(separator);
	}

	/**
	 * Redraws the table from leaderboard_text_list alone: it clears all rows, then adds one row
	 * and one separator per entry, in list order.
	 */
	private void updateLeaderboard() {
		final int BLACK = 0xff000000;
		// Alpha 0x7f makes this white half transparent, so rank and holes cells are tinted while
		// name and score cells (color 0x0) are fully transparent.
		final int WHITE = 0x7fffffff;
		final int GREEN = 0xff007f00;
		final int RED = 0xffff0000;
		// --- remove leaders rows ---
		leaderboard_table.removeAllViews();
		// get current number of hole
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
		int num_holes = prefs.getInt("last_tournament_num_holes_key", 0);
		// get widths of table items
		TextView rank_header = (TextView)findViewById(R.id.rank_header);
		TextView name_header = (TextView)findViewById(R.id.name_header);
		TextView holes_header = (TextView)findViewById(R.id.holes_header);
		// Header views come from the screen layout; their current widths size each cell in the
		// rows built below.
		TextView score_header = (TextView)findViewById(R.id.score_header);
		// loop through each player and add them
		final int align = Gravity.CENTER_HORIZONTAL;
		for(int i = 0; i < leaderboard_text_list.length; ++i) {
			String[] player_data = leaderboard_text_list[i].split(",");
			// populate player data
			int rank = Integer.parseInt(player_data[0]);
			boolean is_tied = (Integer.parseInt(player_data[1]) == 1) ? true : false;
			int over_par = Integer.parseInt(player_data[2]);
			int holes_played = Integer.parseInt(player_data[3]);
			String name = player_data[4];
			// turn player data into text
			String rank_text = ((is_tied) ? "T" : "") + rank;
			String name_text = name;
			String holes_text = "" + holes_played;
			// The holes count is green only when the player has played every hole of the stored
			// course, red otherwise.
			int holes_color = GREEN;
			if (holes_played != num_holes)
				holes_color = RED;
			String score_text;
			// "-" for no holes played, "E" for even, otherwise the number with "+" added for
			// scores over par (negative values already carry "-").
			if (holes_played == 0)
				score_text = "-";
			else if (over_par == 0)
				score_text = "E";
			else if (over_par < 0)
				score_text = "" + over_par;
			else // over_par > 0
				score_text = "+" + over_par;
			// create row for table
			TableRow table_row = new TableRow(this);
			table_row.setBackgroundColor(WHITE);
			// add items for row
			addTableItem(rank_text, rank_header.getWidth(), 20, BLACK, WHITE, align, table_row);
			addTableItem(name_text, name_header.getWidth(), 16, BLACK, 0x0, align, table_row);
			addTableItem(holes_text, holes_header.getWidth(), 20, holes_color, WHITE, align, table_row);
			addTableItem(score_text, score_header.getWidth(), 20, BLACK, 0x0, align, table_row);
			// add row to table
			TableLayout.LayoutParams table_row_params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
			leaderboard_table.addView(table_row, table_row_params);
			// add row separator
			addSeparator(leaderboard_table);
		}
	}

	// ------------------------------
	// thread functions
	
	private void sendMessageToMainThread(Handler handler, String type, String text) {
		// send message to handler to pass to main thread
		Message message = new Message();
		// Packs the result type and text into a Bundle; the keys must match those read in
		// thread_handler.
		Bundle bundle = new Bundle();
		bundle.putString("Message Type", type);
		bundle.putString("Message Text", text);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	/**
	 * Runs on the worker thread and touches no views; every outcome is reported through
	 * thread_handler, which is what dismisses the progress dialog.
	 */
	public void run() {
		// load shared prefs
		SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
		if (thread_mode == GET_LEADERBOARD) {
			int tournament_id = prefs.getInt("last_tournament_id_key", 0);
			HttpRequests.CommunicationResponse response = HttpRequests.getLeaderboard(tournament_id);
			if (response.successful) {
				// Written before the message is sent, so the UI thread reads it only after this
				// handler message arrives.
				leaderboard_data = response.response_data;
				String[] text_list = leaderboard_data.split(";");
				// Splitting an empty response yields one empty string, so an empty first record is
				// treated as no players, and the table is not rebuilt.
				if (text_list.length == 0 || text_list[0].length() == 0)
					sendMessageToMainThread(thread_handler, "Error", "No players registered in tournament.");
				else
					sendMessageToMainThread(thread_handler, "Success", "");
			} else {
				sendMessageToMainThread(thread_handler, "Error", response.error_message);
			}
		} else if (thread_mode == SEND_EMAIL) {
			// send the leaderboard email
			String recipient = prefs.getString("previous_email_key", null);
			int tournament_date = prefs.getInt("last_tournament_date_key", 0);
			String subject = "Tournament leaderboard for " + MyDateUtils.shortDateToString(tournament_date);
			HttpRequests.CommunicationResponse response = HttpRequests.sendEmail(recipient, subject, email_body, is_html);
			if (response.successful) {
				sendMessageToMainThread(thread_handler, "Email Sent", response.response_data);
			} else {
				sendMessageToMainThread(thread_handler, "Error", response.error_message);
			}
		}
	}

	/**
	 * Created with no arguments during construction on the UI thread, so handleMessage runs on the
	 * UI thread and may update views and dialogs.
	 */
	private Handler thread_handler = new Handler() { // receive message from background thread
		public void handleMessage(Message msg) {
			if (msg != null) {
				Bundle bundle = msg.getData();
				String message_type = bundle.getString("Message Type");
				String message_text = bundle.getString("Message Text");
				// dismiss progress dialog
				progress_dialog.dismiss();
				if (message_type.equals("Success")) {
					// use leaderboard data to update table on screen
					updateLeaderBoardList();
				} else if (message_type.equals("Email Sent")) {
					// display success message
					dialog_message = message_text;
					removeDialog(MESSAGE_DIALOG_ID);
					showDialog(MESSAGE_DIALOG_ID);
				} else if (message_type.equals("Error")) {
					// display error message to user
					dialog_message = message_text;
					removeDialog(MESSAGE_DIALOG_ID);
					showDialog(MESSAGE_DIALOG_ID);
				}
			}
		}
	};
	
	/**
	 * Every background job goes through here; only the progress text differs by mode.
	 */
	private void startThread(int new_thread_mode) {
		thread_mode = new_thread_mode;
		String title = "Busy...";
		if (thread_mode == GET_LEADERBOARD) {
			title = "Updating leaderboard...";
		} else if (thread_mode == SEND_EMAIL) {
			title = "Processing email...";
		}
		// Indeterminate and not cancelable, so the screen stays blocked until thread_handler
		// dismisses the dialog.
		progress_dialog = ProgressDialog.show(this, "", title, true, false);
		Thread thread = new Thread(this);
		thread.start();
	}
	
	// -----------------------------
	// dialogs
	
	private void getEmailName() {
		// If the chosen builder returned no body, an explanation is shown instead of the address
		// prompt.
		if (email_body == null) {
			dialog_message = "No leaderboard information yet. Try again later.";
			removeDialog(MESSAGE_DIALOG_ID);
			showDialog(MESSAGE_DIALOG_ID);
		} else {
			removeDialog(NAME_INPUT_DIALOG_ID);
			showDialog(NAME_INPUT_DIALOG_ID);
		}
	}

	/**
	 * Builds a dialog for one of the three ids from the current field values; any other id returns
	 * null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch(id) {
		case MESSAGE_DIALOG_ID: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(dialog_message)
			.setCancelable(false)
			.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;
		}
		case QUESTION_DIALOG_ID: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(dialog_message)
			.setCancelable(false)
			.setPositiveButton(confirm_text1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// build html list to be included in email
					SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
					// The HTML email is built from the ranked rows, while the CSV email at the
					// neutral button uses the raw per-hole leaderboard_data.
					email_body = MyTextUtils.getHtmlLeaderBoard(prefs, leaderboard_text_list);
					is_html = true;
					removeDialog(QUESTION_DIALOG_ID);
					getEmailName();
				}
			}).setNeutralButton(confirm_text2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// build csv list to be included in email
					SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
					email_body = MyTextUtils.getCsvLeaderBoard(prefs, leaderboard_data);
					is_html = false;
					removeDialog(QUESTION_DIALOG_ID);
					getEmailName();
				}
			}).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;
		}
		case NAME_INPUT_DIALOG_ID: {
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.input_name_dialog, (ViewGroup)findViewById(R.id.layout_root));
			name_edit = (EditText)layout.findViewById(R.id.name_edit);
			Button ok_button = (Button)layout.findViewById(R.id.ok_button);
			Button cancel_button = (Button)layout.findViewById(R.id.cancel_button);
			TextView title_label = (TextView)layout.findViewById(R.id.title_label);
			title_label.setText("Email Address");
			// restore previous email address
			SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
			// Prefills the last address used, or an empty field when none has been saved.
			name_edit.setText(prefs.getString("previous_email_key", ""));
			name_edit.setHint("Email Address");
			name_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			ok_button.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// A non-null result from the validator is an error message, shown as a toast
					// while the dialog stays open for correction.
					String text = name_edit.getText().toString().trim();
					// validate input
					String error_message = MyTextUtils.validateInputText(text, false, true, false, null, null);
					if (error_message != null) {
						Toast.makeText(LeaderboardScreen.this, error_message, Toast.LENGTH_LONG).show();
						return;
					}
					// close dialog
					dismissDialog(NAME_INPUT_DIALOG_ID);
					name_edit = null;
					// save email address for later
					SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
					SharedPreferences.Editor prefs_editor = prefs.edit();
					prefs_editor.putString("previous_email_key", text);
					// commit() writes synchronously, so the address is stored before startThread
					// and run() reads the new value.
					prefs_editor.commit();
					// send the email
					startThread(SEND_EMAIL);
				}
			});
			cancel_button.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					name_edit = null;
					dismissDialog(NAME_INPUT_DIALOG_ID);
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			// Not cancelable, so only the OK and Cancel buttons close the address dialog.
			builder.setCancelable(false);
			dialog = builder.create();
			break;
		}
		}
		return dialog;
	}
	
	// -----------------------------
	// activity lifecycle methods

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
};
