package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

/**
 * Description:  This file contains the class which controls the round type
 *               dialog.  The round type dialog contains a link for normal
 *               rounds, and for tournament rounds.
 *
 * PUBLIC INTERFACE
 *
 *      RoundTypeDialog()
 *      onCreate()
 */
public class RoundTypeDialog extends Activity {
    // data values
    private int dialog_index;
    /**
     * Player count from the number-of-players dialog. dialog_index runs from 0 to num_players - 1
     * while players are being filled in.
     */
    private int num_players;

    // data objects
    private Round temp_round = null;
    private Course temp_course = null;

    private String tournament_data = null;

    // GUI objects
    private Button normal_round_button = null;
    private Button tournament_round_button = null;

    private ImageButton back_button = null;

    // other constants
    private final int DIALOG_ROUND_DATE = 2;
    private final int DIALOG_ROUND_COURSE = 3;
    private final int DIALOG_ROUND_HOLES = 4;
    private final int DIALOG_ROUND_NUM_PLAYERS = 5;
    private final int DIALOG_ROUND_PLAYER = 6;
    private final int DIALOG_ROUND_SIDE_GAMES = 7;
    private final int DIALOG_ROUND_SUMMARY = 8;
    private final int DIALOG_TOURNAMENT_SETUP = 9;
    private final int DIALOG_CREATE_TOURNAMENT = 10;
    private final int DIALOG_TOURNAMENT_LEADER = 11;
    private final int DIALOG_TOURNAMENT_LIST = 12;
    private final int DIALOG_TOURNAMENT_HOLES = 13;

    /**
     * Description:  This method is the constructor for the
     *               RoundTypeDialog class.
     *
     * @param None
     *
     * @return The newly constructed RoundTypeDialog object.
     */
    public RoundTypeDialog() {
        // do nothing
    }

