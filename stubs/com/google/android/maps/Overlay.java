package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Stand-in for the Google Maps add-on's Overlay (not rebuilt): MapView calls draw twice per frame
 * (shadow pass, then the normal pass) and offers it each touch before panning.
 */
public abstract class Overlay
{
	/**
	 * There is no onTap here, unlike the add-on's Overlay.
	 */
	public void draw(Canvas canvas, MapView map_view, boolean shadow)
	{
	}

	/**
	 * Returning true keeps the touch from panning the map.
	 */
	public boolean onTouchEvent(MotionEvent event, MapView map_view)
	{
		return false;
	}
}
