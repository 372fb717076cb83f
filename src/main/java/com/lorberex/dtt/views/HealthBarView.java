package com.lorberex.dtt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorberex.dtt.model.DMProfile;
import com.lorberex.dtt.model.DMProfileDAO;

/**
 * Custom view used in the Game's Main Screen for displaying the tooth being 
 * tooth gel filled depending on the user's current health.
 * 
 *
 */
public class HealthBarView extends View {

	private static final String CLASSNAME="HealthBarView";
	private float percent;
	private RectF percentFilledOval = new RectF();

	// Where the borders will go
	private RectF borderOval = new RectF();

	// this is where we draw shapes
	private Paint mypaint = new Paint();

	private RectF backgroundOval = new RectF();

	// color to draw with
	private int greenFillColor = Color.argb(255, 0, 132, 125);
	private int whiteFillColor = Color.argb(122, 255, 255, 255);

	private int mScreenWidth = 0;

	public HealthBarView(Context context) {
		super(context);
		init();
	}

	public HealthBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// transparent
		mypaint.setAlpha(120);
		// The screen width is read once, at construction.
		mScreenWidth =  getContext().getResources().getDisplayMetrics().widthPixels;		
	}

	/**
	 * Resize health bar based on the current screen dimensions
	 * 
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	  
		// The parent must be a RelativeLayout, or this cast throws ClassCastException.
		final RelativeLayout parent = (RelativeLayout)getParent();
		int w = parent.getWidth();
		int h = parent.getHeight();
		w = MeasureSpec.getSize(w);
		h = MeasureSpec.getSize(h);
		// The parent reports 0 before its first layout. On a 1080 px wide screen the fallback size
		// is 102 x 1351.
		if (w==0||h==0) {
			// Fall back to sizes derived from the screen width
			w = (int) (mScreenWidth/10.588); //  Calculate value for view width
			h = (int) (mScreenWidth*1.251); //  Calculate value for view height
		}

		// The incoming measure specs are not used.
		setMeasuredDimension(w, h);
	}

	public void setPercentFillFromCurrentUser() {
		DMProfile currentUser =  DMProfileDAO.getInstance().getCurrentUser();
		// The value scales the bar height, so it is expected in 0..1. postInvalidate lets this run
		// off the UI thread.
		percent = currentUser.healthPercentComplete();
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// get edges of the inside of the component
		final int bx = getWidth();

		// use 50% of the width of the view
		final int wd = (int) (.5 * bx);

		// get edges of the inside of the component
		final int h = getHeight();

		// inset the bar from top and bottom by 70% of the view width
		final int ht = (int) (.7 * bx);

		final int top = ht;
		// Center the bar horizontally.
		final int left = (bx - wd)/2;
		// For example, with width 100 and height 1000: wd=50, left=25, right=75, top=70,
		// bottom=930, roundSize=12.
		final int right = wd + (bx - wd)/2;
		final int bottom = h - ht;

		final int roundSize = wd/4;

		// Backgound oval shows the user the full size of the bar.
		backgroundOval.set(left, top, right, bottom);

		// fill with white
		mypaint.setColor(whiteFillColor);
		mypaint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(backgroundOval , roundSize, roundSize, mypaint);

		// put the fill on top of the background. The amount of fill height
		// depends on the gameplay.
		float fillHeight = percent*(bottom - top);

		// the fill oval is the lower part of the background oval
		percentFilledOval.set(left, bottom - fillHeight,
				right, bottom);

		// fill with green
		mypaint.setColor(greenFillColor);
		mypaint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(percentFilledOval , roundSize, roundSize, mypaint);

		borderOval.set(left, top,
				right, bottom);

		// draw border
		mypaint.setColor(Color.BLACK);
		mypaint.setStyle(Paint.Style.STROKE);
		// The stroke is centred on the edge, so half of this width lies outside the bar.
		mypaint.setStrokeWidth(roundSize);

		canvas.drawRoundRect(borderOval  , roundSize, roundSize, mypaint);

	}
}
