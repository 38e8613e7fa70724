/*
 * Holds package-private compile-time constants that the app shares. They include integer codes for
 * dialog outcomes, tee colors, map marker kinds, handicap modes, font sizes, distance units and
 * traced course features. They also include preference keys with their defaults, debug switches
 * and long help texts shown to users. Each integer group is a dense range that starts at zero,
 * except TEE_NO_COLOR. The groups that have a NUM_ constant use it as one past their highest
 * value. Because these are static final primitives and strings, they are inlined at compile time
 * into the classes that read them.
 */
package com.fenrolin.golfcardgps;

public class Constants {

	// General Constants

	static final int DIALOG_RESULT_BACK = 0;
	/**
	 * The dialog result codes are distinct values from 0 to 15, so a returned code matches at most
	 * one of them.
	 */
	static final int DIALOG_RESULT_NEXT = 1;
	static final int DIALOG_RESULT_START_NEW_ROUND = 2;
	static final int DIALOG_RESULT_PREVIOUS_ROUND = 3;
	static final int DIALOG_RESULT_VIEW_LEADERBOARD = 4;
	static final int DIALOG_RESULT_NORMAL_ROUND = 5;
	static final int DIALOG_RESULT_TOURNAMENT = 6;
	static final int DIALOG_RESULT_FRONT_AND_BACK = 7;
	static final int DIALOG_RESULT_FRONT_ONLY = 8;
	static final int DIALOG_RESULT_BACK_ONLY = 9;
	static final int DIALOG_RESULT_OK = 10;
	static final int DIALOG_RESULT_CANCEL = 11;
	static final int DIALOG_RESULT_CREATE_TOURNAMENT = 12;
	static final int DIALOG_RESULT_ENTER_TOURNAMENT = 13;
	static final int DIALOG_RESULT_SETUP_ACCOUNT = 14;
	static final int DIALOG_RESULT_VERIFY_REGISTRATION = 15;
	
	/**
	 * These are debug and diagnostic switches. Because DISPLAY_MEMORY_STATS and DEBUG_LIFE_CYCLE
	 * are compile-time false, the compiler can drop any block guarded only by them.
	 */
	static final boolean DISPLAY_MEMORY_STATS = false;
	static final boolean FORCE_GARBAGE_COLLECTION = true;
	static final int MAX_PLAYERS = 8;
	/**
	 * Name of the preferences store; the PREFS_ keys and defaults further down belong with it.
	 */
	static final String GOLFCARD_PREFS = "GolfCard_Preferences";
	static final boolean DEBUG_LIFE_CYCLE = false;
	
	// Tee colors
	
	static final int TEE_NO_COLOR = -1;
	static final int TEE_RED = 0;
	static final int TEE_PURPLE = 1;
	static final int TEE_BLUE = 2;
	static final int TEE_LIGHT_BLUE = 3;
	static final int TEE_GREEN = 4;
	static final int TEE_YELLOW = 5;
	static final int TEE_ORANGE = 6;
	static final int TEE_BROWN = 7;
	/**
	 * Course.getTeeIcon has no branch of its own for TEE_WHITE; it reaches the white icon through
	 * that method's default.
	 */
	static final int TEE_WHITE = 8;
	static final int TEE_GRAY = 9;
	static final int TEE_BLACK = 10;
	/**
	 * NUM_TEE_COLORS is one past TEE_BLACK (10), so the valid colors are 0 to NUM_TEE_COLORS - 1.
	 * TEE_NO_COLOR (-1) lies outside that range and is the color a new Course.Tee starts with.
	 */
	static final int NUM_TEE_COLORS = 11;
	
	// Map mode markers

	static final int MARKER_CENTER_OF_GREEN = 0;
	static final int MARKER_FURTHEST_TEE = 1;
	static final int MARKER_BACK_OF_GREEN = 2;
	static final int MARKER_FRONT_OF_GREEN = 3;
	static final int MARKER_FAIRWAY1 = 4;
	static final int MARKER_FAIRWAY2 = 5;
	static final int MARKER_SAND_TRAP = 6;
	static final int MARKER_WATER = 7;
	static final int MARKER_TREES = 8;
	static final int MARKER_BUSHES = 9;
	static final int MARKER_CART_PATH = 10;
	static final int MARKER_ROUGH = 11;
	static final int MARKER_ROCKS = 12;
	/**
	 * Marker kinds run from 0 to 13 with no count constant; MARKER_UNKNOWN is the highest.
	 */
	static final int MARKER_UNKNOWN = 13;
		
