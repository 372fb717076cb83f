/*
 * Holds one process-wide set of boolean flags about brushing, flossing and rinsing progress and
 * about purchases, reached through a lazily created singleton. Each flag starts false and has its
 * own getter and setter, and setAllToFalse returns every flag to that starting value. Only
 * creation of the instance is guarded by a lock; the flags themselves are plain fields read and
 * written without synchronization.
 */
package com.lorberex.dtt.util;

public class AppInformation {
    private static AppInformation instance = null;
    /**
     * Tag string handed out by getClassname rather than used inside this class.
     */
    private static final String CLASSNAME = "DataManager";

    ///////////////////
    // Member variables
    ///////////////////
    private boolean purchasedNourishmentItem = false;
    private boolean brushingCompleted = false;
    private boolean flossingCompleted = false;
    private boolean rinsingCompleted = false;
    private boolean isCurrentlyRinsing = false;
    private boolean isCurrentlyFlossing = false;
    private boolean isFoodPurchased = false;
    private boolean brushingJustCompleted = false;


    //////////////////////////////
    // Helpers, getters, setters
    //////////////////////////////

    public static synchronized AppInformation getInstance() {
        if(instance == null) {
            instance = new AppInformation();
        }
        return instance;
    }

    public static String getClassname() {
        return CLASSNAME;
    }

    public boolean isPurchasedNourishmentItem() {
        return purchasedNourishmentItem;
    }

    public void setPurchasedNourishmentItem(boolean purchasedNourishmentItem) {
        this.purchasedNourishmentItem = purchasedNourishmentItem;
    }

    public boolean getBrushingCompleted() {
        return brushingCompleted;
    }

    public void setBrushingCompleted(boolean brushingCompleted) {
        this.brushingCompleted = brushingCompleted;
    }

    public boolean getFlossingCompleted() {
        return flossingCompleted;
    }

    public void setFlossingCompleted(boolean flossingCompleted) {
        this.flossingCompleted = flossingCompleted;
    }

    public boolean getRinsingCompleted() {
        return rinsingCompleted;
    }

    public void setRinsingCompleted(boolean rinsingCompleted) {
        this.rinsingCompleted = rinsingCompleted;
    }

    public boolean isCurrentlyRinsing() {
        return isCurrentlyRinsing;
    }

    public void setCurrentlyRinsing(boolean currentlyRinsing) {
        isCurrentlyRinsing = currentlyRinsing;
    }

    public boolean isCurrentlyFlossing() {
        return isCurrentlyFlossing;
    }

    public void setCurrentlyFlossing(boolean currentlyFlossing) {
        isCurrentlyFlossing = currentlyFlossing;
    }

    /**
     * Resets all eight flags, including the in-progress and just-completed ones, leaving the
     * object in the same state as a newly created instance.
     */
    public void setAllToFalse() {
        this.brushingCompleted = false;
        this.flossingCompleted = false;
        this.purchasedNourishmentItem = false;
        this.rinsingCompleted = false;
        this.isCurrentlyFlossing = false;
        this.isCurrentlyRinsing = false;
        this.isFoodPurchased = false;
        this.brushingJustCompleted = false;


    }

    public boolean isFoodPurchased() {
        return isFoodPurchased;
    }

    public void setFoodPurchased(boolean foodPurchased) {
        isFoodPurchased = foodPurchased;
    }

    public boolean isBrushingJustCompleted() {
        return brushingJustCompleted;
    }

    public void setBrushingJustCompleted(boolean brushingJustCompleted) {
        this.brushingJustCompleted = brushingJustCompleted;
    }
}
