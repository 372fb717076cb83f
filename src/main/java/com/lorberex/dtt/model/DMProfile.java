/*
 * Holds one player's game profile and applies the game rules to it: coins, hearts (health), level,
 * award counts, brushing streaks, and the dates that drive the daily rules. Brushing, flossing and
 * rinsing events earn coins, capped per day in production. They also add to promo progress, and
 * brushing records activities through the dental-activity DAO. Brush dates from the last seven
 * days drive streak resets, awards and the character images chosen. Buying food spends coins and
 * adds hearts, leveling up at 100 hearts per level. checkAllProfilesForStats, run over all
 * profiles, deducts hearts for days without food and resets the daily counters once per day. Some
 * mutators save through the profile DAO at once; others leave saving to the caller.
 */
package com.lorberex.dtt.model;

import android.graphics.Bitmap;
import android.util.Log;

import com.lorberex.dtt.R;
import com.lorberex.dtt.manager.DataManager;
import com.lorberex.dtt.util.DateHelper;
import com.lorberex.dtt.util.DttApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class DMProfile  {

    private static final String CLASSNAME = "DMProfile";

    /**
     * Starting hearts for a new profile, and the value health is reset to on each level-up.
     */
    static int INITIAL_HEART_COUNT = 10;
    static int INITIAL_COIN_COUNT = 10;

    /**
     * Exponent applied to the health fraction in heartPercentComplete; being below 1 it lifts low
     * fractions, e.g. 0.4 is shown as about 0.53.
     */
    static double INITIAL_BOOST_FACTOR = .7;

    /**
     * A profile levels up when health reaches this times gameLevel, e.g. 200 hearts at level 2.
     */
    static int GAME_LEVEL_BASE_HEART_COUNT = 100;
    /**
     * Hearts lost per day without food is this times gameLevel, e.g. 15 per day at level 3.
     */
    static int HEART_DEDUCTION_PER_LEVEL = 5;

    static int TREASURE_AWARD_COINS_PER_LEVEL = 10;
    static int SUPER_SMILE_AWARD_COINS = 5;

    /**
     * Coins paid per completed brushing quadrant, flossing half or rinsing half; the same amount
     * is added to promo progress.
     */
    static int COINS_EARNED_FOR_BRUSHING_PER_QUADRANT = 1;
    static int COINS_EARNED_FOR_FLOSSING_PER_HALF = 1;
    static int COINS_EARNED_FOR_RINSING_PER_HALF = 1;

    /**
     * Compared with the dailyXEarnings counters, but the cap is only enforced in production
     * builds.
     */
    public static int MAX_EARNED_EVENTS_PER_DAY = 2;

    /**
     * Static, so one override serves every profile; while null, getProfileDao falls back to
     * DMProfileDAO.getInstance().
     */
    private static DMProfileDAO dmProfileDao;

    public enum ConsecutiveBrushAward {ConsecutiveBrushTreasureAward, ConsecutiveBrushSuperSmileAward, ConsecutiveBrushAwardHealthyFriend, ConsecutiveBrushAwardNone};

    private Long id;

    private DateTime brushBirthDate;
    private Integer brushDurationSeconds;
    private Integer characterIdx;
    private Integer coins;
    private DateTime createDate;
    /**
     * Completion events counted for the current day; checkAllProfilesForStats zeroes them on a new
     * day, and they are compared with MAX_EARNED_EVENTS_PER_DAY.
     */
    private Integer dailyBrushingEarnings;
    private Integer dailyFlossingEarnings;
    private Integer dailyRinsingEarnings;
    /**
     * Day the daily reset last ran, so checkAllProfilesForStats performs it at most once per day.
     */
    private DateTime dateProfileStatusChecked;
    private DateTime dateProfileAwardsChecked;
    /**
     * Start of the next heart-deduction span; set to now at the end of each deduction.
     */
    private DateTime dateOfLastHeartDeduction;
    private Set<DMDentalActivity> dentalActivity;
    private Integer gameLevel;
    private Integer health;
    /**
     * Set by the latest purchase: true when that item's heart value was 3 or more; required for
     * the good home-screen image after the creation day.
     */
    private boolean healthyFoodItem;
    private Integer healthyHeartAward;
    private DateTime lastDateFlossed;
    private DateTime lastDateRinsed;
    private DateTime lastFoodPurchaseDate;
    /**
     * Both streak counters rise once per new brush day and are zeroed when the latest recent brush
     * is not yesterday; the treasure counter also restarts at 0 after each treasure award.
     */
    private Integer numberOfConsecutiveDaysBrushed;
    private Integer numberOfConsecutiveDaysBrushedForTreasureAward;
    private Integer score;
    private Integer superSmileAward;
    private Integer treasureAward;
    private String UserName;
    private Boolean isActivePromoParticipant;
    private Integer coinsCollectedForAward;

    /**
     * Optional override; when null the shared DAO instance is used.
     */
    private DMDentalActivityDAO dmDentalActivityDao;

    /**
     * Profiles compare by database id only, so two profiles that both have a null id are equal;
     * classes must match exactly, so a subclass instance never equals a DMProfile.
     */
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        DMProfile other = (DMProfile) obj;
        return this.getId() == null ? other.getId() == null : this.getId().equals(other.getId());
    }

    /**
     * Returns 90 in production builds and 2 otherwise.
     */
    public static int getAgeOfOldBrush() {
        if (DttApplication.isProduction()) {
            return 90;
        }
        else {
            return 2;
        }
    }

    /**
     * Starting state: level 1 with 10 of the 100 hearts needed, 10 coins, and no streaks or
     * awards. The check dates are set to now, so a checkAllProfilesForStats on the creation day
     * neither deducts hearts nor resets counters.
     */
    public void setDefaults() {
        brushBirthDate=new DateTime();
        brushDurationSeconds = 120;
        coins = INITIAL_COIN_COUNT;
        createDate = new DateTime();
        dailyBrushingEarnings = 0;
        dailyFlossingEarnings = 0;
        dailyRinsingEarnings = 0;
        dateOfLastHeartDeduction = new DateTime();
        dateProfileAwardsChecked = new DateTime();
        dateProfileStatusChecked = new DateTime();
        gameLevel = 1;
        health = INITIAL_HEART_COUNT;
        healthyFoodItem = false;
        healthyHeartAward = 0;
        lastDateFlossed = null;
        lastDateRinsed = null;
        lastFoodPurchaseDate = null;
        numberOfConsecutiveDaysBrushed = 0;
        numberOfConsecutiveDaysBrushedForTreasureAward = 0;
        score=0;
        superSmileAward=0;
        treasureAward=0;
        characterIdx = 0;
    }

    /**
     * An equal balance counts as affordable, e.g. 5 coins buys an item costing 5.
     */
    public boolean canAffordItem(NourishmentItem obj) {
        return this.coins.intValue()>=obj.getCoinCost().intValue();
    }

    public void checkForConsecutiveBrushDaysReset() {
        DateTime yesterday = new DateTime().minusDays(1);
        // Streak counters reset whenever the latest brush was not yesterday, also when there was
        // no brush in the window (lastBrushedDate() is then null).
        if(!DateHelper.sameDayAs(this.lastBrushedDate(), yesterday)) {
            this.numberOfConsecutiveDaysBrushed = 0;
            this.numberOfConsecutiveDaysBrushedForTreasureAward = 0;
        }
    }

    /**
     * Daily maintenance over every stored profile. A heart deduction runs when none was done
     * today. The daily reset runs when status was not checked today, then stamps the check date.
     * Each profile is saved even if nothing changed, and refreshDB is called once at the end, only
     * when at least one profile exists.
     */
    public static void checkAllProfilesForStats() {
        List<DMProfile> allProfiles = DMProfile.getProfileDao().getAllProfiles();
        for(DMProfile profile : allProfiles) {
            if(!DateHelper.isToday(profile.dateOfLastHeartDeduction)) {
                profile.checkToDeductHeartHealthFromProfile();
            }
            if(!DateHelper.isToday(profile.dateProfileStatusChecked)) {
                // A profile created today keeps its counters, since they already belong to the
                // current day.
                if (!DateHelper.isToday(profile.getCreateDate())) {
                    profile.setDailyBrushingEarnings(0);
                    profile.setDailyFlossingEarnings(0);
                    profile.setDailyRinsingEarnings(0);
                }
                profile.checkForConsecutiveBrushDaysReset();
                profile.dateProfileStatusChecked = new DateTime();
            }
            DMProfile.getProfileDao().updateDB(profile);
        }
        if (allProfiles.size()>0) {
            DMProfile.getProfileDao().refreshDB();
        }
    }

    /**
     * Treasure is checked first, and the super-smile check runs only when no treasure was given,
     * so one call grants at most one award. The profile is saved whether or not an award was
     * given.
     */
    public ConsecutiveBrushAward checkForConsecutiveBrushAwards(){
        ConsecutiveBrushAward awardType = ConsecutiveBrushAward.ConsecutiveBrushAwardNone;

        if (checkIncreaseTreasureAward()) {
            awardType = ConsecutiveBrushAward.ConsecutiveBrushTreasureAward;
        } else if (checkIncreaseSuperSmileAward()) {
            awardType = ConsecutiveBrushAward.ConsecutiveBrushSuperSmileAward;
        }

        this.getProfileDao().updateDB(this);

        return awardType;
    }

    /**
     * Pays when seven brush activities fall within the last seven days and the streak is a
     * multiple of 7, e.g. a streak of 14. It adds 5 coins and one super-smile award, but does not
     * save.
     */
    public boolean checkIncreaseSuperSmileAward() {
        boolean rv=false;

        int brushDayCount=this.currentWeeksBrushDates().size();
        if (brushDayCount==7) {
            if (this.numberOfConsecutiveDaysBrushed % 7 == 0) {
                this.coins += SUPER_SMILE_AWARD_COINS;
                this.superSmileAward += 1;
                rv=true;
            }
        }

        return rv;
    }

    /**
     * e.g. 30 coins at level 3.
     */
    public Integer treasureAwardCoinsForLevel() {
        return gameLevel*TREASURE_AWARD_COINS_PER_LEVEL;
    }

    /**
     * Pays only when the treasure streak equals the level's target: 4 days at level 1, 5 at level
     * 2, 6 at level 3. No other level has a target, so it returns false there. On payout the
     * streak restarts at 0; the profile is not saved here.
     */
    public boolean checkIncreaseTreasureAward() {
        boolean rv=false;
        Integer consecutiveDaysBrushedForTreasure = this.numberOfConsecutiveDaysBrushedForTreasureAward;
        // This local shadows the coins field; the award is added to this.coins below.
        Integer coins = treasureAwardCoinsForLevel();
        Integer level = this.gameLevel;

        if (  (consecutiveDaysBrushedForTreasure==4 && level==1) ||
              (consecutiveDaysBrushedForTreasure==5 && level==2) ||
              (consecutiveDaysBrushedForTreasure==6 && level==3) ){
            rv = true;
        }

        if (rv) {
            this.coins += coins;
            this.treasureAward += 1;
            this.numberOfConsecutiveDaysBrushedForTreasureAward = 0;
        }
        return rv;
    }

    /**
     * Deducts gameLevel times 5 hearts per day counted, floored at 0. It returns early when food
     * was bought yesterday or a deduction already ran today. With food on record and bought after
     * the last deduction, counting runs from the purchase date to yesterday. Example: level 2,
     * health 50, never fed, daysBetween giving 3 leads to 50 - 10*3 = 20.
     */
    public void checkToDeductHeartHealthFromProfile() {
        DateTime today = new DateTime();
        DateTime yesterday = new DateTime().minusDays(1);
        if (DateHelper.sameDayAs(yesterday, this.lastFoodPurchaseDate) || DateHelper.sameDayAs(today, this.dateOfLastHeartDeduction) ) {
            // Don't do anything until day change happens
            return;
        } else if (this.lastFoodPurchaseDate == null) {
            // Never fed: every day since the last deduction is charged.
            int daysSinceLastHeartDeductionDate = DateHelper.daysBetween(this.dateOfLastHeartDeduction, today);
            int deductionValue = gameLevel * HEART_DEDUCTION_PER_LEVEL;
            int endingHealth = health - (deductionValue * daysSinceLastHeartDeductionDate);
            if (endingHealth < 0) {
                health = 0;
            } else {
                health = endingHealth;
            }
        } else {
            int daysSinceLastHeartDeductionDate;
            if (this.dateOfLastHeartDeduction.isBefore(this.lastFoodPurchaseDate)) {
                // start at the date of the last food they ate and deduct based on # of days it's been
                daysSinceLastHeartDeductionDate = DateHelper.daysBetween(this.lastFoodPurchaseDate, yesterday);
            } else {
                // Food bought before the last deduction: the span runs from that deduction to
                // today, as in the never-fed case.
                daysSinceLastHeartDeductionDate = DateHelper.daysBetween(this.dateOfLastHeartDeduction, today);
            }
            int deductionValue = gameLevel * HEART_DEDUCTION_PER_LEVEL;
            int endingHealth = health - (deductionValue * daysSinceLastHeartDeductionDate);
            if (endingHealth <= 0) {
                health = 0;
            } else {
                health -= (deductionValue * daysSinceLastHeartDeductionDate);
            }
        }

        // Stamping today makes a second call on the same day return at the first check.
        this.dateOfLastHeartDeduction = today;
    }

    /**
     * Health restarts at 10 rather than carrying surplus over, the next threshold rises by 100,
     * and the profile is saved at once.
     */
    public void levelUp() {
        gameLevel += 1;
        health = INITIAL_HEART_COUNT;
        healthyHeartAward += 1;
        this.getProfileDao().updateDB(this);
    }

    /**
     * Reaching the threshold exactly is enough, e.g. at level 1 with 95 hearts a 5-heart item
     * gives 100 and moves to level 2 with 10 hearts.
     */
    public void addItemsHealth(NourishmentItem item) {
        health +=item.getHeartValue();
        if (health >= GAME_LEVEL_BASE_HEART_COUNT * gameLevel) {
            levelUp();
        }
    }

    /**
     * Fraction of the current level's threshold, e.g. 40 hearts at level 1 gives 0.4.
     */
    public float healthPercentComplete() {
        float progress=(float)health/(float)(GAME_LEVEL_BASE_HEART_COUNT * gameLevel);
        return progress;
    }

    /**
     * Raises the fraction to the 0.7 power, e.g. 0.4 becomes about 0.53, while 0 and 1 stay
     * unchanged.
     */
    public double heartPercentComplete() {
        return Math.pow(healthPercentComplete(), INITIAL_BOOST_FACTOR);
    }

    /**
     * Health is added before coins are deducted, so a level-up inside addItemsHealth saves the
     * profile before the coin deduction and purchase date below are applied. This method does not
     * save itself. An unaffordable item changes nothing and only logs a warning.
     */
    public void purchaseItem(NourishmentItem item) {
        if ( canAffordItem(item) ) {
            addItemsHealth(item);
            coins -= item.getCoinCost();
            lastFoodPurchaseDate = new DateTime();
            healthyFoodItem = item.getHeartValue() >= 3;
        } else {
            Log.w(CLASSNAME, "Trying to buy item you can't afford: " + UserName);
        }
    }

    /**
     * Caps the result at 99, e.g. a 150-day-old brush reports 99.
     */
    public int getBrushAgeInDays() {
        DateTime todayDate = new DateTime();
        int brushAge = DateHelper.daysBetween(this.getBrushBirthDate(), todayDate);
        if (brushAge >= 100) {
            brushAge = 99;
        }

        return brushAge;
    }

    public List<DateTime> currentWeeksBrushDates() {
        return currentWeeksEventDates(DMDentalActivity.DentalActivityType.DentalActivityBrush);
    }

    /**
     * Returns the most recent brush date.
     *
     * @return Most recent brush date.
     */
    public DateTime lastBrushedDate() {
        // Takes the last entry of the sorted window list; null when no brush falls in the last
        // seven days, even if older brushes exist.
        DateTime lastBrushDate = null;

        List<DateTime> brushDates = currentWeeksBrushDates();
        if (brushDates.size() > 0) {
            lastBrushDate = brushDates.get(brushDates.size()-1);
        }

        return lastBrushDate;
    }

    /**
     * Read through the dental-activity DAO on each call; the dentalActivity field is not
     * consulted.
     */
    public List<DMDentalActivity> getAllDentalActivitiesForProfile() {
        return getDentalActivityDao().lazyGetAllDentalActivities(this);
    }

    /**
     * Sorts activities in their natural order, then keeps those of the given type strictly after
     * now minus seven days. This is a rolling 168-hour window, not a calendar week. Joda's
     * compareTo returns exactly 1 for a later instant.
     */
    public List<DateTime> currentWeeksEventDates(DMDentalActivity.DentalActivityType type) {
        List<DMDentalActivity> dentalActivities = getAllDentalActivitiesForProfile();
        Collections.sort(dentalActivities);
        List<DateTime> dates = new ArrayList<DateTime>();

        DateTime sevenDaysAgo = new DateTime().minusDays(7);
        for(DMDentalActivity activity : dentalActivities) {
            if(activity.getActivityDate().compareTo(sevenDaysAgo) == 1 && activity.getActivityType() == type) { // if it's after sevenDaysAgo...
                dates.add(activity.getActivityDate());
            }
        }

        return dates;
    }

    /**
     * True only on the creation day and only while no brush falls in the window.
     */
    public boolean brandNewCharacterNeverBrushed() {
        return (this.lastBrushedDate()==null) && DateHelper.isToday(this.createDate);
    }

    /**
     * A null date counts from createDate, e.g. a never-fed profile created 4 days ago reports 4.
     */
    public int daysWithoutForDate(DateTime providedDate) {
        DateTime todayDate = new DateTime();
        int daysWithout = 0;

        if (providedDate != null) {
            daysWithout = DateHelper.daysBetween(providedDate, todayDate);
        } else {
            daysWithout = DateHelper.daysBetween(this.createDate, todayDate);
        }
        return daysWithout;
    }

    /**
     * With no brush in the last seven days, lastBrushedDate is null, so the count runs from
     * createDate instead.
     */
    public int daysWithoutBrushing() {
        return daysWithoutForDate(this.lastBrushedDate());
    }

    public int daysWithoutFeeding() {
        return daysWithoutForDate(this.lastFoodPurchaseDate);
    }

    public String daysWithoutBrushingString() {
        return Integer.valueOf(daysWithoutBrushing()).toString();
    }

    public String daysWithoutFeedingString() {
        return Integer.valueOf(daysWithoutFeeding()).toString();
    }

    /**
     * Rules are tried in order. Created today is always good; brushed and fed today with a healthy
     * last item is good; both 3 or more days overdue is poor. Anything else is average, e.g.
     * brushed today but unfed for 3 days. isBlink picks the blink frame of the same state.
     */
    public Bitmap getImageForHomeScreen(boolean isBlink) {
        int daysWithoutBrushing = daysWithoutBrushing();
        int daysWithoutFeeding = daysWithoutFeeding();
        if (DateHelper.isToday(createDate)) {
            if(isBlink) {
                return getCharacter().getGoodHealthBlinkImage();
            } else {
                return getCharacter().getGoodHealthImage();
            }
        } else if (daysWithoutBrushing == 0 && daysWithoutFeeding == 0 && healthyFoodItem == true) {
            if(isBlink) {
                return getCharacter().getGoodHealthBlinkImage();
            } else {
                return getCharacter().getGoodHealthImage();
            }
        } else if (daysWithoutBrushing >= 3 && daysWithoutFeeding >= 3) {
            if(isBlink) {
                return getCharacter().getPoorHealthBlinkImage();
            } else {
                return getCharacter().getPoorHealthImage();
            }
        } else { // all other cases are average health
            if(isBlink) {
                return getCharacter().getAverageHealthBlinkImage();
            } else {
                return getCharacter().getAverageHealthImage();
            }
        }
    }

    /**
     * A new character that has not brushed gets the good image; otherwise brushed today is good, 3
     * or more days is dirty, and 1 or 2 days is ok.
     */
    public Bitmap getImageForTeethStatus() {
        Integer daysWithoutBrushing = daysWithoutBrushing();
        if (this.brandNewCharacterNeverBrushed()) {
            return getCharacter().getGoodTeethStatusImage();
        } else if (daysWithoutBrushing == 0) {
            return getCharacter().getGoodTeethStatusImage();
        } else if (daysWithoutBrushing >= 3) {
            return getCharacter().getDirtyTeethStatusImage();
        } else {
            return getCharacter().getOkTeethStatusImage();
        }
    }

    /**
     * A repeat brush on the same day only increments dailyBrushingEarnings. The first brush of a
     * day creates and stores a brush activity, extends both streaks and sets daily earnings to 1.
     * The profile is saved either way.
     */
    public void userCompletedBrushing() {
        DateTime lastBrushedDate = lastBrushedDate();
        if (lastBrushedDate != null && DateHelper.isToday(lastBrushedDate)) {
            this.dailyBrushingEarnings += 1;
        } else {
            DMDentalActivity activity = getDentalActivityDao().createDentalActivity(this, DMDentalActivity.DentalActivityType.DentalActivityBrush);
            getDentalActivityDao().updateDentalActivity(activity);
            activity.setActivityType(DMDentalActivity.DentalActivityType.DentalActivityBrush);
            this.numberOfConsecutiveDaysBrushed += 1;
            this.numberOfConsecutiveDaysBrushedForTreasureAward += 1;
            this.dailyBrushingEarnings = 1;
        }

        DMProfile.getProfileDao().updateDB(this);
    }

    /**
     * Static override when set, otherwise DMProfileDAO.getInstance().
     */
    private static DMProfileDAO getProfileDao() {
        if (DMProfile.dmProfileDao == null) {
            return DMProfileDAO.getInstance();
        }
        return DMProfile.dmProfileDao;
    }

    /**
     * Writes the static field, so it changes the DAO for all profiles, not just this one.
     */
    public void setProfileDao(DMProfileDAO dmProfileDao) {
        DMProfile.dmProfileDao = dmProfileDao;
    }

    /**
     * Per-instance override when set, otherwise DMDentalActivityDAO.getInstance().
     */
    private DMDentalActivityDAO getDentalActivityDao() {
        if (this.dmDentalActivityDao == null) {
            return DMDentalActivityDAO.getInstance();
        }
        return this.dmDentalActivityDao;
    }

    public void setDentalActivityDao(DMDentalActivityDAO dmDentalActivityDao) {
        this.dmDentalActivityDao = dmDentalActivityDao;
    }

    /**
     * Same-day completions increment dailyFlossingEarnings and the first of a day sets it to 1;
     * then lastDateFlossed becomes now and the profile is saved.
     */
    public void userCompletedFlossing() {
        if (lastDateFlossed != null && DateHelper.isToday(lastDateFlossed)) {
            this.dailyFlossingEarnings += 1;
        } else {
            this.dailyFlossingEarnings = 1;
        }

        lastDateFlossed = new DateTime();

        DMProfile.getProfileDao().updateDB(this);
    }

    /**
     * Same counting as userCompletedFlossing, applied to rinsing and lastDateRinsed.
     */
    public void userCompletedRinsing() {
        if(lastDateRinsed != null && DateHelper.isToday(lastDateRinsed)) {
            this.dailyRinsingEarnings += 1;
        } else {
            this.dailyRinsingEarnings = 1;
        }

        lastDateRinsed = new DateTime();

        DMProfile.getProfileDao().updateDB(this);
    }

    /**
     * Adds one coin and matching promo progress per quadrant, without saving the profile. In
     * production it pays nothing once a brush is recorded today and dailyBrushingEarnings has
     * reached the cap; outside production there is no cap.
     */
    public void userFinishedBrushingQuadrant() {
        if (DttApplication.isProduction()) {
            DateTime lastBrushedDate = lastBrushedDate();
            if(DateHelper.isToday(lastBrushedDate)){
                if (dailyBrushingEarnings >= MAX_EARNED_EVENTS_PER_DAY) {
                    return;  // don't increment if they exceed max count
                }
            }
        }
        this.coins += COINS_EARNED_FOR_BRUSHING_PER_QUADRANT;
        this.updateProfilePromoAwardCount(COINS_EARNED_FOR_BRUSHING_PER_QUADRANT);
    }

    /**
     * Same cap rule as brushing quadrants, keyed on lastDateFlossed and dailyFlossingEarnings.
     */
    public void userFinishedFlossingHalf() {
        if (DttApplication.isProduction()) {
            if(DateHelper.isToday(lastDateFlossed)){
                if (dailyFlossingEarnings >= MAX_EARNED_EVENTS_PER_DAY) {
                    return; // don't increment if they exceed max count
                }
            }
        }
        this.coins += COINS_EARNED_FOR_FLOSSING_PER_HALF;
        this.updateProfilePromoAwardCount(COINS_EARNED_FOR_FLOSSING_PER_HALF);
    }

    /**
     * Same cap rule, keyed on lastDateRinsed and dailyRinsingEarnings.
     */
    public void userFinishedRinsingHalf() {
        if (DttApplication.isProduction()) {
            if(DateHelper.isToday(lastDateRinsed)){
                if (dailyRinsingEarnings >= MAX_EARNED_EVENTS_PER_DAY) {
                    return; // don't increment if they exceed max count
                }
            }
        }
        Log.i(CLASSNAME, "RINSING HALF COMPLETE");
        this.coins += COINS_EARNED_FOR_RINSING_PER_HALF;
        this.updateProfilePromoAwardCount(COINS_EARNED_FOR_RINSING_PER_HALF);
    }

    public DateTime getBrushBirthDate() {
        return brushBirthDate;
    }

    public void setBrushBirthDate(DateTime brushBirthDate) {
        this.brushBirthDate = brushBirthDate;
    }

    public Integer getBrushDurationSeconds() {
        return brushDurationSeconds;
    }

    public void setBrushDurationSeconds(Integer brushDurationSeconds) {
        this.brushDurationSeconds = brushDurationSeconds;
    }

    /**
     * Looks up the character definition by index through DataManager on every call.
     */
    public DttCharacter getCharacter() {
        return DataManager.getInstance().getCharacter(this.getCharacterIdx());
    }
    public Integer getCharacterIdx() {
        return characterIdx;
    }

    public void setCharacterIdx(Integer characterIdx) {
        this.characterIdx = characterIdx;
    }

    public Integer getCoins() {
        return coins;
    }

    public void setCoins(Integer coins) {
        this.coins = coins;
    }

    public DateTime getCreateDate() {
        return createDate;
    }

    public void setCreateDate(DateTime createDate) {
        this.createDate = createDate;
    }

    public Integer getDailyBrushingEarnings() {
        return dailyBrushingEarnings;
    }

    /**
     * Always false outside production, matching the uncapped earning there.
     */
    public boolean isDailyBrushingEarningsMaxed() {
        return (DttApplication.isProduction() && dailyBrushingEarnings >= MAX_EARNED_EVENTS_PER_DAY);
    }

    public void setDailyBrushingEarnings(Integer dailyBrushingEarnings) {
        this.dailyBrushingEarnings = dailyBrushingEarnings;
    }

    public Integer getDailyFlossingEarnings() {
        return dailyFlossingEarnings;
    }

    public boolean isDailyFlossingEarningsMaxed() {
        return (DttApplication.isProduction() && dailyFlossingEarnings >= MAX_EARNED_EVENTS_PER_DAY);
    }

    public void setDailyFlossingEarnings(Integer dailyFlossingEarnings) {
        this.dailyFlossingEarnings = dailyFlossingEarnings;
    }

    public Integer getDailyRinsingEarnings() {
        return dailyRinsingEarnings;
    }

    public boolean isDailyRinsingEarningsMaxed() {
        return (DttApplication.isProduction() && dailyRinsingEarnings >= MAX_EARNED_EVENTS_PER_DAY);
    }

    public void setDailyRinsingEarnings(Integer dailyRinsingEarnings) {
        this.dailyRinsingEarnings = dailyRinsingEarnings;
    }

    public DateTime getDateProfileStatusChecked() {
        return dateProfileStatusChecked;
    }

    public void setDateProfileStatusChecked(DateTime dateProfileStatusChecked) {
        this.dateProfileStatusChecked = dateProfileStatusChecked;
    }

    public DateTime getDateProfileAwardsChecked() {
        return dateProfileAwardsChecked;
    }

    public void setDateProfileAwardsChecked(DateTime dateProfileAwardsChecked) {
        this.dateProfileAwardsChecked = dateProfileAwardsChecked;
    }

    public DateTime getDateOfLastHeartDeduction() {
        return dateOfLastHeartDeduction;
    }

    public void setDateOfLastHeartDeduction(DateTime dateOfLastHeartDeduction) {
        this.dateOfLastHeartDeduction = dateOfLastHeartDeduction;
    }

    public Set<DMDentalActivity> getDentalActivity() {
        return dentalActivity;
    }

    public void setDentalActivity(Set<DMDentalActivity> dentalActivity) {
        this.dentalActivity = dentalActivity;
    }

    public Integer getGameLevel() {
        return gameLevel;
    }

    public void setGameLevel(Integer gameLevel) {
        this.gameLevel = gameLevel;
    }

    public Integer getHealth() {
        return health;
    }

    public void setHealth(Integer health) {
        this.health = health;
    }

    public boolean getHealthyFoodItem() {
        return healthyFoodItem;
    }

    public void setHealthyFoodItem(boolean healthyFoodItem) {
        this.healthyFoodItem = healthyFoodItem;
    }

    public Integer getHealthyHeartAward() {
        return healthyHeartAward;
    }

    public void setHealthyHeartAward(Integer healthyHeartAward) {
        this.healthyHeartAward = healthyHeartAward;
    }

    public DateTime getLastDateFlossed() {
        return lastDateFlossed;
    }

    public void setLastDateFlossed(DateTime lastDateFlossed) {
        this.lastDateFlossed = lastDateFlossed;
    }

    public DateTime getLastDateRinsed() {
        return lastDateRinsed;
    }

    public void setLastDateRinsed(DateTime lastDateRinsed) {
        this.lastDateRinsed = lastDateRinsed;
    }

    public DateTime getLastFoodPurchaseDate() {
        return lastFoodPurchaseDate;
    }

    public void setLastFoodPurchaseDate(DateTime lastFoodPurchaseDate) {
        this.lastFoodPurchaseDate = lastFoodPurchaseDate;
    }

    public Integer getNumberOfConsecutiveDaysBrushed() {
        return numberOfConsecutiveDaysBrushed;
    }

    public void setNumberOfConsecutiveDaysBrushed(Integer numberOfConsecutiveDaysBrushed) {
        this.numberOfConsecutiveDaysBrushed = numberOfConsecutiveDaysBrushed;
    }

    public Integer getNumberOfConsecutiveDaysBrushedForTreasureAward() {
        return numberOfConsecutiveDaysBrushedForTreasureAward;
    }

    public void setNumberOfConsecutiveDaysBrushedForTreasureAward(Integer numberOfConsecutiveDaysBrushedForTreasureAward) {
        this.numberOfConsecutiveDaysBrushedForTreasureAward = numberOfConsecutiveDaysBrushedForTreasureAward;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getSuperSmileAward() {
        return superSmileAward;
    }

    public void setSuperSmileAward(Integer superSmileAward) {
        this.superSmileAward = superSmileAward;
    }

    public Integer getTreasureAward() {
        return treasureAward;
    }

    public void setTreasureAward(Integer treasureAward) {
        this.treasureAward = treasureAward;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getIsActiveParticipant() {
        return isActivePromoParticipant;
    }

    public void setIsActiveParticipant(Boolean isActivePromoParticipant) {
        this.isActivePromoParticipant = isActivePromoParticipant;
    }

    public Integer getCoinsCollectedForAward() {
        return coinsCollectedForAward;
    }

    public void setCoinsCollectedForAward(Integer coinsCollectedForAward) {
        this.coinsCollectedForAward = coinsCollectedForAward;
    }

    /**
     * Fetched from DMPromoActivityDAO on every call; updateProfilePromoAwardCount treats null as
     * no promo.
     */
    public DMPromoActivity getPromoActivity() {
        return DMPromoActivityDAO.getInstance().getPromoActivityForProfile(this);
    }

    /**
     * Adds earned coins to the promo total only while the profile participates and has not
     * achieved the goal. The total is clamped at the goal read from resources, e.g. a goal of 20
     * with 18 collected plus 5 stores 20. achievedGoal is not changed here.
     */
    public void updateProfilePromoAwardCount(final Integer addToCoinsEarned) {
        DMPromoActivity promoActivity = this.getPromoActivity();
        if (promoActivity != null
                && promoActivity.getIsParticipating() && promoActivity.getAchievedGoal() == false) {
            int currentScore = promoActivity.getCoinsCollected();
            int newScore = currentScore + addToCoinsEarned;
            int goalScore = DttApplication.getContext().getResources().getInteger(R.integer.promotion_goal);
            if ( newScore > goalScore ) {
                // max out score at goal
                newScore = goalScore;
            }
            promoActivity.setCoinsCollected(newScore);

            DMPromoActivityDAO.getInstance().updateDB(promoActivity);
        }
    }

    /**
     * Shifts every stored date back by daysToAge days, so the profile behaves as if that much time
     * had passed. Each activity is saved through the DAO, but the profile's own fields change only
     * in memory, and the caller must save them.
     */
    public void ageProfile(int daysToAge) {

        //age activities
        List<DMDentalActivity> activities = this.getAllDentalActivitiesForProfile();
        for(DMDentalActivity activity : activities) {
            activity.setActivityDate(this.ageDate(activity.getActivityDate(), daysToAge));
            this.getDentalActivityDao().updateDentalActivity(activity);
        }

        //age dates on profile
        this.lastDateFlossed = this.ageDate(this.lastDateFlossed, daysToAge);
        this.lastDateRinsed = this.ageDate(this.lastDateRinsed, daysToAge);
        this.lastFoodPurchaseDate = this.ageDate(this.lastFoodPurchaseDate, daysToAge);
        this.dateProfileStatusChecked = this.ageDate(this.dateProfileStatusChecked, daysToAge);
        this.dateProfileAwardsChecked = this.ageDate(this.dateProfileAwardsChecked, daysToAge);
        this.dateOfLastHeartDeduction = this.ageDate(this.dateOfLastHeartDeduction, daysToAge);
        this.brushBirthDate = this.ageDate(this.brushBirthDate, daysToAge);
        this.createDate = this.ageDate(this.createDate, daysToAge);
    }

    /**
     * Null dates stay null, so unset dates such as a never-flossed lastDateFlossed remain unset.
     */
    private DateTime ageDate(DateTime date, int days) {
        if(date != null) {
            date = date.minusDays(days);
        }

        return date;
    }

}
