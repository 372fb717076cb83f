/*
 * Plain data holder for one profile's part in a promotion: the promotion GUID, coins collected,
 * participation and goal flags, and the voucher with its issue date, plus its own and the
 * profile's row ids. The Boolean and Long fields may hold null, which is distinct from false or
 * zero.
 */
package com.lorberex.dtt.model;

import org.joda.time.DateTime;

public class DMPromoActivity {

    private static final String CLASSNAME = "DMPromoActivity";
    private Long profileId;
    private Long id;
    private String promotionGUID;
    private int coinsCollected;
    /**
     * Boxed Boolean, so null stands apart from true and false; unboxing it while null throws
     * NullPointerException, so readers must check first.
     */
    private Boolean isParticipating;
    private String voucherID;
    private Boolean achievedGoal;

    public DateTime getVoucherIssueDate() {
        return voucherIssueDate;
    }

    public void setVoucherIssueDate(DateTime voucherIssueDate) {
        this.voucherIssueDate = voucherIssueDate;
    }

    private DateTime voucherIssueDate;



    public DMPromoActivity() {
        super();
    }

    @Override
    public String toString() {
        // Lists every instance field except achievedGoal; string fields appear in single quotes
        // and null values print as null.
        return "DMPromoActivity{" +
                "profileId=" + profileId +
                ", id=" + id +
                ", promotionGUID='" + promotionGUID + '\'' +
                ", coinsCollected=" + coinsCollected +
                ", isParticipating=" + isParticipating +
                ", voucherID='" + voucherID + '\'' +
                ", voucherIssueDate=" + voucherIssueDate +
                '}';
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCoinsCollected() {
        return coinsCollected;
    }

    public void setCoinsCollected(int coinsCollected) {
        this.coinsCollected = coinsCollected;
    }

    public Boolean getIsParticipating() {
        return isParticipating;
    }

    public void setIsParticipating(Boolean isParticipating) {
        this.isParticipating = isParticipating;
    }

    public String getVoucherID() {
        // Returns null when no voucher has been set, otherwise the stored ID unchanged.
        if(voucherID==null){
            return null;
        }
        return voucherID;
    }

    public void setVoucherID(String voucherID) {
        this.voucherID = voucherID;
    }

    public String getPromotionGUID() {
        return promotionGUID;
    }

    public void setPromotionGUID(String promotionGUID) {
        this.promotionGUID = promotionGUID;
    }

    public Long getProfileId() {
        return profileId;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public Boolean getAchievedGoal() {
        return achievedGoal;
    }

    public void setAchievedGoal(Boolean achievedGoal) {
        this.achievedGoal = achievedGoal;
    }

}
