/*
 * Draws a scrollable table of one player's statistics for a golf round, and recomputes every
 * figure from the round and player data on each draw. onSizeChanged derives the column widths, the
 * row height and the total table height from the view width, then marks the geometry valid; until
 * then drawing and key scrolling do nothing. setGraphParams supplies the data. onDraw calls
 * drawGraph, which paints column backgrounds and a scroll bar, then walks a running y from
 * y_offset down through four sections built with the row, header, bar and separator helpers. Key
 * and touch handlers move x_offset and y_offset, and updateScrollLimits clamps them and requests a
 * redraw.
 */
package com.fenrolin.golfcardgps;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

/**
 * Both constructors go through initPlayerStatsView, so a view created in code and one inflated
 * with an AttributeSet start from the same empty state.
 */
public class PlayerStatsView extends View {

	/**
	 * Kept so drawGraph can read the strokes-method preference.
	 */
	private Context context;

	/**
	 * Pixels moved per D-pad press; updateScrollLimits then clamps the result.
	 */
	private static int SCROLL_STEP = 50;
	/**
	 * Width reserved at the right edge for the vertical scroll bar; onSizeChanged subtracts it
	 * from the fourth column so the table stops short of the bar.
	 */
	private static float SCROLL_SIZE = 10;

	// *** calculated graph geometry
	private float COL1_W = 0;
	private float COL2_W = 0;
	private float COL3_W = 0;
	private float COL4_W = 0;
	private float TEXT_MARGIN = 0;
	private float FONT_SIZE = 0;
	private float SEPARATOR_H = 0;
	/**
	 * Every row, headers included, advances the drawing position by this height, which is four
	 * pixels more than the font size.
	 */
	private float ITEM_H = 0;
	
	/**
	 * Set by onFocusChanged; it only chooses the border color in onDraw.
	 */
	private boolean graph_has_focus;

	/**
	 * Total table size in pixels, fixed by onSizeChanged; graph_h is truncated to int after each
	 * term is added.
	 */
	private int graph_w;
	private int graph_h;
	
	/**
	 * Visible size: set to zero by onSizeChanged and refreshed from getWidth and getHeight at the
	 * start of each onDraw, so any scroll limits computed before the first draw treat the view as
	 * zero-sized.
	 */
	private int view_w;
	private int view_h;

	/**
	 * Translation of the table inside the view, kept between -(graph size - view size) and 0;
	 * scrolling down makes y_offset more negative.
	 */
	private float x_offset;
	private float y_offset;

	/**
	 * Last touch position; each ACTION_MOVE is turned into a delta from it.
	 */
	private float prev_x;
	private float prev_y;

	/**
	 * Data source for drawGraph; drawGraph checks only round for null, so player must be set
	 * whenever round is.
	 */
	private Round round;
	private Round.Player player;

	/**
	 * False until the first onSizeChanged; it stops onDraw, onKeyDown and onTouchEvent from
	 * working with zero geometry.
	 */
	private boolean geometry_is_valid;

	/**
	 * Text colors, set on the shared brush before each text draw; columns 2 and 3 use white to
	 * stand out on their dark backgrounds.
	 */
	private final int HEADER_FG = Color.BLUE;
	private final int COL1_FG = Color.BLACK;
	private final int COL2_FG = Color.WHITE;
	private final int COL3_FG = Color.WHITE;

	// *** constructor
	public PlayerStatsView(Context context) {
		super(context);

		this.context = context;
		initPlayerStatsView();
	}

