/*
 * Robolectric tests drive the score card of a stored round and the screens it opens: score entry,
 * player statistics, card settings, e-mail and help. Each test stores a round on seed course 101
 * with saveRound, writes hole values into its file with score, and then reloads everything from
 * storage through loadSavedData before openCard shows the card. draw renders a view onto a
 * recording canvas, so assertions can check the texts the view drew and their positions, sizes and
 * colours. Taps are raw touch events aimed at rectangles read from the round after the card has
 * drawn, so every tap comes after a draw.
 */
package com.fenrolin.golfcardgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import localserver.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The score card of a saved round: the card, score entry, player statistics, settings, e-mail, help, range finder. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScoreCardScreenTest extends GolfCardTestBase {

	/**
	 * Application context used to build intents, save round files and read, through its shadow,
	 * the activities started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** One piece of text the view drew. */
	private static class Drawn {
		final String text;
		final float x, size;
		final int color;
		/**
		 * Size and colour are copied when the text is drawn, because the view can change the same
		 * Paint before it draws the next text.
		 */
		Drawn(String text, float x, Paint paint) {
			this.text = text;
			this.x = x;
			this.size = paint.getTextSize();
			this.color = paint.getColor();
		}
	}

	/** Draws the view as the system would, onto a canvas of the given size, and returns the texts it drew. */
	private static List<Drawn> draw(View view, int w, int h) {
		final List<Drawn> drawn = new ArrayList<Drawn>();
		// A real ARGB_8888 bitmap lets everything else draw normally. Only this drawText overload
		// is recorded and y is dropped, so tests can compare horizontal positions only.
		Canvas canvas = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(new Drawn(text, x, paint));
			}
		};
		// Runs the view's full draw pass. Tests draw before tapping because the rectangles that
		// tap aims at are read from the round after this pass.
		view.draw(canvas);
		return drawn;
	}

	private static List<String> texts(List<Drawn> drawn) {
		List<String> list = new ArrayList<String>();
		for (Drawn d : drawn) list.add(d.text);
		return list;
	}

	private static Drawn find(List<Drawn> drawn, String text) {
		for (Drawn d : drawn) if (d.text.equals(text)) return d;
		// The message lists every drawn text, so a failing lookup shows what the view drew
		// instead.
		throw new AssertionError("not drawn: " + text + " in " + texts(drawn));
	}

	/** The texts drawn right after the first label, as a stats row draws its columns. */
	private static String row(List<String> texts, String label, int columns) {
		// indexOf takes the first exact match, so "Strokes" does not hit "Strokes Method". For
		// texts [..., "Birdies", "1", "11%"] and 3 columns the result is "Birdies|1|11%". A
		// missing label gives -1, and subList then throws.
		int i = texts.indexOf(label);
		return String.join("|", texts.subList(i, i + columns));
	}

	private static void touch(View view, int action, float x, float y) {
		// Each event is built with zero times and zero meta state and is sent through
		// dispatchTouchEvent, as the system would deliver it.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void tap(View view, RectF rect) {
		// Down and up land on one point with no move between them, so the card sees a tap rather
		// than a drag.
		touch(view, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
		touch(view, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
	}

	/** A round on seed course 101 filled as RoundTypeDialog fills it: per player name, tee index (Blue 0, White 1), course handicap. */
	private int saveRound(int days_ago, int num_holes, boolean is_front, Object... players) {
		// Course 101 is reused once it is in memory; the first call in a test stores it from the
		// seed data.
		Course course = Course.getCourseById(101);
		if (course == null) course = storeSeedCourse(101);
		// The date goes back in whole days of 86400 seconds: 3 days ago is 259200 seconds before
		// now.
		Round round = newRound(course, MyDateUtils.unixTime() - days_ago * 86400, num_holes, is_front);
		// Side game 1 is on and named Skins. The card draws its values as +2 or -1, and score
		// entry shows Skins as the side game title.
		round.sidegame1_active = true;
		round.sidegame1_name = "Skins";
		// Players come in triples of name, tee index and course handicap: "Ann", 0, 10, "Bob", 1,
		// 4 gives Ann on Blue with 10 and Bob on White with 4. A triple out of order fails with
		// ClassCastException.
		for (int p = 0; p < players.length; p += 3) {
			Course.Tee tee = course.tees.get((Integer)players[p + 1]);
			addPlayer(round, (String)players[p], (Integer)players[p + 2], tee, tee);
		}
		// The flag is set here, so a test that checks it after an edit must clear it first, as
		// enteringAHoleWritesEveryPlayerAndSavesTheRound does.
		round.needs_to_be_backed_up = true;
		Round.fixRoundDate(round);
		storeRound(round);
		// The date is read back from the round after it is stored. Every later lookup in a test is
		// keyed on this returned value, not on the time computed above.
		return round.round_date;
	}

	/** Sets a player's hole values in the saved round (strokes, putts, side game 1 per hole) and saves it. */
	private void score(int round_date, int player_index, int[] strokes, int[] putts, int[] sg1) {
		// The round comes from memory by date, so it must already be loaded or stored; an unknown
		// date fails with NullPointerException.
		Round round = Round.getRoundByDate(round_date);
		Round.Player player = round.players.get(player_index);
		// Only the first strokes.length holes change and the rest keep their values. putts and sg1
		// must be at least as long as strokes.
		for (int i = 0; i < strokes.length; i++) {
			player.score_list[i] = strokes[i];
			player.putts_list[i] = putts[i];
			player.sg1_list[i] = sg1[i];
		}
		// The values are written to the round's file so that the reload in loadSavedData sees
		// them.
		GolfCardIO.saveRoundFile(app, round);
	}

	/** Starts the home screen, which loads the saved courses and rounds. */
	private void loadSavedData() {
		// Clearing rounds and courses and marking the data unloaded makes the new home screen read
		// everything from the saved files, as a fresh start of the app would.
		Round.freeRounds();
		Course.freeCourses();
		GolfCardIO.setGolfcardDataUnLoaded();
		GolfCard home = Robolectric.buildActivity(GolfCard.class).setup().get();
		// The home screen's startup work must finish before the loaded rounds are used.
		waitForHomeChecks();
	}

	/** Opens the card as RoundStartDialog does. */
	private ActivityController<ScoreCardScreen> openCard(int round_date) {
		Intent intent = new Intent(app, ScoreCardScreen.class).putExtra("round_date", round_date);
		// The card finds its round by the round_date extra.
		ActivityController<ScoreCardScreen> card = Robolectric.buildActivity(ScoreCardScreen.class, intent).setup();
		waitFor(() -> true);
		return card;
	}

	private static ScoreCardView cardView(ActivityController<ScoreCardScreen> card) {
		return (ScoreCardView)card.get().findViewById(R.id.score_card_view);
	}

	private static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Also null when the latest dialog was dismissed, so a closed message never counts as
		// shown.
		return (dialog != null && dialog.isShowing()) ? String.valueOf(shadowOf(dialog).getMessage()) : null;
	}

	@Test
	public void cardShowsTeeRowsScoresAndTotalsAndADragScrollsIt() {
		// Ann plays Blue with handicap 10 and Bob plays White with 4. Only Ann has scores, on
		// holes 1 to 3.
		int date = saveRound(0, 18, true, "Ann", 0, 10, "Bob", 1, 4);
		score(date, 0, new int[] {5, 5, 4}, new int[] {2, 2, 2}, new int[] {2, 0, 0});
		loadSavedData();
		ScoreCardView view = cardView(openCard(date));

		List<Drawn> drawn = draw(view, 4000, 2000);
		List<String> texts = texts(drawn);
		// Tee rows: yards of the Blue and White tees at hole 1 (350 m, 322 m), the pars out and in, hole handicaps.
		assertTrue(texts.containsAll(List.of("Yards", "382", "352", "36", "72", "5", "17")));
		assertTrue(texts.containsAll(List.of("Out", "In", "Total", "Ann", "Bob", "10", "18")));
		// Ann (10) gets 6 strokes over Bob (4): one on hole 1, so gross 5, net 4, 2 putts, +2 skins, mark -1.
		assertTrue(texts.containsAll(List.of("-1", "+2", "14 (+3)", "12", "6")));
		assertEquals(2, java.util.Collections.frequency(texts, "14 (+3)")); // Out and Total

		// A drag left moves the card by the drag; it is no tap.
		float out_x = find(drawn, "Out").x;
		// The finger moves 50 and then 150 more to the left, 200 in all, which is the shift
		// expected in the drawn card.
		touch(view, MotionEvent.ACTION_DOWN, 300, 100);
		touch(view, MotionEvent.ACTION_MOVE, 250, 100);
		touch(view, MotionEvent.ACTION_MOVE, 100, 100);
		touch(view, MotionEvent.ACTION_UP, 100, 100);
		assertEquals(out_x - 200, find(draw(view, 4000, 2000), "Out").x, 0.5f);
		// No activity was started, so the drag was not taken as a tap on a hole or a score box.
		assertNull(shadowOf(app).getNextStartedActivity());
		// A drag right past the edge stops at the card's edge.
		touch(view, MotionEvent.ACTION_DOWN, 0, 100);
		// No up follows, so the card is measured mid-drag. From out_x - 200, a 900 move would put
		// Out at out_x + 700, yet it sits at out_x, the card's left edge.
		touch(view, MotionEvent.ACTION_MOVE, 900, 100);
		assertEquals(out_x, find(draw(view, 4000, 2000), "Out").x, 0.5f);
	}

	@Test
	public void backNineCardIsLabelledTenToEighteenAndAHoleOpensTheRangeFinderOrSaysTheCourseIsMissing() {
		// A nine-hole round on the back nine only, for one player with handicap 0.
		int date = saveRound(0, 9, false, "Ann", 0, 0);
		loadSavedData();
		ActivityController<ScoreCardScreen> card = openCard(date);
		ScoreCardView view = cardView(card);
		List<String> texts = texts(draw(view, 4000, 2000));
		assertTrue(texts.containsAll(List.of("10", "18", "Out")));
		// With no front nine, the card has only one nine's total, and it is labelled Out.
		assertFalse(texts.contains("In"));

		Round round = Round.getRoundByDate(date);
		// The third column of the back nine is hole 12. The range finder gets it as the 0-based
		// hole_index 11, that is 9 + 2.
		tap(view, round.hole_location_list[2]);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(RangeFinderScreen.class.getName(), started.getComponent().getClassName());
		assertEquals(101, started.getIntExtra("course_id", 0));
		assertEquals(11, started.getIntExtra("hole_index", 0));
		assertTrue(started.getBooleanExtra("started_by_scorecard", false));

		// The course was renamed since: the card says so and starts nothing.
		round.facility = "Old Cedar Club";
		// With this facility on the round, the card finds no range finder data. The change is made
		// only in memory and is never saved.
		tap(view, round.hole_location_list[2]);
		waitFor(() -> true);
		assertTrue(latestMessage().startsWith("Could not find the range finder data referenced by this round."));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void enteringAHoleWritesEveryPlayerAndSavesTheRound() {
		// An earlier round three days back gives Ann a history on hole 1 of 6 strokes and 3 putts.
		// Score entry shows these as her averages 6.0 and 3.0, while Bob has none and shows "-".
		int earlier = saveRound(3, 18, true, "Ann", 0, 10, "Bob", 1, 4);
		score(earlier, 0, new int[] {6}, new int[] {3}, new int[] {0});
		int date = saveRound(0, 18, true, "Ann", 0, 10, "Bob", 1, 4);
		loadSavedData();
		// The flag is cleared and saved, so the true value read back at the end can only come from
		// the score entry.
		Round.getRoundByDate(date).needs_to_be_backed_up = false;
		GolfCardIO.saveRoundFile(app, Round.getRoundByDate(date));
		ActivityController<ScoreCardScreen> card = openCard(date);
		ScoreCardView view = cardView(card);
		// Drawing places the score boxes that the tap below aims at.
		draw(view, 4000, 2000);

		tap(view, Round.getRoundByDate(date).players.get(0).score_location_list[0]);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ScoreEntryDialog.class.getName(), intent.getComponent().getClassName());
		ScoreEntryDialog entry = Robolectric.buildActivity(ScoreEntryDialog.class, intent).setup().get();
		TextView strokes = entry.findViewById(R.id.strokes_value_text);
		assertEquals("Player: Ann", ((TextView)entry.findViewById(R.id.player_text)).getText().toString());
		assertEquals("Hole: 1", ((TextView)entry.findViewById(R.id.hole_text)).getText().toString());
		assertEquals("Par: 4", ((TextView)entry.findViewById(R.id.par_text)).getText().toString());
		assertEquals("382 yards", ((TextView)entry.findViewById(R.id.distance_text)).getText().toString());
		assertEquals("6.0", ((TextView)entry.findViewById(R.id.ave_strokes_text)).getText().toString());
		assertEquals("3.0", ((TextView)entry.findViewById(R.id.ave_putts_text)).getText().toString());
		assertEquals("Skins", ((TextView)entry.findViewById(R.id.sg1_title)).getText().toString());
		assertEquals(View.GONE, entry.findViewById(R.id.sg2_layout).getVisibility());

		// The first + jumps to par, the next adds one; then putts and skins; then the next player.
		entry.findViewById(R.id.strokes_plus_button).performClick();
		assertEquals("4", strokes.getText().toString());
		// From 4, Ann ends at 5 strokes, 2 putts and Skins +1, and Bob at par 4 with Skins -1.
		// prev returns to Ann and shows that her 5 is still set.
		entry.findViewById(R.id.strokes_plus_button).performClick();
		entry.findViewById(R.id.putts_plus_button).performClick();
		entry.findViewById(R.id.putts_plus_button).performClick();
		entry.findViewById(R.id.sg1_plus_button).performClick();
		entry.findViewById(R.id.next_button).performClick();
		assertEquals("Player: Bob", ((TextView)entry.findViewById(R.id.player_text)).getText().toString());
		assertEquals("-", ((TextView)entry.findViewById(R.id.ave_strokes_text)).getText().toString());
		entry.findViewById(R.id.strokes_plus_button).performClick();
		entry.findViewById(R.id.sg1_minus_button).performClick();
		entry.findViewById(R.id.prev_button).performClick();
		assertEquals("5", strokes.getText().toString());
		entry.findViewById(R.id.done_button).performClick();
		assertTrue(entry.isFinishing());

		// The card shows the new values when it comes back.
		card.pause().resume();
		// The card draws again after a pause and resume, as when the entry screen closes over it.
		// 5 (+1) is Ann's five on a par 4 and 4 (E) is Bob's par.
		List<String> texts = texts(draw(view, 4000, 2000));
		assertTrue(texts.containsAll(List.of("5 (+1)", "4 (E)", "+1", "-1")));

		// Saved, marked for backup, for both players.
		loadSavedData();
		// Reloading from storage shows that the values reached the file and not only the in-memory
		// round.
		Round saved = Round.getRoundByDate(date);
		assertTrue(saved.needs_to_be_backed_up);
		assertEquals(5, saved.players.get(0).score_list[0]);
		assertEquals(2, saved.players.get(0).putts_list[0]);
		assertEquals(1, saved.players.get(0).sg1_list[0]);
		assertEquals(4, saved.players.get(1).score_list[0]);
		assertEquals(-1, saved.players.get(1).sg1_list[0]);
	}

	@Test
	public void scoreEntryCancelChangesNothingAndAMissingRoundClosesTheScreens() {
		int date = saveRound(0, 9, true, "Ann", 0, 0);
		// Ann starts with one stroke on hole 1, so a single press of - reaches 0.
		score(date, 0, new int[] {1}, new int[] {0}, new int[] {0});
		loadSavedData();
		Intent intent = new Intent(app, ScoreEntryDialog.class)
				.putExtra("player_index", 0).putExtra("round_date", date).putExtra("hole_index", 0);
		ScoreEntryDialog entry = Robolectric.buildActivity(ScoreEntryDialog.class, intent).setup().get();
		Button done = entry.findViewById(R.id.done_button);
		Button minus = entry.findViewById(R.id.strokes_minus_button);
		// Done stays off until a value changes.
		assertFalse(done.isEnabled());
		// Strokes never go below 0, shown blank; then - is off.
		minus.performClick();
		// One press takes the single stroke to 0.
		assertEquals("", ((TextView)entry.findViewById(R.id.strokes_value_text)).getText().toString());
		assertFalse(minus.isEnabled());
		assertTrue(done.isEnabled());
		entry.findViewById(R.id.cancel_button).performClick();
		assertTrue(entry.isFinishing());
		// Cancel left the stored stroke at 1 despite the change shown on screen.
		assertEquals(1, Round.getRoundByDate(date).players.get(0).score_list[0]);

		// Finishing in onCreate, neither screen goes on to start or resume.
		intent.putExtra("round_date", date + 99);
		// date + 99 matches no stored round, so only create is run.
		assertTrue(Robolectric.buildActivity(ScoreEntryDialog.class, intent).create().get().isFinishing());
		assertEquals("Failed to find round information. Try restarting GolfCard.", ShadowToast.getTextOfLatestToast());
		Intent card_intent = new Intent(app, ScoreCardScreen.class).putExtra("round_date", date + 99);
		assertTrue(Robolectric.buildActivity(ScoreCardScreen.class, card_intent).create().get().isFinishing());
	}

	@Test
	public void tappingANameShowsThatPlayersStatistics() {
		int date = saveRound(0, 9, true, "Ann", 0, 10, "Bob", 1, 4);
		// Ann's nine holes are 4,5,3,6,4,4,2,5,5 against pars, worked back from the rows below, of
		// 4,5,3,5,4,4,3,4,4, which total 36. Her gross 38 is +2, and her 6 strokes over Bob (10 -
		// 4) leave a net 32, which is -4.
		score(date, 0, new int[] {4, 5, 3, 6, 4, 4, 2, 5, 5}, new int[] {2, 2, 1, 2, 2, 2, 1, 2, 3}, new int[9]);
		score(date, 1, new int[] {4, 4}, new int[] {2, 2}, new int[2]);
		loadSavedData();
		ScoreCardView view = cardView(openCard(date));
		draw(view, 4000, 2000);
		Round round = Round.getRoundByDate(date);

		tap(view, round.players.get(0).name_location_list[0]);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayerStatsScreen.class.getName(), intent.getComponent().getClassName());
		PlayerStatsScreen stats = Robolectric.buildActivity(PlayerStatsScreen.class, intent).setup().get();
		List<String> texts = texts(draw(stats.findViewById(R.id.graph_view), 480, 800));
		assertEquals("Player|Ann", row(texts, "Player", 2));
		assertEquals("Course Par|36", row(texts, "Course Par", 2));
		assertEquals("Holes|9", row(texts, "Holes", 2));
		assertEquals("Strokes Method|Handicap Differential", row(texts, "Strokes Method", 2));
		assertEquals("Strokes|6", row(texts, "Strokes", 2));
		assertEquals("Gross Score|38 (+2)", row(texts, "Gross Score", 2));
		assertEquals("Net Score|32 (-4)", row(texts, "Net Score", 2));
		// The birdie is hole 7 (2 on a par 3), the pars are holes 1, 2, 3, 5 and 6, and the bogeys
		// are holes 4, 8 and 9. Percentages are cut, not rounded: 5 of 9 is 55.6 and shows as 55%.
		assertEquals("Birdies|1|11%", row(texts, "Birdies", 3));
		assertEquals("Pars|5|55%", row(texts, "Pars", 3));
		assertEquals("Bogeys|3|33%", row(texts, "Bogeys", 3));
		// The per-par averages come out as follows: 3 and 2 on the par 3s make 2.5, 4,4,4,5,5 on
		// the par 4s make 4.4, and 5 and 6 on the par 5s make 5.5.
		assertEquals("Par 3|2|2.5", row(texts, "Par 3", 3));
		assertEquals("Par 4|5|4.4", row(texts, "Par 4", 3));
		assertEquals("Par 5|2|5.5", row(texts, "Par 5", 3));
		assertEquals("2 Putts|6|66%", row(texts, "2 Putts", 3));
		// 17 putts over 9 holes is 1.89, shown as 1.9, and the six holes with exactly 2 putts give
		// 66%.
		assertEquals("Total Putts|17|1.9", row(texts, "Total Putts", 3));
		assertEquals("G.I.R.|5|55%", row(texts, "G.I.R.", 3));
		assertEquals("Putts/G.I.R.|10|2.0", row(texts, "Putts/G.I.R.", 3));

		// An unfinished round, and a player with no strokes.
		tap(view, round.players.get(1).name_location_list[0]);
		// Bob has two holes played and, holding fewer handicap strokes than Ann, gets none under
		// the differential method.
		stats = Robolectric.buildActivity(PlayerStatsScreen.class, shadowOf(app).getNextStartedActivity()).setup().get();
		texts = texts(draw(stats.findViewById(R.id.graph_view), 480, 800));
		assertEquals("Holes|9 (2 played)", row(texts, "Holes", 2));
		assertEquals("Gross Score|not complete", row(texts, "Gross Score", 2));
		assertEquals("Strokes|0", row(texts, "Strokes", 2));

		// Opened before the app's data is loaded, the screen only closes.
		Round.freeRounds();
		// With rounds freed and the data marked unloaded, the stats screen has nothing to show.
		GolfCardIO.setGolfcardDataUnLoaded();
		// Only create runs, because the screen finishes there.
		assertTrue(Robolectric.buildActivity(PlayerStatsScreen.class, intent).create().get().isFinishing());
	}

	@Test
	public void settingsChangeStrokesFontColourAndUnitsOfTheCard() {
		// Ann with 20 and Bob with -2 make both added and returned strokes show under full
		// handicap.
		int date = saveRound(0, 18, true, "Ann", 0, 20, "Bob", 1, -2);
		loadSavedData();
		ActivityController<ScoreCardScreen> card = openCard(date);
		ScoreCardView view = cardView(card);
		Drawn out = find(draw(view, 4000, 2000), "Out");

		// The button with id sync_button opens the card settings.
		card.get().findViewById(R.id.sync_button).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ScoreCardSettingsDialog.class.getName(), intent.getComponent().getClassName());
		ActivityController<ScoreCardSettingsDialog> settings = Robolectric.buildActivity(ScoreCardSettingsDialog.class, intent).setup();
		Spinner strokes = settings.get().findViewById(R.id.strokes_method_spinner);
		assertEquals("Handicap Differential", strokes.getSelectedItem());
		assertEquals("Medium", ((Spinner)settings.get().findViewById(R.id.font_size_spinner)).getSelectedItem());
		assertEquals("Light", ((Spinner)settings.get().findViewById(R.id.color_mode_spinner)).getSelectedItem());
		assertEquals("Yards", ((Spinner)settings.get().findViewById(R.id.distance_units_spinner)).getSelectedItem());
		// The chosen positions are, going by what the card and the reopened dialog show next:
		// strokes position 1 is Full Handicap and distance position 0 is Meters. Font position 3
		// and colour position 1 follow.
		strokes.setSelection(1);
		((Spinner)settings.get().findViewById(R.id.font_size_spinner)).setSelection(3);
		((Spinner)settings.get().findViewById(R.id.color_mode_spinner)).setSelection(1);
		((Spinner)settings.get().findViewById(R.id.distance_units_spinner)).setSelection(0);
		waitFor(() -> true);
		settings.get().findViewById(R.id.back_button).performClick();
		assertTrue(settings.get().isFinishing());

		// Full handicap: Ann's 20 strokes give two on the two hardest holes; Bob's -2 gives one back on each.
		card.pause().resume();
		List<Drawn> drawn = draw(view, 4000, 2000);
		Round round = Round.getRoundByDate(date);
		// Under full handicap, index 1 is one of Ann's two doubled holes and index 0 gets a single
		// stroke. Index 11 is one where Bob gives a stroke back.
		assertEquals(2, round.players.get(0).bonus_list[1]);
		assertEquals(1, round.players.get(0).bonus_list[0]);
		assertEquals(-1, round.players.get(1).bonus_list[11]);
		assertEquals(0, round.players.get(1).bonus_list[0]);
		// The tee rows now show 350 and 322 meters where they showed 382 and 352 yards.
		assertTrue(texts(drawn).containsAll(List.of("-2", "+1", "Meters", "350", "322")));
		assertFalse(texts(drawn).contains("Yards"));
		Drawn dark_out = find(drawn, "Out");
		// The same label is drawn larger and in another colour after the font and colour changes.
		assertTrue(dark_out.size > out.size);
		assertNotEquals(out.color, dark_out.color);

		// Reopened, the settings show the stored choices; None gives nobody strokes.
		settings = Robolectric.buildActivity(ScoreCardSettingsDialog.class, intent).setup();
		strokes = settings.get().findViewById(R.id.strokes_method_spinner);
		assertEquals("Full Handicap", strokes.getSelectedItem());
		assertEquals("Meters", ((Spinner)settings.get().findViewById(R.id.distance_units_spinner)).getSelectedItem());
		// Position 2 is None.
		strokes.setSelection(2);
		waitFor(() -> true);
		settings.get().findViewById(R.id.back_button).performClick();
		card.pause().resume();
		List<String> texts = texts(draw(view, 4000, 2000));
		assertFalse(texts.contains("-2") || texts.contains("+1"));
		assertEquals(0, round.players.get(0).bonus_strokes);
	}

	@Test
	public void cardIsEmailedToARememberedAddress() {
		// Ann has handicap 7 against Bob's 0 and plays two holes, scoring 6 and 5.
		int date = saveRound(0, 18, true, "Ann", 0, 7, "Bob", 1, 0);
		score(date, 0, new int[] {6, 5}, new int[] {2, 2}, new int[] {0, 0});
		loadSavedData();
		ActivityController<ScoreCardScreen> card = openCard(date);
		// The address is new on each run, so neither the empty field at first nor the remembered
		// one later can come from another test.
		String address = "card" + System.nanoTime() + "@example.com";

		card.get().findViewById(R.id.email_button).performClick();
		waitFor(() -> true);
		assertTrue(latestMessage().startsWith("Send an email of your scorecard"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		AlertDialog name_dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name_edit = name_dialog.findViewById(R.id.name_edit);
		assertEquals("", name_edit.getText().toString());
		// The surrounding spaces are typed on purpose, and the mail goes to the address without
		// them.
		name_edit.setText(" " + address + " ");
		name_dialog.findViewById(R.id.ok_button).performClick();
		waitFor(() -> ("Email sent to " + address + ".").equals(latestMessage()));

		List<AppServer.Mail> outbox = app_server.getOutbox();
		AppServer.Mail mail = outbox.get(outbox.size() - 1);
		assertEquals(address, mail.recipient);
		assertTrue(mail.subject.startsWith("Golf round on "));
		assertTrue(mail.is_html);
		assertTrue(mail.body.contains("Cedar Ridge Golf Club") && mail.body.contains("Ann"));
		// An unfinished round's totals take only the played holes, as the card's do: Ann's Out and Total are
		// 11 gross on pars 4, 4 (+3), net 9 with her strokes on holes 1 and 2; her unplayed In is 0 and nets 0.
		java.util.regex.Matcher total = java.util.regex.Pattern.compile(">(-?\\d+)</td>\\s*<td style=\"text-align:center; border-width:0px; "
				+ "font-size:12px; width:25px; height:25px; padding:0px;\">(\\d+)<br>\\(([^)]*)\\)").matcher(mail.body);
		// Each match is a total cell: group 1 is the net in the cell before it, group 2 the gross,
		// and group 3 its mark to par inside the brackets. Each total is collected as "gross net
		// net (mark)", for example "11 net 9 (+3)".
		List<String> totals = new ArrayList<String>();
		while (total.find()) totals.add(total.group(2) + " net " + total.group(1) + " (" + total.group(3) + ")");
		// Ann's and Bob's Out, then Ann's In and Total, then Bob's.
		assertEquals("[11 net 9 (+3), 0 net 0 (Even), 0 net 0 (Even), 11 net 9 (+3), 0 net 0 (Even), 0 net 0 (Even)]", totals.toString());

		// The address is offered again next time.
		card.get().findViewById(R.id.email_button).performClick();
		waitFor(() -> true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals(address, ((EditText)ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.name_edit)).getText().toString());
	}

	@Test
	public void badAddressesAreRefusedByTheAppOrTheServer() {
		int date = saveRound(0, 9, true, "Ann", 0, 0);
		loadSavedData();
		ActivityController<ScoreCardScreen> card = openCard(date);
		// Mail count taken beforehand, to show below that the refused address sent nothing.
		int mails = app_server.getOutbox().size();
		card.get().findViewById(R.id.email_button).performClick();
		waitFor(() -> true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		AlertDialog name_dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name_edit = name_dialog.findViewById(R.id.name_edit);

		name_edit.setText("ann smith@example.com");
		name_dialog.findViewById(R.id.ok_button).performClick();
		// The space is caught in the app before any request is sent, and the dialog stays open.
		assertEquals("An email or password can not contain white space.", ShadowToast.getTextOfLatestToast());
		assertTrue(name_dialog.isShowing());

		name_edit.setText("annsmith");
		name_dialog.findViewById(R.id.ok_button).performClick();
		// With no space, the app sends the address on, and the message shown is the server's
		// refusal.
		waitFor(() -> "Invalid email address 'annsmith'.".equals(latestMessage()));
		assertEquals(mails, app_server.getOutbox().size());
	}

	@Test
	public void infoButtonShowsTheCardsHelp() {
		int date = saveRound(0, 9, true, "Ann", 0, 0);
		loadSavedData();
		ActivityController<ScoreCardScreen> card = openCard(date);
		card.get().findViewById(R.id.info_button).performClick();
		waitFor(() -> true);
		String help = latestMessage();
		// The help is made of sections headed by upper-case titles.
		assertTrue(help.startsWith("SCORING\n"));
		assertTrue(help.contains("RANGE FINDER\n") && help.contains("TEE DISTANCE\n"));
	}
}
