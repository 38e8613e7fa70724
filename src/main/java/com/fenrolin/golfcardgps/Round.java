/*
 * Keeps an in-memory list of golf rounds, sorted by date, with each player's per-hole results, and
 * provides queries, statistics and a text backup format over that list. One static list is shared
 * by every static method and holds rounds newest first. createRound builds an empty round,
 * restoreRound parses one from backup text, and updateRoundSortOrder places a round at its sorted
 * position. The query methods derive distinct names, month summaries and per-month lists, while
 * getAverageOverPar, getAveStrokes and getAvePutts average results across the stored rounds.
 * roundToText and restoreRound share one comma-separated field order, so a change to either must
 * be mirrored in the other.
 */
package com.fenrolin.golfcardgps;

import android.graphics.RectF;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;

/**
 * Each instance is one round; the static members manage the shared list of stored rounds.
 */
public class Round {

	// only the most recent rounds are used for the over-par average
	private static final int c_DEVICE_NUM_TO_AVERAGE = 20;
	/**
	 * Front-nine rounds start at hole index 0 and back-nine rounds at index 9; getAveStrokes and
	 * getAvePutts use these to map holes between rounds.
	 */
	private static final int c_FIRST_FRONT_HOLE_INDEX = 0;
	private static final int c_FIRST_BACK_HOLE_INDEX = 9;

	/**
	 * ave is the mean of (total score minus total par) over the rounds counted, and rounds is how
	 * many rounds were counted.
	 */
	public static class OverParAve {
		float ave;
		int rounds;
	}
	
	/**
	 * Per-hole arrays always hold 18 entries indexed by the hole's position within the round, but
	 * only the first num_holes are serialized. tee_names[0] is read for indexes below 9 and
	 * tee_names[1] for the rest.
	 */
	public static class Player {
		String[] tee_names = new String[2];
		int[] tee_colors = new int[2];
		int[] 	score_list = new int[18];
		int[] 	putts_list = new int[18];
		int[] 	sg1_list = new int[18];		// side game 1
		int[] 	sg2_list = new int[18];		// side game 2
		int[] 	sg3_list = new int[18];		// side game 3
		float[] 	distance_list = new float[18];
		int[] 	par_list = new int[18];
		int[] 	handicap_list = new int[18];
		RectF[] 	score_location_list = new RectF[18];
		RectF[] 	name_location_list = new RectF[2];
		int[] 		bonus_list = new int[18];
		String 	name = null;
		int    	course_handicap = 0;
		int bonus_strokes;
		int temp_score;
		int temp_sg1;
		int temp_sg2;
		int temp_sg3;
		int temp_putts;
		
		/**
		 * Only the tee colors get a non-zero start value; the side-game and bonus arrays keep
		 * Java's zero default, and the RectF slots stay null here.
		 */
		Player() {
			tee_names[0] = null;
			tee_names[1] = null;
			tee_colors[0] = Constants.TEE_NO_COLOR;
			tee_colors[1] = Constants.TEE_NO_COLOR;
			for( int i = 0; i < 18; i++ ) {
				score_list[i] = 0;	// 0 means not entered
				putts_list[i] = 0;
				distance_list[i] = 0.0f; // 0.0 means not entered
				par_list[i] = 0;
				handicap_list[i] = 0;
			}
		}
	}
	/**
	 * Kept in descending round_date order by addRoundToList; every static query walks this list.
	 */
	private static ArrayList<Round> L_round_list = new ArrayList<Round>();
	public int  	round_date;
	public String 				leader_name;
	public String 				tournament_name;
	public String 				country;
	public String 				state;
	public String 				city;
	public String 				facility;
	public String 				course;
	public boolean 				is_tournament;
	public int 				tournament_id;
	public int 		 			num_holes;
	/**
	 * True means the round's hole index 0 is course hole 0; false means it is course hole 9.
	 */
	public boolean 				is_front;
	public boolean 				sidegame1_active;
	public boolean 				sidegame2_active;
	public boolean 				sidegame3_active;
	public	String 			sidegame1_name;
	public	String 			sidegame2_name;
	public	String 			sidegame3_name;
	/**
	 * Selects rounds for getBackupRoundData and numRoundsNeedingBackup.
	 */
	public boolean 				needs_to_be_backed_up;
	public boolean 				needs_to_be_uploaded;
	RectF[] 					hole_location_list = new RectF[18];
	boolean[] 						hole_selected = new boolean[18];
	ArrayList<Player> 				players;

