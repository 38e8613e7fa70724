package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/* Formats each tournament row of a list view using the row fields
 * contained in tournament_list_row.xml.
 */
public class TournamentListAdapter extends BaseAdapter {
	
	// Define local variables and pointers
	private ArrayList<String> tournament_text_list; // List of tournament text strings
	private Activity activity;
	
	// Basic constructor with a list of tournament text strings
    public TournamentListAdapter (Activity context, ListView listview, ArrayList<String> tournament_text_list) {
        // The adapter attaches itself to the given list view on construction.
        activity = context;
        this.tournament_text_list = tournament_text_list;
        listview.setAdapter(this);
    }

    public int getCount() {
        return tournament_text_list.size();
    }

    public Object getItem(int position) {
    	String tourn_str = tournament_text_list.get(position);
        return tourn_str;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	View v = null;
        
        // Recycled rows are reused, and all three text fields are rewritten below so no old values
        // remain.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            v = inflater.inflate(R.layout.tournament_list_row, null);
        } else {
        	v = convertView;
        }
        
        TextView tournament_text = (TextView)v.findViewById(R.id.tournament_text);
        TextView date_text = (TextView)v.findViewById(R.id.date_text);
        TextView info_text = (TextView)v.findViewById(R.id.info_text);

    	String tourn_str = tournament_text_list.get(position);
    	// Each entry is comma separated. Field 0 is not used here; fields 1 to 4 are name,
    	// YYYYMMDD date, hole count and player count. Fewer than five fields or non-numeric counts
    	// throw here, and a comma inside the name shifts every later field.
    	String [] temp_token = tourn_str.split(",");
    	String name = temp_token[1];
    	String date = temp_token[2];
    	int num_holes = Integer.parseInt(temp_token[3]);
    	int num_players = Integer.parseInt(temp_token[4]); 

    	// Display the tournament name
        tournament_text.setText(name);
        
        // Display the tournament date to user
        String reg_date_str = MyDateUtils.YYYYMMDDToNiceFormat(date); 
        date_text.setText(reg_date_str);
        
        // Display the hole and player counts
        String hole_player_str = num_holes + " holes, " + num_players + " " + (num_players == 1 ? "player" : "players");   
        info_text.setText(hole_player_str);
        
        return v;
    }
}
