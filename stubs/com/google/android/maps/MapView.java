package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps add-on's MapView (a map renderer, not rebuilt): a plain view with no
 * tiles, inflatable from XML. It keeps a centre and a zoom (see Projection), draws a plain
 * background and then its overlays (all shadow passes, then all normal passes), and offers each
 * touch to its overlays, topmost first, before panning the map by a drag.
 */
public class MapView extends View
{
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private float last_x;
	private float last_y;

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	// The add-on's display switches: there are no tiles, so they change nothing here.
	public void setSatellite(boolean on)
	{
	}

	public void setTraffic(boolean on)
	{
	}

	public void setStreetView(boolean on)
	{
	}

	public void setBuiltInZoomControls(boolean on)
	{
	}

	public List<Overlay> getOverlays()
	{
		return overlays;
	}

	public MapController getController()
	{
		return controller;
	}

	public Projection getProjection()
	{
		return projection;
	}

	/**
	 * The point under the view's centre pixel.
	 */
	public GeoPoint getMapCenter()
	{
		return center;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.rgb(200, 215, 190));
		for (int i = 0; i < overlays.size(); i++)
		{
			overlays.get(i).draw(canvas, this, true);
		}
		for (int i = 0; i < overlays.size(); i++)
		{
			overlays.get(i).draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean swallowed = false;
		for (int i = overlays.size() - 1; i >= 0 && !swallowed; i--)
		{
			swallowed = overlays.get(i).onTouchEvent(event, this);
		}

		// Only a one-finger drag pans here, while the add-on's MapView also flings and zooms on
		// double-tap.
		if (!swallowed && event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// the point that was under the finger's last position moves to its new position
			center = projection.fromPixels(getWidth() / 2 - (event.getX() - last_x), getHeight() / 2 - (event.getY() - last_y));
		}
		last_x = event.getX();
		last_y = event.getY();
		invalidate();
		return true;
	}
}
