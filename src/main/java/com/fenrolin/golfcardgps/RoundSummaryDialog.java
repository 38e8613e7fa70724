/*
 * Shows a read-only summary of a saved round and, once the user confirms, commits it: ordinary
 * rounds are saved at once, while tournament rounds first register every player online on a worker
 * thread. onCreate loads the round by the date passed in the intent and fills a text view, and the
 * Play button opens a confirmation dialog whose OK button either saves or calls startThread. The
 * worker thread in run posts a "Success" or "Failed" bundle to thread_handler, which dismisses the
 * progress dialog and shows a message dialog. Closing that message dialog saves and finishes only
 * when save_and_exit was set by a success.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

//--------------------------------------------------------------------------------
// Screen to show round details before round is started/continued.
//--------------------------------------------------------------------------------
public class RoundSummaryDialog extends Activity implements Runnable {

    /**
     * Key of the round being shown; read from the "round_date" intent extra on first creation and
     * from the saved state afterwards, then passed to Round.getRoundByDate.
     */
    private int round_date;

    private Button  play_button;
    private ImageButton back_button;
    private TextView  details_text;

    /**
     * Ids passed to showDialog; onCreateDialog switches on them to build the plain message dialog
     * or the OK/Cancel confirmation.
     */
    private final int MESSAGE_DIALOG_ID  = 1;
    private final int QUESTION_DIALOG_ID = 2;

    /**
     * Text read by onCreateDialog when it builds either dialog, so it must be set before
     * showDialog; confirm_text labels the confirmation's positive button.
     */
    private String dialog_message;
    private String confirm_text;
    private Round round;
    /**
     * Set true only when tournament registration succeeds; the message dialog's OK button then
     * saves the round and finishes. Kept across recreation through onSaveInstanceState.
     */
    private boolean save_and_exit;

    /**
     * Created in startThread and dismissed by thread_handler, so a message must not reach the
     * handler before startThread has run.
     */
    private ProgressDialog progress_dialog;

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.round_summary_dialog);

      // Without loaded data the round cannot be looked up, so the screen reports the error, hands
      // RESULT_CANCELED back and returns before any view is wired up.
      if (!GolfCardIO.golfcardDataLoaded()) {
        Toast.makeText(this,getString(R.string.load_error),Toast.LENGTH_LONG).show();

        // End dialog and return failure to calling activity.
        Intent intent = getIntent();
        this.setResult(RESULT_CANCELED, intent);
        finish();
        return;
      }

      // A fresh launch takes the round date from the intent and starts with no pending save; a
      // recreated activity restores both values written in onSaveInstanceState.
      if (savedInstanceState == null) {
        round_date = getIntent().getExtras().getInt("round_date");
        save_and_exit = false;
      }
      else {
        round_date = savedInstanceState.getInt("round_date");
        save_and_exit = savedInstanceState.getBoolean("save_and_exit");
      }

      round = Round.getRoundByDate(round_date);

      // Build round details.
      String text = "";
      text += "Round Type: " + (round.is_tournament ? "Tournament" : "Normal") + "\n";
      text += "Round Date: " + MyDateUtils.shortDateToString(round.round_date) + "\n";
      text += "Facility: " + round.facility + "\n";
      text += "Course: " + round.course + "\n";
      // An 18-hole round covers both nines; otherwise is_front picks "Front Only" or "Back Only".
      text += "Holes: " + ((round.num_holes == 18) ? "Front and Back" : (round.is_front ? "Front Only" : "Back Only")) + "\n";
      text += "\n";
      if (round.is_tournament) {
        text += "Tournament Details:\n";
        text += "  Leader: " + round.leader_name + "\n";
        text += "  Name: " + round.tournament_name + "\n";
        text += "\n";
      }
      text += "Players:\n";
      for (int i = 0; i < round.players.size(); i++) {
        Round.Player player = round.players.get(i);
        text += "  Player: " + player.name + "\n";
        text += "    Course Handicap: " + player.course_handicap  + "\n";
        // 18-hole rounds show tee_names[0] for the front and tee_names[1] for the back; shorter
        // rounds use only index 0.
        if (round.num_holes == 18) {
          text += "    Front Tee: " + player.tee_names[0] + "\n";
          text += "    Back Tee: "  + player.tee_names[1] + "\n";
        }
        else {
          text += "    Tee: " + player.tee_names[0] + "\n";
        }
        // Sums only the first num_holes entries of par_list; for a 9-hole round with pars
        // 4,4,3,5,4,4,3,5,4 the total shown is 36.
        int total_par = 0;
        for (int j = 0; j < round.num_holes; j++) {
          total_par += player.par_list[j];
        }
        text += "    Total Par: " + total_par  + "\n";
      }
      text += "\n";

      // Side games are nested: game 2 is listed only when game 1 is active, and game 3 only when
      // game 2 is also active.
      if (round.sidegame1_active) { 
        text += "Side Games:\n";
        text += "  Side Game 1: " + round.sidegame1_name + "\n";
        if (round.sidegame2_active) { 
          text += "  Side Game 2: " + round.sidegame2_name + "\n";
          if (round.sidegame3_active) { 
            text += "  Side Game 3: " + round.sidegame3_name + "\n";
          }
        }
      }
      details_text = (TextView) findViewById(R.id.details_text);
      details_text.setText(text);

      back_button = (ImageButton) findViewById(R.id.back_button);
      back_button.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {

          // End dialog and return failure to calling activity.
          Intent intent = getIntent();
          setResult(RESULT_CANCELED, intent);
          finish();
        }
      });

      play_button = (Button) findViewById(R.id.play_button);
      play_button.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // Sets the text first because onCreateDialog reads it, and removes the cached dialog so
          // showDialog rebuilds it with this message rather than reusing an old one.
          dialog_message = "Are you sure all round details are correct? Round information can not be changed after tapping 'OK'.";
          confirm_text = "OK";
          removeDialog(QUESTION_DIALOG_ID);
          showDialog(QUESTION_DIALOG_ID);
        }
      });
    }

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    private void saveAndExitDialog() {
      // Writes the round and the round list, then returns RESULT_FIRST_USER so the caller can tell
      // a committed round from the RESULT_CANCELED of Back.
      GolfCardIO.saveRoundFile(this, round);
      GolfCardIO.saveRoundListFile(this);

      // Return result to calling activity.
      Intent intent = getIntent();
      setResult(RESULT_FIRST_USER, intent);
      finish();
    }

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    protected void onStart() {
      super.onStart();
    }

    protected void onResume() {
      System.gc();
      super.onResume();
    }

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    private final Handler thread_handler = new Handler() {
      // The handler is built with the activity, on the main thread, so handleMessage runs on the
      // UI thread and may touch dialogs in response to messages posted from the worker thread.
      @Override
      public void handleMessage(Message msg) {
        if (msg != null) {
          Bundle bundle = msg.getData();
          String message_type = bundle.getString("Message Type");
          String message_text = bundle.getString("Message Text");

          progress_dialog.dismiss();

          // A failure leaves save_and_exit false, so closing the message only returns to this
          // summary where the user can back out or retry.
          if (message_type.equals("Failed")) {
            dialog_message = message_text + "\n\nBack up, fix the issue and try registering again.";
            save_and_exit = false;
            removeDialog(MESSAGE_DIALOG_ID);
            showDialog(MESSAGE_DIALOG_ID);
          }
          else if (message_type.equals("Success")) {
            // The wording depends on player count, e.g. 3 players gives "3 players have been
            // entered..."; the leaderboard note is appended in both cases.
            if (round.players.size() == 1) {
              dialog_message = "You have been entered into the online tournament. Each time a score is entered for a hole, it will automatically be uploaded. ";
            }
            else {
              dialog_message = round.players.size() + " players have been entered into the online tournament. Each time scores are entered for a hole, they will automatically be uploaded. ";
            }
            dialog_message += "You can check the leaderboard at any time from the score card screen by tapping the gold ribbon icon.";

            save_and_exit = true;
            removeDialog(MESSAGE_DIALOG_ID);
            showDialog(MESSAGE_DIALOG_ID);
          }
        }
      }
    };

    /**
     * Packs the type ("Success" or "Failed") and text under the same keys that handleMessage
     * reads, and queues the message on the given handler.
     */
    static void sendMessageToMainThread(Handler thread_handler, String msg_type, String msg_text) {
      Message msg = new Message();
      Bundle bundle = new Bundle();

      bundle.putString("Message Type", msg_type);
      bundle.putString("Message Text", msg_text);
      msg.setData(bundle);
      thread_handler.sendMessage(msg);
    }

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    public void run() {

      // Build list of all players in tournament.
      String name_list = null;
      // Joins names with commas and no leading comma: the first pass turns null into "" before
      // appending, so players Ann and Bob give "Ann,Bob".
      for (int i = 0; i < round.players.size(); i++) {
        Round.Player player = round.players.get(i);
        if (name_list == null) {
          name_list = "";
        }
        else {
          name_list += ",";
        }
        name_list += player.name;
      }

      // Players are registered one by one only after the server confirms none of the listed names
      // are already registered; the first failed registration posts "Failed" with the player's
      // name and stops the loop, and registrations already sent are not undone here.
      HttpRequests.CommunicationResponse response = HttpRequests.verifyNotRegistered(round.tournament_id, name_list);
      if (response.successful) {
        // Register each player in tournament/round.
        for (int i = 0; i < round.players.size(); i++) {
          Round.Player player = round.players.get(i);

          response = HttpRequests.registerPlayer(round, player);
          if (!response.successful) {
            String error_message = "Player " + player.name + ": " + response.error_message;
            sendMessageToMainThread(thread_handler, "Failed", error_message);
            return;
          }
        }

        // Return success to main thread.
        sendMessageToMainThread(thread_handler, "Success", "");
      }
      else {
        sendMessageToMainThread(thread_handler, "Failed", response.error_message);
      }
    }

    /**
     * The progress dialog is indeterminate and not cancelable, so it stays until thread_handler
     * dismisses it when run posts its result.
     */
    private void startThread() {
      // Startup progress dialog box.
      progress_dialog = ProgressDialog.show(this, "", "Registering player(s) in tournament...", true, false);

      // Spin off thread to register player(s).
      Thread worker_thread = new Thread(this);
      worker_thread.start();
    }

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    @Override
    protected Dialog onCreateDialog(int dialog_id) {
      Dialog dialog = null;
      AlertDialog.Builder builder;
      AlertDialog alert;

      switch(dialog_id) {
        case MESSAGE_DIALOG_ID:
          builder = new AlertDialog.Builder(this);
          builder.setMessage(dialog_message)
                 .setCancelable(false)
                 .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      dialog.cancel();

                      // Only after a successful registration does OK here commit the round; after
                      // a failure it just closes.
                      if (save_and_exit) {
                        saveAndExitDialog();
                      }
                    }
          });
          alert = builder.create();
          dialog = alert;
          break;

        case QUESTION_DIALOG_ID:
          builder = new AlertDialog.Builder(this);
          builder.setMessage(dialog_message)
                 .setCancelable(false)
                 .setPositiveButton(confirm_text, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                     // Removes the confirmation so a later showDialog rebuilds it; a tournament
                     // round registers players before saving, any other round is saved and closed
                     // at once.
                     removeDialog(QUESTION_DIALOG_ID);

                     if (round.is_tournament) {
                       // Kickoff thread to register player(s) in tournament.
                       startThread();
                     }
                     else {
                       saveAndExitDialog();
                     }
                   }
                 })
                 .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                      dialog.cancel();
                   }
                 });

          alert = builder.create();
          dialog = alert;
          break;

      }
      return dialog;
    }

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    @Override
    protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Only the round date and the pending-save flag are kept; onCreate reloads the round from
      // the date.
      outState.putInt("round_date",round_date);
      outState.putBoolean("save_and_exit",save_and_exit);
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
}
