/*
 * Fixed promotion goal count, promotion id, and the no-voucher message text.
 */
package com.lorberex.dtt.model;

public class PromotionConstants {
	
	public static final int PROMOTION_GOAL = 4;
	public static final int PROMOTION_ID = 1;
	
	public static final String NO_VOUCHER_AVAILABLE = "No Voucher Available";
}
