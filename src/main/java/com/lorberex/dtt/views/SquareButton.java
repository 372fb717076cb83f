/*
 * An image button measured as a square: the width spec is passed as both width and height, so the
 * height follows the width the parent offers.
 */
package com.lorberex.dtt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class SquareButton extends ImageButton {

    public SquareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareButton(Context context) {
        super(context);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Snap to width
    	super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
