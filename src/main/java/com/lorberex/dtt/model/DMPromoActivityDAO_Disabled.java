/*
 * Turns the promotion DAO's save, delete and lookup into no-ops, so nothing reaches the database
 * and lookups return null.
 */
package com.lorberex.dtt.model;

public class DMPromoActivityDAO_Disabled extends DMPromoActivityDAO
{
	private static final String TAG = DMPromoActivityDAO_Disabled.class.getSimpleName();
	
	@Override
	public void updateDB (DMPromoActivity activity) 
	{
		// do nothing
	}
	
	@Override
	public void deleteProfilePromoActivity (DMProfile profile) 
	{
		// do nothing
	}
	
	@Override
	public DMPromoActivity getPromoActivityForProfile (DMProfile profile) 
	{
		return null;
	}
}
