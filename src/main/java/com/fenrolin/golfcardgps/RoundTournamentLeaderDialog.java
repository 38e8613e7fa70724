/*
 * Lets the user choose or type a tournament leader name, then fetches that leader's tournament
 * list before handing both back to the caller. The leader button opens a list of stored leader
 * names, or a text-entry dialog when none are stored, and both dialogs write leader_name and call
 * updateButtons. Next starts a worker thread whose run calls HttpRequests.getTournamentList and
 * posts "Success" or "Failed" to thread_handler on the main thread. On success the handler puts
 * leader_name and the raw tournament_data into the intent and finishes with RESULT_FIRST_USER; on
 * failure it shows the error and the user may try again.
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
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

//--------------------------------------------------------------------------------
// Screen to get tournament leader name prior to a new round.
//--------------------------------------------------------------------------------
public class RoundTournamentLeaderDialog extends Activity implements Runnable {

    private ImageButton back_button;
    private Button  leader_button;
    private Button  next_button;

    /**
     * Ids for showDialog: an OK-only error message, the name-entry form and the list of stored
     * leader names.
     */
    private final int MESSAGE_DIALOG_ID    = 1;
    private final int NAME_INPUT_DIALOG_ID = 2;
    private final int NAME_LIST_DIALOG_ID  = 3;

    /**
     * Null when no leader is set, which keeps the leader button red showing "unset" and Next
     * disabled. It is the only value saved across recreation.
     */
    private String leader_name;
    private String dialog_message;
    /**
     * Field of the current name-entry dialog, read by its OK button; replaced each time
     * onCreateDialog builds that dialog.
     */
    private EditText name_edit;

    /**
     * Created in startThread and dismissed by thread_handler on either result.
     */
    private ProgressDialog progress_dialog;

    /**
     * Response body of the tournament list, set by run on the worker thread before it posts
     * "Success", so the handler sees it already assigned; reset to null on each creation.
     */
    private String tournament_data;

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.round_tournament_leader_dialog);

        // With no loaded data the screen shows the load error and calls finish.
        if (!GolfCardIO.golfcardDataLoaded()) {
          Toast.makeText(this,getString(R.string.load_error),Toast.LENGTH_LONG).show();
          finish();
        }

        // The starting name comes from the "leader_name" extra, so a caller can preselect a
        // leader; after recreation the saved name is used instead.
        if (savedInstanceState == null) {
          leader_name = getIntent().getExtras().getString("leader_name");
        }
        else {
          leader_name = savedInstanceState.getString("leader_name");
        }

        tournament_data = null;

        back_button = (ImageButton) findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {

            // End dialog and return failure to calling activity.
            Intent intent = getIntent();
            setResult(RESULT_CANCELED, intent);
            finish();
          }
        });

        leader_button = (Button) findViewById(R.id.leader_button);
        leader_button.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {

            // Get the list of stored leader names. Display screen to allow
            // user to select, or to enter a name if there are none.
            ArrayList<String> name_list = Round.getAllLeaderNames();
            // Stored names go to the list dialog, which also offers a new name; with none stored
            // the user goes straight to typing one. removeDialog forces each to be rebuilt with
            // current names and the current leader_name.
            if (name_list.size() > 0) {
              removeDialog(NAME_LIST_DIALOG_ID);
              showDialog(NAME_LIST_DIALOG_ID);
            }
            else {
              removeDialog(NAME_INPUT_DIALOG_ID);
              showDialog(NAME_INPUT_DIALOG_ID);
            }
          }
        });

        next_button = (Button) findViewById(R.id.next_button);
        next_button.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {

            // Get the tournament list for the current leader.
            startThread();
          }
        });

        // Sets button state from leader_name before the screen shows; onResume repeats this.
        updateButtons();
    }

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    protected void onStart() {
      super.onStart();
    }

    protected void onResume() {
      System.gc();
      super.onResume();

      updateButtons();
    }

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    private void updateButtons() {

      // Main Item: Leader
      leader_button.setBackgroundResource(leader_name == null ? R.drawable.red_button_large : R.drawable.green_button_large);
      // Red background with "unset" means no leader; green shows the name. Next stays disabled
      // while leader_name is null, so it cannot start a lookup without a leader.
      leader_button.setText(leader_name != null ? leader_name : "unset");

      // Next button.
      next_button.setEnabled(leader_name != null);
    }

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    private final Handler thread_handler = new Handler() {
      // Runs on the main thread because the handler is created with the activity; the progress
      // dialog is dismissed before either result is shown.
      @Override
      public void handleMessage(Message msg) {
        if (msg != null) {
          Bundle bundle = msg.getData();
          String message_type = bundle.getString("Message Type");
          String message_text = bundle.getString("Message Text");

          progress_dialog.dismiss();

          // On failure the server's error text is shown as is and the screen stays open, so the
          // user can change the leader or press Next again.
          if (message_type.equals("Failed")) {
            dialog_message = message_text;
            removeDialog(MESSAGE_DIALOG_ID);
            showDialog(MESSAGE_DIALOG_ID);
          }
          else if (message_type.equals("Success")) {

            // Tournament list retrieved.
            Intent intent = getIntent();
            // Both the chosen leader and the unparsed tournament data go back in the launching
            // intent; RESULT_FIRST_USER tells the caller a list was fetched, as opposed to
            // RESULT_CANCELED from Back.
            intent.putExtra("leader_name", leader_name);
            intent.putExtra("tournament_data", tournament_data);
            setResult(RESULT_FIRST_USER, intent);
            finish();
          }
        }
      }
    };

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    static void sendMessageToMainThread(Handler thread_handler, String msg_type, String msg_text) {
      // Uses the same "Message Type" and "Message Text" keys that handleMessage reads.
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

      // Runs off the main thread so the network call does not block the UI; the result reaches the
      // screen only through thread_handler.
      HttpRequests.CommunicationResponse response = HttpRequests.getTournamentList(leader_name);
      if (response.successful) {
        tournament_data = response.response_data;

        // List of tournaments found for leader.
        sendMessageToMainThread(thread_handler, "Success", "");
      }
      else {
        sendMessageToMainThread(thread_handler, "Failed", response.error_message);
      }
    }

    /**
     * The progress dialog is indeterminate and not cancelable, so the user cannot act until the
     * handler dismisses it.
     */
    private void startThread() {
      // Startup progress dialog box.
      progress_dialog = ProgressDialog.show(this, "", "Getting tournament list...", true, false);

      // Spin off thread to do tournament list stuff.
      Thread worker_thread = new Thread(this);
      worker_thread.start();
    }

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    @Override
    protected Dialog onCreateDialog(int dialog_id) {
      Dialog dialog = null;
      AlertDialog alert;
      AlertDialog.Builder builder;

      switch(dialog_id) {
        case MESSAGE_DIALOG_ID:
          builder = new AlertDialog.Builder(this);
          builder.setMessage(dialog_message)
                 .setCancelable(false)
                 .setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      dialog.cancel();
                    }
          });
          alert = builder.create();
          dialog = alert;
          break;

        case NAME_INPUT_DIALOG_ID:
          // Inflate your custom layout.
          LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
          // The form is inflated fresh each time this dialog is created and prefilled with the
          // current leader_name.
          View layout = inflator.inflate(R.layout.input_name_dialog, (ViewGroup) findViewById(R.id.layout_root));

          // Set up widget values.
          name_edit = (EditText) layout.findViewById(R.id.name_edit);

          Button ok_button = (Button) layout.findViewById(R.id.ok_button);
          Button cancel_button = (Button) layout.findViewById(R.id.cancel_button);
          TextView title_label = (TextView) layout.findViewById(R.id.title_label);

          title_label.setText("Tournament Leader");

          name_edit.setText(leader_name);
          name_edit.setHint("name");

          name_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

          ok_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

              // Make sure a name has been entered.
              String error_message = MyTextUtils.validateInputText(name_edit.getText().toString().trim(),false,false,false,null,null);
              // The trimmed text is validated; a non-null result is an error message shown as a
              // toast while the form stays open, otherwise the trimmed name becomes leader_name.
              if (error_message != null) {
                Toast.makeText(RoundTournamentLeaderDialog.this, error_message, Toast.LENGTH_LONG).show();
              }
              else {
                dismissDialog(NAME_INPUT_DIALOG_ID);

                // Save values to parent variables.
                leader_name = name_edit.getText().toString().trim();
                updateButtons();
              }
            }
          });

          cancel_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              dismissDialog(NAME_INPUT_DIALOG_ID);

              // If list non-empty, bring up scrolling list dialog.
              ArrayList<String> name_list = Round.getAllLeaderNames();
              // Cancel from the form returns to the stored-name list when any names exist.
              // showDialog without removeDialog reuses the list dialog if one was built earlier.
              if (name_list.size() > 0) {
                showDialog(NAME_LIST_DIALOG_ID);
              }
            }
          });

          builder = new AlertDialog.Builder(this);
          builder.setView(layout);
          builder.setCancelable(false);

          dialog = builder.create();
          break;

        case NAME_LIST_DIALOG_ID:

          // Inflate your custom layout.
          LayoutInflater list_inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
          View list_layout = list_inflator.inflate(R.layout.name_list_dialog, (ViewGroup) findViewById(R.id.layout_root));

          // Set up widget values.
          ListView name_list = (ListView) list_layout.findViewById(R.id.name_list);

          Button new_name_button = (Button) list_layout.findViewById(R.id.new_name_button);
          cancel_button = (Button) list_layout.findViewById(R.id.cancel_button);
          title_label = (TextView) list_layout.findViewById(R.id.title_label);

          title_label.setText("Tournament Leader");

          // Load name list with stored names.
          ArrayList<String> element_list = Round.getAllLeaderNames();

          new NameListAdapter(this, name_list, element_list, null);
          name_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
              // The list is fetched again and indexed by the clicked position, so this relies on
              // getAllLeaderNames returning the names in the same order as the list that was
              // shown.
              ArrayList<String> name_list = Round.getAllLeaderNames();

              // Save values to parent variables.
              leader_name = name_list.get(position);
              updateButtons();

              dismissDialog(NAME_LIST_DIALOG_ID);
            }
          });

          new_name_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              // Switches from the list to the name form; since this call does not remove the form
              // first, a form built earlier is shown again with its last text.
              dismissDialog(NAME_LIST_DIALOG_ID);

              showDialog(NAME_INPUT_DIALOG_ID);
            }
          });

          cancel_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              dismissDialog(NAME_LIST_DIALOG_ID);
            }
          });

          // Create dialog.
          builder = new AlertDialog.Builder(this);
          builder.setView(list_layout);
          builder.setCancelable(false);

          dialog = builder.create();
          break;

      }
      return dialog;
    }

    //--------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------
    @Override
    protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Only leader_name survives recreation; tournament_data is cleared in onCreate and fetched
      // again with Next.
      outState.putString("leader_name",leader_name);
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
