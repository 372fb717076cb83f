/*
 * Defines the SQLite schema for profiles, dental activity and promotion records, and hands out one
 * lazily built helper that keeps an open writable connection in database. Callers get it through
 * getInstance, which builds the helper from getAppContext on first use, so setAppContext only
 * affects the connection if it is called before that. insert and update wrap their single
 * statement in a transaction on that connection, while delete and getDatabase use it directly.
 * onCreate builds all three tables on a fresh install, and onUpgrade adds the promotion table when
 * moving from version 1.
 */
package com.lorberex.dtt.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorberex.dtt.util.DttApplication;

/**
 * Holds a single shared database connection, created lazily on first use,
 * and uses a static context.
 */
public class DBHelper extends SQLiteOpenHelper {

	
	private static final String CLASSNAME = "DBHelper";

	public static final String DATABASE_NAME = "ToothTimer.db";

	/**
	 * Installs created at version 1 get the promotion table through onUpgrade when they open at
	 * version 2.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Name of the profiles table. The dental activity table's name is written inline in its create
	 * statement.
	 */
	public static final String TABLE = "Profiles";
	// Common Across tables
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_CREATEDATE = "createDate";
	
	// Profile Columns	
	public static final String COLUMN_USERNAME 										= "UserName";
	public static final String COLUMN_SCORE 										= "score";
	public static final String COLUMN_COINS 										= "coins";
	public static final String COLUMN_CHARACTER_IDX 								= "characterIdx";
	public static final String COLUMN_HEALTH 										= "health";
	public static final String COLUMN_GAMELEVEL 									= "gameLevel";
	public static final String COLUMN_DATE_CREATED									= "dateCreated";
	public static final String COLUMN_BRUSH_BIRTHDATE 								= "brushBirthDate";
	public static final String COLUMN_BRUSH_DURATION								= "brushDurationSeconds";
	public static final String COLUMN_DAILY_BRUSH_EARNINGS							= "dailyBrushingEarnings";
	public static final String COLUMN_DAILY_RINSE_EARNINGS							= "dailyRinsingEarnings";
	public static final String COLUMN_DAILY_FLOSS_EARNINGS							= "dailyFlossingEarnings";
	public static final String COLUMN_DATE_PROFILE_STATUS_CHECKED					= "dateProfileStatusChecked";
	public static final String COLUMN_DATE_PROFILE_AWARDS_CHECKED					= "dateProfileAwardsChecked";
	public static final String COLUMN_DATE_LAST_HEART_DEDUCTION						= "dateOfLastHeartDeduction";
	public static final String COLUMN_HEALTHY_FOOD_ITEM								= "healthyFoodItem";
	public static final String COLUMN_DATE_LAST_PURCHASED_FOOD						= "lastFoodPurchaseDate";
	public static final String COLUMN_NUMBER_CONSECUTIVE_DAYS_BRUSHED				= "numberOfConsecutiveDaysBrushed";
	public static final String COLUMN_NUMBER_OF_CONSECUTIVE_DAYS_BRUSHED_FOR_TREASUREAWARD = "numberOfConsecutiveDaysBrushedForTreasureAward";
	public static final String COLUMN_DATE_LAST_RINSED								= "lastDateRinsed";
	public static final String COLUMN_SUPERSMILEAWARD								= "superSmileAward";
	public static final String COLUMN_TREASUREAWARD									= "treasureAward";
	public static final String COLUMN_HEALTHY_HEART_AWARD							= "healthyHeartAward";
	public static final String COLUMN_DATE_LAST_FLOSSED								= "lastDateFlossed";
	
	// DentalActivity Columns
	public static final String COLUMN_ACTIVITY_TYPE = "activityType";
	public static final String COLUMN_ACTIVITY_DATE = "activityDate";
	public static final String COLUMN_PROFILE_ID = "profileID";
	
	// Promotion Table Across Types
	public static final String COLUMN_PROMO_GUID = "promotionGUID";
	
	// Promotion Activity Columns
	public static final String COLUMN_COINS_COLLECTED = "coinsCollected";
	public static final String COLUMN_ACTIVE_PARTICIPATION = "isParticipating";
	public static final String COLUMN_VOUCHER_ID = "voucherID";
	public static final String COLUMN_ACHIEVED_GOAL = "achievedGoal";
	public static final String COLUMN_DATE_ISSUED = "dateVoucherIssued";
	
	public static final String TABLE_PROMOTION = "ZooPromotion";
	
	
	// Database creation SQL statement
	private static final String DATABASE_CREATE_TABLE_PROFILES = "CREATE TABLE "
			+ TABLE
			+ "("
			+ COLUMN_ID + " integer primary key autoincrement, " 
			+ COLUMN_BRUSH_BIRTHDATE + "," 
			+ COLUMN_BRUSH_DURATION + ","
			+ COLUMN_CHARACTER_IDX + "," 
			+ COLUMN_COINS	+ "," 
			+ COLUMN_CREATEDATE + "," 
			+ COLUMN_DAILY_BRUSH_EARNINGS + "," 
			+ COLUMN_DAILY_FLOSS_EARNINGS + "," 
			+ COLUMN_DAILY_RINSE_EARNINGS + "," 
			+ COLUMN_DATE_PROFILE_STATUS_CHECKED + "," 
			+ COLUMN_DATE_PROFILE_AWARDS_CHECKED + "," 
			+ COLUMN_DATE_LAST_HEART_DEDUCTION + "," 
			+ COLUMN_GAMELEVEL + "," 
			+ COLUMN_HEALTH + "," 
			+ COLUMN_HEALTHY_FOOD_ITEM + "," 
			+ COLUMN_HEALTHY_HEART_AWARD + "," 
			+ COLUMN_DATE_LAST_FLOSSED + "," 
			+ COLUMN_DATE_LAST_RINSED + "," 
			+ COLUMN_DATE_LAST_PURCHASED_FOOD + "," 
			+ COLUMN_NUMBER_CONSECUTIVE_DAYS_BRUSHED + "," 
			+ COLUMN_NUMBER_OF_CONSECUTIVE_DAYS_BRUSHED_FOR_TREASUREAWARD + "," 
			+ COLUMN_SCORE + "," 
			+ COLUMN_SUPERSMILEAWARD + "," 
			+ COLUMN_TREASUREAWARD + "," 
			+ COLUMN_USERNAME 
			+ ");";

