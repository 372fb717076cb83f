/*
 * Reads and writes one promotion activity row per profile in the ZooPromotion table through
 * DBHelper, converting between DMPromoActivity objects, ContentValues and cursor rows. getInstance
 * hands out a single DMPromoActivityDAO_Disabled, whose overrides turn lookup, save and delete
 * into no-ops. The database code below therefore runs only through an instance built in this
 * package or by another subclass.
 */
package com.lorberex.dtt.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.lorberex.dtt.database.DBHelper;

import org.joda.time.DateTime;

public class DMPromoActivityDAO {

	private static final String TAG = DMPromoActivityDAO.class.getSimpleName();
	
	private static DMPromoActivityDAO instance;
	
	private DBHelper dbHelper; 
	
	/**
	 * Column set requested by the lookup query; cursorToDMPromoActivity finds columns by name, so
	 * their order does not matter, but every name must exist in the table.
	 */
	public String[] allColumns = { "_id", 
			   "profileID", 
			   "promotionGUID", 
			   "coinsCollected",
			   "voucherID", 
			   "dateVoucherIssued", 
			   "isParticipating", 
			   "achievedGoal" };
	
	protected DMPromoActivityDAO () {
		
	}
	
	/**
	 * Creates the shared instance lazily under the class lock, so concurrent first calls still get
	 * one object; that object is the disabled subclass.
	 */
	public static synchronized DMPromoActivityDAO getInstance () {
		if (instance == null) {
			instance = new DMPromoActivityDAO_Disabled();
		}
		return instance;
	}
	
	private ContentValues valuesForActivity (DMPromoActivity activity) {
		ContentValues values = new ContentValues();
		values.put("profileID", activity.getProfileId());
		values.put("promotionGUID", activity.getPromotionGUID());
		values.put("coinsCollected", activity.getCoinsCollected());
		values.put("isParticipating", activity.getIsParticipating());
		values.put("achievedGoal", activity.getAchievedGoal());
		values.put("voucherID", activity.getVoucherID());
		values.put("dateVoucherIssued", activity.getVoucherIssueDate().getMillis());
		return values;
	}
	
	/**
	 * Returns the first row whose profileID matches, or null when no row matches or the query
	 * throws SQLException; the cursor is closed in every case.
	 */
	public DMPromoActivity getPromoActivityForProfile (DMProfile profile) {
		Cursor queryCursor = null;
		DMPromoActivity activity = null;
		
		try {
			String queryWhere = "profileID=" + profile.getId();
			queryCursor = getDbHelper().getDatabase().query(
				true, "ZooPromotion", allColumns, queryWhere, 
				null, null, null, null, null
			);
			
			if (queryCursor.getCount() != 0) {
				queryCursor.moveToFirst();
				activity = cursorToDMPromoActivity(queryCursor);
			}
		} catch (SQLException sqlException) {
			Log.e(TAG, "query for user promotion activity failed",sqlException);
		} finally {
			if (queryCursor != null) {
				queryCursor.close();
			}
		}
		
		return activity;
	}
	
	/**
	 * Uses the shared DBHelper until dbHelper has been assigned.
	 */
	private DBHelper getDbHelper () {
		return dbHelper == null ? DBHelper.getInstance() : dbHelper;
	}
	
	/**
	 * A null id means the activity has not been saved yet, so it is inserted and given the new row
	 * id; a second call then updates that row instead of inserting another.
	 */
	public void updateDB (DMPromoActivity activity) {
		ContentValues values = valuesForPromoActivity(activity);
		
		if (activity.getId() == null) {
			long id = getDbHelper().insert("ZooPromotion", null, values);
			activity.setId(id);
		} else {
			Log.i(TAG, "UPDATED PROMO ACTIVITY TABLE :: " + activity.getCoinsCollected());
			getDbHelper().update("ZooPromotion", values, "_id=" + activity.getId(), null);
		}
	}
	
	public void deleteProfilePromoActivity (DMProfile profile) {
		Log.i(TAG, "should delete profile : " + profile.getId());
		getDbHelper().delete("ZooPromotion", "profileID=" + profile.getId(), null);
	}
	
	/**
	 * Leaves out promotionGUID when it is null, and the voucher pair unless both values are set,
	 * so an update keeps those stored columns instead of overwriting them.
	 */
	private ContentValues valuesForPromoActivity (DMPromoActivity activity) {
		ContentValues values = new ContentValues();
		
		values.put("profileID", activity.getProfileId());
		
		if (activity.getPromotionGUID() != null) {
			values.put("promotionGUID", activity.getPromotionGUID());	
		}
		
		values.put("coinsCollected", activity.getCoinsCollected());
		values.put("isParticipating", activity.getIsParticipating());
		values.put("achievedGoal", activity.getAchievedGoal());
			
		if ((activity.getVoucherID() != null) && activity.getVoucherIssueDate() != null) {
			values.put("voucherID", activity.getVoucherID());	
			values.put("dateVoucherIssued", activity.getVoucherIssueDate().getMillis());	
		}
		return values;
	}
	
	/**
	 * A stored value of 0 reads back as no date (null); any other value is taken as epoch
	 * milliseconds.
	 */
	private DateTime longToDateTime (long value) {
		if (value == 0) { return null; }
		return new DateTime(value);
	}
	
	private DMPromoActivity cursorToDMPromoActivity (Cursor cursor) {
		DMPromoActivity activity = new DMPromoActivity();
		activity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		activity.setProfileId(cursor.getLong(cursor.getColumnIndex("profileID")));
		activity.setPromotionGUID(cursor.getString(cursor.getColumnIndex("promotionGUID")));
		activity.setCoinsCollected(cursor.getInt(cursor.getColumnIndex("coinsCollected")));
		// Flags are stored as integers, and any positive value reads as true.
		activity.setIsParticipating(cursor.getInt(cursor.getColumnIndex("isParticipating")) > 0);
		activity.setAchievedGoal(cursor.getInt(cursor.getColumnIndex("achievedGoal")) > 0);
		activity.setVoucherID(cursor.getString(cursor.getColumnIndex("voucherID")));
		activity.setVoucherIssueDate(longToDateTime(cursor.getLong(cursor.getColumnIndex("dateVoucherIssued"))));
		return activity;
	}
}
