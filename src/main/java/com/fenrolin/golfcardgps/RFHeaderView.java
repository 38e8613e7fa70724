/*
 * Draws a range-finder header in three boxes. The left box shows GPS accuracy as arc bars plus
 * text. The centre box shows the distance to the green and, when known, the distance to the ball.
 * The right box shows the hole number on a target image. Callers push state through setHole,
 * updateLocation and updateBallLocation, each of which stores values and calls invalidate. onDraw
 * combines that state with the units and manual-location settings, read from shared preferences on
 * every draw. A value of -1 marks accuracy or a distance as unknown and hides it.
 */
package com.fenrolin.golfcardgps;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class RFHeaderView extends View {

   private Context context;

   private int hole_number;
   /**
    * Any negative value in these three fields means unknown, and onDraw skips or replaces the
    * matching readout.
    */
   private double accuracy;
   private double distance_to_green;
   private double distance_to_ball;

   private Drawable header_image;
   private Drawable target_image;
   private Drawable ball_image;

   public RFHeaderView(Context context) {
      super(context);
      initRFHeaderView(context);
   }

   public RFHeaderView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initRFHeaderView(context);
   }

   private final void initRFHeaderView(Context context) {
      this.context = context;

      hole_number = 0;
      accuracy = -1;
      distance_to_green = -1;
      distance_to_ball = -1;

      header_image = getResources().getDrawable(R.drawable.leather_header);
      target_image = getResources().getDrawable(R.drawable.large_golfball);
      ball_image = getResources().getDrawable(R.drawable.golfball_normal);
   }

   public void setHole(int current_hole) {
      hole_number = current_hole;
      invalidate();
   }

   /**
    * An invalid fix clears all three values, including the ball distance, so the ball marker
    * disappears until the next valid update or updateBallLocation.
    */
   public void updateLocation(boolean is_valid, double new_accuracy, double distance_to_green_in_meters, double distance_to_ball_in_meters) {
      if (is_valid) {
         accuracy = new_accuracy;
         distance_to_green = distance_to_green_in_meters;
         distance_to_ball = distance_to_ball_in_meters;
      } else {
         accuracy = -1;
         distance_to_green = -1;
         distance_to_ball = -1;
      }
      invalidate();
   }

   /**
    * The ball distance can change on its own without a new fix; a negative value hides the ball
    * marker.
    */
   public void updateBallLocation(double distance_to_ball_in_meters) {
      distance_to_ball = distance_to_ball_in_meters;
      invalidate();
   }

   @Override protected void onDraw(Canvas canvas) {

      int w = getWidth();
      int h = getHeight();

      // Font sizes scale with the view height; for example, h = 80 gives target 40, accuracy 16
      // and distance 40 or 56.
      final float TARGET_FONT_SIZE = h * 0.5f;
      final float ACCURACY_FONT_SIZE = h * 0.2f;
      final float DISTANCE_FONT_SIZE1 = h * 0.5f;
      final float DISTANCE_FONT_SIZE2 = h * 0.7f;

      RectF rect = new RectF(0, 0, w, h);
      MyDrawingUtils.drawImage(header_image, rect, canvas);

      int target_h = h;
      // The target box is a square as tall as the view. The accuracy box below uses the same
      // width, so both side boxes are h by h.
      int target_w = target_h;
      MyDrawingUtils.drawImage(target_image, new RectF(w - target_w, 0, w, h), canvas);

      String text;
      text = "" + hole_number;
      Paint text_brush = new Paint();
      text_brush.setAntiAlias(true);
      text_brush.setColor(Color.BLACK);
      // Because target_h equals h, the vertical offset (h - target_h) / 2 is 0 and the number is
      // centred over the whole target square.
      MyDrawingUtils.drawText(text, new RectF(w - target_w, (h - target_h) / 2, w, (h - target_h) / 2 + target_h), MyDrawingUtils.ALIGNMENT_CENTER, TARGET_FONT_SIZE, true, canvas, text_brush);

      // Draw accuracy bars on box at left
      Paint pen = new Paint();
      pen.setAntiAlias(true);
      pen.setStyle(Paint.Style.STROKE);
      pen.setColor(Color.WHITE);
      int accuracy_w = target_w;

      // Preferences are read on every draw, so a change to units or to manual location shows up on
      // the next redraw.
      SharedPreferences settings = context.getSharedPreferences("GolfCard_Preferences", 0);

      int distance_units = Constants.UNITS_YARDS;
      boolean set_location_manually = false;

      if (settings != null) {
         distance_units = settings.getInt("distance_units_key", Constants.UNITS_YARDS);
         set_location_manually = settings.getBoolean("set_location_manually_key", false);
      }

      // The bar count falls as the accuracy value grows: 5 is 5 bars in green, 8 is 4 in yellow,
      // 12 is 3 in orange, 16 is 2 in red, and anything larger is 1 in red. For example, 10 gives
      // 3 orange bars.
      if ((!set_location_manually) && (accuracy >= 0)) {
         int bar_count = 1;
         if (accuracy <= 5) {
            bar_count = 5;
         } else if (accuracy <= 8) {
            bar_count = 4;
         } else if (accuracy <= 12) {
            bar_count = 3;
         } else if (accuracy <= 16) {
            bar_count = 2;
         }
         if (bar_count <= 2) {
            pen.setColor(0xffff0000);
         } else if (bar_count == 3) {
            pen.setColor(0xffff7f00);
         } else if (bar_count == 4) {
            pen.setColor(0xffffff00);
         } else {
            pen.setColor(0xff00ff00);
         }

         // The arcs run from -55 to -125 degrees. Canvas angles go clockwise from the x axis, so
         // this is a 70-degree wedge centred straight up, and the growing radii fan out like a
         // signal icon.
         float startAngle = -55;
         float sweepAngle = -70;
         boolean useCenter = false;
         float center_x = target_h / 2.0f;
         float center_y = target_h - 1.5f * ACCURACY_FONT_SIZE;
         // Integer division: h = 80 gives an increment of 10 and radii of 5, 15, 25, 35 and 45 for
         // five bars.
         float increment = target_h / 8;
         float radius;
         for (int i=0; i<bar_count; i++) {
            radius = increment / 2 + i * increment;

            // Each bar is drawn twice. First comes a wider black arc, then a narrower coloured arc
            // 2 degrees longer at each end, which leaves a black outline along the bar's sides.
            int bar_color = pen.getColor();
            pen.setColor(Color.BLACK);
            pen.setStrokeWidth(0.7f * increment);
            canvas.drawArc(new RectF(center_x - radius, center_y - radius, center_x + radius, center_y + radius), startAngle, sweepAngle, useCenter, pen);

            pen.setColor(bar_color);
            pen.setStrokeWidth(0.5f * increment);
            canvas.drawArc(new RectF(center_x - radius, center_y - radius, center_x + radius, center_y + radius), startAngle - 2, sweepAngle + 4, useCenter, pen);
         }
         pen.setStrokeWidth(1);
      }

      // Draw accuracy text at bottom of box at left
      float accuracy_font_size = ACCURACY_FONT_SIZE;

      // The bar block is skipped in manual mode, so the pen is still white and the two words are
      // drawn in white, one above the other in the upper part of the box.
      if (set_location_manually) {
         accuracy_font_size *= 0.8f;
         text = getResources().getString(R.string.Locating);
         int y = (int)(h * 0.38 - accuracy_font_size);
         MyDrawingUtils.drawOutlinedText(text, 0, y, accuracy_w, (int)accuracy_font_size, MyDrawingUtils.ALIGNMENT_CENTER, accuracy_font_size, canvas, pen.getColor());
         text = getResources().getString(R.string.Manually);
         y = (int)(h * 0.38);
         MyDrawingUtils.drawOutlinedText(text, 0, y, accuracy_w, (int)accuracy_font_size, MyDrawingUtils.ALIGNMENT_CENTER, accuracy_font_size, canvas, pen.getColor());
      } else if (accuracy >= 0) {
         // Here the pen still holds the bar colour, so the accuracy text matches the bars.
         text = RangeFinderUtils.distanceToText((float)accuracy, distance_units);
         MyDrawingUtils.drawOutlinedText(text, 0, h - (int)(accuracy_font_size * 1.6), accuracy_w, (int)(accuracy_font_size * 1.6), MyDrawingUtils.ALIGNMENT_CENTER, accuracy_font_size, canvas, pen.getColor());
      } else {
         // With no fix the pen is white, and the smaller word is centred over the whole height of
         // the left box.
         text = getResources().getString(R.string.Acquiring);
         accuracy_font_size *= 0.8f;
         MyDrawingUtils.drawOutlinedText(text, 0, 0, accuracy_w, h, MyDrawingUtils.ALIGNMENT_CENTER, accuracy_font_size, canvas, pen.getColor());
      }

      // Draw ball marker and ball distance to pin on right side
      boolean ball_distance_drawn = false;
      if (distance_to_ball >= 0) {
         ball_distance_drawn = true;
         int ball_h = h / 3;
         int ball_w = ball_h;
         // The ball icon is a third of the view height, placed in the centre box's bottom-left
         // corner with a 4-pixel margin.
         int ball_y = h - ball_h - 4;
         int ball_x = accuracy_w + 4;
         MyDrawingUtils.drawImage(ball_image, new RectF(ball_x, ball_y, ball_x + ball_w, ball_y + ball_h), canvas);
         text = RangeFinderUtils.distanceToText((float)distance_to_ball, distance_units);
         float font_size = ball_h;
         // Because target_w equals accuracy_w, the width w - accuracy_w * 2 is the width of the
         // centre box.
         MyDrawingUtils.drawOutlinedText(text, ball_x + ball_w, ball_y, w - accuracy_w * 2, (int)font_size, MyDrawingUtils.ALIGNMENT_LEFT, font_size, canvas, Color.WHITE);
      }

      // Draw distance to green
      if (distance_to_green >= 0) {
         text = RangeFinderUtils.distanceToText((float)distance_to_green, distance_units);
         // The 9999 test is on the stored value before unit conversion, and larger values get the
         // smaller font.
         float font_size = (distance_to_green > 9999) ? DISTANCE_FONT_SIZE1 : DISTANCE_FONT_SIZE2;
         int h2 = h;
         if (ball_distance_drawn) {
            // Shorten distance to green to allow room to draw distance to ball in bottom section
            h2 = (int)(h * 0.7f);
         }
         MyDrawingUtils.drawOutlinedText(text, 0, 0, w, h2, MyDrawingUtils.ALIGNMENT_CENTER, font_size, canvas, Color.WHITE);
      }

      float border_radius = 50;
      // The borders are drawn last, so they sit over the images and text of each box.
      MyDrawingUtils.drawRoundedBorder(0, 0, accuracy_w, h, border_radius, canvas, Color.BLACK);  // Accuracy box at left
      MyDrawingUtils.drawRoundedBorder(accuracy_w, 0, w - accuracy_w - target_w, h, border_radius, canvas, Color.BLACK);  // Distance to green box at center
      MyDrawingUtils.drawRoundedBorder(w - target_w, 0, target_w - 1, h, border_radius, canvas, Color.BLACK);  // Target box at right
   }
}