    /**
     * Description:  This method is called when the activity for the
     *               RoundTypeDialog class is launched.  This method is
     *               responsible for constructing the class, such as loading
     *               the GUI objects that controlled by this class.
     *
     * @param savedInstanceState:  a Bundle object containing the activity's 
     *        previous state, if available.
     *
     * @return None
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initialize super class
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // the content view is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.round_type_dialog);

        // confirm that the Golf Card data is loaded
        if (GolfCardIO.golfcardDataLoaded() == false) {
            // golf card data is *NOT* loaded
            Toast error_message = null;
            error_message = Toast.makeText(this,
                                           this.getString(R.string.load_error),
                                           Toast.LENGTH_LONG);
            error_message.show();

            // return to previous activity unsuccessfully
            Intent intent = this.getIntent();
            // The caller gets RESULT_CANCELED when the golf card data is not loaded.
            this.setResult(Activity.RESULT_CANCELED, intent);
            this.finish();
        }

        // initialize data values and data objects
        this.temp_round = Round.createRound();
        this.temp_course = null;

        // -1 means not set yet. Both are assigned before the player dialogs start.
        this.dialog_index = -1;
        this.num_players = -1;

        // initialize back button
        this.back_button = (ImageButton)this.findViewById(R.id.back_button);
        this.back_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // cancel creating a round and return to previous activity
                    Intent intent = RoundTypeDialog.this.getIntent();
                    RoundTypeDialog.this.setResult(Activity.RESULT_CANCELED, intent);
                    RoundTypeDialog.this.finish();
                } // method onClick
            });

        // initialize normal round button
        this.normal_round_button = (Button)this.findViewById(R.id.normal_round_button);
        this.normal_round_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RoundTypeDialog.this.temp_round.is_tournament = false;
                    RoundTypeDialog.this.startDialog(DIALOG_ROUND_DATE);
                } // method onClick
            });

        // initialize tournament round button
        this.tournament_round_button = (Button)this.findViewById(R.id.tournament_round_button);
        this.tournament_round_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Tournament rounds never show the side games dialog: after the last player
                    // they go straight to the summary. The side games are cleared here so none
                    // stay on.
                    RoundTypeDialog.this.temp_round.is_tournament = true;

                    // disable side games
                    RoundTypeDialog.this.temp_round.sidegame1_active = false;
                    RoundTypeDialog.this.temp_round.sidegame2_active = false;
                    RoundTypeDialog.this.temp_round.sidegame3_active = false;

                    // start dialog
                    RoundTypeDialog.this.startDialog(DIALOG_TOURNAMENT_SETUP);
                } // method onClick
            });

    } // method onCreate

    /**
     * Description:  This method starts the dialog that is selected
     *               by the dialog_mode parameter.
     *
     * @param dialog_mode:  an integer containing the dialog mode to start,
     *        which is one of round date, round course, round holes, round
     *        number of players, round player, round side games, round
     *        summary, tournament setup, create tournament, tournament
     *        leader, tournament list, or tournament holes.
     *
     * @return None
     */
    private void startDialog(int dialog_mode) {
        // start dialog
        if (dialog_mode == DIALOG_ROUND_DATE) {
            Intent intent = new Intent(this, RoundDateDialog.class);
            if (this.temp_round.is_tournament) {
                intent.putExtra("title", "Date of Tournament");
            }
            else {
                intent.putExtra("title", "Date of Round");
            }
            intent.putExtra("round_date", this.temp_round.round_date);
            startActivityForResult(intent, DIALOG_ROUND_DATE);
        }
        else if (dialog_mode == DIALOG_ROUND_COURSE) {
            // Only a tournament fixes the hole count before the course is chosen. A normal round
            // picks its holes after the course, so it never demands 18 holes.
            boolean need_18_holes = (this.temp_round.is_tournament && (this.temp_round.num_holes == 18));

            Intent intent = new Intent(this, CourseList.class);
            intent.putExtra("need_tees", true);
            intent.putExtra("need_18_holes", need_18_holes);
            startActivityForResult(intent, DIALOG_ROUND_COURSE);
        }
        else if (dialog_mode == DIALOG_ROUND_HOLES) {
            Intent intent = new Intent(this, RoundHolesDialog.class);
            startActivityForResult(intent, DIALOG_ROUND_HOLES);
        }
        else if (dialog_mode == DIALOG_ROUND_NUM_PLAYERS) {
            Intent intent = new Intent(this, RoundNumPlayersDialog.class);
            startActivityForResult(intent, DIALOG_ROUND_NUM_PLAYERS);
        }
        else if (dialog_mode == DIALOG_ROUND_PLAYER) {
            Round.Player player = this.temp_round.players.get(this.dialog_index);
            
            String title;
            if (this.temp_round.players.size() == 1) {
                title = "Player";
            }
            else {
                title = "Player " + (this.dialog_index + 1);
            }

            // Builds a comma-separated list of names already given to the other players. The
            // current player and unnamed players are skipped. Example: players "A", unnamed, and
            // the current one give "A".
            String registered_players = "";
            for (int i = 0; i < this.temp_round.players.size(); i++) {
                Round.Player player2 = this.temp_round.players.get(i);
                // This is a reference comparison, so only the current player object is skipped,
                // even if another player has the same name.
                if (player2 != player) {
                    if (player2.name != null) {
                        if (registered_players.length() > 0) {
                            registered_players += ",";
                        }
                        registered_players += player2.name;
                    }
                }
            }

            int front_tee_index = -1;
            int back_tee_index = -1;
            // Converts the player's stored tee names back to indexes into the course's tee list.
            // An index stays -1 when no tee name matches, as for a player not yet filled in.
            for (int i = 0; i < this.temp_course.tees.size(); i++) {
                Course.Tee tee = this.temp_course.tees.get(i);
                if (tee.name.equals(player.tee_names[0])) {
                    front_tee_index = i;
                }
                if (tee.name.equals(player.tee_names[1])) {
                    back_tee_index = i;
                }
            }
            // For a back-nine-only round the tee is kept in slot 0, so it is moved to the back
            // index. The dialog then sees only a back tee.
            if ((this.temp_round.num_holes == 9) && (this.temp_round.is_front == false)) {
                back_tee_index = front_tee_index;
                front_tee_index = -1;
            }

            Intent intent = new Intent(this, RoundPlayerDialog.class);
            intent.putExtra("title", title);
            intent.putExtra("player_name", player.name);
            intent.putExtra("registered_players", registered_players);
            intent.putExtra("is_tournament", this.temp_round.is_tournament);
            intent.putExtra("num_holes", this.temp_round.num_holes);
            intent.putExtra("front_only", this.temp_round.is_front);
            intent.putExtra("course_id", this.temp_course.course_id);
            intent.putExtra("front_tee_index", front_tee_index);
            intent.putExtra("back_tee_index", back_tee_index);
            intent.putExtra("course_handicap", player.course_handicap);
            startActivityForResult(intent, DIALOG_ROUND_PLAYER);
        }
        else if (dialog_mode == DIALOG_ROUND_SIDE_GAMES) {
            Intent intent = new Intent(this, RoundSideGamesDialog.class);
            intent.putExtra("is_sg1_active", this.temp_round.sidegame1_active);
            intent.putExtra("is_sg2_active", this.temp_round.sidegame2_active);
            intent.putExtra("is_sg3_active", this.temp_round.sidegame3_active);
            intent.putExtra("sg1_name", this.temp_round.sidegame1_name);
            intent.putExtra("sg2_name", this.temp_round.sidegame2_name);
            intent.putExtra("sg3_name", this.temp_round.sidegame3_name);
            startActivityForResult(intent, DIALOG_ROUND_SIDE_GAMES);
        }
        else if (dialog_mode == DIALOG_ROUND_SUMMARY) {
            // mark new round for backup
            this.temp_round.needs_to_be_backed_up = true;
            this.temp_round.needs_to_be_uploaded = false;

            // fix round date, update sort order and create round summary dialog
            Round.fixRoundDate(this.temp_round);
            Round.updateRoundSortOrder(this.temp_round);
            Intent intent = new Intent(this, RoundSummaryDialog.class);
            intent.putExtra("round_date", this.temp_round.round_date);
            startActivityForResult(intent, DIALOG_ROUND_SUMMARY);
        }
        else if (dialog_mode == DIALOG_TOURNAMENT_SETUP) {
            Intent intent = new Intent(this, RoundTournamentSetupDialog.class);
            startActivityForResult(intent, DIALOG_TOURNAMENT_SETUP);
        }
        else if (dialog_mode == DIALOG_CREATE_TOURNAMENT) {
            Intent intent = new Intent(this, RoundCreateTournamentDialog.class);
            intent.putExtra("round_date", this.temp_round.round_date);
            startActivityForResult(intent, DIALOG_CREATE_TOURNAMENT);
        }
        else if (dialog_mode == DIALOG_TOURNAMENT_LEADER) {
            Intent intent = new Intent(this, RoundTournamentLeaderDialog.class);
            intent.putExtra("leader_name", this.temp_round.leader_name);
            startActivityForResult(intent, DIALOG_TOURNAMENT_LEADER);
        }
        else if (dialog_mode == DIALOG_TOURNAMENT_LIST) {
            Intent intent = new Intent(this, RoundTournamentListDialog.class);
            intent.putExtra("leader_name", this.temp_round.leader_name);
            intent.putExtra("tournament_data", this.tournament_data);
            startActivityForResult(intent, DIALOG_TOURNAMENT_LIST);
        }
        else if (dialog_mode == DIALOG_TOURNAMENT_HOLES) {
            Intent intent = new Intent(this, RoundTournamentHolesDialog.class);
            startActivityForResult(intent, DIALOG_TOURNAMENT_HOLES);
        }
        
    } // method startDialog

