/*
 * Shows one saved golf round either as a score card or, for tournament rounds, as a ranked
 * leaderboard, and lets the user email the results or open the upload screen. onCreate finds the
 * round by its date key, wires toolbar buttons whose meaning depends on is_score_card_mode, and
 * buildDisplayMode swaps which views are visible. Network work runs on a background thread through
 * run(), whose job is chosen by thread_mode in startThread; the worker reports back through
 * thread_handler with Bundle messages typed Progress, Success, Email Sent or Error. Leaderboard
 * text from the server is parsed by updateLeaderBoardList into sorted, ranked rows that
 * updateLeaderboard draws.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Implements Runnable so the activity itself is the body of the worker thread started in
 * startThread; run() reads thread_mode to decide which job to do.
 */
public class ScoreCardScreen extends Activity implements Runnable
{
	/**
	 * Round being shown, looked up in onCreate and read by the worker thread for uploads, the
	 * leaderboard request and the email subject.
	 */
	private Round round;
	/**
	 * Date key that identifies the round; it is saved in the instance state and passed to the
	 * stats, score entry and upload screens so they can look up the same round.
	 */
	private int round_date;
	private ScoreCardView score_card_view;
	/**
	 * True shows the score card, false the leaderboard; it also changes what the sync, email and
	 * info buttons do and which email subject run() builds.
	 */
	private boolean is_score_card_mode;
	private TextView tournament_text;
	private ImageButton back_button;
	private ImageButton sync_button;
	private ImageButton mode_button;
	private ImageButton email_button;
	private ImageButton info_button;
	private LinearLayout leaderboard_header;
	private ScrollView leaderboard_view;
	private TableLayout leaderboard_table;
	private ProgressDialog progress_dialog;
	/**
	 * Rows built by updateLeaderBoardList, each "rank,tied,over_par,holes_played,name"; null until
	 * a leaderboard has been parsed.
	 */
	private String[] leaderboard_text_list;
	/**
	 * Raw leaderboard response, with players separated by ';' and fields by ':'; kept unparsed
	 * because the CSV email is built straight from it.
	 */
	private String   leaderboard_data;
	/**
	 * Text read by onCreateDialog when the message or question dialog is built, so it must be set
	 * before showDialog.
	 */
	private String   dialog_message;
	/**
	 * Labels for the question dialog's positive and neutral buttons, set together with
	 * dialog_message and alert_mode.
	 */
	private String   confirm_text1;
	private String   confirm_text2;
	/**
	 * Tells the question dialog's buttons whether they act on the score card (email or upload) or
	 * on the leaderboard (HTML or CSV).
	 */
	private int      alert_mode;
	private boolean  is_html;
	/**
	 * Built when the user picks an email format; getEmailName will not ask for an address while it
	 * is null.
	 */
	private String	 email_body = null;
	/**
	 * Address field of the email dialog, set when that dialog is built and cleared when it is
	 * closed with either button.
	 */
	private EditText name_edit;
	/**
	 * Ids handed to showDialog and removeDialog and matched in onCreateDialog.
	 */
	private final int MESSAGE_DIALOG_ID    = 1;
	private final int QUESTION_DIALOG_ID   = 2;
	private final int NAME_INPUT_DIALOG_ID = 3;
	/**
	 * Values of thread_mode that select the job in run().
	 */
	private final int GET_LEADERBOARD      = 1;
	private final int SEND_EMAIL           = 2;
	/**
	 * Values of alert_mode for the two kinds of question dialog.
	 */
	private final int LEADERBOARD_EMAIL_MODE = 1;
	private final int SCORE_SHARE_MODE       = 2;
	/**
	 * Set by startThread just before the thread starts; run() reads it once to pick its job.
	 */
	private int thread_mode;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.score_card_screen);

		// Without loaded data the screen shows an error toast and closes.
		if (!GolfCardIO.golfcardDataLoaded())
		{
			Toast.makeText(this, getString(R.string.load_error),
						   Toast.LENGTH_LONG).show();
			finish();
		}

		// A fresh start takes the date from the intent and opens on the score card; a restore uses
		// the saved values so a rotation keeps leaderboard mode.
		if (savedInstanceState == null)
		{
			Bundle extras = getIntent().getExtras();
			round_date = extras.getInt("round_date");
			is_score_card_mode = true;
		}
		else
		{
			round_date = savedInstanceState.getInt("round_date");
			is_score_card_mode = savedInstanceState.getBoolean("is_score_card_mode");
		}

		// If no round matches the date the screen closes and returns before any view is wired.
		round = Round.getRoundByDate(round_date);
		if (round == null)
		{
			finish();
			return;
		}

		tournament_text = (TextView)findViewById(R.id.tournament_text);
		// The tournament name is only set for tournaments, and buildDisplayMode shows it only in
		// leaderboard mode.
		if (round.is_tournament)
		{
			tournament_text.setText(round.tournament_name);
		}

		back_button = (ImageButton)findViewById(R.id.back_button);
		back_button.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		sync_button = (ImageButton)findViewById(R.id.sync_button);
		sync_button.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// In score card mode this button opens the settings screen; in leaderboard mode it
				// refetches the leaderboard.
				if (is_score_card_mode)
				{
					Intent intent = new Intent(ScoreCardScreen.this, ScoreCardSettingsDialog.class);
					startActivity(intent);
				}
				else
				{
					startThread(GET_LEADERBOARD);
				}
			}
		});

		mode_button = (ImageButton)findViewById(R.id.mode_button);
		// Hiding the mode button for casual rounds means only tournament rounds can be switched to
		// the leaderboard.
		if (!round.is_tournament) mode_button.setVisibility(View.GONE);
		mode_button.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Toggle between the score card and the leaderboard
				is_score_card_mode = !is_score_card_mode;
				buildDisplayMode();

				// Refresh the leaderboard whenever it is shown
				if (!is_score_card_mode)
				{
					startThread(GET_LEADERBOARD);
				}
			}
		});

		email_button = (ImageButton)findViewById(R.id.email_button);
		email_button.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Score card mode offers email or upload, leaderboard mode offers HTML or CSV
				// email; the question dialog's buttons act on the choice by reading alert_mode.
				if (is_score_card_mode)
				{
					dialog_message = "Send an email of your scorecard or upload your hole by hole scores to a GolfNet powered association.";
					confirm_text1 = "Email";
					confirm_text2 = "Upload";
					alert_mode = SCORE_SHARE_MODE;
					// Removing the cached dialog first makes onCreateDialog build it again with
					// the message and labels just set.
					removeDialog(QUESTION_DIALOG_ID);
					showDialog(QUESTION_DIALOG_ID);
				}
				else
				{
					dialog_message =
						"Which type of email do you want to send:\n\n" +
						"HTML - The same information you see on the screen in a nice format that you can share with friends.\n\n" +
						"CSV - All hole by hole information for every player in a format that can be used in a spreadsheet. " +
						"Good for league or tournament leaders who need to track competitions.\n\n" +
						"The next step will ask for a single email. We don't use your contacts list to protect your privacy. " +
						"You can send the email to yourself, and then forward it to anyone you'd like.";
					confirm_text1 = "HTML";
					confirm_text2 = "CSV";
					alert_mode = LEADERBOARD_EMAIL_MODE;
					removeDialog(QUESTION_DIALOG_ID);
					showDialog(QUESTION_DIALOG_ID);
				}
			}
		});

		info_button = (ImageButton)findViewById(R.id.info_button);
		info_button.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The help text depends on which view is showing; the message dialog is rebuilt
				// below so it picks up the new text.
				if (is_score_card_mode)
				{
					dialog_message =
					"SCORING\n"+
					"To score for any player at any hole just tap one of the score boxes in the appropriate row and column. " +
					"Once on this screen you can record the following stats:\n" +
					"Strokes (includes penalties).\n" +
					"Putts (even though putts are part of strokes, it's nice to know this individual stat).\n" +
					"GolfCard GPS is design for casual scoring so that's why you don't see other stats like penalties, chips, up & down, etc.\n" +
					"You can also record side game points if any side games were set up. See more on this below.\n\n" +
					"SIDE GAMES\n" +
					"When scoring for a player, you can optionally record side game points if side games were set up for the round. " +
					"You can use any point value you want between -99 and 99. You can play Skins, Nassau, Bingo Bango Bongo, or " +
					"whatever side game you can imagine. Points will automatically be totaled for each player on the front nine, " +
					"back nine, and all 18 holes.\n\n" +
					"SCORE BOX\n" +
					"There are several values in the score box.\n" +
					"Center: Your gross strokes, i.e. no handicap strokes are removed. If there is a green circle around it, " +
					"it means you got one under par. A double blue circle means two or more under par. An orange square means " +
					"one over par. A red square is two or more over par.\n" +
					"Top left: The number of strokes you get on the hole due to your handicap. If there is no number then you " +
					"don't any strokes removed.\n" +
					"Left: Net score, which is equal to gross minus the top left number.\n" +
					"Bottom left: Putts\n" +
					"Top right: Side game 1, only if it was set up.\n" +
					"Right: Side game 2, only if it was set up.\n" +
					"Bottom right: Side game 3, only if it was set up.\n\n" +
					"HANDICAP TRACKING\n" +
					"GolfCard does not track a handicap index (too much legal stuff in the way), but it does let each player track " +
					"their average over par for the last twenty rounds. From this you can estimate a course handicap, or if you " +
					"know your official course handicap for a particular course then just use that. This is great for casual " +
					"tournaments, golf leagues, and just groups that like to compete. Each player can set this value when setting " +
					"up the round. When determining strokes for each player, GolfCard GPS supports three modes (see setting " +
					"screen): handicap differential, full handicap, or straiht up (no strokes for any player). For handicap " +
					"differential, who ever has the lowest handicap in the group does not get any bonus strokes, and all others " +
					"get bonus strokes equal to their course handicap minus the course handicap of the person with the lowest. " +
					"For full handicap, your strokes is equal to your course handicap.\n\n" +
					"RANGE FINDER\n" +
					"You can go right to the range finder for any particular hole by tapping on the hole number at the top of the score card.\n\n" +
					"ROUND STATISTICS\n" +
					"You can see a player's statistics for this round by tapping on the player's name. All of the statistics are base " +
					"on gross strokes and putts. In the overall section it does however show net score including the number of extra " +
					"strokes you get for the round.\n\n" +
					"PER HOLE STATISTICS\n" +
					"When setting the score for a player, the scoring screen allows you to enter strokes and putts. These two fields " +
					"will also show your average based on previous rounds. If you have never played rounds for this course then no " +
					"average will be shown.\n\n" +
					"TEE DISTANCE\n" +
					"The tee distances are shown in the units your prefer. The units type is displayed to the left of the tee " +
					"distances. Go to the settings screen to modify the units. You can choose yards, meters, or feet.";
				}
				else
				{
					dialog_message =
					"LEADERBOARD\n" +
					"This is a real time leaderboard. Each time you go to this screen, it will automatically update. " +
					"Tap the sync icon to refresh it at any time. It's fun to score a hole and then go to this screen " +
					"to see how you compare against the other players.\n\n" +
					"HANDICAP\n" +
					"The stroke method for all tournaments is based on full tournament handicap. You should contact " +
					"the leader to ask if you should enter your course handicap or if it's a handicap differential " +
					"based on the player with the lowest course handicap. If the tournament handicap is based on " +
					"course handicap then you can use negative numbers. Once a player registers, they can not change " +
					"thier tournament handicap.\n\n" +
					"SCORE CALCULATION\n" +
					"A player's score is equal to:\n" +
					"  (score - tournament_handicap) - par\n" +
					"The player's tournament handicap will only take effect for holes where the handicap value " +
					"falls within their tournament handicap.\n\n" +
					"SCORING\n" +
					"It's up to the honor system that each player input their correct scores. Only the player who " +
					"registered in the tournament can modify a score. Scores can be modified at any time by that player. " +
					"The tournament leader does not have access to modify any player's scores.\n";
				}
				removeDialog(MESSAGE_DIALOG_ID);
				showDialog(MESSAGE_DIALOG_ID);
			}
		});

		// Nothing is parsed until a leaderboard fetch succeeds.
		leaderboard_text_list = null;
		leaderboard_data = null;
		leaderboard_table = (TableLayout)findViewById(R.id.leaderboard_table);
		leaderboard_header = (LinearLayout)findViewById(R.id.leaderboard_header);
		leaderboard_view = (ScrollView)findViewById(R.id.leaderboard_view);

		score_card_view = (ScoreCardView)findViewById(R.id.score_card_view);
		// Hands the round and this activity to the score card view before the first display.
		score_card_view.setScoreCardInfo(this, round);
		
		// Applies the starting or restored mode to the views and icons.
		buildDisplayMode();
	}

	/**
	 * Looks up the course by the place and name details stored in the round; if none matches it
	 * explains how to download it and refreshes the score card, otherwise it opens the range
	 * finder at the tapped hole with a flag marking that the score card started it.
	 */
	public void scoreCardWantsRangeFinderToDisplayAtHole(int hole_index)
	{
		Course course = Course.getCourseByDetails(
				round.num_holes, round.country, round.state, round.city,
				round.facility, round.course);
		if (course == null)
		{
			dialog_message = 
				"Could not find the range finder data referenced by this round. The " +
				"course might have been renamed or removed. To download the course, " +
				"in case it was removed, go back to the GolfCardGPS home screen and " +
				"tap 'Range Finder' and download the course.";
			removeDialog(MESSAGE_DIALOG_ID);
			showDialog(MESSAGE_DIALOG_ID);
			score_card_view.updateDisplay();
		}
		else
		{
			Intent intent = new Intent(this, RangeFinderScreen.class);
			intent.putExtra("course_id", course.course_id);
			intent.putExtra("hole_index", hole_index);
			intent.putExtra("started_by_scorecard", true);
			startActivity(intent);
		}
	}

	/**
	 * Opens the stats screen for one player, passing the round date so that screen can load the
	 * same round.
	 */
	public void scoreCardWantsPlayerStatsToDisplay(int player_index)
	{
		Intent intent = new Intent(this, PlayerStatsScreen.class);
		intent.putExtra("player_index", player_index);
		intent.putExtra("round_date", round.round_date);
		startActivity(intent);
	}
	
	/**
	 * Opens score entry for one player and hole; when it closes, onResume redraws the score card
	 * with the new score.
	 */
	public void scoreCardWantsScoreEntryToDisplay(int player_index, int hole_index)
	{
		Intent intent = new Intent(this, ScoreEntryDialog.class);
		intent.putExtra("player_index", player_index);
		intent.putExtra("round_date", round.round_date);
		intent.putExtra("hole_index", hole_index);
		startActivity(intent);
	}
	
	/**
	 * Score card mode shows only the score card; leaderboard mode shows the tournament name,
	 * header and list; the sync and mode icons change to match what those buttons do in each mode.
	 */
	private void buildDisplayMode()
	{
		score_card_view.setVisibility((is_score_card_mode) ? View.VISIBLE : View.GONE);
		tournament_text.setVisibility((is_score_card_mode) ? View.GONE : View.VISIBLE);
		leaderboard_header.setVisibility((is_score_card_mode) ? View.GONE : View.VISIBLE);
		leaderboard_view.setVisibility((is_score_card_mode) ? View.GONE : View.VISIBLE);
		sync_button.setImageResource((is_score_card_mode) ? R.drawable.gold_settings : R.drawable.gold_sync);
		mode_button.setImageResource((is_score_card_mode) ? R.drawable.gold_tournaments : R.drawable.gold_score);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		// Asks the runtime to collect garbage before the screen comes back.
		System.gc();
		super.onResume();

		// Only the score card is redrawn here; the leaderboard is refreshed only by the sync
		// button or by switching to it.
		if (is_score_card_mode)
		{
			score_card_view.updateDisplay();
		}
	}

	/**
	 * Turns leaderboard_data into ranked rows. Each player record has colon fields: 0 is the name,
	 * 11 the course handicap, and 12 to 14 are comma lists of par, hole handicap rank and score
	 * with one value per hole. A player whose lists do not all have num_holes entries is listed
	 * with 0 holes played and 0 over par.
	 */
	private void updateLeaderBoardList()
	{
		// Cleared first so an absent response leaves no rows from an earlier fetch.
		leaderboard_text_list = null;
		if (leaderboard_data != null)
		{
			int i;
			int j;
			int num_holes = round.num_holes;
			String[] temp_list = leaderboard_data.split(";");
			ArrayList<String> temp_leaderboard_list = new ArrayList<String>();

			for (i = 0; i < temp_list.length; i ++)
			{
				String data_text = temp_list[i];
				// The -1 limit keeps trailing empty fields so indexes 11 to 14 still line up when
				// the last ones are empty.
				String[] data_list = data_text.split(":", -1);

				String   player_name    = data_list[0];
				int      course_handicap = Integer.parseInt(data_list[11]);
				String[] par_list       = data_list[12].split(",");
				String[] handicap_list  = data_list[13].split(",");
				String[] score_list     = data_list[14].split(",");

				int holes_played = 0;
				int total_par    = 0;
				int total_score  = 0;
				if ((par_list.length     == num_holes) &&
					(handicap_list.length == num_holes) &&
					(score_list.length    == num_holes))
				{
					// Strokes are given one per hole per pass, lowest hole handicap rank first.
					// Example with 9 holes and a handicap of 11: the first pass gives one stroke
					// to each of the 9 holes, the marks are reset, and the last 2 strokes go to
					// the two lowest-ranked holes, which end with 2 each.
					int bonus_strokes = course_handicap;
					boolean[] hole_marked = new boolean[18];
					int[]     bonus_list  = new int[18];
					for (j = 0; j < num_holes; j ++)
					{
						hole_marked[j] = false;
						bonus_list[j] = 0;
					}

					// Negative handicaps are distributed the same way and negated afterwards
					boolean has_negative_handicap = (bonus_strokes < 0);
					// Example: a handicap of -3 is spread as 3 strokes and negated below, so the
					// three lowest-ranked holes get -1 and their adjusted score goes up by one.
					if (has_negative_handicap)
					{
						bonus_strokes = -bonus_strokes;
					}

					// Give each stroke to the hardest hole not yet marked in the current pass
					int index;
					int handicap;
					int min_handicap;
					int holes_marked = 0;
					// A handicap of 0 skips the loop and every hole keeps a bonus of 0.
					while (bonus_strokes != 0)
					{
						index        = -1;
						min_handicap = -1;
						// Once every hole has a stroke in this pass, the marks are cleared so the
						// next pass starts again from the lowest rank.
						if (holes_marked == num_holes)
						{
							for (j = 0; j < num_holes; j ++)
							{
								hole_marked[j] = false;
							}
							holes_marked = 0;
						}
						// Picks the unmarked hole with the smallest rank value; because the test
						// is strict, equal ranks go to the earlier hole.
						for (j = 0; j < num_holes; j ++)
						{
							if (!hole_marked[j])
							{
								handicap = Integer.parseInt(handicap_list[j]);
								if (index == -1 ||
									handicap < min_handicap)
								{
									min_handicap = handicap;
									index = j;
								}
							}
						}
						bonus_list[index] ++;
						hole_marked[index] = true;
						holes_marked ++;
						bonus_strokes --;
					}

					if (has_negative_handicap)
					{
						for (j = 0; j < num_holes; j ++)
						{
							bonus_list[j] = -bonus_list[j];
						}
					}

					// Only holes with a score count towards the totals
					int par;
					int score;
					int bonus;
					// Only holes with a score above zero count, so par is added only for played
					// holes. Example: par 4, score 5 and bonus 1 add 4 to both totals, which is
					// even on that hole.
					for (j = 0; j < num_holes; j ++)
					{
						par   = Integer.parseInt(par_list[j]);
						score = Integer.parseInt(score_list[j]);
						bonus = bonus_list[j];
						if (score > 0)
						{
							total_score += score - bonus;
							total_par   += par;
							holes_played ++;
						}
					}
				}
				
				// Insert sorted by over par, lowest first
				int over_par = total_score - total_par;
				String item_text =
					String.valueOf(over_par)      + "," +
					String.valueOf(holes_played)  + "," +
					player_name;
				for (j = 0; j < temp_leaderboard_list.size(); j ++)
				{
					data_text = temp_leaderboard_list.get(j);
					data_list = data_text.split(",");
					int over_par2 = Integer.parseInt(data_list[0]);
					if (over_par <= over_par2)
					{
						break;
					}
				}
				temp_leaderboard_list.add(j, item_text);
			}

			// Assign ranks, marking ties
			int previous_rank     = 0;
			int current_rank      = 0;
			// Sentinel so the first row starts a new rank instead of counting as a tie.
			int previous_score    = -99999999;
			ArrayList<String> temp_leaderboard_list2 = new ArrayList<String>();
			for (j = 0; j < temp_leaderboard_list.size(); j ++)
			{
				String player1_text = temp_leaderboard_list.get(j);
				String[] player1_data = player1_text.split(",");
				int over_par1 = Integer.parseInt(player1_data[0]);
				String player2_text = null;
				int over_par2 = 0;
				if (j < temp_leaderboard_list.size() - 1)
				{
					player2_text = temp_leaderboard_list.get(j + 1);
					String[] player2_data = player2_text.split(",");
					over_par2 = Integer.parseInt(player2_data[0]);
				}

				boolean is_tied;
				current_rank ++;
				if (over_par1 == previous_score)
				{
					is_tied = true;
				}
				else
				{
					previous_score = over_par1;
					previous_rank = current_rank;
					// The first row of a tie group is marked tied by looking at the next row; the
					// rest are marked by matching previous_score above.
					is_tied = ((player2_text != null) && (over_par1 == over_par2));
				}

				String item_text =
					String.valueOf(previous_rank) + "," +
					((is_tied) ? "1" : "0") + "," +
					player1_text;
				temp_leaderboard_list2.add(j, item_text);
			}

			leaderboard_text_list = new String[temp_leaderboard_list2.size()];
			for (i = 0; i < temp_leaderboard_list2.size(); i ++)
			{
				leaderboard_text_list[i] = temp_leaderboard_list2.get(i);
			}
		}
		// Redraws the table from the rows just built.
		updateLeaderboard();
	}
	
	/**
	 * Adds one styled text cell to a row; the width passed in is a header's width so the cells
	 * line up under the headers.
	 */
	private void addTableItem(
		String text, int width, 
		int text_size, int text_color, int bg_color, int gravity, 
		TableRow table_row)
	{
		TextView text_view = new TextView(this);
		text_view.setText(text);
		text_view.setTextColor(text_color);
		text_view.setBackgroundColor(bg_color);
		text_view.setTextSize(text_size);
		text_view.setWidth(width);
		text_view.setGravity(gravity);
		
		TableRow.LayoutParams layout_params = 
			new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout_params.setMargins(0, 0, 0, 0);
		table_row.addView(text_view, layout_params);
	}
	
	/**
	 * Adds a 1-pixel grey line across the full table width between rows.
	 */
	private void addSeparator(TableLayout table)
	{
		View separator = new View(this);
		ViewGroup.LayoutParams layout_params = 
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		separator.setLayoutParams(layout_params);
		separator.setBackgroundColor(0xff909090);
		table.addView(separator);
	}

	/**
	 * Rebuilds every row from leaderboard_text_list, taking each column width from the matching
	 * header view's current width.
	 */
	private void updateLeaderboard()
	{
		leaderboard_table.removeAllViews();

		int num_holes = round.num_holes;
		TableRow table_row;
		TableLayout.LayoutParams table_row_params;
		TextView rank_header  = (TextView)findViewById(R.id.rank_header);
		TextView name_header  = (TextView)findViewById(R.id.name_header);
		TextView holes_header = (TextView)findViewById(R.id.holes_header);
		TextView score_header = (TextView)findViewById(R.id.score_header);

		String score_text;
		String name;
		String[] player_data;
		int rank;
		int over_par;
		int holes_played;
		boolean is_tied;

		for (int i = 0; i < leaderboard_text_list.length; i ++)
		{
			// Each entry is: rank,tied,over_par,holes_played,name
			player_data = leaderboard_text_list[i].split(",");
			rank         = Integer.parseInt(player_data[0]);
			is_tied      = (Integer.parseInt(player_data[1]) == 1);
			over_par     = Integer.parseInt(player_data[2]);
			holes_played = Integer.parseInt(player_data[3]);
			name         = player_data[4];

			// A tied rank is shown with a T prefix, for example "T2".
			String rank_text  = ((is_tied) ? "T" : "") + rank;
			String name_text  = name;
			String holes_text = holes_played + "";
			// The holes count is green when every hole has a score and red while the round is
			// unfinished.
			int holes_color = 0xff007f00;
			if (holes_played != num_holes)
			{
				holes_color = Color.RED;
			}
			// A player with no holes played shows "-"; otherwise even par shows "E", under par
			// shows the negative number and over par gets a plus sign, for example 3 becomes "+3".
			if (holes_played == 0)
			{
				score_text = "-";
			}
			else
			{
				if (over_par == 0)
				{
					score_text = "E";
				}
				else if (over_par < 0)
				{
					score_text = over_par + "";
				}
				else
				{
					score_text = "+" + over_par;
				}
			}

			table_row = new TableRow(this);
			table_row.setBackgroundColor(0x7fffffff);

			addTableItem(rank_text,  rank_header.getWidth(),  20, Color.BLACK, 0x7fffffff, Gravity.CENTER_HORIZONTAL, table_row);
			addTableItem(name_text,  name_header.getWidth(),  16, Color.BLACK, Color.TRANSPARENT, Gravity.CENTER_HORIZONTAL, table_row);
			addTableItem(holes_text, holes_header.getWidth(), 20, holes_color, 0x7fffffff, Gravity.CENTER_HORIZONTAL, table_row);
			addTableItem(score_text, score_header.getWidth(), 20, Color.BLACK, Color.TRANSPARENT, Gravity.CENTER_HORIZONTAL, table_row);

			table_row_params = new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
			leaderboard_table.addView(table_row, table_row_params);

			addSeparator(leaderboard_table);
		}
	}
	
	/**
	 * Packs a message type and text into a Bundle and posts it to the handler, which runs them on
	 * the main thread where the views can be changed.
	 */
	private void sendMessageToMainThread(Handler handler, String type, String text)
	{
		Message message = new Message();
		Bundle data = new Bundle();
		data.putString("Message Type", type);
		data.putString("Message Text", text);
		message.setData(data);
		handler.sendMessage(message);
	}

	/**
	 * Runs on the worker thread. Every path ends with exactly one message that is not Progress,
	 * which is what dismisses the progress dialog in thread_handler.
	 */
	public void run()
	{
		if (thread_mode == GET_LEADERBOARD)
		{
			boolean success = true;
			HttpRequests.CommunicationResponse response;

			// Upload any pending scores before fetching the leaderboard
			if (round.needs_to_be_uploaded)
			{
				sendMessageToMainThread(thread_handler, "Progress", "Uploading scores...");
				String errors = null;
				for (int i = 0; i < round.players.size(); i ++)
				{
					Round.Player player = round.players.get(i);
					response = HttpRequests.uploadTournamentScores(round, player);
					if (!response.successful)
					{
						success = false;
						errors = "Error Uploading Scores:\n" +
							player.name + ": " + response.error_message;
						sendMessageToMainThread(thread_handler, "Error", errors);
						break;
					}
				}

				// When every upload worked, the flag is cleared and both the round and the round
				// list are saved so the scores are not uploaded again.
				if (errors == null)
				{
					round.needs_to_be_uploaded = false;
					GolfCardIO.saveRoundFile(this, round);
					GolfCardIO.saveRoundListFile(this);
					success = true;
				}
			}

			if (success)
			{
				sendMessageToMainThread(thread_handler, "Progress", "Updating leaderboard...");
				response = HttpRequests.getLeaderboard(round.tournament_id);
				if (response.successful)
				{
					// The response is stored before the check; one empty record means nobody has
					// registered, and that is shown as an error instead of parsing.
					leaderboard_data = response.response_data;
					String[] text_list = leaderboard_data.split(";");
					if (text_list.length == 0 || text_list[0].length() == 0)
					{
						sendMessageToMainThread(thread_handler, "Error", "No players registered in tournament.");
					}
					else
					{
						sendMessageToMainThread(thread_handler, "Success", "");
					}
				}
				else
				{
					sendMessageToMainThread(thread_handler, "Error", response.error_message);
				}
			}
		}
		else if (thread_mode == SEND_EMAIL)
		{
			// The recipient is the address the email dialog saved under this key just before the
			// thread started.
			SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
			String recipient = prefs.getString("previous_email_key", null);
			String subject;
			// The subject depends on whether this is a tournament and, for tournaments, on which
			// view is showing.
			if (round.is_tournament)
			{
				if (is_score_card_mode)
				{
					subject = "Tournament round on " + MyDateUtils.shortDateToString(round.round_date);
				}
				else
				{
					subject = "Tournament leaderboard for " + MyDateUtils.shortDateToString(round.round_date);
				}
			}
			else
			{
				subject = "Golf round on " + MyDateUtils.shortDateToString(round.round_date);
			}
			HttpRequests.CommunicationResponse response;
			response = HttpRequests.sendEmail(recipient, subject, email_body, is_html);
			if (response.successful)
			{
				sendMessageToMainThread(thread_handler, "Email Sent", response.response_data);
			}
			else
			{
				sendMessageToMainThread(thread_handler, "Error", response.error_message);
			}
		}
	}

	// Receives progress and results from the worker thread
	private Handler thread_handler = new Handler()
	{
		public void handleMessage(Message message)
		{
			if (message != null)
			{
				Bundle data = message.getData();
				String message_type = data.getString("Message Type");
				String message_text = data.getString("Message Text");

				if (message_type.equals("Progress"))
				{
					progress_dialog.setMessage(message_text);
				}
				else
				{
					progress_dialog.dismiss();
				}
				if (message_type.equals("Success"))
				{
					updateLeaderBoardList();
				}
				else if (message_type.equals("Email Sent"))
				{
					dialog_message = message_text;
					removeDialog(MESSAGE_DIALOG_ID);
					showDialog(MESSAGE_DIALOG_ID);
				}
				else if (message_type.equals("Error"))
				{
					dialog_message = message_text;
					removeDialog(MESSAGE_DIALOG_ID);
					showDialog(MESSAGE_DIALOG_ID);
				}
			}
		}
	};
	
	/**
	 * Sets thread_mode before the thread starts so run() sees the right job; the progress dialog
	 * cannot be cancelled, so the user waits until the worker sends its final message.
	 */
	private void startThread(int new_thread_mode)
	{
		thread_mode = new_thread_mode;
		String title = "Busy...";
		if (thread_mode == GET_LEADERBOARD)
		{
			title = "Updating leaderboard...";
		}
		else if (thread_mode == SEND_EMAIL)
		{
			title = "Processing email...";
		}
		progress_dialog = ProgressDialog.show(this, "", title, true, false);

		Thread worker_thread = new Thread(this);
		worker_thread.start();
	}
	
	/**
	 * A null body means nothing could be built to send, so a message is shown instead of asking
	 * for an address.
	 */
	private void getEmailName()
	{
		if (email_body == null)
		{
			dialog_message = "No leaderboard information yet. Try again later.";
			removeDialog(MESSAGE_DIALOG_ID);
			showDialog(MESSAGE_DIALOG_ID);
		}
		else
		{
			removeDialog(NAME_INPUT_DIALOG_ID);
			showDialog(NAME_INPUT_DIALOG_ID);
		}
	}

	/**
	 * The framework keeps each dialog after building it, so callers remove it first to make this
	 * method use the current dialog_message, labels and alert_mode.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		AlertDialog.Builder builder;
		AlertDialog alert;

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
						dialog.cancel();
					}
				});
			alert = builder.create();
			dialog = alert;
			break;
			
		case QUESTION_DIALOG_ID:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(dialog_message)
				.setCancelable(false)
				.setPositiveButton(confirm_text1, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Email: score card mode builds an HTML score card; leaderboard mode
						// builds HTML from the parsed rows. Both then ask for the address.
						if (alert_mode == SCORE_SHARE_MODE)
						{
							SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
							email_body = MyTextUtils.getHtmlScoreCard(prefs, round);
							is_html = true;
							removeDialog(QUESTION_DIALOG_ID);
							getEmailName();
						}
						else if (alert_mode == LEADERBOARD_EMAIL_MODE)
						{
							// Remember the tournament details
							SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
							SharedPreferences.Editor prefs_editor = prefs.edit();
							prefs_editor.putString("last_leader_name_key",     round.leader_name);
							prefs_editor.putString("last_tournament_name_key", round.tournament_name);
							prefs_editor.putInt("last_tournament_num_holes_key", round.num_holes);
							prefs_editor.putInt("last_tournament_date_key",    round.round_date);
							prefs_editor.commit();

							email_body = MyTextUtils.getHtmlLeaderBoard(prefs, leaderboard_text_list);
							is_html = true;
							removeDialog(QUESTION_DIALOG_ID);
							getEmailName();
						}
					}
				})
				.setNeutralButton(confirm_text2, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Upload in score card mode opens the upload screen for this round; CSV in
						// leaderboard mode builds a plain text body from the raw response.
						if (alert_mode == SCORE_SHARE_MODE)
						{
							removeDialog(QUESTION_DIALOG_ID);
							Intent intent = new Intent(ScoreCardScreen.this, UploadScoresDialog.class);
							intent.putExtra("round_date", round.round_date);
							startActivity(intent);
						}
						else if (alert_mode == LEADERBOARD_EMAIL_MODE)
						{
							// Remember the tournament details
							SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
							SharedPreferences.Editor prefs_editor = prefs.edit();
							prefs_editor.putString("last_leader_name_key",     round.leader_name);
							prefs_editor.putString("last_tournament_name_key", round.tournament_name);
							prefs_editor.putInt("last_tournament_num_holes_key", round.num_holes);
							prefs_editor.putInt("last_tournament_date_key",    round.round_date);
							prefs_editor.commit();

							email_body = MyTextUtils.getCsvLeaderBoard(prefs, leaderboard_data);
							is_html = false;
							removeDialog(QUESTION_DIALOG_ID);
							getEmailName();
						}
					}
				})
				.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
			alert = builder.create();
			dialog = alert;
			break;

		// Email address dialog, filled in with the last address used.
		case NAME_INPUT_DIALOG_ID:
			LayoutInflater inflater =
				(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.input_name_dialog, (ViewGroup)this.findViewById(R.id.layout_root));
			name_edit = (EditText)layout.findViewById(R.id.name_edit);
			Button ok_button = (Button)layout.findViewById(R.id.ok_button);
			Button cancel_button = (Button)layout.findViewById(R.id.cancel_button);
			
			TextView title_label = (TextView)layout.findViewById(R.id.title_label);
			title_label.setText("Email Address");
			SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
			name_edit.setText(prefs.getString("previous_email_key", ""));
			name_edit.setHint("Email Address");
			name_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

			ok_button.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// The address is trimmed and checked first; a bad entry shows a toast and
					// leaves the dialog open.
					String text = name_edit.getText().toString().trim();
					String error_message = MyTextUtils.validateInputText(text, false, true, false, null, null);
					if (error_message != null)
					{
						Toast.makeText(ScoreCardScreen.this, error_message, Toast.LENGTH_LONG).show();
					}
					else
					{
						dismissDialog(NAME_INPUT_DIALOG_ID);
						name_edit = null;
						SharedPreferences prefs = getSharedPreferences("GolfCard_Preferences", MODE_PRIVATE);
						SharedPreferences.Editor prefs_editor = prefs.edit();
						// The address is committed before the thread starts because run() reads
						// the recipient from these preferences.
						prefs_editor.putString("previous_email_key", text);
						prefs_editor.commit();
						startThread(SEND_EMAIL);
					}
				}
			});

			cancel_button.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					name_edit = null;
					dismissDialog(NAME_INPUT_DIALOG_ID);
				}
			});

			builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setCancelable(false);
			dialog = builder.create();
			break;

		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	/**
	 * Only the date and mode are saved; on restore the round is looked up again and the
	 * leaderboard stays empty until it is fetched again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("round_date",       round_date);
		outState.putBoolean("is_score_card_mode", is_score_card_mode);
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