	/**
	 * As in the profiles statement, every column except _id has no declared type, so SQLite stores
	 * each value with the type it was written with.
	 */
	private static final String DATABASE_CREATE_TABLE_DENTAL_ACTIVITY = "CREATE TABLE "
			+ "DentalActivity"
			+ "("
			+ COLUMN_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_ACTIVITY_TYPE + "," + COLUMN_ACTIVITY_DATE
			+ "," + COLUMN_PROFILE_ID + ");";
	
	/**
	 * The promotion table links to a profile through profileID, and nothing in the schema enforces
	 * that link.
	 */
	private static final String DATABASE_CREATE_TABLE_PROMOTION = "CREATE TABLE "
			+ TABLE_PROMOTION
			+ "("
			+ COLUMN_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_PROFILE_ID + ","
			+COLUMN_PROMO_GUID + ","
			+ COLUMN_COINS_COLLECTED + ","
			+ COLUMN_ACTIVE_PARTICIPATION + ","
			+ COLUMN_VOUCHER_ID + ","
			+ COLUMN_ACHIEVED_GOAL + ","
			+ COLUMN_DATE_ISSUED + ","
			+ COLUMN_DATE_CREATED
			+ ");";
	
	

	/**
	 * The one connection used by insert, update, delete and getDatabase. After closeDB it stays
	 * closed until openDB reassigns it.
	 */
	private SQLiteDatabase database;
	
	private static DBHelper instance;

	/**
	 * synchronized keeps two threads from building two helpers. The inner getInstance call
	 * re-enters the same lock and returns the instance just assigned, so getWritableDatabase opens
	 * or creates the file here and may run onCreate or onUpgrade.
	 */
	public static synchronized DBHelper getInstance() {
		if (instance == null) {
			instance = new DBHelper(getAppContext());
			instance.database = getInstance().getWritableDatabase();
		}
		
		return instance;
	}
	
	 private static Context appContext;
		
		public static Context getAppContext() {
			// Falls back to the application-wide context from DttApplication when none has been
			// set.
			return (appContext == null) ? DttApplication.getContext()
					: appContext;
		}
		
		public static void setAppContext(Context appContext) {
			DBHelper.appContext = appContext;
		}
	
	/**
	 * Private, so getInstance is the only way to get a helper. The null cursor factory gives
	 * default cursors.
	 */
	private DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Returns the new row ID, or -1 when SQLiteDatabase.insert reports a failure. The transaction
	 * ends in finally, so an exception does not leave it open.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		long id = 0;
		
		database.beginTransaction();
		try {
			id = database.insert(table, nullColumnHack, values);
			database.setTransactionSuccessful();
		} finally {
			
			database.endTransaction();
		}
		
		return id;
	}

	public long delete(String table, String whereClause, String[] whereArgs) {
		// Runs without an explicit transaction and returns the affected row count from
		// SQLiteDatabase.delete.
		return getDatabase().delete(table, whereClause, whereArgs);
	}
	
	/**
	 * Uses the same pattern as insert: the transaction is marked successful only if the update
	 * does not throw; otherwise endTransaction rolls it back.
	 */
	public long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
	
		database.beginTransaction();
		try {
			database.update(table, values, whereClause, whereArgs);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		
		return 1;
	}
	
	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * Replaces the connection that insert, update, delete and getDatabase use with the helper's
	 * own, reopened after closeDB.
	 */
	public void openDB() {
		database = getWritableDatabase();
	}

	public void closeDB() {
		// After this, calls through the shared connection throw until openDB is called again.
		database.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v(CLASSNAME, "Creating database");
		// The three statements run in order. If one fails, the error is logged, the rest are
		// skipped, and the helper still records the database as created.
		try {
			db.execSQL(DATABASE_CREATE_TABLE_PROFILES);
			db.execSQL(DATABASE_CREATE_TABLE_DENTAL_ACTIVITY);	
			db.execSQL(DATABASE_CREATE_TABLE_PROMOTION);
			
		} catch (SQLException e) {
			Log.w(CLASSNAME, "Error creating database", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(CLASSNAME, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");

		
		// case 1 adds the promotion table and then falls through to default, so only a version 1
		// install changes. Existing profile and activity rows are kept.
		switch (oldVersion) {
			case 1:
				db.execSQL(DATABASE_CREATE_TABLE_PROMOTION);
			default:
				break;
		}	
			
	}	
}
