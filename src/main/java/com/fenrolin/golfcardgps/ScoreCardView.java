/*
 * Draws a scrollable golf scorecard and turns taps on it into requests to the hosting screen.
 * `setScoreCardInfo` binds the screen and round, then computes layout and each player's handicap
 * strokes. `onDraw` paints the grid and scroll bars: a hole header row, yardage and par rows per
 * distinct tee set, one score row per player, and handicap rows. While painting, the grid stores
 * each hole, name and score cell rectangle in content coordinates on the round and players. Touch
 * handling drags the shared `x_offset`/`y_offset` or, on a tap, hit-tests those stored rectangles.
 * `setScoreCardInfo` must run before the view is sized, because `onSizeChanged` reads `parent` and
 * `round`.
 */
package com.fenrolin.golfcardgps;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class ScoreCardView extends View
{
	/**
	 * Screen that supplies the preferences and receives the player-stats, score-entry and
	 * range-finder callbacks.
	 */
	private ScoreCardScreen parent;
	/**
	 * Round being shown; its hit-test rectangles, selection flags and player bonus lists are
	 * written by this view.
	 */
	private Round round;
	
	/**
	 * Set only after the first `onSizeChanged`; drawing and touch handling do nothing until then,
	 * so `getWidth`/`getHeight` are meaningful whenever it is true.
	 */
	private boolean geometry_is_valid = false;
	private float font_size = 0;
	/**
	 * Scroll position of the card's content relative to the view. After `updateScrollLimits` it
	 * lies between `-(graph - view)` and 0, so content moves left or up as it grows more negative.
	 */
	private float x_offset, y_offset;
	/**
	 * Position of the initial `ACTION_DOWN`, used only to decide whether the finger moved far
	 * enough to count as a drag.
	 */
	private float touch_x, touch_y;
	/**
	 * Last seen finger position; each move adds the difference from here to the offsets.
	 */
	private float prev_x, prev_y;
	/**
	 * True once the current gesture has passed `Constants.TOUCH_THRESHOLD`, which turns it into a
	 * scroll and suppresses the tap on release.
	 */
	private boolean tracked_motion;

	/**
	 * Full size of the drawn card in pixels, which can exceed the view; these feed the scroll
	 * limits and scroll bar proportions.
	 */
	private int graph_w, graph_h;
	private int view_w, view_h;
	/**
	 * Width of the Out/In/Total columns, two boxes wide.
	 */
	private int total_col_w;
	/**
	 * Widest player name plus one font size of padding, so the tee icon fits beside the name.
	 */
	private int name_col_w;
	
	/**
	 * One representative player per distinct tee combination; each yardage, par and handicap row
	 * is drawn once per entry.
	 */
	private ArrayList<Round.Player> tee_list;

	private static final float DEFAULT_LINE_THICKNESS = 1.0f;
	/**
	 * Pixel gap between cells; `COURSE_GAP` separates the front-nine block from the back-nine
	 * block.
	 */
	private static final int MARGIN = 1;
	private static final int COURSE_GAP = 3;
	/**
	 * Side of a square hole cell, derived from the font size in `updateViewGeometry`; half-height
	 * rows use `box_size/2`.
	 */
	private int box_size;
	/**
	 * Thickness of the scroll bar track along the right and bottom edges.
	 */
	private static float SCROLL_SIZE = 10.0f;
	
	public ScoreCardView(Context context) {
	    super(context);
	}
	
	public ScoreCardView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	/**
	 * Binds the screen and round, resets scrolling to the top-left and clears hole selection. It
	 * then rebuilds layout and bonus strokes. Both rebuild steps read `round.players`, so the
	 * round must be fully populated before this call.
	 */
	public void setScoreCardInfo(ScoreCardScreen parent, Round round)
	{
		this.parent = parent;
		this.round = round;	
		
		x_offset = 0;
		y_offset = 0;
		tee_list = null;
		
		// Clears any hole highlighted by an earlier tap so the card opens with no hole selected.
		for(int i = 0; i < round.num_holes; i++)
			round.hole_selected[i] = false;
		
		updateViewGeometry();
		updatePlayerHandicapHoles();
	}

	/**
	 * Visibility culling: true when any part of `rect` overlaps the canvas. For example, a cell
	 * spanning x -30 to 40 on a 480-wide screen is drawn, but one spanning -100 to -10 is skipped.
	 * Hit rectangles are still stored for skipped cells.
	 */
	private boolean inBounds(int screen_w, int screen_h, RectF rect){
		return ((rect.left < screen_w) && (rect.right >= 0.0f) && (rect.top < screen_h) && (rect.bottom >= 0.0f));
	}
	
	/**
	 * Fills each player's `bonus_list` with per-hole handicap strokes and sets `bonus_strokes`.
	 * Strokes go to holes in order of the hole handicap ranking, one per hole per pass, wrapping
	 * when a player has more strokes than holes. Straight-up play gives no strokes. The
	 * differential method plays everyone off the lowest handicap, and any other method plays each
	 * player off zero.
	 */
	private void updatePlayerHandicapHoles()
	{
		SharedPreferences prefs = parent.getSharedPreferences("GolfCard_Preferences", 0);
		int strokes_method = prefs.getInt("strokes_method_key", Constants.HANDICAP_DIFFERENTIAL);
        // Tournament rounds ignore the stored preference and always use full handicaps.
        if(round.is_tournament)
        	strokes_method = Constants.HANDICAP_FULL;
		
		// Stays 0 for non-differential methods, so `bonus_strokes` then equals `course_handicap`
		// itself.
		int lowest_handicap = 0;
		if(strokes_method == Constants.HANDICAP_DIFFERENTIAL)
		{
			// Seeds the minimum from the first player, so the differential path requires at least
			// one player.
			Round.Player player = round.players.get(0);
			lowest_handicap = player.course_handicap;
			for(int i = 1; i < round.players.size(); i++){
				Round.Player player_i = round.players.get(i);
				if(player_i.course_handicap < lowest_handicap)
					lowest_handicap = player_i.course_handicap;
			}
		}
		
		for(int i = 0; i < round.players.size(); i++)
		{
			Round.Player player = round.players.get(i);
			
			// Straight-up play: every hole gets zero bonus strokes.
			if(strokes_method == Constants.HANDICAP_STRAIGHT_UP)
			{
				for(int j = 0; j < round.num_holes; j++){
					player.bonus_list[j] = 0;
					player.bonus_strokes = 0;
				}
			}
			else
			{
				// Example with the differential method: handicaps 18 and 11 give the first player
				// 7 strokes and the second 0.
				int bonus_strokes = player.course_handicap - lowest_handicap;
				
				// Tracks which holes already received a stroke in the current pass, so no hole
				// gets a second stroke before every hole has one.
				boolean[] hole_marked = new boolean[18];
				for(int j = 0; j < round.num_holes; j++){
					hole_marked[j] = false;
					player.bonus_list[j] = 0;
				}
				
				player.bonus_strokes = bonus_strokes;
				
				// A plus handicap, which is negative here, is allocated as a positive count and
				// then negated. Those strokes land on the same hardest-ranked holes as ordinary
				// strokes, but are given back there.
				boolean negative = false;
				if(bonus_strokes < 0)
					negative = true;
				
				if(negative)
					bonus_strokes = -bonus_strokes;

				// Counts strokes placed in the current pass; when it reaches `num_holes`, every
				// hole has been marked.
				int num_holes_done = 0;
				while(bonus_strokes != 0)
				{
					// figure out where to add a stroke right now
					int bonus_hole = -1;
					int lowest_still_to_check = -1;
					
					// Starts another pass once each hole has a stroke. For example, 22 strokes on
					// 18 holes gives all 18 holes one stroke, then the four lowest-ranked holes a
					// second.
					if(num_holes_done == round.num_holes)
					{
						for(int j = 0; j < round.num_holes; j++)
							hole_marked[j] = false;
						
						num_holes_done = 0;
					}
					
					// Picks the unmarked hole with the smallest `handicap_list` value. Because the
					// comparison is strict, the earliest index wins when two holes share a value.
					for(int j = 0; j < round.num_holes; j++)
					{
						if(!hole_marked[j])
						{
							int handicap = player.handicap_list[j];
							if((bonus_hole == -1) || (handicap < lowest_still_to_check)){
								lowest_still_to_check = handicap;
								bonus_hole = j;
							}
						}
					}
					
					player.bonus_list[bonus_hole]++;
					hole_marked[bonus_hole] = true;
					num_holes_done++;

					bonus_strokes--;
				}
				
				// Turns the allocated strokes into deductions. For example, a handicap of -2
				// yields -1 on the two lowest-ranked holes, so net scores come out higher than
				// gross.
				if(negative)
				{
					for(int j = 0; j < round.num_holes; j++)
						player.bonus_list[j] = -player.bonus_list[j];
				}
			}
		}
	}
	
	/**
	 * Appends to `temp_tee_list` the first player seen for each distinct tee combination, keeping
	 * first-seen order. Nine-hole rounds compare only the first tee name. Eighteen-hole rounds
	 * compare the front and back names together, so players sharing a front tee but differing on
	 * the back get separate rows.
	 */
	private void determineUsedTees(ArrayList<Round.Player> temp_tee_list)
	{
		for(int i = 0; i < round.players.size(); i++)
		{
			Round.Player player = round.players.get(i);
			boolean already_found = false;
			for(int j = 0; j < temp_tee_list.size(); j++)
			{
				Round.Player temp_player = temp_tee_list.get(j);
				if(round.num_holes == 9){
					if(player.tee_names[0].equals(temp_player.tee_names[0]))
						already_found = true;
				}
				else{
					if(player.tee_names[0].equals(temp_player.tee_names[0]) && player.tee_names[1].equals(temp_player.tee_names[1]))
						already_found = true;
				}
			}
			
			// `add` at `size()` appends, so the first player with a given tee set becomes that
			// set's representative row.
			if(!already_found)
				temp_tee_list.add(temp_tee_list.size(), player);
		}
	}
	
	/**
	 * Recomputes font size, cell sizes, the tee list and the total card size from current
	 * preferences and players. It refreshes the view size and clamps scrolling only when the view
	 * has already been laid out.
	 */
	private void updateViewGeometry(){
		
		SharedPreferences prefs = parent.getSharedPreferences("GolfCard_Preferences", 0);
		int scorecard_size = prefs.getInt("scorecard_size_key", Constants.FONT_SIZE_MEDIUM);
		
		// Maps the scorecard size preference to a pixel text size; any value other than small,
		// medium or large gets the biggest size.
		if(scorecard_size == Constants.FONT_SIZE_SMALL)
			font_size = 21;
		else if(scorecard_size == Constants.FONT_SIZE_MEDIUM)
			font_size = 25;
		else if(scorecard_size == Constants.FONT_SIZE_LARGE)
			font_size = 29;
		else
			font_size = 33;
		
		Paint brush = new Paint();
		brush.setAntiAlias(true);
		brush.setStyle(Paint.Style.STROKE);
		brush.setStrokeWidth(DEFAULT_LINE_THICKNESS);
		brush.setTextSize(font_size);
		// A cell is sized from the width of a four-digit number in the current font. If "9999"
		// measures 50 px, `box_size` becomes 70 and `total_col_w` becomes 140.
		float w = brush.measureText("9999");
		
		box_size = (int)(w*1.40f);
		
		total_col_w = 2*box_size;
		
		name_col_w = 0;
		// `name_col_w` is the widest name plus `font_size`. With a font of 25 and a 90 px name,
		// the column is 115 px.
		for(int i = 0; i < round.players.size(); i++){
			Round.Player player = round.players.get(i);
			w = brush.measureText(player.name);
			int p_width = (int)(font_size + w);
			if(p_width > name_col_w)
				name_col_w = p_width;
		}
		
		// A fresh list each time, so changes to players or their tees are picked up on every
		// geometry update.
		tee_list = new ArrayList<Round.Player>();
		determineUsedTees(tee_list);
		
		// Horizontal layout: name column, nine hole cells, then an Out column. Eighteen-hole cards
		// add a gap, a second name column, nine more cells, and In and Total columns. With name
		// 115 and box 70, a nine-hole card is 1+115+1+9×71+1+140 = 897 px.
		int graph_w = MARGIN + name_col_w + MARGIN;
		graph_w += (MARGIN + box_size)*9;
		if(round.num_holes == 18)
		{
			graph_w += total_col_w + COURSE_GAP;
			graph_w += MARGIN + name_col_w;
			graph_w += (MARGIN + box_size)*9;
			graph_w += MARGIN + total_col_w;
			graph_w += MARGIN + total_col_w;
		}
		else
			graph_w += MARGIN + total_col_w;

		// Vertical layout: a full-height header row, half-height yardage and par rows per tee set,
		// a full-height row per player, and half-height handicap rows per tee set. This matches
		// the order `drawDisplay` paints them.
		int graph_h = MARGIN + box_size + MARGIN;
		graph_h += (MARGIN + box_size/2)*tee_list.size();
		graph_h += (MARGIN + box_size/2)*tee_list.size();
		graph_h += (MARGIN + box_size)*(round.players.size());
		graph_h += (MARGIN + box_size/2)*tee_list.size();
		
		this.graph_h = graph_h;
		this.graph_w = graph_w;
			
		// View size stays 0 before the first layout; `onDraw` sets it from `getWidth`/`getHeight`
		// once drawing is allowed.
		this.view_w = 0;
		this.view_h = 0;

		// After layout, a preference change may shrink the card, so the offsets are clamped again
		// to keep the content from scrolling past its edge.
		if(geometry_is_valid)
		{
			view_w = getWidth();
			view_h = getHeight();

			updateScrollLimits();
		}
	}
	
    /**
     * Layout is computed before `geometry_is_valid` is set, so this first pass skips the scroll
     * clamp and leaves the view size at 0 until `onDraw` fills it in.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
    	updateViewGeometry();
		geometry_is_valid = true;
		
		super.onSizeChanged(w, h, oldw, oldh);
    }

	/**
	 * Full refresh after external changes: clears hole selection, recomputes layout and bonus
	 * strokes, then schedules a redraw. Bonus strokes must be current before drawing, because
	 * score cells read `bonus_list`.
	 */
	public void updateDisplay(){
		for(int i = 0; i < round.num_holes; i++)
			round.hole_selected[i] = false;

		updateViewGeometry();
		
		updatePlayerHandicapHoles();
		
		redrawDisplay();
	}

	/**
	 * Marks a score relative to par. `par` here is strokes minus par, not the hole's par. Zero
	 * draws nothing, +1 draws a square at 40% of the cell, and +2 or more repaints that square in
	 * a second colour. -1 draws a circle, and -2 or less adds a second circle 6 px larger.
	 */
	private void drawParSymbol(int par, RectF l, Canvas window)
	{	
		if(par == 0)
			return;

		float w = l.width();
		float h = l.height();
		float x = l.left;
		float y = l.top;
		
		// Square side and circle diameter are 40% of the cell, centred. In a 70 px cell that is 28
		// px, inset 21 px from each edge.
		float diff_size = 0.4f;
		float wp = w*diff_size;
		float hp = h*diff_size;
		float xp = x + (w - wp)/2.0f;
		float yp = y + (h - hp)/2.0f;

		// A contrast preference of 0 selects the bright palette; the same rule is used in
		// `drawDisplay`.
		SharedPreferences prefs = parent.getSharedPreferences("GolfCard_Preferences", 0);
		int contrast = prefs.getInt("scorecard_contrast_key", 0);
		boolean bright = (contrast == 0);

		Paint brush = new Paint();
		brush.setAntiAlias(true);
		brush.setStyle(Paint.Style.STROKE);
		float stroke_width = 3;
		brush.setStrokeWidth(stroke_width);

		if(par > 0)
		{
			brush.setColor(0xFFFF7F00); // over par
            if(bright)
            	brush.setColor(0xFFFF7F00);
			window.drawRect(new RectF(xp, yp, xp + wp, yp + hp), brush);
			
			if(par > 1)
			{
				brush.setColor(0xFFFF0000); // 2 or more over par
                if(bright)
                	brush.setColor(0xFFFF0000);
				window.drawRect(new RectF(xp, yp, xp+wp, yp+hp), brush);
			}
		}
		else
		{
			brush.setColor(0xFF00FF00); // under par
            if(bright)
            	brush.setColor(0xFF008000);
			window.drawCircle((w/2.0f)+x, (h/2.0f)+y, wp/2.0f, brush);
				
			if(par < -1){
				brush.setColor(0xFF7F7FFF); // 2 or more under par
                if(bright)
                	brush.setColor(0xFF3F3FFF);
				window.drawCircle((w/2.0f)+x, (h/2.0f)+y, wp/2.0f, brush);

				window.drawCircle((w/2.0f)+x, (h/2.0f)+y, wp/2.0f + 6.0f, brush);
			}
		}
	}

	/**
	 * Fills one score cell, split into thirds. The top-left shows the handicap adjustment, the
	 * centre the gross score, the middle-left the net score, the bottom-left the putts, and the
	 * right side the running side game values. Total cells show the gross score with its relation
	 * to par instead of a par symbol.
	 */
	private void drawScoreDetails(RectF rect, Canvas window, float font_size, float smaller_font_size, Paint brush, int par, int strokes, int net_strokes, int putts, int sg1, int sg2, int sg3, boolean total)
	{
		int large_text_type = MyDrawingUtils.ALIGNMENT_CENTER;
		int small_text_type = MyDrawingUtils.ALIGNMENT_LEFT;
		int right_text_type = MyDrawingUtils.ALIGNMENT_RIGHT;
		
		float x = rect.left;
		float y = rect.top;
		
		float h = rect.height();
		float w = rect.width();

		// With a 70 px cell, `third_h` is 23, so the small text rows start at the top, at 23 px
		// and at 46 px.
		int third_h = (int)(h*0.33f);
		int y1 = (int)(y+third_h);
		int y2 = (int)(y+2*third_h);

		String text;
		
		// Equals minus the hole's bonus. One bonus stroke gives net minus gross = -1 and shows
		// "-1", while a given-back stroke shows "+1". This is drawn even before a score is
		// entered.
		int bonus_strokes = net_strokes - strokes;
		if(bonus_strokes != 0)
		{
			text = "";
			if(bonus_strokes > 0)
				text += "+";
			text += bonus_strokes;
			RectF dest_rect = new RectF(x, y, x + w, y + third_h);
			MyDrawingUtils.drawText(text, dest_rect, small_text_type, smaller_font_size, true, window, brush);
		}

		// A zero score means the hole is unplayed, so nothing except the handicap adjustment is
		// shown.
		if(strokes > 0){
			int over_par = strokes - par;

			// Totals show the relation to par of played holes only. Scores 5, 4 and 6 on pars 4, 4
			// and 5 give "15 (+2)"; an even total shows "(E)".
			if(total)
			{
				if(over_par == 0)
					text = strokes + " (E)";
				else if(over_par < 0)
					text = strokes + " (" + over_par + ")";
				else
					text = strokes + " (+" + over_par + ")";
			}
			else
				text = "" + strokes;
			
			MyDrawingUtils.drawText(text, rect, large_text_type, font_size, true, window, brush);

			if(!total){
				drawParSymbol(over_par, rect, window);
			}
			
			text = "" + net_strokes;
			RectF dest_rect = new RectF(x, y1, x + w, y1 + third_h);
			MyDrawingUtils.drawText(text, dest_rect, small_text_type, smaller_font_size, true, window, brush);
			
			text = "" + putts;
			dest_rect = new RectF(x, y2, x + w, y2 + third_h);
			MyDrawingUtils.drawText(text, dest_rect, small_text_type, smaller_font_size, true, window, brush);

			// Side game values are nested: the second appears only when the first is active, and
			// the third only when the second is too.
			if(round.sidegame1_active)
			{
				text = "";
				if(sg1 > 0)
					text += "+";
				text += sg1;
				dest_rect = new RectF(x, y, x + w, y + third_h);
				MyDrawingUtils.drawText(text, dest_rect, right_text_type, smaller_font_size, true, window, brush);
				
				if(round.sidegame2_active)
				{
					text = "";
					if(sg2 > 0)
						text += "+";
					text += sg2;
					dest_rect = new RectF(x, y1, x + w, y1 + third_h);
					MyDrawingUtils.drawText(text, dest_rect, right_text_type, smaller_font_size, true, window, brush);
					
					if(round.sidegame3_active)
					{
						text = "";
						if(sg3 > 0)
							text += "+";
						text += sg3;
						dest_rect = new RectF(x, y2, x + w, y2 + third_h);
						MyDrawingUtils.drawText(text, dest_rect, right_text_type, smaller_font_size, true, window, brush);
					}
				}
			}
		}
	}

	/**
	 * Only schedules a redraw; painting happens later in `onDraw`.
	 */
	private void redrawDisplay()
	{
		invalidate();
	}
	
	/**
	 * Paints the whole card shifted by the scroll offsets, skipping off-screen cells. It rewrites
	 * hole, name and score hit rectangles on the round and players in content coordinates, so taps
	 * are resolved against the layout as last drawn.
	 */
	private void drawDisplay(Canvas window)
	{
		if(round == null)
			return;
		
		float offset_y = y_offset;
		float offset_x = x_offset;
		
		int vw = window.getWidth();
		int vh = window.getHeight();

		SharedPreferences prefs = parent.getSharedPreferences("GolfCard_Preferences", 0);
		int contrast = prefs.getInt("scorecard_contrast_key", 0);
		boolean bright = (contrast == 0);
		
		// Bright-contrast palette; the block below swaps in the alternative palette.
		// `highlight_offset` is added to each colour to give the shaded fill its second shade.
		int yardage_color = -6835561;
		int light_yardage_color = -10125211;
		int par_color = -6842446;
		int light_par_color = -10132096;
		int handicap_color = -6842446;
		int light_handicap_color = -10132096;
		int player_color = -3421237;
		int light_player_color = -5000269;
		int bg_color = 0xFF000000;
		int color_select = 0x7F7F7FFF;
		int highlight_offset = 0x00323232;
		if(!bright)
		{
			// dark cells/text on a white background
			yardage_color = -15125991;
			light_yardage_color = -16777216;
			par_color = -15132366;
			light_par_color = -16777216;
			handicap_color = -15132366;
			light_handicap_color = -16777216;
			player_color = -16777216;
			bg_color = 0xFFFFFFFF;
			light_player_color = -16777216;
		}

		// Scores and numbers use the full font; secondary cell text and the units label use 70%
		// and 60% of it.
		float font_size_large = font_size;
		float font_size_small = 0.70f*font_size;
		float font_size_smaller_right = 0.6f*font_size;

		// A nine-hole round on the back nine labels its header 10–18. Data is still read from
		// indices 0–8.
		boolean done_front = (round.num_holes == 9) && !round.is_front;

		int start_hole = 0;
		if(done_front)
			start_hole = 9;

		Drawable radar_icon;
        if(bright)
            radar_icon = getResources().getDrawable(R.drawable.radar);
        else
            radar_icon = getResources().getDrawable(R.drawable.radar_light);
		
		// The units preference picks the label in the yardage rows; any value other than meters or
		// yards is labelled feet.
		int units = prefs.getInt("distance_units_key", Constants.UNITS_YARDS);
		String units_text = "Meters";
		if(units == Constants.UNITS_METERS)
			units_text = "Meters";
		else if(units == Constants.UNITS_YARDS)
			units_text = "Yards";
		else
			units_text = "Feet";

		// `text_brush` uses the background colour, so text contrasts with the coloured cells it
		// sits on.
		Paint brush = new Paint();
		brush.setAntiAlias(true);
		
		Paint line_brush = new Paint();
		line_brush.setAntiAlias(true);
		line_brush.setStyle(Paint.Style.STROKE);
		line_brush.setStrokeWidth(DEFAULT_LINE_THICKNESS);
		line_brush.setColor(bg_color);
		
		Paint text_brush = new Paint();
		text_brush.setAntiAlias(true);
		text_brush.setStyle(Paint.Style.FILL_AND_STROKE);
		text_brush.setColor(bg_color);
				
		// clear the whole view, then fill the card area with the background color
		brush.setColor(0xFF000000);
		window.drawRect(new RectF(0,0, vw, vh), brush);

		brush.setColor(bg_color);
		window.drawRect(new RectF(0,0, graph_w, graph_h), brush);
		
		// `y` and `curr_x` are screen positions: content position plus the current offsets.
		int y = (int)(MARGIN + offset_y);
		
		int curr_x = (int)(MARGIN + offset_x);
		
		// The header's name column holds no text; it only keeps the columns aligned with the rows
		// below.
		RectF current_rect = new RectF(curr_x, y, curr_x + name_col_w, y + box_size);
		if(inBounds(vw, vh, current_rect))
			MyDrawingUtils.fillShadedRect(window, current_rect, light_player_color, light_player_color + highlight_offset);
		curr_x += MARGIN + name_col_w;

		for(int i = 0; i < 9; i++){
			current_rect = new RectF(curr_x, y, curr_x + box_size, y + box_size);
			
			// Stored without the offsets so `checkForButtonPressAt` can compare it with a touch
			// converted to content coordinates.
			round.hole_location_list[i] = new RectF(curr_x - offset_x, y - offset_y, curr_x - offset_x + box_size, y - offset_y + box_size);
			
			if(inBounds(vw, vh, current_rect))
			{
				MyDrawingUtils.fillShadedRect(window, current_rect, player_color, player_color + highlight_offset);
                
                // Overlays the translucent selection colour on a hole tapped earlier.
                if(round.hole_selected[i]){
                    brush.setColor(color_select);
                    window.drawRect(current_rect, brush);
                }
				
				String hole_string = "" + (i + start_hole + 1);
				RectF text_rect = new RectF(curr_x, y + box_size*0.20f, curr_x + box_size*0.80f, y + box_size*0.20f + box_size*0.80f);
				MyDrawingUtils.drawText(hole_string, text_rect, MyDrawingUtils.ALIGNMENT_CENTER, font_size_large, true, window, text_brush);
				
				// The radar icon sits in the cell's top-right 40%, which leaves the hole number
				// room at lower-left.
				text_rect = new RectF(curr_x + box_size*0.6f, y, curr_x + box_size*0.6f + box_size*0.4f, y + box_size*0.4f);
				MyDrawingUtils.drawImage(radar_icon, text_rect, window);
			}
			
			curr_x += MARGIN + box_size;
		}
		
		current_rect = new RectF(curr_x, y, curr_x + total_col_w, y + box_size);
		if(inBounds(vw, vh, current_rect)){
			MyDrawingUtils.fillShadedRect(window, current_rect, light_player_color, light_player_color + highlight_offset);
			
			MyDrawingUtils.drawText("Out", current_rect, MyDrawingUtils.ALIGNMENT_CENTER, font_size_large, true, window, text_brush);
		}
		
		// A gap, not `MARGIN`, separates the front block from the back block, matching the gap in
		// the header.
		curr_x += total_col_w + COURSE_GAP;
		
		// The back-nine block is drawn only for eighteen-hole rounds; its hit rectangles fill
		// slots 9–17.
		if(round.num_holes == 18)
		{
			current_rect = new RectF(curr_x, y, curr_x + name_col_w, y + box_size);
			if(inBounds(vw, vh, current_rect))
				MyDrawingUtils.fillShadedRect(window, current_rect, light_player_color, light_player_color + highlight_offset);
			curr_x += MARGIN + name_col_w;
			
			for(int i = 0; i < 9; i++){
				current_rect = new RectF(curr_x, y, curr_x + box_size, y + box_size);
				
				round.hole_location_list[9 + i] = new RectF(curr_x - offset_x, y - offset_y, curr_x - offset_x + box_size, y - offset_y + box_size);
				
				if(inBounds(vw, vh, current_rect))
				{
					MyDrawingUtils.fillShadedRect(window, current_rect, player_color, player_color + highlight_offset);
                    
                    if(round.hole_selected[9+i]){
                        brush.setColor(color_select);
                        window.drawRect(current_rect, brush);
                    }
					
					String hole_string = "" + (i + 10);
					RectF text_rect = new RectF(curr_x, y + box_size*0.20f, curr_x + box_size*0.80f, y + box_size*0.20f + box_size*0.80f);
					MyDrawingUtils.drawText(hole_string, text_rect, MyDrawingUtils.ALIGNMENT_CENTER, font_size_large, true, window, text_brush);
					
					text_rect = new RectF(curr_x + box_size*0.6f, y, curr_x + box_size*0.6f + box_size*0.4f, y + box_size*0.4f);
					MyDrawingUtils.drawImage(radar_icon, text_rect, window);
				}
				
				curr_x += MARGIN + box_size;
			}
			
			current_rect = new RectF(curr_x, y, curr_x + total_col_w, y + box_size);
			if(inBounds(vw, vh, current_rect)){
				MyDrawingUtils.fillShadedRect(window, current_rect, light_player_color, light_player_color + highlight_offset);

				MyDrawingUtils.drawText("In", current_rect, MyDrawingUtils.ALIGNMENT_CENTER, font_size_large, true, window, text_brush);
			}
			
			curr_x += MARGIN + total_col_w;
			
			current_rect = new RectF(curr_x, y, curr_x + total_col_w, y + box_size);
			if(inBounds(vw, vh, current_rect)){
				MyDrawingUtils.fillShadedRect(window, current_rect, light_player_color, light_player_color + highlight_offset);

				MyDrawingUtils.drawText("Total", current_rect, MyDrawingUtils.ALIGNMENT_CENTER, font_size_large, true, window, text_brush);
			}
		}

		// Moves below the header; each following row block advances `y` by its own height.
		y += MARGIN + box_size;

		// One half-height yardage row per distinct tee set, with the tee icon of that set at the
		// end of the name cell.
		for(int k = 0; k < tee_list.size(); k++)
		{
			Round.Player player = tee_list.get(k);

			curr_x = (int)(MARGIN + offset_x);
			
			current_rect = new RectF(curr_x, y, curr_x + name_col_w, y + box_size/2);
			if(inBounds(vw, vh, current_rect))
			{
				MyDrawingUtils.fillShadedRect(window, current_rect, yardage_color, yardage_color + highlight_offset);
				
				MyDrawingUtils.drawText(units_text, current_rect, MyDrawingUtils.ALIGNMENT_LEFT, font_size_smaller_right, true, window, text_brush);
				
				RectF text_rect = new RectF(curr_x + name_col_w - box_size/2, y, curr_x + name_col_w - box_size/2 + box_size/2, y + box_size/2);

				MyDrawingUtils.drawImage(getResources().getDrawable(Course.getTeeIcon(player.tee_colors[0])), text_rect, window);
			}
			
			curr_x += MARGIN + name_col_w;
			
			int out = 0;
			
			for(int i = 0; i < 9; i++)
			{
				current_rect = new RectF(curr_x, y, curr_x + box_size, y + box_size/2);
				
				// Distances are converted to the chosen units before summing. Out is therefore the
				// sum of the rounded converted values, not a conversion of the raw total.
				int dist = (int)RangeFinderUtils.convertDistance(units, player.distance_list[i]);
				out += dist;
				
				if(inBounds(vw, vh, current_rect)){
					MyDrawingUtils.fillShadedRect(window, current_rect, yardage_color, yardage_color + highlight_offset);

					String text = "" + dist;
					MyDrawingUtils.drawText(text, current_rect, MyDrawingUtils.ALIGNMENT_CENTER, font_size_large, true, window, text_brush);
				}
				
				curr_x += MARGIN + box_size;
			}
			
			current_rect = new RectF(curr_x, y, curr_x + total_col_w, y + box_size/2);
			if(inBounds(vw, vh, current_rect)){
				MyDrawingUtils.fillShadedRect(window, current_rect, light_yardage_color, light_yardage_color + highlight_offset);

				String text = "" + out;
				MyDrawingUtils.drawText(text, current_rect, MyDrawingUtils.ALIGNMENT_CENTER, font_size_large, true, window, text_brush);
			}
			
			curr_x += total_col_w + COURSE_GAP;
			
			if(round.num_holes == 18)
			{
				current_rect = new RectF(curr_x, y, curr_x + name_col_w, y + box_size/2);
				if(inBounds(vw, vh, current_rect))
				{
					MyDrawingUtils.fillShadedRect(window, current_rect, light_yardage_color, light_yardage_color + highlight_offset);
					
					MyDrawingUtils.drawText(units_text, current_rect, MyDrawingUtils.ALIGNMENT_LEFT, font_size_smaller_right, true, window, text_brush);

					RectF text_rect = new RectF(curr_x + name_col_w - box_size/2, y, curr_x + name_col_w - box_size/2 + box_size/2, y + box_size/2);
					MyDrawingUtils.drawImage(getResources().getDrawable(Course.getTeeIcon(player.tee_colors[1])), text_rect, window);
				}
				
				curr_x += MARGIN + name_col_w;
				
				int in = 0;
				
				for(int i = 0; i < 9; i++)
				{
					current_rect = new RectF(curr_x, y, curr_x + box_size, y + box_size/2);
					
					int dist = (int)RangeFinderUtils.convertDistance(units, player.distance_list[9+i]);
					in += dist;
					
					if(inBounds(vw, vh, current_rect)){
						MyDrawingUtils.fillShadedRect(window, current_rect, yardage_color, yardage_color + highlight_offset);

						String text = "" + dist;
						MyDrawingUtils.drawText(text, current_rect, MyDrawingUtils.ALIGNMENT_CENTER, font_size_large, true, window, text_brush);
					}
					
					curr_x += MARGIN + box_size;
				}
				
				current_rect = new RectF(curr_x, y, curr_x + total_col_w, y + box_size/2);
				if(inBounds(vw, vh, current_rect)){
					MyDrawingUtils.fillShadedRect(window, current_rect, light_yardage_color, light_yardage_color + highlight_offset);

					String text = "" + in;
					MyDrawingUtils.drawText(text, current_rect, MyDrawingUtils.ALIGNMENT_CENTER, font_size_large, true, window, text_brush);
				}
				
				curr_x += MARGIN + total_col_w;
				
				current_rect = new RectF(curr_x, y, curr_x + total_col_w, y + box_size/2);
				if(inBounds(vw, vh, current_rect)){
					MyDrawingUtils.fillShadedRect(window, current_rect, light_yardage_color, light_yardage_color + highlight_offset);

					String text = "" + (out+in);
					MyDrawingUtils.drawText(text, current_rect, MyDrawingUtils.ALIGNMENT_CENTER, font_size_large, true, window, text_brush);
				}
			}
			
			// Yardage and par rows are half a box tall, matching the height used in
			// `updateViewGeometry`.
			y += MARGIN + box_size/2;
		}
		
		// Par rows per tee set; their Out/In/Total sums include every hole, unlike player totals,
		// which count only played holes.
		for(int k = 0; k < tee_list.size(); k++)
		{
			Round.Player player = tee_list.get(k);

			curr_x = (int)(MARGIN + offset_x);
			
			current_rect = new RectF(curr_x, y, curr_x + name_col_w, y + box_size/2);
			if(inBounds(vw, vh, current_rect))
			{
				MyDrawingUtils.fillShadedRect(window, current_rect, par_color, par_color + highlight_offset);
				
				RectF text_rect = new RectF(curr_x + name_col_w - box_size/2, y, curr_x + name_col_w - box_size/2 + box_size/2, y + box_size/2);
				MyDrawingUtils.drawImage(getResources().getDrawable(Course.getTeeIcon(player.tee_colors[0])), text_rect, window);
			}
			
			curr_x += MARGIN + name_col_w;
			
			int out = 0;
			
			for(int i = 0; i < 9; i++)
			{
				current_rect = new RectF(curr_x, y, curr_x + box_size, y + box_size/2);
				
				int par = player.par_list[i];
				out += par;
				
				if(inBounds(vw, vh, current_rect))
				{
					MyDrawingUtils.fillShadedRect(window, current_rect, par_color, par_color + highlight_offset);

					String text = "" + par;
					MyDrawingUtils.drawText(text, current_rect, MyDrawingUtils.ALIGNMENT_CENTER, font_size_large, true, window, text_brush);
				}
				
				curr_x += MARGIN + box_size;
			}
			
			current_rect = new RectF(curr_x, y, curr_x + total_col_w, y + box_size/2);
			if(inBounds(vw, vh, current_rect)){
				MyDrawingUtils.fillShadedRect(window, current_rect, light_par_color, light_par_color + highlight_offset);

				String text = "" + out;
				MyDrawingUtils.drawText(text, current_rect, MyDrawingUtils.ALIGNMENT_CENTER, font_size_large, true, window, text_brush);
			}
			
			curr_x += total_col_w + COURSE_GAP;
			
			if(round.num_holes == 18)
			{
				current_rect = new RectF(curr_x, y, curr_x + name_col_w, y + box_size/2);
				if(inBounds(vw, vh, current_rect))
				{
					MyDrawingUtils.fillShadedRect(window, current_rect, light_par_color, light_par_color + highlight_offset);
					
					RectF text_rect = new RectF(curr_x + name_col_w - box_size/2, y, curr_x + name_col_w - box_size/2 + box_size/2, y + box_size/2);
					MyDrawingUtils.drawImage(getResources().getDrawable(Course.getTeeIcon(player.tee_colors[1])), text_rect, window);
				}
				
				curr_x += MARGIN + name_col_w;
				
				int in = 0;
				
				for(int i = 0; i < 9; i++)
				{
					current_rect = new RectF(curr_x, y, curr_x + box_size, y + box_size/2);
					
					int par = player.par_list[9+i];
					in += par;
					
					if(inBounds(vw, vh, current_rect))
					{
						MyDrawingUtils.fillShadedRect(window, current_rect, par_color, par_color + highlight_offset);

						String text = "" + par;
						MyDrawingUtils.drawText(text, current_rect, MyDrawingUtils.ALIGNMENT_CENTER, font_size_large, true, window, text_brush);
					}
					
					curr_x += MARGIN + box_size;
				}
				
				current_rect = new RectF(curr_x, y, curr_x + total_col_w, y + box_size/2);
				if(inBounds(vw, vh, current_rect)){
					MyDrawingUtils.fillShadedRect(window, current_rect, light_par_color, light_par_color + highlight_offset);

					String text = "" + in;
					MyDrawingUtils.drawText(text, current_rect, MyDrawingUtils.ALIGNMENT_CENTER, font_size_large, true, window, text_brush);
				}
				
				curr_x += MARGIN + total_col_w;
				
				current_rect = new RectF(curr_x, y, curr_x + total_col_w, y + box_size/2);
				if(inBounds(vw, vh, current_rect)){
					MyDrawingUtils.fillShadedRect(window, current_rect, light_par_color, light_par_color + highlight_offset);

					String text = "" + (out+in);
					MyDrawingUtils.drawText(text, current_rect, MyDrawingUtils.ALIGNMENT_CENTER, font_size_large, true, window, text_brush);
				}
			}
			
			y += MARGIN + box_size/2;
		}
		
		// One full-height row per player. The Out/In/Total cells accumulate gross, net, par, putts
		// and side games only for holes with a score.
		for(int j = 0; j < round.players.size(); j++)
		{
			Round.Player player = round.players.get(j);

			int out = 0;
			int out_par = 0;
			int out_strokes = 0;
			int out_putts = 0;
			int out_sg1 = 0;
			int out_sg2 = 0;
			int out_sg3 = 0;

			curr_x = (int)(MARGIN + offset_x);
			
			current_rect = new RectF(curr_x, y, curr_x + name_col_w, y + box_size);
			// Name cell hit area; slot 0 is the front block and slot 1 the back block on
			// eighteen-hole rounds.
			player.name_location_list[0] = new RectF(curr_x - offset_x, y - offset_y, curr_x - offset_x + name_col_w, y - offset_y + box_size);
			if(inBounds(vw, vh, current_rect))
			{
				MyDrawingUtils.fillShadedRect(window, current_rect, light_player_color, light_player_color + highlight_offset);
				
				RectF rect = new RectF(curr_x, y + box_size/2, curr_x + name_col_w, y + box_size/2 + box_size/2);
				MyDrawingUtils.drawText(player.name, rect, MyDrawingUtils.ALIGNMENT_CENTER, font_size_large, true, window, text_brush);
				
				RectF text_rect = new RectF(curr_x + name_col_w - box_size/2, y, curr_x + name_col_w - box_size/2 + box_size/2, y + box_size/2);
				MyDrawingUtils.drawImage(getResources().getDrawable(Course.getTeeIcon(player.tee_colors[0])), text_rect, window);
			}
			
			curr_x += MARGIN + name_col_w;

			for(int i = 0; i < 9; i++)
			{
				current_rect = new RectF(curr_x, y, curr_x + box_size, y + box_size);
				
				int strokes = player.score_list[i];
				int bonus_strokes = player.bonus_list[i];
				// Net score removes the bonus strokes from `updatePlayerHandicapHoles`. For
				// example, 6 strokes with one bonus stroke gives a net of 5.
				int net_strokes = strokes - bonus_strokes;
				int par = player.par_list[i];
				int putts = player.putts_list[i];
				int sg1 = player.sg1_list[i];
				int sg2 = player.sg2_list[i];
				int sg3 = player.sg3_list[i];
				
				// Unplayed holes add nothing to any total, so a partial round's par and putts
				// cover only the holes played.
				if(strokes > 0)
				{
					out += strokes;
					out_par += par;
					out_strokes += net_strokes;
					out_putts += putts;
					out_sg1 += sg1;
					out_sg2 += sg2;
					out_sg3 += sg3;
				}
				
				// Stored even when the cell is culled, so a tap always has a rectangle to test
				// against.
				player.score_location_list[i] = new RectF(curr_x - offset_x, y - offset_y, curr_x - offset_x + box_size, y - offset_y + box_size);
				if(inBounds(vw, vh, current_rect))
				{
					MyDrawingUtils.fillShadedRect(window, current_rect, player_color, player_color + highlight_offset);
					drawScoreDetails(current_rect, window, font_size_large, font_size_small, text_brush, par, strokes, net_strokes, putts, sg1, sg2, sg3, false);
				}
				
				curr_x += MARGIN + box_size;
			}
			
			current_rect = new RectF(curr_x, y, curr_x + total_col_w, y + box_size);
			if(inBounds(vw, vh, current_rect)){
				MyDrawingUtils.fillShadedRect(window, current_rect, light_player_color, light_player_color + highlight_offset);
				
				// The total cell gets gross strokes as `strokes` and the net sum as `net_strokes`,
				// so its adjustment shows total bonus strokes on played holes.
				drawScoreDetails(current_rect, window, font_size_large, font_size_small, text_brush, out_par, out, out_strokes, out_putts, out_sg1, out_sg2, out_sg3, true);
			}
			
			curr_x += total_col_w + COURSE_GAP;

			int in = 0;
			int in_par = 0;
			int in_strokes = 0;
			int in_putts = 0;
			int in_sg1 = 0;
			int in_sg2 = 0;
			int in_sg3 = 0;

			if(round.num_holes == 18)
			{
				current_rect = new RectF(curr_x, y, curr_x + name_col_w, y + box_size);
				player.name_location_list[1] = new RectF(curr_x - offset_x, y - offset_y, curr_x - offset_x + name_col_w, y - offset_y + box_size);
				if(inBounds(vw, vh, current_rect))
				{
					MyDrawingUtils.fillShadedRect(window, current_rect, light_player_color, light_player_color + highlight_offset);
					
					RectF rect = new RectF(curr_x, y + box_size/2, curr_x + name_col_w, y + box_size/2 + box_size/2);
					MyDrawingUtils.drawText(player.name, rect, MyDrawingUtils.ALIGNMENT_CENTER, font_size_large, true, window, text_brush);
					
					RectF text_rect = new RectF(curr_x + name_col_w - box_size/2, y, curr_x + name_col_w - box_size/2 + box_size/2, y + box_size/2);
					MyDrawingUtils.drawImage(getResources().getDrawable(Course.getTeeIcon(player.tee_colors[1])), text_rect, window);
				}
				
				curr_x += MARGIN + name_col_w;
				
				for(int i = 0; i < 9; i++)
				{
					current_rect = new RectF(curr_x, y, curr_x + box_size, y + box_size);
					
					int strokes = player.score_list[9 + i];
					int bonus_strokes = player.bonus_list[9 + i];
					int net_strokes = strokes - bonus_strokes;
					int par = player.par_list[9 + i];
					int putts = player.putts_list[9 + i];
					int sg1 = player.sg1_list[9 + i];
					int sg2 = player.sg2_list[9 + i];
					int sg3 = player.sg3_list[9 + i];
					
					if(strokes > 0)
					{
						in += strokes;
						in_par += par;
						in_strokes += net_strokes;
						in_putts += putts;
						in_sg1 += sg1;
						in_sg2 += sg2;
						in_sg3 += sg3;
					}
					
					player.score_location_list[9 + i] = new RectF(curr_x - offset_x, y - offset_y, curr_x - offset_x + box_size, y - offset_y + box_size);
					if(inBounds(vw, vh, current_rect))
					{
						MyDrawingUtils.fillShadedRect(window, current_rect, player_color, player_color + highlight_offset);
						drawScoreDetails(current_rect, window, font_size_large, font_size_small, text_brush, par, strokes, net_strokes, putts, sg1, sg2, sg3, false);
					}
					
					curr_x += MARGIN + box_size;
				}
				
				current_rect = new RectF(curr_x, y, curr_x + total_col_w, y + box_size);
				if(inBounds(vw, vh, current_rect)){
					MyDrawingUtils.fillShadedRect(window, current_rect, light_player_color, light_player_color + highlight_offset);
					
					drawScoreDetails(current_rect, window, font_size_large, font_size_small, text_brush, in_par, in, in_strokes, in_putts, in_sg1, in_sg2, in_sg3, true);
				}
				
				curr_x += MARGIN + total_col_w;
				
				current_rect = new RectF(curr_x, y, curr_x + total_col_w, y + box_size);
				if(inBounds(vw, vh, current_rect)){
					MyDrawingUtils.fillShadedRect(window, current_rect, light_player_color, light_player_color + highlight_offset);
					
					// Combines front and back totals into the Total column. Each half already
					// excludes unplayed holes.
					int total = in + out;
					int total_par = in_par + out_par;
					int total_strokes = in_strokes + out_strokes;
					int total_putts = in_putts + out_putts;
					int total_sg1 = in_sg1 + out_sg1;
					int total_sg2 = in_sg2 + out_sg2;
					int total_sg3 = in_sg3 + out_sg3;
					
					drawScoreDetails(current_rect, window, font_size_large, font_size_small, text_brush, total_par, total, total_strokes, total_putts, total_sg1, total_sg2, total_sg3, true);
				}
			}
			
			y += MARGIN + box_size;
		}
		
		// Handicap rows per tee set show each hole's ranking; their total columns are shaded but
		// left blank.
		for(int k = 0; k < tee_list.size(); k++)
		{
			Round.Player player = tee_list.get(k);

			curr_x = (int)(MARGIN + offset_x);
			
			current_rect = new RectF(curr_x, y, curr_x + name_col_w, y + box_size/2);
			if(inBounds(vw, vh, current_rect))
			{
				MyDrawingUtils.fillShadedRect(window, current_rect, handicap_color, handicap_color + highlight_offset);
				
				RectF text_rect = new RectF(curr_x + name_col_w - box_size/2, y, curr_x + name_col_w - box_size/2 + box_size/2, y + box_size/2);
				MyDrawingUtils.drawImage(getResources().getDrawable(Course.getTeeIcon(player.tee_colors[0])), text_rect, window);
			}
			
			curr_x += MARGIN + name_col_w;

			for(int i = 0; i < 9; i++)
			{
				current_rect = new RectF(curr_x, y, curr_x + box_size, y + box_size/2);
				
				int handicap = player.handicap_list[i];
				
				if(inBounds(vw, vh, current_rect))
				{
					MyDrawingUtils.fillShadedRect(window, current_rect, handicap_color, handicap_color + highlight_offset);

					String text = "" + handicap;
					MyDrawingUtils.drawText(text, current_rect, MyDrawingUtils.ALIGNMENT_CENTER, font_size_large, true, window, text_brush);
				}
				
				curr_x += MARGIN + box_size;
			}
			
			current_rect = new RectF(curr_x, y, curr_x + total_col_w, y + box_size/2);
			if(inBounds(vw, vh, current_rect)){
				MyDrawingUtils.fillShadedRect(window, current_rect, light_handicap_color, light_handicap_color + highlight_offset);
			}
			
			curr_x += total_col_w + COURSE_GAP;
			
			if(round.num_holes == 18)
			{
				current_rect = new RectF(curr_x, y, curr_x + name_col_w, y + box_size/2);
				if(inBounds(vw, vh, current_rect))
				{
					MyDrawingUtils.fillShadedRect(window, current_rect, light_handicap_color, light_handicap_color + highlight_offset);
					
					RectF text_rect = new RectF(curr_x + name_col_w - box_size/2, y, curr_x + name_col_w - box_size/2 + box_size/2, y + box_size/2);
					MyDrawingUtils.drawImage(getResources().getDrawable(Course.getTeeIcon(player.tee_colors[1])), text_rect, window);
				}
				
				curr_x += MARGIN + name_col_w;
				
				for(int i = 0; i < 9; i++)
				{
					current_rect = new RectF(curr_x, y, curr_x + box_size, y + box_size/2);
					
					int handicap = player.handicap_list[9+i];
					
					if(inBounds(vw, vh, current_rect))
					{
						MyDrawingUtils.fillShadedRect(window, current_rect, handicap_color, handicap_color + highlight_offset);

						String text = "" + handicap;
						MyDrawingUtils.drawText(text, current_rect, MyDrawingUtils.ALIGNMENT_CENTER, font_size_large, true, window, text_brush);
					}
					
					curr_x += MARGIN + box_size;
				}
				
				current_rect = new RectF(curr_x, y, curr_x + total_col_w, y + box_size/2);
				if(inBounds(vw, vh, current_rect)){
					MyDrawingUtils.fillShadedRect(window, current_rect, light_handicap_color, light_handicap_color + highlight_offset);
				}
				
				curr_x += MARGIN + total_col_w;
				
				current_rect = new RectF(curr_x, y, curr_x + total_col_w, y + box_size/2);
				if(inBounds(vw, vh, current_rect)){
					MyDrawingUtils.fillShadedRect(window, current_rect, light_handicap_color, light_handicap_color + highlight_offset);
				}
			}
			
			y += MARGIN + box_size/2;
		}
	}
	
	/**
	 * Resolves a tap in content coordinates, first match wins: player name cells open that
	 * player's stats, then score cells open score entry for that player and hole. Hole headers,
	 * checked last, select the hole and open the range finder.
	 */
	private void checkForButtonPressAt(PointF coord)
	{
		int front_offset = 0;
		// For the back nine of a nine-hole round, header slot i is course hole i + 9 when passed
		// to the range finder.
		if((round.num_holes == 9) && !round.is_front){
			front_offset = 9;
		}
		
		for(int j = 0; j < round.players.size(); j++)
		{
			Round.Player player = round.players.get(j);
			
			// Nine-hole rounds draw one name cell per player, so only slot 0 is checked.
			int num_entries = 1;
			if(round.num_holes != 9)
				num_entries = 2;
			
			boolean found_player = false;
			for(int k = 0; k < num_entries; k++)
			{
				if(MyDrawingUtils.rectContainsPoint(player.name_location_list[k], coord)){
					found_player = true;
					break;
				}
			}
			
			if(found_player)
			{
				parent.scoreCardWantsPlayerStatsToDisplay(j);
				return;
			}

			// Checks every score slot up to `num_holes`, which drawing has just filled for the
			// current round.
			for(int i = 0; i < round.num_holes; i++)
			{
				if(MyDrawingUtils.rectContainsPoint(player.score_location_list[i], coord))
				{
					parent.scoreCardWantsScoreEntryToDisplay(j, i);
					return;
				}
			}
		}
		
		for(int i = 0; i < round.num_holes; i++)
		{
			if(MyDrawingUtils.rectContainsPoint(round.hole_location_list[i], coord))
			{
                // Selection is set and a redraw scheduled before the callback, so the highlight is
                // shown if the card stays visible.
                round.hole_selected[i] = true;
                redrawDisplay();
                
				parent.scoreCardWantsRangeFinderToDisplayAtHole(front_offset + i);
				
				return;
			}
		}
		
	}
	
    /**
     * Separates taps from drags. A drag starts once movement from the down point exceeds
     * `Constants.TOUCH_THRESHOLD` on either axis and then moves the offsets. Releasing without
     * having dragged counts as a tap at the last tracked point.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	if(geometry_is_valid)
    	{
	        if(event.getAction() == MotionEvent.ACTION_DOWN)
	        {
	            prev_x = event.getX();
	            prev_y = event.getY();
	            
	            touch_x = prev_x;
	            touch_y = prev_y;
	            
	            tracked_motion = false;
	        }
	        else if(event.getAction() == MotionEvent.ACTION_MOVE)
	        {
	        	float curr_x = event.getX();
	        	float curr_y = event.getY();
	            
	        	// Once a gesture becomes a drag it stays one until the next down event.
	        	if(!tracked_motion)
	        	{
	        		float diff_x = Math.abs(touch_x - curr_x);
	        		float diff_y = Math.abs(touch_y - curr_y);
	        		if((diff_x > Constants.TOUCH_THRESHOLD) || (diff_y > Constants.TOUCH_THRESHOLD)){
	        			tracked_motion = true;
	        		}
	        	}
	        	
	            if(tracked_motion){
	            	// Content follows the finger: dragging left by 20 px lowers `x_offset` by 20,
	            	// revealing more of the card to the right.
	            	x_offset += curr_x - prev_x;
	            	y_offset += curr_y - prev_y;
	            }
	            
	        	prev_x = curr_x;
	        	prev_y = curr_y;
	            
	            // Clamping also schedules the redraw that shows the new position.
	            if(tracked_motion)
	            	updateScrollLimits();
	        }
	        else if(event.getAction() == MotionEvent.ACTION_UP)
	        {
	            if(!tracked_motion)
	            {
	            	// Converts the screen point to content coordinates. A tap at screen x 100 with
	            	// `x_offset` -300 tests content x 400, matching the stored hit rectangles.
	            	PointF coord = new PointF(prev_x - x_offset, prev_y - y_offset);
	            	checkForButtonPressAt(coord);
	            }
	        }
    	}
    	
    	// Always consumes the event so later move and up events of the gesture are delivered here.
    	return true;
    }
    
    /**
     * Clamps the offsets so the card's right and bottom edges never scroll inside the view and its
     * top-left never moves past the origin.
     */
    private void updateScrollLimits()
    {
        float limit_x = 0.0f;
        float limit_y = 0.0f;
        
		limit_x = -(graph_w - view_w);
		limit_y = -(graph_h - view_h);
	    
	    // Lower bounds are applied before the upper bound of 0, so a card smaller than the view
	    // ends at 0. With `graph_w` 800 and `view_w` 1000, the limit of 200 is first applied, then
	    // reset to 0.
	    if(x_offset < limit_x)
	    	x_offset = limit_x;
	    if(y_offset < limit_y)
	    	y_offset = limit_y;
	    
	    if(x_offset > 0){
	        x_offset = 0;
	    }
	    if(y_offset > 0){
	        y_offset = 0;
	    }
	    
	    invalidate();
    }
    
	/**
	 * Paints the card, then overlays translucent scroll bars whose thumbs are proportional to the
	 * visible fraction.
	 */
	@Override
	protected void onDraw(Canvas window)
	{
		if(geometry_is_valid)
		{
			// Refreshed on every draw, since `updateViewGeometry` leaves these at 0 before the
			// first layout.
			view_w = getWidth();
			view_h = getHeight();
			
	        RectF dest_rect = new RectF(0, 0, (view_w-1), (view_h-1));
	        Paint brush = new Paint();
	        brush.setColor(0xFF000000);
	        window.drawRect(dest_rect, brush);
	        
	        drawDisplay(window);
	                
	        float view_x = view_w;
	        float view_y = view_h;

	        float box_h = view_h;
	        float offset_h = 0;
	        float offset_y = 0;
	        
	        float box_w = view_w;
	        float offset_w = 0;
	        float offset_x = 0;
	    	
	        // vertical bar
	    	box_h = (view_y/graph_h);
	    	if(box_h > 1.0)
	    		box_h = 1.0f;
	    	box_h *= view_h;
	    	offset_x = view_x-SCROLL_SIZE;
	        
	        offset_h = 0;
	        // A non-positive range means the card fits vertically, so the thumb stays at the top
	        // and the bar is not drawn.
	        float y_range = (graph_h - view_h); 
	        if(y_range < 0.0f){
	        	y_range = 0.0f;
	        	offset_y = 0;
	        }
	        else
	        	offset_y = (y_offset/y_range) * (view_y-box_h);
	        offset_y *= -1;
	        
	        RectF outline_rect = new RectF(offset_x, offset_h, offset_x+SCROLL_SIZE, offset_h+view_y);
	        RectF fill_rect = new RectF(offset_x+3, offset_y, offset_x+SCROLL_SIZE-3, offset_y+box_h);
	    	
	        // Bars appear only when there is something to scroll in that direction.
	        if(y_range > 0.0f)
	        {
	        	brush.setColor(0x55000000);
	        	window.drawRect(outline_rect, brush);
	        	brush.setColor(0x55FFFFFF);
		        window.drawRoundRect(fill_rect, SCROLL_SIZE/3.0f, SCROLL_SIZE/3.0f, brush);
	        }
	        
	        // horizontal bar
	        
	        box_w = (view_x/graph_w);
	    	if(box_w > 1.0)
	    		box_w = 1.0f;
	    	box_w *= view_w;
	    	offset_y = view_y-SCROLL_SIZE;
	        
	    	offset_w = 0;
	        // Same calculation as the vertical bar, applied to width and `x_offset` for the bar
	        // along the bottom edge.
	        float x_range = (graph_w - view_w);
	        if(x_range < 0.0f){
	        	x_range = 0.0f;
	        	offset_x = 0;
	        }
	        else
	        	offset_x = (x_offset/x_range) * (view_x-box_w);
	        offset_x *= -1;
	        
	        outline_rect = new RectF(offset_w, offset_y, offset_w + view_x, offset_y + SCROLL_SIZE);
	        fill_rect = new RectF(offset_x, offset_y+3, offset_x+box_w, offset_y+SCROLL_SIZE-3);
	        
	        if(x_range > 0.0f)
	        {
	        	brush.setColor(0x55000000);
	        	window.drawRect(outline_rect, brush);
	        	brush.setColor(0x55FFFFFF);
	        	window.drawRoundRect(fill_rect, SCROLL_SIZE/3.0f, SCROLL_SIZE/3.0f, brush);
	        }
		}
	}
}