	// newer dates sort first
	public static int  timecmp( int t1, int t2 ) {
	    // Returns 1 when t1 is older (smaller) than t2, so sorting by it puts larger dates first;
	    // for example, timecmp(3, 5) is 1 and timecmp(5, 3) is -1.
	    return( ( t1 == t2 ) ? 0 : ( ( t1 < t2 ) ? 1 : -1 ) );  
	}
	
	static private void addRoundToList(Round round) {
		int 	i;
		Round round_prev;
		int 	insert_index = 0;
		
		// Stops at the first entry older than the new round, so a round lands after every entry
		// with an equal or newer date; inserting 20 into [30, 20, 10] gives index 2 and the list
		// [30, 20, 20, 10].
		for( i = 0; i < L_round_list.size(); i++ ) {
			round_prev = L_round_list.get(i);
			if( timecmp( round_prev.round_date, round.round_date ) > 0 ) {
				break;
			}
			insert_index++;
		}
		L_round_list.add( insert_index, round );
	}

	public static void removeRoundFromList(Round round) {
		// ArrayList.remove(Object) leaves the list unchanged when the round is absent, which lets
		// updateRoundSortOrder also take a round that has never been listed.
		L_round_list.remove( round );
	}
	
	/**
	 * The new round is not listed; it only joins the list through updateRoundSortOrder.
	 */
	public static Round createRound() {
		Round round = new Round();
		
		round.round_date = 0;
		round.needs_to_be_backed_up = false;
		round.needs_to_be_uploaded = false;
		round.is_tournament = false;
		round.tournament_id = 0;
		round.leader_name = null;
		round.tournament_name = null;
		round.num_holes = 0;
		round.is_front = true;
		round.country = null;
		round.state = null;
		round.city = null;
		round.facility = null;
		round.course = null;
		round.players = new ArrayList<Player>();
		round.sidegame1_active = false;
		round.sidegame2_active = false;
		round.sidegame3_active = false;
		round.sidegame1_name = null;
		round.sidegame2_name = null;
		round.sidegame3_name = null;
		return round;
	}
	
	static public Round getRoundByIndex(int j) {
		Round round;
		// Indexes at or past the end return null instead of throwing.
		if( j >= L_round_list.size() ) {
			round = null;
		} else {
			round = L_round_list.get(j);
		}
		return round;
	}

	static public Round getRoundByDate(int round_date) {
		Round round;
		int j;
		// Returns the first round in list order whose date matches exactly, or null when none
		// does.
		for( j = 0; j < L_round_list.size(); j++ ) {
			round = L_round_list.get(j);
			if( round.round_date == round_date ) {
				break;
			}
		}
		if( j < L_round_list.size() ) {
			round = L_round_list.get(j);
		} else {
			round = null;
		}
		return round;
	}
	
	static public int roundCount() {		
		return L_round_list.size();
	}
	
	// bump the date until no other round in the list has the same one
	static public void fixRoundDate(Round round) {
		int i, num_rounds;
		boolean done;
		// The round must not be in the list yet, because a listed round would match its own date
		// on every pass.
		num_rounds = roundCount();
		done = false;
		while (!done) {
			done = true;
			// The scan restarts from index 0 after each bump, since the new date can match a round
			// already passed; with 101 and 100 listed, a round dated 100 becomes 101 and then 102.
			for( i = 0; i < num_rounds; i++ ) {
				Round round2 = getRoundByIndex(i);
				if( round.round_date == round2.round_date ) {
					round.round_date++;
					done = false;
					break;
				}
			}
		}
	}
	
	public static void updateRoundSortOrder(Round round) {

		// Removing before re-adding keeps a round whose date changed from appearing twice; a round
		// that is not yet listed is simply added.
		removeRoundFromList(round);
		addRoundToList(round); 		// sort it with the other rounds
	}

