package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for the Google Maps add-on's Projection (not rebuilt): spherical Mercator over a world
 * 256 * 2^zoom pixels wide, with the MapView's centre point at the view's centre pixel
 * (width / 2, height / 2). toPixels and fromPixels use the same formulas, so each undoes the other
 * (to the pixel, while a pixel spans more than a microdegree, i.e. up to zoom 19).
 */
public class Projection
{
	private final MapView map_view;

	Projection(MapView map_view)
	{
		this.map_view = map_view;
	}

	public Point toPixels(GeoPoint in, Point out)
	{
		if (out == null)
		{
			out = new Point();
		}
		GeoPoint center = map_view.center;
		out.x = (int)Math.round(worldX(in) - worldX(center) + map_view.getWidth() / 2);
		out.y = (int)Math.round(worldY(in) - worldY(center) + map_view.getHeight() / 2);
		return out;
	}

	public GeoPoint fromPixels(int x, int y)
	{
		return fromPixels((double)x, (double)y);
	}

	GeoPoint fromPixels(double x, double y)
	{
		GeoPoint center = map_view.center;
		double world_x = worldX(center) + x - map_view.getWidth() / 2;
		double world_y = worldY(center) + y - map_view.getHeight() / 2;
		double size = worldSize();
		double longitude = world_x / size * 360.0 - 180.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * world_y / size))));
		return new GeoPoint((int)Math.round(latitude * 1e6), (int)Math.round(longitude * 1e6));
	}

	private double worldSize()
	{
		return 256.0 * Math.pow(2, map_view.zoom);
	}

	private double worldX(GeoPoint point)
	{
		return (point.getLongitudeE6() / 1e6 + 180.0) / 360.0 * worldSize();
	}

	private double worldY(GeoPoint point)
	{
		double sin_lat = Math.sin(Math.toRadians(point.getLatitudeE6() / 1e6));
		return (0.5 - Math.log((1.0 + sin_lat) / (1.0 - sin_lat)) / (4.0 * Math.PI)) * worldSize();
	}
}
