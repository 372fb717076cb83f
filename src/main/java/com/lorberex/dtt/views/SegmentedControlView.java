/*
 * A toggle button split into halves: a release on the left half reports food and unchecks the
 * button, and a release on the right half reports drink and checks it.
 */
package com.lorberex.dtt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ToggleButton;

import com.lorberex.dtt.util.Food_Drink_ToggleButtonCallback;

public class SegmentedControlView extends ToggleButton {

	public Food_Drink_ToggleButtonCallback delegate = null;
	
	public SegmentedControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down and move events are consumed so the up event still arrives here. The base toggle
		// behavior never runs, and a delegate must be registered before the first tap.
		if (event.getAction() != MotionEvent.ACTION_UP)
			return true;
		
		if (event.getX() < (this.getWidth()/2.0)) {	
			delegate.foodToggleButtonPressed();	
			this.setChecked(false);
		}
		else {		
			delegate.drinkToggleButtonPressed();
			this.setChecked(true);		
		}		
		return true;
	
	}
	
	public void registerDelegate(Food_Drink_ToggleButtonCallback delegate) {
		this.delegate = delegate;	
	}

}