	//  Leader Board Constants

	static final int HANDICAP_DIFFERENTIAL = 0;
	static final int HANDICAP_FULL = 1;
	static final int HANDICAP_STRAIGHT_UP = 2;		
	/**
	 * NUM_HANDICAP_ITEMS counts the three handicap modes, 0 to 2, giving the size of any list
	 * indexed by them.
	 */
	static final int NUM_HANDICAP_ITEMS = 3;
	
	/**
	 * Help text for the leaderboard. Each section opens with an upper-case title and ends with a
	 * blank line. By the formula it states, 90 strokes with a tournament handicap of 10 on par 72
	 * reads as (90 - 10) - 72 = 8.
	 */
	static final String LEADERBOARD_INFO = "LEADERBOARD\n" +
			"This is a real time leaderboard. Each time you go to this screen, it will automatically update. " +
			"Tap the sync icon to refresh it at any time. It's fun to score a hole and then go to this screen to " +
			"see how you compare against the other players.\n" + "\n" +
			"HANDICAP\n" +
			"The stroke method for all tournaments is based on full tournament handicap. You should contact the leader " +
			"to ask if you should enter your course handicap or if it's a handicap differential based on the player with " +
			"the lowest course handicap. If the tournament handicap is based on course handicap then you can use negative numbers. " +
			"Once a player registers, they can not change thier tournament handicap.\n" + "\n" +
			"SCORE CALCULATION\n" +
			"A player's score is equal to:\n" +
			"  (score - tournament_handicap) - par\n" +
			"The player's tournament handicap will only take effect for holes where the handicap value " +
			"falls within their tournament handicap.\n" + "\n" +
			"SCORING\n" +
			"It's up to the honor system that each player input their correct scores. Only the player who registered in the " +
			"tournament can modify a score. Scores can be modified at any time by that player. The tournament leader does " +
			"not have access to modify any player's scores.\n";
	
	/**
	 * Explains the two email formats, HTML and CSV, before the user picks one. The wording tells
	 * the user that a single address is asked for next.
	 */
	static final String LEADERBOARD_EMAIL_TYPE = "Which type of email do you want to send:\n" +
			"\n" +
			"HTML - The same information you see on the screen in a nice format that you can share " +
			"with friends.\n" +
			"\n" +
			"CSV - All hole by hole information for every player in a format that can be used in a " +
			"spreadsheet. Good for league or tournament leaders who need to track competitions.\n" +
			"\n" +
			"The next step will ask for a single email. We don't use your contacts list to protect " +
			"your privacy. You can send the email to yourself, and then forward it to anyone you'd like.";
	
	//  Range Finder Map Constants

	static final int NUM_FONT_SIZE_ITEMS = 4;

	/**
	 * The font sizes 0 to 3 fill the range counted by NUM_FONT_SIZE_ITEMS = 4 above.
	 */
	static final int FONT_SIZE_SMALL = 0;
	static final int FONT_SIZE_MEDIUM = 1;
	static final int FONT_SIZE_LARGE = 2;
	static final int FONT_SIZE_EXTRA_LARGE = 3;

	/**
	 * UNITS_METERS also serves as the stored default range finder unit, through
	 * PREFS_DEFAULT_RANGE_FINDER_UNITS.
	 */
	static final int UNITS_METERS = 0;
	static final int UNITS_YARDS = 1;
	static final int UNITS_FEET = 2;
	
	static final double BUDDY_TRACKING_DISTANCE = 1000.0;
	
	//  Score Card Map Constants

	static final float TOUCH_THRESHOLD = 20;

	//  Preferences Activity Constants
	
	static final String PREFS_INFORMATION_DELETED = "Information_Deleted";
	/**
	 * Each of these five keys pairs with the PREFS_DEFAULT_ constant of the same suffix below.
	 * Changing a key string changes where its value is stored, so values saved under the old
	 * string are no longer read.
	 */
	static final String PREFS_IS_MAP_MODE = "Is_Map_Mode";
	static final String PREFS_IS_ZOOM_PAN_MODE = "Is_Zoom_Pan_Mode";
	static final String PREFS_MAP_INFO_DISPLAY_MODE = "Map_Info_Display_Mode";
	static final String PREFS_RANGE_FINDER_UNITS = "Range_Finder_Units";
	