    /**
     * Description:  This method handles the results from the dialog-opened
     *               activity within this activity.
     *
     * @param requestCode:  an integer that identifies which dialog the data
     *        is being returned from, which is one of the dialog modes
     *        started by startDialog().
     * @param resultCode:  an integer containing the result returned by the
     *        dialog-opened activity.
     * @param intent:  an Intent object containing any data returned by the
     *        dialog-opened activity.
     *
     * @return None
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // initialize super class
        super.onActivityResult(requestCode, resultCode, intent);

        // Each branch either moves the flow forward or steps back one dialog. Most dialogs use 1
        // for success. Tournament setup returns 12 for a new tournament and 13 for an existing
        // one. The holes dialogs return 7, 8 or 9.
        if (requestCode == DIALOG_ROUND_DATE) {
            // process results from round date dialog
            if (resultCode == Constants.DIALOG_RESULT_NEXT) {
                // On a successful date pick, a tournament goes to tournament creation and a normal
                // round goes to the course list.
                Bundle extras = intent.getExtras();
                this.temp_round.round_date = extras.getInt("round_date");

                if (this.temp_round.is_tournament) {
                    // launch create tournament dialog
                    startDialog(DIALOG_CREATE_TOURNAMENT);
                }
                else {
                    // launch course list dialog
                    startDialog(DIALOG_ROUND_COURSE);
                }
            }
            else {
                // Cancelling the date in a normal round starts no dialog, so the user stays on the
                // round type choice.
                if (this.temp_round.is_tournament) {
                    // launch tournament setup dialog
                    startDialog(DIALOG_TOURNAMENT_SETUP);
                }
            }
        }
        else if (requestCode == DIALOG_TOURNAMENT_SETUP) {
            // process results from tournament setup dialog
            if (resultCode == Constants.DIALOG_RESULT_CREATE_TOURNAMENT) {
                // new tournament -> launch round date dialog
                startDialog(DIALOG_ROUND_DATE);
            }
            else if (resultCode == Constants.DIALOG_RESULT_ENTER_TOURNAMENT) {
                // existing tournament -> launch tournament leader dialog
                startDialog(DIALOG_TOURNAMENT_LEADER);
            }
        }
        else if (requestCode == DIALOG_TOURNAMENT_LEADER) {
            // process results from tournament leader dialog
            if (resultCode == Constants.DIALOG_RESULT_NEXT) {
                // tournament_data is kept here so it can be passed unchanged to the tournament
                // list dialog.
                Bundle extras = intent.getExtras();
                this.temp_round.leader_name = extras.getString("leader_name");
                this.tournament_data = extras.getString("tournament_data");

                startDialog(DIALOG_TOURNAMENT_LIST);
            }
            else {
                // launch tournament setup dialog
                startDialog(DIALOG_TOURNAMENT_SETUP);
            }
        }
        else if (requestCode == DIALOG_TOURNAMENT_LIST) {
            // process results from tournament list dialog
            if (resultCode == Constants.DIALOG_RESULT_NEXT) {
                // set tournament data from Shared Preferences
                SharedPreferences prefs = this.getSharedPreferences("GolfCard_Preferences",
                                                                    Context.MODE_PRIVATE);
                // Values come from what RoundTournamentListDialog wrote just before returning 1.
                // Missing keys fall back to 0 or null. The round date is replaced by the
                // tournament's date.
                this.temp_round.tournament_id = prefs.getInt("last_tournament_id_key", 0);
                this.temp_round.round_date = prefs.getInt("last_tournament_date_key", 0);
                this.temp_round.num_holes = prefs.getInt("last_tournament_num_holes_key", 0);
                this.temp_round.tournament_name = prefs.getString("last_tournament_name_key", null);

                // launch course list list dialog
                startDialog(DIALOG_ROUND_COURSE);
            }
            else {
                // launch tournament leader dialog
                startDialog(DIALOG_TOURNAMENT_LEADER);
            }
        }
        else if (requestCode == DIALOG_CREATE_TOURNAMENT) {
            // process results from create tournament dialog
            if (resultCode == Constants.DIALOG_RESULT_NEXT) {
                // launch tournament setup dialog
                startDialog(DIALOG_TOURNAMENT_SETUP);
            }
            else {
                // launch round date dialog
                startDialog(DIALOG_ROUND_DATE);
            }
        }
        else if (requestCode == DIALOG_ROUND_COURSE) {
            // process results from round course dialog
            if (resultCode == Constants.DIALOG_RESULT_NEXT) {
                // The chosen course is kept in temp_course because the tee lookups in the player
                // steps read it.
                Bundle extras = intent.getExtras();
                int course_id = extras.getInt("course_id");
                this.temp_course = Course.getCourseById(course_id);

                // The course's location fields are copied onto the round.
                this.temp_round.country = this.temp_course.country;
                this.temp_round.state = this.temp_course.state;
                this.temp_round.city = this.temp_course.city;
                this.temp_round.facility = this.temp_course.facility;
                this.temp_round.course = this.temp_course.course;

                // A tournament already has its hole count. Only a 9-hole tournament on an 18-hole
                // course asks which nine. Otherwise play starts on the front.
                if (this.temp_round.is_tournament) {
                    // check if 18 -> 9 holes
                    if ((this.temp_course.num_holes == 18) && (this.temp_round.num_holes == 9)) {
                        // launch front 9 or back 9 dialog
                        startDialog(DIALOG_TOURNAMENT_HOLES);
                    }
                    else {
                        // launch round number of players dialog
                        this.temp_round.is_front = true;
                        startDialog(DIALOG_ROUND_NUM_PLAYERS);
                    }
                }
                else {
                    // check number of holes for course
                    if (this.temp_course.num_holes == 18) {
                        // launch holes dialog
                        startDialog(DIALOG_ROUND_HOLES);
                    }
                    else {
                        // launch round number of players dialog
                        this.temp_round.num_holes = 9;
                        this.temp_round.is_front = true;
                        startDialog(DIALOG_ROUND_NUM_PLAYERS);
                    }
                }
            }
            else {
                // Tournament rounds reach the course list only after choosing an existing
                // tournament, so backing out returns to that list. New tournaments go from
                // creation back to setup.
                if (this.temp_round.is_tournament) {
                    // launch tournament list dialog
                    startDialog(DIALOG_TOURNAMENT_LIST);
                }
                else {
                    // launch round date dialog
                    startDialog(DIALOG_ROUND_DATE);
                }
            }
        }
        else if (requestCode == DIALOG_TOURNAMENT_HOLES) {
            // process results from tournament holes dialog
            if ((resultCode == Constants.DIALOG_RESULT_FRONT_ONLY) || (resultCode == Constants.DIALOG_RESULT_BACK_ONLY)) {
                // 8 selects the front nine and 9 selects the back nine. The hole count itself
                // stays the one set by the tournament.
                if (resultCode == Constants.DIALOG_RESULT_FRONT_ONLY) {
                    this.temp_round.is_front = true;
                }
                else if (resultCode == Constants.DIALOG_RESULT_BACK_ONLY) {
                    this.temp_round.is_front = false;
                }

                // launch round number of players dialog
                startDialog(DIALOG_ROUND_NUM_PLAYERS);
            }
            else {
                // launch course list dialog
                startDialog(DIALOG_ROUND_COURSE);
            }
        }
        else if (requestCode == DIALOG_ROUND_HOLES) {
            // process results from round holes dialog
            if ((resultCode == Constants.DIALOG_RESULT_FRONT_AND_BACK) || (resultCode == Constants.DIALOG_RESULT_FRONT_ONLY) || (resultCode == Constants.DIALOG_RESULT_BACK_ONLY)) {
                // 7 means 18 holes, 8 means the front nine, and 9 means the back nine. is_front is
                // true for 18 holes as well, which the tee loading below relies on.
                if (resultCode == Constants.DIALOG_RESULT_FRONT_AND_BACK) {
                    this.temp_round.num_holes = 18;
                    this.temp_round.is_front = true;
                }
                else if (resultCode == Constants.DIALOG_RESULT_FRONT_ONLY) {
                    this.temp_round.num_holes = 9;
                    this.temp_round.is_front = true;
                }
                else if (resultCode == Constants.DIALOG_RESULT_BACK_ONLY) {
                    this.temp_round.num_holes = 9;
                    this.temp_round.is_front = false;
                }

                // launch round number of players dialog
                startDialog(DIALOG_ROUND_NUM_PLAYERS);
            }
            else {
                // launch course list dialog
                startDialog(DIALOG_ROUND_COURSE);
            }
        }
        else if (requestCode == DIALOG_ROUND_NUM_PLAYERS) {
            // process results from round number of players dialog
            if (resultCode == Constants.DIALOG_RESULT_NEXT) {
                Bundle extras = intent.getExtras();
                this.num_players = extras.getInt("num_players");

               // allocate space for player objects
                Round.freePlayers(this.temp_round);
                for (int i = 0; i < this.num_players; i++) {
                    Round.Player player = new Round.Player();
                    // Adding at index size() appends, so players are in entry order.
                    this.temp_round.players.add(this.temp_round.players.size(), player);
                }

                // launch round player dialog
                this.dialog_index = 0;
                startDialog(DIALOG_ROUND_PLAYER);
            }
            else {
                // Backing out repeats the forward decision in reverse: to the holes choice if one
                // was shown, otherwise to the course list.
                if (this.temp_round.is_tournament) {
                    // check if 18 -> 9 holes
                    if ((this.temp_course.num_holes == 18) && (this.temp_round.num_holes == 9)) {
                        // launch front 9 or back 9 dialog
                        startDialog(DIALOG_TOURNAMENT_HOLES);
                    }
                    else {
                        // launch course list dialog
                        startDialog(DIALOG_ROUND_COURSE);
                    }
                }
                else {
                    // check number of holes for course
                    if (this.temp_course.num_holes == 18) {
                        // launch holes dialog
                        startDialog(DIALOG_ROUND_HOLES);
                    }
                    else {
                        // launch course list dialog
                        startDialog(DIALOG_ROUND_COURSE);
                    }
                }
            }
        }
        else if (requestCode == DIALOG_ROUND_PLAYER) {
            // process results from round player dialog
            if (resultCode == Constants.DIALOG_RESULT_NEXT) {
                // dialog_index selects the player this result belongs to.
                Round.Player player = this.temp_round.players.get(this.dialog_index);
                int front_tee_index = -1;
                int back_tee_index = -1;

                Bundle extras = intent.getExtras();
                player.name = extras.getString("player_name");
                player.course_handicap = extras.getInt("course_handicap");
                front_tee_index = extras.getInt("front_tee_index");
                back_tee_index = extras.getInt("back_tee_index");

                // get tee data (distances, pars and handicaps)
                if ((this.temp_round.num_holes == 9) || (this.temp_round.is_front == true)) {
                    // get front tee data
                    if (this.temp_round.is_front == false) {
                        // The player dialog reports a back-nine-only tee as the back index, so it
                        // is moved into the front slot.
                        front_tee_index = back_tee_index;
                    }
                    Course.Tee tee = this.temp_course.tees.get(front_tee_index);
                    player.tee_names[0] = tee.name;
                    player.tee_colors[0] = tee.color_index;

                    int tee_hole_index = 0;
                    if (this.temp_round.is_front == false) {
                        // Offset into the tee's 18-hole arrays. Example: on the back nine, list
                        // entry 0 takes tee data for index 9, which is hole 10, and entry 8 takes
                        // index 17.
                        tee_hole_index = 9;
                    }

                    for (int i = 0; i < 9; i++) {
                        player.distance_list[i] = tee.distances[i + tee_hole_index];
                        player.par_list[i] = tee.pars[i + tee_hole_index];
                        player.handicap_list[i] = tee.handicaps[i + tee_hole_index];
                    }
                }

                // In an 18-hole round the second nine can use a different tee, and it fills list
                // entries 9 to 17.
                if (this.temp_round.num_holes == 18) {
                    // get back tee data
                    Course.Tee tee2 = this.temp_course.tees.get(back_tee_index);
                    player.tee_names[1] = tee2.name;
                    player.tee_colors[1] = tee2.color_index;

                    for (int i = 0; i < 9; i++) {
                        player.distance_list[i + 9] = tee2.distances[i + 9];
                        player.par_list[i + 9] = tee2.pars[i + 9];
                        player.handicap_list[i + 9] = tee2.handicaps[i + 9];
                    }
                }

                // advance to next player
                this.dialog_index++;
                // After the last player, a tournament skips side games and goes to the summary.
                if (this.dialog_index < this.num_players) {
                    // launch round player dialog
                    startDialog(DIALOG_ROUND_PLAYER);
                }
                else if (this.temp_round.is_tournament) {
                    // launch round summary dialog (*NONE* side games)
                    startDialog(DIALOG_ROUND_SUMMARY);
                }
                else {
                    // launch round side games dialog
                        startDialog(DIALOG_ROUND_SIDE_GAMES);
                }
            }
            else {
                // launch round player dialog
                this.dialog_index--;
                // Cancelling on the first player returns to the number of players. Otherwise it
                // returns to the previous player.
                if (this.dialog_index < 0) {
                    if (this.temp_round.is_tournament) {
                        // launch round number of players dialog
                        startDialog(DIALOG_ROUND_NUM_PLAYERS);
                    }
                    else {
                        // launch round number of players dialog
                        startDialog(DIALOG_ROUND_NUM_PLAYERS);
                    }
                }
                else {
                    // launch round player dialog
                    startDialog(DIALOG_ROUND_PLAYER);
                }
            }
        }
        else if (requestCode == DIALOG_ROUND_SIDE_GAMES) {
            // process results from round side games dialog
            if (resultCode == Constants.DIALOG_RESULT_NEXT) {
                Bundle extras = intent.getExtras();
                this.temp_round.sidegame1_active = extras.getBoolean("is_sg1_active");
                this.temp_round.sidegame2_active = extras.getBoolean("is_sg2_active");
                this.temp_round.sidegame3_active = extras.getBoolean("is_sg3_active");
                this.temp_round.sidegame1_name = extras.getString("sg1_name");
                this.temp_round.sidegame2_name = extras.getString("sg2_name");
                this.temp_round.sidegame3_name = extras.getString("sg3_name");

                // launch round summary dialog
                startDialog(DIALOG_ROUND_SUMMARY);
            }
            else {
                // launch round player dialog
                this.dialog_index = this.temp_round.players.size()-1;
                startDialog(DIALOG_ROUND_PLAYER);
            }
        }
        else if (requestCode == DIALOG_ROUND_SUMMARY) {
            // process results from round summary dialog
            if (resultCode == Constants.DIALOG_RESULT_NEXT) {
                 // return to previous activity with the new round
                Intent intent2 = this.getIntent();
                // 10 tells the caller a round was created. putExtra after setResult still reaches
                // the caller, because setResult keeps this same Intent object until finish().
                this.setResult(Constants.DIALOG_RESULT_OK, intent2);
                intent2.putExtra("round_date", this.temp_round.round_date);
                this.finish();
            }
            else {
                // cancel creating the new round
                Round.removeRoundFromList(temp_round);

                if (this.temp_round.is_tournament) {
                    // launch round player dialog
                    this.dialog_index = this.temp_round.players.size()-1;
                    startDialog(DIALOG_ROUND_PLAYER);
                }
                else {
                    // launch round side games dialog
                    startDialog(DIALOG_ROUND_SIDE_GAMES);
                }
            }
        }

    } // method onActivityResult

    /**
     * Description:  This method is called when the activity for the
     *               RoundTypeDialog class starts.
     *
     * @param None
     *
     * @return None
     */
    @Override
    protected void onStart() {
        // initialize super class
        super.onStart();

    } // method onStart
    
