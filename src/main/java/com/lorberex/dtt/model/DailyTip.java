/*
 * Holds one daily tip text, set once at construction.
 */
package com.lorberex.dtt.model;

public class DailyTip {

	private String tip;
	
	public DailyTip (String dailyTip) {
		tip = dailyTip;
	}
	
	public String getDailyTip () {
		return tip;
	}	
}