	static final boolean PREFS_DEFAULT_INFORMATION_DELETED = false;
	static final boolean PREFS_DEFAULT_IS_MAP_MODE = true;
	static final boolean PREFS_DEFAULT_IS_ZOOM_PAN_MODE = true;
	static final int PREFS_DEFAULT_MAP_INFO_DISPLAY_MODE = 0;
	/**
	 * The default refers to UNITS_METERS instead of repeating 0, so it follows that constant if
	 * its value changes.
	 */
	static final int PREFS_DEFAULT_RANGE_FINDER_UNITS = UNITS_METERS;

	/**
	 * Unlike the keys above, this key has no matching default constant.
	 */
	static final String PREFS_COURSE_SEARCH_KEYWORDS = "Course_Search_Keywords";

	// Trace Points
	
	static final int TRACE_OBJECT_BOUNDARY = 0;
	/**
	 * Kinds of traced course features, 0 through 9, with TRACE_OBJECT_HAZARD the highest and no
	 * count constant.
	 */
	static final int TRACE_OBJECT_FAIRWAY = 1;
	static final int TRACE_OBJECT_TEE_AREA = 2;
	static final int TRACE_OBJECT_GREEN = 3;
	static final int TRACE_OBJECT_SAND_TRAP = 4;
	static final int TRACE_OBJECT_WATER = 5;
	static final int TRACE_OBJECT_TREES = 6;
	static final int TRACE_OBJECT_BUSHES = 7;
	static final int TRACE_OBJECT_CART_PATH = 8;
	static final int TRACE_OBJECT_HAZARD = 9;
	
	/**
	 * Test-mode switches for the payment and advertising integrations; both are off.
	 */
	static final boolean TEST_PAYPAL = false;
	static final boolean TEST_ADMOB = false;
    
	/**
	 * Display text listing the supported organizations and sites. Each entry is indented two
	 * spaces under its heading, and a blank line separates the groups.
	 */
	static final String GOLFNET_LIST = "The following are powered by GolfNet.\n" +
			"\n" +
			"Golf Associations in the U.S.:\n" +
			"  Carolinas Golf Assn\n" +
			"  Golf Assn of Florida\n" +
			"  Arizona Golf Assn\n" +
			"  Southern Nevada Golf Assn\n" +
			"  South Carolina Golf Assn\n" +
			"  Maryland State Golf Assn\n" +
			"  Arizona Women‚Äôs Golf Assn\n" +
			"  Women‚Äôs S. Carolina Golf Assn\n" +
			"  Middle Atlantic PGA Section\n" +
			"  Louisiana Golf Assn\n" +
			"  Delaware State Golf Assn\n" +
			"  Keystone‚Äôs Premier Golf Assn\n" +
			"  Montana State Golf Assn\n" +
			"\n" +
			"Golf Associations in Canada:\n" +
			"  British Columbia Golf Assn\n" +
			"  Manitoba Golf Assn\n" +
			"  Golf New Brunswick\n" +
			"  Golf Assn of Ontario\n" +
			"  Alberta Golf Assn\n" +
			"  Qu√©bec Golf Assn\n" +
			"  Saskatchewan Golf Assn\n" +
			"  Newfoundland Labrador Assn\n" +
			"  Nova Scotia Golf Assn\n" +
			"  Prince Edwards Island Golf Assn\n" +
			"\n" +
			"Customer Sites:\n" +
			"  US Handicap\n" +
			"  GolfQ\n" +
			"  Stracka.com\n" +
			"  National Golf Network\n" +
			"  Golf.com Handicap Tracker\n" +
			"  Golf Galaxy Handicap Tracker\n" +
			"  Golfsmith Handicap Tracker\n" +
			"  GolfTown\n" +
			"  Cognizant Golf\n" +
			"  Colorado Golf Experience\n" +
			"  DFW Metro Golf\n" +
			"  Endless Golf\n" +
			"  Golf Partners Club\n" +
			"  Golf World Mall\n" +
			"  Golf Worm\n" +
			"  Golf.com World Am\n" +
			"  In The Hole Golf\n" +
			"  KC Metro Golf\n" +
			"  My Metro Golf\n" +
			"  MyGolfSpy\n" +
			"  ParTeeCup\n" +
			"  ShankMeister.com\n" +
			"  Tee To Green Golfer\n" +
			"  TeeTimes.Net\n" +
			"  The Gregarious Golfer";			

}