	public static OverParAve getAverageOverPar( String name ) {

		OverParAve ave_struct;
		
		Round  round;
		Player player;
		int    total_rounds, num_rounds, num_rounds_to_skip, num_players;
		int    i, j, total_par, par, holes_entered, total_over_par, sum_score;
		boolean done, score_entered;
		
		total_rounds = Round.roundCount();
		// The list is newest first, so it is walked from its end and the oldest (roundCount - 20)
		// entries are skipped: at most the 20 newest are examined; with 25 rounds the 5 oldest are
		// passed over.
		num_rounds_to_skip = total_rounds - c_DEVICE_NUM_TO_AVERAGE;
		num_rounds = 0;
		total_over_par = 0;


		for( j = L_round_list.size() - 1; j >= 0; j-- ) {
			round = L_round_list.get(j);
			// With fewer than 20 rounds the skip count starts negative, so every round is
			// examined.
			if( num_rounds_to_skip <= 0 ) {
				num_players = round.players.size();				
				for( i = 0; i < num_players; i++ ) {
					player = round.players.get(i);
					// Only the first player with a matching name in each round is used, because of
					// the break after the hole loop.
					if( player.name.equals(name) ) {
						score_entered = true;
						done = false;
						total_par = 0;
						sum_score = 0;
						// Any hole with a zero score excludes the whole round. A 9-hole round
						// scored 41 on par 36 adds +5, and together with a +3 round the average is
						// 4.0 over 2 rounds.
						for( holes_entered = 0; !done && holes_entered < round.num_holes; holes_entered++ ) {
							if( player.score_list[holes_entered] == 0 ) {
								score_entered = false;
								done = true;
							} else {
								par = player.par_list[holes_entered];
								total_par += par;
								sum_score += player.score_list[holes_entered];
							}
						}
						if( score_entered ) {
							total_over_par += sum_score - total_par; 
							num_rounds ++;
						}
						break;
					}
				}
			} else {
				num_rounds_to_skip --;
			}
		}
    
		// Now compute the average
		ave_struct = new OverParAve();
		// No qualifying rounds gives ave 0 with rounds 0, so callers must read rounds to tell this
		// apart from an even-par average.
		if( num_rounds == 0 ) {
			ave_struct.rounds = 0;
			ave_struct.ave = 0;
		} else {
			ave_struct.rounds = num_rounds;
			ave_struct.ave = (float) total_over_par / (float) num_rounds;
		}
		return ave_struct;
	}

	public static void freePlayers( Round round ) {
		
		Player player;
	
		// Always removes index 0 until the list is empty, clearing each player's name and tee
		// names first.
		while( round.players.size() > 0 ) {
			player = round.players.get(0);
			player.name = null;			
			player.tee_names[0] = null;
			player.tee_names[1] = null;
			round.players.remove(player);
		}
	}
	
	/**
	 * The round leaves the list first. Afterwards players is null, so methods that read players
	 * cannot be used on this round again, including a second freeRound.
	 */
	public static void freeRound( Round round ) {
		removeRoundFromList(round);
		round.leader_name = null;
		round.tournament_name = null;
		round.country = null;
		round.state = null;
		round.city = null;
		round.facility = null;
		round.course = null;
		freePlayers(round);
		round.players = null;
		round.sidegame1_name = null;
		round.sidegame2_name = null;
		round.sidegame3_name = null;
	}

	public static void freeRounds() {

		Round round;
		
		// Ends because each freeRound call removes the round at index 0.
		while( L_round_list.size() > 0 ) {
			round = L_round_list.get(0);
			freeRound(round);
		}
	}

