/*
 * Holds one logged brushing, flossing or rinsing event for a profile, with its kind, time and
 * database row id, and orders events by that time so lists can be sorted by date.
 */
package com.lorberex.dtt.model;

import org.joda.time.DateTime;

public class DMDentalActivity implements Comparable<DMDentalActivity> {

    public enum DentalActivityType{
        DentalActivityBrush,
        DentalActivityFloss,
        DentalActivityRinse
    }
    private long profileId;
    private DentalActivityType activityType;
    private DateTime activityDate;
    /**
     * Null until the row has been inserted; DMDentalActivityDAO uses that null to choose between
     * insert and update.
     */
    private Long id;

    /**
     * Null checks run in this order: a null other, or an other without a date, gives 1, so
     * dateless entries sort before dated ones. Only then is this entry's own date checked.
     * Otherwise Joda's DateTime comparison decides, e.g. 09:00 against 10:00 gives a negative
     * result.
     */
    @Override
    public int compareTo(DMDentalActivity otherDentalActivity) {
        DateTime otherActivityDate;
        int result;
        if(otherDentalActivity==null){
            result = 1;
        }else if(otherDentalActivity.getActivityDate()==null){
            result = 1;
        }else if(this.getActivityDate()==null){
            result = -1;
        }else{
            otherActivityDate= otherDentalActivity.getActivityDate();
            result = this.getActivityDate().compareTo(otherActivityDate);
        }
        return result;
    }
    /**
     * Writes the date into the activity passed in, not into this one.
     */
    public void setActivityDate(DMDentalActivity dentalActivity, DateTime value){
        dentalActivity.activityDate = value;

    }


    public long getProfile() {
        return profileId;
    }

    public void setProfile(long value) {
        this.profileId = value;
    }

    public DentalActivityType getActivityType() {
        return activityType;
    }

    public void setActivityType(DentalActivityType value) {
        this.activityType = value;
    }

    public DateTime getActivityDate() {
        return activityDate;
    }

    public void setActivityDate(DateTime value) {
        this.activityDate = value;
    }

    public Long getId() {
        return id;
    }
    public void setId(Long id){
        this.id = id;
    }
}
