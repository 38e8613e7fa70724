/*
 * An EditText whose focusability comes only from its focusable and focusableInTouchMode XML
 * attributes, both off when absent; a click while either is off turns it on and requests focus.
 */
package com.fenrolin.golfcardgps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class BetterEditText extends EditText
{
	boolean enabled = false;
	boolean touchEnabled = false;
	private static String TOUCH_FOCUSABLE_ATTR = "focusableInTouchMode";
	private static String FOCUSABLE_ATTR = "focusable";

	public BetterEditText(Context context)
	{
		super(context);
		commonSetup(null);
	}

	public BetterEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		commonSetup(attrs);
	}

	public BetterEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		commonSetup(attrs);
	}

	private void commonSetup(AttributeSet attrs)
	{
		if(attrs != null)
		{
			// Scans attributes from last to first. A focusableInTouchMode entry also forces
			// enabled to true, but a focusable entry met later in this scan (earlier in the list)
			// overwrites enabled.
			for(int index = attrs.getAttributeCount() - 1; index > -1; index--)
			{
				if(TOUCH_FOCUSABLE_ATTR.equals(attrs.getAttributeName(index)))
				{
					touchEnabled = attrs.getAttributeBooleanValue(index, false);
					enabled = true;
				}
				else if(FOCUSABLE_ATTR.equals(attrs.getAttributeName(index)))
				{
					enabled = attrs.getAttributeBooleanValue(index, false);
				}
			}
		}
		setFocusableInTouchMode(touchEnabled);
		setFocusable(enabled);		
	}

	@Override
	public boolean performClick()
	{
		// Each flag is switched on only once, so later clicks go straight to the normal click
		// handling.
		if(!enabled)
		{
			setFocusable(true);
			enabled = true;
			requestFocus();
		}
		if(!touchEnabled)
		{
			setFocusableInTouchMode(true);
			touchEnabled = true;
			requestFocus();
		}
		return super.performClick();
	}
}