	public static ArrayList<String> getAllPlayerNames() {
		
		int     j;
		ArrayList<String> name_list;
		Round  round;
		Player player;
		String name;
		int    i, num_players;
		boolean 	found;
		
		
		name_list = new ArrayList<String>();
		
		// Names come out in order of first appearance, so names from newer rounds come first; a
		// name already collected is not added again.
		for( j = 0; j < L_round_list.size(); j++ ) {
			round = L_round_list.get(j);
			num_players = round.players.size();
			for( i = 0; i < num_players; i++ ) {
				player = round.players.get(i);
				// now look through the list to see if the name is already in it
				found = false;
				for( int k = 0; k < name_list.size(); k++ ) {
					name = name_list.get(k);
					if( player.name.equals(name) ) {
						found = true;
					}
				}
				if( !found ) {
					name_list.add( name_list.size(), player.name );
				}
			}
		}
		return name_list;
	}

	public static ArrayList<String> getAllSideGameNames() {
		
		int     j;
		ArrayList<String> name_list;
		Round  round;
		String name;
		boolean 	found;
		
		name_list = new ArrayList<String>();
		
		for( j = 0; j < L_round_list.size(); j++ ) {
			round = L_round_list.get(j);
			// The side-game flags are read nested, matching roundToText and restoreRound: game 2
			// counts only when game 1 is active, and game 3 only when game 2 is.
			if( round.sidegame1_active ) {
				found = false;
				for( int k = 0; k < name_list.size(); k++ ) {
					name = name_list.get(k);
					if( round.sidegame1_name.equals(name) ) {
						found = true;
					}
				}
				if( !found ) {
					name_list.add( name_list.size(), round.sidegame1_name );
				}
				if( round.sidegame2_active ) {
					found = false;
					for( int k = 0; k < name_list.size(); k++ ) {
						name = name_list.get(k);
						if( round.sidegame2_name.equals(name) ) {
							found = true;
						}
					}
					if( !found ) {
						name_list.add( name_list.size(), round.sidegame2_name );
					}
					if( round.sidegame3_active ) {
						found = false;
						for( int k = 0; k < name_list.size(); k++ ) {
							name = name_list.get(k);
							if( round.sidegame3_name.equals(name) ) {
								found = true;
							}
						}
						if( !found ) {
							name_list.add( name_list.size(), round.sidegame3_name );
						}
					}
				}
			}
		}
		return name_list;
	}
	
	public static ArrayList<String> getAllLeaderNames() {
		
		int     j;
		ArrayList<String> name_list;
		Round  round;
		String name;
		boolean 	found;
		
		
		name_list = new ArrayList<String>();
		
		for( j = 0; j < L_round_list.size(); j++ ) {
			round = L_round_list.get(j);
			// Only tournament rounds contribute their leader name.
			if( round.is_tournament ) {
				// now look through the list to see if the name is already in it
				found = false;
				for( int k = 0; k < name_list.size(); k++ ) {
					name = name_list.get(k);
					if( round.leader_name.equals(name) ) {
						found = true;
					}
				}
				if( !found ) {
					name_list.add( name_list.size(), round.leader_name );
				}
			}
		}
		return name_list;
	}

	// entries are "year,month,count", newest first
	public static ArrayList<String> getRoundMonthYearList() {
		
		int     year;
		int 	month;
		ArrayList<String> date_list;
		String date_text;
		String date_text2;
		String[] text_data_structs;
		int    j;
		int 	k;
		int    year1;
		int    month1;
		int    count1;
		int    num_rounds1;
		Round round;
		
		date_list = new ArrayList<String>();
		
		// Each round either raises the count of its month's existing entry or starts a new entry
		// with count 1. The entry is removed and reinserted so that its position is recomputed.
		for( j = 0; j < L_round_list.size(); j++ ) {
			round = L_round_list.get(j);
			year = MyDateUtils.getYear(round.round_date);
			month = MyDateUtils.getMonth(round.round_date);
			num_rounds1 = 1;
			for( k = 0; k < date_list.size(); k++ ) {
				date_text = date_list.get(k);
				// break it up by commas
				text_data_structs = date_text.split(",");
				year1 = Integer.parseInt(text_data_structs[0]);
				month1 = Integer.parseInt(text_data_structs[1]);
				count1 = Integer.parseInt(text_data_structs[2]);
				if( year == year1 && month == month1 ) {
					date_list.remove( date_text );
					num_rounds1 = count1 + 1;
					break;
				}
			}
			
			// now go through the list and see what date is older than this one
			date_text = String.valueOf(year) + ",";
			// Zero-padding the month keeps string order the same as date order within a year:
			// "2023,09" sorts below "2023,11", whereas "2023,9" would sort above it.
			if( month < 10 ) {
				date_text = date_text + "0";
			}
			date_text = date_text + month + "," + num_rounds1;
			for( k = 0; k < date_list.size(); k++ ) {
				date_text2 = date_list.get(k);
				// Inserts before the first entry that compares lower, which keeps the list in
				// descending string order; two March rounds and one January round in 2023 give
				// ["2023,03,2", "2023,01,1"].
				if( date_text.compareTo(date_text2) > 0 ) {
					break;
				}
			}
			date_list.add(k, date_text);
		}

		return date_list;
	}
	
