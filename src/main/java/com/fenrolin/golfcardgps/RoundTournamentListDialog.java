package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Description: This file contains the class which controls the logic in the
 *              select tournament dialog.  The select tournament dialog contains
 *              a list of tournaments for the tournament leader.  The user has
 *              the option to select a tournament from the list, or to go
 *              back to the previous dialog.
 *
 * PUBLIC INTERFACE
 *
 *      onCreate()
 */
public class RoundTournamentListDialog extends Activity {
    // data values
    private String leader_name = null;
    /**
     * Raw text from the caller. Records are separated by ';' and each has comma fields in this
     * order: tournament id, name, registry date as YYYYMMDD text, and number of holes.
     */
    private String tournament_data = null;

    // data objects
    private ArrayList<String> tournament_text_list = null;

    // GUI objects
    private TextView leader_text = null;
    private ListView tournament_list = null;

    private ImageButton back_button = null;

    /**
     * Description:  This method is called when the activity for the
     *               RoundTournamentListDialog class is launched.  This method
     *               is responsible for constructing the class, such as loading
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
        this.setContentView(R.layout.round_tournament_list_dialog);

        // confirm that the Golf Card data is loaded
        if (GolfCardIO.golfcardDataLoaded() == false) {
            // golf card data is *NOT* loaded
            Toast error_message = null;
            error_message = Toast.makeText(this, 
                                           this.getString(R.string.load_error),
                                           Toast.LENGTH_LONG);
            error_message.show();
            finish();
        }

        // initialize data values and data objects
        if (savedInstanceState == null) {
            Bundle extras = this.getIntent().getExtras();
            this.leader_name = extras.getString("leader_name");
            this.tournament_data = extras.getString("tournament_data");
        }
        else {
            // These keys are written in onSaveInstanceState, so a recreated activity rebuilds the
            // same list without the launching intent.
            this.leader_name = savedInstanceState.getString("leader_name");
            this.tournament_data = savedInstanceState.getString("tournament_data");
        }

        // build tournament text list in descending order
        String[] tournament_records = this.tournament_data.split(";");
        // Insertion sort that keeps the list newest first. Each record goes before the first entry
        // with an older registry date.
        this.tournament_text_list = new ArrayList<String>();
        for (int i = 0; i < tournament_records.length; i++) {
            String data_text = tournament_records[i];

            // get date ordering for list data
            String[] data_list = data_text.split(",");
            // Field 2 is fixed-width YYYYMMDD text, so plain string order matches date order.
            String registry_date = data_list[2];

            // create properly sorted list
            int j = 0;
            while (j < this.tournament_text_list.size()) {
                String[] data_list2 = this.tournament_text_list.get(j).split(",");
                String registry_date2 = data_list2[2];

                // A strict '>' puts records with equal dates after those already inserted, so they
                // keep their input order. Example: with list B(later), A(earlier), a new C dated
                // between them stops at A and is inserted at index 1.
                if (registry_date.compareTo(registry_date2) > 0) {
                    // new string is later than current string -> insert new string before it
                    break;
                }

                // advance list
                j++;
            }

            // insert new string
            this.tournament_text_list.add(j, data_text);
        }

        // initialize back button
        this.back_button = (ImageButton)this.findViewById(R.id.back_button);
        this.back_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // return back to previous activity
                    Intent intent = RoundTournamentListDialog.this.getIntent();
                    // Any result other than 1 makes RoundTypeDialog go back to the tournament
                    // leader dialog.
                    RoundTournamentListDialog.this.setResult(Activity.RESULT_CANCELED, intent);
                    RoundTournamentListDialog.this.finish();
                } // method onClick
            });

        // initialize leader text
        this.leader_text = (TextView)this.findViewById(R.id.leader_text);
        this.leader_text.setText("Tournament Leader: " + this.leader_name);

        // initialize tournament list
        this.tournament_list = (ListView)this.findViewById(R.id.tournament_list);
        new TournamentListAdapter(this, this.tournament_list, this.tournament_text_list);

        this.tournament_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // get tournament data
                    String[] tournament_fields = (RoundTournamentListDialog.this.tournament_text_list.get(position)).split(",");

                    // Fields are read by position. A non-numeric id or hole count makes parseInt
                    // throw NumberFormatException.
                    int tournament_id = Integer.parseInt(tournament_fields[0]);
                    String tournament_name = tournament_fields[1];
                    String registry_date = tournament_fields[2];
                    int num_holes = Integer.parseInt(tournament_fields[3]);

                    // save tournament data to Shared Preferences
                    SharedPreferences prefs = RoundTournamentListDialog.this.getSharedPreferences("GolfCard_Preferences",
                                                                                                  Context.MODE_PRIVATE);
                    // The selection goes back through the shared preferences file rather than
                    // intent extras. These key names must match the ones RoundTypeDialog reads
                    // after a result of 1.
                    SharedPreferences.Editor prefs_editor = prefs.edit();

                    prefs_editor.putInt("last_tournament_id_key", tournament_id);
                    // The date is stored as the int from YYYYMMDDToDate, and the caller copies it
                    // straight into the round date.
                    prefs_editor.putInt("last_tournament_date_key", MyDateUtils.YYYYMMDDToDate(registry_date));
                    prefs_editor.putInt("last_tournament_num_holes_key", num_holes);
                    prefs_editor.putString("last_tournament_name_key", tournament_name);
                    // commit writes synchronously, so the values are stored before finish() and
                    // before the caller reads them.
                    prefs_editor.commit();

                    // return to previous activity successfully
                    Intent intent = RoundTournamentListDialog.this.getIntent();
                    // 1 is the success code RoundTypeDialog checks for this request.
                    RoundTournamentListDialog.this.setResult(Constants.DIALOG_RESULT_NEXT, intent);
                    RoundTournamentListDialog.this.finish();
                } // method onItemClick
            });

    } // method onCreate

    /**
     * Description:  This method is called when the activity for the
     *               RoundTournamentListDialog class starts.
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
     *               RoundTournamentListDialog class is resumed.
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
     *               RoundTournamentListDialog class is saved.  This method is
     *               responsible for saving the important data for the activity.
     *
     * @param outState:  a Bundle object containing the activity's previous
     *        state.
     *
     * @return None
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // initialize super class
        super.onSaveInstanceState(outState);

        // save data values into output state
        outState.putString("leader_name", this.leader_name);
        // Both strings are kept so onCreate can re-split and re-sort the list after recreation.
        outState.putString("tournament_data", this.tournament_data);

    } // method onSaveInstanceState

    /**
     * Description:  This method is called when the activity for the
     *               RoundTournamentListDialog class is paused.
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
     *               RoundTournamentListDialog class is stopped.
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
     *               RoundTournamentListDialog class is destroyed.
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

} // class RoundTournamentListDialog
