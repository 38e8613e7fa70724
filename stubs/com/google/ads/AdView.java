package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AdMob SDK's AdView (an ad service, not rebuilt): a plain empty view, inflatable
 * from XML, that loads and shows no ads. With wrap_content it keeps a standard banner's height
 * (50dp) instead of taking all the room left, as a plain View would.
 */
public class AdView extends View
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int width_spec, int height_spec)
	{
		int banner_height = (int)(50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), width_spec), resolveSize(banner_height, height_spec));
	}
}