	static public ArrayList<Round> getRoundList(int year, int month) {
		
		ArrayList<Round> round_list;
		int    j;
		int    year1;
		int    month1;
		Round round;
		
		round_list = new ArrayList<Round>();
		
		// Keeps list order, so the matching rounds come back newest first; an empty list means no
		// round falls in that month.
		for( j = 0; j < L_round_list.size(); j++ ) {
			round = L_round_list.get(j);
			year1 = MyDateUtils.getYear(round.round_date);
			month1 = MyDateUtils.getMonth(round.round_date);
			if( year == year1 && month == month1 ) {
				round_list.add( round_list.size(), round );
			}
		}
		return round_list;
	}

	public static int numRoundsNeedingBackup() {
		int num_rounds_not_backed_up = 0;
		for( int j = 0; j < L_round_list.size(); j++ ) {
			Round round = L_round_list.get(j);
			if( round.needs_to_be_backed_up ) {
				num_rounds_not_backed_up ++;
			}
		}
		return num_rounds_not_backed_up;
	}


	/**
	 * Dates are joined with commas in list order, newest first; with no rounds the result is an
	 * empty string.
	 */
	public static String getRoundDateList() {
		String text = "";
		Round round;
		boolean has_items = false;
		
		int  j = 0;	
		for( j = 0; j < L_round_list.size(); j++ ) {
			round = L_round_list.get(j);
			if( has_items ) {
				text = text + ",";
			}
			text = text + round.round_date;
			has_items = true;
		}
		return text;
	}
	
