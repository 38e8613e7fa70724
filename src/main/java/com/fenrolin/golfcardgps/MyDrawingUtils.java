package com.fenrolin.golfcardgps;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Utilities that help with writing GUI code.
 */
public class MyDrawingUtils 
{
	/**
	 * ALIGNMENT OF DRAWN TEXT
	 */
	public static final int ALIGNMENT_CENTER = 0;
	/**
	 * Any alignment value other than CENTER or LEFT is drawn right-aligned.
	 */
	public static final int ALIGNMENT_LEFT = 1;
	public static final int ALIGNMENT_RIGHT = 2;

	/**
	 * TEXT
	 */

	public static void drawText(
			String text,
			RectF rect,
			int alignment,
			float font_size,
			boolean is_bold,
			Canvas canvas,
			Paint pen)
	{
		// Set text bold or normal global attribute
		if (is_bold) 
			pen.setTypeface(Typeface.DEFAULT_BOLD);
		else
			pen.setTypeface(Typeface.DEFAULT);

		// Set font size
		pen.setTextSize(font_size);

		// Set the alignment
		if (alignment == ALIGNMENT_CENTER)
			pen.setTextAlign(Paint.Align.CENTER);
		else if (alignment == ALIGNMENT_LEFT)
			pen.setTextAlign(Paint.Align.LEFT);
		else
			pen.setTextAlign(Paint.Align.RIGHT);

		// Center the text in the rectangle
		float w = rect.width();
		// Typeface, size and alignment are set on the caller's pen and stay set after return.
		float h = rect.height();
		float x = rect.left;
		float y = rect.top;
		// Ascent is negative, so th is negative. For example h=40, ascent -30 and descent 8 give
		// th=-22 and ty=top+31, so the glyphs span top+1 to top+39.
		float th = pen.ascent() + pen.descent();
		float ty = y + (h - th) / 2;
		float tx;
		if (alignment == ALIGNMENT_CENTER)
			tx = x + w / 2; 
		else if (alignment == ALIGNMENT_LEFT)
			tx = x; 
		else
			tx = x + w; 

		// Let the text draw anywhere in the view,
		// but have the clipping rectangle keep the
		// text inside the rectangle.
		canvas.save();
		// The save and restore pair undoes the clip, so later drawing on the canvas is not
		// confined to this rectangle.
		canvas.clipRect(
				rect.left,
				rect.top,
				rect.right,
				rect.bottom);

		// Draw the text
		canvas.drawText(
				text, 
				tx, 
				ty, 
				pen);

		// Reset clipping to the regular setting
		canvas.restore();
	}

	/**
	 * Draw an image in a rectangle
	 * @param image The image to draw
	 * @param rect The rectangle that will hold the image
	 * @param canvas The drawing surface
	 */
	public static void drawImage(
			Drawable image,
			RectF rect,
			Canvas canvas)
	{
		// Fractional edges are truncated to whole pixels.
		image.setBounds(
				(int)rect.left, 
				(int)rect.top, 
				(int)rect.right,
				(int)rect.bottom);
		image.draw(canvas);	
	}

	/**
	 * Returns if the point is in the rectangle.
	 * @param rect The rectangle
	 * @param pt The point
	 * @return True if the point is in the rectangle, false otherwise
	 */
	public static boolean rectContainsPoint(
			RectF rect,
			PointF pt)
	{
		// Range check
		float x = pt.x;
		float y = pt.y;

		float x1 = rect.left;
		float y1 = rect.top;

		float x2 = rect.right;
		float y2 = rect.bottom;

		// Points on the edges count as inside.
		return x >= x1 && x <= x2 && y >= y1 && y <= y2;
	}

	/**
	 * Fill a rectangle with a shaded color the goes from 
	 * color to highlight and then back to color.
	 */
	public static void fillShadedRect(
			Canvas canvas,
			RectF rect,
			int color1,
			int highlight)
	{
		// Create gradient that will be used to shade the button
		int c1 = color1;
		int c2 = highlight;
		int c3 = color1;
		int[] colors = {c1, c2, c3};
		// The gradient runs top to bottom. The highlight peaks 20% of the way down, so a 50 px
		// tall rect is brightest 10 px below its top, then fades back over the rest.
		float[] points = {0f, .2f, 1.0f};

		// Create shader to shade the button 
		LinearGradient gradient = new LinearGradient(
				rect.left, rect.top, 
				rect.left, rect.bottom, 
				colors, points, 
				Shader.TileMode.CLAMP);

		// Create drawing objects that draw the button
		Paint brush = new Paint();
		brush.setAntiAlias(true);
		brush.setShader(gradient);

		// Draw the button
		canvas.drawRect(rect, brush);
	}

	/**
	 * Fill a round rectangle with a shaded color the goes from 
	 * color to highlight and then back to color.
	 */
	public static void fillShadedRoundRect(
			Canvas canvas,
			RectF rect,
			float radius,
			int color1,
			int highlight)
	{
		// Create gradient that will be used to shade the button
		int c1 = color1;
		int c2 = highlight;
		int c3 = color1;
		int[] colors = {c1, c2, c3};
		// These are the same stops as in fillShadedRect.
		float[] points = {0f, .2f, 1.0f};

		// Create shader to shade the button 
		LinearGradient gradient = new LinearGradient(
				rect.left, rect.top, 
				rect.left, rect.bottom, 
				colors, points, 
				Shader.TileMode.CLAMP);

		// Create drawing objects that draw the button
		Paint brush = new Paint();
		brush.setAntiAlias(true);
		brush.setShader(gradient);

		// Draw the button
		canvas.drawRoundRect(rect, radius, radius, brush);
	}

