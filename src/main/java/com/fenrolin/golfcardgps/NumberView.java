/*
 * Paints a TextView's text over a rounded badge with a vertical three-colour gradient. The view
 * shows either an integer or a text message, padded with two spaces on each side. The flag set by
 * setNumber or setTextMessage picks the badge colours in onDraw. A positive number, or any message
 * except "Off", gets blue. Zero, a negative number or "Off" gets red, and a disabled view always
 * gets half-transparent red.
 */
package com.fenrolin.golfcardgps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class NumberView extends TextView {

   /**
    * True when number is shown, false when text is shown; onDraw reads it to choose which value
    * decides the colour.
    */
   private boolean is_number;
   private int number;
   private String text;

   public NumberView(Context context) {
      super(context);
      initNumberView();
   }

   public NumberView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initNumberView();
   }

   private final void initNumberView() {
      is_number = true;
      number = 0;
      text = "";
      // The padding spaces widen the first line's bounds, so the badge drawn in onDraw extends
      // past the text on both sides.
      setText("  " + number + "  ");
   }

   public void setNumber(int new_number) { 
      is_number = true;
      number = new_number;
      setText("  " + number + "  "); 
      // The text width may change, so a new layout is requested as well as a redraw.
      requestLayout();
      invalidate();
   }

   public void setTextMessage(String new_text) {
      is_number = false;
      text = new_text;
      setText("  " + text + "  "); 
      requestLayout();
      invalidate();
   }

   @Override protected void onDraw(Canvas canvas) {

      Rect text_bounds = new Rect();
      // Only the first line's bounds are taken, so text that wraps gets a badge behind its first
      // line only.
      getLineBounds(0, text_bounds);

      int[] colors = new int[3];
      if (is_number) {
         if (number > 0) {
            colors[0] = 0xff7777ff;
            colors[1] = 0xff0000ff;
            colors[2] = 0xff000077;
         } else {
            colors[0] = 0xffff7777;
            colors[1] = 0xffff0000;
            colors[2] = 0xff770000;
         }
      } else {
         if (text.equals("Off")) {
            colors[0] = 0xffff7777;
            colors[1] = 0xffff0000;
            colors[2] = 0xff770000;
         } else {
            colors[0] = 0xff7777ff;
            colors[1] = 0xff0000ff;
            colors[2] = 0xff000077;
         }
      }

      // A disabled view overrides both modes; alpha 0x7f of 0xff makes the badge about half
      // transparent.
      if (!isEnabled()) {
         colors[0] = 0x7fff7777;
         colors[1] = 0x7fff0000;
         colors[2] = 0x7f770000;
      }

      // With null positions the three colours are spread evenly, so the badge is lightest at the
      // top, mid-tone in the middle and darkest at the bottom.
      Shader gradient = new LinearGradient(text_bounds.left + 1, text_bounds.top + 1, text_bounds.left + 1, text_bounds.bottom, colors, null, Shader.TileMode.CLAMP);

      Paint gradient_brush = new Paint();
      gradient_brush.setAntiAlias(true);
      gradient_brush.setShader(gradient);

      Paint border_brush = new Paint();
      border_brush.setAntiAlias(true);
      border_brush.setStyle(Paint.Style.STROKE);
      border_brush.setStrokeWidth(1);
      border_brush.setColor(Color.WHITE);

      if (!isEnabled()) {
         // 120 of 255 dims the white border to roughly half strength to match the faded fill.
         border_brush.setAlpha(120);
      }

      float radius = 13;
      RectF rect = new RectF(text_bounds.left + 1, text_bounds.top + 1, text_bounds.right - 1, text_bounds.bottom);

      canvas.drawRoundRect(rect, radius, radius, gradient_brush);
      canvas.drawRoundRect(rect, radius, radius, border_brush);

      // The TextView draws its text last, so the text sits on top of the badge.
      super.onDraw(canvas);
   }
}
