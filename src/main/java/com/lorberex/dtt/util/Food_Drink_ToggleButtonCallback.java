package com.lorberex.dtt.util;

/**
 * Informs the listener that one of the food/drink toggle buttons has been selected
 */
public interface Food_Drink_ToggleButtonCallback {
	/**
	 * Fired when the food toggle is selected. drinkToggleButtonPressed is its counterpart.
	 */
	public void foodToggleButtonPressed();
	public void drinkToggleButtonPressed();

}
