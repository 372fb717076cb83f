/*
 * Singleton that moves dental activity records between DMDentalActivity objects and the
 * DentalActivity table through DBHelper. New activities are built in memory with the current time
 * and then saved by updateDentalActivity, which inserts when the id is null and stores the
 * returned value as the id, or updates the row otherwise. Reads fetch every row and keep those
 * whose profile id matches. Rows map to objects by the column positions of allColumns, and values
 * are written with the date as epoch milliseconds and the type as its enum name.
 */
package com.lorberex.dtt.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorberex.dtt.database.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class DMDentalActivityDAO {

    private static DMDentalActivityDAO _instance;
    /**
     * cursorToDentalActivity reads by position, so this order must match the indexes 0 to 3 used
     * there.
     */
    private String[] allColumns = {
            "_id",
            "activityDate",
            "activityType",
            "profileID"
    };
    List<DMDentalActivity> allDentalActivity;

    public synchronized static DMDentalActivityDAO getInstance() {
        if (_instance == null) {
            _instance = new DMDentalActivityDAO();
        }
        return _instance;
    }

    /**
     * The result is not stored until it is passed to updateDentalActivity.
     */
    public DMDentalActivity createDentalActivity(DMProfile currentProfile, DMDentalActivity.DentalActivityType activityType){

        DMDentalActivity result = new DMDentalActivity();
        result.setActivityType(activityType);
        result.setProfile(currentProfile.getId());
        result.setActivityDate(new DateTime());

        return result;
    }

    public List<DMDentalActivity> lazyGetAllDentalActivities(DMProfile currentProfile) {

        DBHelper database;
        Cursor c;
        DMDentalActivity activity;

        // Each call replaces the list held in the field with a fresh one.
        allDentalActivity = new ArrayList<DMDentalActivity>();
        database = DBHelper.getInstance();

        // Reads rows for all profiles; the profile filter is applied in the loop below.
        c = database.getDatabase()
            .query(true, "DentalActivity", allColumns, null, null, null, null, null, null);
        c.moveToFirst();

        while (!c.isAfterLast()) {
            activity = cursorToDentalActivity(c);
            if (currentProfile.getId() == activity.getProfile()) {
                allDentalActivity.add(activity);
            }
            c.moveToNext();
        }

        c.close();
        return allDentalActivity;
    }

    public void deleteDentalActivity(DMDentalActivity activity) {
        DBHelper database = DBHelper.getInstance();
        database.delete("DentalActivity",
                "_id=" + activity.getId(), null);
    }

    public void updateDentalActivity(DMDentalActivity dentalActivity) {
        DBHelper database = DBHelper.getInstance();
        ContentValues values = valuesForActivity(dentalActivity);

        Long id = dentalActivity.getId();

        // A null id marks an activity not yet stored; the value returned by insert is kept as its
        // id so a later save updates that row instead of adding another.
        if (id == null) {
            id = database.insert("DentalActivity",
                    null, values);
            dentalActivity.setId(id);
        } else {
            database.update("DentalActivity", values,
                    "_id=" + id, null);
        }
    }

    private DMDentalActivity cursorToDentalActivity(Cursor cursor) {
        DMDentalActivity dentalActivity = new DMDentalActivity();
        dentalActivity.setId(cursor.getLong(0));
        dentalActivity.setActivityDate(new DateTime(cursor.getLong(1)));
        // valueOf throws IllegalArgumentException if the stored text is not one of the enum
        // constant names.
        dentalActivity.setActivityType(DMDentalActivity.DentalActivityType.valueOf(cursor.getString(2)));
        dentalActivity.setProfile(cursor.getLong(3));
        return dentalActivity;
    }

    private ContentValues valuesForActivity(DMDentalActivity dentalActivity) {
        ContentValues values = new ContentValues();
        // Both the type and the date must be non-null here, as methods are called on them
        // directly.
        values.put("activityType", dentalActivity.getActivityType()
                .toString());
        values.put("activityDate", dentalActivity.getActivityDate().getMillis());
        values.put("profileID", dentalActivity.getProfile());

        return values;
    }
}
