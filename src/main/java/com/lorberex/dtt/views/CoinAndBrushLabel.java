/*
 * Renders a zero-padded counter as spaced text, with coin counts shown as three digits and brush
 * age as two, each digit separated by fixed spaces. The public setters take the number from a
 * profile and pass it to a private formatter, which stores each digit in a field before composing
 * the text. The view is measured square from its width.
 */
package com.lorberex.dtt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorberex.dtt.model.DMProfile;

/**
 * Custom view used in the Game's Main Screen for displaying coin count and brush age on each
 * game page.
 * 
 *
 */
public class CoinAndBrushLabel extends TextView {

	private String firstDigit;
	private String secondDigit;
	private String thirdDigit;
	private char firstDigitChar;
	private char secondDigitChar;
	private char thirdDigitChar;
	private boolean isCoinView;

	public CoinAndBrushLabel(Context context) {
		super(context);
	}

	public CoinAndBrushLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Pads to two digits: 7 gives "  0   7" and 23 gives "  2   3". Only the first two characters
	 * of a longer value are shown, so 123 displays as 1 and 2.
	 */
	private void setBrushAge(Integer thisBrushAge) {
		final String thisBrushAgeString = thisBrushAge.toString(); 
		if (thisBrushAge < 10) {
			firstDigit = "0";
			secondDigitChar = thisBrushAgeString.charAt(0);
			secondDigit = Character.toString(secondDigitChar); 
		} else {
			firstDigitChar = thisBrushAgeString.charAt(0);
			firstDigit = Character.toString(firstDigitChar); 
			secondDigitChar = thisBrushAgeString.charAt(1);
			secondDigit = Character.toString(secondDigitChar); 
		}
		setText("  " + firstDigit + "   " + secondDigit);
	}

	
	/**
	 * Pads to three digits: 5 gives " 0 0 5", 42 gives " 0 4 2" and 137 gives " 1 3 7". Counts
	 * above 999 show only their first three digits.
	 */
	private void setCoins(Integer coinCount) {
		final String coinCountString = coinCount.toString(); 
		if (coinCount < 100) {
			if (coinCount < 10) {
				firstDigit = "0";
				secondDigit = "0";
				thirdDigitChar = coinCountString.charAt(0);
				thirdDigit = Character.toString(thirdDigitChar); 
			} else {
				firstDigit = "0";
				secondDigitChar = coinCountString.charAt(0);
				secondDigit = Character.toString(secondDigitChar);
				thirdDigitChar = coinCountString.charAt(1);
				thirdDigit = Character.toString(thirdDigitChar);
			}
		} else {
			firstDigitChar = coinCountString.charAt(0);
			firstDigit = Character.toString(firstDigitChar); 
			secondDigitChar = coinCountString.charAt(1);
			secondDigit = Character.toString(secondDigitChar);
			thirdDigitChar = coinCountString.charAt(2);
			thirdDigit = Character.toString(thirdDigitChar);
		}
		setText(" " + firstDigit + " " + secondDigit + " " + thirdDigit);
	}

	public void setTextForCoins(DMProfile currentUser) {
		// A null profile leaves the current text unchanged.
		if (currentUser != null) {
			setCoins(currentUser.getCoins());
		}
	}

	public void setTextForBrushAge(DMProfile currentUser) {
		setBrushAge(currentUser.getBrushAgeInDays());
	}
	
	/**
	 * Shows "  0   0" through the two-digit brush-age format.
	 */
	public void resetBrushAge() {
		setBrushAge(0);
	}


	public boolean isCoinView() {
		return isCoinView;
	}


	public void setCoinView(boolean isCoinView) {
		this.isCoinView = isCoinView;
	}

	/**
	 * Passing the width spec for both dimensions makes the height match the width.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// We want a square view.
		super
		.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}


}//END coinAndBrushLabel ivew
