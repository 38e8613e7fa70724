/*
 * Shows a statistics graph for one player in one round. The golf card data must already be loaded;
 * if it is not, the screen shows a load error and closes. The round is looked up by the date
 * integer in the intent extras, and the player is found by index in that round's player list. Both
 * are then passed to the graph view.
 */
package com.fenrolin.golfcardgps;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

public class PlayerStatsScreen extends Activity {

   private Round round;
   private Round.Player player;
   private PlayerStatsView graph_view;

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.player_stats_screen);

      if (! GolfCardIO.golfcardDataLoaded()) {
         Toast.makeText(this, getString(R.string.load_error), Toast.LENGTH_LONG).show();
         finish();
         // Returning here skips the lookups below, which depend on the loaded data.
         return;
      }

      Bundle extras = getIntent().getExtras();
      // getInt returns 0 when the key is absent, so the launching intent must supply both
      // round_date and player_index.
      int round_date = extras.getInt("round_date");
      round = Round.getRoundByDate(round_date);

      int player_index = extras.getInt("player_index");
      player = round.players.get(player_index);

      graph_view = (PlayerStatsView)findViewById(R.id.graph_view);
      graph_view.setFocusable(true);
      graph_view.setGraphParams(round, player);
   }

   @Override
      protected void onResume() {
      System.gc();

      super.onResume();
   }
}
