package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps add-on's MapActivity (not rebuilt): a plain Activity with the two
 * questions the add-on asked its subclasses. Nothing reads the answers here.
 */
public abstract class MapActivity extends Activity
{
	protected abstract boolean isRouteDisplayed();

	protected boolean isLocationDisplayed()
	{
		return false;
	}
}
