package com.lorberex.dtt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorberex.dtt.util.CountdownTimerDone;
import com.lorberex.dtt.util.PausableTimer;

/**
 * Custom view used to display the countdown liquid timer while playing the game.
 * 
 *
 */
public class CountDownTimerView extends View{

	private static final String CLASSNAME ="CountDownTimerView";

	private long totalMilliseconds;
	private long totalSeconds;
	private int currentCountdownSeconds;
	private PausableTimer countdownTimer;
	private float currentDegrees;
	private String countdownTimeLabel;
	private String fromWhere;
	/**
	 * This is static and reassigned on every onDraw to 45% of the width, so all instances share
	 * the last drawn value.
	 */
	static float RADIUS = 60f;
	private static long timesASecondFired = 20;

	
	public CountDownTimerView(Context context) {
		super(context);
		init();
	}

	public CountDownTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Initializes the timer instance.
	 * 
	 */
	private void init() {
		countdownTimer = new CountdownTicker();
		countdownTimer.dbgName = "cntDown";
	}
	
	/**
	 * Sets the number of seconds for the timer to cover and resets the liquid
	 * filling of the view object and the digital clock. 
	 * 
	 * @param numSeconds number of seconds for the timer to use when covering the view with liquid.
	 */
	public void setCountdownSeconds(int numSeconds) {
		
		// Reset the amount of liquid filled.
		currentDegrees=0;
		// The product is computed in int before widening to long, so it overflows above 2147483
		// seconds. For example, 120 gives 120000 ms.
		totalMilliseconds=(numSeconds * 1000);
		currentCountdownSeconds=numSeconds;
		totalSeconds = numSeconds;
		
		// The label is refreshed at once, so the full time shows before the timer starts.
		updateDigitalClock();
	}
	
	/**
	 * Resize the view object based on width.
	 * 
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// We want a square view.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	/**
	 * Draws and paints the countdown timer view object using the Android canvas API. 
	 * 
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int width = canvas.getClipBounds().width();
		final int height = canvas.getClipBounds().height();

		// set the radius based on the size of this cirlce
		RADIUS = (float) (width*.45);
		
		// Handle colors
		final int darkGreenArgb = Color.argb(255, 95, 101, 64);
		final int halfCreamArgb = Color.argb(255, 206, 220, 51);
		final int greenArgb = Color.argb(255, 0, 122, 111);

		Paint paint = new Paint();
		
		paint.setColor(halfCreamArgb);  
		paint.setStyle(Paint.Style.FILL); // Change the fill style.
		
		final float cx = (width / 2);
		final float cy = (height / 2);
		canvas.drawCircle(cx, cy, RADIUS, paint);
		
		final RectF oval = new RectF();
		oval.set(cx-RADIUS, cy-RADIUS, cx+RADIUS, cy+RADIUS);
		
		paint.setColor(darkGreenArgb);
		paint.setStyle(Paint.Style.FILL);

		// -90 puts the start at twelve o'clock; the sweep of 0 to 360 degrees runs clockwise as
		// time passes.
		float startAngle = -90;
		
		// Draw a filled arc in proportion to the fraction of the timer that has ticked.
		canvas.drawArc(oval, startAngle, currentDegrees, true, paint);

		// Add border		
		paint.setColor(greenArgb);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(7);
		canvas.drawCircle(cx, cy, RADIUS, paint);
				
		// Draw text
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextSize(25);
		paint.setColor(Color.RED);
		// The text is centred horizontally by subtracting half its measured width, and the
		// baseline is lowered by half the text size.
		canvas.drawText(getCountdownTimeLabel(), cx - (paint.measureText(getCountdownTimeLabel()) / 2), cy + (paint.getTextSize() / 2), paint);

	}  

	
	/**
	 * Starts the countdown timer.
	 * 
	 */
	public void startTimer() {
		// This uses the duration from setCountdownSeconds; before that call the duration is 0.
		countdownTimer.start(totalMilliseconds,timesASecondFired);
	}

	/**
	 * Pauses the timer.
	 * 
	 */
	public void pauseTimer() {
		countdownTimer.pause();
	}

	/**
	 * Cancels the countdown timer.
	 * 
	 */
	public void cancelTimer() {
		countdownTimer.cancel();		
	}
	
	/**
	 * Cleans up the delegate action.
	 * 
	 */
	public void cleanUpDelegate() {
		this.timerDelegate = null;
	}

	/**
	 * Resumes the timer. 
	 * 
	 */
	public void resumeTimer() {
		countdownTimer.resume();	
	}
	
	/**
	 * Label to display in the digital clock while the 
	 * timer is ticking. 
	 * 
	 * @return the text to display in the digital clock 
	 */
	public String getCountdownTimeLabel() {
		return countdownTimeLabel;
	}
		
	public void setCountdownTimeLabel(String countdownTimeLabel) {
		this.countdownTimeLabel = countdownTimeLabel;
	}

	public void registerDelegate(CountdownTimerDone delegate) {
		this.timerDelegate = delegate;
	}

	public CountdownTimerDone timerDelegate=null;

	/**
	 * Internal use for updating the label in the digital clock while the timer is ticking. 
	 * 
	 */
	private void updateDigitalClock(){
		// For example, 125 seconds gives "2:05".
		int theMinutes = currentCountdownSeconds/60;
		int theSeconds = currentCountdownSeconds % 60;
		setCountdownTimeLabel(String.format("%d:%02d",theMinutes,theSeconds));
	}

	/**
	 * Timer callbacks that update the digital clock and the liquid filling of
	 * the countdown timer view object on each tick, and notify the
	 * CountdownTimerDone delegate when the timer finishes.
	 */
	private class CountdownTicker extends PausableTimer {
		@Override
		public void onFinish() {
			// After cleanUpDelegate no one is notified. fromWhere is passed on as set, or null if
			// never set.
			if (timerDelegate!=null) {
				timerDelegate.countDownTimerFinished(fromWhere);
			}
		}

		
		@Override
		public void onTick(long millisUntilFinished) {
			final float timePassed = timePassed();

			// Add 50 milliseconds fudge factor
			if (((timePassed)+50)/1000 >= (totalSeconds-currentCountdownSeconds)) {
				CountDownTimerView.this.updateDigitalClock();					
				currentCountdownSeconds--;
			}
			
			// Calculate the percent to fill
			final float currentPercent = timePassed / totalMilliseconds;
			currentDegrees = currentPercent*360;
			// use invalidate to force onDraw to run
			invalidate();
		}
		
	}


	public String getFromWhere() {
		return fromWhere;
	}


	public void setFromWhere(String fromWhere) {
		this.fromWhere = fromWhere;
	}
	

}
