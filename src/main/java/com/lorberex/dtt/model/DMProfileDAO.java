/*
 * Singleton that reads and writes player profiles in the Profiles table through DBHelper and
 * tracks which profile is the current user. Reads join each profile to its ZooPromotion row, if
 * any, and cursorToDMProfile turns each row into a DMProfile by column name; valuesForProfile does
 * the reverse for inserts and updates, with dates as epoch milliseconds. The allProfiles field
 * holds the list from the latest full read and is reset after creating, inserting or deleting a
 * profile. getCurrentUser falls back to the first stored profile when no user has been set, and
 * refreshDB reloads the current user from the table by name.
 */
package com.lorberex.dtt.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.lorberex.dtt.database.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class DMProfileDAO {

    private final static String CLASSNAME = "DMProfileDAO";
    private static DMProfileDAO _instance;
    /**
     * Column names matching the keys written by valuesForProfile; the reads in this class select
     * Profiles.* and look columns up by name.
     */
    private String[] allColumns = {"_id",
            "brushBirthDate",  //long
            "brushDurationSeconds",  //int
            "characterIdx",
            "coins",
            "createDate",
            "dailyBrushingEarnings",
            "dailyFlossingEarnings",
            "dailyRinsingEarnings",
            "lastDateFlossed",
            "dateOfLastHeartDeduction",
            "lastFoodPurchaseDate",
            "lastDateRinsed",
            "dateProfileAwardsChecked",
            "dateProfileStatusChecked",
            "gameLevel",
            "health",
            "healthyFoodItem",
            "healthyHeartAward",
            "numberOfConsecutiveDaysBrushed",
            "numberOfConsecutiveDaysBrushedForTreasureAward",
            "score",
            "superSmileAward",
            "treasureAward",
            "UserName",
    };
    List<DMProfile> allProfiles;
    /**
     * Profile chosen as the active player; null until set or until getCurrentUser fills it in.
     */
    private DMProfile currentUser;

    public synchronized static DMProfileDAO getInstance() {
        if (_instance == null) {
            _instance = new DMProfileDAO();
        }
        return _instance;
    }

    private void clearProfiles() {
        allProfiles = null;
    }

    /**
     * brushBirthDate and createDate are read without null checks, so both must be set before
     * saving.
     */
    private ContentValues valuesForProfile(DMProfile profile) {
        ContentValues values = new ContentValues();
        values.put("brushBirthDate", profile.getBrushBirthDate().getMillis());
        values.put("brushDurationSeconds",
                profile.getBrushDurationSeconds());
        values.put("characterIdx", profile.getCharacterIdx());
        values.put("coins", profile.getCoins());
        values.put("createDate", profile.getCreateDate().getMillis());
        values.put("dailyBrushingEarnings",
                profile.getDailyBrushingEarnings());
        values.put("dailyFlossingEarnings",
                profile.getDailyFlossingEarnings());
        values.put("dailyRinsingEarnings",
                profile.getDailyRinsingEarnings());

        // The six optional dates below are left out of the values when null; on an update that
        // leaves the stored column unchanged.
        if(profile.getLastDateFlossed()!=null)
            values.put("lastDateFlossed", profile.getLastDateFlossed().getMillis());

        if(profile.getDateOfLastHeartDeduction()!=null)
            values.put("dateOfLastHeartDeduction", profile.getDateOfLastHeartDeduction().getMillis());

        if(profile.getLastFoodPurchaseDate()!=null)
            values.put("lastFoodPurchaseDate", profile.getLastFoodPurchaseDate().getMillis());

        if(profile.getLastDateRinsed()!=null)
            values.put("lastDateRinsed", profile.getLastDateRinsed().getMillis());

        if(profile.getDateProfileAwardsChecked()!=null)
            values.put("dateProfileAwardsChecked", profile.getDateProfileAwardsChecked().getMillis());

        if(profile.getDateProfileStatusChecked()!=null)
            values.put("dateProfileStatusChecked", profile.getDateProfileStatusChecked().getMillis());

        values.put("gameLevel", profile.getGameLevel());
        values.put("health", profile.getHealth());
        values.put("healthyFoodItem",
                profile.getHealthyFoodItem());
        values.put("healthyHeartAward",
                profile.getHealthyHeartAward());
        values.put("numberOfConsecutiveDaysBrushed",
                profile.getNumberOfConsecutiveDaysBrushed());
        values.put("numberOfConsecutiveDaysBrushedForTreasureAward",
                profile.getNumberOfConsecutiveDaysBrushedForTreasureAward());
        values.put("score", profile.getScore());
        values.put("superSmileAward", profile.getSuperSmileAward());
        values.put("treasureAward", profile.getTreasureAward());
        values.put("UserName", profile.getUserName());
        return values;
    }



    /**
     * The new profile becomes the current user at once but has no id and no row until updateDB
     * inserts it.
     */
    public DMProfile createDMProfile() {

        DMProfile result = new DMProfile();
        result.setDefaults();
        this.setCurrentUser(result);
        clearProfiles();
        return result;
    }


    /**
     * Returns the first row whose UserName equals name, or null when none matches or the query
     * throws SQLException, which is logged and not rethrown.
     */
    public DMProfile getProfileByName(String name) throws SQLException {
        DMProfile result = null;
        Cursor cursor = null;
        try{
            // The name is bound through the ? placeholder, not joined into the SQL text. The left
            // outer join keeps profiles with no ZooPromotion row, whose promotion columns then
            // come back as SQL NULL.
            cursor = DBHelper.getInstance().getDatabase()
                    .rawQuery("Select Profiles.*, ZooPromotion.isParticipating, ZooPromotion.coinsCollected from Profiles LEFT OUTER JOIN ZooPromotion on Profiles._id = ZooPromotion.profileID WHERE UserName=?", new String[]{name});
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                result = cursorToDMProfile(cursor);
            }
        } catch (SQLException e)
        {
            Log.e(CLASSNAME, "query for dupe name failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Needs a current user; replaces it with a freshly read copy, or with null if no stored
     * profile has that name, after which getCurrentUser falls back to the first profile.
     */
    public void refreshDB() {
        DMProfile current = getCurrentUser();
        setCurrentUser(getProfileByName(current.getUserName()));
    }

    /**
     * Deletes by id only; currentUser is left as it was, even if it is the deleted profile.
     */
    public void deleteCurrentDMProfile(DMProfile profile) {
        DBHelper database = DBHelper.getInstance();
        database.delete("Profiles", "_id=" +profile.getId(), null);
        clearProfiles();
    }

    public void updateDB(DMProfile currentProfile) {
        DBHelper database = DBHelper.getInstance();
        ContentValues values = valuesForProfile(currentProfile);
        Long id = currentProfile.getId();

        // A null id means the profile was never stored: insert it, keep the returned value as its
        // id, and reset the list, which no longer holds every profile.
        if (id == null) {
            id = database.insert("Profiles", null, values);
            currentProfile.setId(id);
            clearProfiles();
        } else {
            database.update("Profiles", values, "_id=" + id, null);
        }
    }

    /**
     * Rebuilds the list on each call. The list is created before the query, so if reading fails
     * part way the exception is logged and the rows read so far are returned, possibly none.
     */
    public List<DMProfile> getAllProfiles() {
        Cursor c = null;
        DMProfile profile;
        allProfiles = new ArrayList<DMProfile>();

        try{
            c = DBHelper.getInstance().getDatabase()
                    .rawQuery("Select Profiles.*, ZooPromotion.isParticipating, ZooPromotion.coinsCollected from Profiles LEFT OUTER JOIN ZooPromotion on  Profiles._id = ZooPromotion.profileID", null);

            c.moveToFirst();
            while (!c.isAfterLast()) {
                profile = cursorToDMProfile(c);
                allProfiles.add(profile);
                c.moveToNext();
            }
        }
        catch(Exception e){
            Log.d(CLASSNAME, "failed to get profiles", e);
        } finally{
            // make sure to close the cursor
            if (c!=null) {
                c.close();
            }
        }
        return allProfiles;
    }


    /**
     * Runs the same joined query as getAllProfiles and likewise replaces allProfiles.
     */
    public List<DMProfile> getAllProfilesAndPromo() {
        Cursor c = null;
        DMProfile profile;

        allProfiles = new ArrayList<DMProfile>();

        try{
            c = DBHelper.getInstance().getDatabase()
                    .rawQuery("Select Profiles.*, ZooPromotion.isParticipating, ZooPromotion.coinsCollected from Profiles LEFT OUTER JOIN ZooPromotion on  Profiles._id = ZooPromotion.profileID", null);

            c.moveToFirst();
            while (!c.isAfterLast()) {
                profile = cursorToDMProfile(c);
                allProfiles.add(profile);
                c.moveToNext();
            }
        }
        catch(Exception e){
            Log.d(CLASSNAME, "failed to get profiles with promotion", e);
        } finally{
            // make sure to close the cursor
            if (c!=null) {
                c.close();
            }
        }
        return allProfiles;
    }
    public void setCurrentUser(DMProfile profile) {
        currentUser = profile;
    }
    /**
     * Reruns the full query and picks by position; an index outside 0 to size minus one throws
     * IndexOutOfBoundsException.
     */
    public void setCurrentUser(int profileNumber){
        setCurrentUser(getAllProfiles().get(profileNumber));
    }
    /**
     * With no stored profiles this still returns null.
     */
    public DMProfile getCurrentUser() {

        //defensive programming in case currentUser isn't set
        if(currentUser==null){
            List<DMProfile> profiles = _instance.getAllProfiles();
            if (profiles.size()>0) {
                setCurrentUser(profiles.get(0));
            }
        }

        return currentUser;
    }

    /**
     * indexOf matches by DMProfile.equals. A profile not found maps to 0 while any profile exists,
     * so -1 comes back only for an empty table; e.g. with three stored profiles and an unsaved
     * one, the result is 0. Each getAllProfiles call here runs the query again.
     */
    public int getIndexOfProfile(DMProfile profile) {
        int result = getAllProfiles().indexOf(profile);
        if(result==-1 && getAllProfiles().size()>0) result = 0;

        return result;
    }


    /**
     * Only 1 counts as true; null, 0, 2 or any other value gives false.
     */
    private boolean intToBoolean(Integer aInt){
        if(aInt==null){
            return false;
        } else {
            return aInt == 1 ? true : false;
        }
    }

    /**
     * 0 stands for no date, so a date stored as 0 reads back as null.
     */
    private DateTime longToDateTime(long aLong){
        if(aLong==0){
            return null;
        } else {
            return new DateTime(aLong);
        }
    }

    /**
     * Columns are found by name, so the column order of Profiles does not matter, but the cursor
     * must carry isParticipating and coinsCollected from the ZooPromotion join, as both queries
     * above provide.
     */
    private DMProfile cursorToDMProfile(Cursor cursor) {
        DMProfile result;

        result = new DMProfile();
        result.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        result.setBrushBirthDate(longToDateTime(cursor
                .getLong(cursor.getColumnIndex("brushBirthDate"))));
        result.setBrushDurationSeconds(cursor.getInt(cursor
                .getColumnIndex("brushDurationSeconds")));
        result.setCharacterIdx(cursor.getInt(cursor
                .getColumnIndex("characterIdx")));
        result.setCoins(cursor.getInt(cursor.getColumnIndex("coins")));
        result.setCreateDate(longToDateTime(cursor
                .getLong(cursor.getColumnIndex("createDate"))));
        result.setDailyBrushingEarnings(cursor.getInt(cursor
                .getColumnIndex("dailyBrushingEarnings")));
        result.setDailyFlossingEarnings(cursor.getInt(cursor
                .getColumnIndex("dailyFlossingEarnings")));
        result.setDailyRinsingEarnings(cursor.getInt(cursor
                .getColumnIndex("dailyRinsingEarnings")));
        result.setLastDateFlossed(longToDateTime(cursor
                .getLong(cursor.getColumnIndex("lastDateFlossed"))));
        result.setDateOfLastHeartDeduction(longToDateTime(cursor
                .getLong(cursor.getColumnIndex("dateOfLastHeartDeduction"))));
        result.setLastFoodPurchaseDate(longToDateTime(cursor
                .getLong(cursor.getColumnIndex("lastFoodPurchaseDate"))));
        result.setLastDateRinsed(longToDateTime(cursor
                .getLong(cursor.getColumnIndex("lastDateRinsed"))));
        result.setDateProfileAwardsChecked(longToDateTime(cursor
                .getLong(cursor.getColumnIndex("dateProfileAwardsChecked"))));
        result.setDateProfileStatusChecked(longToDateTime(cursor
                .getLong(cursor.getColumnIndex("dateProfileStatusChecked"))));
        result.setGameLevel(cursor.getInt(cursor
                .getColumnIndex("gameLevel")));
        result.setHealth(cursor.getInt(cursor.getColumnIndex("health")));
        // healthyFoodItem is stored as a number and turned back into a flag through intToBoolean.
        result.setHealthyFoodItem(intToBoolean(
                cursor.getInt(cursor.getColumnIndex("healthyFoodItem"))));
        result.setHealthyHeartAward(cursor.getInt(cursor
                .getColumnIndex("healthyHeartAward")));
        result.setNumberOfConsecutiveDaysBrushed(cursor.getInt(cursor
                .getColumnIndex("numberOfConsecutiveDaysBrushed")));
        result.setNumberOfConsecutiveDaysBrushedForTreasureAward(cursor
                .getInt(cursor.getColumnIndex("numberOfConsecutiveDaysBrushedForTreasureAward")));
        result.setScore(cursor.getInt(cursor.getColumnIndex("score")));
        result.setSuperSmileAward(cursor.getInt(cursor
                .getColumnIndex("superSmileAward")));
        result.setTreasureAward(cursor.getInt(cursor.getColumnIndex("treasureAward")));
        result.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
        // Any value above 0 marks an active participant; 0 or lower gives false.
        result.setIsActiveParticipant(cursor.getInt(cursor.getColumnIndex("isParticipating"))>0);
        result.setCoinsCollectedForAward(cursor.getInt(cursor.getColumnIndex("coinsCollected")));

        return result;
    }
}
