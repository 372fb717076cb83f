package com.lorberex.dtt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lorberex.dtt.R;
import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMProfileDAO;

/**
 * Custom view used in the Game's Main Screen for displaying the heart being 
 * liquid filled depending on the user's current dlife percent.
 * 
 *
 */
public class HeartViewContents extends View {
	
	/**
	 * This insets the fill by 1 px at both top and bottom.
	 */
	private static final int RED_BORDER_WIDTH = 1;
	private double percent;
	private Paint mypaint;
	private int green;

	public HeartViewContents(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mypaint = new Paint();
		green = getResources().getColor(R.color.greenBorder);
	}
	
	/**
	 * The width spec is used for both dimensions, so the view is square.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// We want a square view.
		super
		.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
	
	public void setPercentFillFromCurrentUser() {
		DMProfile currentUser =  DMProfileDAO.getInstance().getCurrentUser();
		// With no current user, the previous percent and drawing stay as they were.
		if (currentUser!=null) {
			percent = currentUser.heartPercentComplete();
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int width = canvas.getClipBounds().width();
		final int height = canvas.getClipBounds().height();

		final int left = 0;
		final int right = width;

		final int heightMinusBorder = height - 2 * RED_BORDER_WIDTH;
		
		mypaint.setColor(green);
		mypaint.setStyle(Paint.Style.FILL);
		// For example, with height 100 and percent 0.5: top = 100 - 49 - 1 = 50, and bottom is 99.
		final float top = (float) height - (float) (heightMinusBorder * percent) - RED_BORDER_WIDTH;
		final int bottom = height - RED_BORDER_WIDTH;
		canvas.drawRect(left, top, right, bottom, mypaint);
		
	}
}