    /**
     * Description:  This method is called when the activity for the
     *               RoundTypeDialog class is resumed.
     *
     * @param None
     *
     * @return None
     */
    @Override
    protected void onResume() {
        // start garbage collection
        System.gc();

        // initialize super class
        super.onResume();

    } // method onResume

    /**
     * Description:  This method is called when the activity for the
     *               RoundTypeDialog class is saved.
     *
     * @param outState:  a Bundle object containing the activity's
     *        previous state.
     *
     * @return None
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // initialize super class
        super.onSaveInstanceState(outState);

    } // method onSaveInstanceState

    /**
     * Description:  This method is called when the activity for the
     *               RoundTypeDialog class is paused.
     *
     * @param None
     *
     * @return None
     */
    @Override
    protected void onPause() {
        // initialize super class
        super.onPause();

    } // method onPause

    /**
     * Description:  This method is called when the activity for the
     *               RoundTypeDialog class is stopped.
     *
     * @param None
     *
     * @return None
     */
    @Override
    protected void onStop() {
        // initialize super class
        super.onStop();

    } // method onStop

    /**
     * Description:  This method is called when the activity for the
     *               RoundTypeDialog class is destroyed.
     *
     * @param None
     *
     * @return None
     */
    @Override
    protected void onDestroy() {
        // initialize super class
        super.onDestroy();

    } // method onDestroy

} // class RoundTypeDialog