	static private String roundToText(Round round) {
		
		String text = "";
		
		// Locale.US makes the decimal separator a period, so a distance such as 152.34 becomes
		// "152.3" and never adds a comma that restoreRound would split on.
		DecimalFormat number_format = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));


		// Text fields are written as they are: a null becomes the text "null", and restoreRound
		// reads the fields back correctly only if none of them contains a comma.
		text = text + ( round.is_tournament ? 1 : 0 );
			if( round.is_tournament ) {
				text = text + "," + round.tournament_id;
				text = text + "," + round.leader_name;
				text = text + "," + round.tournament_name;
			}
			// A 9-hole non-tournament round with no side games and one player produces 10 header
			// fields plus 4 player fields and 8 blocks of 9, which is 86 fields.
			text = text + "," + round.num_holes;
			text = text + "," + ( round.is_front ? 1 : 0 );
			text = text + "," + round.country;
			text = text + "," + round.state;
			text = text + "," + round.city;
			text = text + "," + round.facility;
			text = text + "," + round.course;
			text = text + "," + (round.sidegame1_active ? 1 : 0);
			if( round.sidegame1_active ) {
				text = text + "," + round.sidegame1_name;
				text = text + "," + (round.sidegame2_active ? 1 : 0);
				if( round.sidegame2_active ) {
					text = text + "," + round.sidegame2_name;
					text = text + "," + (round.sidegame3_active ? 1 : 0);
					if( round.sidegame3_active ) {
						text = text + "," + round.sidegame3_name;
					}
				}
			}
				
		int i;
		Player player;
		
		int num_players = round.players.size();
		text = text + "," + num_players;
		for( i = 0; i < num_players; i++ ) {
			player = round.players.get(i);
			text = text + "," + player.name;
			text = text + "," + player.course_handicap;
			text = text + "," + player.tee_names[0];
			text = text + "," + player.tee_colors[0];
			// A second tee is stored only for 18-hole rounds; restoreRound applies the same test
			// when reading.
			if( round.num_holes == 18 ) {
				text = text + "," + player.tee_names[1];
				text = text + "," + player.tee_colors[1];
			}
			
			int j;
			// Eight per-hole blocks follow, each num_holes long: score, putts, distance, par,
			// handicap, sg1, sg2 and sg3.
			for( j = 0; j < round.num_holes; j++ ) {
				text = text + "," + player.score_list[j];
			}
			for( j = 0; j < round.num_holes; j++ ) {
				text = text + "," + player.putts_list[j];
			}
			for( j = 0; j < round.num_holes; j++ ) {
				text = text + "," + number_format.format(player.distance_list[j]);
			}
			for( j = 0; j < round.num_holes; j++ ) {
				text = text + "," + player.par_list[j];
			}
			for( j = 0; j < round.num_holes; j++ ) {
				text = text + "," + player.handicap_list[j];
			}
			for( j = 0; j < round.num_holes; j++ ) {
				text = text + "," + player.sg1_list[j];
			}
			for( j = 0; j < round.num_holes; j++ ) {
				text = text + "," + player.sg2_list[j];
			}
			for( j = 0; j < round.num_holes; j++ ) {
				text = text + "," + player.sg3_list[j];
			}
		}
		return text;
	}
	
	// rounds are separated by ';', each as "date:data"
	static public String getBackupRoundData() {
		String text = "";
		boolean has_items = false;
		Round round;
		int j;
		
		for( j = 0; j < L_round_list.size(); j++ ) {
			round = L_round_list.get(j);
			// Only flagged rounds are written, and the flags are not cleared here. With no flagged
			// rounds the result is an empty string.
			if( round.needs_to_be_backed_up ) {
				if( has_items ) {
					text = text + ";";
				}
				text = text + round.round_date;
				text = text + ":";
				text = text + roundToText(round);
				has_items = true;
			}
		}
		return text;
	}
	
	/**
	 * The result is not listed and its date is not checked for clashes; the caller must place it
	 * with fixRoundDate and updateRoundSortOrder. Short or non-numeric data throws from array
	 * indexing or parseInt.
	 */
	public static Round restoreRound(int round_date, String round_data ) {
		Player player=null;
		Round  round;

		round = createRound();
		round.round_date = round_date;
		String[] data_list = round_data.split(",");
		int j = 0;
		// j is a cursor that advances one field per read; each conditional read must follow the
		// same branch roundToText took, or every later field shifts.
		round.is_tournament = ( Integer.parseInt(data_list[j++]) == 1 );
		if( round.is_tournament ) {
			round.tournament_id = Integer.parseInt(data_list[j++]);
			round.leader_name = data_list[j++];
			round.tournament_name = data_list[j++];
		}

		round.num_holes = Integer.parseInt(data_list[j++]);
		round.is_front = ( Integer.parseInt(data_list[j++]) == 1 );
		round.country = data_list[j++];
		round.state = data_list[j++];
		round.city = data_list[j++];
		round.facility = data_list[j++]; 
		round.course = data_list[j++];
		// Side-game flags that are never read keep the false value set by createRound.
		round.sidegame1_active = ( Integer.parseInt(data_list[j++]) == 1 );
		if( round.sidegame1_active ) {
			round.sidegame1_name = data_list[j++];
			round.sidegame2_active = ( Integer.parseInt(data_list[j++]) == 1 );
			if( round.sidegame2_active ) {
				round.sidegame2_name = data_list[j++];
				round.sidegame3_active = ( Integer.parseInt(data_list[j++]) == 1 );
				if( round.sidegame3_active ) {
					round.sidegame3_name = data_list[j++];
				}
			}
		}
		
		// now get the number of players 
		int num_players = Integer.parseInt( data_list[j++] );
		int i;
		for( i = 0; i < num_players; i++ ) {
			player = new Player();
			round.players.add( round.players.size(), player );
			player.name = data_list[j++];
			player.course_handicap = Integer.parseInt( data_list[j++] );
			player.tee_names[0] = data_list[j++];
			player.tee_colors[0] = Integer.parseInt( data_list[j++] );
			// Holes past num_holes keep the zero values from the Player constructor.
			if( round.num_holes == 18 ) {
				player.tee_names[1] = data_list[j++];
				player.tee_colors[1] = Integer.parseInt( data_list[j++] );
			}
			// now get the scores
			for( int k = 0; k < round.num_holes; k++ ) {
				player.score_list[k] = Integer.parseInt( data_list[j++] );
			}
			for( int k = 0; k < round.num_holes; k++ ) {
				player.putts_list[k] = Integer.parseInt( data_list[j++] );
			}
			for( int k = 0; k < round.num_holes; k++ ) {
				player.distance_list[k] = Float.parseFloat( data_list[j++] );
			}
			for( int k = 0; k < round.num_holes; k++ ) {
				player.par_list[k] = Integer.parseInt( data_list[j++] );
			}
			for( int k = 0; k < round.num_holes; k++ ) {
				player.handicap_list[k] = Integer.parseInt( data_list[j++] );
			}
			for( int k = 0; k < round.num_holes; k++ ) {
				player.sg1_list[k] = Integer.parseInt( data_list[j++] );
			}
			for( int k = 0; k < round.num_holes; k++ ) {
				player.sg2_list[k] = Integer.parseInt( data_list[j++] );
			}
			for( int k = 0; k < round.num_holes; k++ ) {
				player.sg3_list[k] = Integer.parseInt( data_list[j++] );
			}
		}
		return round;
	}
	
	
	/**
	 * Averages one player's strokes on one hole across every stored round at the same place
	 * (country, state, city, facility, course) played from the same tee. It returns -1.0 when no
	 * scored hole matches, and the reference round is counted too if it is listed.
	 */
	public static float getAveStrokes( Round ref_round, Player ref_player, int ref_hole_index ) {
		
		int total_strokes = 0;
		int num_rounds = 0;

		for( int j = 0; j < L_round_list.size(); j++ ) {
			Round round = L_round_list.get(j);
			// make sure the round has the same course and facility
			if( round.country.equals(ref_round.country) && 
				round.state.equals(ref_round.state) &&
				round.city.equals(ref_round.city) &&
			    round.facility.equals(ref_round.facility) &&
				round.course.equals(ref_round.course ) ) {
				// ok so far, now make sure the player was in the round
				for( int  i = 0; i< round.players.size(); i++ ) {
					Player player = round.players.get(i);
					// There is no break here, so every same-named player in a round contributes.
					if( player.name.equals(ref_player.name) ) {
						// must have the same tee group
						int actual_ref_hole_index;
						// Converts the hole to a course-wide index from 0 to 17; hole 2 of a
						// back-nine round becomes 11.
						if( ref_round.is_front ) {
							actual_ref_hole_index = ref_hole_index;
						} else {
							actual_ref_hole_index = ref_hole_index + c_FIRST_BACK_HOLE_INDEX;
						}
						int actual_first_hole_index;
						if( round.is_front ) {
							actual_first_hole_index = c_FIRST_FRONT_HOLE_INDEX;
						} else {
							actual_first_hole_index = c_FIRST_BACK_HOLE_INDEX;
						}
						// A front round covers course holes 0 to num_holes-1 and a back round
						// covers 9 to 8+num_holes; the round is skipped unless it covers the hole.
						// Index 11 lies inside a front 18-hole round at local index 11, or inside
						// a back 9-hole round at local index 2.
						if( actual_ref_hole_index >= actual_first_hole_index && 
							actual_ref_hole_index < actual_first_hole_index + round.num_holes ) {
							int hole_index;
							if( round.is_front ) {
								hole_index = actual_ref_hole_index;
							} else {
								hole_index = actual_ref_hole_index - c_FIRST_BACK_HOLE_INDEX;
							}
							String ref_tee_name;
							// The reference tee comes from the reference hole's local index while
							// the compared tee comes from the local index in the other round. For
							// the example above, the reference uses tee_names[0] (local index 2),
							// the 18-hole round uses tee_names[1] (local 11), and the back 9-hole
							// round uses tee_names[0] (local 2).
							if( ref_hole_index < c_FIRST_BACK_HOLE_INDEX ) {
								// in front
								ref_tee_name = ref_player.tee_names[0];
							} else {
								// in back
								ref_tee_name = ref_player.tee_names[1];
							}
							String tee_name;
							if( hole_index < c_FIRST_BACK_HOLE_INDEX ) {
								// in front
								tee_name = player.tee_names[0];
							} else {
								// in back
								tee_name = player.tee_names[1];
							}
							if( tee_name.equals(ref_tee_name) ) {
								int strokes = player.score_list[hole_index];
								// A zero score means the hole was not entered, so it adds nothing
								// to the total or the count.
								if( strokes > 0 ) {
									total_strokes += strokes;
									num_rounds++;
								}
							}
						}
					}
				}
			}
		}
		if( num_rounds > 0 ) {
			return (float) total_strokes / (float) num_rounds;
		} else {
			return (float)-1.0;
		}
	}
	
	
	/**
	 * Matches rounds, players, holes and tees exactly as getAveStrokes does, but averages putts
	 * instead of strokes and returns -1.0 when nothing matches.
	 */
	public static float getAvePutts( Round ref_round, Player ref_player, int ref_hole_index ) {
		
		int total_putts = 0;
		int num_rounds = 0;

		for( int j = 0; j < L_round_list.size(); j++ ) {
			Round round = L_round_list.get(j);
			// make sure the round has the same course and facility
			if( round.country.equals(ref_round.country) && 
				round.state.equals(ref_round.state) &&
				round.city.equals(ref_round.city) &&
			    round.facility.equals(ref_round.facility) &&
				round.course.equals(ref_round.course ) ) {
				// ok so far, now make sure the player was in the round
				for( int  i = 0; i< round.players.size(); i++ ) {
					Player player = round.players.get(i);
					if( player.name.equals(ref_player.name) ) {
						// must have the same tee group
						int actual_ref_hole_index;
						if( ref_round.is_front ) {
							actual_ref_hole_index = ref_hole_index;
						} else {
							actual_ref_hole_index = ref_hole_index + c_FIRST_BACK_HOLE_INDEX;
						}
						int actual_first_hole_index;
						if( round.is_front ) {
							actual_first_hole_index = c_FIRST_FRONT_HOLE_INDEX;
						} else {
							actual_first_hole_index = c_FIRST_BACK_HOLE_INDEX;
						}
						if( actual_ref_hole_index >= actual_first_hole_index && 
							actual_ref_hole_index < actual_first_hole_index + round.num_holes ) {
							int hole_index;
							if( round.is_front ) {
								hole_index = actual_ref_hole_index;
							} else {
								hole_index = actual_ref_hole_index - c_FIRST_BACK_HOLE_INDEX;
							}
							String ref_tee_name;
							if( ref_hole_index < c_FIRST_BACK_HOLE_INDEX ) {
								// in front
								ref_tee_name = ref_player.tee_names[0];
							} else {
								// in back
								ref_tee_name = ref_player.tee_names[1];
							}
							String tee_name;
							if( hole_index < c_FIRST_BACK_HOLE_INDEX ) {
								// in front
								tee_name = player.tee_names[0];
							} else {
								// in back
								tee_name = player.tee_names[1];
							}
							if( tee_name.equals(ref_tee_name) ) {
								int strokes = player.score_list[hole_index];
								// The hole's score decides whether it counts, so putts recorded on
								// a hole with no score are ignored, while a scored hole with zero
								// putts still counts and lowers the average.
								if( strokes > 0 ) {
									num_rounds++;
									total_putts += player.putts_list[hole_index];
								}
							}
						}
					}
				}
			}
		}
		if( num_rounds > 0 ) {
			return (float) total_putts / (float) num_rounds;
		} else {
			return (float)-1.0;
		}
	}
	
}
