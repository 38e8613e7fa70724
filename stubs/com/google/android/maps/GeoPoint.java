package com.google.android.maps;

/**
 * Stand-in for the Google Maps add-on's GeoPoint (not rebuilt): a latitude and longitude held as
 * integer microdegrees, e.g. 43.6532 degrees is 43653200.
 */
public class GeoPoint
{
	/**
	 * Unlike the add-on's GeoPoint, equals compares identity, not coordinates.
	 */
	private final int latitude_e6;
	private final int longitude_e6;

	public GeoPoint(int latitude_e6, int longitude_e6)
	{
		this.latitude_e6 = latitude_e6;
		this.longitude_e6 = longitude_e6;
	}

	public int getLatitudeE6()
	{
		return latitude_e6;
	}

	public int getLongitudeE6()
	{
		return longitude_e6;
	}
}