	/**
	 * Draw some text on the canvas.
	 */
	public static void drawOutlinedText(
			String text, 
			int x, 
			int y, 
			int w, 
			int h, 
			int alignment, 
			float font_size, 
			Canvas canvas, 
			int color) 
	{
		// Create a paint pen that paints 
		// the text with antialiasing.
		Paint color_brush = new Paint();
		color_brush.setAntiAlias(true);
		color_brush.setColor(color);

		// Create a paint pen that paints 
		// drop shadow.
		Paint shadow_brush = new Paint();
		shadow_brush.setAntiAlias(true);
		// The shadow is black at alpha 0xCC (204/255, about 80%). The outline is black at 0x7F,
		// about half opaque.
		shadow_brush.setColor(0xCC000000);

		// Create a paint pen that paints 
		// text outline.
		Paint outline_brush = new Paint();
		outline_brush.setAntiAlias(true);
		outline_brush.setColor(0x7F000000);

		// Calculate offset that depends on text size
		float offset = font_size * 0.06f;

		// Draw drop shadow
		drawText(
				text,
				new RectF(
						x + offset, 
						y + offset, 
						x + offset + w, 
						y + offset + h),
						alignment, 
						font_size, 
						true, 
						canvas,
						shadow_brush);

		// Write the outline
		drawText(
				text,
				new RectF(x - 1, y - 1, x - 1 + w, y - 1 + h),
				alignment, font_size, true, canvas, outline_brush);
		// Four copies, each offset one pixel diagonally, form the outline. Drawing order is
		// shadow, then outline, then the coloured text on top.
		drawText(
				text,
				new RectF(x - 1, y + 1, x - 1 + w, y + 1 + h),
				alignment, font_size, true, canvas, outline_brush);
		drawText(
				text,
				new RectF(x + 1, y - 1, x + 1 + w, y - 1 + h),
				alignment, font_size, true, canvas, outline_brush);
		drawText(
				text,
				new RectF(x + 1, y + 1, x + 1 + w, y + 1 + h),
				alignment, font_size, true, canvas, outline_brush);

		// Draw the colored text
		drawText(
				text,
				new RectF(x, y, x + w, y + h),
				alignment, font_size, true, canvas, color_brush);
	}


	/**
	 * Draw a round border on the canvas.
	 * @param x The left edge of rectangle of the rectangle
	 * @param y The top edge of rectangle of the rectangle
	 * @param w The width of the rectangle
	 * @param h The height of the rectangle
	 * @param radius The size of the rounded corners
	 * @param canvas The drawing surface
	 * @param color The color of the border
	 */
	public static void drawRoundedBorder(
			float x, float y, float w, float h,
			float radius,
			Canvas canvas, 
			int color) 
	{
		// Create a paint pen that paints 
		// the border outline with antialiasing.
		Paint color_brush = new Paint();
		color_brush.setAntiAlias(true);
		color_brush.setStyle(Paint.Style.STROKE);
		color_brush.setColor(color);

		// Define the border's outer rectangle
		RectF rect = new RectF(x, y, x + w, y + h);

		// Clip the round corners to the rectangle
		canvas.save();
		// The arcs' rectangles extend past the border by offset. The clip cuts away the outer part
		// of each thick stroke, leaving filled corners inside rect.
		canvas.clipRect(rect);

		// Set the border's line thickness
		float border_thickness = radius * 0.5f;
		// A stroke is centred on its path, so the arcs shift outward by half the thickness. For
		// example radius 20 gives thickness 10 and offset 5.
		float offset = border_thickness / 2;
		color_brush.setStrokeWidth(border_thickness);

		// Draw the four round components
		float start_angle = -90f;
		// A negative sweep runs counterclockwise. With start angles -90, 0, 90 and 180, the four
		// quarter arcs fill the top-left, top-right, bottom-right and bottom-left corners.
		float sweep_angle = -90f;
		boolean use_center = false;
		canvas.drawArc(
				new RectF(
						x - offset, 
						y - offset, 
						x - offset + radius, 
						y - offset + radius), 
						start_angle, 
						sweep_angle, 
						use_center, 
						color_brush);
		start_angle = 0f;
		canvas.drawArc(
				new RectF(
						x + w + offset - radius, 
						y - offset, 
						x + w + offset, 
						y - offset + radius), 
						start_angle, 
						sweep_angle, 
						use_center, 
						color_brush);
		start_angle = 90f;
		canvas.drawArc(
				new RectF(
						x + w + offset - radius, 
						y + h + offset - radius, 
						x + w + offset, 
						y + h + offset), 
						start_angle, 
						sweep_angle, 
						use_center, 
						color_brush);
		start_angle = 180f;
		canvas.drawArc(
				new RectF(
						x - offset, 
						y + h + offset - radius, 
						x - offset + radius, 
						y + h + offset), 
						start_angle, 
						sweep_angle, 
						use_center, 
						color_brush);

		// Reset clipping and draw the border's thin outline
		canvas.restore();
		// The clip is removed first so the full 1 px outline of rect is drawn.
		color_brush.setStrokeWidth(1);
		canvas.drawRect(rect, color_brush);
	}

	/**
	 * Draws a bitmap that is tiled in a rectangle
	 * @param canvas The view that will hold the bitmap
	 * @param bm The bitmap to draw in the canvas
	 * @param bm_rect The rectangle to write the bitmap into
	 */
	public static void drawTiledImage(
			Canvas canvas,
			Bitmap bm,
			Rect bm_rect)
	{
		// Create surface to tile image
		Paint brush = new Paint();
		brush.setAntiAlias(true);

		// Use the image to paint the rectangle
		Shader bitmap_shader = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		brush.setShader(bitmap_shader);
		canvas.drawRect(bm_rect, brush);
	}
}
