package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * This class is an adapter for displaying a list of rounds in an Android ListView.
 * 
 */

public class RoundListAdapter extends BaseAdapter
{
	private Activity activity;                 // the host activity handling this ListView
	private ArrayList<Round> round_list;       // the list of Round item objects
	/**
	 * In delete mode every row shows the delete icon. Toggle it through setEditMode so the rows
	 * are redrawn.
	 */
	private boolean in_delete_mode;            // this is set to true if we're in delete mode, false otherwise

	/**
	 * Constructor for handling a list of rounds.
	 * @param context The host activity
	 * @param listview  The ListView that displays the rounds
	 * @param round_list List of Round objects
	 */
	public RoundListAdapter(Activity context, ListView listview, ArrayList<Round> round_list)
	{
		// Fields are set before setAdapter below, because the ListView may call getCount as soon
		// as the adapter is attached.
		this.activity = context;
		this.in_delete_mode = false;  // by default we're not in delete mode  
		this.round_list = round_list;
		
		// associate this adapter to the ListView
		listview.setAdapter(this);
	}
	
	/**
	 * This updates the current list and notifies the ListView that the data changed.
	 * @param round_list List of Round object to display
	 */
	public void updateRoundList(ArrayList<Round> round_list)
	{
		// The list is kept by reference, so round_list must never be null. Later changes to it
		// appear only after notifyDataSetChanged.
		this.round_list = round_list;
		
		// now this new list will be displayed
		notifyDataSetChanged();
	}

	// Returns the number of items in the list.
	// In this case, it's the number of rounds.
    public int getCount()
    {
        int item_count = round_list.size();
        return(item_count);
    }

    // Return an item in the list when given its index.
    // In this case, it's a Round object.
    public Object getItem(int index)
    {
        Round item = round_list.get(index);
        return(item);
    }

    // The item id is simply the list index.
    public long getItemId(int index)
    {
        // The id is the position, so it does not follow a round when the list changes.
        return(index);
    }
    
    /**
     * Tells us if we're in delete mode, so that the "delete" icon is displayed.
     * @param set_delete_mode If true, then we'll be in delete mode
     */
    public void setEditMode(boolean set_delete_mode)
    {
       
       // enable / disable delete mode
        in_delete_mode = set_delete_mode;
        
        // update to see if delete icon should be displayed
        notifyDataSetChanged();
    }

    // This method is called each time an ListView row is to be displayed.
    // It fills in the row widgets with the round's data.
    public View getView(int position, View row, ViewGroup parent)
    {
    	// inflate the view only if it doesn't exist yet
    	if (row == null)
    	{
    		LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflated only when there is no recycled row; every widget below is reset each time,
            // since a recycled row keeps the values of another round.
            row = inflater.inflate(R.layout.round_list_row, null);
    	}

        // get the widgets from the row
    	ImageView delete_image = (ImageView)row.findViewById(R.id.delete_image);
    	TextView date_text = (TextView)row.findViewById(R.id.date_text);
    	TextView course_text = (TextView)row.findViewById(R.id.course_text);
    	TextView num_holes_text = (TextView)row.findViewById(R.id.num_holes_text);
    	TextView num_players_text = (TextView)row.findViewById(R.id.num_players_text);
    	TextView info_text = (TextView)row.findViewById(R.id.info_text);
    	ImageView round_type_image = (ImageView)row.findViewById(R.id.round_type_image);

    	// set the delete icon
    	delete_image.setImageResource(R.drawable.delete);
    	
    	// display or hide the delete icon depending on whether we're in delete mode
    	delete_image.setVisibility(in_delete_mode ? View.VISIBLE : View.GONE);
    	
    	// the round for this row
    	Round round = null;
        round = round_list.get(position);
        
        // update the date
        String date_str = MyDateUtils.shortDateToString(round.round_date);
        date_text.setText(date_str);
        
        // set the tournament / score icon
        round_type_image.setImageResource(round.is_tournament ? R.drawable.tournaments_normal : R.drawable.score);
        
        // update the course
        course_text.setText(round.course);
        
        // update the number of holes
        num_holes_text.setText(round.num_holes + " holes");
        
        // update the number of players
        int num_players = round.players.size();
        String score_str = "";
        
        // Only one player gets a score; zero or several players show a count, such as "0 players".
        if (num_players == 1)
        {
        	// with a single player, we can show the score
        	Round.Player p = round.players.get(0);
        	boolean completed = true;
        	int total_score = 0;
        	int total_par = 0;
        	
        	// score_list and par_list must each have at least num_holes entries, or this throws.
        	for (int i = 0; i < round.num_holes; i++)
        	{
        		// check for 0's in the list, which indicates no score
        		if (p.score_list[i] == 0)
        		{
        			// A score of 0 means the hole was not played. Par is still added, but the
        			// totals are only shown when every hole has a score.
        			completed = false;
        		}
        		else
        		{
        			total_score += p.score_list[i];
        		}
        		
        		// accumulate the par values
        		total_par += p.par_list[i];
        	}
        	
        	if (completed)
        	{
        		// For example, 40 strokes on a par of 36 gives "(+4)", and 70 on a par of 72 gives
        		// "(-2)", using the number's own minus sign.
        		int diff_score = total_score - total_par;
        		
        		if (diff_score == 0)
        		{
        			score_str = "1 player: score = " + total_score + " (Even)";
        		}
        		else if (diff_score < 0)
        		{
        			score_str = "1 player: score = " + total_score + " (" + diff_score + ")";
        		}
        		else
        		{
        			score_str = "1 player: score = " + total_score + " (+" + diff_score + ")";
        		}
        	}
        	else
        	{
        		score_str = "1 player: round not completed";
        	}
        }
        else
        {
        	score_str = num_players + " players";
        }
        
        num_players_text.setText(score_str);
        
        // update the info text
        if (round.is_tournament)
        {
        	info_text.setText("Tournament: " + round.tournament_name);
        }
        else
        {
        	// show the number of side games
        	int num_side_games = 0;
        	
        	// Side games are counted only in order from 1. With games 1 and 3 active the count is
        	// 1, and with only game 2 active it is 0.
        	if (round.sidegame1_active)
        	{
        		num_side_games = 1;
        		
        		if (round.sidegame2_active)
        		{
        			num_side_games = 2;
        			
        			if (round.sidegame3_active)
        			{
        				num_side_games = 3;
        			}
        		}
        	}
        	
        	if (num_side_games == 0)
        	{
        		info_text.setText("No side games");
        	}
        	else if (num_side_games == 1)
        	{
        		// With exactly one game, it is named; with more, only the count is shown.
        		info_text.setText("Side game: " + round.sidegame1_name);
        	}
        	else
        	{
        		info_text.setText("" + num_side_games + " side games");
        	}
        }

        // return the filled in row view
        return(row);
    }
}