	// *** constructor
	public PlayerStatsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		initPlayerStatsView();
	}

	// *** initialize
	private void initPlayerStatsView() {
		// With null data, drawGraph paints only the backgrounds and the scroll bar.
		round = null;
		player = null;
		x_offset = 0;
		y_offset = 0;
		geometry_is_valid = false;
	}

	// *** called when view dimensions have been changed
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Row counts for each section. They must match the rows drawGraph actually draws (10
		// overall, 7 score types, 5 stroke averages, 8 putting rows), or the scroll range and
		// column backgrounds will not fit the content.
		int num_sections = 4;
		int num_overall_items = 10;
		int num_score_type_items = 7;
		int num_stroke_ave_items = 5;
		int num_putt_items = 8;

		TEXT_MARGIN = 5;
		// The font scales with width: at w = 480, FONT_SIZE is 19.2 and ITEM_H is 23.2.
		FONT_SIZE = w * (float)0.04;
		SEPARATOR_H = 2;
		ITEM_H = FONT_SIZE + 4;

		// Columns take 39%, 15% and 15% of the width, and the fourth gets the rest minus the
		// scroll bar. At w = 480 that is 187.2, 72, 72 and 138.8, so graph_w = 470.
		COL1_W = w * (float)0.39;
		COL2_W = w * (float)0.15;
		COL3_W = w * (float)0.15;
		COL4_W = w - (SCROLL_SIZE + COL1_W + COL2_W + COL3_W);

		graph_w = (int) (COL1_W + COL2_W + COL3_W + COL4_W);
		// Height is three separators plus four section headers plus 30 data rows. Each step casts
		// to int, so at ITEM_H = 23.2 the running total goes 6, 98, 330, 492, 608, 793 rather than
		// the exact 794.8.
		graph_h = 0;

		graph_h = (int) (graph_h + SEPARATOR_H * 3);
		graph_h = (int) (graph_h + ITEM_H * num_sections);

		graph_h = (int) (graph_h + ITEM_H * num_overall_items);
		graph_h = (int) (graph_h + ITEM_H * num_score_type_items);
		graph_h = (int) (graph_h + ITEM_H * num_stroke_ave_items);
		graph_h = (int) (graph_h + ITEM_H * num_putt_items);

		// Reset so that onDraw refreshes them; the scroll position returns to the top left after
		// every size change.
		view_w = 0;
		view_h = 0;

		x_offset = 0;
		y_offset = 0;

		geometry_is_valid = true;

		super.onSizeChanged(w, h, oldw, oldh);
	}

	// *** Set graph parameters (round data, player data, etc.)
	public void setGraphParams(Round round, Round.Player player) {
		this.round = round;
		this.player = player;

		// A redraw is enough, because every statistic is computed inside drawGraph.
		invalidate();
	}

	// *** called on trackball event (not used)
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Returning false leaves trackball events unconsumed.
		return false;
	}

	// *** called when focus state changes
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) 
	{
		// The border color in onDraw depends on this flag, hence the invalidate.
		graph_has_focus = gainFocus;
		
		invalidate();
				
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	
	// *** called on keystroke
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		float min_x;
		float min_y;
		
		// A branch returns true only when it moved an offset; a press at a limit or any other key
		// returns false, which reports the key as unhandled to the framework.
		if (geometry_is_valid) {
			// LEFT and UP test their limit inside the condition, so at offset 0 they fall through
			// to the final else and return false.
			if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && (x_offset < 0)) {
				x_offset += SCROLL_STEP;
				updateScrollLimits();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				// Once drawn, view_w equals the width w while graph_w is w - SCROLL_SIZE
				// truncated, so min_x is about +10. Because x_offset is at most 0, it is never
				// greater and RIGHT returns false. Before the first draw view_w is 0 and min_x is
				// -graph_w instead.
				min_x = -(graph_w - view_w);
				if (x_offset > min_x) {
					x_offset -= SCROLL_STEP;
					updateScrollLimits();
				} else {
					return false;
				}
			} else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (y_offset < 0)) {
				y_offset += SCROLL_STEP;
				updateScrollLimits();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				// This uses the same limit as updateScrollLimits. With graph_h = 793 and view_h =
				// 400, min_y is -393: the eighth press reaches -400 and is clamped back to -393,
				// and the next press returns false.
				min_y = -(graph_h - view_h);
				if (y_offset > min_y) {
					y_offset -= SCROLL_STEP;
					updateScrollLimits();
				} else {
					return false;
				}
			} else {
				return false;
			}

			return true;
		}
		return false;
	}

	// *** called on touch event
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float new_x;
		float new_y;

		if (geometry_is_valid) {
			// Only DOWN and MOVE are handled; DOWN records the start point so the first MOVE
			// yields a delta from there.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				prev_x = event.getX();
				prev_y = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				new_x = event.getX();
				new_y = event.getY();

				// Content follows the finger: a drag 30 px upward lowers y_offset by 30 and
				// reveals rows further down.
				x_offset += (new_x - prev_x);
				y_offset += (new_y - prev_y);

				prev_x = new_x;
				prev_y = new_y;

				updateScrollLimits();
			}
		}

		// Always consumes the event. On Android a view must consume ACTION_DOWN to keep receiving
		// the MOVE events that follow.
		return true;
	}

	// *** Update scroll limits
	private void updateScrollLimits() {
		float min_x;
		float min_y;

		// Lower limits are applied first, then the upper limit of 0. When the table is narrower or
		// shorter than the view, the minimum is positive and the later check still forces the
		// offset to 0. For example, with min_x = 10, an offset of 0 is first raised to 10 and then
		// reset to 0.
		min_x = -(graph_w - view_w);
		min_y = -(graph_h - view_h);

		if (x_offset < min_x) {
			x_offset = min_x;
		}
		if (y_offset < min_y) {
			y_offset = min_y;
		}

		if (x_offset > 0) {
			x_offset = 0;
		}
		if (y_offset > 0) {
			y_offset = 0;
		}

		// Every offset change passes through here, so this is the single redraw trigger for
		// scrolling.
		invalidate();
	}

	// *** called to draw
	@Override
	protected void onDraw(Canvas canvas) {
		if (geometry_is_valid) {
			// Refreshes the visible size used by the scroll limits and the scroll bar; until the
			// first draw these stay 0.
			view_w = getWidth();
			view_h = getHeight();

			// Inset by one pixel so the stroke stays inside the view on the right and bottom
			// edges.
			RectF bounding_rect = new RectF(0, 0, view_w - 1, view_h - 1);

			// The border is drawn after the graph so it stays on top of the table content.
			drawGraph(canvas);

			Paint pen = new Paint();

			pen.setStyle(Paint.Style.STROKE);
			pen.setStrokeWidth(1);
			if (graph_has_focus) {
				pen.setColor(0xFFFF7700);
			} else {
				pen.setColor(0xFF000000);
			}
			canvas.drawRect(bounding_rect, pen);
		}
	}

	// *** Draw separator
	private void drawSeparator(Canvas canvas, float y) {
		// A horizontal dark-to-white gradient across the full table width. It does not use
		// x_offset, and the y it receives already includes y_offset.
		int[] gradient_colors = { 0xFF222222, 0xFFFFFFFF };
		LinearGradient gradient = new LinearGradient(0, y, graph_w, y + SEPARATOR_H, gradient_colors, null, Shader.TileMode.CLAMP);

		Paint gradient_brush = new Paint();
		gradient_brush.setAntiAlias(true);
		gradient_brush.setShader(gradient);
		canvas.drawRect(0, y, graph_w, y + SEPARATOR_H, gradient_brush);
	}

	// *** Draw section header
	private void drawHeader(Canvas canvas, float y, String text, Paint brush, boolean overall) {
		// *** draw empty row in the layout of the section below
		if (overall) {
			// The empty row is laid out in the same columns as the section below; the title is
			// then drawn into column 1 in HEADER_FG.
			drawOverallStat(canvas, y, "", "", brush);
		} else {
			drawDetails(canvas, y, "", "", "", brush);
		}

		// *** draw text
		RectF rect = new RectF();
		// The title starts TEXT_MARGIN in from the left, while data labels are right-aligned
		// against column 1's edge. It is the only drawText call here that passes true as the fifth
		// argument.
		rect.left = TEXT_MARGIN;
		rect.top = y;
		rect.right = COL1_W;
		rect.bottom = ITEM_H + y;
		brush.setColor(HEADER_FG);
		MyDrawingUtils.drawText(text, rect, MyDrawingUtils.ALIGNMENT_LEFT, FONT_SIZE, true, canvas, brush);
	}

	// *** Draw overall item
	private void drawOverallStat(Canvas canvas, float y, String col1_text, String col2_text, Paint brush) {

		// One rect is reused: top and bottom stay fixed while left and right move to the next
		// column.
		RectF rect = new RectF();

		// *** draw field label
		rect.top = y;
		rect.bottom = ITEM_H + y;
		rect.left = 0;
		// Labels end TEXT_MARGIN before column 1's right edge and values begin TEXT_MARGIN after
		// it, leaving a 10 px gap around the boundary.
		rect.right = COL1_W - TEXT_MARGIN;
		brush.setColor(COL1_FG);
		MyDrawingUtils.drawText(col1_text, rect, MyDrawingUtils.ALIGNMENT_RIGHT, FONT_SIZE, false, canvas, brush);

		// *** draw field value
		rect.left = COL1_W + TEXT_MARGIN;
		// The value spans columns 2 to 4, so long texts such as facility or course names get the
		// whole right part of the row.
		rect.right = COL1_W + COL2_W + COL3_W + COL4_W;
		brush.setColor(COL2_FG);
		MyDrawingUtils.drawText(col2_text, rect, MyDrawingUtils.ALIGNMENT_LEFT, FONT_SIZE, false, canvas, brush);
	}

	// *** Draw details line
	private void drawDetails(Canvas canvas, float y, String col1_text, String col2_text, String col3_text, Paint brush) {

		RectF rect = new RectF();

		// *** draw first column
		rect.top = y;
		rect.bottom = ITEM_H + y;
		rect.left = 0;
		// Each column's text is right-aligned against its right edge minus TEXT_MARGIN; column 4
		// is left free for drawBar.
		rect.right = COL1_W - TEXT_MARGIN;
		brush.setColor(COL1_FG);
		MyDrawingUtils.drawText(col1_text, rect, MyDrawingUtils.ALIGNMENT_RIGHT, FONT_SIZE, false, canvas, brush);

		// *** draw second column
		rect.left = COL1_W;
		rect.right = COL1_W + COL2_W - TEXT_MARGIN;
		brush.setColor(COL2_FG);
		MyDrawingUtils.drawText(col2_text, rect, MyDrawingUtils.ALIGNMENT_RIGHT, FONT_SIZE, false, canvas, brush);

		// *** draw third column
		rect.left = COL1_W + COL2_W;
		rect.right = COL1_W + COL2_W + COL3_W - TEXT_MARGIN;
		brush.setColor(COL3_FG);
		MyDrawingUtils.drawText(col3_text, rect, MyDrawingUtils.ALIGNMENT_RIGHT, FONT_SIZE, false, canvas, brush);
	}

	// *** Draw fractional bar
	private void drawBar(Canvas canvas, float y, int color_1, int color_2, float fraction, Paint brush) {
		// Three nested rects are drawn. The first is a black shade inset by bar_margin plus
		// TEXT_MARGIN. The second is a white background shifted 2 px up and left of it, so the
		// black shows as a shadow along the bottom and right. The third is the filled bar.
		int bar_margin = 3;

		float corner_radius = 2;

		RectF bg_rect = new RectF();
		bg_rect.left = COL1_W + COL2_W + COL3_W;
		bg_rect.top = y;
		bg_rect.right = COL1_W + COL2_W + COL3_W + COL4_W;
		bg_rect.bottom = ITEM_H + y;

		RectF shade_rect = new RectF();
		shade_rect.left = bg_rect.left + bar_margin + TEXT_MARGIN;
		shade_rect.top = bg_rect.top + bar_margin;
		shade_rect.right = bg_rect.right - bar_margin - TEXT_MARGIN;
		shade_rect.bottom = bg_rect.bottom - bar_margin;

		brush.setColor(Color.BLACK);
		canvas.drawRoundRect(shade_rect, corner_radius, corner_radius, brush);

		RectF bar_bg_rect = new RectF();
		bar_bg_rect.left = shade_rect.left - 2;
		bar_bg_rect.top = shade_rect.top - 2;
		bar_bg_rect.right = shade_rect.right - 2;
		bar_bg_rect.bottom = shade_rect.bottom - 2;
		brush.setColor(Color.WHITE);
		canvas.drawRoundRect(bar_bg_rect, corner_radius, corner_radius, brush);

		RectF bar_rect = new RectF();
		bar_rect.left = bar_bg_rect.left;
		bar_rect.top = bar_bg_rect.top;
		bar_rect.right = bar_bg_rect.right;
		bar_rect.bottom = bar_bg_rect.bottom;

		// *** shrink bar to value fraction
		float x_diff = bar_rect.right - bar_rect.left;
		float new_w = x_diff * fraction;
		bar_rect.right = bar_bg_rect.left + new_w;

		// *** draw using gradient background brush
		int[] gradient_colors = { color_1, color_2 };
		// The gradient spans the full background rather than the shrunk bar, so a given x gets the
		// same color whatever the fraction. Every caller passes the same color twice, which gives
		// a solid fill.
		LinearGradient gradient = new LinearGradient(bar_bg_rect.left, bar_bg_rect.top, bar_bg_rect.right, bar_bg_rect.bottom, gradient_colors, null, Shader.TileMode.CLAMP);
		Paint gradient_brush = new Paint();
		gradient_brush.setAntiAlias(true);
		gradient_brush.setShader(gradient);
		canvas.drawRoundRect(bar_rect, corner_radius, corner_radius, gradient_brush);

		// *** draw highlight image
		Drawable highlight_image = getResources().getDrawable(R.drawable.highlight);
		MyDrawingUtils.drawImage(highlight_image, bar_rect, canvas);
	}

	// *** Draw graph
	private void drawGraph(Canvas canvas) {
		RectF rect;

		// y is the top of the next row and is advanced by every row and separator, so starting it
		// at y_offset applies vertical scrolling. start_x shifts only the column backgrounds; the
		// row helpers use unshifted x positions.
		float y = y_offset;
		float start_y = y_offset;
		float start_x = x_offset;

		Paint brush = new Paint();
		brush.setAntiAlias(true);

		Paint pen = new Paint();
		pen.setAntiAlias(true);
		pen.setStyle(Paint.Style.STROKE);
		pen.setStrokeWidth(1);

		// Averages show exactly one decimal place, e.g. 4.2222 as "4.2".
		DecimalFormat number_format = new DecimalFormat("0.0");

		// *** Draw column backgrounds
		rect = new RectF();
		rect.top = start_y;
		rect.bottom = graph_h + start_y;
		rect.left = start_x;
		rect.right = COL1_W + start_x;

		int[] gradient_colors = { 0xFFFFFFFF, 0xFFBBBBFF };
		float gradient_x_1;
		float gradient_x_2;
		float gradient_y_1;
		float gradient_y_2;
		LinearGradient gradient;
		Paint gradient_brush;

		gradient_x_1 = rect.left;
		gradient_y_1 = rect.top;
		gradient_x_2 = rect.right;
		gradient_y_2 = rect.top;
		gradient = new LinearGradient(gradient_x_1, gradient_y_1, gradient_x_2, gradient_y_2, gradient_colors, null, Shader.TileMode.CLAMP);
		gradient_brush = new Paint();
		gradient_brush.setAntiAlias(true);
		gradient_brush.setShader(gradient);
		canvas.drawRect(rect, gradient_brush);

		rect.left = COL1_W + start_x;
		rect.right = COL1_W + start_x + COL2_W;

		gradient_colors[0] = 0xFF222222;
		gradient_colors[1] = 0xFF226622;
		gradient_x_1 = rect.left;
		gradient_y_1 = rect.top;
		gradient_x_2 = rect.right;
		gradient_y_2 = rect.top;
		gradient = new LinearGradient(gradient_x_1, gradient_y_1, gradient_x_2, gradient_y_2, gradient_colors, null, Shader.TileMode.CLAMP);
		gradient_brush = new Paint();
		gradient_brush.setAntiAlias(true);
		gradient_brush.setShader(gradient);
		canvas.drawRect(rect, gradient_brush);

		rect.left = COL1_W + start_x + COL2_W;
		rect.right = COL1_W + start_x + COL2_W + COL3_W;

		gradient_colors[0] = 0xFF222222;
		gradient_colors[1] = 0xFF226622;
		gradient_x_1 = rect.left;
		gradient_y_1 = rect.top;
		gradient_x_2 = rect.right;
		gradient_y_2 = rect.top;
		gradient = new LinearGradient(gradient_x_1, gradient_y_1, gradient_x_2, gradient_y_2, gradient_colors, null, Shader.TileMode.CLAMP);
		gradient_brush = new Paint();
		gradient_brush.setAntiAlias(true);
		gradient_brush.setShader(gradient);
		canvas.drawRect(rect, gradient_brush);

		rect.left = COL1_W + start_x + COL2_W + COL3_W;
		rect.right = COL1_W + start_x + COL2_W + COL3_W + COL4_W;

		gradient_colors[0] = 0xFF222222;
		gradient_colors[1] = 0xFF226622;
		gradient_x_1 = rect.left;
		gradient_y_1 = rect.top;
		gradient_x_2 = rect.right;
		gradient_y_2 = rect.top;
		gradient = new LinearGradient(gradient_x_1, gradient_y_1, gradient_x_2, gradient_y_2, gradient_colors, null, Shader.TileMode.CLAMP);
		gradient_brush = new Paint();
		gradient_brush.setAntiAlias(true);
		gradient_brush.setShader(gradient);
		canvas.drawRect(rect, gradient_brush);

		// An extra rect over columns 2 to 4 covers the header row and the ten overall rows (11
		// rows). It gives one continuous gradient behind the overall values, which span those
		// three columns.
		rect.bottom = start_y + ITEM_H * 11;
		rect.left = COL1_W + start_x;
		rect.right = COL1_W + start_x + COL2_W + COL3_W + COL4_W;

		gradient_colors[0] = 0xFF222222;
		gradient_colors[1] = 0xFF226622;
		gradient_x_1 = rect.left;
		gradient_y_1 = rect.top;
		gradient_x_2 = rect.right;
		gradient_y_2 = rect.top;
		gradient = new LinearGradient(gradient_x_1, gradient_y_1, gradient_x_2, gradient_y_2, gradient_colors, null, Shader.TileMode.CLAMP);
		gradient_brush = new Paint();
		gradient_brush.setAntiAlias(true);
		gradient_brush.setShader(gradient);
		canvas.drawRect(rect, gradient_brush);

		// *** draw scroll bar
		float scroll_h_ratio = (float) view_h / graph_h;
		if (scroll_h_ratio > 1) {
			scroll_h_ratio = 1;
		}
		float scroll_h = view_h * scroll_h_ratio;
		float scroll_x = view_w - SCROLL_SIZE;
		float scroll_y = 0;

		// Thumb position is proportional to how far the table is scrolled. At y_offset = -393 of a
		// maximum 393, the thumb top sits at 400 - 201.8 = 198.2, so its bottom meets the view's
		// bottom edge. When the table is shorter than the view, scroll_y stays 0.
		float max_scroll_y = graph_h - view_h;
		if (max_scroll_y < 0) {
			max_scroll_y = 0;
		} else {
			scroll_y = (-y_offset / max_scroll_y) * (view_h - scroll_h);
		}

		RectF scroll_bg_rect = new RectF(scroll_x, 0, scroll_x + SCROLL_SIZE, view_h);
		RectF scroll_rect = new RectF(scroll_x + 3, scroll_y, scroll_x + SCROLL_SIZE - 3, scroll_y + scroll_h);

		// The track and thumb are drawn only when the table is taller than the view; they use view
		// coordinates and are not shifted by the offsets.
		if (max_scroll_y > 0) {
			brush.setColor(0x7F000000);
			canvas.drawRect(scroll_bg_rect, brush);
			brush.setColor(Color.WHITE);
			canvas.drawRoundRect(scroll_rect, SCROLL_SIZE / 3, SCROLL_SIZE / 3, brush);
		}

		// ***
		// *** Calculate Stats
		// ***

		if (round != null) {

			// ***
			// *** Overall
			// ***

			int gross_score = 0;
			int num_holes_played = 0;
			int total_par = 0;
			int net_score;
			int net_over_par;
			int gross_over_par;

			// Gross score counts only holes with a positive score, but par is summed over all
			// holes, so over/under values are shown only when every hole has a score.
			int num_holes = round.num_holes;

			for (int i = 0; i < num_holes; i++) {
				if (player.score_list[i] > 0) {
					gross_score += player.score_list[i];
					num_holes_played++;
				}
				total_par += player.par_list[i];
			}

			gross_over_par = gross_score - total_par;
			// Strokes are subtracted from both the net score and net over-par: gross 85, par 72
			// and 10 strokes give a net of 75 and +3.
			net_over_par = gross_over_par - player.bonus_strokes;
			net_score = gross_score - player.bonus_strokes;

			// *** Get preference for strokes method
			SharedPreferences prefs = context.getSharedPreferences("GolfCard_Preferences", 0);
			int strokes_method = prefs.getInt("strokes_method_key", Constants.HANDICAP_DIFFERENTIAL);

			// *** Determine whether game is complete
			boolean game_complete;
			game_complete = false;
			// A hole counts as played when its score is positive, so complete means every hole has
			// a score above 0.
			if (num_holes_played == num_holes) {
				game_complete = true;
			}

			// *** Draw rest of view
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawHeader(canvas, y, "Overall", brush, true);
			y += ITEM_H;
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawOverallStat(canvas, y, "Player", player.name, brush);
			y += ITEM_H;
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawOverallStat(canvas, y, "Facility", round.facility, brush);
			y += ITEM_H;
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawOverallStat(canvas, y, "Course", round.course, brush);
			y += ITEM_H;
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawOverallStat(canvas, y, "Course Par", "" + total_par, brush);
			y += ITEM_H;
			// The played count appears in parentheses only while some hole still lacks a score.
			if (num_holes_played < num_holes) {
				if (((y + ITEM_H) >= 0) || (y < view_h)) drawOverallStat(canvas, y, "Holes", num_holes + " (" + num_holes_played + " played)", brush);
			} else {
				if (((y + ITEM_H) >= 0) || (y < view_h)) drawOverallStat(canvas, y, "Holes", "" + num_holes, brush);
			}
			y += ITEM_H;

			if (((y + ITEM_H) >= 0) || (y < view_h)) drawOverallStat(canvas, y, "Course Handicap", "" + player.course_handicap, brush);
			y += ITEM_H;

			// Any stored value other than the two known constants is labelled "None".
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawOverallStat(canvas, y, "Strokes Method", (strokes_method == Constants.HANDICAP_DIFFERENTIAL ? "Handicap Differential" : (strokes_method == Constants.HANDICAP_FULL ? "Full Handicap" : "None")),  brush);
			y += ITEM_H;
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawOverallStat(canvas, y, "Strokes", "" + player.bonus_strokes, brush);
			y += ITEM_H;

			if (game_complete) {
				// Zero is shown as "Even" and positive values get an explicit "+", while negatives
				// already carry "-": 85 on par 72 shows "85 (+13)".
				String over_under = "";
				if (gross_over_par == 0) {
					over_under = "Even";
				} else {
					over_under = (gross_over_par > 0 ? "+" : "") + gross_over_par;
				}

				if (((y + ITEM_H) >= 0) || (y < view_h)) drawOverallStat(canvas, y, "Gross Score", gross_score + " (" + over_under + ")", brush);
				y += ITEM_H;

				if (net_over_par == 0) {
					over_under = "Even";
				} else {
					over_under = (net_over_par > 0 ? "+" : "") + net_over_par;
				}

				if (((y + ITEM_H) >= 0) || (y < view_h)) drawOverallStat(canvas, y, "Net Score", net_score + " (" + over_under + ")", brush);
				y += ITEM_H;
			} else {
				if (((y + ITEM_H) >= 0) || (y < view_h)) drawOverallStat(canvas, y, "Gross Score", "not complete", brush);
				y += ITEM_H;
				if (((y + ITEM_H) >= 0) || (y < view_h)) drawOverallStat(canvas, y, "Net Score", "not complete", brush);
				y += ITEM_H;
			}

			// *** Draw separator
			drawSeparator(canvas, y);
			y += SEPARATOR_H;

			// ***
			// *** Score Types
			// ***

			int double_eagle_count = 0;
			int eagle_count = 0;
			int birdie_count = 0;
			int par_count = 0;
			int bogey_count = 0;
			int double_bogey_count = 0;
			int other_count = 0;

			int double_eagle_percentage = 0;
			int eagle_percentage = 0;
			int birdie_percentage = 0;
			int par_percentage = 0;
			int bogey_percentage = 0;
			int double_bogey_percentage = 0;
			int other_percentage = 0;

			int s;
			int p;
			// Percentages divide by all holes in the round, unplayed ones included, using integer
			// division that truncates: 5 pars out of 18 holes gives 500 / 18 = 27%.
			int total_count = num_holes;

			for (int i = 0; i < num_holes; i++) {
				p = player.par_list[i];
				s = player.score_list[i];

				if (s > 0) {
					// Categories follow par minus score for played holes only: 3 under par is an
					// albatross, 2 under an eagle, 1 under a birdie, 0 a par, 1 over a bogey and 2
					// over a double bogey. Anything else, including 4 or more under, falls in
					// Other.
					if ((p - s) == 3) {
						double_eagle_count++;
					} else if ((p - s) == 2) {
						eagle_count++;
					} else if ((p - s) == 1) {
						birdie_count++;
					} else if ((p - s) == 0) {
						par_count++;
					} else if ((p - s) == -1) {
						bogey_count++;
					} else if ((p - s) == -2) {
						double_bogey_count++;
					} else {
						other_count++;
					}
				}
			}

			if (total_count > 0) {
				double_eagle_percentage = (double_eagle_count * 100) / total_count;
				eagle_percentage = (eagle_count * 100) / total_count;
				birdie_percentage = (birdie_count * 100) / total_count;
				par_percentage = (par_count * 100) / total_count;
				bogey_percentage = (bogey_count * 100) / total_count;
				double_bogey_percentage = (double_bogey_count * 100) / total_count;
				other_percentage = (other_count * 100) / total_count;
			}

			if (((y + ITEM_H) >= 0) || (y < view_h)) drawHeader(canvas, y, "Score_Types", brush, false);
			y += ITEM_H;

			String percentage_text;

			// The "-" text appears only for a round with zero holes, since total_count is
			// num_holes.
			if (total_count == 0) {
				percentage_text = "-";
			} else {
				percentage_text = double_eagle_percentage + "%";
			}
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "Albatroses", "" + double_eagle_count, percentage_text, brush);
			// The bar uses the truncated integer percentage, so its length matches the text.
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawBar(canvas, y, 0xFF0000FF, 0xFF0000FF, ((float) double_eagle_percentage) / 100, brush);
			y += ITEM_H;

			if (total_count == 0) {
				percentage_text = "-";
			} else {
				percentage_text = eagle_percentage + "%";
			}
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "Eagles", "" + eagle_count, percentage_text, brush);
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawBar(canvas, y, 0xFF0000FF, 0xFF0000FF, ((float) eagle_percentage) / 100, brush);
			y += ITEM_H;

			if (total_count == 0) {
				percentage_text = "-";
			} else {
				percentage_text = birdie_percentage + "%";
			}
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "Birdies", "" + birdie_count, percentage_text, brush);
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawBar(canvas, y, 0xFF0000FF, 0xFF0000FF, ((float) birdie_percentage) / 100, brush);
			y += ITEM_H;

			if (total_count == 0) {
				percentage_text = "-";
			} else {
				percentage_text = par_percentage + "%";
			}
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "Pars", "" + par_count, percentage_text, brush);
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawBar(canvas, y, 0xFF0000FF, 0xFF0000FF, ((float) par_percentage) / 100, brush);
			y += ITEM_H;

			if (total_count == 0) {
				percentage_text = "-";
			} else {
				percentage_text = bogey_percentage + "%";
			}
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "Bogeys", "" + bogey_count, percentage_text, brush);
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawBar(canvas, y, 0xFF0000FF, 0xFF0000FF, ((float) bogey_percentage) / 100, brush);
			y += ITEM_H;

			if (total_count == 0) {
				percentage_text = "-";
			} else {
				percentage_text = double_bogey_percentage + "%";
			}
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "Double Bogeys", "" + double_bogey_count, percentage_text, brush);
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawBar(canvas, y, 0xFF0000FF, 0xFF0000FF, ((float) double_bogey_percentage) / 100, brush);
			y += ITEM_H;

			if (total_count == 0) {
				percentage_text = "-";
			} else {
				percentage_text = other_percentage + "%";
			}
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "Other", "" + other_count, percentage_text, brush);
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawBar(canvas, y, 0xFF0000FF, 0xFF0000FF, ((float) other_percentage) / 100, brush);
			y += ITEM_H;

			// *** Draw separator
			drawSeparator(canvas, y);
			y += SEPARATOR_H;

			// ***
			// *** Stroke Averages
			// ***

			float par2_average = 0;
			float par3_average = 0;
			float par4_average = 0;
			float par5_average = 0;
			float par6_average = 0;

			String ave_string;

			int par2_count = 0;
			int par3_count = 0;
			int par4_count = 0;
			int par5_count = 0;
			int par6_count = 0;

			int par2_score_total = 0;
			int par3_score_total = 0;
			int par4_score_total = 0;
			int par5_score_total = 0;
			int par6_score_total = 0;

			for (int i = 0; i < num_holes; i++) {
				p = player.par_list[i];
				s = player.score_list[i];

				if (s > 0) {
					if (p == 2) {
						par2_count++;
						par2_score_total += s;
					} else if (p == 3) {
						par3_count++;
						par3_score_total += s;
					} else if (p == 4) {
						par4_count++;
						par4_score_total += s;
					} else if (p == 5) {
						par5_count++;
						par5_score_total += s;
					} else if (p == 6) {
						par6_count++;
						par6_score_total += s;
					}
				}
			}

			// The count guards both this division and the "-" text below, so an unused par value
			// never shows 0.0.
			if (par2_count > 0) {
				par2_average = ((float) par2_score_total) / par2_count;
			}
			if (par3_count > 0) {
				par3_average = ((float) par3_score_total) / par3_count;
			}
			if (par4_count > 0) {
				par4_average = ((float) par4_score_total) / par4_count;
			}
			if (par5_count > 0) {
				par5_average = ((float) par5_score_total) / par5_count;
			}
			if (par6_count > 0) {
				par6_average = ((float) par6_score_total) / par6_count;
			}

			if (((y + ITEM_H) >= 0) || (y < view_h)) drawHeader(canvas, y, "Stroke Averages", brush, false);
			y += ITEM_H;
			if (par2_count == 0) {
				ave_string = "-";
			} else {
				ave_string = number_format.format(par2_average);
			}
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "Par 2", "" + par2_count, ave_string, brush);
			y += ITEM_H;
			if (par3_count == 0) {
				ave_string = "-";
			} else {
				ave_string = number_format.format(par3_average);
			}
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "Par 3", "" + par3_count, ave_string, brush);
			y += ITEM_H;
			if (par4_count == 0) {
				ave_string = "-";
			} else {
				ave_string = number_format.format(par4_average);
			}
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "Par 4", "" + par4_count, ave_string, brush);
			y += ITEM_H;
			if (par5_count == 0) {
				ave_string = "-";
			} else {
				ave_string = number_format.format(par5_average);
			}
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "Par 5", "" + par5_count, ave_string, brush);
			y += ITEM_H;
			if (par6_count == 0) {
				ave_string = "-";
			} else {
				ave_string = number_format.format(par6_average);
			}
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "Par 6", "" + par6_count, ave_string, brush);
			y += ITEM_H;

			// *** Draw separator
			drawSeparator(canvas, y);
			y += SEPARATOR_H;

			// ***
			// *** Putts & G.I.R.
			// ***

			int zero_putt_count = 0;
			int one_putt_count = 0;
			int two_putt_count = 0;
			int three_putt_count = 0;
			int more_putt_count = 0;
			int total_putt_count = 0;

			int zero_putt_percentage = 0;
			int one_putt_percentage = 0;
			int two_putt_percentage = 0;
			int three_putt_percentage = 0;
			int more_putt_percentage = 0;
			int gir_percentage = 0;

			// Putting percentages also divide by all holes, played or not.
			total_count = num_holes;
			int putt_hole_count = 0;
			int girs = 0;
			int gir_putt_count = 0;

			for (int i = 0; i < num_holes; i++) {
				// Only holes with a positive score enter the putting statistics; 4 or more putts,
				// and any negative value, fall into Other.
				if (player.score_list[i] > 0) {
					int putts = player.putts_list[i];
					int par = player.par_list[i];

					if (putts == 0) {
						zero_putt_count++;
					} else if (putts == 1) {
						one_putt_count++;
					} else if (putts == 2) {
						two_putt_count++;
					} else if (putts == 3) {
						three_putt_count++;
					} else {
						more_putt_count++;
					}

					total_putt_count += putts;

					putt_hole_count++;

					// *** green reached in (par - 2) strokes or fewer
					if ((player.score_list[i] - putts) <= (par - 2)) {
						// For example, par 4 and score 4 with 2 putts gives 2 <= 2, a green in
						// regulation; score 5 with 2 putts gives 3 <= 2, which is not.
						girs++;
						gir_putt_count += putts;
					}
				}
			}

			if (total_count > 0) {
				zero_putt_percentage = (zero_putt_count * 100) / total_count;
				one_putt_percentage = (one_putt_count * 100) / total_count;
				two_putt_percentage = (two_putt_count * 100) / total_count;
				three_putt_percentage = (three_putt_count * 100) / total_count;
				more_putt_percentage = (more_putt_count * 100) / total_count;
				gir_percentage = (girs * 100) / total_count;
			}

			if (((y + ITEM_H) >= 0) || (y < view_h)) drawHeader(canvas, y, "Putts & G.I.R.", brush, false);
			y += ITEM_H;

			if (total_count == 0) {
				percentage_text = "-";
			} else {
				percentage_text = zero_putt_percentage + "%";
			}
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "0 Putts", "" + zero_putt_count, percentage_text, brush);
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawBar(canvas, y, 0xFFFF0000, 0xFFFF0000, ((float) zero_putt_percentage) / 100, brush);
			y += ITEM_H;
			if (total_count == 0) {
				percentage_text = "-";
			} else {
				percentage_text = one_putt_percentage + "%";
			}
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "1 Putts", "" + one_putt_count, percentage_text, brush);
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawBar(canvas, y, 0xFFFF0000, 0xFFFF0000, ((float) one_putt_percentage) / 100, brush);
			y += ITEM_H;
			if (total_count == 0) {
				percentage_text = "-";
			} else {
				percentage_text = two_putt_percentage + "%";
			}
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "2 Putts", "" + two_putt_count, percentage_text, brush);
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawBar(canvas, y, 0xFFFF0000, 0xFFFF0000, ((float) two_putt_percentage) / 100, brush);
			y += ITEM_H;
			if (total_count == 0) {
				percentage_text = "-";
			} else {
				percentage_text = three_putt_percentage + "%";
			}
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "3 Putts", "" + three_putt_count, percentage_text, brush);
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawBar(canvas, y, 0xFFFF0000, 0xFFFF0000, ((float) three_putt_percentage) / 100, brush);
			y += ITEM_H;
			if (total_count == 0) {
				percentage_text = "-";
			} else {
				percentage_text = more_putt_percentage + "%";
			}
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "Other", "" + more_putt_count, percentage_text, brush);
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawBar(canvas, y, 0xFFFF0000, 0xFFFF0000, ((float) more_putt_percentage) / 100, brush);
			y += ITEM_H;
			
			// *** Calculate & draw putts/hole Average
			if (putt_hole_count == 0) {
				ave_string = "-";
			} else {
				// Average putts per played hole: 31 putts over 18 holes gives 1.7222, shown as
				// "1.7".
				ave_string = number_format.format(((float) total_putt_count) / putt_hole_count);
			}
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "Total Putts", "" + total_putt_count, ave_string, brush);
			y += ITEM_H;
			
			// *** G.I.R.
			if (total_count == 0) {
				percentage_text = "-";
			} else {
				percentage_text = gir_percentage + "%";
			}
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "G.I.R.", "" + girs, percentage_text, brush);
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawBar(canvas, y, 0xFFFF0000, 0xFFFF0000, ((float) gir_percentage) / 100, brush);
			y += ITEM_H;
			
			// *** Calculate putts per G.I.R.
			if (putt_hole_count == 0) {
				// Three cases: no played holes shows "-"; played holes with no greens in
				// regulation show "0.0"; otherwise the putts on those greens are averaged over
				// their count.
				ave_string = "-";
			} else if (girs == 0) {
				ave_string = number_format.format(0.0);
			} else {
				ave_string = number_format.format(((float) gir_putt_count) / girs);
			}
			// *** Draw putts/GIR
			if (((y + ITEM_H) >= 0) || (y < view_h)) drawDetails(canvas, y, "Putts/G.I.R.", "" + gir_putt_count, ave_string, brush);
		}
	}
}
