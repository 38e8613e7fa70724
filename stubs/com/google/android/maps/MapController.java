package com.google.android.maps;

/**
 * Stand-in for the Google Maps add-on's MapController (not rebuilt): moves its MapView's centre and
 * zoom at once (no animation) and redraws it.
 */
public class MapController
{
	private final MapView map_view;

	MapController(MapView map_view)
	{
		this.map_view = map_view;
	}

	public void animateTo(GeoPoint point)
	{
		setCenter(point);
	}

	public void setCenter(GeoPoint point)
	{
		map_view.center = point;
		map_view.invalidate();
	}

	/**
	 * Zoom 1 to 21 as in the add-on; returns the level set.
	 */
	public int setZoom(int zoom)
	{
		map_view.zoom = Math.max(1, Math.min(21, zoom));
		map_view.invalidate();
		return map_view.zoom;
	}
}
